/*
 * Runs the streamer's side of a live video room. It takes the engine's app ID and video preset
 * from Constants or from the server, creates the RTC engine and starts the local camera preview.
 * Tapping the start control asks the server to create a room, and the reply's token, room ID and
 * user ID log the engine in. The room-state callback starts publishing under the returned stream
 * ID once the room is connected. Broadcast messages feed the chat list, gift video playback and
 * the guest's name and avatar; an added stream plays in a second view, and a removed stream ends
 * that stream on the server and shows a summary panel. pushRoomId and pushStreamId, set when the
 * room is created, are shared by chat sending, the end button and the teardown in onDestroy.
 */
package com.elvelia.live;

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
import com.elvelia.live.utils.StringUtils;
import com.elvelia.live.view.BaseInquiryDialog;
import com.elvelia.live.view.EffectsBeautyDialog;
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

public class LiveChatRoomActivity extends AppCompatActivity {
    ZegoExpressEngine engine;
    Context context;
    /**
     * Camera facing flag passed to useFrontCamera; it starts true, so the first flip tap passes
     * false and selects the rear camera.
     */
    Boolean mFront = true;
    /**
     * True means the microphone is muted; the value goes to muteMicrophone unchanged and also sets
     * the icon's selected state.
     */
    Boolean mMico = false;
    /**
     * True while the remote video view is shown in place of the guest's avatar image; it starts
     * false, so the first tap on close_play_view reveals the video.
     */
    Boolean mShowPlay = false;
    /**
     * Guards createRoom against a second request while one is in flight; it is cleared once the
     * reply is parsed or when the request fails.
     */
    Boolean createLoading = false;
    GiftDialog giftDialog;
    /**
     * Room and stream IDs returned by createRoom; both stay null until a room has been created,
     * and chat, publishing, status updates and teardown all read them.
     */
    String pushRoomId;
    String pushStreamId;
    GiftVideoView giftVideoView;
    /**
     * Built in createEngine from the preset number and applied to the engine in startPreView, so
     * it is null until the engine exists.
     */
    ZegoVideoConfig videoConfig;
    ZegoEffectsBeautyParam param;
    private MsAdapter mAdapter;

    private ConstraintLayout liveEndView;
    private ConstraintLayout mBeautySetting;
    private ConstraintLayout mCreateFlipCamera;
    private ConstraintLayout microphoneSwitch;
    private ConstraintLayout mMoreGift;
    private ConstraintLayout mMusicSetting;
    private ConstraintLayout mStartLive;
    private ConstraintLayout mMoreSetting;
    private ListView messageListView;
    /**
     * Local camera preview surface; playView below renders the first remote stream that joins the
     * room.
     */
    TextureView preview;
    TextureView playView;
    private ImageView microphoneSwitchIcon;
    private ImageView playAvatarView;
    private ImageView close_play_view_icon;

    private TextView userNameDiamond;
    private TextView timeEndText;
    private TextView diamondEndText;

