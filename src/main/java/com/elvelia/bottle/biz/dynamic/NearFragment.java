/*
 * Shows the nearby feed through a BasicDynamicView and offers a button that opens VipActivity.
 * Every request sends action_type near with the latitude and longitude held by the App object.
 * initData covers the first load and pull-to-refresh with isLoadMore false, and load-more repeats
 * the same parameters with true, so each page uses the coordinates current when it is requested.
 * The button's visibility follows the stored user's VIP flags and is re-checked in onResume and on
 * each refresh.
 */
package com.elvelia.bottle.biz.dynamic;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.elvelia.bottle.App;
import com.elvelia.bottle.R;
import com.elvelia.bottle.base.BaseFragment;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.biz.user.VipActivity;
import com.loopj.android.http.RequestParams;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.Objects;

public class NearFragment extends BaseFragment {

    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;
    @BindView(R.id.basicDynamicView)
    BasicDynamicView basicDynamicView;
    @BindView(R.id.submit)
    View submit;

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluates the button each time the fragment resumes, so a VIP status changed
        // elsewhere takes effect on return.
        getUserInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dynamic_near;
    }

    @Override
    protected void initWidget(View root) {
        // Enables the view's distance option, which the heart feed leaves unset, before any
        // request is made.
        basicDynamicView.setShowDistance(true);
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
                RequestParams params = new RequestParams();
                params.put("action_type", "near");
                // Coordinates are read from the App object at request time and sent as strings.
                params.put("lat", String.valueOf(((App) getActivity().getApplication()).lat));
                params.put("lng", String.valueOf(((App) getActivity().getApplication()).lng));
                basicDynamicView.requestData(true, params);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(mContext, VipActivity.class);
                // index is sent as a string and charge_index as an int.
                it.putExtra("index", "0");
                it.putExtra("charge_index", 1);
                startActivity(it);
            }
        });
    }

    @Override
    protected void initData() {
        // Refreshing also re-checks the VIP button, not just the feed.
        getUserInfo();
        RequestParams params = new RequestParams();
        params.put("action_type", "near");
        params.put("lat", String.valueOf(((App) getActivity().getApplication()).lat));
        params.put("lng", String.valueOf(((App) getActivity().getApplication()).lng));
        basicDynamicView.requestData(false, params);
    }

    public void getUserInfo() {
        // requireNonNull throws if the fragment is no longer attached to an activity. A null user
        // info returns early and leaves the button as it was.
        UserInfo userInfo = ((App) Objects.requireNonNull(getActivity()).getApplication()).getUserInfo();
        if (userInfo == null) {
            return;
        }
        // Either VIP flag hides the button; it is shown only when both are false.
        if (userInfo.getHasVip() || userInfo.getHasVipSuper()) {
            submit.setVisibility(View.GONE);
        } else {
            submit.setVisibility(View.VISIBLE);
        }
    }
}
