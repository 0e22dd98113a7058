/*
 * Shows a paged list from the shared friend list view, always requested with love_me set to true,
 * for the first load, pull-to-refresh and load-more. Once the first request is sent, it waits 300
 * ms and calls writeLoveUnreadCount, whose reply is only checked and never applied. The submit
 * button opens VipActivity and is hidden when the cached user info reports super VIP. onCreate
 * must set the layout and bind views before initWidget and initData, because both use the bound
 * fields.
 */
package com.elvelia.bottle.biz.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvelia.bottle.App;
import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.message.BasicFriendListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import cz.msebera.android.httpclient.Header;

public class LoveMeActivity extends BasicActivity {

    /**
     * Every list request from this screen goes through this view's requestData.
     */
    @BindView(R.id.basicListView)
    BasicFriendListView basicListView;

    @BindView(R.id.submit)
    View submit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_love_me);
        setTitle("心动我的人");
        ButterKnife.bind(this);
        initWidget();
        initData();
    }


    public void initWidget() {
        RefreshLayout refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);


        // Refresh and load-more send the same love_me param and differ only in the first argument
        // to requestData: false here, as in initData, and true for load-more.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                RequestParams params = new RequestParams();
                params.put("love_me", true);
                basicListView.requestData(false, params);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                RequestParams params = new RequestParams();
                params.put("love_me", true);
                basicListView.requestData(true, params);
            }
        });


        basicListView.setRefreshLayout(refreshLayout);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, VipActivity.class);
                // index is put as the String "1" and charge_index as the int 3, so VipActivity
                // must read them with getStringExtra and getIntExtra respectively.
                intent.putExtra("index", "1");
                intent.putExtra("charge_index", 3);
                startActivity(intent);
            }
        });

        App application = (App) getApplication();
        // Checked once at creation, so a VIP change while this screen stays open does not hide the
        // button until the activity is created again.
        if (application.getUserInfo().getHasVipSuper()) {
            submit.setVisibility(View.GONE);
        } else {
            submit.setVisibility(View.VISIBLE);
        }

    }

    public void initData() {
        RequestParams params = new RequestParams();
        params.put("love_me", true);
        basicListView.requestData(false, params);

        //300毫秒后更新红点
        new Handler().postDelayed(new Runnable() {
            public void run() {
                writeLoveUnreadCount();
            }
        }, 300);
    }

    public void writeLoveUnreadCount() {
        RequestParams params = new RequestParams();
        // Sends empty params; the reply is parsed as a ResultBean of Integer only to check the
        // code, and a nonzero code returns without any message.
        AppApi.writeLoveUnreadCount(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {

                    ResultBean<Integer> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<Integer>>() {
                    });
                    if (resultBean.getCode() != 0) {
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A malformed reply is routed to onFailure, so it shows the same network-error
                    // toast as a failed request.
                    onFailure(statusCode, headers, responseString, ex);
                }
            }
        });
    }

}
