/*
 * The address list and start position come from the launching intent. Each page is an ImageView
 * loaded by Glide, and an n/total counter follows the pager. The save button requests storage
 * write permission through PermissionGen. PermissionGen calls save or saveDenied once
 * onRequestPermissionsResult routes the result to it. Saving fetches the current image as a file
 * on a worker thread and reports the outcome on the UI thread.
 */
package com.elvelia.bottle.widget.photoviewer;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.utils.PhotoUtils;

import java.io.File;
import java.util.ArrayList;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

/**
 * Full-screen viewer of the images in extra "paths", opened at extra "position"; the shown image
 * can be saved to the phone's album.
 */
public class PhotoViewerActivity extends BasicActivity {

    private ArrayList<String> paths;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        paths = getIntent().getStringArrayListExtra("paths");
        // A missing extra becomes an empty list so the adapter and counter still work; the counter
        // then reads 1/0.
        if (paths == null) paths = new ArrayList<>();
        TextView indexText = findViewById(R.id.indexText);
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Tapping the image closes the viewer.
                imageView.setOnClickListener(v -> finish());
                Glide.with(mContext).load(paths.get(position)).into(imageView);
                // The pager creates pages on demand and removes them in destroyItem, so only pages
                // near the current one hold views.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indexText.setText(String.format("%d/%d", position + 1, paths.size()));
            }
        });
        int position = getIntent().getIntExtra("position", 0);
        // Set directly because no page change is reported when the start position is already the
        // current page, as for 0.
        indexText.setText(String.format("%d/%d", position + 1, paths.size()));
        // The pager clamps an out-of-range position, while the counter above shows the raw value.
        viewPager.setCurrentItem(position);
        // Code 10003 ties this request to the annotated success and failure methods below.
        findViewById(R.id.save).setOnClickListener(v ->
                PermissionGen.needPermission(this, 10003, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}));
    }

    @PermissionSuccess(requestCode = 10003)
    private void save() {
        if (paths.isEmpty()) return;
        // Read on the UI thread before the worker starts, so later swipes do not change which
        // image is saved.
        final String path = paths.get(viewPager.getCurrentItem());
        new Thread(() -> {
            boolean saved;
            try {
                // submit().get() blocks until Glide has the file, which is why this runs off the
                // UI thread.
                File file = Glide.with(getApplicationContext()).asFile().load(path).submit().get();
                saved = PhotoUtils.writeImageToPhone(getApplicationContext(), file.getAbsolutePath());
            } catch (Exception e) {
                saved = false;
            }
            final boolean ok = saved;
            // The outcome is handed back to the UI thread to show the toast.
            runOnUiThread(() -> Toast.makeText(mContext, ok ? "已保存到相册" : "保存失败", Toast.LENGTH_SHORT).show());
        }).start();
    }

    @PermissionFail(requestCode = 10003)
    private void saveDenied() {
        Toast.makeText(mContext, "请开启存储权限", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so PermissionGen can call the annotated method for code 10003.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
