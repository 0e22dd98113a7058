/*
 * A serializable holder of three strings, set and read through getters and setters with no checks;
 * the ratio is kept as text and nothing here parses it.
 */
package com.elvelia.bottle.widget.ninegrid;

import java.io.Serializable;

/**
 * One image of a NineGridView: its thumbnail and full-size addresses, and its width/height ratio.
 */
public class ImageInfo implements Serializable {
    private String thumbnailUrl;
    private String bigImageUrl;
    /**
     * Held as text, while NineGridView.setSingleImageRatio takes a float.
     */
    private String ratio;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }
}
