package com.elvelia.bottle.widget.photoviewer;

import android.os.Bundle;

import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.biz.widget.MyVideoView;

/**
 * Full-screen player of the video in extra "src" (a local file or a URL).
 */
public class VideoViewerActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_viewer);
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
        ((MyVideoView) findViewById(R.id.videoView)).setVideoPath(getIntent().getStringExtra("src"));
    }
}
