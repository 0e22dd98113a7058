package com.elvelia.bottle.utils;

public class Md5Util extends com.elvelia.live.utils.Md5Util {
}
