/*
 * Holds the list given to it. A tap starts the viewer activity by class name, passing every
 * image's full-size address in list order as extra "paths" and the tapped index as "position".
 */
package com.elvelia.bottle.widget.ninegrid.preview;

import android.content.Context;
import android.content.Intent;

import com.elvelia.bottle.widget.ninegrid.ImageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Images of a NineGridView; tapping one opens the photo viewer on all of the full-size images,
 * starting at the tapped one.
 */
public class NineGridViewClickAdapter {
    private static final String PHOTO_VIEWER = "com.elvelia.bottle.widget.photoviewer.PhotoViewerActivity";
    private final Context context;
    private final List<ImageInfo> imageInfo;

    public NineGridViewClickAdapter(Context context, List<ImageInfo> imageInfo) {
        this.context = context;
        this.imageInfo = imageInfo;
    }

    public List<ImageInfo> getImageInfo() {
        return imageInfo;
    }

    /**
     * The index counts into the whole list, and every address is sent, including images past the
     * ninth that the grid does not show.
     */
    public void onImageItemClick(int index) {
        ArrayList<String> paths = new ArrayList<>();
        for (ImageInfo info : imageInfo) paths.add(info.getBigImageUrl());
        // The activity is named by a string, so renaming or moving it only fails at run time.
        Intent intent = new Intent().setClassName(context, PHOTO_VIEWER);
        intent.putStringArrayListExtra("paths", paths);
        intent.putExtra("position", index);
        context.startActivity(intent);
    }
}
