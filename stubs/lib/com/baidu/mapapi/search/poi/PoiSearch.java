// Stand-in for the Baidu map SDK's PoiSearch (location/map host): answers nearby searches from places.tsv.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for Baidu's online place search by filtering a bundled places.tsv table, read once and
 * cached. A row matches when it lies within the radius, computed with the haversine formula, and
 * the keyword appears in its name, address or category. Matches are sorted nearest first and
 * paged. The page is posted to the listener on the main looper.
 */
public class PoiSearch {
    private static final double EARTH_RADIUS_M = 6371000;
    /** Rows of places.tsv: name, city, address, lat, lng, category. */
    private static List<String[]> places;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** False when the SDK is not initialized or the search lacks a listener or a location. */
    public boolean searchNearby(PoiNearbySearchOption option) {
        final OnGetPoiSearchResultListener target = listener;
        if (!SDKInitializer.isInitialized() || target == null || option.location == null) {
            return false;
        }
        final PoiResult result = new PoiResult(find(option));
        mainHandler.post(() -> target.onGetPoiResult(result));
        return true;
    }

    private static ArrayList<PoiInfo> find(PoiNearbySearchOption option) {
        final List<double[]> hits = new ArrayList<>();
        List<String[]> rows = places();
        for (int i = 0; i < rows.size(); i++) {
            String[] row = rows.get(i);
            double meters = distance(option.location,
                    Double.parseDouble(row[3]), Double.parseDouble(row[4]));
            boolean matches = row[0].contains(option.keyword) || row[2].contains(option.keyword)
                    || row[5].contains(option.keyword);
            if (meters <= option.radius && matches) {
                hits.add(new double[]{meters, i});
            }
        }
        Collections.sort(hits, (a, b) -> Double.compare(a[0], b[0]));
        ArrayList<PoiInfo> page = new ArrayList<>();
        int from = Math.max(0, option.pageNum) * option.pageCapacity;
        for (int i = from; i < hits.size() && i < from + option.pageCapacity; i++) {
            String[] row = rows.get((int) hits.get(i)[1]);
            PoiInfo info = new PoiInfo();
            info.setName(row[0]);
            info.setCity(row[1]);
            info.setAddress(row[2]);
            page.add(info);
        }
        return page;
    }

    private static double distance(LatLng from, double lat, double lng) {
        double dLat = Math.toRadians(lat - from.latitude);
        double dLng = Math.toRadians(lng - from.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(from.latitude)) * Math.cos(Math.toRadians(lat))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static synchronized List<String[]> places() {
        if (places == null) {
            InputStream in = PoiSearch.class.getResourceAsStream("places.tsv");
            if (in == null) {
                throw new IllegalStateException("places.tsv is missing");
            }
            List<String[]> rows = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] row = line.split("\t");
                    if (!line.startsWith("#") && row.length == 6) {
                        rows.add(row);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("places.tsv is unreadable", e);
            }
            places = rows;
        }
        return places;
    }
}
