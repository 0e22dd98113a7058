/*
 * Holds process-wide state for the app: the logged-in user, product and price info, online users,
 * and a newest-first conversation list mirrored into the local database through DbUtils. onCreate
 * sets up the LitePal database, the HTTP client, the downloader, Glide image loading for the
 * Phoenix picker, and an on-disk HTTP response cache. initService starts and binds the websocket
 * service and registers a broadcast receiver, and that receiver turns JSON pushes into ChatMessage
 * objects and feeds them to addChatItem. sendMsg works only after the service binding has
 * connected, and initChatList needs userInfo set first because it reads the user id.
 */
package com.elvelia.bottle;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.http.HttpResponseCache;
import android.os.IBinder;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.mapapi.SDKInitializer;
import com.bumptech.glide.Glide;
import com.guoxiaoxing.phoenix.core.listener.ImageLoader;
import com.guoxiaoxing.phoenix.picker.Phoenix;
import com.elvelia.bottle.api.ApiHttpClient;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.bean.ChatMessage;
import com.elvelia.bottle.biz.bean.CpChargeSettingEntity;
import com.elvelia.bottle.biz.bean.PageBean;
import com.elvelia.bottle.biz.bean.Product;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.location.LocationService;
import com.elvelia.bottle.push.JWebSocketClient;
import com.elvelia.bottle.push.JWebSocketClientService;
import com.elvelia.bottle.utils.BizUtils;
import com.elvelia.bottle.utils.DbUtils;
import com.elvelia.bottle.utils.NotificationHelper;
import com.liulishuo.filedownloader.FileDownloader;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.litepal.LitePal;

public class App extends Application {

