/*
 * Runs one chat between fromUid and toUid, keyed by chatId. onCreate shows the first local page,
 * marks the chat as open in App, then syncs the newest server page and redraws. Outgoing rows are
 * added to messages at once with message_id "-1" and a local_id. Incoming "say" frames for this
 * chat pass through onSay, which swaps an echo in by local_id or drops a repeat by message_id.
 * refreshList sizes the ListView to all its rows, and scrolling to the top pages older rows in.
 */
package com.elvelia.bottle.biz;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.elvelia.bottle.App;
import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.alioss.AliOssUtil;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.biz.adapter.Adapter_ChatMessage;
import com.elvelia.bottle.biz.bean.ChatMessage;
import com.elvelia.bottle.biz.bean.JoinBottle;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.ResultList;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.biz.chat.ChatKeyboard;
import com.elvelia.bottle.biz.chat.OnOperationListener;
import com.elvelia.bottle.biz.chat.bean.Emojicon;
import com.elvelia.bottle.biz.chat.bean.Faceicon;
import com.elvelia.bottle.biz.guanpei.GuanPeiProfileActivity;
import com.elvelia.bottle.biz.message.ChatSettingActivity;
import com.elvelia.bottle.biz.user.UserPageActivity;
import com.elvelia.bottle.biz.user.VipActivity;
import com.elvelia.bottle.utils.DbUtils;
import com.elvelia.bottle.utils.LQRPhotoSelectUtils;
import com.elvelia.bottle.utils.ToolUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * One-to-one chat. History comes from the local database, which is first topped up from the
 * server; messages go out as "say" frames over the push socket and come back through the same
 * broadcast the App receiver stores them from.
 */
public class ChatActivity extends BasicActivity {

    /**
     * Rows per page, used both for database pages and for the server request.
     */
    private static final int PAGE_SIZE = 20;

