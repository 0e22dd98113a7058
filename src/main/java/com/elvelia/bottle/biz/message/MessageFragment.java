/*
 * Shows the message tab: a header with the signed-in user, a notice on/off toggle, an entry to the
 * secretary inbox, and a pull-to-refresh list of conversations drawn from the App's shared chat
 * list. initWidget wires the clicks and builds the list adapter, which it also hands to App as
 * mChatAdapter so code outside the fragment can change rows. initData fetches the system
 * conversation list and the notice setting, and each onResume refreshes the header and unread
 * counts, queues an online-status push and checks for a newer secretary message. Every server call
 * goes through AppApi with a text handler that parses JSON into a ResultBean with fastjson; any
 * parse exception is routed into the same onFailure that shows a network-error toast. The hasClose
 * and joinRoomLoading flags are shared between click handlers and these asynchronous callbacks.
 */
package com.elvelia.bottle.biz.message;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.elvelia.bottle.App;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.BaseFragment;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.ChatActivity;
import com.elvelia.bottle.biz.bean.BasicEntity;
import com.elvelia.bottle.biz.bean.ChatMessage;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.biz.game.GameWebActivity;
import com.elvelia.bottle.biz.mishu.AnchorFuncActivity;
import com.elvelia.bottle.biz.mishu.MiShu1v1Activity;
import com.elvelia.bottle.biz.mishu.MiShuMessageActivity;
import com.elvelia.bottle.biz.mishu.TGFeedbackActivity;
import com.elvelia.bottle.biz.user.AccountChargeActivity;
import com.elvelia.bottle.biz.user.UserPageActivity;
import com.elvelia.bottle.nav.NavFragment;
import com.elvelia.bottle.nav.NavigationButton;
import com.elvelia.bottle.push.JWebSocketClient;
import com.elvelia.bottle.push.JWebSocketClientService;
import com.elvelia.bottle.utils.DbUtils;
import com.elvelia.bottle.utils.SPUtil;
import com.elvelia.bottle.utils.StatusBarUtils;
import com.elvelia.bottle.utils.StringUtils;
import com.elvelia.bottle.widget.photoviewer.PhotoViewerActivity;
import com.elvelia.live.bean.LiveRoom;
import com.elvelia.live.chatRoom2.RawVideoJoinRoomViewActivity;
import com.elvelia.live.liveRoom.LiveUserRoomActivity;
import com.elvelia.live.view.BaseInquiryDialog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Listens for reselection of its tab in the navigation bar; the callback does nothing here.
 */
public class MessageFragment extends BaseFragment implements NavFragment.OnNavigationReselectListener {

    /**
     * Same instance is stored in app.mChatAdapter in initWidget, so rows updated through App are
     * redrawn in this list.
     */
    private MsAdapter mAdapter;

    /**
     * These three are filled only by serviceConnection once a bind succeeds; client is copied from
     * the service's public client field at that moment.
     */
    private JWebSocketClient client;
    private JWebSocketClientService jWebSClientService;
    private JWebSocketClientService.JWebSocketClientBinder binder;

    private App app;

    @BindView(R.id.rootView)
    View rootView;

    @BindView(R.id.userAvatar)
    ImageView userAvatar;
    @BindView(R.id.userName)
    TextView userName;
    @BindView(R.id.userStatus)
    TextView userStatus;
    @BindView(R.id.xiaomishu)
    View xiaomishu;
    @BindView(R.id.friendLayout)
    View friendLayout;
    @BindView(R.id.xiaomishu_unreadCount)
    View xiaomishu_unreadCount;
    @BindView(R.id.changeNotice)
    View changeNotice;
    @BindView(R.id.startNotice)
    View startNotice;
    @BindView(R.id.list_view)
    ListView listView;
    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;

