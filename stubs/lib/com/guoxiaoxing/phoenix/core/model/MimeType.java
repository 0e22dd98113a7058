// Stand-in for the Phoenix media picker: the kinds of media it picks.
package com.guoxiaoxing.phoenix.core.model;

public final class MimeType {
    private static final int IMAGE = 1;
    private static final int VIDEO = 2;

    private MimeType() {
    }

    public static int ofImage() {
        return IMAGE;
    }

    public static int ofVideo() {
        return VIDEO;
    }
}
