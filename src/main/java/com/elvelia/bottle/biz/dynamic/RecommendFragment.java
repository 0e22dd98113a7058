package com.elvelia.bottle.biz.dynamic;

import android.view.View;

import com.elvelia.bottle.R;
import com.elvelia.bottle.base.BaseFragment;
import com.loopj.android.http.RequestParams;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * Page 推荐 of the legacy dynamic tab: the general feed, refreshed by pull and paged by load-more.
 */
public class RecommendFragment extends BaseFragment {

    private BasicDynamicView basicDynamicView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dynamic_heart;
    }

    @Override
    protected void initWidget(View root) {
        RefreshLayout refreshLayout = (RefreshLayout) findView(R.id.refreshLayout);
        basicDynamicView = (BasicDynamicView) findView(R.id.basicDynamicView);
        basicDynamicView.setRefreshLayout(refreshLayout);
        refreshLayout.setOnRefreshListener(layout -> initData());
        refreshLayout.setOnLoadMoreListener(layout -> basicDynamicView.requestData(true, feedParams()));
    }

    @Override
    protected void initData() {
        basicDynamicView.requestData(false, feedParams());
    }

    /**
     * The selector of the feed; none gives the general feed.
     */
    protected RequestParams feedParams() {
        return new RequestParams();
    }
}
