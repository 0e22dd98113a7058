/*
 * A pager page that fetches a list of text entries for one content type and, when an entry is
 * tapped, passes that entry's content to the operation listener as a message. The content type
 * comes from the fragment arguments that StarFragmentAdapter sets. The list stays empty until a
 * request succeeds with code 0.
 */
package com.elvelia.bottle.biz.theme.star;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.bean.BasicEntity;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.chat.OnOperationListener;
import com.elvelia.bottle.biz.chat.SupportFragment;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class StarFragment extends SupportFragment {
	private ListView listView;
	private MsAdapter mAdapter;
	private OnOperationListener listener;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.chat_fragment_star, null);
	}

	@Override
	protected void initData() {
		// Relies on the arguments carrying "content_type"; getArguments returns null for a
		// fragment created without arguments.
		this.getStarBasicData();
	}

	@Override
	protected void initWidget(View root) {
		super.initWidget(root);

		listView = (ListView)root.findViewById(R.id.listView);
		// Each row shows only the entity's content text.
		mAdapter = new MsAdapter<BasicEntity>(new ArrayList(), R.layout.chat_fragment_star_item) {
			@Override public void bindView(ViewHolder holder, BasicEntity basicEntity) {
				holder.setText(R.id.talkMessage, basicEntity.getContent());
			}
		};

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps do nothing while no listener is set; the adapter assigns the listener when
				// it creates this page.
				if (StarFragment.this.listener != null) {
					ArrayList<BasicEntity> datas = mAdapter.getmData();
					BasicEntity entity = datas.get(position);

					StarFragment.this.listener.sendTalkMessage(entity.getContent());
				}
			}
		});

		listView.setAdapter(mAdapter);
	}

	public void getStarBasicData() {
		String contentType = getArguments().getString("content_type");
		RequestParams params = new RequestParams();

		params.put("content_type", contentType);

		AppApi.getStarBasicData(params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					ResultBean<ArrayList<BasicEntity>> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<ArrayList<BasicEntity>>>(){});

					// A response with a nonzero code is dropped without a toast, and the list
					// keeps its previous contents.
					if(resultBean.getCode()!=0){
						return;
					}

					mAdapter.setmData(resultBean.getData());
				} catch (Exception e) {
					e.printStackTrace();
					// Parse errors show the same network-error toast as failed requests.
					onFailure(statusCode, headers, responseString, e);
				}
			}
		});
	}

	public void setOnOperationListener(OnOperationListener listener) {
		this.listener = listener;
	}
}
