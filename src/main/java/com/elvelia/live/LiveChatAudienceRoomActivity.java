/*
 * Runs an audience member's side of a live video room: it gets an engine app ID and preset, either
 * cached in Constants or fetched from the server, then creates the real-time engine, starts the
 * local preview and logs into the room with the token from the intent. When the room first reports
 * CONNECTED, it publishes the user's own stream, plays the anchor's stream, broadcasts a join
 * notice and starts a 5-second account poll. Chat text and gifts go out as JSON LiveMessage
 * broadcasts, and incoming room_message broadcasts are put at the top of the message list. The
 * session ends through stopStream when the poll returns true, when the anchor's stream leaves or
 * when the screen is destroyed; stopStream asks the server for the end summary and shows the end
 * panel.
 */
package com.elvelia.live;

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
import java.util.ArrayList;

import org.json.JSONObject;

public class LiveChatAudienceRoomActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate; the HTTP and engine callbacks use it for toasts, and
     * playGift uses it to find the external cache directory.
     */
    Context context;
    /**
     * Stays null until createEngine runs, which may wait for the config request, so click handlers
     * check for null; most engine callbacks and server callbacks use it without a check.
     */
    ZegoExpressEngine engine;
    /**
     * Built in createEngine from the numeric preset and applied to the engine in startPreView.
     */
    ZegoVideoConfig videoConfig;

    /**
     * Shows the anchor's remote stream, which is played into it once the room connects.
     */
    TextureView preview;
    /**
     * Shows this user's own camera preview, so the two TextureViews swap the roles their names
     * suggest.
     */
    TextureView playView;
    /**
     * Shows the gift animation; playGift shows it for one video and the end listener hides it
     * again.
     */
    GiftVideoView giftVideoView;
    private ListView messageListView;
    private Button endBtn;
    private MsAdapter mAdapter;
    private ConstraintLayout mCreateFlipCamera;
    private ConstraintLayout mBeautySetting;
    private ConstraintLayout microphoneSwitch;
    private ImageView microphoneSwitchIcon;
    private ConstraintLayout mMusicSetting;
    private ConstraintLayout mMoreSetting;
    private ConstraintLayout mStartLive;
    private ConstraintLayout liveEndView;
    private ConstraintLayout mMoreGift;
    private ConstraintLayout mEditInputView;
    private View anchor_info;
    private View close_room;
    private TextView timeEndText;
    private TextView diamondEndText;
    ZegoEffectsBeautyParam param;
    private String userName;
    private String userId;
    private String roomId;
    private String token;
    private String roomTimeId;
    private String anchorId;
    private String anchorStreamId;
    private String userAvatar;
    private String userDiamond;
    /**
     * Starts on the front camera; each flip-button tap inverts it and passes the new value to
     * useFrontCamera.
     */
    Boolean mFront = true;
    /**
     * True means the microphone is muted; the value goes straight to muteMicrophone and the icon's
     * selected state follows it.
     */
    Boolean mMico = false;
    Boolean mShowPlay = true;
    /**
     * Set only after the server accepts a gift, and it holds only for this screen; until then the
     * anchor-info tap shows a toast instead of sending a friend request.
     */
    private boolean hasSendGift = false;
    /**
     * Keeps the CONNECTED setup from running again when the room reconnects, because that would
     * publish and play a second time and start a second poll chain.
     */
    private boolean roomJoined = false;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * main thread and may touch views.
     */
    Handler handler = new Handler();

    /**
     * Each run starts one server check and then schedules the next run 5 s later, so the poll
     * repeats until stopStream removes the pending callback.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            checkAccount();
            startCheckAccount();
        }
    };
    /**
     * This user's own stream ID; it is published, polled in checkAccount and sent to the server
     * when the session ends.
     */
    private String streamId;

    /**
     * The intent extras must be read before getLiveConfig, because with a cached config it creates
     * the engine and calls joinRoom at once, and joinRoom reads roomId, userId and token; a
     * missing extra comes back as null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_live_chat_room2);
        initWindowBar();
        context = this;
        // The permission prompt is asynchronous, so engine setup below goes ahead without waiting
        // for the user's answer.
        requestPermission();
        bindView();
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
        // The HTTP client must be set up before getLiveConfig and any later AppApi request.
        ApiHttpClient.initOnce(this);
        // Starts the chain config, then engine, then preview, then room login; everything after
        // login is driven by engine callbacks.
        getLiveConfig();
    }

    /**
     * Publishing is stopped and the room left only if the engine was created, since the config
     * request may still be pending; stopStream then reports the end to the server and cancels the
     * poll before the engine is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (engine != null) {
            engine.stopPublishingStream();
            engine.logoutRoom();
        }
        stopStream();
        // Destroys the shared engine instance with no completion callback.
        ZegoExpressEngine.destroyEngine(null);
        super.onDestroy();
    }

    /**
     * ORs the translucent-status flag into the existing window flags, so flags set earlier, such
     * as keep-screen-on, are kept.
     */
    private void initWindowBar() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags = params.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        getWindow().setAttributes(params);
    }

    /**
     * Asks for camera and microphone together, with request code 101, when either one is missing;
     * below API 23 these permissions are granted at install time, so nothing is asked.
     */
    public void requestPermission() {
        String[] request_list;
        request_list = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean need_request = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED;
            if (need_request) {
                requestPermissions(request_list, 101);
            }
        }
    }

    /**
     * Binds views and wires listeners before any engine exists, so engine-dependent handlers check
     * for null; mAdapter is created at the end, but the handlers that use it run only after later
     * user or network events.
     */
    public void bindView() {
        preview = (TextureView) findViewById(R.id.PreviewView);
        playView =  (TextureView) findViewById(R.id.playView);
        giftVideoView = (GiftVideoView) findViewById(R.id.gift_video_view);
        messageListView = (ListView) findViewById(R.id.list_view);
        anchor_info = findViewById(R.id.anchor_info);
        close_room = findViewById(R.id.close_room);
        mBeautySetting = (ConstraintLayout) findViewById(R.id.cl_beauty_setting);
        mCreateFlipCamera = (ConstraintLayout) findViewById(R.id.create_flip_camera);
        microphoneSwitch = (ConstraintLayout) findViewById(R.id.microphoneSwitch);
        microphoneSwitchIcon = (ImageView) findViewById(R.id.microphoneSwitchIcon);
        mMoreGift = (ConstraintLayout) findViewById(R.id.send_gift);
        mStartLive = (ConstraintLayout) findViewById(R.id.cl_start_live);
        liveEndView = (ConstraintLayout) findViewById(R.id.liveEnd);
        timeEndText = (TextView) findViewById(R.id.timeEndText);
        diamondEndText = (TextView) findViewById(R.id.diamondEndText);
        endBtn = (Button) findViewById(R.id.endBtn);
        // 编辑输入框
        mEditInputView = (ConstraintLayout) findViewById(R.id.editInputView);

        // 弹幕
        final InputEditDialog mInputEditDialog = new InputEditDialog(this, R.style.InputDialog, "说点什么...");
        // One dialog instance is created here and reused each time the input bar is tapped; each
        // submitted text becomes a room_message broadcast.
        mInputEditDialog.setmOnTextSendListener(new InputEditDialog.OnTextSendListener() {

            @Override
            public void onTextSend(String msg) {
                // Content carries the sender's name as a prefix, such as "userName: msg", because
                // receivers show only the content field; fromName is left empty.
                final LiveMessage roomMessage = new LiveMessage();
                roomMessage.setType("room_message");
                roomMessage.setContent(userName + ": " + msg);
                roomMessage.setFromName("");
                String roomMessageJson = JSON.toJSONString(roomMessage);
                // With no engine yet, the typed text is dropped without notice.
                if (engine != null) {
                    engine.sendBroadcastMessage(roomId, roomMessageJson, new IZegoIMSendBroadcastMessageCallback() {
                        @Override
                        public void onIMSendBroadcastMessageResult(int errorCode, long messageID) {
                            // Index 0 keeps the newest message at the top of the list. It is added
                            // only when errorCode reports success.
                            if (errorCode == 0) {
                                mAdapter.add(0, roomMessage);
                            }
                        }
                    });
                }
            }
        });
        // Before each show, the dialog width is reset to the full display width and the soft
        // keyboard is requested.
        mEditInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Display d = LiveChatAudienceRoomActivity.this.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
                WindowManager.LayoutParams p = mInputEditDialog.getWindow().getAttributes();  //获取对话框当前的参数值
                p.width = d.getWidth(); //宽度设置为全屏
                mInputEditDialog.getWindow().setAttributes(p);     //设置生效
                mInputEditDialog.setCancelable(true); //点击外部可取消
                mInputEditDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); //设置软键盘弹出
                mInputEditDialog.show();
            }
        });

      // Asks for confirmation before leaving; finish() then triggers onDestroy, which ends the
      // stream and releases the engine.
      close_room.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              BaseInquiryDialog baseInquiryDialog = new BaseInquiryDialog(LiveChatAudienceRoomActivity.this, false);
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
                      finish();
                  }
              });
              baseInquiryDialog.show();
          }
      });

        // The friend request goes to anchorId with like_type "2", and it is sent only after a gift
        // has gone through in this session.
        anchor_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!hasSendGift){
                    Toast.makeText(context,"送出任意礼物可加好友",Toast.LENGTH_SHORT).show();
                }else{
                    writeMatchAction("2");
                }
            }
        });

        // The button on the end panel closes the screen; the cleanup happens in onDestroy.
        endBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });
        // A new beauty dialog is created for each tap.
        mBeautySetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EffectsBeautyDialog mEffectsBeautyDialog = new EffectsBeautyDialog();
                mEffectsBeautyDialog.show(getSupportFragmentManager(), mEffectsBeautyDialog.getTag());
            }
        });

        // Does nothing before the engine exists; otherwise it flips the flag first and then
        // applies it, so the flag and the camera stay in step.
        mCreateFlipCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (engine == null) {
                    return;
                }
                mFront = !mFront;
                engine.useFrontCamera(mFront);
            }
        });

        // Does nothing before the engine exists; the mute flag, the engine state and the icon are
        // updated together so they cannot drift apart.
        microphoneSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (engine == null) {
                    return;
                }
                mMico = !mMico;
                engine.muteMicrophone(mMico);
                if(mMico){
                    microphoneSwitchIcon.setSelected(true);
                }else{
                    microphoneSwitchIcon.setSelected(false);
                }
            }
        });

        // Each tap opens a new gift dialog, and picking an item sends that gift to the anchor
        // through sendGift.
        mMoreGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftDialog mGiftDialog = new GiftDialog();
                mGiftDialog.show(getSupportFragmentManager(), mGiftDialog.getTag());
                mGiftDialog.setOnEventCallBack(new GiftDialog.OnEventCallBack() {
                    @Override
                    public void onClickItem(LiveGift item) {
                        sendGift(item);
                    }
                });
            }
        });

        mStartLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

