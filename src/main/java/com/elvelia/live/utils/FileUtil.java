package com.elvelia.live.utils;

public class FileUtil {

    /**
     * Last path segment of a path or URL, without query or fragment: ".../a/b.mp4?x=1" gives "b.mp4".
     */
    public static String getFileName(String path) {
        if (path == null) return "";
        int end = path.length();
        int q = path.indexOf('?');
        if (q >= 0) end = q;
        int h = path.indexOf('#');
        if (h >= 0 && h < end) end = h;
        String p = path.substring(0, end);
        return p.substring(p.lastIndexOf('/') + 1);
    }
}
