package com.elvelia.bottle.utils;

public class AppUtils extends com.elvelia.live.utils.AppUtils {
}
