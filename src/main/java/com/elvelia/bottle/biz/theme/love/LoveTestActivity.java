/*
 * Shows a paged list of love-test entries fetched from the server, with pull-to-refresh and
 * load-more, and opens an entry's link in a detail screen when it is tapped. The first load and
 * both refresh gestures go through requestData, which shares the page counter in pageBean. A
 * refresh restarts at page 1, each parsed response advances the counter, and the result either
 * replaces or extends the adapter's list. Views must be bound before initWidget wires the
 * listeners and before initData starts the first request.
 */
package com.elvelia.bottle.biz.theme.love;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.elvelia.bottle.App;
import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.bean.CpThemeTestItem;
import com.elvelia.bottle.biz.bean.PageBean;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.ResultList;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.biz.message.NoticeDeatilActivity;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class LoveTestActivity extends BasicActivity {
	@BindView(R.id.refreshLayout)		RefreshLayout refreshLayout;
	@BindView(R.id.list_view) ListView listView;

	private MsAdapter mAdapter;
	/**
	 * Holds the next page number to request; it advances only after a response is parsed, so a
	 * failed request asks for the same page again.
	 */
	private PageBean pageBean = new PageBean();
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_love_test);
		setTitle("恋爱测试");
		// Binding must happen before initWidget, which dereferences refreshLayout and listView.
		ButterKnife.bind(this);

		this.userInfo = ((App)getApplication()).getUserInfo();

		initWidget();
		initData();
	}

	protected void initWidget() {
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override public void onRefresh(RefreshLayout refreshLayout) {
				requestData(false, new RequestParams());
			}
		});

		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				requestData(true, new RequestParams());
			}
		});

		// Rows show the poster image, with a gray placeholder until it loads, plus the title,
		// subtitle and count text.
		mAdapter = new MsAdapter<CpThemeTestItem>(new ArrayList(), R.layout.theme_love_test_item) {
			@Override public void bindView(ViewHolder holder, CpThemeTestItem obj) {
				ImageView img = (ImageView)holder.getView(R.id.poster);

				Glide.with(mContext).load(obj.getSrc()).placeholder(R.color.colorImageGray).into(img);
				holder.setText(R.id.title, obj.getTitle());
				holder.setText(R.id.subtitle, obj.getSubtitle());
				holder.setText(R.id.count, obj.getCount());
			}
		};

		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes straight into the adapter's backing list, which requestData
				// sets or extends.
				CpThemeTestItem testItem = (CpThemeTestItem)mAdapter.getmData().get(position);

				// Entries with an empty url are ignored; otherwise the url is passed under the
				// "src" extra.
				if (!testItem.getUrl().isEmpty()) {
					Intent intent = new Intent(mContext, NoticeDeatilActivity.class);

					intent.putExtra("title", testItem.getTitle());
					intent.putExtra("src", testItem.getUrl());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * isLoadMore chooses append or replace, and false also resets the page to 1. Example: the
	 * first load sends page 1 and leaves the counter at 2; a load-more then sends 2, appends, and
	 * leaves 3; a pull-to-refresh sends 1 again and replaces the list.
	 */
	public void requestData(Boolean isLoadMore, RequestParams param) {
		if (!isLoadMore)
			pageBean.setPage(1);

		param.put("page", pageBean.getPage());

		AppApi.getCpLoveTestList(param, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					ResultBean<ResultList<CpThemeTestItem>> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<ResultList<CpThemeTestItem>>>(){});
					ResultList<CpThemeTestItem> resultList = resultBean.getData();
					ArrayList<CpThemeTestItem> datas = resultList.getList();

					if (isLoadMore)
						mAdapter.addmData(datas);
					else
						mAdapter.setmData(datas);

					pageBean.setPage(pageBean.getPage() + 1);
				} catch (Exception e) {
					e.printStackTrace();
					// A response that cannot be parsed into a list is reported with the same error
					// toast as a network failure.
					onFailure(statusCode, headers, responseString, e);
				}
			}

			// Both indicators are stopped whichever gesture started the request, after success or
			// failure alike.
			@Override public void onFinish() {
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadMore();
			}
		});
	}

	public void initData() {
		requestData(false, new RequestParams());
	}
}
