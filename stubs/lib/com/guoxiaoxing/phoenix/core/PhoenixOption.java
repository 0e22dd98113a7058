// Stand-in for the Phoenix media picker: picker options; start() opens the platform picker (or a preview of the picked list).
package com.guoxiaoxing.phoenix.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.guoxiaoxing.phoenix.core.listener.ImageLoader;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;
import com.guoxiaoxing.phoenix.core.model.MimeType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PhoenixOption {
    public static final int THEME_BLUE = 0xFF2196F3;
    /** start(..) type that shows the picked list instead of picking. */
    private static final int TYPE_PREVIEW = 3;

    private static ImageLoader imageLoader;
    private static PhoenixOption lastStarted;
    private static Context appContext;

    /**
     * Only fileType, maxPickNumber, mediaFilterSize, enablePreview and pickedMediaList change
     * behaviour here; theme, grid, camera, compression, thumbnail, animation and sound settings
     * are stored and ignored, whereas the library's own picker screen applies them.
     */
    private int theme = THEME_BLUE;
    private int fileType = MimeType.ofImage();
    private int maxPickNumber = 9;
    private int minPickNumber;
    private int spanCount = 4;
    private boolean enablePreview = true, enableCamera, enableAnimation, enableCompress, enableClickSound;
    private int compressPictureFilterSize, compressVideoFilterSize, thumbnailHeight = 160, thumbnailWidth = 160;
    private int videoFilterTime;
    private int mediaFilterSize;
    private final List<MediaEntity> pickedMediaList = new ArrayList<>();

    public void imageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    public PhoenixOption theme(int theme) {
        this.theme = theme;
        return this;
    }

    public PhoenixOption fileType(int fileType) {
        this.fileType = fileType;
        return this;
    }

    public PhoenixOption maxPickNumber(int maxPickNumber) {
        this.maxPickNumber = maxPickNumber;
        return this;
    }

    public PhoenixOption minPickNumber(int minPickNumber) {
        this.minPickNumber = minPickNumber;
        return this;
    }

    public PhoenixOption spanCount(int spanCount) {
        this.spanCount = spanCount;
        return this;
    }

    public PhoenixOption enablePreview(boolean enable) {
        enablePreview = enable;
        return this;
    }

    public PhoenixOption enableCamera(boolean enable) {
        enableCamera = enable;
        return this;
    }

    public PhoenixOption enableAnimation(boolean enable) {
        enableAnimation = enable;
        return this;
    }

    public PhoenixOption enableCompress(boolean enable) {
        enableCompress = enable;
        return this;
    }

    public PhoenixOption enableClickSound(boolean enable) {
        enableClickSound = enable;
        return this;
    }

    public PhoenixOption compressPictureFilterSize(int kb) {
        compressPictureFilterSize = kb;
        return this;
    }

    public PhoenixOption compressVideoFilterSize(int kb) {
        compressVideoFilterSize = kb;
        return this;
    }

    public PhoenixOption thumbnailHeight(int px) {
        thumbnailHeight = px;
        return this;
    }

    public PhoenixOption thumbnailWidth(int px) {
        thumbnailWidth = px;
        return this;
    }

    public PhoenixOption videoFilterTime(int seconds) {
        videoFilterTime = seconds;
        return this;
    }

    /** Picked files larger than this many KB are dropped; 0 keeps all. */
    public PhoenixOption mediaFilterSize(int kb) {
        mediaFilterSize = kb;
        return this;
    }

    /** Media already picked: previewed by TYPE_PREVIEW, kept in front of a new pick's result. */
    public PhoenixOption pickedMediaList(List<MediaEntity> list) {
        pickedMediaList.clear();
        if (list != null) {
            pickedMediaList.addAll(list);
        }
        return this;
    }

    public void start(Activity activity, int type, int requestCode) {
        appContext = activity.getApplicationContext();
        // Opens a plain scrolling dialog of the picked list instead of the library's preview
        // screen, and nothing at all when enablePreview is false.
        if (type == TYPE_PREVIEW) {
            if (enablePreview) {
                showPreview(activity);
            }
            return;
        }
        lastStarted = this;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(fileType == MimeType.ofVideo() ? "video/*" : "image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // maxPickNumber only decides whether several files may be chosen; the limit itself is
        // applied in pickResult.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxPickNumber > 1);
        activity.startActivityForResult(intent, requestCode);
    }

    private void showPreview(Activity activity) {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        for (MediaEntity media : pickedMediaList) {
            ImageView image = new ImageView(activity);
            image.setAdjustViewBounds(true);
            column.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            if (imageLoader != null) {
                imageLoader.loadImage(activity, image, media.getFinalPath(), 0);
            }
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(column);
        new AlertDialog.Builder(activity).setView(scroll).setPositiveButton("关闭", null).show();
    }

    public static List<MediaEntity> pickResult(Intent data) {
        // Options come from the last picker started in this process, or defaults when none was,
        // whereas the library reads its list from the result Intent.
        PhoenixOption option = lastStarted != null ? lastStarted : new PhoenixOption();
        List<MediaEntity> result = new ArrayList<>(option.pickedMediaList);
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            if (result.size() >= option.maxPickNumber) {
                break;
            }
            String path = uri == null ? null : toPath(uri);
            if (path == null) {
                continue;
            }
            boolean tooBig = option.mediaFilterSize > 0 && new File(path).length() > option.mediaFilterSize * 1024L;
            MediaEntity media = new MediaEntity(path, option.fileType);
            if (!tooBig && !result.contains(media)) {
                result.add(media);
            }
        }
        return result;
    }

    /** A file:// Uri gives its path; content is copied into the cache dir. Null if it can't be read. */
    private static String toPath(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) || appContext == null) {
            return null;
        }
        ContentResolver resolver = appContext.getContentResolver();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        File dir = new File(appContext.getCacheDir(), "phoenix");
        File file = new File(dir, "pick_" + System.nanoTime() + (extension == null ? "" : "." + extension));
        // Each content Uri is copied to a new cache file, so finalPath names that copy rather than
        // the source media.
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null || (!dir.isDirectory() && !dir.mkdirs())) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
