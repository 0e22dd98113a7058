// Stand-in for the Baidu map SDK's PoiResult: one page of places.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {
    private final ArrayList<PoiInfo> pois;

    PoiResult(ArrayList<PoiInfo> pois) {
        this.pois = pois;
    }

    /** Null when nothing was found. */
    public List<PoiInfo> getAllPoi() {
        return pois.isEmpty() ? null : pois;
    }
}
