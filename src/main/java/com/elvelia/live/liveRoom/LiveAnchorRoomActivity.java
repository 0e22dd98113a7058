/*
 * Runs the anchor side of a live video room: it builds a Zego Express engine with beauty effects
 * and a media player, previews the camera, and on request asks the server for a room, logs in and
 * publishes once the room reports connected. The app ID and video preset come from Constants when
 * already set, otherwise from a server call that stores them there. Incoming broadcasts drive the
 * UI: gifts play a cached video, joins and leaves move an online counter, and chat fills a
 * newest-first list. onDestroy stops publishing, leaves the room, reports the stream's end and
 * releases the player and engine.
 */
package com.elvelia.live.liveRoom;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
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
import com.elvelia.live.bean.LiveRoom;
import com.elvelia.live.bean.ResultBean;
import com.elvelia.live.effects.EffectsBeautyManager;
import com.elvelia.live.giftplayer.GiftVideoView;
import com.elvelia.live.input.InputEditDialog;
import com.elvelia.live.logtools.AppLogger;
import com.elvelia.live.utils.FileUtil;
import com.elvelia.live.view.BaseInquiryDialog;
import com.elvelia.live.view.EffectsBeautyDialog;
import com.elvelia.live.view.GiftDialog;
import com.elvelia.live.view.MediaDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import im.zego.zegoexpress.ZegoExpressEngine;
import im.zego.zegoexpress.ZegoMediaPlayer;
import im.zego.zegoexpress.callback.IZegoEventHandler;
import im.zego.zegoexpress.callback.IZegoIMSendBroadcastMessageCallback;
import im.zego.zegoexpress.callback.IZegoMediaPlayerLoadResourceCallback;
import im.zego.zegoexpress.constants.ZegoPlayerState;
import im.zego.zegoexpress.constants.ZegoPublisherState;
import im.zego.zegoexpress.constants.ZegoRoomState;
import im.zego.zegoexpress.constants.ZegoScenario;
import im.zego.zegoexpress.constants.ZegoUpdateType;
import im.zego.zegoexpress.constants.ZegoVideoConfigPreset;
import im.zego.zegoexpress.constants.ZegoViewMode;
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

/**
 * The engine, media player and room/stream IDs are shared by the click handlers, SDK callbacks and
 * HTTP callbacks below; most engine-dependent handlers return early while engine is still null,
 * that is, before the live config has arrived.
 */
public class LiveAnchorRoomActivity extends AppCompatActivity {
    Context context;
    ZegoExpressEngine engine;
    ZegoMediaPlayer mediaPlayer;

    ZegoVideoConfig videoConfig;
    /**
     * True while the front camera is in use; the flip button toggles it and passes the new value
     * to the engine.
     */
    Boolean mFront = true;
    /**
     * True means the microphone is muted; it starts false, so the first tap on the mic switch
     * mutes.
     */
    Boolean mMico = false;
    Boolean mShowPlay = false;
    /**
     * Set while a createRoom request is in flight so that repeated taps on the start button send
     * only one request.
     */
    Boolean createLoading = false;
    private ImageView playAvatarView;

    private ImageView anchor_avatar;
    GiftDialog giftDialog;
    private View anchor_info;
    private View close_room;
    private View close_play_view;
    private ImageView close_play_view_icon;
    private TextView userNameDiamond;
    private ImageView microphoneSwitchIcon;

    private ConstraintLayout mCreateFlipCamera;
    private ConstraintLayout microphoneSwitch;
    private ConstraintLayout mMoreGift;
    private ConstraintLayout mStartLive;
    private ConstraintLayout liveEndView;
    private ConstraintLayout mEditInputView;
    private ConstraintLayout mBeautySetting;
    private ConstraintLayout mMoreSetting;
    private ConstraintLayout mMusicSetting;

    private ConstraintLayout mediasetting;

    ZegoEffectsBeautyParam param;

    TextureView preview;
    TextureView playView;
    private TextView timeEndText;
    private TextView diamondEndText;
    private Button endBtn;

    TextureView mediaPlayerView;

    GiftVideoView giftVideoView;

    private MsAdapter mAdapter;
    private ListView messageListView;

