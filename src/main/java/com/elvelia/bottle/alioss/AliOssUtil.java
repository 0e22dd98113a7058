/*
 * Uploads one file per call by HTTP PUT on a new thread, streaming it in 16 KiB chunks and posting
 * progress and the final result to the main looper. objectUrl fixes the target address before any
 * bytes are sent, and that same address is reported on success.
 */
package com.elvelia.bottle.alioss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.elvelia.bottle.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Uploads a local file to the object storage (setting bottle.oss.url) with an HTTP PUT to
 * "<storage>/<folder>/<unique name>.<ext>" on a background thread. The listener gets, on the main
 * thread, the progress and then the result: the URL the file can be read back from, or failure.
 */
public class AliOssUtil {

    private static final String TAG = "AliOssUtil";
    private static final String DEFAULT_OSS_URL = "https://bottle-oss.example";

    /**
     * Both callbacks run on the main thread. Progress comes once per chunk written, and the result
     * comes once at the end of each upload.
     */
    public interface IAliOSSUploadListener {
        void onUploadProgress(long currentSize, long totalSize);

        void onUploadResult(boolean success, String url);
    }

    public static void uploadFile(Context context, final String folder, final String localPath, final IAliOSSUploadListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String url = objectUrl(folder, localPath);
            boolean ok = false;
            File file = new File(localPath);
            HttpURLConnection conn = null;
            // The file is opened before any connection, so a missing or unreadable file goes
            // straight to a failed result.
            try (InputStream in = new FileInputStream(file)) {
                long total = file.length();
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("PUT");
                conn.setDoOutput(true);
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(60000);
                // Fixed-length streaming sends the body without buffering it all and needs the
                // exact size, taken from file.length() up front.
                conn.setFixedLengthStreamingMode(total);
                // The MIME type comes from the lower-cased extension. A missing or unknown
                // extension falls back to application/octet-stream.
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtil.getFileNameExtension(localPath).toLowerCase());
                conn.setRequestProperty("Content-Type", mime != null ? mime : "application/octet-stream");
                long sent = 0;
                byte[] buf = new byte[16 * 1024];
                try (OutputStream out = conn.getOutputStream()) {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        sent += n;
                        // Copied into a final local for the posted lambda. For example, a 40 KiB
                        // file reports 16384, 32768 and then 40960 of 40960.
                        final long current = sent;
                        main.post(() -> listener.onUploadProgress(current, total));
                    }
                }
                int code = conn.getResponseCode();
                // Any 2xx code counts as success. Other codes are logged, and the listener gets
                // false with an empty URL.
                ok = code >= 200 && code < 300;
                if (!ok) Log.w(TAG, "upload " + url + " answered " + code);
            } catch (Exception e) {
                Log.w(TAG, "upload " + url + " failed", e);
            } finally {
                if (conn != null) conn.disconnect();
            }
            final boolean success = ok;
            main.post(() -> listener.onUploadResult(success, success ? url : ""));
        }).start();
    }

    private static String objectUrl(String folder, String localPath) {
        String ext = FileUtil.getFileNameExtension(localPath);
        // The name is a random UUID without dashes (32 hex digits), plus "." and the extension
        // when there is one.
        String name = UUID.randomUUID().toString().replace("-", "") + (ext.isEmpty() ? "" : "." + ext);
        // The base comes from the system property bottle.oss.url, else the default. A trailing
        // slash is added if missing, and a null or empty folder adds no path segment.
        String base = System.getProperty("bottle.oss.url", DEFAULT_OSS_URL);
        if (!base.endsWith("/")) base += "/";
        return base + (folder == null || folder.isEmpty() ? "" : folder + "/") + name;
    }
}
