/*
 * Shows a paged list from the shared friend list view, loading the first page on creation and
 * wiring pull-to-refresh and load-more to the same view. Every request sends empty params, with no
 * love_me flag. Layout and bindings are set in onCreate before initWidget and initData, because
 * both use basicListView.
 */
package com.elvelia.bottle.biz.user;

import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.biz.message.BasicFriendListView;
import com.loopj.android.http.RequestParams;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class MyLoveActivity extends BasicActivity {

    @BindView(R.id.basicListView)
    BasicFriendListView basicListView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_love);
        setTitle("我心动的人");
        ButterKnife.bind(this);
        initWidget();
        initData();
    }


    public void initWidget() {
        RefreshLayout refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);


        // Refresh passes false to requestData, matching initData, while load-more passes true;
        // nothing else differs between them.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                RequestParams params = new RequestParams();
                basicListView.requestData(false, params);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                RequestParams params = new RequestParams();
                basicListView.requestData(true, params);
            }
        });


        basicListView.setRefreshLayout(refreshLayout);

    }

    public void initData() {
        // A new empty RequestParams per request keeps calls from sharing parameter state.
        RequestParams params = new RequestParams();
        basicListView.requestData(false, params);
    }


}
