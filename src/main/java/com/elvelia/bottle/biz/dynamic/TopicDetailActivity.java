/*
 * Shows one topic: a header with the topic's poster and title, and below it a feed of dynamics
 * limited to that topic. The topic id and title come in as intent extras, and the id is reused for
 * every request. Both the first load and each pull-to-refresh go through initData. initData asks
 * the shared BasicDynamicView for a fresh first page and fetches the topic header separately.
 * Load-more only asks the feed view for its next page. The feed view is also given the refresh
 * layout whose refresh and load-more gestures this activity wires to those requests.
 */
package com.elvelia.bottle.biz.dynamic;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.biz.bean.BasicEntity;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import cz.msebera.android.httpclient.Header;

public class TopicDetailActivity extends BasicActivity {

    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;

    @BindView(R.id.basicDynamicView)
    BasicDynamicView basicDynamicView;

    @BindView(R.id.topicBg)
    ImageView topicBg;

    @BindView(R.id.topicTitle)
    TextView topicTitle;

    private String title = ""; // 标题
    private String id = ""; // 话题ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        // Extras are read before ButterKnife.bind, but views are only touched after bind, so
        // initWidget and initData must stay below it.
        id = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
        setTitle(title);
        ButterKnife.bind(this);

        initWidget();
        initData();
    }

    public void initWidget(){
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
                params.put("action_type", "topic_detail");
                params.put("topic_detail_id",id);
                // true marks a load-more, so the feed view continues from its current page; the
                // params match initData except for this flag.
                basicDynamicView.requestData(true, params);
            }
        });
    }

    public void initData(){
        RequestParams params = new RequestParams();
        params.put("action_type", "topic_detail");
        params.put("topic_detail_id",id);
        // false asks the feed view for a fresh first page, and the header is fetched again on
        // every refresh as well.
        basicDynamicView.requestData(false, params);

        getDynamicTopic();
    }

    public void getDynamicTopic() {
        RequestParams params = new RequestParams();
        params.put("topic_id", id);
        AppApi.getDynamicTopic(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    // 使用 ResultBean 泛型待范围, 必须使用的TypeReference, 这是 fastjson 提供的一种固定用法
                    ResultBean<BasicEntity> resultBean = JSON.parseObject(s, new TypeReference<ResultBean<BasicEntity>>() {
                    });
                    // A non-zero code is a server-side refusal: its message is shown and the
                    // header keeps whatever it showed before.
                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Glide.with(mContext)
                            .load(resultBean.getData().getPoster())
                            .placeholder(R.color.colorImageGray)
                            .into(topicBg);
                    topicTitle.setText(resultBean.getData().getTitle());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors and missing data are routed into onFailure, so they show the
                    // same network-error toast as a transport failure.
                    this.onFailure(i, headers, s, e);
                }
            }
        });
    }
}
