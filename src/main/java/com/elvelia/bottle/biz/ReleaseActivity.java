/*
 * Composes and publishes a user post from text, up to nine picked images or videos, or one
 * recorded voice clip, along with topics, a location, a visibility setting, a category and a
 * day-record flag. Publishing runs as a chain: getReleaseAuth checks permission, startRelease
 * builds the shared request params, and writeDynamic creates the post and returns its id. For
 * media and voice posts, uploadAliyunOss then uploads each file and registers it against that id,
 * and handleReleaseSuccess broadcasts the id and closes the screen. Full-screen popups edit the
 * settings held in the activity's fields. The topic and location popups share the refreshLayout
 * and pageBean fields, so only the popup opened last drives paging.
 */
package com.elvelia.bottle.biz;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.bumptech.glide.Glide;
import com.guoxiaoxing.phoenix.core.PhoenixOption;
import com.guoxiaoxing.phoenix.core.listener.ImageLoader;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;
import com.guoxiaoxing.phoenix.core.model.MimeType;
import com.guoxiaoxing.phoenix.picker.Phoenix;
import com.guoxiaoxing.phoenix.picker.widget.GridSpacingItemDecoration;
import com.elvelia.bottle.App;
import com.elvelia.bottle.R;
import com.elvelia.bottle.alioss.AliOssUtil;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.audio.RecordAudioView;
import com.elvelia.bottle.audio.library.AudioPlayManager;
import com.elvelia.bottle.audio.library.IAudioPlayListener;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.bean.BasicEntity;
import com.elvelia.bottle.biz.bean.PageBean;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.ResultList;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.phoenix.MediaAdapter;
import com.elvelia.bottle.utils.BizUtils;
import com.elvelia.bottle.utils.DensityUtils;
import com.elvelia.bottle.utils.StatusBarUtils;
import com.elvelia.bottle.utils.ToolUtils;
import com.elvelia.bottle.widget.VoiceImageView;
import com.elvelia.bottle.widget.dialog.status.StatusDialogManager;
import com.elvelia.bottle.widget.flow.tag.TagFlowAdapter;
import com.elvelia.bottle.widget.flow.tag.TagFlowLayout;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Receives the media grid's add-image, add-video and add-audio requests through
 * OnAddMediaListener. Receives the recorder's finished clip through OnVoiceButtonCallBack, which
 * arrives at onRecordSuccess.
 */