    /**
     * On connect, casts the binder to the service's own binder type, asks it for the service and
     * keeps the service's socket client.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.e("MainActivity", "服务与活动成功绑定");
            binder = (JWebSocketClientService.JWebSocketClientBinder) iBinder;

            jWebSClientService = binder.getService();
            client = jWebSClientService.client;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Disconnect only logs; binder, service and client keep the references taken on
            // connect.
            Log.e("MainActivity", "服务与活动成功断开");
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    public void onReselect(NavigationButton navigationButton) {
    }

    @Override
    protected void initWidget(View root) {
        // Must run before the adapter is built below, because the adapter reads its rows from
        // app.getChatList().
        app = (App) getActivity().getApplication();
        // Top padding equal to the status bar height keeps the header below the status bar.
        rootView.setPadding(0, StatusBarUtils.getStatusBarHeight(getActivity()), 0, 0);

        friendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FriendsActivity.class);
                startActivity(intent);
            }
        });
        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserPageActivity.class);
                startActivity(intent);
            }
        });

        // hasClose true means notices are off, so the toggle sends accept "0" when closing and "1"
        // when opening; the local flag and selected state flip at once, before the server answers,
        // and are not rolled back if the request fails.
        changeNotice.setOnClickListener(v -> {
            hasClose = !hasClose;
            changeNotice.setSelected(hasClose);
            writeUserNoticeAction(hasClose ? "0" : "1");
        });

        xiaomishu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MiShuMessageActivity.class);
                startActivity(intent);
                // The secretary badge is hidden as soon as the inbox is opened, without waiting
                // for any read confirmation.
                xiaomishu_unreadCount.setVisibility(View.INVISIBLE);
            }
        });


        // Pull-down goes through requestData(false), which may hit the server; pull-up goes
        // through requestData(true), which only reads the local database.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                requestData(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                requestData(true);
            }
        });

        // Binds one conversation row: name, avatar, time, a preview of the last message and an
        // unread badge.
        mAdapter = new MsAdapter<ChatMessage>(app.getChatList(), R.layout.bottle_chat_item) {
            @Override
            public void bindView(MsAdapter.ViewHolder holder, ChatMessage obj) {
                TextView username = (TextView) holder.getView(R.id.username);
                TextView time = (TextView) holder.getView(R.id.time);
                TextView content = (TextView) holder.getView(R.id.content);
                ImageView avatar = (ImageView) holder.getView(R.id.avatar);
                TextView unread = (TextView) holder.getView(R.id.unreadCount);
                username.setText(obj.getAnother_name());

                // The avatar is loaded only when a URL is present; if loading fails, the fallback
                // is man_avatar when another_sex is "1" and woman_avatar for any other value.
                if (obj.getAnother_avatar() != null) {
                    Glide.with(MessageFragment.this.mContext)
                            .load(obj.getAnother_avatar())
                            .error(obj.getAnother_sex().equals("1") ? R.drawable.man_avatar : R.drawable.woman_avatar)
                            .into(avatar);
                }

                time.setText(StringUtils.formatChatTime(obj.getLast_time()));

                String contentText = obj.getContent();
                // Message types "2", "3" and "4" replace the body with a fixed bracketed label;
                // every other type shows the raw content.
                if (obj.getType().equals("2")) contentText = "[图片]";
                else if (obj.getType().equals("3")) contentText = "[表情]";
                else if (obj.getType().equals("4")) contentText = "[语音]";

                // The prefix is applied after the label choice, so a type "2" row with prefix "A:"
                // reads "A:" followed by the label.
                if (obj.getPrefix_title() != null && !obj.getPrefix_title().isEmpty()) {
                    contentText = obj.getPrefix_title() + contentText;
                }

                content.setText(contentText);

                // Reset first so a reused row view does not keep the badge of a previous item;
                // counts above 99 show "99+", so 150 shows "99+" while 42 shows "42".
                unread.setVisibility(View.GONE);
                if (obj.getUnread() > 0) {
                    unread.setVisibility(View.VISIBLE);
                    if (obj.getUnread() > 99) {
                        unread.setText("99+");
                    } else {
                        unread.setText(Integer.toString(obj.getUnread()));
                    }
                }
            }
        };

        app.mChatAdapter = mAdapter;
        listView.setAdapter(mAdapter);
        // Rows without a chat id are ignored; "-2" opens the system message screen and clears that
        // row's unread count through App; "-1" and "-3" match empty branches; any other id opens
        // ChatActivity with both user ids, the chat id and the other party's avatar, name and sex.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ChatMessage item = (ChatMessage) mAdapter.getmData().get(position);
            if (item.getChat_id() == null) {
                return;
            }

            if (item.getChat_id().equals("-1")) {

            } else if (item.getChat_id().equals("-2")) {
                Intent intent = new Intent(mContext, SystemMessageActivity.class);
                startActivity(intent);
                app.updateChatItemUnread("-2");
            } else if (item.getChat_id().equals("-3")) {

            } else {
                Intent intent = new Intent(mContext, ChatActivity.class);
                intent.putExtra("from_uid", item.getUser_id());
                intent.putExtra("to_uid", item.getAnother_id());
                intent.putExtra("chat_id", item.getChat_id());
                intent.putExtra("user_avatar", item.getUser_avatar());
                intent.putExtra("another_avatar", item.getAnother_avatar());
                intent.putExtra("another_name", item.getAnother_name());
                intent.putExtra("another_sex", item.getAnother_sex());
                startActivity(intent);
            }
        });

        // Long press on a row with no chat id or on the system row "-2" consumes the event without
        // a menu, so those rows cannot be deleted; other rows get a one-item dialog whose only
        // choice deletes that conversation. Returning true stops the ordinary click from also
        // firing.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final ChatMessage chatMessage = (ChatMessage) mAdapter.getmData().get(position);
                if (chatMessage.getChat_id() == null || chatMessage.getChat_id().equals("-2")) return true;
                String[] items = new String[]{"删除对话"};
                new AlertDialog.Builder(mContext)
                        .setTitle("")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteUserChat(chatMessage.getChat_id(), position);
                            }
                        })
                        .show();
                return true;
            }
        });
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // The "init" tag tells the server this is the first load; requestData sends "refresh"
        // instead.
        getCpSystemChatList("init");
        getUserNoticeAction();
    }

    /**
     * Returns early while App has no user info, leaving the header as it was; the status text is
     * fixed whenever it does run.
     */
    public void setUserStatusBar() {
        UserInfo userInfo = app.getUserInfo();
        if (userInfo == null) return;
        Glide.with(mContext)
                .load(userInfo.getAvatar())
                .placeholder(R.color.colorImageGray)
                .into(userAvatar);

        userName.setText(userInfo.getName());
        userStatus.setText("当前在线");
    }

