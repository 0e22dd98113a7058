package com.elvelia.bottle.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil extends com.elvelia.live.utils.FileUtil {

    /**
     * Extension of the file name without the dot, "" when there is none.
     */
    public static String getFileNameExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * Deletes everything inside the folder; the folder itself stays.
     */
    public static void clearFileWithPath(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) clearFileWithPath(f.getAbsolutePath());
            f.delete();
        }
    }

    /**
     * Moves the file, replacing the target; copies and deletes when a plain rename fails.
     */
    public static void reNamePathFile(File from, File to) {
        if (to.exists()) to.delete();
        if (from.renameTo(to)) return;
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        } catch (IOException e) {
            e.printStackTrace();
            to.delete();
            return;
        }
        from.delete();
    }
}
