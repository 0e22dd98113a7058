package com.elvelia.bottle.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class EquipmentUtils extends com.elvelia.live.utils.EquipmentUtils {

    public static String getSystemDevice() {
        return Build.DEVICE;
    }

    /**
     * A device id that stays the same across calls and reinstalls: a name-based UUID of the
     * ANDROID_ID, or of the build fingerprint where there is none.
     */
    public static String getUUDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = androidId == null || androidId.isEmpty() ? Build.FINGERPRINT + Build.BOARD + Build.HARDWARE : androidId;
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
