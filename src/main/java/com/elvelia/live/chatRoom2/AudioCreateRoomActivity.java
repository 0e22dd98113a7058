/*
 * Runs the broadcasting side of an audio chat room on the Zego Express engine. On creation it gets
 * the engine's app ID, either from a value cached in Constants or from the live-config API. It
 * then creates the engine with video muted both ways and logs into the room with the ID, user and
 * token passed in the intent. When the room reports CONNECTED, it publishes its stream and, once
 * only, broadcasts the user's name and avatar. Incoming room broadcasts are JSON LiveMessage
 * objects, and each type goes to the chat list, the gift animation player, the guest header or the
 * end-of-room panel. Closing the screen stops publishing, logs out, reports the room end to the
 * server and destroys the engine.
 */
package com.elvelia.live.chatRoom2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.elvelia.live.Constants;
import com.elvelia.live.R;
import com.elvelia.live.Setting;
import com.elvelia.live.api.ApiHttpClient;
import com.elvelia.live.api.AppApi;
import com.elvelia.live.base.adapter.MsAdapter;
import com.elvelia.live.bean.LiveConfig;
import com.elvelia.live.bean.LiveEnd;
import com.elvelia.live.bean.LiveGift;
import com.elvelia.live.bean.LiveMessage;
import com.elvelia.live.bean.ResultBean;
import com.elvelia.live.giftplayer.GiftVideoView;
import com.elvelia.live.input.InputEditDialog;
import com.elvelia.live.logtools.AppLogger;
import com.elvelia.live.utils.FileUtil;
import com.elvelia.live.view.BaseInquiryDialog;
import com.elvelia.live.view.GiftDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import im.zego.zegoexpress.ZegoExpressEngine;
import im.zego.zegoexpress.callback.IZegoEventHandler;
import im.zego.zegoexpress.callback.IZegoIMSendBroadcastMessageCallback;
import im.zego.zegoexpress.constants.ZegoPlayerState;
import im.zego.zegoexpress.constants.ZegoPublisherState;
import im.zego.zegoexpress.constants.ZegoRoomState;
import im.zego.zegoexpress.constants.ZegoScenario;
import im.zego.zegoexpress.constants.ZegoUpdateType;
import im.zego.zegoexpress.entity.ZegoBroadcastMessageInfo;
import im.zego.zegoexpress.entity.ZegoCanvas;
import im.zego.zegoexpress.entity.ZegoEffectsBeautyParam;
import im.zego.zegoexpress.entity.ZegoEngineProfile;
import im.zego.zegoexpress.entity.ZegoRoomConfig;
import im.zego.zegoexpress.entity.ZegoStream;
import im.zego.zegoexpress.entity.ZegoUser;
import im.zego.zegoexpress.entity.ZegoVideoConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class AudioCreateRoomActivity extends AppCompatActivity {
    TextureView preview, playView;

    ZegoEffectsBeautyParam param;

    Boolean mFront = true,mMico=false;
    Boolean mShowPlay = true;

    View anchor_info;


    /**
     * Null until createEngine runs, which needs the app ID. The handlers that can fire earlier,
     * such as the microphone switch and text sending, check it for null first.
     */
    ZegoExpressEngine engine;
    Context context;

    private View close_play_view;
    private ImageView close_play_view_icon, microphoneSwitchIcon;
    private ImageView playAvatarView;
    private View close_room;
    GiftDialog giftDialog;
    private ListView messageListView;
    private MsAdapter mAdapter;
    /**
     * Set by createRoom from the intent. pushStreamId is what gets published on connect and what
     * overRoomByAnchor reports, and pushRoomId is where chat messages are sent.
     */
    String pushStreamId; String pushRoomId;
    private ConstraintLayout mBeautySetting;
    private ConstraintLayout mStartLive, mEditInputView, mMusicSetting, mMoreSetting, microphoneSwitch,mMoreGift;
    GiftVideoView giftVideoView;

    /**
     * Filled from intent extras only when createRoom runs, so each is null before that.
     */
    private String userId, userName, userAvatar, roomId, streamId, token, userDiamond;
    private TextView userNameDiamond;// 主播信息

    Boolean createLoading = false;
    /**
     * Guards the delayed user-info broadcast so that it fires for the first CONNECTED state only.
     */
    private boolean hasJoinedRoom = false;
    ZegoVideoConfig videoConfig;
    private ConstraintLayout liveEndView;
    private String roomTimeId, anchorId, anchorStreamId;
    private TextView timeEndText, diamondEndText;
    private Button endBtn;

    String freeFlag = "";

    /**
     * Order matters here. Views and the message adapter are bound before getLiveConfig, because
     * the config path ends in createRoom, which hides the start button. The HTTP client is also
     * initialised before the config request goes out.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.create_chat_audio_room);
        initWindowBar();
        context = this;
        requestPermission();
        bindView();
        // freeFlag stays an empty string unless the intent carries that extra.
        if (getIntent().hasExtra("freeFlag"))
            freeFlag = getIntent().getStringExtra("freeFlag");

        ApiHttpClient.initOnce(AudioCreateRoomActivity.this);
        getLiveConfig();
    }

    /**
     * ORs in the translucent status bar flag, so flags already set, such as keep-screen-on from
     * onCreate, stay in place.
     */
    private void initWindowBar() {
        WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
        localLayoutParams.flags = localLayoutParams.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        getWindow().setAttributes(localLayoutParams);

    }


    /**
     * Below API 23 permissions come from install time, so nothing is asked. Otherwise camera and
     * microphone are requested together if either is missing. The request is asynchronous, and
     * onCreate carries on without waiting for the answer.
     */
    public void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO};
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, 101); //自定义的code
            }
        }
    }

    /**
     * Looks up the views and wires the click handlers. It must run before anything touches the
     * views or mAdapter, including engine callbacks.
     */
    public void bindView() {

        anchor_info = findViewById(R.id.anchor_info);
        close_room = findViewById(R.id.close_room);

        close_play_view = findViewById(R.id.close_play_view);
        close_play_view_icon = findViewById(R.id.close_play_view_icon);
        playAvatarView = findViewById(R.id.playAvatarView);
        userNameDiamond = findViewById(R.id.userNameDiamond);
        microphoneSwitchIcon = findViewById(R.id.microphoneSwitchIcon);

        preview = findViewById(R.id.PreviewView);
        playView = findViewById(R.id.playView);
        giftVideoView = findViewById(R.id.gift_video_view);
        messageListView = findViewById(R.id.list_view);

        close_room = findViewById(R.id.close_room);

        mBeautySetting = findViewById(R.id.cl_beauty_setting);
        mEditInputView = findViewById(R.id.create_flip_camera);
        microphoneSwitch = findViewById(R.id.microphoneSwitch);
        close_play_view = findViewById(R.id.close_play_view);
        mMoreGift = findViewById(R.id.send_gift);
        mStartLive = findViewById(R.id.cl_start_live);
        liveEndView = findViewById(R.id.liveEnd);
        timeEndText = findViewById(R.id.timeEndText);
        diamondEndText = findViewById(R.id.diamondEndText);
        endBtn = findViewById(R.id.endBtn);

        // Tapping the header only shows a fixed toast.
        anchor_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "对方送出任意礼物可加好友", Toast.LENGTH_SHORT).show();
            }
        });

        // Hides the end panel and finishes the screen; the engine teardown and end report then
        // happen in onDestroy.
        endBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                liveEndView.setVisibility(View.GONE);
                finish();
            }
        });
        // One dialog instance is built here and reused every time the input box opens.
        final InputEditDialog mInputEditDialog = new InputEditDialog(AudioCreateRoomActivity.this, R.style.InputDialog, "说点什么...");
        mInputEditDialog.setmOnTextSendListener(new InputEditDialog.OnTextSendListener() {
            @Override
            public void onTextSend(String msg) {
                // Chat text goes out as a room_message whose content already carries the sender's
                // name, so receivers display the content as it is.
                LiveMessage message = new LiveMessage();
                message.setType("room_message");
                message.setContent(userName + ": " + msg);
                message.setFromName("");
                String json = JSON.toJSONString(message);
                if (engine != null) {
                    // Sent to pushRoomId, which createRoom sets. Without an engine the text is
                    // dropped and nothing is listed.
                    engine.sendBroadcastMessage(pushRoomId, json, new IZegoIMSendBroadcastMessageCallback() {
                        @Override
                        public void onIMSendBroadcastMessageResult(int errorCode, long messageID) {
                            // The sender's own message goes at the top of the local list when the
                            // send callback reports success. Index 0 keeps the newest message first.
                            if (errorCode == 0) {
                                mAdapter.add(0, message);
                            }
                        }
                    });
                }
            }
        });

        mEditInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog width is reset to the display width on every open, before show.
                Display display = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams lp = mInputEditDialog.getWindow().getAttributes();
                lp.width = display.getWidth();
                mInputEditDialog.getWindow().setAttributes(lp);
                mInputEditDialog.setCancelable(true);
                mInputEditDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                mInputEditDialog.show();

            }
        });

        close_room.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only dismisses the dialog. Confirm dismisses it and finishes the screen,
                // and room teardown then runs in onDestroy.
                BaseInquiryDialog baseInquiryDialog = new BaseInquiryDialog(AudioCreateRoomActivity.this, false);
                baseInquiryDialog.setMsgTitle("关闭房间");
                baseInquiryDialog.setMsgContent("确定关闭房间？");

                baseInquiryDialog.setLeftButtonContent(getString(R.string.liveshow_btn_cancle));
                baseInquiryDialog.setRightButtonContent(getString(R.string.liveshow_btn_true));

                baseInquiryDialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baseInquiryDialog.dismiss();

                    }
                });

                baseInquiryDialog.setSureListener((View view1) -> {
                    baseInquiryDialog.dismiss();
                    finish();
                });
            }
        });
        microphoneSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (engine == null) {
                    return;
                }
                // mMico starts false, and each tap flips it. Audio is routed to the speaker while
                // it is true, and the icon's selected state mirrors the flag.
                mMico=!mMico;
                engine.setAudioRouteToSpeaker(mMico);

                if(mMico){
                    microphoneSwitchIcon.setSelected(true);
                }else{
                    microphoneSwitchIcon.setSelected(false);

                }
            }
        });
        mMoreGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new GiftDialog is created on each tap. Picking any gift only shows a fixed
                // toast and sends nothing.
                giftDialog = new GiftDialog();

                giftDialog.show(getSupportFragmentManager(), giftDialog.getTag());
                giftDialog.setOnEventCallBack(new GiftDialog.OnEventCallBack() {
                    @Override
                    public void onClickItem(LiveGift gift) {
                        Toast.makeText(context, "发起端不能赠送礼物", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });

        mStartLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs into the room again with the intent's values. This needs the engine to
                // exist already.
                createRoom();
            }
        });

        // Each row shows only the message content. Messages are inserted at index 0, so the list
        // reads newest first.
        mAdapter = new MsAdapter<LiveMessage>(new ArrayList<>(), R.layout.live_message_item) {
            @Override
            public void bindView(ViewHolder holder, LiveMessage obj) {
                holder.setText(R.id.content, obj.getContent());
            }
        };
        messageListView.setAdapter(mAdapter);
    }

    /**
     * Builds the engine for the given app ID with the general scenario. It then mutes published
     * video and all played video so that only audio flows, and attaches the event handler.
     */
    public void createEngine(Long appId, int preset) {
        ZegoEngineProfile profile = new ZegoEngineProfile();
        profile.appID = appId;
        profile.scenario = ZegoScenario.GENERAL;
        profile.application = getApplication();


        engine = ZegoExpressEngine.createEngine(profile, null);
        engine.mutePublishStreamVideo(true);
        engine.muteAllPlayStreamVideo(true);

        setEventHandler();
    }

    @Override
    protected void onDestroy() {
        // the engine is only created once the live config is loaded
        if (engine != null) {
            engine.stopPublishingStream();
            engine.logoutRoom();
        }
        // Reports the end of the room to the server and destroys the engine, whether or not an
        // engine was ever created.
        overRoomByAnchor();
        ZegoExpressEngine.destroyEngine(null);
        super.onDestroy();
    }

    /**
     * Must run after createEngine, since it dereferences engine. The UI updates in these callbacks
     * assume bindView has already run.
     */
    public void setEventHandler() {
        engine.setEventHandler(new IZegoEventHandler() {
            @Override
            public void onIMRecvBroadcastMessage(String roomID, ArrayList<ZegoBroadcastMessageInfo> messageList) {
                super.onIMRecvBroadcastMessage(roomID, messageList);

                // Every message in a delivered batch is handled and logged, in order.
                for (ZegoBroadcastMessageInfo info : messageList) {
                String json = info.message;
                // Each payload is parsed from JSON into a LiveMessage, and its type picks the
                // branch. Types not listed here are only logged.
                LiveMessage message = JSON.parseObject(json, new TypeReference<LiveMessage>() {
                });
                // For a gift, the animation plays from the message URL and the message is also
                // added to the chat list.
                if (message.getType().equals("gift")) {
                    playGift(message.getUrl());
                    mAdapter.add(0, message);
                } else if (message.getType().equals("add_user")) {
                    // For add_user, the content is the other user's name and the URL is their
                    // avatar, matching what appendUserInfo sends.
                    userNameDiamond.setText(message.getContent());
                    Glide.with(context)
                            .load(message.getUrl())
                            .into(playAvatarView);
                } else if (message.getType().equals("room_message")) {
                    mAdapter.add(0, message);
                } else if (message.getType().equals("over_room")) {
                    // For over_room, the end panel is shown with the content as its time text and
                    // publishing stops. The panel's button then finishes the screen.
                    liveEndView.setVisibility(View.VISIBLE);
                    timeEndText.setText(message.getContent());
                    engine.stopPublishingStream();
                }
                AppLogger.getInstance().callApi("Received BroadcastMessage:%s",json);
                }
            }

            @Override
            public void onRoomStateUpdate(String roomID, ZegoRoomState state, int errorCode, JSONObject extendedData) {
                super.onRoomStateUpdate(roomID, state, errorCode, extendedData);
                AppLogger.getInstance().receiveCallback("engine listen onRoomStateUpdate, errorCode:%d", errorCode);

                // Every CONNECTED update with error code 0 starts publishing pushStreamId,
                // including later reconnects.
                if (errorCode == 0 && state == ZegoRoomState.CONNECTED) {
                    // 登录房间成功，开始推流
                    engine.startPublishingStream(pushStreamId);



                    // The user info broadcast goes out 1600 ms after the room first connects, not
                    // right away, and not again on later updates.
                    if (!hasJoinedRoom) {
                        hasJoinedRoom = true;
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable(){
                            @Override
                            public void run() {
                                appendUserInfo();
                            }
                        }, 1600);
                    }
                }
            }

            @Override
            public void onRoomStreamUpdate(String roomID, ZegoUpdateType updateType, ArrayList<ZegoStream> streamList, JSONObject extendedData) {
                super.onRoomStreamUpdate(roomID, updateType, streamList, extendedData);
                Log.d("engine", "onRoomStreamUpdate: " + streamList.toString() + roomID + "==" + updateType.toString());
                // On an ADD update only the first stream in the list is played, onto the preview
                // view. Other update types are only logged.
                if (updateType == ZegoUpdateType.ADD) {
                    ZegoStream stream = streamList.get(0);
                    ZegoCanvas playCanvas = new ZegoCanvas(preview);
                    engine.startPlayingStream(stream.streamID, playCanvas);
                }
            }

            // Publisher and player state changes are only logged, by their numeric state value.
            @Override
            public void onPublisherStateUpdate(String streamID, ZegoPublisherState state, int errorCode, JSONObject extendedData) {
                super.onPublisherStateUpdate(streamID, state, errorCode, extendedData);
                AppLogger.getInstance().receiveCallback("engine listen Publisher State Update State: %d", state.value());
            }

            @Override
            public void onPlayerStateUpdate(String streamID, ZegoPlayerState state, int errorCode, JSONObject extendedData) {
                super.onPlayerStateUpdate(streamID, state, errorCode, extendedData);
                AppLogger.getInstance().receiveCallback("engine listen Player State Update State: %d", state.value());
            }
        });
    }

    /**
     * Broadcasts this user's name and avatar URL to roomId as an add_user message, and the send
     * result is ignored. It is called from the delayed runnable after the first connect.
     */
    public void appendUserInfo() {
        LiveMessage message = new LiveMessage();
        message.setType("add_user");
        message.setContent(userName);
        message.setUrl(userAvatar);
        String json = JSON.toJSONString(message);
        engine.sendBroadcastMessage(roomId, json, new IZegoIMSendBroadcastMessageCallback() {
            @Override
            public void onIMSendBroadcastMessageResult(int errorCode, long messageID) {

            }
        });
    }

    /**
     * Posts stream_id to the room-end API. A response that fails to parse as ResultBean<LiveEnd>
     * is passed to onFailure, so it shows the same network error toast as a transport failure.
     */
    public void overRoomByAnchor() {
        RequestParams params = new RequestParams();
        params.put("stream_id", pushStreamId);
        AppApi.overRoomByAnchor(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {
                    ResultBean<LiveEnd> json = JSON.parseObject(responseString, new TypeReference<ResultBean<LiveEnd>>() {
                    });
                } catch (Exception e) {

                    e.printStackTrace();

                    this.onFailure(statusCode, headers, responseString, e);

                }

            }


            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    /**
     * Reads the room, user, stream and token from the intent on each call and logs in with the
     * token set in the room config. It then records the push IDs and hides the start button. It
     * requires a non-null engine, and publishing itself waits for the CONNECTED callback.
     */
    public void createRoom() {
        userId = getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("userName");
        userAvatar = getIntent().getStringExtra("userAvatar");
        userDiamond = getIntent().getStringExtra("userDiamond");
        roomId = getIntent().getStringExtra("roomId");
        streamId = getIntent().getStringExtra("streamId");
        token = getIntent().getStringExtra("token");
        ZegoRoomConfig zegoRoomConfig = new ZegoRoomConfig();
        zegoRoomConfig.token = token;
        engine.loginRoom(roomId, new ZegoUser(userId), zegoRoomConfig);
        pushRoomId = roomId;
        pushStreamId = streamId;
        mStartLive.setVisibility(View.GONE);
    }


    /**
     * When the app ID cached in Constants is positive, the request is skipped. Otherwise the
     * config is fetched, the engine and room are set up, and then the app ID and preset are cached
     * so that later opens skip the request.
     */
    public void getLiveConfig() {
        if(Constants.LIVE_APPID>0){
            createEngine(Constants.LIVE_APPID,Constants.LIVE_APP_PRESET);
            startPreView();
            createRoom();

        }else{
            AppApi.getLiveConfig(new RequestParams(), new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {

                    try {
                        // Any exception in this block ends in onFailure and its toast. That covers
                        // a malformed body as well as a failure while creating the engine or
                        // logging in.
                        ResultBean<LiveConfig> json = JSON.parseObject(responseString, new TypeReference<ResultBean<LiveConfig>>() {
                        });
                        // A screen left before the config arrived starts no engine.
                        if (AudioCreateRoomActivity.this.isDestroyed()) {
                            return;
                        }
                        createEngine(json.getData().getAppId(), json.getData().getPreset());
                        startPreView();
                        createRoom();
                        // The cache is written only after setup has gone through. If createEngine
                        // or createRoom throws, the next open fetches the config again.
                        Constants.LIVE_APPID = json.getData().getAppId();
                        Constants.LIVE_APP_PRESET = json.getData().getPreset();
                    } catch (Exception e) {

                        e.printStackTrace();

                        this.onFailure(statusCode, headers, responseString, e);

                    }

                }


                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }

    }






    /**
     * Hides any current animation, then plays the gift video from a cache file named after the
     * URL, in the gift folder under the external cache directory. If the file is absent it is
     * downloaded first.
     */
    public void playGift(String url) {
        giftVideoView.setVisibility(View.GONE);

        String name = FileUtil.getFileName(url);
        File giftDir = new File(context.getExternalCacheDir(), Setting.GIFT_CACHE);
        File file = new File(giftDir, name);
        // A name that resolves outside the gift folder is dropped. For example, '../x.mp4'
        // resolves into the parent folder, so isInsideDir returns false and nothing plays.
        if (!isInsideDir(giftDir, file)) {
            return;
        }
        // A cached file plays at once. Otherwise it plays only from the download's completed
        // callback, so an error or a pause leaves the view hidden.
        if (!file.exists()) {
            FileDownloader.getImpl().create(url).setPath(file.getAbsolutePath()).setListener(new FileDownloadListener() {
                @Override
                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void completed(BaseDownloadTask task) {
                    giftVideoView.setVisibility(View.VISIBLE);
                    giftVideoView.setVideoFromSD(file.getAbsolutePath());
                }

                @Override
                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {

                }

                @Override
                protected void warn(BaseDownloadTask task) {

                }

                @Override
                protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

                }

                @Override
                protected void blockComplete(BaseDownloadTask task) {

                }
            }).start();
        } else {
            giftVideoView.setVisibility(View.VISIBLE);
            giftVideoView.setVideoFromSD(file.getAbsolutePath());
        }
        // The end listener hides the view again when playback finishes.
        giftVideoView.setOnVideoEndedListener(new GiftVideoView.OnVideoEndedListener() {
            @Override
            public void onVideoEnded() {
                giftVideoView.setVisibility(View.GONE);
            }
        });
    }

    public void startPreView() {

    }

    /**
     * Compares canonical paths, which resolve '..' and symbolic links, against the folder path
     * plus a separator. The separator stops a sibling folder such as 'gifts2' from matching
     * 'gifts'. Any IOException counts as outside the folder.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

}
