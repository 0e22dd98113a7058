/*
 * Runs the viewer side of an audio room: it reads room, stream, anchor and user identifiers from
 * the launching intent, creates the ZegoExpressEngine with all video muted and logs into the room.
 * On the first successful CONNECTED update it publishes its own stream, plays the anchor's stream,
 * announces itself and starts a five-second polling loop that asks the server whether the session
 * should end. Chat text, join announcements, gifts and the end summary travel as JSON LiveMessage
 * broadcasts, and each receiver picks its handling by the type field. Every ending path reaches
 * stopStream, which asks the server to close the room by stream id; on a successful answer it
 * shows the summary, stops both streams, logs out and destroys the engine. The engine field is the
 * state shared by all of these: it is null before creation and after teardown, and several
 * handlers check it for null before use.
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
import android.view.Window;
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

public class AudioJoinRoomActivity extends AppCompatActivity {

    Context context;
    TextureView preview;
    TextureView playView;
    /**
     * Null until createEngine runs and set back to null once overRoomByStream has torn the session
     * down, so a non-null value means a live engine that may still be in the room.
     */
    ZegoExpressEngine engine;
    ZegoVideoConfig videoConfig;
    ZegoEffectsBeautyParam param;

    Boolean mFront = true;
    //自定义礼物
    GiftVideoView giftVideoView;
    //---------- bottom-bar----------
    private MsAdapter mAdapter;
    /**
     * Tapping this view opens the shared text input dialog built in bindView.
     */
    private ConstraintLayout mEditInputView;
    //     添加礼物
    private ConstraintLayout mMoreGift;
    //   开始直播
    private ConstraintLayout mStartLive;
    //     切换静音
    private ConstraintLayout microphoneSwitch;

    /**
     * Its selected state mirrors mMico, so selected means the microphone is muted.
     */
    private ImageView microphoneSwitchIcon;
    //     美颜设置
    private ConstraintLayout mBeautySetting;
    //      直播结束
    private ConstraintLayout liveEndView;
    private View close_play_view;
    private ImageView close_play_view_icon;
    private Button endBtn;
    private TextView timeEndText;
    private TextView diamondEndText;
    private ImageView playAvatarView;
    private TextView userNameDiamond;
    private ImageView audioBgView;
    //  静音，闭麦
    Boolean mMico = false;
    /**
     * Tracks whether playView is shown; close_play_view toggles it together with the view's
     * visibility.
     */
    Boolean mShowPlay = true;
    /**
     * Add-friend entry; bindView makes it visible only when the launching intent carries
     * showAddFriend.
     */
    private View anchor_info;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for the whole time the room screen is open, since a call can run
        // with no touches.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.create_chat_audio_room);
        initWindowBar();
        this.context = this;
        // Permissions are requested before any engine work, but getLiveConfig runs right after
        // without waiting for the user's answer.
        requestPermission();
        bindView();
        // Extras that are absent come back as null; only freeFlag gets a fallback, an empty
        // string, which the polling runnable and overRoomByStream read.
        this.userId = getIntent().getStringExtra("userId");
        this.userName = getIntent().getStringExtra("userName");
        this.userAvatar = getIntent().getStringExtra("userAvatar");
        this.userDiamond = getIntent().getStringExtra("userDiamond");
        this.roomId = getIntent().getStringExtra("roomId");
        this.streamId = getIntent().getStringExtra("streamId");
        this.anchorStreamId = getIntent().getStringExtra("anchorStreamId");
        this.anchorId = getIntent().getStringExtra("anchorId");
        this.token = getIntent().getStringExtra("token");
        this.roomTimeId = getIntent().getStringExtra("roomTimeId");
        this.freeFlag = getIntent().hasExtra("freeFlag") ? getIntent().getStringExtra("freeFlag") : "";
        // The HTTP client is set up before getLiveConfig, whose remote branch makes the first
        // AppApi call of this screen.
        ApiHttpClient.initOnce(this);
        // Creates the engine and logs into the room, either at once from cached Constants or after
        // the config request returns.
        getLiveConfig();
    }

    private void initWindowBar() {
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        // ORs the translucent status bar flag into the existing window flags, so flags set
        // earlier, such as keep-screen-on, stay in place.
        winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        window.setAttributes(winParams);
    }


    /**
     * On API 23 and above, asks for camera and microphone together under request code 101 when
     * either one is missing; older versions grant them at install, so nothing is asked there.
     */
    public void requestPermission() {
        String[] PERMISSIONS_STORAGE = {
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(PERMISSIONS_STORAGE,
                        101);
            }
        }
    }

    private View close_room;

    /**
     * Looks up every view and wires all click listeners. It must run before any engine callback,
     * because those callbacks write into mAdapter, userNameDiamond and playAvatarView.
     */
    public void bindView() {
        this.close_room = findViewById(R.id.close_room);
        this.close_play_view = findViewById(R.id.close_play_view);
        this.close_play_view_icon = findViewById(R.id.close_play_view_icon);
        this.playAvatarView = findViewById(R.id.playAvatarView);
        this.userNameDiamond = findViewById(R.id.userNameDiamond);
        this.microphoneSwitchIcon = findViewById(R.id.microphoneSwitchIcon);
        this.audioBgView = findViewById(R.id.audioBgView);
        this.preview = findViewById(R.id.PreviewView);
        this.playView = findViewById(R.id.playView);
        this.giftVideoView = findViewById(R.id.gift_video_view);
        this.messageListView = findViewById(R.id.list_view);
        this.anchor_info = findViewById(R.id.anchor_info);

        this.mBeautySetting = findViewById(R.id.cl_beauty_setting);
        this.mEditInputView = findViewById(R.id.create_flip_camera);
        this.microphoneSwitch = findViewById(R.id.microphoneSwitch);
        this.close_play_view = findViewById(R.id.close_play_view);
        this.mMoreGift = findViewById(R.id.send_gift);
        this.mStartLive = findViewById(R.id.cl_start_live);
        this.liveEndView = findViewById(R.id.liveEnd);
        this.timeEndText = findViewById(R.id.timeEndText);
        this.diamondEndText = findViewById(R.id.diamondEndText);
        this.endBtn = findViewById(R.id.endBtn);
        // One dialog instance serves every tap, so its text-send listener is registered only once.
        InputEditDialog mInputEditDialog = new InputEditDialog(AudioJoinRoomActivity.this, R.style.InputDialog, "说点什么...");
        // The sender's name is prefixed to the text, so userName "Ann" sending "hi" broadcasts and
        // lists "Ann: hi".
        mInputEditDialog.setmOnTextSendListener(content -> {
            //把刚发的消息显示在列表上
            LiveMessage msg = new LiveMessage();
            msg.setType("room_message");
            msg.setContent(this.userName + ": " + content);
            msg.setFromName("");
            String msgStr = JSON.toJSONString(msg);
            if (engine != null) {
                // The local list is updated only from the send callback, and the entry is added
                // only when errorCode is 0. When engine is still null the text is dropped
                // without notice.
                engine.sendBroadcastMessage(roomId, msgStr, new IZegoIMSendBroadcastMessageCallback() {
                    @Override
                    public void onIMSendBroadcastMessageResult(int errorCode, long messageID) {
                        if (errorCode == 0) {
                            mAdapter.add(0, msg);
                        }
                    }
                });
            }
        });
        // The dialog width is set to the full display width on each tap, and the soft keyboard is
        // asked to appear with it.
        mEditInputView.setOnClickListener(v -> {
            Display d = getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
            android.view.WindowManager.LayoutParams p = mInputEditDialog.getWindow().getAttributes();  //获取对话框当前的参数值
            p.width = d.getWidth();   //宽度设置为全屏
            mInputEditDialog.getWindow().setAttributes(p);     //设置生效
            mInputEditDialog.setCancelable(true);
            mInputEditDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            mInputEditDialog.show();
        });
        //     关闭直播
        close_room.setOnClickListener(view -> {
            BaseInquiryDialog baseInquiryDialog = new BaseInquiryDialog(AudioJoinRoomActivity.this, false);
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
            baseInquiryDialog.setSureListener(view1 -> {
                baseInquiryDialog.dismiss();
                finish();
            });
            baseInquiryDialog.show();
        });
        // Only the presence of the showAddFriend extra counts, not its value.
        if (getIntent().getStringExtra("showAddFriend") != null) {
            anchor_info.setVisibility(View.VISIBLE);
        }

        // Adding the anchor as a friend needs at least one gift accepted by the server in this
        // session; "2" is passed as the like type.
        anchor_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasSendGift) {
                    Toast.makeText(context, "送出任意礼物可加好友", Toast.LENGTH_SHORT).show();
                } else {
                    writeMatchAction("2");
                }
            }
        });
        // The end button sits in the summary view shown after the room is closed; it only leaves
        // the screen.
        endBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //     美颜设置
        mBeautySetting.setOnClickListener(view -> {
            EffectsBeautyDialog dialog = new EffectsBeautyDialog();
            dialog.show(getSupportFragmentManager(), dialog.getTag());
        });

        //     切换静音
        microphoneSwitch.setOnClickListener(view -> {
            if (engine == null) {
                return;
            }
            mMico = !mMico;
            engine.muteMicrophone(mMico);
            if (mMico) {
                microphoneSwitchIcon.setSelected(true);
            } else {
                microphoneSwitchIcon.setSelected(false);
            }
        });
        // This hides or shows playView only; the anchor's stream is drawn into preview, so it
        // stays visible.
        close_play_view.setOnClickListener(view -> {
            mShowPlay = !mShowPlay;
            playView.setVisibility(mShowPlay ? View.VISIBLE : View.GONE);
        });

        //  送出礼物
        mMoreGift.setOnClickListener(view -> {
            GiftDialog dialog = new GiftDialog();
            dialog.show(getSupportFragmentManager(), dialog.getTag());
            dialog.setOnEventCallBack(liveGift -> sendGift(liveGift));
        });
        mStartLive.setOnClickListener(view -> {
        });


        // The message list starts empty, and every caller inserts at index 0, so the newest entry
        // is shown first. Each row shows only the message content.
        mAdapter = new MsAdapter<LiveMessage>(new ArrayList(), R.layout.live_message_item) {
            @Override
            public void bindView(ViewHolder holder, LiveMessage obj) {
                holder.setText(R.id.content, obj.getContent());
            }
        };
        messageListView.setAdapter(mAdapter);
    }

    /**
     * Builds the engine for the given app id in the GENERAL scenario and mutes outgoing and
     * incoming video, leaving an audio-only session. The event handler is attached here, before
     * joinRoom is called, so the room state updates that follow the login are not missed.
     */
    public void createEngine(Long appID, int appPreset) {
        ZegoEngineProfile profile = new ZegoEngineProfile();
        profile.appID = appID;
        profile.scenario = ZegoScenario.GENERAL;
        profile.application = getApplication();
        engine = ZegoExpressEngine.createEngine(profile, null);
        this.engine.mutePublishStreamVideo(true);
        this.engine.muteAllPlayStreamVideo(true);
        setEventHandler();
    }

    /**
     * 设置引擎事件回调
     */

    public void setEventHandler() {
        // 设置引擎事件回调
        engine.setEventHandler(new IZegoEventHandler() {

            @Override
            public void onIMRecvBroadcastMessage(String roomID, ArrayList<ZegoBroadcastMessageInfo> messageList) {
                super.onIMRecvBroadcastMessage(roomID, messageList);
                // Every message of each delivered batch is read in order. Each message is a JSON
                // LiveMessage whose type picks the branch below.
                for (ZegoBroadcastMessageInfo info : messageList) {
                    LiveMessage result = JSON.parseObject(info.message, new TypeReference<LiveMessage>() {
                    });
                    // A gift broadcast is not added to the list here. add_user shows the sender's
                    // name and avatar in the header and answers with this user's own add_user, so
                    // a newcomer also learns who is present. Other types, over_room among them,
                    // are ignored.
                    if (result.getType().equals("gift")) {
                        // 礼物消息不在列表中显示
                    } else if (result.getType().equals("add_user")) {
                        userNameDiamond.setText(result.getContent());
                        Glide.with(context).load(result.getUrl()).into(playAvatarView);
                        appendUserInfo();
                    } else if (result.getType().equals("room_message")) {
                        mAdapter.add(0, result);
                    }
                }
            }

            /**
             * 房间状态更新回调
             * @param roomID 房间ID
             * @param state 房间状态
             * @param errorCode 错误码，0代表正常
             * @param extendedData 扩展信息
             */
            @Override
            public void onRoomStateUpdate(String roomID, ZegoRoomState state, int errorCode, JSONObject extendedData) {
                super.onRoomStateUpdate(roomID, state, errorCode, extendedData);
                AppLogger.getInstance().receiveCallback("engine listen onRoomStateUpdate, errorCode:%d", errorCode);

                // Runs on the first CONNECTED update with errorCode 0 only, so a reconnect repeats
                // none of the four steps. The anchor stream is drawn into preview, not playView.
                // Publishing our stream and announcing ourselves need the room login, which is why
                // they wait for this state.
                if (errorCode == 0 && state == ZegoRoomState.CONNECTED && !roomJoined) {
                    roomJoined = true;
                    engine.startPublishingStream(streamId);

                    ZegoCanvas canvas = new ZegoCanvas(preview);
                    engine.startPlayingStream(anchorStreamId, canvas);
                    startCheckAccount();
                    appendUserInfo();
                }
            }

            /**
             * 房间内的流更新回调，新增流时 type 为 ADD，删除流时 type 为 DELETE
             * @param roomID 房间 ID
             * @param updateType 更新类型
             * @param streamList 流信息列表
             * @param extendedData 扩展信息
             */
            @Override
            public void onRoomStreamUpdate(String roomID, ZegoUpdateType updateType, ArrayList<ZegoStream> streamList, JSONObject extendedData) {
                super.onRoomStreamUpdate(roomID, updateType, streamList, extendedData);
                Log.d("engine", "onRoomStreamUpdate: " + streamList.toString() + roomID + "==" + updateType.toString());
                // Any update that is not ADD, such as the anchor's stream going away, ends the
                // session through stopStream.
                if (updateType != ZegoUpdateType.ADD) {
                    stopStream();
                }

            }

            /**
             * 推流状态更新回调
             * @param streamID 流ID
             * @param state 推流状态
             * @param errorCode 错误码，0代表正常
             * @param extendedData 扩展信息
             */
            @Override
            public void onPublisherStateUpdate(String streamID, ZegoPublisherState state, int errorCode, JSONObject extendedData) {
                super.onPublisherStateUpdate(streamID, state, errorCode, extendedData);
                AppLogger.getInstance().receiveCallback("engine listen Publisher State Update State: %d", state.value());
            }

            /**
             * 拉流状态更新回调
             * @param streamID 流ID
             * @param state 拉流状态
             * @param errorCode 错误码，0代表正常
             * @param extendedData 扩展信息
             */
            @Override
            public void onPlayerStateUpdate(String streamID, ZegoPlayerState state, int errorCode, JSONObject extendedData) {
                super.onPlayerStateUpdate(streamID, state, errorCode, extendedData);
                AppLogger.getInstance().receiveCallback("engine listen Player State Update State: %d", state.value());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Tells the server to close the room by this viewer's stream id and stops the polling
        // loop. Engine teardown happens later, in the server response callback.
        stopStream();
        super.onDestroy();
    }

    /**
     * Broadcasts this user's name and avatar as an add_user message, with the send result ignored.
     * It needs a non-null engine, and both callers run only after the room is connected.
     */
    public void appendUserInfo() {
        LiveMessage msg = new LiveMessage();
        msg.setType("add_user");
        msg.setContent(this.userName);
        msg.setUrl(this.userAvatar);
        String msgStr = JSON.toJSONString(msg);
        engine.sendBroadcastMessage(roomId, msgStr, new IZegoIMSendBroadcastMessageCallback() {
            @Override
            public void onIMSendBroadcastMessageResult(int errorCode, long messageID) {

            }
        });
    }

    /**
     * Can run more than once, from a stream removal, from the account check and from onDestroy,
     * and each call sends another close request. After the first successful teardown engine is
     * null, so later success responses return early.
     */
    public void stopStream() {
//       以流ID为key 释放房间
        overRoomByStream(streamId);
        handler.removeCallbacks(runnable);
    }

    /**
     * Created as the activity is constructed on the main thread, so the polling runnable runs on
     * the UI thread and may touch views.
     */
    Handler handler = new Handler();
    /**
     * When freeFlag is empty, each run asks the server about the account. Every run then schedules
     * the next one, so the loop continues every five seconds, doing nothing in free sessions,
     * until stopStream removes the pending post.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (freeFlag.isEmpty()) {
                checkAccount();
            }
            startCheckAccount();

        }
    };

    /**
     * Posts one run of the polling runnable 5000 ms later. It is first called from the
     * room-connected branch, which roomJoined lets through only once, and from then on only by the
     * runnable itself.
     */
    public void startCheckAccount() {
        handler.postDelayed(runnable, 5000); // 延迟5秒执行
    }

    /**
     * Sends this viewer's stream id to the server. A reply with code 0 and data true ends the
     * session, while false or a non-zero code leaves it running. A reply that fails to parse, or
     * lacks data, throws while being handled and ends up in the network-error toast.
     */
    public void checkAccount() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("stream_id", streamId);
        AppApi.checkVideoChatAccount(requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> result = JSON.parseObject(responseString, new com.alibaba.fastjson.TypeReference<ResultBean<Boolean>>() {
                    });
                    if (result.getCode() != 0) {
                        return;
                    }
                    if (result.getData()) {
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
     * Asks the server to close the room for the given stream, passing freeFlag along. The server
     * reply drives all of the local teardown.
     */
    public void overRoomByStream(String streamId) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("stream_id", streamId);
        requestParams.put("freeFlag", freeFlag);
        AppApi.overRoomByStream(requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, responseString, Toast.LENGTH_SHORT).show();
                // A failed close request tears the engine down only once the activity is
                // destroyed; while the screen stays open, the room session is kept.
                if (engine != null && AudioJoinRoomActivity.this.isDestroyed()) {
                    engine.logoutRoom();
                    ZegoExpressEngine.destroyEngine(null);
                    engine = null;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (engine == null) {
                    return;
                }
                try {
                    ResultBean<LiveEnd> result = JSON.parseObject(responseString, new com.alibaba.fastjson.TypeReference<ResultBean<LiveEnd>>() {
                    });
                    // Builds the summary from the LiveEnd duration, which is parsed as an int and
                    // formatted by StringUtils.getVideoFormat, and from the total, followed by a
                    // trailing symbol. For example, duration "75" and total "20" give "时间:" +
                    // getVideoFormat(75) + " 20" + symbol. A duration that is not a number throws,
                    // and the catch sends it to onFailure.
                    String tip = String.format("时间:%s %s\uD83D\uDC8E", StringUtils.getVideoFormat(Integer.parseInt(result.getData().getDuration())), result.getData().getTotal());
                    // Shows the summary view and hides both video views before the streams stop.
                    liveEndView.setVisibility(View.VISIBLE);
                    timeEndText.setText(tip);
                    playView.setVisibility(View.GONE);
                    preview.setVisibility(View.GONE);
                    engine.stopPlayingStream(anchorStreamId);
                    engine.stopPublishingStream();
                    // Sends the same summary as an over_room broadcast so the other side sees it.
                    // Its send result is ignored, and logout follows at once.
                    LiveMessage msg = new LiveMessage();
                    msg.setType("over_room");
                    msg.setContent(tip);
                    String msgStr = JSON.toJSONString(msg);
                    engine.sendBroadcastMessage(roomId, msgStr, new IZegoIMSendBroadcastMessageCallback() {
                        @Override
                        public void onIMSendBroadcastMessageResult(int errorCode, long messageID) {
                        }
                    });
                    engine.stopPublishingStream();
                    // Logs out and destroys the engine, then clears the field so every later
                    // engine check sees the session as closed.
                    engine.logoutRoom();
                    // 销毁 ZegoExpressEngine 实例
                    ZegoExpressEngine.destroyEngine(null);
                    engine = null;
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

    private ListView messageListView;

    private String userId;
    private String userName;
    private String userAvatar;
    private String userDiamond;
    private String roomId;
    private String streamId;
    private String anchorStreamId;
    private String anchorId;
    private String token;
    private String roomTimeId;
    /**
     * Set only after a gift the server accepted; the add-friend tap reads it.
     */
    private boolean hasSendGift = false;
    /**
     * Stops a reconnect from publishing, playing, announcing and starting the polling loop a
     * second time.
     */
    private boolean roomJoined = false;
    /**
     * Empty unless the intent supplies a value; a non-empty value turns off the account checks in
     * the polling loop.
     */
    private String freeFlag = "";

    /**
     * Logs in with the userId and token taken from the intent. The result arrives later through
     * onRoomStateUpdate, which starts the streams.
     */
    public void joinRoom() {
        ZegoRoomConfig roomConfig = new ZegoRoomConfig();
        roomConfig.token = token;
        engine.loginRoom(roomId, new ZegoUser(userId), roomConfig);
    }

    /**
     * Charges the gift to the anchor on the server first; only a reply with code 0 leads to the
     * animation and the broadcast. Any other code shows the server's message and sends nothing.
     */
    public void sendGift(LiveGift liveGift) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("to_userid", anchorId);
        requestParams.put("gift_id", liveGift.getId());
        AppApi.sendGift(requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<LiveMessage> result = JSON.parseObject(responseString, new com.alibaba.fastjson.TypeReference<ResultBean<LiveMessage>>() {
                    });
                    if (result.getCode() != 0) {
                        Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The add-friend gate opens only after a gift the server accepted with code 0.
                    // The gift animation plays before the broadcast, and the list entry and
                    // success toast wait for a successful broadcast callback.
                    hasSendGift = true;
                    playGift(liveGift);
                    LiveMessage msg = new LiveMessage();
                    // Receivers skip gift-type broadcasts when filling their list, so this entry
                    // shows up only in the sender's own list, added in the callback below.
                    msg.setType("gift");
                    msg.setContent(result.getData().getFromName() + ": 赠送了一个" + liveGift.getName());
                    msg.setUrl(liveGift.getUrl());
                    msg.setFromName(result.getData().getFromName());
                    String msgStr = JSON.toJSONString(msg);
                    engine.sendBroadcastMessage(roomId, msgStr, new IZegoIMSendBroadcastMessageCallback() {
                        @Override
                        public void onIMSendBroadcastMessageResult(int errorCode, long messageID) {
                            if (errorCode == 0) {
                                Toast.makeText(context, "赠送成功:" + liveGift.getName(), Toast.LENGTH_SHORT).show();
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
    }

    /**
     * A positive cached app id skips the network and starts the engine synchronously. Otherwise
     * the config is fetched, and its app id and preset are stored in Constants after the engine is
     * created, so later opens of this screen take the fast path.
     */
    public void getLiveConfig() {
        if (Constants.LIVE_APPID > 0) {
            createEngine(Constants.LIVE_APPID, Constants.LIVE_APP_PRESET);
            startPreView();
            joinRoom();
        } else {
            AppApi.getLiveConfig(new RequestParams(), new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        ResultBean<LiveConfig> result = JSON.parseObject(responseString, new com.alibaba.fastjson.TypeReference<ResultBean<LiveConfig>>() {
                        });
                        // A screen left before the config arrived starts no engine.
                        if (AudioJoinRoomActivity.this.isDestroyed()) {
                            return;
                        }
                        createEngine(result.getData().getAppId(), result.getData().getPreset());
                        startPreView();
                        joinRoom();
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

    public void startPreView() {

    }

    /**
     * Hides the gift view, then plays the gift video from a cache file under the external cache
     * directory, named by FileUtil.getFileName of the gift URL. A file already present plays at
     * once. A missing one is downloaded first and played only in the completed callback, so a
     * failed download leaves the view hidden. The end listener hides the view again when a video
     * finishes.
     */
    public void playGift(LiveGift liveGift) {
        giftVideoView.setVisibility(View.GONE);
        String fileName = FileUtil.getFileName(liveGift.getUrl());
        File cacheFile = new File(context.getExternalCacheDir(), Setting.GIFT_CACHE + '/' + fileName);
        if (!cacheFile.exists()) {
            FileDownloader.getImpl().create(liveGift.getUrl())
                    .setPath(cacheFile.getAbsolutePath())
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
                            giftVideoView.setVideoFromSD(cacheFile.getAbsolutePath());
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
                        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        }

                        @Override
                        protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                        }
                    }).start();
        } else {
            giftVideoView.setVisibility(View.VISIBLE);
            giftVideoView.setVideoFromSD(cacheFile.getAbsolutePath());
        }

        giftVideoView.setOnVideoEndedListener(new GiftVideoView.OnVideoEndedListener() {
            @Override
            public void onVideoEnded() {
                giftVideoView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Records a match action for the anchor, with the given like type and a fixed type of 2. Only
     * code 0 shows the success toast; any other code shows the server's message.
     */
    public void writeMatchAction(String likeType) {
        RequestParams params = new RequestParams();
        params.put("another_id", anchorId);
        params.put("like_type", likeType);
        params.put("type", 2);
        AppApi.writeMatchAction(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> result = JSON.parseObject(responseString, new com.alibaba.fastjson.TypeReference<ResultBean<Boolean>>() {
                    });
                    if (result.getCode() != 0) {
                        Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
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
}