    /**
     * Writes the adapter's current rows back into App, for example after load-more has appended
     * rows.
     */
    public void saveListToApp() {
        app.setChatList(mAdapter.getmData());
    }

    private void notifyChatListChanged(String tag) {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Time of the last server refresh in milliseconds; starting at 0 makes the first pull-down
     * always fetch.
     */
    long lastClickTime = 0;

    /**
     * 请求数据
     *
     * @param pre 是否是上拉加载更多
     */
    private void requestData(Boolean pre) {
        // A pull-down reaches the server only if more than 30 minutes (1,800,000 ms) have passed
        // since the last one, so pulling 10 minutes after a fetch just closes the spinner.
        if (!pre) {
            // 下拉刷新数据
            if ((System.currentTimeMillis() - lastClickTime) > 30 * 60 * 1000) {
                lastClickTime = System.currentTimeMillis();
                getCpSystemChatList("refresh");
            }
        } else {
            // 上拉添加更多数据
            ChatMessage lastItem = (ChatMessage) mAdapter.getItem(mAdapter.getCount() - 1);
            if (lastItem != null) {
                mAdapter.addmData(DbUtils.initChatList(lastItem.getLast_time_mill(), 70, lastItem.getUser_id()));
            }
        }
        // Both spinners are closed right away on every path, before any server reply arrives,
        // since the refresh result is merged asynchronously.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }


    /**
     * Each returned conversation is passed one at a time to app.addChatItemSys; this method itself
     * does not notify the adapter.
     */
    public void getCpSystemChatList(String tag) {
        RequestParams params = new RequestParams();
        params.put("tag", tag);

        AppApi.getCpSystemChatListV2(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<ArrayList<ChatMessage>> result = JSON.parseObject(responseString,
                            new TypeReference<ResultBean<ArrayList<ChatMessage>>>() {
                            });

                    for (ChatMessage item : result.getData()) {
                        app.addChatItemSys(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse error, including a response without a data list, ends in the same
                    // network-error toast as a failed request.
                    onFailure(statusCode, headers, responseString, e);
                }

            }
        });
    }


    /**
     * Loads the notice setting: data true means notices are accepted, so the toggle is unselected
     * and hasClose false; false gives the opposite, matching the mapping used by the toggle click.
     */
    public void getUserNoticeAction() {
        AppApi.getUserNoticeAction(new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> myresult = JSON.parseObject(responseString,
                            new TypeReference<ResultBean<Boolean>>() {
                            });

                    if (myresult.getData()) {
                        changeNotice.setSelected(false);
                        hasClose = false;
                    } else {
                        changeNotice.setSelected(true);
                        hasClose = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * Sends the toggle's choice as accept "1" or "0"; only parse errors in the reply are surfaced,
     * as a toast.
     */
    public void writeUserNoticeAction(String accept) {
        RequestParams params = new RequestParams();
        params.put("accept", accept);
        AppApi.writeUserNoticeAction(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> myresult = JSON.parseObject(responseString,
                            new TypeReference<ResultBean<Boolean>>() {
                            });

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        StatusBarUtils.setStatusColor(getActivity(), true, true, R.color.colorPrimary);

        // Runs on every return to the tab: header first, then unread counts from MainActivity,
        // then the delayed online-status push, then the secretary check.
        setUserStatusBar();
        requestUnreadStatus();
        changeOnlineStatus();
        checkNewMessage();
    }

    /**
     * Asks only for the time of the latest secretary message and compares it with
     * LAST_READ_PRIVATE_TIME; a dialog is prepared when nothing has been stored yet or the server
     * time is later than the stored one.
     */
    public void checkNewMessage() {
        RequestParams params = new RequestParams();
        params.put("only_time", 1);

        AppApi.getPrivateNoticeList(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<BasicEntity> result = JSON.parseObject(responseString,
                            new TypeReference<ResultBean<BasicEntity>>() {
                            });
                    // No data means nothing to show; a non-zero code is also ignored silently.
                    if (result.getData() == null) return;

                    if (result.getCode() == 0) {
                        BasicEntity obj = result.getData();
                        String currentTime = obj.getCreate_time();
                        String lastTime = SPUtils.getInstance().getString("LAST_READ_PRIVATE_TIME", "");
                        if (lastTime.isEmpty()) {
                            goPrivateMessage(obj);
                        } else {
                            // The stored value comes from writeSystemNoticeRead, so both sides are
                            // server times; a positive difference, such as stored 10:00 and
                            // current 10:05, counts as new, while zero or negative means already
                            // read.
                            long freeMinutes = StringUtils.calDateDifferent(lastTime, currentTime);
                            if (freeMinutes > 0) {
                                goPrivateMessage(obj);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });

    }

    /**
     * Shows the secretary badge and builds a dialog with the message content; both buttons mark
     * the message read, and only the right-hand button then acts on its type.
     */
    private void goPrivateMessage(BasicEntity obj) {
        xiaomishu_unreadCount.setVisibility(View.VISIBLE);
        BaseInquiryDialog baseInquiryDialog = new BaseInquiryDialog(mContext, false);
        baseInquiryDialog.setMsgTitle("小秘书信息");
        baseInquiryDialog.setMsgContent(obj.getContent());
        baseInquiryDialog.setLeftButtonContent("忽略");
        baseInquiryDialog.setRightButtonContent("前往查看");

        baseInquiryDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseInquiryDialog.dismiss();
                writeSystemNoticeRead();
            }
        });
        baseInquiryDialog.setSureListener(v -> {
            baseInquiryDialog.dismiss();
            writeSystemNoticeRead();
            handleActionByMsgType(obj);
        });
    }

    /**
     * Dispatches on message_type; any value not listed just toasts, and a null type would throw on
     * the first comparison.
     */
    private void handleActionByMsgType(BasicEntity obj) {
        if (obj.getMessage_type().equals("video")) {
            Intent intent = new Intent(mContext, RawVideoJoinRoomViewActivity.class);
            startActivity(intent);
        } else if (obj.getMessage_type().equals("call")) {
            Intent intent = new Intent(mContext, MiShu1v1Activity.class);
            intent.putExtra("shareType", "4");
            startActivity(intent);
        } else if (obj.getMessage_type().equals("live")) {
            liveJoinRoom();
        } else if (obj.getMessage_type().equals("share")) {
            Intent intent = new Intent(mContext, TGFeedbackActivity.class);
            intent.putExtra("shareType", "4");
            startActivity(intent);
        } else if (obj.getMessage_type().equals("anchor")) {
            Intent intent = new Intent(mContext, AnchorFuncActivity.class);
            startActivity(intent);
        } else if (obj.getMessage_type().equals("out_link")) {
            // Plain external links open detail_src as given; the "_token" variant and "in_link"
            // first pass it through getTokenUrl so the session key travels with it.
            Uri uri = Uri.parse(obj.getDetail_src());
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        } else if (obj.getMessage_type().equals("out_link_token")) {
            Uri uri = Uri.parse(getTokenUrl(obj.getDetail_src()));
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        } else if (obj.getMessage_type().equals("open_image")) {
            // PhotoViewerActivity receives a single-path list with start position 0.
            ArrayList<String> paths = new ArrayList<String>() {{
                add(obj.getDetail_src());
            }};
            Intent intent = new Intent(mContext, PhotoViewerActivity.class);
            intent.putStringArrayListExtra("paths", paths);
            intent.putExtra("position", 0);
            mContext.startActivity(intent);
        } else if (obj.getMessage_type().equals("in_link")) {
            Intent intent = new Intent(mContext, GameWebActivity.class);
            intent.putExtra("url", getTokenUrl(obj.getDetail_src()));
            intent.putExtra("title", obj.getTitle());
            startActivity(intent);
        } else if (obj.getMessage_type().equals("page_mishu")) {
            Intent intent = new Intent(mContext, MiShuMessageActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(mContext, "已读", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * joinRoomLoading drops repeated calls while a join request is pending; every path through the
     * callbacks clears it again.
     */
    public void liveJoinRoom() {
        if (joinRoomLoading) return;
        joinRoomLoading = true;
        RequestParams params = new RequestParams();
        params.put("room_type", "live_video");
        AppApi.liveJoinRoom(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                // Failure shows the raw response body instead of a fixed message.
                Toast.makeText(mContext, responseString, Toast.LENGTH_SHORT).show();
                joinRoomLoading = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<LiveRoom> result = JSON.parseObject(responseString,
                            new TypeReference<ResultBean<LiveRoom>>() {
                            });

                    // Cleared right after parsing so both the error dialog path and the launch
                    // path leave it false; a parse exception reaches onFailure, which clears it
                    // too.
                    joinRoomLoading = false;

                    // A non-zero code shows the server's message with a cancel button and a
                    // recharge button that opens AccountChargeActivity.
                    if (result.getCode() != 0) {
                        BaseInquiryDialog baseInquiryDialog = new BaseInquiryDialog(mContext, false);
                        baseInquiryDialog.setMsgTitle("提示");
                        baseInquiryDialog.setMsgContent(result.getMsg());
                        baseInquiryDialog.setLeftButtonContent(getString(R.string.liveshow_btn_cancle));
                        baseInquiryDialog.setRightButtonContent("充值");
                        baseInquiryDialog.setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                baseInquiryDialog.dismiss();
                            }
                        });
                        baseInquiryDialog.setSureListener(v -> {
                            baseInquiryDialog.dismiss();
                            Intent intent = new Intent(mContext, AccountChargeActivity.class);
                            startActivity(intent);
                        });
                        return;
                    }

                    // Every field the live room needs is copied from the returned LiveRoom into
                    // extras.
                    Intent intent = new Intent(mContext, LiveUserRoomActivity.class);
                    intent.putExtra("roomTimeId", result.getData().getId());
                    intent.putExtra("token", result.getData().getToken());
                    intent.putExtra("userId", result.getData().getUserId());
                    intent.putExtra("userName", result.getData().getUserName());
                    intent.putExtra("userAvatar", result.getData().getUserAvatar());
                    intent.putExtra("userDiamond", result.getData().getUserDiamond());
                    intent.putExtra("roomId", result.getData().getRoomId());
                    intent.putExtra("streamId", result.getData().getStreamId());
                    intent.putExtra("anchorStreamId", result.getData().getAnchorStreamId());
                    intent.putExtra("anchorId", result.getData().getAnchorId());

                    mContext.startActivity(intent);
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
     * Appends skeyName=skey from SPUtil to the URL, joined with "&" when it already has a query
     * and "?" otherwise: "page" becomes "page?k=v" and "page?a=1" becomes "page?a=1&k=v", where k
     * and v are the stored name and value.
     */
    private String getTokenUrl(String url) {
        String skeyName = (String) SPUtil.get(mContext, "skeyName", "");
        String skey = (String) SPUtil.get(mContext, "skey", "");
        String token = skeyName + "=" + skey;
        if (url.contains("?")) {
            return url + "&" + token;
        } else {
            return url + "?" + token;
        }
    }

    /**
     * Stores the server's current time, not the device clock, as LAST_READ_PRIVATE_TIME so that
     * checkNewMessage compares server times with server times; a non-zero code keeps the old
     * value.
     */
    private void writeSystemNoticeRead() {
        AppApi.getCurrentTime(new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<String> result = JSON.parseObject(responseString,
                            new TypeReference<ResultBean<String>>() {
                            });
                    if (result.getCode() != 0) return;
                    String lastReadTime = result.getData();
                    SPUtils.getInstance().put("LAST_READ_PRIVATE_TIME", lastReadTime);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * hasClose true means notices are switched off; it starts false until getUserNoticeAction
     * answers.
     */
    Boolean hasClose = false;
    Boolean joinRoomLoading = false;

    /**
     * Waits 5 seconds, then sends an im_code 2 "change_online_status" message with chat id "0" and
     * empty strings in the other fields through app.sendMsg; each onResume queues one more.
     */
    public void changeOnlineStatus() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setIm_code(2);
                chatMessage.setPush_type("change_online_status");
                chatMessage.setChat_id("0");
                chatMessage.setGi_uid("");
                chatMessage.setTo_uid("");
                chatMessage.setContent("");
                chatMessage.setType("");
                chatMessage.setSize("");
                chatMessage.setLocal_id("");

                app.sendMsg(chatMessage);
            }
        }, 5000);
    }

    /**
     * Delegates to MainActivity; requireNonNull throws if the fragment is no longer attached.
     */
    public void requestUnreadStatus() {
        ((MainActivity) Objects.requireNonNull(getActivity())).requestUnreadStatus();
    }

    /**
     * Removes the conversation from the local database first, then the row at position from the
     * adapter, then refreshes unread counts so the totals match.
     */
    public void deleteUserChat(String chatId, int position) {
        DbUtils.deleteChatList(chatId);
        mAdapter.remove(position);
        requestUnreadStatus();
    }
}
