// Stand-in for the Phoenix media picker: entry points; picking is done by the platform's document picker.
package com.guoxiaoxing.phoenix.picker;

import android.content.Intent;

import com.guoxiaoxing.phoenix.core.PhoenixOption;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;

import java.util.List;

public final class Phoenix {
    private static final PhoenixOption CONFIG = new PhoenixOption();

    private Phoenix() {
    }

    /** Process-wide settings, such as the image loader. */
    public static PhoenixOption config() {
        return CONFIG;
    }

    public static PhoenixOption with() {
        return new PhoenixOption();
    }

    /** The media picked for the last start(..), as files (content is copied to the cache dir). */
    public static List<MediaEntity> result(Intent data) {
        return PhoenixOption.pickResult(data);
    }
}
