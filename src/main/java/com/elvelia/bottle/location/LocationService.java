/*
 * Reads a position once, in the constructor, without asking for updates: it queries every enabled
 * provider for its last known fix and keeps the newest one.
 */
package com.elvelia.bottle.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.elvelia.bottle.App;

/**
 * Puts the device's most recent known position into App.lat / App.lng, when location permission
 * is granted; otherwise they keep their values.
 */
public class LocationService {

    public LocationService(Context context) {
        Context app = context.getApplicationContext();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With no location manager, or an application object that is not App, there is nothing to
        // write to, so the constructor returns.
        if (manager == null || !(app instanceof App)) return;
        // Either fine or coarse permission is enough to continue. The constructor stops only when
        // both are denied.
        if (ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location best = null;
        // Only enabled providers are listed. If none has a fix, best stays null and nothing is
        // written.
        for (String provider : manager.getProviders(true)) {
            // A provider can still throw SecurityException, for instance GPS when only coarse
            // permission is granted. That provider is skipped.
            try {
                Location location = manager.getLastKnownLocation(provider);
                // The newest fix wins by timestamp, regardless of accuracy. A network fix from a
                // minute ago beats a GPS fix from an hour ago.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException ignored) {
            }
        }
        if (best != null) {
            ((App) app).lat = best.getLatitude();
            ((App) app).lng = best.getLongitude();
        }
    }
}
