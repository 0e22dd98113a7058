// Stand-in for SVGAPlayer's SVGAVideoEntity: the file's bytes and how long one play lasts.
package com.opensource.svgaplayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SVGAVideoEntity {
    private static final int DEFAULT_DURATION_MS = 2000;
    /** The placeholder assets start with "svga-stub duration=<ms>"; any other file plays for the default time. */
    private static final Pattern STUB_HEADER = Pattern.compile("^svga-stub duration=(\\d+)");

    private final byte[] bytes;
    private final int durationMs;

    private SVGAVideoEntity(byte[] bytes, int durationMs) {
        this.bytes = bytes;
        this.durationMs = durationMs;
    }

    static SVGAVideoEntity read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        byte[] bytes = out.toByteArray();
        if (bytes.length == 0) {
            throw new IOException("empty svga file");
        }
        String head = new String(bytes, 0, Math.min(bytes.length, 64), StandardCharsets.ISO_8859_1);
        Matcher m = STUB_HEADER.matcher(head);
        // The length here comes from the header text or a two-second default; the library derives
        // it from the file's frame count and frame rate.
        return new SVGAVideoEntity(bytes, m.find() ? Integer.parseInt(m.group(1)) : DEFAULT_DURATION_MS);
    }

    int getDuration() {
        return durationMs;
    }
}
