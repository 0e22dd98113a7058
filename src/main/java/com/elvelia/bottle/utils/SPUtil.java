package com.elvelia.bottle.utils;

public class SPUtil extends com.elvelia.live.utils.SPUtil {
}