/**
 * 创建信息显示列表
 */
        mAdapter = new MsAdapter<LiveMessage>(new ArrayList<LiveMessage>(), R.layout.live_message_item) {
            // Each row shows only the message content, so the sender's name must already be inside
            // it.
            @Override
            public void bindView(ViewHolder holder, LiveMessage liveMessage) {
                holder.setText(R.id.content, liveMessage.getContent());
            }
        };
        // The list starts empty, and new entries are inserted at index 0 so the newest appears
        // first.
        messageListView.setAdapter(mAdapter);
    }
    
    /**
     * The event handler is attached right after the engine is created and before joinRoom, so no
     * room or stream callback after login is missed.
     */
    public void createEngine(Long appId, int preset) {
        ZegoEngineProfile profile = new ZegoEngineProfile();
        profile.appID = appId;
        profile.scenario = ZegoScenario.GENERAL;
        profile.application = this.getApplication();
        //Create the engine
        engine = ZegoExpressEngine.createEngine(profile,null);
        engine.startEffectsEnv();
        engine.enableEffectsBeauty(true);
        //Add listener to the engine
        setEventHandler();
        // Maps the numeric preset from the config onto the engine's preset enum; startPreView
        // applies the result later.
        videoConfig = new ZegoVideoConfig(ZegoVideoConfigPreset.getZegoVideoConfigPreset(preset));
        // Starts the effects SDK after the engine's effects environment and beauty filter are
        // turned on.
        EffectsBeautyManager.getInstance().initEffectsSDK();
    }

    /**
     * Must run after createEngine, because it needs the engine, and videoConfig must be set before
     * preview begins.
     */
    public void startPreView(){
        // Uses the static engine accessor, which returns the same instance createEngine stored in
        // the engine field.
        ZegoExpressEngine.getEngine().setVideoConfig(videoConfig);

        // ASPECT_FILL scales the local camera image to cover playView, cropping edges when the
        // aspect ratios differ.
        ZegoCanvas previewCanvas = new ZegoCanvas(playView);
        previewCanvas.viewMode = ZegoViewMode.ASPECT_FILL;
        engine.startPreview(previewCanvas);
    }
    /**
     * Replaces any earlier handler; the callbacks below handle chat, first connection and the
     * anchor's departure, and only log publisher and player states.
     */
    public void setEventHandler() {
        engine.setEventHandler(new IZegoEventHandler() {
            @Override
            public void onIMRecvBroadcastMessage(String roomID, ArrayList<ZegoBroadcastMessageInfo> messageList) {
                super.onIMRecvBroadcastMessage(roomID, messageList);
                // Every message of the batch is read, in delivery order.
                for (ZegoBroadcastMessageInfo info : messageList) {
                    String msgContent = info.message;
                    // Each payload is parsed as a LiveMessage; add_user and gift types are ignored
                    // here, and only room_message entries reach the list.
                    LiveMessage msgData = JSON.parseObject(msgContent, new TypeReference<LiveMessage>(){});
                    // 接收信息
                    if (msgData.getType().equals("room_message")) {
                        // Incoming chat goes to the top, like the messages this user sends.
                        mAdapter.add(0, msgData);
                    }
                }
            }
            @Override
            public void onRoomStateUpdate(String roomID,
                                          ZegoRoomState state,
                                          int errorCode,
                                          JSONObject extendedData) {
                super.onRoomStateUpdate(roomID, state, errorCode, extendedData);
                // Logs every room state change, including failures whose state is not acted on.
                AppLogger.getInstance().receiveCallback("engine listen onRoomStateUpdate, errorCode:%d", errorCode);

                // Setup runs only on the first successful transition to CONNECTED. It publishes our own
                // stream, plays the anchor's stream, starts the 5 s account poll and announces
                // this user to the room.
                if (errorCode == 0) {
                    if (state == ZegoRoomState.CONNECTED && !roomJoined) {
                        roomJoined = true;
                        // Publishes this user's stream under the intent-supplied streamId, using
                        // the camera that startPreView has already started.
                        engine.startPublishingStream(streamId);

                        // The anchor's stream is drawn into the preview view.
                        ZegoCanvas zegoCanvas = new ZegoCanvas(preview);
                        engine.startPlayingStream(anchorStreamId,zegoCanvas);
                        // Schedules the first account check 5 s from now; the runnable keeps
                        // rescheduling itself after that.
                        startCheckAccount();
                        appendUserInfo();
                    }
                }
            }

            @Override
            public void onRoomStreamUpdate(String roomID,
                                           ZegoUpdateType updateType,
                                           ArrayList<ZegoStream> streamList,
                                           JSONObject extendedData) {
                super.onRoomStreamUpdate(roomID, updateType, streamList, extendedData);
                // Logs every stream change, whether streams were added or removed.
                Log.d("engine","onRoomStreamUpdate: "+streamList.toString()+roomID +"=="+updateType.toString());
                // The anchor's stream leaving the room ends this session; other members' streams
                // leaving do not.
                if (updateType != ZegoUpdateType.ADD) {
                    // A batch may hold several streams, so each removed stream ID is checked
                    // against anchorStreamId.
                    for (ZegoStream stream : streamList) {
                        if (stream.streamID.equals(anchorStreamId)) {
                            stopStream();
                        }
                    }
                }
            }

            @Override
            public void onPublisherStateUpdate(String streamID, ZegoPublisherState state, int errorCode, JSONObject extendedData) {
                super.onPublisherStateUpdate(streamID, state, errorCode, extendedData);
                // The publisher state is logged as its numeric value, and no action follows.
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
     * Reports the end of the given stream and shows the summary panel with duration and total,
     * hides both video views and stops playing and publishing; any parse or data error is passed
     * to onFailure with the exception.
     */
    public void overRoomByStream(String streamId) {
        RequestParams params = new RequestParams();
        params.put("stream_id", streamId);
        AppApi.overRoomByStream(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, responseString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {
                    // The response is parsed without checking its code; missing data throws inside
                    // the try block and falls through to onFailure.
                    ResultBean<LiveEnd> l = JSON.parseObject(responseString, new TypeReference<ResultBean<LiveEnd>>(){});
                    liveEndView.setVisibility(View.VISIBLE);
                    // The duration string is parsed as an int for getVideoFormat; non-numeric text
                    // throws NumberFormatException and goes to onFailure.
                    timeEndText.setText("时间:"+StringUtils.getVideoFormat(Integer.parseInt(l.getData().getDuration())));
                    diamondEndText.setText(l.getData().getTotal());
                    playView.setVisibility(View.GONE);
                    preview.setVisibility(View.GONE);
                    // Playback and publishing stop only after the summary is shown, so the video
                    // keeps running until the server answers.
                    engine.stopPlayingStream(anchorStreamId);
                    engine.stopPublishingStream();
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
     * Sends the anchor's stream ID to the server and ignores the success body; a failure shows
     * only the network-error toast.
     */
    public void overRoomByAnchor(){
        RequestParams params = new RequestParams();
        params.put("stream_id", anchorStreamId);
        AppApi.overRoomByAnchor(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

            }
        });
    }
    /**
     * The login result comes back through onRoomStateUpdate, which does the publish, play and poll
     * setup on the first CONNECTED.
     */
    public void joinRoom() {
        ZegoRoomConfig config = new ZegoRoomConfig();
        config.token = token;
        engine.loginRoom(roomId, new ZegoUser(userId), config);
    }
    /**
     * Each call adds a new delayed run, so calling it while one is pending would start a second
     * poll chain; the roomJoined guard lets setup call it just once.
     */
    public void startCheckAccount(){
        handler.postDelayed(runnable,5000);
    };

    /**
     * Announces this user with a content line like "userName: userDiamond 💎" and the avatar URL;
     * this screen's own receiver ignores the add_user type.
     */
    public void appendUserInfo(){
        LiveMessage msg = new LiveMessage();
        msg.setType("add_user");
        msg.setContent(userName + ": " + userDiamond+" 💎");
        msg.setUrl(userAvatar);
        String msgJson = JSON.toJSONString(msg);
        // The send result is ignored, so a failed announcement is not retried.
        engine.sendBroadcastMessage(roomId, msgJson, new IZegoIMSendBroadcastMessageCallback() {
            @Override
            public void onIMSendBroadcastMessageResult(int errorCode, long messageID) {
            }
        });
    };

    /**
     * The server request goes out first, then the pending poll is removed; a poll request already
     * in flight can still finish and call stopStream again.
     */
    public void stopStream(){
        overRoomByStream(streamId);
        handler.removeCallbacks(runnable);
    };

    /**
     * Asks the server whether this user's stream should stop; a nonzero code is ignored, and data
     * true ends the session.
     */
    public void checkAccount(){
        RequestParams params = new RequestParams();
        params.put("stream_id", streamId);
        AppApi.checkVideoChatAccount(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // A null data field throws when it is unboxed in the if below; the catch sends
                    // that case to onFailure, which shows the network-error toast.
                    ResultBean<Boolean> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {});
                    if (resultBean.getCode() != 0) {
                        return;
                    }
                    // True ends the session through stopStream, which also cancels the poll that
                    // runDelayed had already rescheduled.
                    if(resultBean.getData()){
                        stopStream();
                    }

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
     * Sends the chosen gift to the anchor; on server acceptance it sets hasSendGift, plays the
     * animation and broadcasts a gift message built from the server's sender name.
     */
    public void sendGift(LiveGift liveGift){
        RequestParams params = new RequestParams();
        params.put("to_userid", anchorId);
        params.put("gift_id", liveGift.getId());
        AppApi.sendGift(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {
                    // The response data is read as a LiveMessage, and only its fromName is used.
                    ResultBean<LiveMessage> l = JSON.parseObject(responseString, new TypeReference<ResultBean<LiveMessage>>(){});
                    // A nonzero code shows the server's message, and nothing is played or
                    // broadcast.
                    if (l.getCode() != 0) {
                        Toast.makeText(context, l.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The friend-request gate opens once the server accepts the gift, even if the
                    // broadcast below fails later.
                    hasSendGift = true;
                    playGift(liveGift);
                    final LiveMessage msg = new LiveMessage();
                    msg.setType("gift");
                    // The content reads "<fromName>: 赠送了一个<gift name>", and the gift URL is
                    // attached for receivers.
                    msg.setContent(l.getData().getFromName() + ": 赠送了一个"+liveGift.getName());
                    msg.setUrl(liveGift.getUrl());
                    msg.setFromName(l.getData().getFromName());
                    String msgJson = JSON.toJSONString(msg);
                    engine.sendBroadcastMessage(roomId, msgJson, new IZegoIMSendBroadcastMessageCallback() {
                        @Override
                        public void onIMSendBroadcastMessageResult(int errorCode, long messageID) {
                            // The toast is shown and the message added to the local list only
                            // when errorCode reports success.
                            if (errorCode == 0) {
                                Toast.makeText(context, "赠送成功:"+liveGift.getName(), Toast.LENGTH_SHORT).show();
                                mAdapter.add(0, msg);
                            }
                        }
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
    };

    /**
     * A positive cached app ID skips the network request and starts the engine at once; otherwise
     * the config is fetched first and the same three steps run in its callback.
     */
    public void getLiveConfig(){
        if(Constants.LIVE_APPID >0){
            createEngine(Constants.LIVE_APPID, Constants.LIVE_APP_PRESET);
            startPreView();
            joinRoom();
        }else{
            // Until this request returns, engine stays null and the engine-dependent controls do
            // nothing.
            AppApi.getLiveConfig(new RequestParams(), new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {

                    try {
                        ResultBean<LiveConfig> l = JSON.parseObject(responseString, new TypeReference<ResultBean<LiveConfig>>(){});
                        // Order matters: createEngine sets the engine, videoConfig and event
                        // handler, which startPreView and joinRoom rely on.
                        // A screen left before the config arrived starts no engine.
                        if (LiveChatAudienceRoomActivity.this.isDestroyed()) {
                            return;
                        }
                        createEngine(l.getData().getAppId(), l.getData().getPreset());
                        startPreView();
                        joinRoom();
                        // The config is cached only after the engine, preview and login have
                        // started without throwing, so later openings of this screen skip the
                        // request.
                        Constants.LIVE_APPID = l.getData().getAppId();
                        Constants.LIVE_APP_PRESET = l.getData().getPreset();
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
    };

    /**
     * Sends a friend request to the anchor with the given like_type and a fixed type of 2; a
     * nonzero code shows the server's message, and success shows a toast pointing to the friends
     * list.
     */
    public void writeMatchAction(String like_type) {
        RequestParams params = new RequestParams();
        params.put("another_id", anchorId);
        params.put("like_type", like_type);
        // The type value is sent as an integer parameter, unlike like_type, which stays a string.
        params.put("type", 2);
        AppApi.writeMatchAction(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> l = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>(){});
                    if (l.getCode() != 0) {
                        Toast.makeText(context, l.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(context, "加好友成功，请在我的好友列表查看", Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }

        });
    }

    /**
     * Plays a gift video from the cache under externalCacheDir/gift_cache, named from the gift
     * URL, and downloads it first when the file is missing.
     */
    public void playGift(LiveGift liveGift){
      giftVideoView.setVisibility(View.GONE);
      String fileName = FileUtil.getFileName(liveGift.getUrl());
      // The cache path comes from the file name in the URL alone, so two gifts with the same file
      // name share one cached file.
      File testFile = new File(context.getExternalCacheDir(),"gift_cache/"+fileName);
      final File[] file = {testFile};
      // A missing file is downloaded straight to the cache path; only completed shows the video,
      // since the other listener methods are empty, so a failed download shows nothing.
      if (!testFile.exists()) {
          FileDownloader.getImpl().create(liveGift.getUrl())
                  .setPath(testFile.getAbsolutePath())
                  .setListener(new FileDownloadListener() {
                      @Override
                      protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                      }
                      @Override
                      protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                      }

                      @Override
                      protected void completed(BaseDownloadTask task) {
                          // The video is shown only after the whole file has been written.
                          giftVideoView.setVisibility(View.VISIBLE);
                          giftVideoView.setVideoFromSD(file[0].getAbsolutePath());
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
                      protected void blockComplete(BaseDownloadTask task) {

                      }

                      @Override
                      protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

                      }

                      @Override
                      protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                      }
                  }).start();
      } else {
          // A cached gift starts playing at once, with no network access.
          giftVideoView.setVisibility(View.VISIBLE);
          giftVideoView.setVideoFromSD(file[0].getAbsolutePath());
      }
      // Hides the view when playback ends, so the next playGift call starts again from a hidden
      // view.
      giftVideoView.setOnVideoEndedListener(new GiftVideoView.OnVideoEndedListener() {
          @Override
          public void onVideoEnded() {
              giftVideoView.setVisibility(View.GONE);
          }
      });

    };
}
