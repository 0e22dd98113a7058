/*
 * Shows one list of the user's bottles with pull-to-refresh and load-more, choosing between two
 * BasicBottleView requests by its type string. The initial load and refresh go through
 * initRequestData with false; load-more repeats the same choice with true, so both paths pick the
 * same list and differ only in the flag.
 */
package com.elvelia.bottle.biz.wishbottle;

import android.view.View;

import butterknife.BindView;

import com.elvelia.bottle.R;
import com.elvelia.bottle.base.BaseFragment;
import com.loopj.android.http.RequestParams;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * 我的瓶子的Fragment
 */
public class MyBottleFragment extends BaseFragment {

    /**
     * Defaults to "self"; set it before the fragment loads data, since both load paths read it,
     * and it must not be null because equals is called on it.
     */
    private String type = "self";

    @BindView(R.id.basicListView)
    BasicBottleView basicListView;

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initWidget(View view) {
        // The refresh layout is looked up directly rather than bound, and it is handed to
        // basicListView only after both listeners are set.
        RefreshLayout refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                initRequestData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (type.equals("self")) {
                    basicListView.getUserBottleList(true, new RequestParams());
                } else {
                    basicListView.getUserActionBottleList(true, new RequestParams());
                }
            }
        });
        basicListView.setRefreshLayout(refreshLayout);
    }

    @Override
    protected void initData() {
        initRequestData();
    }

    private void initRequestData() {
        if (type.equals("self")) {
            basicListView.getUserBottleList(false, new RequestParams());
        } else {
            basicListView.getUserActionBottleList(false, new RequestParams());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bottle_list;
    }
}