public class ReleaseActivity extends AppCompatActivity implements MediaAdapter.OnAddMediaListener, RecordAudioView.OnVoiceButtonCallBack {
    @BindView(R.id.backBtn) View backBtn;
    @BindView(R.id.releaseBtn) View releaseBtn;
    @BindView(R.id.edit_input) EditText edit_input;
    @BindView(R.id.ivAudioDelete) View ivAudioDelete;
    @BindView(R.id.audioBarDuration) TextView audioBarDuration;
    @BindView(R.id.limitValue) TextView limitValue;
    @BindView(R.id.locationHit) TextView locationHit;
    @BindView(R.id.locationValue) TextView locationValue;
    @BindView(R.id.showHit) TextView showHit;
    @BindView(R.id.showValue) TextView showValue;
    @BindView(R.id.userLimitLy) View userLimitLy;
    @BindView(R.id.locationLy) View locationLy;
    @BindView(R.id.audioBarVoice) VoiceImageView audioBarVoice;
    @BindView(R.id.audioView) View audioView;
    @BindView(R.id.tagTopicLayout) TagFlowLayout<BasicEntity> tagTopicLayout;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.dayRecordLayout) View dayRecordLayout;
    @BindView(R.id.dayRecordIcon) ImageView dayRecordIcon;
    @BindView(R.id.dayRecordTipLayout) View dayRecordTipLayout;
    @BindView(R.id.showMeLy) View showMeLy;
    private Context mContext;
    private MediaAdapter mMediaAdapter;
    private MsAdapter mLocationAdapter;
    private MsAdapter mTopicAdapter;
    private PopupWindow recordWindow;
    /**
     * Length reported by the recorder. It is shown as "N''" and sent as the size param of the
     * voice asset.
     */
    private int voiceDuration = 0;
    /**
     * A non-null value marks the post as a voice post when no media is picked. The delete button
     * sets it back to null.
     */
    private File curVoiceFile;
    private StatusDialogManager mManager;
    /**
     * REQUEST_CODE (273) is the only code onActivityResult accepts. uploadCount counts upload
     * callbacks, successful or not, across one release and is reset to 0 once the post completes.
     */
    private int REQUEST_CODE = 273, uploadCount = 0;
    /**
     * Reassigned by showTopicPopupWindow and showLocationPopupWindow. Load-more completion calls
     * always act on whichever of the two was opened last.
     */
    RefreshLayout refreshLayout;
    private App app;
    /**
     * Index 0 always holds the "add topic" placeholder tag, and real topics start at index 1.
     * startRelease drops index 0 with subList(1, size). The topic picker accepts additions only
     * while the size is below 5, so at most four real topics can be chosen.
     */
    private ArrayList<BasicEntity> selectedTopicList = new ArrayList<BasicEntity>() {{
        add(new BasicEntity().setTitle("添加话题"));
    }};
    /**
     * Shared page counter. Topic paging restarts it at 1 and nearby-place paging restarts it at 0,
     * so each fresh fetch resets it before use.
     */
    PageBean pageBean = new PageBean();
    /**
     * Buffer that collects up to three places from each nearby-search response and moves them into
     * the list in batches; see onGetPoiResult.
     */
    private ArrayList<PoiInfo> mixPoiList = new ArrayList<>();
    /**
     * "" before any search, "normal" for the six category searches, "search" for a typed keyword.
     * It decides whether results are merged or replaced and whether load-more fetches another
     * page.
     */
    private String curSearchStatus = "";
    /**
     * Sent as location_city. Stays empty when no place is chosen.
     */
    private String location_city = "";
    /**
     * Sent as location_name. It is empty when only the city row (row 0) was picked, and then the
     * label shows the city alone.
     */
    private String location_name = "";
    /**
     * "0" means public and "1" means private, matching the labels set in showUserLimitPopupWindow.
     * Public is the default.
     */
    private String limit_type = "0";
    /**
     * Empty until a category is chosen, then "1" to "5". It is sent to the server as topic_id, not
     * as part of topic_ids.
     */
    private String show_type = "";

    /**
     * Replaced by a new instance each time the location row is tapped. The search methods
     * re-attach the result listener to whichever instance is current.
     */
    PoiSearch mPoiSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusColor(this, false, true, R.color.white);
        setContentView(R.layout.activity_release);
        mContext = this;
        ButterKnife.bind(this);
        app = (App) this.getApplication();

        initWidget();
        initData();
        // Gives the Phoenix picker a Glide-based loader so it can draw thumbnails from a url. The
        // maxWidth argument is not used.
        Phoenix.config().imageLoader(new ImageLoader() {
            @Override
            public void loadImage(Context context, ImageView imageView, String url, int maxWidth) {
                Glide.with(context).load(url).into(imageView);
            }
        });
        // The decoration and the layout manager both assume three columns, so the two counts have
        // to change together.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtils.dp2px(mContext, 4), false));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        mMediaAdapter = new MediaAdapter(this, this);
        recyclerView.setAdapter(mMediaAdapter);
        mMediaAdapter.setOnItemClickListener(new MediaAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Tapping a picked item opens a preview only when something is picked. The preview
                // starts with request code 0, which onActivityResult ignores, so nothing done in
                // the preview changes the adapter's list.
                if (mMediaAdapter.getData().size() > 0) {
                    try {
                        //传给图片选择器的是深拷贝的列表
                        List<MediaEntity> temp = ToolUtils.deepCopy(mMediaAdapter.getData());
                        Phoenix.with()
                                .pickedMediaList(temp)
                                .start(ReleaseActivity.this, 3, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        audioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a play/stop toggle. A running icon animation means a clip is playing, so
                // both the animation and the player are stopped.
                if (audioBarVoice.animation.isRunning()) {
                    audioBarVoice.stopPlay();
                    AudioPlayManager.getInstance().stopPlay();
                } else {
                    audioBarVoice.startPlay();
                    Uri voiceUri = null;
                    if (curVoiceFile == null) return;
                    voiceUri = Uri.fromFile(curVoiceFile);
                    // Only completion stops the icon animation. The start and stop callbacks do
                    // nothing.
                    AudioPlayManager.getInstance().startPlay(mContext, voiceUri, new IAudioPlayListener() {
                        @Override
                        public void onStart(Uri uri) {

                        }

                        @Override
                        public void onStop(Uri uri) {

                        }

                        @Override
                        public void onComplete(Uri uri) {
                            audioBarVoice.stopPlay();
                        }
                    });
                }
            }
        });
        // Removes the recorded clip. Once curVoiceFile is null, startRelease treats the post as
        // text or media again and the grid is shown instead of the voice bar.
        ivAudioDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curVoiceFile = null;
                audioView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                AudioPlayManager.getInstance().stopPlay();
            }
        });
        // The popup must be created first. startSearchNearby's results arrive asynchronously and
        // are written into mLocationAdapter and refreshLayout, and both are built by
        // showLocationPopupWindow.
        locationLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationPopupWindow();
                mPoiSearch = PoiSearch.newInstance();
                startSearchNearby(false);
            }
        });
        userLimitLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserLimitPopupWindow();
            }
        });
        showMeLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShowPopupWindow();
            }
        });
    }

    protected void initData() {
    }

    /**
     * Creates the loading/status dialog (cancelable, 1500 ms message duration) used by
     * writeDynamic and uploadAliyunOss. It also builds the topic tags and wires the remaining
     * buttons.
     */
    protected void initWidget() {
        mManager = StatusDialogManager.with(this)
                .enableLoadingCancel(true)
                .duration(1500)
                .create();
        // The tag adapter wraps selectedTopicList itself. A new adapter is set each time a topic
        // is added, which redraws the tags.
        tagTopicLayout.setAdapter(new Adapter((List<BasicEntity>) selectedTopicList));
        tagTopicLayout.setOnCheckChangedListener(new TagFlowLayout.OnCheckChangedListener<BasicEntity>() {
            @Override
            public void onChanged(boolean isChecked, int position, BasicEntity selectedItem, List<BasicEntity> selectedItems) {
                // Only the placeholder tag at position 0 opens the picker. Taps on chosen topics
                // do nothing here. The popup is shown before the fetch because the response fills
                // mTopicAdapter, which the popup creates.
                if (position == 0) {
                    showTopicPopupWindow();
                    getDynamicTopicList(false);
                }
            }
        });

        dayRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's selected state is the day-record flag itself. startRelease reads it
                // as record_type "1" or "0", and the tip popup mirrors it.
                dayRecordIcon.setSelected(!dayRecordIcon.isSelected());
            }
        });
        dayRecordTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDayRecordPopupWindow();
            }
        });
        releaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing always goes through the server permission check first. startRelease
                // runs only after a code 0 reply.
                getReleaseAuth();
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Opens the picker for images only, with a limit of 9 and the current list passed as already
     * picked. Hiding the voice bar does not clear curVoiceFile, but startRelease ignores the clip
     * whenever the media list is not empty.
     */
    @Override
    public void onaddMedia() {
        audioView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        Phoenix.with()
                .theme(PhoenixOption.THEME_BLUE)//主题颜色
                .fileType(MimeType.ofImage())//显示的文件类型图片、视频、图片和视频
                .maxPickNumber(9)  // 最大选择数量
                .minPickNumber(0)  // 最小选择数量
                .spanCount(4)  // 每行显示个数
                .enablePreview(true)  // 是否开启预览
                .enableCamera(false)  // 是否开启拍照
                .enableAnimation(true) // 选择界面图片点击效果
                .enableCompress(true)  // 是否开启压缩
                .compressPictureFilterSize(1024)  //多少kb以下的图片不压缩
                .compressVideoFilterSize(2018)  //多少kb以下的视频不压缩
                .thumbnailHeight(160)  // 压缩后高度
                .thumbnailWidth(160)  // 压缩后宽度
                .enableClickSound(false)  // 是否开启点击声音
                .pickedMediaList(mMediaAdapter.getData())  //预览数据集合
                .videoFilterTime(120)  //显示多少秒以内的视频
                .mediaFilterSize(0)  //显示多少kb以下的图片/视频，默认为0表示不限制
                .start(this, 1, REQUEST_CODE);
    }

    /**
     * Same picker flow as onaddMedia, limited to videos. The per-item size filter here is 1024 *
     * 50 = 51200.
     */
    @Override
    public void onaddVideo() {
        audioView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        Phoenix.with()
                .theme(PhoenixOption.THEME_BLUE)//主题颜色
                .fileType(MimeType.ofVideo())//显示的文件类型图片、视频、图片和视频
                .maxPickNumber(9)  // 最大选择数量
                .minPickNumber(0)  // 最小选择数量
                .spanCount(4)  // 每行显示个数
                .enablePreview(true)  // 是否开启预览
                .enableCamera(false)  // 是否开启拍照
                .enableAnimation(true) // 选择界面图片点击效果
                .enableCompress(true)  // 是否开启压缩
                .compressPictureFilterSize(1024)  //多少kb以下的图片不压缩
                .compressVideoFilterSize(2018)  //多少kb以下的视频不压缩
                .thumbnailHeight(160)  // 压缩后高度
                .thumbnailWidth(160)  // 压缩后宽度
                .enableClickSound(false)  // 是否开启点击声音
                .pickedMediaList(mMediaAdapter.getData())  //预览数据集合
                .videoFilterTime(300)  //显示多少秒以内的视频
                .mediaFilterSize(1024 * 50)  //显示多少kb以下的图片/视频，默认为0表示不限制
                .start(this, 1, REQUEST_CODE);
    }

    @Override
    public void onaddAudio() {
        showRecordAudioPopupWindow();
    }

    /**
     * Only a picker result returned with REQUEST_CODE and RESULT_OK replaces the grid's data. A
     * cancelled pick or a preview (request code 0) leaves the previous list untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            List<MediaEntity> result = Phoenix.result(data);
            mMediaAdapter.setData(result);}}

    /**
     * Called by RecordAudioView when a clip is saved. It relies on recordWindow having been
     * created by showRecordAudioPopupWindow, because it dismisses that popup. A 12-second clip
     * shows as 12''.
     */
    @Override
    public void onRecordSuccess(File voiceFile, int duration) {
        audioView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        curVoiceFile = voiceFile;
        voiceDuration = duration;
        recordWindow.dismiss();
        audioBarDuration.setText(String.format("%d''", duration));}

    /**
     * Tells any receiver registered for this action that a post was created and passes its id as
     * "params". The activity then closes.
     */
    public void handleReleaseSuccess(String dynamicId){
        // 传递广播
        Intent intent = new Intent();
        intent.setAction("com.elvelia.bottle.broadcast");
        intent.putExtra("message", "release-ok");
        intent.putExtra("params", dynamicId);
        sendBroadcast(intent);
        finish();
    }

    /**
     * Sends an empty request. It parses the reply as ResultBean<Boolean> and continues to
     * startRelease on code 0 alone. Any other code shows the server's message and stops.
     */
    public void getReleaseAuth() {
        RequestParams params = new RequestParams();
        AppApi.getReleaseAuth(params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean result = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {});
                    if (result.getCode() != 0) {
                        Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    startRelease();
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Chooses the post kind. With no media, a voice clip makes a voice post and otherwise the post
     * is text that must not be empty. With media, calculateType's "2" means images and "3" means
     * videos. Any other type value matches no case and sends nothing.
     */
    public void startRelease(){
        String content = edit_input.getText().toString();
        String type = mMediaAdapter.calculateType();
        final List<MediaEntity> list = mMediaAdapter.getData();
        // Skips the placeholder. For example, [add topic, A, B] sends the ids of A and B.
        List<BasicEntity> topic_ids = this.selectedTopicList.subList(1, selectedTopicList.size());
        RequestParams params = new RequestParams();
        params.put("content", content);
        params.put("type", type);
        params.put("topic_ids", BizUtils.getIdsByList(topic_ids));
        params.put("topic_id", this.show_type);
        params.put("location_city", this.location_city);
        params.put("location_name", this.location_name);
        params.put("limit_type", this.limit_type);
        params.put("record_type", dayRecordIcon.isSelected() ? "1" : "0");
        if (list.size() == 0) {
            if (this.curVoiceFile != null) {
                // 上传音频动态
                writeDynamic(params, false, new ActionCallback() {
                    @Override
                    public void onSuccess(String data) {
                        // Checked again because the clip can be deleted while the create request
                        // is still in flight.
                        if (curVoiceFile != null){
                            uploadAliyunOss(curVoiceFile.getAbsolutePath(), "dynamic-audios", data, "4", String.valueOf(voiceDuration), 0);
                        }
                    }
                });
            } else {
                // 上传文字动态
                if (content.isEmpty()) {
                    // Only text posts require content. Image, video and voice posts may be sent
                    // with an empty caption.
                    this.mManager.error("内容不能为空");
                    return;
                }
                // Text posts are always sent as type "1", whatever calculateType returned for the
                // empty list.
                params.put("type", "1");
                writeDynamic(params, true, new ActionCallback() {
                    @Override
                    public void onSuccess(String data) {
                        handleReleaseSuccess(data);
                    }
                });
            }
        } else {
            switch (type) {
                case "2":
                    writeDynamic(params, false, new ActionCallback() {
                        @Override
                        public void onSuccess(String data) {
                            // Each image's size is read from the original file before compression.
                            // Luban then compresses it, skipping files under 120 KB. All images
                            // are started at once, so their uploads can finish in any order.
                            for (int i = 0; i < list.size(); i++) {
                                MediaEntity mediaEntity = list.get(i);
                                String size = ToolUtils.getImageWidthHeight(mediaEntity.getFinalPath());
                                // A copy is needed because the anonymous listener can only capture
                                // an effectively final local. It keeps each image's position as
                                // the asset index even when uploads finish out of order.
                                int finalI = i;
                                Luban.with(mContext)
                                        .load(mediaEntity.getFinalPath())
                                        .ignoreBy(120)
                                        .setCompressListener(new OnCompressListener() {
                                            @Override
                                            public void onStart() {
                                            }
                                            @Override
                                            public void onSuccess(File file) {
                                                uploadAliyunOss(file.getAbsolutePath(), "dynamic-images", data, type, size, finalI);
                                            }
                                            @Override
                                            public void onError(Throwable e) {
                                                // If compression fails, the original file is
                                                // uploaded instead, so one bad image does not stop
                                                // the post.
                                                uploadAliyunOss(mediaEntity.getFinalPath(), "dynamic-images", data, type, size, finalI);
                                                Log.i("PHOTO_COMPASS_ERROR", String.valueOf(e.getMessage()));
                                            }
                                        }).launch();
                            }
                        }
                    });
                    break;
                case "3":
                    writeDynamic(params, false, new ActionCallback() {
                        @Override
                        public void onSuccess(String data) {
                            // Videos are uploaded as picked, without compression. Each keeps its
                            // list position as its index.
                            for (int i = 0; i < list.size(); i++) {
                                MediaEntity mediaEntity = list.get(i);
                                String size = ToolUtils.getImageWidthHeight(mediaEntity.getFinalPath());
                                uploadAliyunOss(mediaEntity.getFinalPath(), "dynamic-videos", data, type, size, i);
                            }
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Shows the loading dialog, uploads one file to the given folder, then registers the returned
     * location (src) with the post id, size, type and index. The post is finished once every media
     * file has a callback, or at once for a voice asset (type "4").
     */
    public void uploadAliyunOss(String path, String folder, final String data, final String type, final String size, final int index){
        mManager.loading("");
        AliOssUtil.uploadFile(mContext, folder, path, new AliOssUtil.IAliOSSUploadListener() {
            @Override
            public void onUploadResult(boolean state, final String ret) {
                // Counted before the success check, so a failed upload also counts toward the
                // total.
                uploadCount++;
                if (state){
                    // The request and the later toast and dialog calls run on the main thread,
                    // whatever thread AliOssUtil reports its result on.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            RequestParams params = new RequestParams();
                            params.put("src", ret);
                            params.put("dynamic_id", data);
                            params.put("size", size);
                            params.put("type", type);
                            params.put("index", index);
                            AppApi.writeDynamicAssets(params, new TextHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                    try {
                                        ResultBean result = JSON.parseObject(responseString, new TypeReference<ResultBean<String>>() {});
                                        if (result.getCode() != 0) {
                                            Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                                            mManager.dismiss();
                                            return;
                                        }
                                        // The count is read when each asset reply arrives. With
                                        // three images, the reply that follows the third upload
                                        // callback sees 3 >= 3 and completes the post. A voice
                                        // post has an empty media list, so the type "4" check
                                        // completes it.
                                        if (uploadCount >= mMediaAdapter.getData().size() || type.equals("4")){
                                            // Reset so a later release in the same activity starts
                                            // counting from zero.
                                            uploadCount = 0;
                                            mManager.dismiss();
                                            handleReleaseSuccess(data);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        onFailure(statusCode, headers, responseString, e);
                                        mManager.dismiss();
                                    }
                                }

                                @Override
                                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                                    Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                                    mManager.dismiss();
                                }
                            });
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                            mManager.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onUploadProgress(long currentSize, long totalSize) {

            }
        });
    }

    /**
     * Creates the dynamic record and passes its id to the callback. With hasLoading true the
     * dialog closes when the request finishes. With false it stays open for the upload step,
     * except on a non-zero server code or a failed request, which always close it. A parse failure is routed to
     * onFailure and shows the network error toast.
     */
    public void writeDynamic(RequestParams params, final Boolean hasLoading, final ActionCallback actionCallback) {
        // Opened before the request. Depending on hasLoading, either onFinish or the upload step
        // closes it.
        mManager.loading("");
        AppApi.writeDynamic(params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean result = JSON.parseObject(responseString, new TypeReference<ResultBean<String>>() {});
                    if (result.getCode() != 0) {
                        Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                        mManager.dismiss();
                        return;
                    }
                    // The callback runs inside the try. If it throws, that exception also lands in
                    // onFailure and shows the network error toast.
                    actionCallback.onSuccess((String) result.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                if (!hasLoading) {
                    mManager.dismiss();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (hasLoading) {
                    mManager.dismiss();
                }
            }
        });
    }

    /**
     * PopupWindow
     * */
    private void showRecordAudioPopupWindow() {
        // The recorder reports back to this activity, so a finished clip reaches onRecordSuccess.
        // The popup is kept in recordWindow because onRecordSuccess has to dismiss it.
        View parent = this.findViewById(R.id.releaseRoot);
        View popupView = LayoutInflater.from(this).inflate(R.layout.dialog_audio_layout, null);
        // 录音界面
        RecordAudioView recordView = popupView.findViewById(R.id.RecordAudioView);
        recordView.setOnVoiceButtonCallBack(this);
        recordWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        recordWindow.setTouchable(true);
        recordWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        //设置显示的位置
        recordWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // The animation style is set after the popup is shown. The update() call that follows
        // applies it to the window already on screen.
        recordWindow.setAnimationStyle(R.style.PopupAnimation);
        recordWindow.setClippingEnabled(true);
        recordWindow.update();
        // The activity is dimmed to half opacity while the recorder is open, and the dismiss
        // listener restores full opacity.
        recordWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ReleaseActivity.this.backgroundAlpha(1f);
            }
        });
        backgroundAlpha(0.5f);
    }

    /**
     * Opens a full-screen topic list. Top padding equal to the status bar height keeps the content
     * below it, because clipping is disabled. It replaces mTopicAdapter and the shared
     * refreshLayout, and turns pull-to-refresh off so only load-more pages are fetched.
     */
    private void showTopicPopupWindow() {
        View parent = this.findViewById(R.id.releaseRoot);
        View popupView = LayoutInflater.from(this).inflate(R.layout.release_topic_window, null);
        popupView.setPadding(0, StatusBarUtils.getStatusBarHeight(this),0,0);
        ListView listView = popupView.findViewById(R.id.listView);
        refreshLayout = (RefreshLayout) popupView.findViewById(R.id.refreshLayout);
        // 上拉加载
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getDynamicTopicList(true);
            }
        });
        mTopicAdapter = new MsAdapter<BasicEntity>(new ArrayList<BasicEntity>(), R.layout.release_topic_item) {
            @Override
            public void bindView(ViewHolder holder, BasicEntity obj) {
                holder.setText(R.id.title, obj.getTitle());
            }};
        listView.setAdapter(mTopicAdapter);
        View cancelText = popupView.findViewById(R.id.cancelText);
        PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pw.setTouchable(true);
        pw.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        //设置显示的位置
        pw.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        pw.setAnimationStyle(R.style.PopupAnimation);
        pw.setClippingEnabled(false);
        pw.update();
        // 选择列表
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped topic is looked up in selectedTopicList by its title, and -1 means it
                // is not there. A duplicate, or a tap when the list already holds the placeholder
                // plus four topics, only closes the popup.
                BasicEntity basicEntity = (BasicEntity) mTopicAdapter.getItem(i);
                Integer index = BizUtils.findIndexByTopicId(selectedTopicList, basicEntity.getTitle());
                if (index == -1 && selectedTopicList.size() < 5) {
                    selectedTopicList.add(basicEntity);
                    tagTopicLayout.setAdapter(new Adapter((List<BasicEntity>) selectedTopicList));
                }
                pw.dismiss();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw.dismiss();
            }
        });
    }

    /**
     * A fresh load restarts at page 1 and replaces the list. Load-more appends. The page number
     * goes up only after a non-empty reply, so the first fresh load asks for page 1 and the next
     * load-more asks for page 2. An empty page marks the end of the list, and a non-zero code is
     * ignored without a message.
     */
    public void getDynamicTopicList(final Boolean isLoadMore) {
        if (!isLoadMore) {
            pageBean.setPage(1);
        }
        RequestParams params = new RequestParams();
        params.put("page", pageBean.getPage());
        params.put("page_size", pageBean.getPageSize());
        AppApi.getDynamicTopicList(params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean result = JSON.parseObject(responseString, new TypeReference<ResultBean<ResultList<BasicEntity>>>() {});
                    if (result.getCode() != 0) {
                        return;
                    }
                    ArrayList<BasicEntity> list = ((ResultList<BasicEntity>) result.getData()).getList();
                    if (list.size() == 0) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                        return;
                    }
                    if (isLoadMore) {
                        mTopicAdapter.addmData(list);
                    } else {
                        mTopicAdapter.setmData(list);
                    }
                    pageBean.setPage(pageBean.getPage() + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinish() {
                // Runs after success or failure alike, so the load-more spinner always stops.
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Opens a full-screen place picker. Row 0 offers the city alone, and the other rows are named
     * places. Typing a keyword and pressing search switches to keyword results, and clearing the
     * box goes back to nearby results.
     */
    private void showLocationPopupWindow() {
        View parent = this.findViewById(R.id.releaseRoot);
        View popupView = LayoutInflater.from(this).inflate(R.layout.release_location_window, null);
        popupView.setPadding(0, StatusBarUtils.getStatusBarHeight(this),0,0);
        ListView listView = popupView.findViewById(R.id.locationListView);
        refreshLayout = (RefreshLayout) popupView.findViewById(R.id.refreshLayout);
        final EditText searchInput = popupView.findViewById(R.id.searchText);
        // 上拉加载
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Only category results can be paged. A keyword search returns a single page of
                // 15, so load-more there just stops the spinner.
                if (curSearchStatus.equals("normal")){
                    startSearchNearby(true);
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An empty query is consumed and ignored. Otherwise focus is requested again after
                // 500 ms and the keyword search runs. Returning false leaves the action to default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (v.getText().toString().isEmpty()) {
                        return true;
                    }
                    // 延迟后让输入框重新获取焦点
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchInput.requestFocus();
                        }
                    }, 500);
                    startSearchNearbyKeyword(v.getText().toString());
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires only when the box becomes empty while keyword results are shown. The list
                // is cleared and the category search restarts from page 0.
                if (s.toString().isEmpty() && curSearchStatus.equals("search")) {
                    mLocationAdapter.clear();
                    startSearchNearby(false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mLocationAdapter = new MsAdapter<PoiInfo>(new ArrayList<PoiInfo>(), R.layout.release_location_item) {
            @Override
            public void bindView(ViewHolder holder, PoiInfo obj) {
            }

            // Row 0 shows only its city and hides the subtitle. Other rows show the place name and
            // address. With no keyword results, row 0 is the placeholder whose city text is the
            // no-results message.
            @Override
            public void bindViewPosition(ViewHolder holder, PoiInfo obj, int position) {
                TextView subtitle = (TextView) holder.getView(R.id.subtitle);
                subtitle.setVisibility(View.VISIBLE);
                if (position == 0) {
                    holder.setText(R.id.title, obj.getCity());
                    subtitle.setVisibility(View.GONE);
                } else {
                    holder.setText(R.id.title, obj.getName());
                    holder.setText(R.id.subtitle, obj.getAddress());
                }
            }
        };
        listView.setAdapter(mLocationAdapter);
        View cancelText = popupView.findViewById(R.id.cancelText);
        PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pw.setTouchable(true);
        pw.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        //设置显示的位置
        pw.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        pw.setAnimationStyle(R.style.PopupAnimation);
        pw.setClippingEnabled(false);
        pw.update();
        // 选择列表
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                PoiInfo poiInfo = (PoiInfo) mLocationAdapter.getItem(i);
                String title = poiInfo.getName();
                // Rows with an empty name cannot be picked, which includes the no-results
                // placeholder.
                if (title.isEmpty()) return;
                // Row 0 picks the city alone. Any other row picks city and place. For example,
                // city "C" and place "P" give the label "C·P", while row 0 gives "C".
                if (i == 0) {
                    location_city = poiInfo.getCity();
                    location_name = "";
                } else {
                    location_city = poiInfo.getCity();
                    location_name = poiInfo.getName();
                }
                String val = location_city;
                if (!location_name.isEmpty()) {
                    val += "·" + location_name;
                }
                locationHit.setVisibility(View.GONE);
                locationValue.setText(val);
                pw.dismiss();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw.dismiss();
            }
        });
    }

    /**
     * Shows the visibility choice with the current limit_type pre-checked. Only submit writes the
     * choice back. Cancel, or submitting with nothing checked, leaves limit_type and its label
     * unchanged.
     */
    private void showUserLimitPopupWindow() {
        View parent = this.findViewById(R.id.releaseRoot);
        View popupView = LayoutInflater.from(this).inflate(R.layout.release_limit_window, null);
        popupView.setPadding(0, StatusBarUtils.getStatusBarHeight(this),0,0);
        RadioGroup limitGroup = popupView.findViewById(R.id.limitGroup);
        RadioButton publicLimit = popupView.findViewById(R.id.public_limit);
        RadioButton privateLimit = popupView.findViewById(R.id.private_limit);
        final View submitBtn = popupView.findViewById(R.id.submitBtn);
        final View cancelText = popupView.findViewById(R.id.cancelText);
        switch (this.limit_type) {
            case "0":
                publicLimit.setChecked(true);
                break;
            case "1":
                privateLimit.setChecked(true);
                break;
        }
        PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pw.setTouchable(true);
        pw.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        //设置显示的位置
        pw.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        pw.setAnimationStyle(R.style.PopupAnimation);
        pw.setClippingEnabled(false);
        pw.update();
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw.dismiss();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw.dismiss();
                switch (limitGroup.getCheckedRadioButtonId()) {
                    case R.id.public_limit:
                        limit_type = "0";
                        limitValue.setText("公开");
                        break;
                    case R.id.private_limit:
                        limit_type = "1";
                        limitValue.setText("私密");
                        break;
                }
            }
        });
    }

    /**
     * Shows the five categories, with the radio for show_type pre-checked. While show_type is
     * still "" nothing is checked. Submitting a choice stores "1" to "5", sets its label and hides
     * the hint.
     */
    private void showShowPopupWindow() {
        View parent = this.findViewById(R.id.releaseRoot);
        View popupView = LayoutInflater.from(this).inflate(R.layout.release_show_window, null);
        popupView.setPadding(0, StatusBarUtils.getStatusBarHeight(this),0,0);
        RadioGroup limitGroup = popupView.findViewById(R.id.limitGroup);
        RadioButton show1 = popupView.findViewById(R.id.show1);
        RadioButton show2 = popupView.findViewById(R.id.show2);
        RadioButton show3 = popupView.findViewById(R.id.show3);
        RadioButton show4 = popupView.findViewById(R.id.show4);
        RadioButton show5 = popupView.findViewById(R.id.show5);
        final View submitBtn = popupView.findViewById(R.id.submitBtn);
        final View cancelText = popupView.findViewById(R.id.cancelText);
        switch (this.show_type) {
            case "1":
                show1.setChecked(true);
                break;
            case "2":
                show2.setChecked(true);
                break;
            case "3":
                show3.setChecked(true);
                break;
            case "4":
                show4.setChecked(true);
                break;
            case "5":
                show5.setChecked(true);
                break;
        }
        PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pw.setTouchable(true);
        pw.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        //设置显示的位置
        pw.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        pw.setAnimationStyle(R.style.PopupAnimation);
        pw.setClippingEnabled(false);
        pw.update();
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw.dismiss();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw.dismiss();
                switch (limitGroup.getCheckedRadioButtonId()) {
                    case R.id.show1:
                        show_type = "1";
                        showValue.setText("才艺");
                        showHit.setVisibility(View.GONE);
                        break;
                    case R.id.show2:
                        show_type = "2";
                        showValue.setText("美食");
                        showHit.setVisibility(View.GONE);
                        break;
                    case R.id.show3:
                        show_type = "3";
                        showValue.setText("摄影");
                        showHit.setVisibility(View.GONE);
                        break;
                    case R.id.show4:
                        show_type = "4";
                        showValue.setText("阅读");
                        showHit.setVisibility(View.GONE);
                        break;
                    case R.id.show5:
                        show_type = "5";
                        showValue.setText("运动健身");
                        showHit.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    /**
     * The popup has its own copy of the day-record icon. These locals share the fields' names, so
     * the activity's icon is reached through ReleaseActivity.this. The copy starts in the activity
     * icon's state, and tapping it flips both icons and closes the popup.
     */
    private void showDayRecordPopupWindow() {
        View parent = this.findViewById(R.id.releaseRoot);
        View popupView = LayoutInflater.from(this).inflate(R.layout.release_day_record_window, null);
        popupView.setPadding(0, StatusBarUtils.getStatusBarHeight(this),0,0);
        final View cancelText = popupView.findViewById(R.id.cancelText);
        ImageView badge = popupView.findViewById(R.id.dayBadge);
        View dayRecordLayout = popupView.findViewById(R.id.dayRecordLayout);
        ImageView dayRecordIcon = popupView.findViewById(R.id.dayRecordIcon);
        // Loads the badge picture, showing a gray placeholder until it arrives.
        Glide.with(mContext).load("https://assets.example/basic/badge/day_record.png").placeholder(R.color.colorImageGray).into(badge);
        dayRecordIcon.setSelected(this.dayRecordIcon.isSelected());
        PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pw.setTouchable(true);
        pw.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        //设置显示的位置
        pw.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        pw.setAnimationStyle(R.style.PopupAnimation);
        pw.setClippingEnabled(false);
        pw.update();
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw.dismiss();
            }
        });
        dayRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dayRecordIcon.setSelected(!dayRecordIcon.isSelected());
                ReleaseActivity.this.dayRecordIcon.setSelected(dayRecordIcon.isSelected());
                pw.dismiss();
            }
        });
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    private void backgroundAlpha(float bgAlpha) {
        // Changes the whole activity window's opacity. Popups call it with 0.5 when they open, and
        // the recorder's dismiss listener calls it with 1 to restore.
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(lp);
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo() {
        // On code 0, stores the returned UserInfo in the App object. Other codes are ignored
        // without a message. A parse error shows the network error toast.
        RequestParams params = new RequestParams();
        AppApi.getUserInfo(params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean result = JSON.parseObject(responseString, new TypeReference<ResultBean<UserInfo>>() {
                    });
                    if (result.getCode() != 0) {
                        return;
                    }
                    app.setUserInfo((UserInfo) result.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fires six nearby searches within 5000 m of app.lat/app.lng, one per fixed keyword, all for
     * the same page and all answered by onGetPoiSearchResultListener. Each response arrives
     * separately, and the merging happens in onGetPoiResult. A fresh search resets the page to 0;
     * load-more continues from the stored page.
     */
    public void startSearchNearby(final Boolean loadMore) {
        if (!loadMore) pageBean.setPage(0);
        curSearchStatus = "normal";
        // Attached again on every call because locationLy creates a new PoiSearch instance each
        // time it is tapped.
        mPoiSearch.setOnGetPoiSearchResultListener(onGetPoiSearchResultListener);
        try {
            mPoiSearch.searchNearby(new PoiNearbySearchOption()
                    .location(new LatLng(app.lat, app.lng))
                    .radius(5000)
                    .keyword("购物")
                    .pageNum(pageBean.getPage())
            );
            mPoiSearch.searchNearby(new PoiNearbySearchOption()
                    .location(new LatLng(app.lat, app.lng))
                    .radius(5000)
                    .keyword("休闲娱乐")
                    .pageNum(pageBean.getPage())
            );
            mPoiSearch.searchNearby(new PoiNearbySearchOption()
                    .location(new LatLng(app.lat, app.lng))
                    .radius(5000)
                    .keyword("美食")
                    .pageNum(pageBean.getPage())
            );
            mPoiSearch.searchNearby(new PoiNearbySearchOption()
                    .location(new LatLng(app.lat, app.lng))
                    .radius(5000)
                    .keyword("生活服务")
                    .pageNum(pageBean.getPage())
            );
            mPoiSearch.searchNearby(new PoiNearbySearchOption()
                    .location(new LatLng(app.lat, app.lng))
                    .radius(5000)
                    .keyword("出入口")
                    .pageNum(pageBean.getPage())
            );
            mPoiSearch.searchNearby(new PoiNearbySearchOption()
                    .location(new LatLng(app.lat, app.lng))
                    .radius(5000)
                    .keyword("酒店")
                    .pageNum(pageBean.getPage())
            );
            // Incremented only after all six requests are sent, so all six ask for the same page.
            // The next load-more asks for the following page.
            pageBean.setPage(pageBean.getPage() + 1);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends one search for the typed keyword, within 5000 m, page 0, 15 results. pageBean is not
     * touched. Mode "search" makes the reply replace the list instead of merging.
     */
    public void startSearchNearbyKeyword(String keyword) {
        curSearchStatus = "search";
        mPoiSearch.setOnGetPoiSearchResultListener(onGetPoiSearchResultListener);
        try {
            mPoiSearch.searchNearby(new PoiNearbySearchOption()
                    .location(new LatLng(app.lat, app.lng))
                    .radius(5000)
                    .keyword(keyword)
                    .pageCapacity(0xf)
                    .pageNum(0));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Receives replies from both search methods. curSearchStatus at arrival time decides how each
     * reply is handled.
     */
    OnGetPoiSearchResultListener onGetPoiSearchResultListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            try {
                // Called on every reply, so a load-more spinner stops when the first of the six
                // category replies arrives.
                refreshLayout.finishLoadMore();
                List<PoiInfo> pois = poiResult.getAllPoi();
                // A reply with no places shows a single placeholder row in search mode. In
                // category mode it is dropped and adds nothing.
                if (pois == null) {
                    if (curSearchStatus.equals("search")){
                        ArrayList<PoiInfo> list = new ArrayList<>();
                        PoiInfo poiInfo = new PoiInfo();
                        poiInfo.setCity("无搜索结果");
                        poiInfo.setName("");
                        list.add(poiInfo);
                        mLocationAdapter.setmData(list);
                    }
                    return;
                }
                if (curSearchStatus.equals("search")) {
                    mLocationAdapter.setmData((ArrayList<PoiInfo>) pois);
                } else {
                    // Takes at most three places from each category reply and flushes once the
                    // buffer exceeds 11. With six full replies, the fourth brings the buffer to 12
                    // and adds those rows. The last two replies leave 6 in the buffer for the next
                    // load-more round.
                    mixPoiList.addAll(pois.subList(0, Math.min(3, pois.size())));
                    if (mixPoiList.size() > 11) {
                        mLocationAdapter.addmData(mixPoiList);
                        mixPoiList.clear();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

        }

        @Override
        public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

        }
    };

    /**
     * Receives the id string of the post created by writeDynamic.
     */
    public interface ActionCallback{
        void onSuccess(String id);
    }

    /**
     * Builds one tag per topic from tag_item_topic. It returns the inner tagText view, not the
     * inflated root.
     */
    private class Adapter extends TagFlowAdapter<BasicEntity>{

        public Adapter(List<BasicEntity> datas) {
            super(datas);
        }

        @Override
        public View getView(TagFlowLayout parent, int position, BasicEntity entity) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.tag_item_topic, null);
            TextView tagText = view.findViewById(R.id.tagText);
            tagText.setText(entity.getTitle());
            return tagText;
        }
    }
}
