package com.elvelia.bottle.biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.flyco.tablayout.SlidingScaleTabLayout;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.BaseFragment;
import com.elvelia.bottle.biz.bean.ChatMessage;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.dynamic.BitmapProviderFactory;
import com.elvelia.bottle.biz.dynamic.DynamicNoticeActivity;
import com.elvelia.bottle.biz.dynamic.HeartFragment;
import com.elvelia.bottle.biz.dynamic.NearFragment;
import com.elvelia.bottle.biz.dynamic.RecommendFragment;
import com.elvelia.bottle.biz.dynamic.ShowFragment;
import com.elvelia.bottle.nav.NavFragment;
import com.elvelia.bottle.nav.NavigationButton;
import com.elvelia.bottle.utils.StatusBarUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sum.slike.SuperLikeLayout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DynamicFragment extends BaseFragment implements NavFragment.OnNavigationReselectListener {

    @BindView(R.id.rootView)
    View rootView;
    @BindView(R.id.tablayout)
    SlidingScaleTabLayout tabLayout;
    @BindView(R.id.viewpager_dynamic)
    ViewPager viewPager;
    private List<Fragment> list;    // 代表我们viewpager中要显示的fragment
    private MyAdapter adapter;      // viewpager的适配器
    private String[] titles = {"心动", "推荐", "附近", "show我"};  // 顶部的标签

    @BindView(R.id.release)
    View releaseBtn;
    @BindView(R.id.super_like_layout)
    SuperLikeLayout superLikeLayout;

    @BindView(R.id.noticeLy)
    View noticeLy;
    @BindView(R.id.unreadCount)
    TextView unreadCount;

    private BroadcastReceiver mReceiver;
    private ChatMessageReceiver chatMessageReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dynamic;
    }

    @Override
    protected void initWidget(View root) {

        // Top padding equals the status bar height, so content starts below the status bar.
        rootView.setPadding(0, StatusBarUtils.getStatusBarHeight(getActivity()), 0, 0);
        // 加载碎片
        list = new ArrayList<>();
        // The order here has to match titles: index 0 is 心动, 1 is 推荐, 2 is 附近, 3 is show我.
        list.add(new HeartFragment());
        list.add(new RecommendFragment());
        list.add(new NearFragment());
        list.add(new ShowFragment());

        // 使用 Activity 的 FragmentManager
        adapter = new MyAdapter(getActivity().getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);

        releaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mContext, ReleaseActivity.class);
                startActivity(intent);
            }
        });

        superLikeLayout.setProvider(BitmapProviderFactory.getHDProvider(mContext));

        noticeLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mContext, DynamicNoticeActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        doRegisterReceiver();
    }

    @Override
    public void onDestroy() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mContext.unregisterReceiver(chatMessageReceiver);
            mReceiver = null;
            chatMessageReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatusBarUtils.setStatusColor(getActivity(),true,true, R.color.colorPrimary);
        // The badge count is fetched again on every resume, so it stays current after returning
        // from other screens.
        getDynamicNoticeUnreadCount();
    }

    public void getDynamicNoticeUnreadCount(){
        RequestParams params = new RequestParams();
        AppApi.getDynamicNoticeUnreadCount(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<String> resultBean = JSON.parseObject(responseString,new TypeReference<ResultBean<String>>(){});
                    // A nonzero code returns without touching the badge, which keeps its previous
                    // state.
                    if (resultBean.getCode() != 0){
                        return;
                    }
                    // If data is null or not a number, this throws; the catch then routes to
                    // onFailure and shows the network error toast.
                    if (Integer.parseInt(resultBean.getData()) > 0){
                        unreadCount.setVisibility(View.VISIBLE);
                        unreadCount.setText(resultBean.getData());
                    }else{
                        unreadCount.setVisibility(View.GONE);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    private void doRegisterReceiver() {
        if (mReceiver != null) {
            return;
        }

        // RECEIVER_NOT_EXPORTED means broadcasts from other apps do not reach this receiver.
        IntentFilter filter = new IntentFilter("com.elvelia.bottle.broadcast");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msgType = intent.getStringExtra("message");
                String x = intent.getStringExtra("x");
                String y = intent.getStringExtra("y");
                try{
                    // A null message extra makes the switch throw. The catch below swallows it.
                    switch (msgType) {
                        case "release-ok":
                            // Switches to tab 1 (推荐) after a one-second delay.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    tabLayout.setCurrentTab(1);
                                }
                            }, 1000);
                            break;
                        case "like-ok":

                            int[] location = new int[2];
                            superLikeLayout.getLocationOnScreen(location);

                            int mx = Integer.parseInt(x);
                            // x is used as is, but y goes from screen coordinates to the layout's
                            // own: with y=900 and the layout top at 200, the launch y is 700. This
                            // assumes the layout's left edge is at screen x=0.
                            int my = Integer.parseInt(y)-location[1];

                            superLikeLayout.launch(mx,my);

                            break;
                        case "dynamic_notice":
                            String userId = intent.getStringExtra("user_id");
                            ChatMessage message = new ChatMessage();
                            message.setPush_type("dynamic_notice");
                            message.setTo_uid(userId);
                            String msg = JSON.toJSONString(message);
                            ((MainActivity) Objects.requireNonNull(getActivity())).jWebSClientService.sendMsg(msg);
                            break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        ContextCompat.registerReceiver(mContext, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter chatFilter = new IntentFilter("com.xch.servicecallback.content.piaoliu");
        chatMessageReceiver = new ChatMessageReceiver();
        ContextCompat.registerReceiver(mContext, chatMessageReceiver, chatFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 适配器, 决定我们viewpager中显示什么碎片。返回什么标题
     */
    class MyAdapter extends FragmentPagerAdapter {

        /**
         * Constructor.
         *
         * @param fm the FragmentManager to use.
         */
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    public void onReselect(NavigationButton navigationButton) {

    }

    private class ChatMessageReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            // Parsing happens outside the try, so malformed JSON here is not caught by this
            // receiver.
            ChatMessage chatMessage = JSON.parseObject(message, new TypeReference<ChatMessage>() {});
            try {
                String push_type = chatMessage.getPush_type();
                // A null push_type throws inside the try and is only logged. Other push types are
                // ignored.
                switch (push_type) {
                    case "dynamic_notice":
                        String dynamic_notice_count = chatMessage.getDynamic_notice_count();
                        // A count that is null, empty, zero or negative hides the badge. A
                        // non-numeric count throws and the badge is left unchanged.
                        if(dynamic_notice_count == null || dynamic_notice_count.isEmpty() || Integer.parseInt(dynamic_notice_count) <= 0){
                            unreadCount.setVisibility(View.GONE);
                        }else{
                            unreadCount.setVisibility(View.VISIBLE);
                            unreadCount.setText(chatMessage.getDynamic_notice_count());
                        }
                        break;
                }
            }catch (Exception e){
                Log.i("PUSH_ERROR",e.getMessage());
            }
        }
    }
}
