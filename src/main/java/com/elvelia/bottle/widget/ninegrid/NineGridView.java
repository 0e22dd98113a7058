/*
 * setAdapter reuses existing ImageView children, removes extras and adds missing ones, so the
 * child count equals the image count capped at nine. It then fills each child with the thumbnail,
 * taken from the loader's cache when the cache has it. onMeasure derives the column count and cell
 * size from the child count and stores them in fields, and onLayout places the children from those
 * fields. The loader is static, so one loader serves every grid, and images bound before it is set
 * stay empty.
 */
package com.elvelia.bottle.widget.ninegrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvelia.bottle.widget.ninegrid.preview.NineGridViewClickAdapter;

import java.util.List;

/**
 * Shows up to nine images in a grid: three columns, two for exactly four images. A single image is
 * shown larger, shaped by the single-image ratio (width / height). Images are drawn by the shared
 * ImageLoader; a tap is handed to the adapter.
 */
public class NineGridView extends ViewGroup {
    private static final int MAX_COUNT = 9;

    public interface ImageLoader {
        void onDisplayImage(Context context, ImageView imageView, String url);

        Bitmap getCacheImage(String url);
    }

    /**
     * When this is null, setAdapter still creates the views but loads nothing into them.
     */
    private static ImageLoader imageLoader;
    private final int gap;
    private float singleImageRatio = 1f;
    private NineGridViewClickAdapter adapter;
    private int columns;
    private int cellWidth;
    private int cellHeight;

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = Math.round(3 * getResources().getDisplayMetrics().density);
    }

    public static void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    public void setSingleImageRatio(float ratio) {
        // Zero, negative and NaN values fall back to 1, a square.
        singleImageRatio = ratio > 0 ? ratio : 1f;
        requestLayout();
    }

    public void setAdapter(NineGridViewClickAdapter adapter) {
        this.adapter = adapter;
        List<ImageInfo> images = adapter.getImageInfo();
        int count = Math.min(images.size(), MAX_COUNT);
        while (getChildCount() > count) removeViewAt(getChildCount() - 1);
        for (int i = 0; i < count; i++) {
            ImageView image;
            if (i < getChildCount()) {
                image = (ImageView) getChildAt(i);
            } else {
                image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                final int index = i;
                // Reads the field and not a parameter, so a reused child calls whichever adapter
                // is current. The index is fixed per child slot.
                image.setOnClickListener(v -> this.adapter.onImageItemClick(index));
                addView(image);
            }
            if (imageLoader != null) {
                Bitmap cached = imageLoader.getCacheImage(images.get(i).getThumbnailUrl());
                // A cached bitmap is shown at once; otherwise the loader is handed the view and
                // draws the thumbnail itself.
                if (cached != null) image.setImageBitmap(cached);
                else imageLoader.onDisplayImage(getContext(), image, images.get(i).getThumbnailUrl());
            }
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int total = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        int height = 0;
        if (count == 1) {
            columns = 1;
            // A wide or square image takes two thirds of the width and a tall one half, with the
            // height capped at the full width. Example: total 900, ratio 0.5 gives 450 × 900.
            cellWidth = singleImageRatio >= 1 ? total * 2 / 3 : total / 2;
            cellHeight = Math.min(Math.round(cellWidth / singleImageRatio), total);
            height = cellHeight;
        } else if (count > 1) {
            // Four images use two columns; every other count uses three.
            columns = count == 4 ? 2 : 3;
            // Cells are always a third of the width, even with two columns. Example: total 906,
            // gap 3 gives (906-6)/3 = 300.
            cellWidth = (total - gap * 2) / 3;
            cellHeight = cellWidth;
            // Ceiling division: 5 images in 3 columns give 2 rows, height 2×300+3 = 603.
            int rows = (count + columns - 1) / columns;
            height = rows * cellHeight + (rows - 1) * gap;
        }
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
        // The width is taken from the spec as given. With no children the height is the padding
        // only.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Child 4 with 3 columns sits at column 1, row 1.
            int left = getPaddingLeft() + (i % columns) * (cellWidth + gap);
            int top = getPaddingTop() + (i / columns) * (cellHeight + gap);
            getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
        }
    }
}
