package com.elvelia.bottle.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the camera or picks one from the gallery and hands it back as a file in the
 * app's cache folder, optionally after the system square crop. Results come through
 * attachToActivityForResult; each instance only takes results of the requests it started, since
 * hosts forward every result to all their pickers.
 */
public class LQRPhotoSelectUtils {

    private static final int REQ_TAKE_PHOTO = 10001;
    private static final int REQ_SELECT_PHOTO = 10002;
    private static final int REQ_CROP = 10003;

    private final FragmentActivity mActivity;
    private final PhotoSelectListener mListener;
    private final boolean mShouldCrop;
    private int mPendingRequest;
    private File mOutputFile;

    public interface PhotoSelectListener {
        void onFinish(File outputFile, Uri outputUri);
    }

    public LQRPhotoSelectUtils(FragmentActivity activity, PhotoSelectListener listener, boolean shouldCrop) {
        mActivity = activity;
        mListener = listener;
        mShouldCrop = shouldCrop;
    }

    public void takePhoto() {
        mOutputFile = newFile();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, shareUri(mOutputFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(intent, REQ_TAKE_PHOTO);
    }

    public void selectPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
        }
        intent.setType("image/*");
        start(intent, REQ_SELECT_PHOTO);
    }

    public void attachToActivityForResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mPendingRequest) return;
        mPendingRequest = 0;
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == REQ_SELECT_PHOTO) {
            if (data == null || data.getData() == null) return;
            mOutputFile = copyToFile(data.getData());
            if (mOutputFile == null) return;
        }
        if (requestCode != REQ_CROP && mShouldCrop) {
            crop(mOutputFile);
            return;
        }
        if (mOutputFile.exists() && mOutputFile.length() > 0) {
            mListener.onFinish(mOutputFile, Uri.fromFile(mOutputFile));
        }
    }

    private void crop(File source) {
        mOutputFile = newFile();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(shareUri(source), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, shareUri(mOutputFile));
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, shareUri(mOutputFile)));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(intent, REQ_CROP);
    }

    private void start(Intent intent, int requestCode) {
        try {
            mActivity.startActivityForResult(intent, requestCode);
            mPendingRequest = requestCode;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, "没有可用的应用", Toast.LENGTH_SHORT).show();
        }
    }

    private File newFile() {
        File dir = mActivity.getExternalCacheDir() != null ? mActivity.getExternalCacheDir() : mActivity.getCacheDir();
        return new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
    }

    private Uri shareUri(File file) {
        return FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", file);
    }

    private File copyToFile(Uri uri) {
        File file = newFile();
        try (InputStream in = mActivity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) return null;
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return file;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
}
