/*
 * Recent-visitors screen: two BasicFriendListView lists load visit data under one refresh layout,
 * and a button leads to the membership screen. The plain list sends empty params, and the ranking
 * list sends has_rank. initData starts both loads and fetches the user's info, which decides
 * whether the button shows. Three hundred milliseconds later it calls writeVisitUnreadCount. The
 * plain list's success callback writes the visit count into the title.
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
import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.biz.message.BasicFriendListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import cz.msebera.android.httpclient.Header;

public class VisitMeActivity extends BasicActivity {

    /**
     * This list gets the refresh layout, load-more and the title callback; the ranking list only
     * loads at start and on refresh.
     */
    @BindView(R.id.basicListView)
    BasicFriendListView basicListView;

    @BindView(R.id.rankingListView)
    BasicFriendListView rankingListView;

    @BindView(R.id.submit)
    View submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_me);
        setTitle("最近来访");
        ButterKnife.bind(this);
        initWidget();
        initData();
    }

    public void initWidget() {
        // Looked up directly rather than bound; both listeners below and basicListView share this
        // one instance.
        RefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                RequestParams params = new RequestParams();
                // Refresh passes false and the load-more listener passes true to getUserVisit.
                basicListView.getUserVisit(false, params);
                RequestParams params2 = new RequestParams();
                // has_rank = true is the only difference between the ranking request and the plain
                // one.
                params2.put("has_rank", Boolean.valueOf(true));
                rankingListView.getUserVisit(false, params2);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                RequestParams params = new RequestParams();
                // Load-more asks only the plain list for more data; the ranking list is not paged
                // here.
                basicListView.getUserVisit(true, params);
            }
        });
        basicListView.setRefreshLayout(refreshLayout);
        basicListView.setOnRequestCallBack(new BasicFriendListView.OnRequestCallBack() {
            @Override
            public void onSuccess(String count) {
                // A count of "12" shows as the base title followed by "(12)".
                setTitle("最近来访(" + count + ")");
            }

            // Failures are ignored, so the title keeps whatever it showed before.
            @Override
            public void onFail(String error) {

            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens VipActivity on tab "0" with charge index 5, which VipActivity passes to
                // its first page's fragment.
                Intent intent = new Intent(mContext, VipActivity.class);
                intent.putExtra("index", "0");
                intent.putExtra("charge_index", 5);
                startActivity(intent);
            }
        });
    }

    public void initData() {
        RequestParams params = new RequestParams();
        basicListView.getUserVisit(false, params);
        RequestParams params2 = new RequestParams();
        params2.put("has_rank", Boolean.valueOf(true));
        rankingListView.getUserVisit(false, params2);
        getUserInfo();
        // The list requests have only been started at this point, not necessarily finished, when
        // the 300 ms delay begins.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                writeVisitUnreadCount();
            }
        }, 300);
    }

    public void getUserInfo() {
        RequestParams params = new RequestParams();
        // The request asks for badge data with has_badge = true; only the two membership flags are
        // read from the reply.
        params.put("has_badge", Boolean.valueOf(true));
        AppApi.getUserInfo(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<UserInfo> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<UserInfo>>() {
                    });
                    // A non-zero code returns silently, so submit keeps the visibility set by the
                    // layout.
                    if (resultBean.getCode() != 0) {
                        return;
                    }
                    // The button hides if the user has either membership and shows only when both
                    // flags are false.
                    if (resultBean.getData().getHasVip() || resultBean.getData().getHasVipSuper()) {
                        submit.setVisibility(View.GONE);
                    } else {
                        submit.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors, or a null data field that throws here, are passed to
                    // onFailure, so they show the same network error toast.
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * Sends an empty request to the server after the list loads have started; only the code field
     * of the reply is checked.
     */
    public void writeVisitUnreadCount() {
        RequestParams params = new RequestParams();
        AppApi.writeVisitUnreadCount(params, new TextHttpResponseHandler() {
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
                } catch (Exception e) {
                    e.printStackTrace();
                    // As in getUserInfo, parse errors are reported through onFailure and show the
                    // network error toast.
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

}
