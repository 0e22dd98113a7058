// Stand-in for SVGAPlayer's SVGAParser: reads an .svga file off the main thread into an SVGAVideoEntity.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private interface Source {
        InputStream open() throws IOException;
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
        this.context = context;
    }

    public void decodeFromAssets(final String name, ParseCompletion callback) {
        decode(() -> context.getAssets().open(name), callback);
    }

    public void decodeFromURL(final URL url, ParseCompletion callback) {
        decode(url::openStream, callback);
    }

    private void decode(final Source source, final ParseCompletion callback) {
        new Thread(() -> {
            SVGAVideoEntity entity = null;
            try (InputStream in = source.open()) {
                // Reads the raw bytes and one length only; the library unzips and decodes the
                // movie's images, sprites and frames.
                entity = SVGAVideoEntity.read(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            final SVGAVideoEntity result = entity;
            mainHandler.post(() -> {
                if (result != null) {
                    callback.onComplete(result);
                } else {
                    callback.onError();
                }
            });
        }, "svga-parser").start();
    }
}