    public double lat;
    public double lng;
    public LocationService locationService;
    static {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            // Registered in a static block so the factory is in place before any
            // SmartRefreshLayout is built; each layout that has no header of its own gets a
            // MaterialHeader in the two theme colours.
            MaterialHeader header = new MaterialHeader(context);
            header.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorAccent);//设置Header颜色
            return header;
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> {
            //指定为经典Footer
            ClassicsFooter.REFRESH_FOOTER_FINISH = "";
            // The finish label is a static field shared by every ClassicsFooter, so it is blanked
            // before each footer is created.
            return new ClassicsFooter(context);
        });
    }

    private Context mContext;

    /**
     * 登录的用户信息
     */
    private UserInfo userInfo;
    private Product productInfo;
    /**
     * Id of the conversation now open, with empty meaning none; the receiver and addChatItem
     * compare it to decide whether to post a notification and whether the unread count grows.
     */
    public String curChatId = "";
    /**
     * One row per chat id, newest first, backing mChatAdapter, which is redrawn after each change
     * made here.
     */
    private ArrayList<ChatMessage> chatList = new ArrayList<>();
    private PageBean pageBean = new PageBean(1,12,"");
    //消息适配器
    public MsAdapter mChatAdapter;
    /**
     * Makes initChatList load from the database only once; setHasInit(false) allows another load.
     */
    private Boolean hasInit = false;
    private ArrayList<UserInfo> onlineUserList = new ArrayList<>();
    private CpChargeSettingEntity priceInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        LitePal.initialize(this);
        // Opening the database at once makes LitePal create its tables at startup instead of on
        // the first DbUtils call.
        LitePal.getDatabase();
        ApiHttpClient.init(this);
        FileDownloader.init(this);
        Phoenix.config().imageLoader(new ImageLoader() {
            @Override
            public void loadImage(Context context, ImageView imageView, String imagePath, int defaultImageResId) {
                Glide.with(context).load(imagePath).into(imageView);
            }
        });

        File httpCacheDir = new File(mContext.getExternalCacheDir(), "cache_http");

        try {
            // A 1024*1024*128 = 134,217,728 byte (128 MiB) cache for HttpURLConnection responses;
            // if install fails, the error is only printed and the app runs uncached.
            HttpResponseCache.install(httpCacheDir, 1024*1024*128);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept apart from onCreate, so the location service and the Baidu map SDK are set up only when
     * a caller asks for them.
     */
    public void initApp() {
        // -----------location config ------------
        locationService = new LocationService(getApplicationContext());
        SDKInitializer.initialize(getApplicationContext());
    }

    private JWebSocketClientService jWebSClientService;
    private JWebSocketClient client;
    private ChatMessageReceiver chatMessageReceiver;
    private JWebSocketClientService.JWebSocketClientBinder binder;

    /**
     * Starting the service before binding keeps it running on its own after an unbind; binding
     * supplies the binder that sendMsg needs, and the receiver brings pushes back into the chat
     * list.
     */
    public void initService() {
        startJWebSClientService();
        bindService();
        doRegisterReceiver();
    }

    /**
     * 启动服务（websocket客户端服务）
     */
    private void startJWebSClientService() {
        Intent intent = new Intent(mContext, JWebSocketClientService.class);
        startService(intent);
    }

    /**
     * 绑定服务（websocket客户端服务）
     */
    private void bindService() {
        Intent bindIntent = new Intent(mContext, JWebSocketClientService.class);
        bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    private void doRegisterReceiver() {
        chatMessageReceiver = new App.ChatMessageReceiver();
        // Only broadcasts with this action reach the receiver, and RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from inside this app.
        IntentFilter filter = new IntentFilter("com.xch.servicecallback.content.piaoliu");
        ContextCompat.registerReceiver(this, chatMessageReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Serialises the message with fastjson and passes the text to the bound service;
     * jWebSClientService is set only in onServiceConnected.
     */
    public void sendMsg(ChatMessage o) {
        String aa = JSON.toJSONString(o);
        jWebSClientService.sendMsg(aa);
    }

    /**
     * 用于接受Service推送过来消息
     */
    private class ChatMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String content = intent.getStringExtra("message");
            ChatMessage message = JSON.parseObject(content, new TypeReference<ChatMessage>() {
            });
            try {
                // For "say", one message is merged and a notification appears only when its chat
                // is not open and the app is in the background. For "off_line_message", each entry
                // of the batch is merged in order, and since each merge moves its chat to index 0,
                // the last entry ends up on top. Any exception, including a null push type, is
                // only logged.
                switch (message.getPush_type()){
                    case "say":
                        addChatItem(message);
                        if (!curChatId.equals(message.getChat_id()) && NotificationHelper.isBackground(context)) {
                            NotificationHelper.show(context, message);
                        }
                        break;
                    case "off_line_message":
                        if (message.getList() != null) {
                            for (ChatMessage t: message.getList()) {
                                addChatItem(t);
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.i("PUSH_ERROR", e.getMessage());
            }
        }

    }

    /**
     * websocket服务的sevice连接对象
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("MainActivity", "服务与活动成功绑定");
            // Keeps both the binder and the service instance so that sendMsg can reach the socket.
            binder = (JWebSocketClientService.JWebSocketClientBinder) service;
            jWebSClientService = binder.getService();
            client = jWebSClientService.client;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("MainActivity", "服务与活动成功断开");
        }
    };

    /**
     * 初始化消息列表
     * */
    public void initChatList() {
        if (hasInit) return;
        initForceChatList();
        hasInit = true;
        return;
    }

    /**
     * 初始化消息列表
     * */
    public void initForceChatList() {
        // Replaces the in-memory list with the rows read from the database for the logged-in user;
        // userInfo must not be null.
        chatList.clear();
        chatList.addAll(DbUtils.initChatList(0L, 70, userInfo.getId()));
        if (mChatAdapter != null) {
            mChatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 添加一个消息到列表中
     * */
    public void addChatItem(ChatMessage m) {
        // A new chat id is put at the top with unread 1. An existing row takes the new message's
        // id, time, content and type, its unread count goes up by one unless that chat is open
        // (then it is reset to 0), and the row moves to the top. Example: list [A,B,C] with A open
        // and a message for C at unread 2 gives C unread 3 and list [C,A,B].
        String appendChatId = m.getChat_id();
        Integer findIndex = BizUtils.findIndexByChatId(getChatList(), appendChatId);
        if (findIndex.equals(-1)) {
            m.setUnread(1);
            chatList.add(0, m);
        } else {
            ChatMessage row = chatList.get(findIndex);
            row.setLast_id(m.getMessage_id());
            row.setLast_time(m.getLast_time());
            row.setLast_time_mill(m.getLast_time_mill());
            row.setContent(m.getContent());
            row.setType(m.getType());
            if (!curChatId.equals(appendChatId)) {
                row.setUnread(row.getUnread() + 1);
            } else {
                row.setUnread(0);
            }
            // intValue() picks remove(int index); passing the Integer would call remove(Object)
            // and remove nothing.
            chatList.remove(findIndex.intValue());
            chatList.add(0, row);
        }
        if (mChatAdapter != null) {
            mChatAdapter.notifyDataSetChanged();
        }
        // 数据库
        DbUtils.appendChatList(m);
        DbUtils.appendChatMessage(m);
    }

    /**
     * Unlike addChatItem, an existing row changes only if the message is newer by last_time_mill,
     * the open chat is not checked, and the message history is not written. Example: a row at 1000
     * and a message at 900 leave the list unchanged, but appendChatList still runs.
     */
    public void addChatItemSys(ChatMessage m) {
        String appendChatId = m.getChat_id();
        Integer findIndex = BizUtils.findIndexByChatId(getChatList(), appendChatId);
        if (findIndex.equals(-1)) {
            m.setUnread(1);
            chatList.add(0, m);
        } else {
            ChatMessage row = chatList.get(findIndex);
            if (m.getLast_time_mill() > row.getLast_time_mill()) {
                row.setLast_id(m.getMessage_id());
                row.setLast_time(m.getLast_time());
                row.setLast_time_mill(m.getLast_time_mill());
                row.setContent(m.getContent());
                row.setType(m.getType());
                row.setUnread(row.getUnread() + 1);
                chatList.remove(findIndex.intValue());
                chatList.add(0, row);
            }
        }
        if (mChatAdapter != null) {
            mChatAdapter.notifyDataSetChanged();
        }
        // 数据库
        DbUtils.appendChatList(m);
    }

    /**
     * 更改消息列表
     * */
    public void updateChatItemUnread(String chatId)
    {
        // The database is cleared first, so the unread count is reset there even when the chat is
        // not in the in-memory list.
        DbUtils.setChatListUnread(chatId);

        Integer findIndex = BizUtils.findIndexByChatId(getChatList(), chatId);
        if (findIndex.equals(-1)) {
            return;
        }
        ChatMessage row = getChatList().get(findIndex);
        row.setUnread(0);
        chatList.set(findIndex, row);

        if (mChatAdapter != null) {
            mChatAdapter.notifyDataSetChanged();
        }
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public Product getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(Product productInfo) {
        this.productInfo = productInfo;
    }

    public ArrayList<ChatMessage> getChatList() {
        return chatList;
    }

    public void setChatList(ArrayList<ChatMessage> chatList) {
        this.chatList = chatList;
    }

    public PageBean getPageBean() {
        return pageBean;
    }

    public void setPageBean(PageBean pageBean) {
        this.pageBean = pageBean;
    }

    public ArrayList<UserInfo> getOnlineUserList() {
        return onlineUserList;
    }

    public void setOnlineUserList(ArrayList<UserInfo> onlineUserList) {
        this.onlineUserList = onlineUserList;
    }

    public CpChargeSettingEntity getPriceInfo() {
        return priceInfo;
    }

    public void setPriceInfo(CpChargeSettingEntity priceInfo) {
        this.priceInfo = priceInfo;
    }

    public Boolean getHasInit() {
        return hasInit;
    }

    public void setHasInit(Boolean hasInit) {
        this.hasInit = hasInit;
    }
}
