/*
 * Shows the heart feed by handing a shared refresh layout to a BasicDynamicView and asking it for
 * pages with action_type set to heart. initData serves both the first load and pull-to-refresh
 * with isLoadMore false, while load-more sends the same parameter with true; the fragment keeps no
 * paging state of its own.
 */
package com.elvelia.bottle.biz.dynamic;

import android.view.View;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.elvelia.bottle.R;
import com.elvelia.bottle.base.BaseFragment;
import com.loopj.android.http.RequestParams;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class HeartFragment extends BaseFragment {

    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;
    @BindView(R.id.basicDynamicView)
    BasicDynamicView basicDynamicView;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dynamic_heart;
    }

    @Override
    protected void initWidget(View root) {
        // The view receives the refresh layout before any listener can fire a request.
        basicDynamicView.setRefreshLayout(refreshLayout);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                initData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // A fresh RequestParams is built for each load-more, carrying the same action_type
                // as initData.
                RequestParams params = new RequestParams();
                params.put("action_type", "heart");
                basicDynamicView.requestData(true, params);
            }
        });
    }

    @Override
    protected void initData() {
        RequestParams params = new RequestParams();
        params.put("action_type", "heart");
        basicDynamicView.requestData(false, params);
    }
}
