// Stand-in for the Baidu map SDK's PoiDetailSearchResult; the place search never produces one.
package com.baidu.mapapi.search.poi;

public class PoiDetailSearchResult {
}
