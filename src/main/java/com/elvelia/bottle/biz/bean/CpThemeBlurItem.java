/*
 * Adds nothing to UserInfo; it only gives the same properties a separate type.
 */
package com.elvelia.bottle.biz.bean;

public class CpThemeBlurItem extends UserInfo {
}
