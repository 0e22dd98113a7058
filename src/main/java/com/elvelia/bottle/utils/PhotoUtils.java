/*
 * Finds candidate cache files on external storage and saves image bytes to app folders and the
 * system gallery. getAllCacheFiles tries three search roots in order: gallery folders under
 * Android/data, then the first gallery folder found breadth-first, then all of storage.
 * getCacheFile walks each root into one shared list. The write helpers check that storage is
 * mounted and name files by the current time in milliseconds.
 */
package com.elvelia.bottle.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.elvelia.bottle.biz.bean.Photo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;

public class PhotoUtils {

    /**
     * 判断是否全选
     */
    public static boolean isSelectedAll(ArrayList<Photo> photoList) {
        // An empty list counts as all selected, because the loop never clears the flag.
        boolean isAll = true;
        for (Photo p : photoList) {
            if (!p.isSelected()) {
                isAll = false;
                break;
            }
        }
        return isAll;
    }

    /**
     * 获取已选列表
     */
    public static ArrayList<Photo> getSelectedList(ArrayList<Photo> photoList) {
        // Keeps the input order and adds the same Photo objects, not copies.
        ArrayList<Photo> list = new ArrayList<>();
        for (Photo p : photoList) {
            if (p.isSelected()) {
                list.add(p);
            }
        }
        return list;
    }

    public static boolean targetFlag(String path) {
        String flag = FileUtil.getFileNameExtension(path);
        return flag.equals("0");
    }

