/*
 * An empty class with no fields or methods; it declares only a type name.
 */
package com.elvelia.bottle.biz.bean;

public class VideoItem {
}