    /**
     * Starting audience count shown before any join: Math.random() is in [0, 1), so the expression
     * lies in [1, 11) and the int cast truncates it to 1 through 10, e.g. 0.37 * 10 + 1 = 4.7
     * gives 4.
     */
    int onlineUserCount = (int)(Math.random() * (10 - 1 + 1) + 1);
    /**
     * Room and stream IDs stay null until createRoom succeeds; broadcasts, publishing and the
     * end-of-live request all use them.
     */
    String pushRoomId;
    String pushStreamId;
    String userAvatar = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // 设置屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_live_anchor_room);
        //透明状态栏
        initWindowBar();
        context = this;
        // The permission request does not block; view binding and engine setup continue at once
        // without waiting for the user's answer.
        requestPermission();
        bindView();

        // 初始化客户端
        ApiHttpClient.initOnce(this);

        // Must run after bindView, because createEngine and startPreView render into the
        // TextureViews bound there.
        getLiveConfig();

    }

    @Override
    protected void onDestroy() {
        // Publishing is stopped and the room left before the engine is destroyed; the engine is
        // null if the config never arrived.
        if (engine != null) {
            engine.stopPublishingStream();
            engine.logoutRoom();
        }
        // The server is told the live ended on every destroy, even if no room was created, in
        // which case stream_id is sent as null.
        overRoomByAnchor();
        if (engine != null) {
            // The media player is released through the engine, so this must come before
            // destroyEngine.
            engine.destroyMediaPlayer(mediaPlayer);
            ZegoExpressEngine.destroyEngine(null);
        }
        super.onDestroy();
    }

    /**
     * 设置透明状态栏
     */
    private void initWindowBar() {
        WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
        localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        getWindow().setAttributes(localLayoutParams);
    }

    /**
     * 申请摄像头和录音权限
     */
    public void requestPermission() {
        String[] permissions =
                {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both permissions are requested together if either is missing; 101 is the request
            // code passed back with the result.
            if ((ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, permissions[1]) != PackageManager.PERMISSION_GRANTED)) {
                requestPermissions(permissions, 101);
            }
        }
    }

    public void bindView() {
        anchor_avatar = findViewById(R.id.anchor_avatar);
        anchor_info = findViewById(R.id.anchor_info);
        close_room = findViewById(R.id.close_room);
        close_play_view = findViewById(R.id.close_play_view);
        playAvatarView = findViewById(R.id.playAvatarView);
        userNameDiamond = findViewById(R.id.userNameDiamond);
        microphoneSwitchIcon = findViewById(R.id.microphoneSwitchIcon);
        preview = findViewById(R.id.PreviewView);
        playView = findViewById(R.id.playView);


        giftVideoView = findViewById(R.id.gift_video_view);

        messageListView = findViewById(R.id.list_view);

        mBeautySetting = findViewById(R.id.cl_beauty_setting);
        mCreateFlipCamera = findViewById(R.id.create_flip_camera);
        microphoneSwitch = findViewById(R.id.microphoneSwitch);
        mMoreGift = findViewById(R.id.send_gift);
        mStartLive = findViewById(R.id.cl_start_live);
        liveEndView = findViewById(R.id.liveEnd);
        timeEndText = findViewById(R.id.timeEndText);
        diamondEndText = findViewById(R.id.diamondEndText);
        endBtn = findViewById(R.id.endBtn);
        mEditInputView = findViewById(R.id.editInputView);

        mediaPlayerView = findViewById(R.id.mediaPlayerView);
        mediasetting = findViewById(R.id.mediasetting);

        // One dialog instance is created here and reused for every tap on the input bar.
        InputEditDialog mInputEditDialog = new InputEditDialog(LiveAnchorRoomActivity.this, R.style.InputDialog,"说点什么...");
        mInputEditDialog.setmOnTextSendListener(new InputEditDialog.OnTextSendListener() {
            @Override
            public void onTextSend(String msg) {
                LiveMessage sendMessage = new LiveMessage();
                sendMessage.setType("room_message");
                // The sender label is put into the content itself, and fromName is left empty.
                sendMessage.setContent("主播: " + msg);
                sendMessage.setFromName("");
                String json = JSON.toJSONString(sendMessage);
                // Chat typed before the engine exists is dropped without notice.
                if (engine != null) {
                    engine.sendBroadcastMessage(pushRoomId, json, new IZegoIMSendBroadcastMessageCallback() {
                        @Override
                        public void onIMSendBroadcastMessageResult(int errorCode, long messageID) {
                            // The anchor's own message is added to the list when the send callback
                            // reports success. Adding at index 0 keeps the newest message on top.
                            if (errorCode == 0) {
                                mAdapter.add(0, sendMessage);
                            }
                        }
                    });
                }
            }
        });

        mEditInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Display defaultDisplay = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams attributes = mInputEditDialog.getWindow().getAttributes();
                // The dialog is stretched to the full display width on each open and the keyboard
                // is asked to show with it.
                attributes.width = defaultDisplay.getWidth();
                mInputEditDialog.getWindow().setAttributes(attributes);
                mInputEditDialog.setCancelable(true);
                mInputEditDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                mInputEditDialog.show();
            }
        });

        close_room.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseInquiryDialog baseInquiryDialog = new BaseInquiryDialog(LiveAnchorRoomActivity.this,false);
                baseInquiryDialog.setMsgTitle("关闭房间");
                baseInquiryDialog.setMsgContent("确定关闭房间？");
                baseInquiryDialog.setLeftButtonContent(getString(R.string.liveshow_btn_cancle));
                baseInquiryDialog.setRightButtonContent(getString(R.string.liveshow_btn_true));
                baseInquiryDialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        baseInquiryDialog.dismiss();
                    }
                });
                baseInquiryDialog.setSureListener(v1 -> {
                    baseInquiryDialog.dismiss();
                    // Finishing the activity leads to onDestroy, which does the stream and engine
                    // teardown.
                    finish();
                });
                baseInquiryDialog.show();
            }
        });

        mBeautySetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EffectsBeautyDialog dialog = new EffectsBeautyDialog();
                dialog.show(getSupportFragmentManager(),dialog.getTag());
            }
        });

        mediasetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is built on each tap; its callbacks drive the shared mediaPlayer.
                MediaDialog dialog = new MediaDialog();
                dialog.show(getSupportFragmentManager(),dialog.getTag());
                dialog.setOnEventCallBack(new MediaDialog.OnEventCallBack() {
                    @Override
                    public void onClickItem(String path) {
                        // Picking an item stops whatever is playing and loads the chosen path.
                        startPlayMedia(path);
                    }

                    @Override
                    public void onClickPlay(Boolean result) {
                        if (mediaPlayer == null) {
                            return;
                        }
                        // true starts playback of the loaded resource, false stops it.
                        if (result) {
                            mediaPlayer.start();
                        } else {
                            mediaPlayer.stop();
                        }
                    }

                    @Override
                    public void onSeekBarChange(int value) {
                        if (mediaPlayer == null) {
                            return;
                        }
                        // The seek bar value goes straight to the player volume, which
                        // setMediaPlayer starts at 45.
                        mediaPlayer.setVolume(value);
                    }
                });
            }
        });

        mCreateFlipCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (engine == null) {
                    return;
                }
                // The flag is flipped first, then the engine switches camera to match it.
                mFront = !mFront;
                engine.useFrontCamera(mFront);
            }
        });

        microphoneSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (engine == null) {
                    return;
                }
                mMico = !mMico;
                engine.muteMicrophone(mMico);
                // The icon's selected state mirrors the muted state, so the layout can draw a
                // muted look.
                if (mMico) {
                    microphoneSwitchIcon.setSelected(true);
                } else {
                    microphoneSwitchIcon.setSelected(false);
                }
            }
        });

        anchor_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "用户送出任意礼物后可加你好友", Toast.LENGTH_LONG).show();
            }
        });

        mMoreGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only lists gifts here; picking one shows a toast, because the anchor
                // cannot send gifts.
                giftDialog = new GiftDialog();
                giftDialog.show(getSupportFragmentManager(), giftDialog.getTag());
                giftDialog.setOnEventCallBack(new GiftDialog.OnEventCallBack() {
                    @Override
                    public void onClickItem(LiveGift liveGift) {

                        Toast.makeText(context, "开播端不能赠送礼物", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        mStartLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发起推流
                createRoom();
            }
        });

        //消息列表布局
        mAdapter = new MsAdapter<LiveMessage>(new ArrayList<LiveMessage>(), R.layout.live_message_item) {
            @Override
            public void bindView(ViewHolder holder, LiveMessage obj) {
                holder.setText(R.id.content, obj.getContent());

            }
        };
        messageListView.setAdapter(mAdapter);


    }

    /**
     * 设置媒体（音视频）播放器
     */
    public void setMediaPlayer() {
        // 创建MediaPlayer
        mediaPlayer = engine.createMediaPlayer();
        // 设置MediaPlayer播放的视频渲染view
        mediaPlayer.setPlayerCanvas(new ZegoCanvas(mediaPlayerView));
        // 启用媒体播放器辅助功能
        mediaPlayer.enableAux(true);
        // 调整播放音量
        mediaPlayer.setVolume(45);
    }

    /**
     * 开始播放音视频
     * @param path  //音视频的路径
     */
    public void startPlayMedia(String path) {
        if (mediaPlayer == null) {
            return;
        }
        // 停止播放媒体文件
        mediaPlayer.stop();
        mediaPlayer.loadResource(path, new IZegoMediaPlayerLoadResourceCallback() {
            @Override
            public void onLoadResourceCallback(int errorCode) {
                // Zero means the load worked; the track then loops until stopped. Any other code
                // is only logged, and nothing plays.
                if (errorCode == 0) {
                    mediaPlayer.enableRepeat(true);
                    mediaPlayer.start();
                } else {
                    AppLogger.getInstance().fail("[%d] Fail to load resource...", errorCode);
                }
            }
        });
    }

    /**
     * 创建zego的SDKengine
     * @param appId  AppID
     * @param preset 视频配置预设
     */
    public void createEngine(Long appId, int preset) {
        // 创建配置信息
        ZegoEngineProfile profile = new ZegoEngineProfile();
        profile.appID = appId;
        profile.scenario = ZegoScenario.GENERAL;
        profile.application = getApplication();
        // 创建引擎
        engine = ZegoExpressEngine.createEngine(profile, null);
        // The effects environment is started before beauty is turned on, and the event handler is
        // set before any room login can happen.
        engine.startEffectsEnv();
        //打开美颜
        engine.enableEffectsBeauty(true);
        setEventHandler();
        //视频配置
        videoConfig = new ZegoVideoConfig(ZegoVideoConfigPreset.getZegoVideoConfigPreset(preset));
        EffectsBeautyManager.getInstance().initEffectsSDK();
        // Runs last because it needs the engine built above.
        setMediaPlayer();
    }

    /**
     * 设置预览view
     */
    public void startPreView() {
        // 设置预览分辨率
        ZegoExpressEngine.getEngine().setVideoConfig(videoConfig);
        ZegoCanvas canvas = new ZegoCanvas(preview);
        // ASPECT_FILL fills the view while keeping the aspect ratio, cropping any overflow.
        canvas.viewMode = ZegoViewMode.ASPECT_FILL;
        engine.startPreview(canvas);
    }

    /**
     * ZegoSDK回调
     */
    public void setEventHandler() {
        engine.setEventHandler(new IZegoEventHandler() {

            @Override
            public void onIMRecvBroadcastMessage(String roomID, ArrayList<ZegoBroadcastMessageInfo> messageList) {
                super.onIMRecvBroadcastMessage(roomID, messageList);
                // Every message of a batch is handled, in delivery order.
                for (ZegoBroadcastMessageInfo info : messageList) {
                String message =  info.message;
                // Each message body is parsed as JSON into a LiveMessage; its type picks the
                // branch below, and unknown types are only logged.
                LiveMessage liveMessage = JSON.parseObject(message, new TypeReference<LiveMessage>() {
                });
                if (liveMessage.getType().equals("gift")) {
                    // Gift messages start the gift video from their url and also appear in the
                    // chat list.
                    playGift(liveMessage.getUrl());
                    mAdapter.add(0, liveMessage);
                } else if (liveMessage.getType().equals("add_user")) {
                    // A join raises the counter by one, e.g. 4 becomes 5 and the label reads "在线人数
                    // 5".
                    onlineUserCount = onlineUserCount + 1;
                    userNameDiamond.setText("在线人数 " + onlineUserCount);
                    mAdapter.add(0, liveMessage);
                    // Each join makes the anchor broadcast its avatar, so the new viewer can show
                    // it.
                    appendAnchorInfo();
                } else if (liveMessage.getType().equals("room_message")) {
                    mAdapter.add(0, liveMessage);
                } else if (liveMessage.getType().equals("over_room")) {
                    // A leave lowers the counter but adds no line to the chat list.
                    onlineUserCount = onlineUserCount - 1;
                    userNameDiamond.setText("在线人数 " + onlineUserCount);
                }
                AppLogger.getInstance().callApi("Received BroadcastMessage:%s", message);
                }
            }


            /**
             * 房间状态更新回调，连接成功后开始推流
             *
             * @param roomID 房间 ID
             * @param state 房间连接状态
             * @param errorCode 错误码
             * @param extendedData 扩展信息
             */
            @Override
            public void onRoomStateUpdate(String roomID, ZegoRoomState state, int errorCode, JSONObject extendedData) {
                super.onRoomStateUpdate(roomID, state, errorCode, extendedData);
                AppLogger.getInstance().receiveCallback("engine listen onRoomStateUpdate, errorCode:%d", errorCode);
                // Publishing starts only on a clean connect; pushStreamId is assigned in
                // createRoom right after loginRoom is called.
                if(errorCode == 0 && state == ZegoRoomState.CONNECTED){
                    engine.startPublishingStream(pushStreamId);
                }
            }

            @Override
            public void onRoomStreamUpdate(String roomID, ZegoUpdateType updateType, ArrayList<ZegoStream> streamList, JSONObject extendedData) {
                super.onRoomStreamUpdate(roomID, updateType, streamList, extendedData);
                Log.d("engine", "onRoomStreamUpdate: "+ streamList.toString() + roomID + "==" + updateType.toString());
            }

            /**
             * 推流状态更新回调
             * @param streamID: 流 ID
             * @param state: 推流状态
             * @param errorCode: 错误码
             * @param extendedData: 扩展信息
             */
            @Override
            public void onPublisherStateUpdate(String streamID, ZegoPublisherState state, int errorCode, JSONObject extendedData) {
                super.onPublisherStateUpdate(streamID, state, errorCode, extendedData);
                AppLogger.getInstance().receiveCallback("engine listen Publisher State Update State: %d", state.value() );
            }

            /**
             * 拉流状态更新回调
             * @param streamID: 流 ID
             * @param state: 拉流状态
             * @param errorCode: 错误码
             * @param extendedData: 扩展信息
             */
            @Override
            public void onPlayerStateUpdate(String streamID, ZegoPlayerState state, int errorCode, JSONObject extendedData) {
                super.onPlayerStateUpdate(streamID, state, errorCode, extendedData);
                AppLogger.getInstance().receiveCallback("engine listen Player State Update State: %d", state.value() );
            }
        });
    }

    /**
     * Broadcasts an anchor_info message carrying the avatar URL from createRoom; the send result
     * is ignored.
     */
    public void appendAnchorInfo() {
        LiveMessage liveMessage = new LiveMessage();
        liveMessage.setType("anchor_info");
        liveMessage.setUrl(userAvatar);
        String json = JSON.toJSONString(liveMessage);
        engine.sendBroadcastMessage(pushRoomId, json, new IZegoIMSendBroadcastMessageCallback() {
            @Override
            public void onIMSendBroadcastMessageResult(int errorCode, long messageID) {

            }
        });
    }

    /**
     * 结束直播
     */
    public void overRoomByAnchor() {
        RequestParams params = new RequestParams();
        // The stream ID is the key the server uses to close the live session.
        params.put("stream_id", pushStreamId);
        AppApi.overRoomByAnchor(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    // The reply is parsed only to check that it is valid; a parse error is routed
                    // to onFailure and shown as a network error toast.
                    ResultBean<LiveEnd> liveEndResultBean = JSON.parseObject(s, new TypeReference<ResultBean<LiveEnd>>(){
                    });
                } catch (Exception e){
                    e.printStackTrace();
                    onFailure(i, headers, s, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

        });
    }

    /**
     * 开始直播
     */
    public void createRoom() {
        // Early return while a request is pending; every path below clears the flag again.
        if (createLoading) {
            return;
        }
        createLoading = true;
        RequestParams params = new RequestParams();
        params.put("room_type", "live_video");
        AppApi.createRoom(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
                createLoading = false;
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultBean<LiveRoom> liveRoomResultBean = JSON.parseObject(s, new TypeReference<ResultBean<LiveRoom>>() {
                    });
                    // Cleared before the code check, so a server-side refusal (code not 0) still
                    // lets the user try again.
                    createLoading = false;
                    if (liveRoomResultBean.getCode() != 0) {
                        Toast.makeText(context, liveRoomResultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ZegoRoomConfig config = new ZegoRoomConfig();
                    config.token = liveRoomResultBean.getData().getToken();
                    // The token, room ID and user ID from the reply are used for the login; the
                    // room state callback then starts publishing.
                    engine.loginRoom(liveRoomResultBean.getData().getRoomId(), new ZegoUser(liveRoomResultBean.getData().getUserId()), config);

                    // Stored after login so later broadcasts, publishing and the end-of-live call
                    // can use them.
                    pushRoomId = liveRoomResultBean.getData().getRoomId();
                    pushStreamId = liveRoomResultBean.getData().getStreamId();
                    userAvatar = liveRoomResultBean.getData().getUserAvatar();
                    Toast.makeText(context, "开播成功", Toast.LENGTH_SHORT).show();
                    // The start button is hidden once the room is created.
                    mStartLive.setVisibility(View.GONE);
                    Glide.with(context).load(liveRoomResultBean.getData().getUserAvatar()).into(anchor_avatar);

                } catch (Exception e){
                    // Any parse or null-data error lands here, and onFailure both shows a toast
                    // and clears createLoading.
                    e.printStackTrace();
                    onFailure(i, headers, s, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

        });
    }

    public void getLiveConfig() {
        // A positive app ID means an earlier run already fetched the config, so the engine is
        // built at once without a request.
        if (Constants.LIVE_APPID > 0) {
            createEngine(Constants.LIVE_APPID, Constants.LIVE_APP_PRESET);
            startPreView();
            return;
        }
        AppApi.getLiveConfig(new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {

                    ResultBean<LiveConfig> liveConfigResultBean = JSON.parseObject(s, new TypeReference<ResultBean<LiveConfig>>(){
                    });
                    // A screen left before the config arrived starts no engine.
                    if (LiveAnchorRoomActivity.this.isDestroyed()) {
                        return;
                    }
                    // Engine and preview are built from the server's app ID and preset.
                    createEngine(liveConfigResultBean.getData().getAppId(), liveConfigResultBean.getData().getPreset());
                    startPreView();

                    // Cached only after the engine is built, so an exception above leaves the
                    // cache unset and the next screen fetches again.
                    Constants.LIVE_APPID = liveConfigResultBean.getData().getAppId();
                    Constants.LIVE_APP_PRESET = liveConfigResultBean.getData().getPreset();
                } catch (Exception e){
                    e.printStackTrace();
                    onFailure(i, headers, s, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

        });
    }
    public void playGift(String url) {
        // Any gift video still showing is hidden before the next one is looked up.
        giftVideoView.setVisibility(View.GONE);
        String fileName = FileUtil.getFileName(url);

        // Gift videos are cached under the app's external cache dir, keyed by the file name taken
        // from the URL.
        File giftCacheDir = new File(context.getExternalCacheDir(), Setting.GIFT_CACHE);
        File file = new File(giftCacheDir, fileName);
        // Name-derived paths that resolve outside the cache dir are skipped, and no video plays.
        if (!isInsideDir(giftCacheDir, file)) {
            return;
        }

        // A cache miss downloads to the final path and plays on completion; a hit plays at once.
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
                    // Shown only after the whole file is written; the other download callbacks do
                    // nothing, so a failed download leaves the view hidden.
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
                protected void blockComplete(BaseDownloadTask task) {

                }

                @Override
                protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

                }
            }).start();
        } else {
            giftVideoView.setVisibility(View.VISIBLE);
            giftVideoView.setVideoFromSD(file.getAbsolutePath());
        }

        // Set on every call, so the view hides itself after any gift video ends.
        giftVideoView.setOnVideoEndedListener(new GiftVideoView.OnVideoEndedListener() {
            @Override
            public void onVideoEnded() {
                giftVideoView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Compares canonical paths, so "..", "." and symlinks are resolved first, and returns false if
     * either cannot be resolved.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator stops a sibling with the same prefix from passing: for base
            // "/c/gift/", "/c/gift/a.mp4" is inside but "/c/gift2/a.mp4" is not.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