    /**
     * 获取外部存储根目录下的文件夹
     */
    public static ArrayList<String> getDirsToBfs(String tarDir) {
        ArrayList<String> list = new ArrayList<>();
        // Only the immediate children of the storage root are listed; deeper folders are not
        // searched.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File myDir = new File( path );
        File[] tempList = myDir.listFiles();
        if (tempList == null) {
            return list;
        }
        for (File f: tempList) {
            String p = f.getAbsolutePath();
            if (f.isDirectory()) {
                // An empty tarDir keeps every directory; any other value drops paths that contain
                // "/Android" anywhere.
                if (tarDir.isEmpty()) {
                    list.add(p);
                } else {
                    if (!p.contains("/Android")) {
                        list.add(p);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 宽度优先查找相册文件夹
     */
    public static String getGalleryDirBfs() {
        ArrayDeque<String> deque = new ArrayDeque<>();
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        deque.add(path);
        // The deque works as a FIFO queue, so folders are checked level by level: with root/DCIM
        // and root/Pictures/Gallery, DCIM and Pictures are visited before Pictures/Gallery is
        // returned.
        while (deque.size() > 0) {
            String dir = deque.poll();
            File myDir = new File( dir );
            if (!myDir.isDirectory()) {
                continue;
            }
            // Skipping here also stops expansion, so the whole subtree under any path containing
            // "/Android" is never searched.
            if (dir.contains("/Android")) {
                continue;
            }
            // The match runs on the full lower-cased path, so the shallowest path with "gallery"
            // anywhere in it wins.
            if (dir.toLowerCase().contains("gallery")) {
                return dir;
            } else {
                File[] tempList = myDir.listFiles();
                if (tempList == null) {
                    continue;
                }
                for (File f: tempList) {
                    if (f.isDirectory()) {
                        deque.add(f.getAbsolutePath());
                    }
                }
            }
        }
        return "";
    }

    /**
     * 查找Android/data下的相册文件夹
     */
    public static ArrayList<String> getGalleryDirByAndroidData() {
        ArrayList<String> list = new ArrayList<>();
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        String dir = path + "/Android/data";
        File myDir = new File( dir );
        File[] tempList = myDir.listFiles();
        if (tempList == null) {
            return list;
        }
        for (File f: tempList) {
            String d = f.getAbsolutePath();
            // Entries are not checked to be directories; a matching file is still added, and
            // getCacheFile then skips it.
            if (d.toLowerCase().contains("gallery")) {
                list.add(d);
            }
        }
        return list;
    }

    /**
     * 获取所有可选文件
     */
    public static ArrayList<String> getAllCacheFiles() {
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        ArrayList<String> allPaths = new ArrayList<>();
        //android/data/..../gallery
        for (String path : getGalleryDirByAndroidData()) {
            allPaths = getCacheFile(path, allPaths);
        }
        // Each fallback runs only when the earlier roots added nothing.
        if (allPaths.size() > 0) {
            return allPaths;
        }
        //bfs查找路径
        allPaths = getCacheFile(getGalleryDirBfs(), allPaths);
        if (allPaths.size() > 0) {
            return allPaths;
        }
        //遍历全部文件
        allPaths = getCacheFile(sdPath, allPaths);
        return allPaths;
    }

    /**
     * 获取所有可选缓存文件
     */
    public static ArrayList<String> getCacheFile(String dir, ArrayList<String> allPaths) {
        // Recursion is depth-first. Each call adds into the list it was given and returns that
        // same list, so all recursive calls fill one list.
        File myDir = new File( dir );
        if (!myDir.isDirectory()) {
            return allPaths;
        }
        File[] tempList = myDir.listFiles();
        if (tempList == null) {
            return allPaths;
        }
        for (File f: tempList) {
            String path = f.getAbsolutePath();
            if (f.isFile()) {
                String flag = FileUtil.getFileNameExtension(path);
                // Only files whose extension from FileUtil.getFileNameExtension equals "0" are
                // collected.
                if (flag.equals("0")) {
                    allPaths.add(path);
                }
            } else if (f.isDirectory()) {
                allPaths = getCacheFile(path, allPaths);
            }
        }
        return allPaths;
    }

    /**
     * 预览缓存文件
     */
    public static ArrayList<Photo> getRecoveryedList(Context context) {
        // Lists only files directly inside the app's external cache folder, where
        // writeImageToPhone leaves its copies; subfolders are ignored.
        String cacheDir = context.getExternalCacheDir().getPath();
        ArrayList<Photo> list = new ArrayList<>();
        File myDir = new File( cacheDir );
        File[] tempList = myDir.listFiles();
        if (tempList == null) {
            return list;
        }
        for (File f: tempList) {
            String path = f.getAbsolutePath();
            if (f.isFile()) {
                Photo p = new Photo(path);
                list.add(p);
            }
        }
        return list;
    }

    /**
     * 清空缓存临时图片文件夹
     */
    public static void clearTempDir(Context context) {
        // Returns without clearing anything when external storage is not mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            return ;
        }
        String dirPath = context.getExternalFilesDir("temp").getAbsolutePath();
        File myDir = new File( dirPath );
        if (!myDir.exists()) {
            // The folder is created first, so clearFileWithPath is given a path that exists.
            myDir.mkdirs();
        }
        FileUtil.clearFileWithPath(dirPath);
    }

    /**
     * 写byte[]转src到缓存文件夹
     */
    public static String writeImageToTempDir(Context context, byte[] src) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            return "";
        }
        //文件名称
        Calendar calendar = Calendar.getInstance();
        String temp = "IMG_TEMP_";
        // The name is "IMG_TEMP_" plus the current time in milliseconds plus ".jpg", stored in the
        // "temp" folder of the app's external files.
        String tempName = temp + calendar.getTimeInMillis() + ".jpg";
        //保存文件夹
        String dirPath = context.getExternalFilesDir("temp").getAbsolutePath();
        File myDir = new File( dirPath );
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        //保存文件路径
        File imgFile = new File(dirPath, tempName);
        ByteUtil.byteTofile(src, imgFile);
        // Returns the absolute path of the new file, or an empty string when storage is not
        // mounted.
        return imgFile.getAbsolutePath();
    }

    /**
     * 写文件到外部系统相册和缓存文件夹
     */
    public static boolean writeImageToPhone(Context context, String srcPath) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            return false;
        }
        //读文件
        byte[] src = ByteUtil.fileTobyte(srcPath);
        //文件名称
        Calendar calendar = Calendar.getInstance();
        String temp = "IMG_";
        String tempName = temp + calendar.getTimeInMillis() + ".jpg";
        //缓存文件路径
        String dirPath = context.getExternalCacheDir().getPath();
        File myDir = new File( dirPath );
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        File imgFile = new File(dirPath, tempName);
        // A copy always goes into the external cache folder first; insertImage below reads from
        // it, and getRecoveryedList lists it.
        ByteUtil.byteTofile(src, imgFile);
        //查找系统相册路径
        File dcIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String cameraDirPath = dcIM + "/Camera";
        File cameraDir = new File(cameraDirPath);
        // If DCIM/Camera exists, a second copy with the same name is written there and scanned;
        // otherwise the cached copy is inserted through MediaStore and scanned in place.
        if (cameraDir.exists()) {
            //保存文件路径
            File tempFile = new File(cameraDirPath, tempName);
            ByteUtil.byteTofile(src, tempFile);
            //通知媒体库更新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(tempFile));
            context.sendBroadcast(intent);
        } else {
            try {
                MediaStore.Images.Media.insertImage(context.getContentResolver(), imgFile.getAbsolutePath(), tempName, null);
            } catch (FileNotFoundException fileNotFoundException) {
                fileNotFoundException.printStackTrace();
            }
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imgFile));
            context.sendBroadcast(intent);
        }
        // Returns true in every case past the mount check, whatever happened in the writes or the
        // insert.
        return true;
    }
}
