/*
 * A viewer's live room screen. It reads the user, room, stream and token values from the launching
 * intent, gets the app id from a cached constant or a config request, creates the video engine,
 * logs into the room and, once connected, plays the anchor's stream. Chat text, gifts, joins and
 * leaves travel between clients as JSON LiveMessage broadcasts, and gift, join and chat lines are
 * put at the top of the message list. While the user is in the room, an account check repeats
 * every 5 seconds. Three things call stopStream: a true check result, a stream update that is not
 * an addition, and destroying the screen. stopStream sends one end-room request, and its success
 * shows the summary and releases the engine.
 */
package com.elvelia.live.liveRoom;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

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
 * 房间类
 */
public class LiveUserRoomActivity extends AppCompatActivity {
    /**
     * view
     */
    TextureView preview, playView;
    /**
     * Plays a gift animation file. It is hidden at the start of each playGift call and again when
     * the video ends.
     */
    GiftVideoView giftVideoView;
    private ConstraintLayout mBeautySetting, mCreateFlipCamera, mMoreGift, mStartLive, microphoneSwitch;
    private ConstraintLayout mEditInputView;
    private ListView messageListView;
    private View anchor_info, close_room;
    private Button endBtn;
    private TextView userNameDiamond;
    private ImageView anchor_avatar;
    private ImageView microphoneSwitchIcon;
    /**
     * Holds the LiveMessage rows shown in the list. Every add in this class uses index 0, so the
     * newest message is on top.
     */
    private MsAdapter mAdapter;

    /**
     * room结束后的页面变量
     */
    private ConstraintLayout liveEndView;
    /**
     * This field and the next are filled from the end-room response before liveEndView is made
     * visible.
     */
    private TextView timeEndText;
    private TextView diamondEndText;

    /**
     * zego变量
     */
    ZegoExpressEngine engine;
    ZegoVideoConfig videoConfig;
    ZegoEffectsBeautyParam param;
    /**
     * All are read once from the intent in onCreate and can be null if an extra is missing.
     * streamId identifies this user in server requests, and anchorStreamId is the stream that is
     * played.
     */
    private String userId, userName, streamId, anchorId, roomId, userAvatar, userDiamond, token, roomTimeId, anchorStreamId;
    Context context;
    /**
     * Starts on the front camera. The flip button inverts it and passes the new value to
     * useFrontCamera.
     */
    Boolean mFront = true;
    /**
     * True means the microphone is muted. The icon's selected state mirrors it.
     */
    Boolean mMico = false;
    Boolean mShowPlay = true;
    /**
     * Set only after the server accepts a gift. It is not stored anywhere else, so each new screen
     * starts without friend-request access.
     */
    private boolean hasSendGift = false;
    /**
     * Keeps polling and the join announcement to the first connected room state, even if the room
     * reconnects later.
     */
    private boolean hasJoinedRoom = false;
    /**
     * True while an end-room request is pending or after it succeeded. It is reset on failure so
     * that the next stopStream call can try again.
     */
    private boolean streamStopped = false;

    /**
     * Math.random() * 10 lies in [0, 10). Adding 1 gives [1, 11), and the int cast truncates, so
     * the start value is 1 to 10. It changes only through local join and leave events.
     */
    int onlineUserCount = (int) (Math.random() * 10 + 1);

    /**
     * The order matters. Views and the adapter must exist before getLiveConfig, because with a
     * cached app id that call creates the engine and logs in at once, and engine callbacks touch
     * mAdapter and the text views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_live_user_room);
        initWindowBar();
        context = LiveUserRoomActivity.this;
        userId = getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("userName");
        userAvatar = getIntent().getStringExtra("userAvatar");
        userDiamond = getIntent().getStringExtra("userDiamond");
        roomId = getIntent().getStringExtra("roomId");
        streamId = getIntent().getStringExtra("streamId");
        anchorStreamId = getIntent().getStringExtra("anchorStreamId");
        anchorId = getIntent().getStringExtra("anchorId");
        token = getIntent().getStringExtra("token");
        roomTimeId = getIntent().getStringExtra("roomTimeId");
        bindView();
        // Runs before any request, because getLiveConfig may send the first one.
        ApiHttpClient.initOnce(context);
        getLiveConfig();
    }

    /**
     * 页面退出(存在任务栈时)
     */
    @Override
    protected void onDestroy() {
        // stopStream sends the end-room request, unless one is pending or has succeeded, and
        // removes the pending account check.
        stopStream();
        // The engine is not released here. The end-room response does it: on success, or on
        // failure once the screen is destroyed.
        super.onDestroy();
    }