    private Button endBtn;
    private View close_room;
    private View close_play_view;
    private ConstraintLayout mEditInputView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this screen is in front, so a long broadcast is
        // not cut off by the screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_live_chat_room);
        initWindowBar();
        this.context = this;
        // The permission request is asynchronous; onCreate carries on binding views and loading
        // the config without waiting for the user's answer.
        requestPermission();
        bindView();
        ApiHttpClient.initOnce(this);
        // Either creates the engine at once from cached values or waits for the server's config,
        // so the engine may still be null when views first receive taps.
        getLiveConfig();
    }

    @Override
    protected void onDestroy() {
        // The engine is null here if the config never arrived or failed to parse; in that case
        // only the server notice and destroyEngine run.
        if (engine != null) {
            // 停止视频推流
            engine.stopPublishingStream();
            // 退出房间，SDK 内部会自动执行停止拉流操作
            engine.logoutRoom();
        }
        // Tells the server the anchor's stream has ended, using pushStreamId from the last
        // successful createRoom.
        overRoomByAnchor();
        // 释放 ZEGO SDK
        ZegoExpressEngine.destroyEngine(null);
        super.onDestroy();
    }

    private void initWindowBar() {
        WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
        // ORs the translucent-status flag into the existing flags, so any flags already set on the
        // window are kept.
        localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        getWindow().setAttributes(localLayoutParams);
    }
    public void requestPermission() {
        final String cameraPermission = Manifest.permission.CAMERA;
        final String audioPermission = Manifest.permission.RECORD_AUDIO;
        final String[] permissions = new String[]{cameraPermission, audioPermission};

        // Android 6.0及以上需要在运行时申请相机权限和录音权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If either permission is missing, both are requested together under request code 101.
            if (ContextCompat.checkSelfPermission(this, cameraPermission) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, audioPermission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, 101);
            }
        }
    }

    public void bindView() {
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

        InputEditDialog mInputEditDialog;
        // One dialog is created per bindView call and reused on every tap of the input area; the
        // string is its hint text.
        mInputEditDialog = new InputEditDialog(this, R.style.InputDialog, "说点什么...");
        // 自定义的dialog点击键盘发送消息后的回调

        mInputEditDialog.setmOnTextSendListener(new InputEditDialog.OnTextSendListener() {
            @Override
            public void onTextSend(String msg) {
                // Outgoing chat uses the same LiveMessage JSON that onIMRecvBroadcastMessage
                // parses; the content is prefixed, so typing "hi" sends "Ta: hi" with an empty
                // sender name.
                LiveMessage msgBean = new LiveMessage();
                msgBean.setType("room_message");
                msgBean.setContent("Ta: "+msg);
                msgBean.setFromName("");
                String msg_content = JSON.toJSONString(msgBean);
                if (engine != null) {
                    // Broadcasts into pushRoomId, which is only set after createRoom succeeds.
                    engine.sendBroadcastMessage(pushRoomId, msg_content, new IZegoIMSendBroadcastMessageCallback() {
                        @Override
                        public void onIMSendBroadcastMessageResult(int errorCode, long messageID) {
                            // The message is added locally only when errorCode reports success.
                            // When engine is null the text is silently dropped.
                            if (errorCode == 0) {
                                mAdapter.add(0,msgBean);
                            }
                        }
                    });
                }
            }
        });

        // Each tap stretches the reused dialog to the full display width and asks for the soft
        // keyboard before showing it.
        mEditInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取正在使用的上下文界面的Window对象的屏幕对象
                Display d = LiveChatRoomActivity.this.getWindowManager().getDefaultDisplay();
                //修改对话框的宽度为屏幕的宽度
                WindowManager.LayoutParams lp = mInputEditDialog.getWindow().getAttributes();
                lp.width = d.getWidth();
                mInputEditDialog.getWindow().setAttributes(lp);
                mInputEditDialog.setCancelable(true);
                mInputEditDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                mInputEditDialog.show();
            }
        });

        close_room.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A confirmation dialog whose confirm button dismisses it and finishes the
                // activity, which leads to onDestroy's stop, logout and server notice.
                final BaseInquiryDialog baseInquiryDialog = new BaseInquiryDialog(LiveChatRoomActivity.this, false);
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
                baseInquiryDialog.setSureListener(v -> {
                    baseInquiryDialog.dismiss();
                    // finish() ends the screen; the engine and room cleanup happen in onDestroy,
                    // not here.
                    finish();
                });
            }
        });

        close_play_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag first and then applies it, so the avatar and the remote video are
                // never visible at the same time.
                mShowPlay = !mShowPlay;
                if (mShowPlay) {
                    playAvatarView.setVisibility(View.GONE);
                    playView.setVisibility(View.VISIBLE);
                    // The icon's selected state mirrors mShowPlay so its drawable can reflect
                    // which view is showing.
                    close_play_view_icon.setSelected(true);
                } else {
                    playAvatarView.setVisibility(View.VISIBLE);
                    playView.setVisibility(View.GONE);
                    close_play_view_icon.setSelected(false);
                }
            }
        });

        endBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the end-of-stream summary and reports the room status for pushStreamId; a
                // successful reply has no further visible effect, and only a failure shows a
                // toast.
                liveEndView.setVisibility(View.GONE);
                updateChatRoomStatus();
            }
        });

        mBeautySetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh beauty dialog fragment is created on every tap.
                EffectsBeautyDialog beautyDialog = new EffectsBeautyDialog();
                beautyDialog.show(getSupportFragmentManager(), beautyDialog.getTag());
            }
        });
        mCreateFlipCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the engine exists are ignored, so mFront stays in step with the
                // camera actually in use.
                if (engine == null) return;
                mFront = !mFront;
                engine.useFrontCamera(mFront);
            }
        });
        microphoneSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (engine == null) return;
                // Same toggle-then-apply order as the camera: the first tap mutes, and the icon is
                // selected while muted.
                mMico = !mMico;
                engine.muteMicrophone(mMico);
                if (mMico) {
                    microphoneSwitchIcon.setSelected(true);
                } else {
                    microphoneSwitchIcon.setSelected(false);
                }
            }
        });

        mMoreGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The streamer's gift panel is for display only: tapping any gift shows a toast
                // and sends nothing.
                giftDialog = new GiftDialog();
                giftDialog.show(getSupportFragmentManager(), giftDialog.getTag());
                giftDialog.setOnEventCallBack(new GiftDialog.OnEventCallBack() {
                    @Override
                    public void onClickItem(LiveGift gift) {
                        Toast.makeText(context, "开播端不能赠送礼物", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        mStartLive.setOnClickListener(view -> {
            createRoom();
        });
        // Each chat row shows only the message content; the type, url and sender fields are not
        // rendered.
        mAdapter = new MsAdapter<LiveMessage>(new ArrayList<LiveMessage>(), R.layout.live_message_item) {
            @Override
            public void bindView(ViewHolder holder, LiveMessage obj) {
                holder.setText(R.id.content, obj.getContent());
            }
        };
        messageListView.setAdapter(mAdapter);
    }

    /**
     * Builds the engine from the app ID, then starts the effects environment, enables beauty and
     * installs the event handler before any room login can produce callbacks. The preset number is
     * converted to a video config that startPreView applies later.
     */
    public void createEngine(Long app_id,int appPreset) {
        ZegoEngineProfile profile = new ZegoEngineProfile();
        profile.appID = app_id;
        profile.scenario = ZegoScenario.GENERAL;
        profile.application = this.getApplication();
        // The engine is created with no handler; setEventHandler installs one right after, before
        // createRoom can call loginRoom.
        engine = ZegoExpressEngine.createEngine(profile, null);
        engine.startEffectsEnv();
        engine.enableEffectsBeauty(true);
        setEventHandler();
        // The integer preset from Constants or the server is mapped to a ZegoVideoConfigPreset;
        // the resolution and frame rate come from that preset.
        videoConfig = new ZegoVideoConfig(ZegoVideoConfigPreset.getZegoVideoConfigPreset(appPreset));
        // Effects setup is delegated to the EffectsBeautyManager singleton once the engine's
        // effects environment has been started.
        EffectsBeautyManager.getInstance().initEffectsSDK();
    }

    public void startPreView() {
        // getEngine() returns the engine created in createEngine, so this call and
        // engine.startPreview act on the same instance.
        ZegoExpressEngine.getEngine().setVideoConfig(videoConfig);
        // 设置视频渲染视图，即放置预览画面的控件
        ZegoCanvas previewCanvas = new ZegoCanvas(preview);
        // 视频渲染模式
        previewCanvas.viewMode = ZegoViewMode.ASPECT_FILL;
        // 开始预览本地视频画面
        engine.startPreview(previewCanvas);
    }
    public void setEventHandler() {
        // Every callback calls the superclass first and then does its own work; room connection
        // leads to publishing, and stream changes drive remote playback or end-of-stream handling.
        engine.setEventHandler(new IZegoEventHandler() {
            /** 收到广播消息, 播放礼物
             * @param roomID 信息所属房间ID
             * @param messageList 收到的信息列表
             */
            @Override
            public void onIMRecvBroadcastMessage(String roomID, ArrayList<ZegoBroadcastMessageInfo> messageList) {
                super.onIMRecvBroadcastMessage(roomID, messageList);
                // Every message of the batch is parsed and shown in order.
                for (ZegoBroadcastMessageInfo info : messageList) {
                    String content = info.message;
                    // Each message is parsed as LiveMessage. Type "gift" plays the video at url;
                    // "add_user" shows content as the guest's name and loads url as the avatar.
                    // Messages of every type, including room_message chat, are added to the list.
                    LiveMessage msgObj = JSON.parseObject(content, new TypeReference<LiveMessage>() {
                    });
                    if (msgObj.getType().equals("gift")) {
                        playGift(msgObj.getUrl());
                    }else if(msgObj.getType().equals("add_user")){
                        userNameDiamond.setText(msgObj.getContent());
                        Glide.with(context).load(msgObj.getUrl()).into(playAvatarView);
                    }
                    // Received messages go in at index 0, the same position used for locally sent
                    // chat.
                    mAdapter.add(0,msgObj);
                    AppLogger.getInstance().callApi("Received BroadcastMessage:%s", content);
                }
            }
            @Override
            public void onRoomStateUpdate(String roomID, ZegoRoomState state, int errorCode, JSONObject extendedData) {
                super.onRoomStateUpdate(roomID, state, errorCode, extendedData);
                AppLogger.getInstance().receiveCallback("engine listen onRoomStateUpdate, errorCode:%d", errorCode);
                // Any non-zero error code is only logged, and no publishing is attempted.
                if (errorCode != 0) {
                    return;
                }
                // Publishing starts only once the login from createRoom reaches CONNECTED, using
                // the pushStreamId stored there alongside the loginRoom call.
                if (state == ZegoRoomState.CONNECTED) {
                    engine.startPublishingStream(pushStreamId);
                }
            }

            @Override
            public void onRoomStreamUpdate(String roomID, ZegoUpdateType updateType, ArrayList<ZegoStream> streamList, JSONObject extendedData) {
                super.onRoomStreamUpdate(roomID, updateType, streamList, extendedData);
                Log.d("engine", "onRoomStreamUpdate: " + streamList.toString()+roomID+"=="+updateType.toString());
                // Only the first stream of an ADD batch is played; later ADD batches render into
                // the same playView.
                if (updateType == ZegoUpdateType.ADD) {
                    // 当updateType为ZegoUpdateType.ADD时，表示有新的推流，只播放第一条
                    ZegoStream zegoStream = streamList.get(0);

                    ZegoCanvas streamCanvas = new ZegoCanvas(playView);

                    // 开始播放视频流
                    engine.startPlayingStream(zegoStream.streamID, streamCanvas);
                } else {
                    // 当updateType为ZegoUpdateType.DELETE时，表示有删除的流
                    for (ZegoStream zegoStream : streamList) {
                        Log.d("engine", "onRoomStreamUpdate 用户停止推流: "+zegoStream.streamID);
                        overRoomByStream(zegoStream.streamID);
                    }
                }
            }

            @Override
            public void onPublisherStateUpdate(String streamID, ZegoPublisherState state, int errorCode, JSONObject extendedData) {
                super.onPublisherStateUpdate(streamID, state, errorCode, extendedData);
                // Publisher and player state changes are logged only; no UI or engine action
                // depends on them.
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
     * Ends a guest stream on the server, sending stream_type "user_stream". On success it shows
     * the summary panel with the formatted duration and the diamond total.
     */
    public void overRoomByStream(String stream_id) {
        RequestParams params = new RequestParams();
        params.put("stream_id", stream_id);
        params.put("stream_type", "user_stream");
        AppApi.overRoomByStream(params, new TextHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, String res) {
                try {
                    ResultBean<LiveEnd> resultBean = JSON.parseObject(res, new TypeReference<ResultBean<LiveEnd>>() {
                    });
                    // The panel becomes visible before the fields are parsed; if the duration is
                    // not an integer or data is missing, the panel stays up and the catch shows
                    // the network toast.
                    liveEndView.setVisibility(View.VISIBLE);
                    // The duration arrives as a string, and Integer.parseInt turns it into a count
                    // for StringUtils.getVideoFormat; for example "125" becomes 125 before
                    // formatting.
                    timeEndText.setText("时间:" + StringUtils.getVideoFormat(Integer.parseInt(resultBean.getData().getDuration())));
                    diamondEndText.setText(resultBean.getData().getTotal());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors reuse the HTTP failure path, so the user sees the same
                    // network-error toast for bad JSON as for a failed request.
                    onFailure(code, headers, res, e);
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable error) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Ends the anchor's own stream on the server; only a failed request or an unparsable reply
     * produces a visible effect, the network toast.
     */
    public void overRoomByAnchor() {
        RequestParams params = new RequestParams();
        params.put("stream_id", pushStreamId);
        AppApi.overRoomByAnchor(params, new TextHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, String res) {
                try {
                    ResultBean resultBean = JSON.parseObject(res, new TypeReference<ResultBean<LiveEnd>>() {
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(code, headers, res, e);
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable error) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reports the room status for pushStreamId on the server.
     */
    public void updateChatRoomStatus() {
        RequestParams params = new RequestParams();
        params.put("stream_id", pushStreamId);
        AppApi.updateChatRoomStatus(params, new TextHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, String res) {

            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable error) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requests a new video room from the server, then logs the engine in with the returned
     * credentials. The request is skipped while an earlier one is pending.
     */
    public void createRoom() {
        if (createLoading) return;
        createLoading = true;
        RequestParams params = new RequestParams();
        params.put("room_type", "video");
        AppApi.createRoom(params, new TextHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, String res) {
                try {
                    ResultBean<LiveRoom> resultBean = JSON.parseObject(res, new TypeReference<ResultBean<LiveRoom>>() {
                    });
                    // Cleared before the code check, so both the server-error path and the success
                    // path allow another attempt.
                    createLoading = false;
                    // A non-zero code shows the server's own message, and the start control stays
                    // visible for a retry.
                    if (resultBean.getCode() != 0) {
                        Toast.makeText(context, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 加入房间
                    ZegoRoomConfig config = new ZegoRoomConfig();
                    config.token = resultBean.getData().getToken();
                    // If the engine does not exist yet, this call throws, and the catch turns that
                    // into the network toast.
                    engine.loginRoom(resultBean.getData().getRoomId(), new ZegoUser(resultBean.getData().getUserId()), config);
                    // 记录房间ID和推流ID，登录成功后开始推流
                    pushRoomId = resultBean.getData().getRoomId();
                    pushStreamId = resultBean.getData().getStreamId();
                    Toast.makeText(context, "开播成功", Toast.LENGTH_SHORT).show();
                    // Hiding the start control stops further createRoom calls from the UI once a
                    // room is live.
                    mStartLive.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(code, headers, res, e);
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable error) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
                createLoading = false;
            }
        });
    }

    /**
     * Reads the app ID and preset from the server unless Constants already holds a positive app
     * ID, in which case the engine and preview start at once with no request.
     */
    public void getLiveConfig() {
        if (Constants.LIVE_APPID > 0) {
            createEngine(Constants.LIVE_APPID, Constants.LIVE_APP_PRESET);
            startPreView();
            return;
        }
        AppApi.getLiveConfig(new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int code, Header[] headers, String res) {
                try {
                    ResultBean<LiveConfig> resultBean = JSON.parseObject(res, new TypeReference<ResultBean<LiveConfig>>() {

                    });
                    // startPreView needs both the engine and videoConfig from createEngine, so it
                    // must run after it.
                    // A screen left before the config arrived starts no engine.
                    if (LiveChatRoomActivity.this.isDestroyed()) {
                        return;
                    }
                    createEngine(resultBean.getData().getAppId(), resultBean.getData().getPreset());
                    startPreView();
                    // The values are cached in Constants only after the engine starts, so later
                    // openings of this screen skip the request.
                    Constants.LIVE_APPID = resultBean.getData().getAppId();
                    Constants.LIVE_APP_PRESET = resultBean.getData().getPreset();
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(code, headers, res, e);
                }

            }

            @Override
            public void onFailure(int code, Header[] headers, String res, Throwable error) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Plays a gift animation from a local cache, downloading it first when absent. Any visible
     * gift is hidden first, and the file name comes from the URL and is placed inside the gift
     * cache directory.
     */
    public void playGift(String url) {
        giftVideoView.setVisibility(View.GONE);
        String fileName = FileUtil.getFileName(url);
        File giftCacheDir = new File(context.getExternalCacheDir(), Setting.GIFT_CACHE);
        File file = new File(giftCacheDir, fileName);
        // A name that resolves outside the cache directory makes the method return with nothing
        // downloaded or played.
        if (!isInsideDir(giftCacheDir, file)) {
            return;
        }
        // A cached file is played at once; otherwise it is downloaded to that path and played from
        // the completed callback, and the other download callbacks do nothing.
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
                    // Runs only when the download finishes; an error, pause or warning leaves the
                    // gift view hidden.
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
                protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

                }
            }).start();
        } else {
            giftVideoView.setVisibility(View.VISIBLE);
            giftVideoView.setVideoFromSD(file.getAbsolutePath());
        }
        // Registered on every call, on both the cached and the download path, so the view hides
        // again when playback ends.
        giftVideoView.setOnVideoEndedListener(new GiftVideoView.OnVideoEndedListener() {
            @Override
            public void onVideoEnded() {
                giftVideoView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and appends a separator so
     * a sibling such as "giftsX" does not pass as "gifts". With a cache dir of /c/gifts, the name
     * "../x.mp4" resolves to /c/x.mp4, which does not start with "/c/gifts/", so the result is
     * false.
     */
    private boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the directory, so no gift is
            // played.
            return false;
        }
    }
}
