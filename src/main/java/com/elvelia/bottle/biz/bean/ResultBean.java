/*
 * Reuses the generic ResultBean from com.elvelia.live.bean under this package's name, adding no
 * members.
 */
package com.elvelia.bottle.biz.bean;

public class ResultBean<T> extends com.elvelia.live.bean.ResultBean<T> {
}