    /**
     * 设置全屏显示
     * 沉浸式状态栏
     */
    private void initWindowBar() {
        //透明状态栏
        Window window = getWindow();
        // OR-ing the translucent status bit into the current flags keeps any window flags already
        // set, such as keep-screen-on from onCreate.
        WindowManager.LayoutParams attributes = window.getAttributes();
        int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        attributes.flags |= flagTranslucentStatus;
        window.setAttributes(attributes);
    }

    /**
     * 绑定控件和点击事件
     */
    public void bindView() {
        // Looks up every view and attaches its click handler. It also creates the adapter, so it
        // must finish before any engine callback can arrive.
        anchor_avatar = findViewById(R.id.anchor_avatar);
        userNameDiamond = findViewById(R.id.userNameDiamond);
        preview = findViewById(R.id.PreviewView);
        playView = findViewById(R.id.playView);
        giftVideoView = (GiftVideoView) findViewById(R.id.gift_video_view);
        messageListView = findViewById(R.id.list_view);
        anchor_info = findViewById(R.id.anchor_info);
        close_room = findViewById(R.id.close_room);
        mBeautySetting = findViewById(R.id.cl_beauty_setting);
        mCreateFlipCamera = findViewById(R.id.create_flip_camera);
        microphoneSwitch = findViewById(R.id.microphoneSwitch);
        microphoneSwitchIcon = findViewById(R.id.microphoneSwitchIcon);
        mMoreGift = findViewById(R.id.send_gift);
        mStartLive = findViewById(R.id.cl_start_live);
        liveEndView = findViewById(R.id.liveEnd);
        timeEndText = findViewById(R.id.timeEndText);
        diamondEndText = findViewById(R.id.diamondEndText);
        endBtn = findViewById(R.id.endBtn);
        mEditInputView = findViewById(R.id.editInputView);

        // One dialog instance is created per bindView call and reused for every opening of the
        // input bar.
        final InputEditDialog mInputEditDialog = new InputEditDialog(this, R.style.InputDialog, "说点什么...");
        mInputEditDialog.setmOnTextSendListener(new InputEditDialog.OnTextSendListener() {
            @Override
            public void onTextSend(String msg) {
                final LiveMessage roomMessage = new LiveMessage();
                roomMessage.setType("room_message");
                // The sender's name is added to the text itself, so receivers show the content as
                // it is, and fromName stays empty.
                roomMessage.setContent(userName + ": " + msg);
                roomMessage.setFromName("");
                final String roomMessageJson = JSON.toJSONString(roomMessage);
                // Before the config arrives, or after releaseEngine, engine is null and the typed
                // text is dropped without notice.
                if (engine != null) {
                    engine.sendBroadcastMessage(roomId, roomMessageJson, new IZegoIMSendBroadcastMessageCallback() {
                        @Override
                        public void onIMSendBroadcastMessageResult(int i, long l) {
                            // The sender's own line is added to the list when the send result
                            // callback reports success. Newest messages go to index 0.
                            if (i == 0) {
                                mAdapter.add(0, roomMessage);
                            }
                        }
                    });
                }
            }
        });

        mEditInputView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each time the dialog opens, it is set to the full display width and asks for the
                // soft keyboard to show.
                Display defaultDisplay = getWindowManager().getDefaultDisplay();

                WindowManager.LayoutParams attributes = mInputEditDialog.getWindow().getAttributes();
                attributes.width = defaultDisplay.getWidth();
                mInputEditDialog.getWindow().setAttributes(attributes);
                mInputEditDialog.setCancelable(true);
                mInputEditDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                mInputEditDialog.show();
            }
        });

        close_room.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving the room asks for confirmation first. Cancel only dismisses the dialog.
                final BaseInquiryDialog baseInquiryDialog = new BaseInquiryDialog(LiveUserRoomActivity.this, false);
                baseInquiryDialog.setMsgTitle("退出房间");
                baseInquiryDialog.setMsgContent("确定退出房间？");
                baseInquiryDialog.setLeftButtonContent(getString(R.string.liveshow_btn_cancle));
                baseInquiryDialog.setRightButtonContent(getString(R.string.liveshow_btn_true));
                baseInquiryDialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baseInquiryDialog.dismiss();
                    }
                });
                baseInquiryDialog.setSureListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baseInquiryDialog.dismiss();
                        // finish leads to onDestroy, which calls stopStream and so sends the
                        // end-room request.
                        finish();
                    }
                });
            }
        });

        anchor_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The friend request needs a gift accepted by the server earlier on this screen.
                // Otherwise only a hint is shown.
                if (!hasSendGift) {
                    Toast.makeText(context, "送出任意礼物可加好友", Toast.LENGTH_SHORT).show();
                } else {
                    // Sends "2" as like_type for the anchor. The request also always sends type 2.
                    writeMatchAction("2");
                }
            }
        });

        endBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button sits on the end summary. Because the end request has already
                // succeeded, streamStopped is true and the stopStream call in onDestroy returns at
                // once.
                finish();
            }
        });

        mBeautySetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new beauty dialog fragment is made and shown on every click.
                EffectsBeautyDialog dialog = new EffectsBeautyDialog();
                dialog.show(getSupportFragmentManager(), dialog.getTag());
            }
        });

        mCreateFlipCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera changes are ignored until the engine exists.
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
                // Toggles mute and keeps the icon's selected state equal to the mute flag.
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
                // A new gift dialog is made on each click. Choosing an item sends the gift through
                // the server first, and the animation plays only after the server accepts it.
                GiftDialog dialog = new GiftDialog();
                dialog.show(getSupportFragmentManager(), dialog.getTag());
                dialog.setOnEventCallBack(new GiftDialog.OnEventCallBack() {
                    @Override
                    public void onClickItem(LiveGift liveGift) {
                        sendGift(liveGift);
                    }
                });
            }
        });


        mStartLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The adapter starts empty. Each row shows only the message content, so name prefixes must
        // already be inside the content string.
        mAdapter = new MsAdapter<LiveMessage>(new ArrayList<LiveMessage>(), R.layout.live_message_item) {
            @Override
            public void bindView(ViewHolder holder, LiveMessage obj) {
                holder.setText(R.id.content, obj.getContent());
            }
        };
        messageListView.setAdapter(mAdapter);
    }

    /**
     * 创建zego引擎
     *
     * @param appId    申请 ZEGO 派发的数字 ID
     */
    public void createEngine(Long appId, int preset) {
        // Builds the engine profile from the given app id with the general scenario and the
        // application context. The preset argument is not read here.
        ZegoEngineProfile profile = new ZegoEngineProfile();
        profile.appID = appId;
        profile.scenario = ZegoScenario.GENERAL;
        profile.application = getApplication();
        // The engine is created without an event handler. setEventHandler attaches one below,
        // before joinRoom can run.
        engine = ZegoExpressEngine.createEngine(profile, null);
        // Outgoing video and audio are muted from creation.
        engine.mutePublishStreamVideo(true);
        engine.mutePublishStreamAudio(true);
        // Must run before joinRoom, or the room state update that starts playback and polling
        // would be missed.
        setEventHandler();
    }

    /**
     * zego设置预览
     */
    public void startPreView() {
        // Start preview
        ZegoExpressEngine.getEngine().setVideoConfig(videoConfig);
        // Local preview renders into playView with aspect fill, using whatever videoConfig holds.
        ZegoCanvas anchorCanvas = new ZegoCanvas(playView);
        anchorCanvas.viewMode = ZegoViewMode.ASPECT_FILL;
        engine.startPreview(anchorCanvas);
    }

    /**
     * zego接收事件
     */
    public void setEventHandler() {
        // Every room event this screen reacts to goes through this single handler object.
        engine.setEventHandler(new IZegoEventHandler() {

            @Override
            public void onIMRecvBroadcastMessage(String roomID, ArrayList<ZegoBroadcastMessageInfo> messageList) {
                super.onIMRecvBroadcastMessage(roomID, messageList);
                // Each message in the received batch is parsed and handled in order.
                for (ZegoBroadcastMessageInfo info : messageList) {
                // Each message is parsed as LiveMessage, and its type string picks the branch.
                // Types not listed are ignored.
                LiveMessage msg = JSON.parseObject(info.message, new TypeReference<LiveMessage>() {
                });
                // A gift from another client plays the same cached animation as one's own gift and
                // is added to the list.
                if (msg.getType().equals("gift")) {
                    playGift(msg.getUrl());
                    mAdapter.add(0, msg);
                } else if (msg.getType().equals("add_user")) {
                    // Another viewer joined, so the local count goes up and the join line is
                    // listed.
                    onlineUserCount++;
                    userNameDiamond.setText("在线人数 " + onlineUserCount);
                    mAdapter.add(0, msg);
                } else if (msg.getType().equals("room_message")) {
                    mAdapter.add(0, msg);
                } else if (msg.getType().equals("over_room")) {
                    // A viewer left. The count goes down, but nothing is added to the list.
                    onlineUserCount--;
                    userNameDiamond.setText("在线人数 " + onlineUserCount);
                } else if (msg.getType().equals("anchor_info")) {
                    // The URL carried by an anchor_info message becomes the anchor avatar.
                    Glide.with(context).load(msg.getUrl()).into(anchor_avatar);
                }
                }
            }

            @Override
            public void onRoomStateUpdate(String s, ZegoRoomState zegoRoomState, int errorCode, JSONObject extendedData) {
                super.onRoomStateUpdate(s, zegoRoomState, errorCode, extendedData);
                AppLogger.getInstance().receiveCallback("engine listen onRoomStateUpdate, errorCode:%d", errorCode);
                // Runs on every CONNECTED update without an error code. It renders the anchor
                // stream into the view bound as preview; on the first such update only, it starts
                // the 5 s account polling and announces this user to the room.
                if (errorCode == 0 && zegoRoomState == ZegoRoomState.CONNECTED) {
                    ZegoCanvas zegoCanvas = new ZegoCanvas(preview);
                    // Playback starts on every connected update, so the anchor stream is played
                    // again after a reconnect.
                    engine.startPlayingStream(anchorStreamId, zegoCanvas);
                    if (!hasJoinedRoom) {
                        hasJoinedRoom = true;
                        startCheckAccount();
                        appendUserInfo();
                    }
                }
            }

            @Override
            public void onRoomStreamUpdate(String roomID, ZegoUpdateType updateType, ArrayList<ZegoStream> streamList, JSONObject extendedData) {
                super.onRoomStreamUpdate(roomID, updateType, streamList, extendedData);
                Log.d("engine", "onRoomStreamUpdate: " + streamList.toString() + roomID + "==" + updateType.toString());
                // Any stream change other than an addition ends the room for this viewer.
                // streamStopped makes repeated updates send only one request.
                if (updateType != ZegoUpdateType.ADD) {
                    stopStream();
                }
            }

            @Override
            public void onPublisherStateUpdate(String s, ZegoPublisherState zegoPublisherState, int errorCode, JSONObject extendedData) {
                super.onPublisherStateUpdate(s, zegoPublisherState, errorCode, extendedData);
                // Publisher and player state changes are only logged.
                AppLogger.getInstance().receiveCallback("engine listen Publisher State Update State: %d", zegoPublisherState.value());
            }

            @Override
            public void onPlayerStateUpdate(String s, ZegoPlayerState zegoPlayerState, int errorCode, JSONObject extendedData) {
                super.onPlayerStateUpdate(s, zegoPlayerState, errorCode, extendedData);
                AppLogger.getInstance().receiveCallback("engine listen Player State Update State: %d", zegoPlayerState.value());
            }
        });
    }

    /**
     * 结束房间并显示结束页面
     */
    public void overRoomByStream(String streamId) {
        // Sends this user's stream id to the end-room endpoint. The result either shows the
        // summary and frees the engine, or re-arms stopStream.
        final RequestParams params = new RequestParams();
        params.put("stream_id", streamId);
        AppApi.overRoomByStream(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // Not ended on the server: a later stopStream asks again.
                streamStopped = false;
                // After the screen is gone, no other path will release the engine, so failure does
                // it here. While the screen is alive, the engine stays for a later retry.
                if (LiveUserRoomActivity.this.isDestroyed()) {
                    releaseEngine();
                }
                Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    // Any exception from here on, such as a non-numeric duration in
                    // Integer.parseInt or null data, is caught below and treated as a failure.
                    ResultBean<LiveEnd> result = JSON.parseObject(s, new TypeReference<ResultBean<LiveEnd>>() {
                    });
                    // Shows the end summary and hides both video views before stopping the
                    // streams.
                    liveEndView.setVisibility(View.VISIBLE);
                    timeEndText.setText("时间:" + StringUtils.getVideoFormat(Integer.parseInt(result.getData().getDuration())));
                    diamondEndText.setText(result.getData().getTotal());
                    playView.setVisibility(View.GONE);
                    preview.setVisibility(View.GONE);
                    engine.stopPlayingStream(anchorStreamId);
                    engine.stopPublishingStream();

                    // Tells other clients to lower their online count. The send result is ignored.
                    final LiveMessage roomMessage = new LiveMessage();
                    roomMessage.setType("over_room");
                    roomMessage.setContent("");
                    final String roomMessageJson = JSON.toJSONString(roomMessage);
                    engine.sendBroadcastMessage(roomId, roomMessageJson, new IZegoIMSendBroadcastMessageCallback() {
                        @Override
                        public void onIMSendBroadcastMessageResult(int i, long l) {

                        }
                    });
                    engine.stopPublishingStream();
                    // Logs out, destroys the engine and clears the engine field.
                    releaseEngine();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Routing to onFailure resets streamStopped and shows the response text in a
                    // toast.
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
     * Null-checked, so a second call does nothing. The room is left before the engine is
     * destroyed.
     */
    private void releaseEngine() {
        if (engine != null) {
            engine.logoutRoom();
            ZegoExpressEngine.destroyEngine(null);
            engine = null;
        }
    }

    /**
     * 登录房间
     */
    public void joinRoom() {
        // Logs in with the intent token and userId. The connected state then arrives in
        // onRoomStateUpdate.
        ZegoRoomConfig config = new ZegoRoomConfig();
        config.token = token;
        engine.loginRoom(roomId, new ZegoUser(userId), config);
    }

    /**
     * Created while the activity is built on the main thread, so the posted runnable runs on the
     * main thread.
     */
    Handler handler = new Handler();
    /**
     * Checks, then reschedules itself at once, so a poll fires every 5 s whether or not the
     * previous response has arrived, until stopStream removes it.
     */
    Runnable runnable = new Runnable() {
        @Override

        public void run() {
            checkAccount();
            startCheckAccount();
        }
    };

    /**
     * 5秒后检查账户
     */
    public void startCheckAccount() {
        // Posts one run after 5000 ms. The runnable keeps the cycle going.
        handler.postDelayed(runnable, 5000);
    }

    /**
     * 插入用户
     */
    public void appendUserInfo() {
        // Announces this user's join with the avatar URL. Unlike chat, the line is listed and the
        // count raised without waiting for the send result.
        final LiveMessage msg = new LiveMessage();
        msg.setType("add_user");
        msg.setContent(userName + "来了");
        msg.setUrl(userAvatar);
        final String messageString = JSON.toJSONString(msg);
        engine.sendBroadcastMessage(roomId, messageString, new IZegoIMSendBroadcastMessageCallback() {
            @Override
            public void onIMSendBroadcastMessageResult(int i, long l) {

            }
        });
        mAdapter.add(0, msg);
        onlineUserCount++;
        userNameDiamond.setText("在线人数 " + onlineUserCount);
    }

    /**
     * 停止直播
     */
    public void stopStream() {
        // Ends early while a request is pending or after success, which stops duplicate end-room
        // requests from polling, stream updates and onDestroy.
        if (streamStopped) {
            return;
        }
        streamStopped = true;
        // The request goes out before the pending poll is removed. A poll already inside
        // checkAccount can still call back, but the flag stops it.
        overRoomByStream(streamId);
        handler.removeCallbacks(runnable);
    }

    /**
     * 检查账户接口
     */
    public void checkAccount() {
        /**
         * 接口参数
         */
        final RequestParams params = new RequestParams();
        // Only a response with code 0 and data true ends the room. Other codes and false are
        // ignored, and the next poll is already scheduled.
        params.put("stream_id", streamId);
        AppApi.checkLiveVideoAccount(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultBean<Boolean> result = JSON.parseObject(s, new TypeReference<ResultBean<Boolean>>() {
                    });
                    if (result.getCode() == 0) {
                        if (result.getData()) {
                            stopStream();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors, including a null data field, show the network error toast.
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
     * 赠送礼物
     */
    public void sendGift(final LiveGift liveGift) {
        /**
         * 接口
         */
        RequestParams params = new RequestParams();
        // The server is asked to send the gift id to the anchor. Local effects happen only on code
        // 0.
        params.put("to_userid", anchorId);
        params.put("gift_id", liveGift.getId());
        AppApi.sendGift(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String content) {
                try {
                    // 主播-赠送礼物
                    ResultBean<LiveMessage> result = JSON.parseObject(content, new TypeReference<ResultBean<LiveMessage>>() {
                    });
                    if (result.getCode() == 0) {
                        // Set before broadcasting, so friend requests open even if the broadcast
                        // then fails.
                        hasSendGift = true;
                        playGift(liveGift.getUrl());
                        final LiveMessage msg = new LiveMessage();
                        msg.setType("gift");
                        // The sender name comes from the server response. For example, if fromName
                        // is "A" and the gift is "Rose", the content is "A: 赠送了一个Rose".
                        msg.setContent(result.getData().getFromName() + ": " + "赠送了一个" + liveGift.getName());
                        msg.setUrl(liveGift.getUrl());
                        msg.setFromName(result.getData().getFromName());

                        final String messageString = JSON.toJSONString(msg);
                        engine.sendBroadcastMessage(roomId, messageString, new IZegoIMSendBroadcastMessageCallback() {
                            @Override
                            public void onIMSendBroadcastMessageResult(int i, long l) {
                                // The success toast and list line wait for the broadcast to
                                // succeed. The animation has already started.
                                if (i == 0) {
                                    Toast.makeText(context, "赠送成功:" + liveGift.getName(), Toast.LENGTH_SHORT).show();
                                    mAdapter.add(0, msg);
                                }
                            }
                        });
                    } else {
                        // A non-zero code shows the server's message and changes nothing.
                        Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(i, headers, content, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 获取直播配置并进入房间
     */
    public void getLiveConfig() {
        // A positive cached app id creates the engine and logs in synchronously. Otherwise the
        // config is fetched first.
        if (Constants.LIVE_APPID > 0) {
            createEngine(Constants.LIVE_APPID, Constants.LIVE_APP_PRESET);
            joinRoom();
        } else {
            RequestParams params = new RequestParams();
            AppApi.getLiveConfig(params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    try {
                        ResultBean<LiveConfig> result = JSON.parseObject(s, new TypeReference<ResultBean<LiveConfig>>() {
                        });
                        // A screen left before the config arrived starts no engine.
                        if (LiveUserRoomActivity.this.isDestroyed()) {
                            return;
                        }
                        createEngine(result.getData().getAppId(), result.getData().getPreset());
                        joinRoom();
                        // The config is cached only after a successful start, so later screens
                        // skip the request.
                        Constants.LIVE_APPID = result.getData().getAppId();
                        Constants.LIVE_APP_PRESET = result.getData().getPreset();
                    } catch (Exception e) {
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

    }

    /**
     * 动画播放
     */
    public void playGift(String url) {
        // Hides any animation still showing before the new one is looked up.
        giftVideoView.setVisibility(View.GONE);
        // The cache file name comes from the URL, inside a fixed folder of the app's external
        // cache directory.
        String fileName = FileUtil.getFileName(url);
        File giftCacheDir = new File(context.getExternalCacheDir(), Setting.GIFT_CACHE);
        File file = new File(giftCacheDir, fileName);
        // A name that resolves outside the cache folder, such as one containing "..", makes the
        // method return without playing.
        if (!isInsideDir(giftCacheDir, file)) {
            return;
        }
        // A missing file is downloaded first and played on completion. A download error leaves the
        // view hidden.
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
                        protected void blockComplete(BaseDownloadTask task) {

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
                    }).start();

        } else {
            giftVideoView.setVisibility(View.VISIBLE);
            giftVideoView.setVideoFromSD(file.getAbsolutePath());
        }

        // Set on every call, so the view hides when any animation ends.
        giftVideoView.setOnVideoEndedListener(new GiftVideoView.OnVideoEndedListener() {
            @Override
            public void onVideoEnded() {
                giftVideoView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Compares canonical paths, so links and "." or ".." parts are resolved first. Adding the
     * separator stops a sibling folder from matching: with dir /c/gift, the file /c/gift2/a fails
     * because "/c/gift/" is not its prefix. An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 请求后台加好友
     */
    public void writeMatchAction(String my_like_type) {
        /**
         * 接口参数
         */
        RequestParams params = new RequestParams();
        // Names the anchor as the other party. like_type comes from the caller, and type is always
        // 2.
        params.put("another_id", anchorId);
        params.put("like_type", my_like_type);
        params.put("type", 2);
        AppApi.writeMatchAction(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    ResultBean<Boolean> result = JSON.parseObject(s, new TypeReference<ResultBean<Boolean>>() {
                    });
                    // Code 0 shows the success toast, and any other code shows the server's
                    // message.
                    if (result.getCode() == 0) {
                        Toast.makeText(context, "加好友成功，请在我的遇见列表查看", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(i, headers, s, e);
                }
            }
        });
    }

}
