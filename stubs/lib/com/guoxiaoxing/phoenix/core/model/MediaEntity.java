// Stand-in for the Phoenix media picker: one picked file.
package com.guoxiaoxing.phoenix.core.model;

import java.io.Serializable;

public class MediaEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String finalPath;
    private final int fileType;

    /**
     * Keeps only path and type, unlike the library's entity with sizes, duration and more.
     */
    public MediaEntity(String finalPath, int fileType) {
        this.finalPath = finalPath;
        this.fileType = fileType;
    }

    public String getFinalPath() {
        return finalPath;
    }

    /** MimeType.ofImage() or MimeType.ofVideo(). */
    public int getFileType() {
        return fileType;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaEntity && finalPath.equals(((MediaEntity) o).finalPath);
    }

    @Override
    public int hashCode() {
        return finalPath.hashCode();
    }
}
