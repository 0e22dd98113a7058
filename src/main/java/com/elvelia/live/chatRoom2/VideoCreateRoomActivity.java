/*
 * Runs the host side of a video live room: it gets an app id and a video preset either from values
 * cached in Constants or from the server, builds the real-time engine with beauty effects, starts
 * a local preview and logs into the room named by the launching intent. When the room reports
 * CONNECTED, the engine publishes the host stream and announces the host's name and avatar once; a
 * stream added to the room is played on screen. Incoming broadcast JSON messages drive the chat
 * list, gift animations, the viewer banner and the end-of-live panel. The engine field stays null
 * until configuration arrives, so the camera and microphone controls return early before then. On
 * destroy, publishing stops, the room is left, the server is told the room is over and the engine
 * is destroyed.
 */
package com.elvelia.live.chatRoom2;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;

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
import com.elvelia.live.effects.EffectsBeautyManager;
import com.elvelia.live.giftplayer.GiftVideoView;
import com.elvelia.live.input.InputEditDialog;
import com.elvelia.live.logtools.AppLogger;
import com.elvelia.live.utils.FileUtil;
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

public class VideoCreateRoomActivity extends AppCompatActivity {
    Context context;
    TextureView preview, playView;
    View anchor_info;
    private View close_play_view, close_room;
    private ImageView close_play_view_icon;
    private ImageView playAvatarView;
    private TextView userNameDiamond;
    private ConstraintLayout mBeautySetting;
    private ConstraintLayout mCreateFlipCamera;
    private ConstraintLayout microphoneSwitch;
    private ConstraintLayout mMoreGift;
    private ConstraintLayout mStartLive;
    /**
     * True means the front camera; each flip tap inverts it and passes the new value straight to
     * useFrontCamera.
     */
    Boolean mFront = true;
    /**
     * True means the microphone is muted, matching both the argument given to muteMicrophone and
     * the selected state of its icon.
     */
    Boolean mMico = false;
    /**
     * True shows the playView surface and hides the avatar placeholder; false does the reverse.
     */
    Boolean mShowPlay = false;
    Boolean createLoading = false;
    /**
     * Makes sure the host's user info is announced only once, although publishing restarts on
     * every CONNECTED room update.
     */
    private boolean hasJoinedRoom = false;
    /**
     * Null until createEngine runs: at once when Constants already holds an app id, otherwise only
     * after the config request succeeds.
     */
    ZegoExpressEngine engine;
    ZegoEffectsBeautyParam param;
    private ImageView microphoneSwitchIcon;
    GiftDialog giftDialog;
    private ListView messageListView;
    private MsAdapter mAdapter;
    private ConstraintLayout liveEndView;
    private TextView timeEndText, diamondEndText;
    private Button endBtn;
    private ConstraintLayout mEditInputView;
    GiftVideoView giftVideoView;
    /**
     * Set by createRoom. Chat goes to pushRoomId, while publishing and the end-of-room request use
     * pushStreamId, so both are null before a room is created.
     */
    String pushRoomId, pushStreamId;
    /**
     * Built from the preset in createEngine and applied in startPreView, so createEngine must run
     * first.
     */
    ZegoVideoConfig videoConfig;
    /**
     * Filled from intent extras on every createRoom call.
     */
    private String roomId, streamId, token, userName, userId, userAvatar, userDiamond, roomTimeId, anchorId, anchorStreamId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole live session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.create_chat_video_room);
        initWindowBar();
        context = this;
        // The permission request does not block, so the setup below goes on while the system
        // dialog is pending.
        requestPermission();
        bindView();
        // The HTTP client is set up before getLiveConfig, which may send a request through AppApi.
        ApiHttpClient.initOnce(this);
        // Runs last because the engine callbacks it can trigger use the views and adapter bound
        // just above.
        getLiveConfig();
    }

    private void initWindowBar() {
        WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
        // ORs the translucent-status flag into the existing flags, so KEEP_SCREEN_ON added in
        // onCreate is kept.
        localLayoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags;
        getWindow().setAttributes(localLayoutParams);
    }

    public void requestPermission() {
        final String[] permissions = {CAMERA, RECORD_AUDIO};
        //判断系统版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both permissions are requested together, with request code 101, when either one is
            // missing.
            if (ContextCompat.checkSelfPermission(this, CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, 101);//申请权限
            }
        }
    }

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
        // One input dialog is created here and reused on every tap of the input bar.
        InputEditDialog mInputEditDialog = new InputEditDialog(this, R.style.InputDialog, "说点什么...");
        mInputEditDialog.setmOnTextSendListener(new InputEditDialog.OnTextSendListener() {
            @Override
            public void onTextSend(String str) {
                // Typed text is wrapped as a room_message with the sender's name in front. For
                // example, userName "host" and text "hi" give the content "host: hi", serialized
                // to JSON like every other broadcast.
                LiveMessage msg = new LiveMessage();
                msg.setType("room_message");
                msg.setContent(userName + ": " + str);
                msg.setFromName("");
                String JsonStr = JSON.toJSONString(msg);
                // Before the engine exists, the text is dropped without notice.
                if (engine != null) {
                    engine.sendBroadcastMessage(pushRoomId, JsonStr, new IZegoIMSendBroadcastMessageCallback() {
                        @Override
                        public void onIMSendBroadcastMessageResult(int errorCode, long messageID) {
                            // The host's own message is added to the list only after a successful
                            // send (errorCode 0); index 0 keeps the newest message at the top.
                            if (errorCode == 0) {
                                mAdapter.add(0, msg);
                            }
                        }
                    });
                }
            }
        });
        mEditInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stretches the dialog to the full display width and opens it with the soft
                // keyboard visible.
                Display d = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams p = mInputEditDialog.getWindow().getAttributes();
                p.width = d.getWidth();
                mInputEditDialog.getWindow().setAttributes(p);
                mInputEditDialog.setCancelable(true);
                mInputEditDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                mInputEditDialog.show();
            }
        });

        close_room.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirmation dialog for leaving: cancel just dismisses it, while confirm
                // dismisses it and finishes the activity, which leads to the teardown in
                // onDestroy.
                BaseInquiryDialog baseInquiryDialog = new BaseInquiryDialog(VideoCreateRoomActivity.this, false);
                baseInquiryDialog.setMsgTitle("关闭房间");
                baseInquiryDialog.setMsgContent("确定关闭房间？");
                baseInquiryDialog.setLeftButtonContent(VideoCreateRoomActivity.this.getString(R.string.liveshow_btn_cancle));
                baseInquiryDialog.setRightButtonContent(VideoCreateRoomActivity.this.getString(R.string.liveshow_btn_true));
                baseInquiryDialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        baseInquiryDialog.dismiss();
                    }
                });

                baseInquiryDialog.setSureListener(v -> {
                    baseInquiryDialog.dismiss();
                    finish();
                });
            }
        });
        close_play_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap swaps between the video surface and the avatar placeholder, and the
                // icon's selected state mirrors mShowPlay.
                mShowPlay = !mShowPlay;
                if (mShowPlay) {
                    playAvatarView.setVisibility(View.GONE);
                    playView.setVisibility(View.VISIBLE);
                    close_play_view_icon.setSelected(true);
                } else {
                    playAvatarView.setVisibility(View.VISIBLE);
                    playView.setVisibility(View.GONE);
                    close_play_view_icon.setSelected(false);
                }
            }
        });
        anchor_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "对方送出任意礼物可加好友", Toast.LENGTH_SHORT).show();
            }
        });

        // The end panel's button hides the panel and closes the screen, which triggers onDestroy
        // cleanup.
        endBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                liveEndView.setVisibility(View.GONE);
                finish();
            }
        });
        mBeautySetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EffectsBeautyDialog dialog = new EffectsBeautyDialog();
                dialog.show(getSupportFragmentManager(), dialog.getTag());
            }
        });

        mCreateFlipCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The engine is null until configuration has loaded; toggling before then would
                // leave mFront out of step with the camera.
                if (engine == null) {
                    return;
                }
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
                // The flag is flipped before the call, so the icon and engine state stay in step.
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

                // A new gift dialog is built on each tap; the host cannot send gifts, so choosing
                // an item only shows a toast.
                giftDialog = new GiftDialog();
                giftDialog.show(getSupportFragmentManager(), giftDialog.getTag());
                giftDialog.setOnEventCallBack(new GiftDialog.OnEventCallBack() {
                    @Override
                    public void onClickItem(LiveGift liveGift) {
                        Toast.makeText(context, "发起端不能赠送礼物", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        mStartLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // createRoom also hides this button once it has logged in.
                createRoom();
            }
        });

        // Each row shows only the message content; text, gift and received chat messages all go
        // into this one list.
        mAdapter = new MsAdapter<LiveMessage>(new ArrayList<LiveMessage>(), R.layout.live_message_item) {
            @Override
            public void bindView(ViewHolder holder, LiveMessage obj) {
                holder.setText(R.id.content, obj.getContent());

            }
        };
        messageListView.setAdapter(mAdapter);
    }


    /**
     * Starts the effects environment and enables beauty before the handler is attached. The event
     * handler is registered here, before createRoom logs in, so no room callbacks are missed. The
     * preset integer is mapped to a ZegoVideoConfigPreset to build videoConfig.
     */
    public void createEngine(Long appid, int preset) {
        ZegoEngineProfile profile = new ZegoEngineProfile();
        profile.appID = appid;
        profile.scenario = ZegoScenario.GENERAL;
        profile.application = getApplication();
        // No handler is passed at creation; setEventHandler below installs the real one.
        engine = ZegoExpressEngine.createEngine(profile, null);
        engine.startEffectsEnv();
        engine.enableEffectsBeauty(true);
        setEventHandler();
        videoConfig = new ZegoVideoConfig(ZegoVideoConfigPreset.getZegoVideoConfigPreset(preset));
        EffectsBeautyManager.getInstance().initEffectsSDK();
    }

    /**
     * Applies videoConfig through the static engine accessor, then draws the local camera on
     * playView with aspect fill (cropping to fill the view). Remote streams go to preview in
     * onRoomStreamUpdate.
     */
    public void startPreView() {
        ZegoExpressEngine.getEngine().setVideoConfig(videoConfig);
        ZegoCanvas canvas = new ZegoCanvas(playView);
        canvas.viewMode = ZegoViewMode.ASPECT_FILL;
        engine.startPreview(canvas);
    }

    @Override
    protected void onDestroy() {
        // Teardown happens only if an engine was created. Publishing stops and the room is left
        // before the server is notified with pushStreamId and the engine is destroyed.
        if (engine != null) {
            engine.stopPublishingStream();
            engine.logoutRoom();
            overRoomByAnchor();
            ZegoExpressEngine.destroyEngine(null);
        }
        // The super call comes last, after the engine teardown.
        super.onDestroy();
    }

    public void setEventHandler() {
        engine.setEventHandler(new IZegoEventHandler() {
            @Override
            public void onIMRecvBroadcastMessage(String roomID, ArrayList<ZegoBroadcastMessageInfo> messageList) {
                super.onIMRecvBroadcastMessage(roomID, messageList);
                // Each message in the batch is parsed as a LiveMessage, and its type string
                // chooses the action.
                for (ZegoBroadcastMessageInfo info : messageList) {
                String text = info.message;
                LiveMessage liveMessage = JSON.parseObject(text, new TypeReference<LiveMessage>() {
                });
                if (liveMessage.getType().equals("gift")) {
                    // A gift message plays the animation found at its url and also appears in the
                    // chat list.
                    playGift(liveMessage.getUrl());
                    mAdapter.add(0, liveMessage);
                } else if (liveMessage.getType().equals("add_user")) {
                    // An add_user message from the other side sets the banner text and loads its
                    // avatar from the url.
                    userNameDiamond.setText(liveMessage.getContent());
                    Glide.with(context).load(liveMessage.getUrl()).into(playAvatarView);

                } else if (liveMessage.getType().equals("room_message")) {
                    mAdapter.add(0, liveMessage);

                } else if (liveMessage.getType().equals("over_room")) {
                    // An over_room message shows the end panel with its content as the duration
                    // text and stops publishing; the screen stays until endBtn is tapped.
                    liveEndView.setVisibility(View.VISIBLE);
                    timeEndText.setText(liveMessage.getContent());
                    engine.stopPublishingStream();

                }
                AppLogger.getInstance().callApi("Received BroadcastMessage:%s", text);
                }
            }

            // 直播间状态变化回调
            @Override
            public void onRoomStateUpdate(String roomID, ZegoRoomState state, int errorCode, JSONObject extendedData) {
                super.onRoomStateUpdate(roomID, state, errorCode, extendedData);
                AppLogger.getInstance().receiveCallback("engine listen onRoomStateUpdate, errorCode:%d", errorCode);
                // Only error-free CONNECTED updates act, and publishing is started again on each
                // of them.
                if (errorCode == 0) {
                    if (state == ZegoRoomState.CONNECTED) {
                        engine.startPublishingStream(pushStreamId);
                        if (!hasJoinedRoom) {
                            hasJoinedRoom = true;
                            // The one-time announcement is sent 1600 ms after the first successful
                            // connection.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    appendUserInfo();
                                }
                            }, 1600);
                        }

                    }
                }
            }

            // 房间内流更新回调
            @Override
            public void onRoomStreamUpdate(String roomID, ZegoUpdateType updateType, ArrayList<ZegoStream> streamList, JSONObject extendedData) {
                super.onRoomStreamUpdate(roomID, updateType, streamList, extendedData);
                Log.d("engine", "onRoomStreamUpdate: " + streamList.toString() + roomID + "==" + updateType.toString());
                // Only ADD updates are handled, and only the first stream in the list is played,
                // onto preview; removals are ignored.
                if (updateType == ZegoUpdateType.ADD) {
                    ZegoStream stream = streamList.get(0);
                    ZegoCanvas canvas = new ZegoCanvas(preview);
                    engine.startPlayingStream(stream.streamID, canvas);
                }
            }

            // Publisher and player state changes are only logged.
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
     * Broadcasts the host's name and avatar in the add_user format that onIMRecvBroadcastMessage
     * handles on receipt; the send result is ignored.
     */
    public void appendUserInfo() {
        LiveMessage msg = new LiveMessage();
        msg.setType("add_user");
        msg.setContent(userName);
        msg.setUrl(userAvatar);
        String JsonStr = JSON.toJSONString(msg);
        engine.sendBroadcastMessage(roomId, JsonStr, new IZegoIMSendBroadcastMessageCallback() {
            @Override
            public void onIMSendBroadcastMessageResult(int errorCode, long messageID) {

            }
        });
    }

    /**
     * Tells the server that the stream in pushStreamId has ended. A network failure shows a toast,
     * and a parse error on the reply is sent through onFailure, so it shows the same toast.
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
                    ResultBean<LiveEnd> result = JSON.parseObject(responseString, new TypeReference<ResultBean<LiveEnd>>() {
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }


    /**
     * Reads the user, room, stream and token from the intent on every call and logs in with that
     * token. The login result arrives later in onRoomStateUpdate, which starts publishing; the
     * engine must already exist here.
     */
    public void createRoom() {

        userId = getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("userName");
        userAvatar = getIntent().getStringExtra("userAvatar");
        userDiamond = getIntent().getStringExtra("userDiamond");
        roomId = getIntent().getStringExtra("roomId");
        streamId = getIntent().getStringExtra("streamId");
        token = getIntent().getStringExtra("token");

        ZegoRoomConfig config = new ZegoRoomConfig();
        config.token = token;
        // The room user is built from userId alone; userName travels only in broadcast messages.
        engine.loginRoom(roomId, new ZegoUser(userId), config);
        pushRoomId = roomId;
        pushStreamId = streamId;
        mStartLive.setVisibility(View.GONE);
    }

    public void getLiveConfig() {
        // A positive cached app id means configuration was loaded before, so setup runs right
        // away; zero or less triggers a server request.
        if (Constants.LIVE_APPID > 0) {
            createEngine(Constants.LIVE_APPID, Constants.LIVE_APP_PRESET);
            startPreView();
            createRoom();
        } else {
            AppApi.getLiveConfig(new RequestParams(), new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        ResultBean<LiveConfig> result = JSON.parseObject(responseString, new TypeReference<ResultBean<LiveConfig>>() {
                        });
                        // A screen left before the config arrived starts no engine.
                        if (VideoCreateRoomActivity.this.isDestroyed()) {
                            return;
                        }
                        // A missing data field throws inside the try block and is reported through
                        // onFailure as a network error toast.
                        createEngine(result.getData().getAppId(), result.getData().getPreset());
                        startPreView();
                        createRoom();
                        // Cached only after setup succeeds, so later screens skip the request; if
                        // setup throws, nothing is cached.
                        Constants.LIVE_APPID = result.getData().getAppId();
                        Constants.LIVE_APP_PRESET = result.getData().getPreset();
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(statusCode, headers, responseString, e);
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
     * Hides any running animation first, then looks up the gift file by name in the external
     * cache's gift_cache folder.
     */
    public void playGift(String url) {
        giftVideoView.setVisibility(View.GONE);
        String filename = FileUtil.getFileName(url);
        final File file = new File(context.getExternalCacheDir(), "gift_cache/" + filename);
        // The file is refused unless its canonical path lies inside the Setting.GIFT_CACHE
        // directory, so a name with ../ parts cannot resolve outside it.
        if (!isInsideDir(new File(context.getExternalCacheDir(), Setting.GIFT_CACHE), file)) {
            return;
        }
        // A file that is already cached plays at once. Otherwise it downloads to that exact path
        // and plays on completion; download errors leave the view hidden.
        if (!file.exists()) {
            FileDownloader.getImpl().create(url)
                    .setPath(file.getAbsolutePath())
                    .setListener(new FileDownloadListener() {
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
        // Set on every call, whether or not the file was cached, so the view hides itself when any
        // gift video ends.
        giftVideoView.setOnVideoEndedListener(new GiftVideoView.OnVideoEndedListener() {
            @Override
            public void onVideoEnded() {
                giftVideoView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * getCanonicalPath resolves ".." and symbolic links before the prefix test. The separator
     * added to the directory blocks sibling names: with dir "/c/gift_cache", the path
     * "/c/gift_cache2/a" does not start with "/c/gift_cache/" and is rejected. The directory
     * itself also fails the test, and an IOException counts as outside.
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
