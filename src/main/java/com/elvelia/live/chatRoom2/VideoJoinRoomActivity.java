/*
 * Runs one participant's side of a two-party video chat room: it reads room, stream, user and
 * token values from the launching Intent, gets an engine app ID and video preset (from the static
 * cache in Constants or from the server), creates the ZegoExpressEngine, starts the local camera
 * preview and logs into the room. When the room first reports CONNECTED, the event handler
 * publishes this user's stream, plays the anchor's stream, starts a server poll every 5 seconds
 * and broadcasts an add_user message. Chat, gift, join and end events travel as LiveMessage
 * objects serialized to JSON room broadcasts, and received ones are routed by their type string.
 * Ending the session always goes through overRoomByStream, whose server reply shows the end panel
 * and destroys the engine. The engine field is shared by every handler and is null both before the
 * config arrives and after teardown, so most entry points test it first.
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
import com.elvelia.live.Constants;
import com.elvelia.live.R;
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

public class VideoJoinRoomActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate; async HTTP callbacks use it for toasts and the gift cache
     * directory.
     */
    Context context;
    /**
     * Assigned in createEngine and set back to null after logoutRoom and destroyEngine in
     * overRoomByStream.
     */
    ZegoExpressEngine engine;
    /**
     * True means the front camera; flipped before each useFrontCamera call, so it always matches
     * the last camera requested.
     */
    Boolean mFront = true;
    /**
     * Built from the preset number in createEngine and applied in startPreView, so createEngine
     * must run first.
     */
    ZegoVideoConfig videoConfig;
    /**
     * True means the microphone is muted; the icon's selected state mirrors it.
     */
    Boolean mMico = false;
    Boolean mShowPlay = true;
    private String userId;
    private String userName;
    private String userAvatar;
    /**
     * Room used for loginRoom and as the target of every broadcast this screen sends.
     */
    private String roomId;
    /**
     * This user's own published stream; it is also the stream_id key sent to the account check and
     * end-of-room requests.
     */
    private String streamId;
    /**
     * Stream played once the room connects; overRoomByStream stops playing it by the same ID.
     */
    private String anchorStreamId;
    private String anchorId;
    private String token;
    private String roomTimeId;

    //消息列表控件
    private ListView messageListView;
    /**
     * Holds chat and gift lines; every add uses index 0, so the list shows newest first.
     */
    private MsAdapter mAdapter;

    /**
     * Receives the anchor's played stream (set up in onRoomStateUpdate), not the local camera.
     */
    TextureView preview;
    /**
     * Shows the local camera preview started by startPreView.
     */
    TextureView playView;
    /**
     * Kept hidden except while a gift video file is ready and playing.
     */
    GiftVideoView giftVideoView;

    //美颜
    ZegoEffectsBeautyParam param;

    //bottom view
    private ConstraintLayout mBeautySetting;//美颜
    private ConstraintLayout mCreateFlipCamera;//转镜头
    private ConstraintLayout microphoneSwitch;//麦克风状态切换
    private ImageView microphoneSwitchIcon;//麦克风状态icon
    private ConstraintLayout mMoreGift;//送礼
    private ConstraintLayout mEditInputView;//编辑框
    private ConstraintLayout mStartLive;//开始直播

    private View anchor_info;
    private View close_room;
    /**
     * Hidden during the call and made visible by the success reply of overRoomByStream.
     */
    private ConstraintLayout liveEndView;
    private TextView timeEndText, diamondEndText;
    private Button endBtn;

    /**
     * Shows the content of the most recent add_user message received from the room.
     */
    private TextView userNameDiamond;

    private String userDiamond;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole call, since video viewing involves no touches.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.create_chat_video_room);
        initWindowBar();
        context = this;
        // The permission request is asynchronous and nothing waits for its answer; engine setup
        // below starts regardless.
        requestPermission();
        // Views and the adapter must exist before getLiveConfig, because the cached-config path
        // creates the engine and its callbacks touch these views.
        bindView();
        // Each extra is read without a null check; an absent extra leaves the field null and it is
        // passed on as is.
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
        // The HTTP client is initialised before the first AppApi call made in getLiveConfig.
        ApiHttpClient.initOnce(this);
        getLiveConfig();
    }

    //状态栏透明
    private void initWindowBar() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Adds the translucent status bar flag on top of the window's existing flags instead of
        // replacing them.
        lp.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        getWindow().setAttributes(lp);
    }

    public void requestPermission() {
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // On API 23 and above, asks for both permissions together if either one is not yet
        // granted; request code 101.
        if (Build.VERSION.SDK_INT >= 23 && ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED))) {
            requestPermissions(permissions, 101);
        }
    }

    public void bindView(){
        userNameDiamond = findViewById(R.id.userNameDiamond);
        preview = findViewById(R.id.PreviewView);
        playView = findViewById(R.id.playView);
        giftVideoView = findViewById(R.id.gift_video_view);
        messageListView = findViewById(R.id.list_view);

        anchor_info = findViewById(R.id.anchor_info);
        close_room = findViewById(R.id.close_room);

        mBeautySetting = (ConstraintLayout) findViewById(R.id.cl_beauty_setting);
        mCreateFlipCamera = (ConstraintLayout)findViewById(R.id.create_flip_camera);
        microphoneSwitch = findViewById(R.id.microphoneSwitch);
        microphoneSwitchIcon = findViewById(R.id.microphoneSwitchIcon);
        mMoreGift = (ConstraintLayout)findViewById(R.id.send_gift);
        mStartLive = (ConstraintLayout) findViewById(R.id.cl_start_live);
        liveEndView = (ConstraintLayout) findViewById(R.id.liveEnd);
        timeEndText = findViewById(R.id.timeEndText);
        diamondEndText = findViewById(R.id.diamondEndText);
        endBtn = findViewById(R.id.endBtn);

        //跳转键盘输入框
        mEditInputView = (ConstraintLayout) findViewById(R.id.editInputView);

        //弹出聊天输入框
        InputEditDialog mInputEditDialog = new InputEditDialog(VideoJoinRoomActivity.this, R.style.InputDialog, "说点什么...");
        // The dialog is built once per activity and reused, so this listener fires for every
        // message sent during the session.
        mInputEditDialog.setmOnTextSendListener(new InputEditDialog.OnTextSendListener() {
            @Override
            public void onTextSend(String msg) {
                LiveMessage msgObj = new LiveMessage();
                msgObj.setType("room_message");
                // With a userName of "u1" and the text "hi", the broadcast content is "u1: hi".
                msgObj.setContent(userName + ": " + msg);
                msgObj.setFromName("");
                final String msgJson = JSON.toJSONString(msgObj);
                // Before the engine exists or after it is destroyed the message is dropped with no
                // feedback.
                if (engine != null) {
                    engine.sendBroadcastMessage(roomId, msgJson, new IZegoIMSendBroadcastMessageCallback() {
                        @Override
                        public void onIMSendBroadcastMessageResult(int i, long l) {
                            // The message is listed locally only from the send callback, when its
                            // result code is 0. Index 0 keeps the newest message at the top.
                            if (i == 0) {
                                mAdapter.add(0, msgObj);
                            }
                        }
                    });
                }
            }
        });

        mEditInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //dialog宽度
                Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
                android.view.WindowManager.LayoutParams p = mInputEditDialog.getWindow().getAttributes();  //获取对话框当前的参数值
                // Stretches the dialog to the full display width each time it opens, then shows it
                // with the soft keyboard requested.
                p.width = d.getWidth();
                mInputEditDialog.getWindow().setAttributes(p);     //设置生效
                mInputEditDialog.setCancelable(true);
                mInputEditDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                mInputEditDialog.show();
            }
        });

        close_room.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BaseInquiryDialog baseInquiryDialog = new BaseInquiryDialog(VideoJoinRoomActivity.this, false);
                baseInquiryDialog.setMsgTitle("退出房间");
                baseInquiryDialog.setMsgContent("确定退出房间？");
                baseInquiryDialog.setLeftButtonContent(getString(R.string.liveshow_btn_cancle));
                baseInquiryDialog.setRightButtonContent(getString(R.string.liveshow_btn_true));
                baseInquiryDialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        baseInquiryDialog.dismiss();
                    }
                });
                // Confirming finishes the activity; onDestroy then calls stopStream, which asks
                // the server to end the room.
                baseInquiryDialog.setSureListener(view -> {
                    baseInquiryDialog.dismiss();
                    finish();
                });
            }
        });

        // Any non-null value for this extra makes the add-friend entry visible; otherwise it keeps
        // its layout visibility.
        if(getIntent().getStringExtra("showAddFriend") != null){
            anchor_info.setVisibility(View.VISIBLE);
        }

        anchor_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasSendGift becomes true only after a gift request succeeds on the server in
                // this activity instance.
                if(!hasSendGift) {
                    Toast.makeText(context, "送出任意礼物可加好友", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Passes like type "2" to writeMatchAction, which targets the anchor.
                writeMatchAction("2");
            }
        });

        endBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves through finish as well, so onDestroy runs stopStream again; that second
                // reply finds engine null and returns early.
                finish();
            }
        });



        //美颜设置
        mBeautySetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EffectsBeautyDialog dialog = new EffectsBeautyDialog();
                dialog.show(getSupportFragmentManager(), dialog.getTag());
            }
        });

        //翻转镜头
        mCreateFlipCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (engine == null) {
                    return;
                }
                // Flips first, then applies, so repeated taps alternate front and back cameras.
                mFront = !mFront;
                engine.useFrontCamera(mFront);
            }
        });

        //麦克风切换
        microphoneSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (engine == null) {
                    return;
                }
                // Toggles the mute state and sends it to the engine before updating the icon.
                mMico = !mMico;
                engine.muteMicrophone(mMico);
                if (mMico) {
                    microphoneSwitchIcon.setSelected(true);
                } else {
                    microphoneSwitchIcon.setSelected(false);
                }
            }
        });

        //礼物
        mMoreGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftDialog dialog = new GiftDialog();
                dialog.show(getSupportFragmentManager(), dialog.getTag());
                // The callback is set after show, and each gift picked in the dialog starts a
                // separate sendGift request.
                dialog.setOnEventCallBack(new GiftDialog.OnEventCallBack() {
                    @Override
                    public void onClickItem(LiveGift gift) {
                        sendGift(gift);
                    }
                });
            }
        });

        //开始直播
        mStartLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Each row binds only the message content text; type, URL and sender name are not
        // displayed.
        mAdapter = new MsAdapter<LiveMessage>(new ArrayList<LiveMessage>(), R.layout.live_message_item) {
            @Override
            public void bindView(ViewHolder holder, LiveMessage obj) {
                holder.setText(R.id.content, obj.getContent());
            }
        };
        messageListView.setAdapter(mAdapter);
    }

    //创建ZegoExpressEngine实例
    public void createEngine(Long appId, int preset) {
        //创建引擎配置
        ZegoEngineProfile profile = new ZegoEngineProfile();
        // The app ID comes either from the Constants cache or from the server config reply.
        profile.appID = appId;
        profile.scenario = ZegoScenario.GENERAL; // 通用场景接入

        profile.application = getApplication();
        // 创建ZegoExpressEngine
        engine = ZegoExpressEngine.createEngine(profile, null);
        // The effects environment is started and beauty enabled right after creation, before any
        // preview or publishing begins.
        engine.startEffectsEnv();
        engine.enableEffectsBeauty(true);
        setEventHandler();
        //设置分辨率
        videoConfig = new ZegoVideoConfig(ZegoVideoConfigPreset.getZegoVideoConfigPreset(preset));

        //初始化美颜SDK
        EffectsBeautyManager.getInstance().initEffectsSDK();
    }

    public void startPreView(){
        //设置编码分辨率
        ZegoExpressEngine.getEngine().setVideoConfig(videoConfig);
        /** 设置预览视图 */
        ZegoCanvas previewCanvas = new ZegoCanvas(playView);
        // ASPECT_FILL scales the camera image to fill the view, cropping what falls outside.
        previewCanvas.viewMode = ZegoViewMode.ASPECT_FILL;
        //开始预览
        engine.startPreview(previewCanvas);
    }

    /**
     * Requires engine to be non-null; it is only called from createEngine right after creation.
     */
    public void setEventHandler() {
        engine.setEventHandler(new IZegoEventHandler() {

            @Override
            public void onIMRecvBroadcastMessage(String roomID, ArrayList<ZegoBroadcastMessageInfo> messageList) {
                super.onIMRecvBroadcastMessage(roomID, messageList);
                // Every message of each received batch is parsed, in order. getType() must be
                // non-null here.
                for (ZegoBroadcastMessageInfo info : messageList) {
                // Each message is parsed as a LiveMessage from its JSON text.
                LiveMessage msgObj = JSON.parseObject(info.message, new TypeReference<LiveMessage>(){});
                if(msgObj.getType().equals("gift")){

                }else if(msgObj.getType().equals("add_user")){
                    // Shows the sender's content, then answers with this user's own add_user
                    // broadcast so the other side also gets this user's name.
                    userNameDiamond.setText(msgObj.getContent());
                    appendUserInfo();

                }else if(msgObj.getType().equals("room_message")){
                    // Room chat from others is inserted at the top, the same as locally sent
                    // lines.
                    mAdapter.add(0, msgObj);
                }
                }
            }

            @Override
            public void onRoomStateUpdate(String roomID, ZegoRoomState state, int errorCode, JSONObject extendedData) {
                super.onRoomStateUpdate(roomID, state, errorCode, extendedData);
                AppLogger.getInstance().receiveCallback("engine listen onRoomStateUpdate, errorCode:%d", errorCode);
                // Runs on the first change into CONNECTED without an error only. It starts
                // publishing the own stream, plays the anchor's stream into preview, starts the 5
                // second account poll and announces this user.
                if (errorCode == 0 && state == ZegoRoomState.CONNECTED && !roomJoined) {
                    // The flag is set before the join steps, so a later CONNECTED state after a
                    // reconnect does not start a second publish or a second 5 second poll chain.
                    roomJoined = true;
                    engine.startPublishingStream(streamId);
                    /** 设置播放视图 */
                    ZegoCanvas playCanvas = new ZegoCanvas(preview);
                    // The anchor's stream is rendered into the preview TextureView.
                    engine.startPlayingStream(anchorStreamId, playCanvas);
                    startCheckAccount();
                    appendUserInfo();
                }
            }

            @Override
            public void onRoomStreamUpdate(String roomID, ZegoUpdateType updateType, ArrayList<ZegoStream> streamList, JSONObject extendedData) {
                super.onRoomStreamUpdate(roomID, updateType, streamList, extendedData);
                Log.d("engine","onRoomStreamUpdate: "+streamList.toString()+roomID+"=="+updateType.toString());
                // Any update type other than ADD, a stream being removed, ends the session through
                // stopStream; added streams need no action since the anchor stream is played by
                // ID.
                if(updateType == ZegoUpdateType.ADD){

                }else{
                    stopStream();
                }
            }

            @Override
            public void onPublisherStateUpdate(String streamID, ZegoPublisherState state, int errorCode, JSONObject extendedData) {
                super.onPublisherStateUpdate(streamID, state, errorCode, extendedData);
                // 关注推流状态改变回调
                AppLogger.getInstance().receiveCallback("engine listen Publisher State Update State: %d", state.value());

            }

            @Override
            public void onPlayerStateUpdate(String streamID, ZegoPlayerState state, int errorCode, JSONObject extendedData) {
                super.onPlayerStateUpdate(streamID, state, errorCode, extendedData);
                // 关注拉流状态通知。
                AppLogger.getInstance().receiveCallback("engine listen Player State Update State: %d", state.value());
            }

        });
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy; the reply arrives later, when isDestroyed already returns
        // true, which the failure path relies on.
        stopStream();
        super.onDestroy();
    }

    /**
     * Broadcasts this user's name and avatar URL as an add_user message and ignores the send
     * result; it needs a live engine and is only called from engine callbacks.
     */
    public void appendUserInfo(){
        LiveMessage msgObj = new LiveMessage();
        msgObj.setType("add_user");
        msgObj.setContent(userName);
        msgObj.setUrl(userAvatar);
        final String msgJson = JSON.toJSONString(msgObj);
        engine.sendBroadcastMessage(roomId, msgJson, new IZegoIMSendBroadcastMessageCallback() {
            @Override
            public void onIMSendBroadcastMessageResult(int i, long l) {
            }
        });
    }

    //直播结束
    public void stopStream(){
        // Asynchronous. Stopping the streams, logging out and destroying the engine happen in this
        // request's success callback, or on its failure once the activity is destroyed.
        overRoomByStream(streamId);
        // Removing the pending runnable stops the 5 second poll chain; a request already sent can
        // still answer.
        handler.removeCallbacks(runnable);
    }

    /**
     * Created during construction on the main thread, so the polling runnable runs on the UI
     * thread.
     */
    Handler handler = new Handler();

    public void startCheckAccount(){
        // Schedules a single run 5000 ms later; the runnable schedules the next one itself.
        handler.postDelayed(runnable, 5000);
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The check is asynchronous, so the next run is scheduled without waiting for its
            // reply, giving one request roughly every 5 seconds until removeCallbacks.
            checkAccount();
            startCheckAccount();
        }
    };

    public void checkAccount(){

        RequestParams params = new RequestParams();
        params.put("stream_id", streamId);

        AppApi.checkVideoChatAccount(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                // 服务器请求失败时调用
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                // 服务器请求成功时调用
                try {
                    ResultBean<Boolean> resultBean = JSON.parseObject(responseBody, new TypeReference<ResultBean<Boolean>>(){});

                    // A non-zero server code is ignored quietly and polling continues.
                    if(resultBean.getCode() != 0) {
                        return;
                    }

                    // A true data value means the server wants the session ended, which goes
                    // through the same stopStream path as leaving.
                    if(resultBean.getData()){
                        stopStream();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors reuse onFailure, so they show the same network error toast as a
                    // failed request.
                    onFailure(statusCode, headers, responseBody, e);
                    return;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // 在请求完成时调用，无论请求成功或失败都会调用
            }
        });
    }

    public void overRoomByStream(final String streamId){

        RequestParams params = new RequestParams();
        params.put("stream_id", streamId);

        AppApi.overRoomByStream(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                // 服务器请求失败时调用
                Toast.makeText(context, responseBody, Toast.LENGTH_SHORT).show();
                // On failure the engine is torn down only once the activity is destroyed; while
                // the screen is still open the call keeps running.
                if (engine != null && VideoJoinRoomActivity.this.isDestroyed()) {
                    engine.logoutRoom();
                    ZegoExpressEngine.destroyEngine(null);
                    engine = null;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                // 服务器请求成功时调用
                if (engine == null) {
                    return;
                }
                try {
                    ResultBean<LiveEnd> resultBean = JSON.parseObject(responseBody, new TypeReference<ResultBean<LiveEnd>>(){});

                    // Duration must be a numeric string; if it is not, parseInt throws and the
                    // catch below routes to onFailure.
                    String timeText = String.format("时间:%s %s\uD83D\uDC8E", StringUtils.getVideoFormat(Integer.parseInt(resultBean.getData().getDuration())), resultBean.getData().getTotal());

                    // Shows the end panel with the formatted time and total and hides both video
                    // surfaces.
                    liveEndView.setVisibility(View.VISIBLE);
                    timeEndText.setText(timeText);

                    playView.setVisibility(View.GONE);
                    preview.setVisibility(View.GONE);

                    // Playback and publishing are stopped before the over_room broadcast, and the
                    // engine is only destroyed after that broadcast is queued.
                    engine.stopPlayingStream(anchorStreamId);
                    engine.stopPublishingStream();

                    LiveMessage msgObj = new LiveMessage();
                    msgObj.setType("over_room");
                    msgObj.setContent(timeText);
                    final String msgJson = JSON.toJSONString(msgObj);
                    // Sends the same end text to the room as an over_room message; the send result
                    // is ignored.
                    engine.sendBroadcastMessage(roomId, msgJson, new IZegoIMSendBroadcastMessageCallback() {
                        @Override
                        public void onIMSendBroadcastMessageResult(int i, long l) {
                        }
                    });

                    engine.stopPublishingStream();
                    // Logout and destroy come last, and nulling the field makes every later
                    // handler and click skip engine calls.
                    engine.logoutRoom();
                    ZegoExpressEngine.destroyEngine(null);
                    engine = null;

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while building the end panel falls back to onFailure, which
                    // toasts the body and tears down only if destroyed.
                    onFailure(statusCode, headers, responseBody, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // 在请求完成时调用，无论请求成功或失败都会调用
            }
        });
    }

    //加入房间
    public void joinRoom(){
        // The token from the Intent authorises the login; everything after login is driven by
        // onRoomStateUpdate.
        ZegoRoomConfig config=new ZegoRoomConfig();
        config.token = token;
        engine.loginRoom(roomId, new ZegoUser(userId), config);
    }

    /**
     * Gates the add-friend action; set in sendGift after a successful server reply.
     */
    private boolean hasSendGift = false;
    /**
     * Set once on the first successful CONNECTED state so the join steps run a single time.
     */
    private boolean roomJoined = false;

    //发送礼物
    public void sendGift(final LiveGift gift){
        RequestParams params = new RequestParams();
        // The gift always goes to the anchor, identified by the gift's ID.
        params.put("to_userid", anchorId);
        params.put("gift_id", gift.getId());
        AppApi.sendGift(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                // 服务器请求失败时调用
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                // 服务器请求成功时调用
                try {
                    ResultBean<LiveMessage> resultBean = JSON.parseObject(responseBody, new TypeReference<ResultBean<LiveMessage>>(){});

                    // A non-zero code shows the server's message and changes nothing locally.
                    if(resultBean.getCode() != 0){
                        Toast.makeText(context, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Flag and animation follow the server's success, before and regardless of the
                    // broadcast's own result.
                    hasSendGift = true;
                    playGift(gift);

                    LiveMessage msgObj = new LiveMessage();
                    msgObj.setType("gift");
                    // The sender name comes from the server reply, not from the local userName.
                    msgObj.setContent(resultBean.getData().getFromName() + ": 赠送了一个" + gift.getName());
                    msgObj.setUrl(gift.getUrl());
                    msgObj.setFromName(resultBean.getData().getFromName());
                    final String msgJson = JSON.toJSONString(msgObj);
                    engine.sendBroadcastMessage(roomId, msgJson, new IZegoIMSendBroadcastMessageCallback() {
                        @Override
                        public void onIMSendBroadcastMessageResult(int i, long l) {
                            // The confirmation toast and the list entry come from the send
                            // callback, when its result code is 0.
                            if (i == 0) {
                                Toast.makeText(context, "赠送成功:" + gift.getName(), Toast.LENGTH_SHORT).show();
                                mAdapter.add(0, msgObj);
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseBody, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // 在请求完成时调用，无论请求成功或失败都会调用
            }
        });
    }

    //获取appId
    public void getLiveConfig(){

        // A positive cached app ID skips the network and sets everything up synchronously during
        // onCreate.
        if(Constants.LIVE_APPID > 0) {

            createEngine(Constants.LIVE_APPID, Constants.LIVE_APP_PRESET);
            //开始预览
            startPreView();
            joinRoom();

            return;
        }

        RequestParams params = new RequestParams();

        AppApi.getLiveConfig(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                // 服务器请求失败时调用
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                // 服务器请求成功时调用
                try {
                    ResultBean<LiveConfig> resultBean = JSON.parseObject(responseBody, new TypeReference<ResultBean<LiveConfig>>(){});

                    // A screen left before the config arrived starts no engine.
                    if (VideoJoinRoomActivity.this.isDestroyed()) {
                        return;
                    }
                    // Engine creation, preview and login run in this order because each one needs
                    // the previous step's state.
                    createEngine(resultBean.getData().getAppId(), resultBean.getData().getPreset());
                    //开始预览
                    startPreView();
                    joinRoom();

                    // The values are cached in static fields, so later screens in the same process
                    // take the synchronous path above.
                    Constants.LIVE_APPID = resultBean.getData().getAppId();
                    Constants.LIVE_APP_PRESET = resultBean.getData().getPreset();

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseBody, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // 在请求完成时调用，无论请求成功或失败都会调用
            }
        });
    }

    //打开礼物
    public void playGift(final LiveGift gift){
        // Hides the view first so nothing shows until the new gift video file is ready.
        giftVideoView.setVisibility(View.GONE);
        final String giftFileName = FileUtil.getFileName(gift.getUrl());
        // The local file path is derived from the URL's file name under gift_cache, so the same
        // URL reuses the file downloaded earlier.
        final File file = new File(context.getExternalCacheDir(), "gift_cache/" + giftFileName);
        if(!file.exists()){
            // Only the completed callback acts; after a download error the view simply stays
            // hidden.
            FileDownloader.getImpl().create(gift.getUrl())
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
                        protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

                        }
                    }).start();
        }else{
            // A file already on disk plays at once without a download.
            giftVideoView.setVisibility(View.VISIBLE);
            giftVideoView.setVideoFromSD(file.getAbsolutePath());
        }
        // Set on every call; when the gift video ends the view is hidden again.
        giftVideoView.setOnVideoEndedListener(new GiftVideoView.OnVideoEndedListener() {
            @Override
            public void onVideoEnded() {
                giftVideoView.setVisibility(View.GONE);
            }
        });
    }

    //添加好友
    public void writeMatchAction(String likeType){

        RequestParams params = new RequestParams();
        // Targets the anchor with the caller's like type and a fixed type value of 2.
        params.put("another_id", anchorId);
        params.put("like_type", likeType);
        params.put("type", 2);

        AppApi.writeMatchAction(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                // 服务器请求失败时调用
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                // 服务器请求成功时调用
                try {

                    ResultBean<Boolean> resultBean = JSON.parseObject(responseBody, new TypeReference<ResultBean<Boolean>>() {
                    });

                    // A non-zero code shows the server's message instead of the success toast.
                    if(resultBean.getCode() != 0){
                        Toast.makeText(context, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Toast.makeText(context, "加好友成功，请在我的好友列表查看", Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseBody, e);
                }
            }
        });
    }
}