    @BindView(R.id.chatRootView)
    View chatRootView;
    @BindView(R.id.backBtn)
    View backBtn;
    @BindView(R.id.chatTitle)
    TextView chatTitle;
    @BindView(R.id.userManager)
    View userManager;
    @BindView(R.id.guanpeiIcon)
    ImageView guanpeiIcon;
    @BindView(R.id.userMatchAvatar)
    ImageView userMatchAvatar;
    @BindView(R.id.anotherMatchAvatar)
    ImageView anotherMatchAvatar;
    @BindView(R.id.matchinfo_listView)
    ListView matchinfo_listView;
    @BindView(R.id.edit_input)
    EmojiconEditText editInput;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.chatKeyboard)
    ChatKeyboard chatKeyboard;

    private App app;
    /**
     * All three come from the starting intent. The receiver calls chatId.equals, so the activity
     * needs a chat_id extra.
     */
    private String chatId, fromUid, toUid;
    /**
     * Rows shown, oldest first, because loadOlder inserts at index 0. The adapter reads this same
     * list, so each change is followed by a refresh.
     */
    private final ArrayList<ChatMessage> messages = new ArrayList<>();
    private Adapter_ChatMessage mAdapter;
    private LQRPhotoSelectUtils mLqrPhotoSelectUtils;
    /**
     * Scroll position at the previous callback, used to detect arrival at the top.
     */
    private int lastScrollY;

    /**
     * Listens on the same push broadcast as MainActivity. Frames for other chats are ignored.
     */
    private final BroadcastReceiver chatMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ChatMessage m = JSON.parseObject(intent.getStringExtra("message"), ChatMessage.class);
            if (m != null && "say".equals(m.getPush_type()) && chatId.equals(m.getChat_id())) {
                onSay(m);
            } else if (m != null && "off_line_message".equals(m.getPush_type()) && m.getList() != null) {
                // A reconnect replays what came meanwhile, oldest first.
                for (ChatMessage t : m.getList()) {
                    // Replayed rows pass through onSay one by one, so rows already shown are
                    // skipped by message_id.
                    if (chatId.equals(t.getChat_id())) onSay(t);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ButterKnife.bind(this);
        app = (App) getApplication();

        Intent intent = getIntent();
        chatId = intent.getStringExtra("chat_id");
        fromUid = intent.getStringExtra("from_uid");
        toUid = intent.getStringExtra("to_uid");
        String userAvatar = intent.getStringExtra("user_avatar");
        String anotherAvatar = intent.getStringExtra("another_avatar");
        String anotherSex = intent.getStringExtra("another_sex");
        chatTitle.setText(intent.getStringExtra("another_name"));
        Glide.with(this).load(userAvatar).placeholder(R.color.colorImageGray).transform(new CircleCrop()).into(userMatchAvatar);
        Glide.with(this).load(anotherAvatar).placeholder(R.color.colorImageGray).transform(new CircleCrop()).into(anotherMatchAvatar);

        // The adapter gets both user ids and a callback that hides the keyboard panel.
        mAdapter = new Adapter_ChatMessage(fromUid, toUid, this, messages, () -> chatKeyboard.hideLayout());
        // A missing avatar or sex is passed as an empty string, not null.
        mAdapter.setUserAvatar(userAvatar == null ? "" : userAvatar);
        mAdapter.setAnotherAvatar(anotherAvatar == null ? "" : anotherAvatar);
        mAdapter.setAnotherSex(anotherSex == null ? "" : anotherSex);
        matchinfo_listView.setAdapter(mAdapter);

        initWidget();
        ContextCompat.registerReceiver(this, chatMessageReceiver, new IntentFilter("com.xch.servicecallback.content.piaoliu"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Marks this chat as the open one and updates its unread state. onDestroy clears the mark
        // and updates it again.
        app.curChatId = chatId;
        app.updateChatItemUnread(chatId);
        // The local page shows at once; the server sync below may replace it.
        showMessages(DbUtils.getDbChatMessage(chatId, 0L, PAGE_SIZE));
        getAnotherInfo();
        // A chat opened right after frames were sent into it waits for the server to store them.
        new Handler(Looper.getMainLooper()).postDelayed(this::syncMessages,
                intent.getBooleanExtra("has_delay", false) ? 1500 : 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(chatMessageReceiver);
        // Cleared to an empty string, not null.
        app.curChatId = "";
        app.updateChatItemUnread(chatId);
    }

    private void initWidget() {
        backBtn.setOnClickListener(v -> finish());
        userManager.setOnClickListener(v -> openUser(ChatSettingActivity.class));
        anotherMatchAvatar.setOnClickListener(v -> openUser(UserPageActivity.class));
        guanpeiIcon.setOnClickListener(v -> openUser(GuanPeiProfileActivity.class));
        // Scrolling to the very top pages older messages in from the local database.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            int y = scrollView.getScrollY();
            // A page loads only on the move onto y = 0 from below. For example, 120 to 0 loads
            // once, and 0 to 0 does nothing.
            if (y == 0 && lastScrollY > 0) loadOlder();
            lastScrollY = y;
        });

        // The photo helper hands over the picked or taken file. Luban compresses it, leaving files
        // under 120 KB as they are, and the result goes to sendImage.
        mLqrPhotoSelectUtils = new LQRPhotoSelectUtils(this, (File outputFile, Uri outputUri) ->
                Luban.with(mContext).load(outputFile).ignoreBy(120).setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        sendImage(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed compression only shows a toast; no row is added.
                        Toast.makeText(mContext, "图片处理失败", Toast.LENGTH_SHORT).show();
                    }
                }).launch(), false);

        // Message types used here: "1" is what sendTalkMessage sends and clears the input box, "2"
        // is an image from sendImage, and "3" is a face picture URL with size "1".
        chatKeyboard.setOnOperationListener(new OnOperationListener() {
            @Override
            public void send(String content, String type, String size) {
                sendMessage(content, type, size);
            }

            @Override
            public void sendTalkMessage(String message) {
                sendMessage(message, "1", "");
            }

            @Override
            public void selectedFace(Faceicon faceicon) {
                sendMessage(faceicon.getUrl(), "3", "1");
            }

            @Override
            public void selectedEmoji(Emojicon emojicon) {
                // Emoji are inserted into the input box, not sent.
                editInput.append(emojicon.getValue());
            }

            @Override
            public void selectedBackSpace() {
                // A simulated DEL key press makes the input box delete just as a typed backspace
                // would.
                editInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }

            @Override
            public void onSelectPhoto() {
                // Codes 10002 (album) and 10001 (camera) link to the annotated methods below.
                // PermissionGen calls the success or fail method with the same code.
                PermissionGen.needPermission(ChatActivity.this, 10002, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }

            @Override
            public void onTakePhoto() {
                PermissionGen.needPermission(ChatActivity.this, 10001, new String[]{
                        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        });
    }

    /**
     * Opens the chat that a join answer (writeCpChat, writeStarChat) describes; 10000 leads to the
     * VIP page, any other refusal shows its message.
     */
    public static void openJoined(Context context, ResultBean<JoinBottle> result) {
        // Code 10000 opens VipActivity with index "0" and charge_index 2 instead of the chat.
        if (result.getCode() == 10000) {
            Intent vip = new Intent(context, VipActivity.class);
            vip.putExtra("index", "0");
            vip.putExtra("charge_index", 2);
            context.startActivity(vip);
            return;
        }
        if (result.getCode() != 0) {
            new AlertDialog.Builder(context).setMessage(result.getMsg()).setPositiveButton("确定", null).show();
            return;
        }
        // Code 0 passes the join data on as the same extras that onCreate reads.
        JoinBottle data = result.getData();
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("from_uid", data.getFrom_uid());
        intent.putExtra("to_uid", data.getTo_uid());
        intent.putExtra("chat_id", data.getChat_id());
        intent.putExtra("user_avatar", data.getUser_avatar());
        intent.putExtra("another_avatar", data.getAnother_avatar());
        intent.putExtra("another_name", data.getAnother_name());
        intent.putExtra("another_sex", data.getAnother_sex());
        context.startActivity(intent);
    }

    private void openUser(Class<?> cls) {
        Intent intent = new Intent(mContext, cls);
        // All three screens opened from the title bar get the other user's id as "uid".
        intent.putExtra("uid", toUid);
        startActivity(intent);
    }

    @PermissionSuccess(requestCode = 10001)
    private void takePhoto() {
        mLqrPhotoSelectUtils.takePhoto();
    }

    @PermissionSuccess(requestCode = 10002)
    private void selectPhoto() {
        mLqrPhotoSelectUtils.selectPhoto();
    }

    @PermissionFail(requestCode = 10001)
    private void cameraDenied() {
        Toast.makeText(mContext, "请开启相机权限", Toast.LENGTH_SHORT).show();
    }

    @PermissionFail(requestCode = 10002)
    private void albumDenied() {
        Toast.makeText(mContext, "请设置相册权限", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionGen calls the annotated methods only when the result is forwarded to it.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo helper needs the result to deliver the file to its callback.
        mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
    }

    /**
     * Sends one message and shows it at once; the server's echo (same local_id) later replaces the
     * shown copy. An image is shown first with its local file and sent once its upload is done.
     */
    private ChatMessage sendMessage(String content, String type, String size) {
        // Blank content is not sent and returns null. sendImage always passes a file path, so it
        // gets a row back.
        if (content == null || content.trim().isEmpty()) return null;
        long now = System.currentTimeMillis();
        ChatMessage m = new ChatMessage();
        m.setIm_code(2);
        m.setPush_type("say");
        m.setChat_id(chatId);
        m.setGi_uid("");
        m.setFrom_uid(fromUid);
        m.setTo_uid(toUid);
        m.setContent(content);
        m.setType(type);
        m.setSize(size);
        // The local id joins the sender's id and the send time in milliseconds with "_". onSay and
        // syncMessages match rows by it.
        m.setLocal_id(fromUid + "_" + now);
        m.setIsMeSend(1);
        // "-1" marks a row not yet confirmed. push changes it to "-2" on failure, and syncMessages
        // keeps both kinds.
        m.setMessage_id("-1");
        m.setLast_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(now)));
        // The millisecond time is the bound loadOlder pages from.
        m.setLast_time_mill(now);
        if (type.equals("1")) editInput.setText("");
        // An image is not pushed yet, because its content is still the local path. sendImage
        // pushes it after the upload.
        if (!type.equals("2")) push(m);
        // The row is shown even when push failed; it then carries "-2".
        messages.add(m);
        refreshList(true);
        return m;
    }

    private void push(ChatMessage m) {
        try {
            // If app.sendMsg throws, the row is marked failed with "-2" and a toast shows.
            app.sendMsg(m);
        } catch (Exception e) {
            m.setMessage_id("-2");
            Toast.makeText(mContext, "发送失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendImage(File file) {
        // The row appears at once with the local path and the image size, before the upload
        // starts.
        final ChatMessage m = sendMessage(file.getAbsolutePath(), "2", ToolUtils.getImageWidthHeight(file.getAbsolutePath()));
        AliOssUtil.uploadFile(mContext, "chat-image", file.getAbsolutePath(), new AliOssUtil.IAliOSSUploadListener() {
            @Override
            public void onUploadProgress(long currentSize, long totalSize) {
            }

            @Override
            public void onUploadResult(boolean success, String url) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    // On success the same row object gets the remote URL and is pushed, and its
                    // echo later replaces it by local_id. On failure it is marked "-2".
                    if (success) {
                        m.setContent(url);
                        push(m);
                    } else {
                        m.setMessage_id("-2");
                    }
                    // Only a redraw is needed; the row count did not change.
                    mAdapter.notifyDataSetChanged();
                });
            }
        });
    }

    private void onSay(ChatMessage m) {
        for (int i = 0; i < messages.size(); i++) {
            ChatMessage shown = messages.get(i);
            // Own echo: the first row with the same local_id is replaced by the server copy,
            // without scrolling. For example, a row shown with message_id "-1" takes the echo's
            // real id.
            if (m.getIsMeSend() == 1 && m.getLocal_id() != null && m.getLocal_id().equals(shown.getLocal_id())) {
                messages.set(i, m);
                refreshList(false);
                return;
            }
            // A row that already has this message_id means a repeat, such as a live frame later
            // replayed after a reconnect, so it is dropped.
            if (m.getMessage_id() != null && m.getMessage_id().equals(shown.getMessage_id())) return;
        }
        // A new message is appended and the list scrolls to the bottom.
        messages.add(m);
        refreshList(true);
    }

    private void showMessages(ArrayList<ChatMessage> list) {
        // The list is replaced as a whole and scrolls to the bottom.
        messages.clear();
        messages.addAll(list);
        refreshList(true);
    }

    private void loadOlder() {
        // An empty list has no oldest row to page back from.
        if (messages.isEmpty()) return;
        // Up to PAGE_SIZE rows are read, with the oldest shown row's time as the bound.
        ArrayList<ChatMessage> older = DbUtils.getDbChatMessage(chatId, messages.get(0).getLast_time_mill(), PAGE_SIZE);
        if (older.isEmpty()) return;
        messages.addAll(0, older);
        // No scroll to the bottom, so the view stays near the top.
        refreshList(false);
    }

    /**
     * The list sits in the scroll view under the match header, so it gets the full height of its
     * rows instead of scrolling on its own.
     */
    private void refreshList(boolean toBottom) {
        // Every row is built and measured on each refresh, so the cost grows with the message
        // count.
        mAdapter.notifyDataSetChanged();
        int shown = chatRootView.getWidth();
        // The root's width is 0 before the first layout, so the screen width is used then.
        int width = View.MeasureSpec.makeMeasureSpec(shown > 0 ? shown : getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY);
        int height = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View item = mAdapter.getView(i, null, matchinfo_listView);
            // Rows are measured at their natural height, with one divider added per row. For
            // example, rows of 80, 120 and 80 with a divider of 2 give 286.
            item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight() + matchinfo_listView.getDividerHeight();
        }
        ViewGroup.LayoutParams params = matchinfo_listView.getLayoutParams();
        params.height = height;
        matchinfo_listView.setLayoutParams(params);
        // Posted so the scroll runs after the new height is laid out.
        if (toBottom) scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
    }

    /**
     * Pulls the newest page of this chat from the server into the local database, then shows the
     * database copy again, keeping messages not yet stored.
     */
    private void syncMessages() {
        RequestParams params = new RequestParams();
        params.put("chat_id", chatId);
        // Only page 1 is fetched.
        params.put("page", 1);
        params.put("page_size", PAGE_SIZE);
        AppApi.getCpChatMessage(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<ResultList<ChatMessage>> result = JSON.parseObject(responseString, new TypeReference<ResultBean<ResultList<ChatMessage>>>() {});
                    if (result.getCode() != 0) return;
                    for (ChatMessage m : result.getData().getList()) {
                        // Every server row is appended to the database before the local copy is
                        // read back.
                        DbUtils.appendChatMessage(m);
                    }
                    // Reads at least as many rows as are shown now. With 35 rows shown after
                    // paging, 35 are read, so older rows paged in are not cut back to 20.
                    ArrayList<ChatMessage> list = DbUtils.getDbChatMessage(chatId, 0L, Math.max(PAGE_SIZE, messages.size()));
                    for (ChatMessage shown : messages) {
                        // Only unconfirmed ("-1") or failed ("-2") rows are checked.
                        if (!"-1".equals(shown.getMessage_id()) && !"-2".equals(shown.getMessage_id())) continue;
                        boolean stored = false;
                        // A row already stored under its local_id is not added again; any other
                        // such row is appended at the end.
                        for (ChatMessage t : list) stored |= shown.getLocal_id().equals(t.getLocal_id());
                        if (!stored) list.add(shown);
                    }
                    // The merged list replaces the shown one and scrolls to the bottom.
                    showMessages(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * The guanpei entry shows only for a user who has filled in a guanpei profile.
     */
    private void getAnotherInfo() {
        RequestParams params = new RequestParams();
        // Same user-info request as MainActivity's, but with the other user's uid.
        params.put("uid", toUid);
        AppApi.getUserInfo(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<UserInfo> result = JSON.parseObject(responseString, new TypeReference<ResultBean<UserInfo>>() {});
                    if (result.getCode() != 0) return;
                    // Only TRUE shows the entry; null or false hides it.
                    guanpeiIcon.setVisibility(Boolean.TRUE.equals(result.getData().getHasCpAsk()) ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }
}
