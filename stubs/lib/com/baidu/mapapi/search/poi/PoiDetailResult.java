// Stand-in for the Baidu map SDK's PoiDetailResult; the place search never produces one.
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
