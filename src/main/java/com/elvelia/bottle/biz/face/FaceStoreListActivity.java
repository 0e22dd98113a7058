/*
 * Lists the sticker packs offered in the store. Each row holds one pack, with its images in a
 * nested grid and a button that switches the pack on or off for the user. Pages are fetched with a
 * counter kept in pageBean: a refresh restarts at page 1, and a load-more asks for the current
 * page. The counter only advances after a non-empty page has been applied. Toggling a pack sends
 * the change, broadcasts a refresh-face-use message, and then reloads the list from page 1. It
 * extends AppCompatActivity directly, so it sets up its own context field and action bar.
 */
package com.elvelia.bottle.biz.face;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.elvelia.bottle.App;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.bean.PageBean;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.ResultList;
import com.elvelia.bottle.biz.chat.bean.Faceicon;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Objects;

public class FaceStoreListActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate before any adapter or request uses it; Glide and every toast here
     * depend on it.
     */
    private Context mContext;

    @BindView(R.id.refreshLayout)
    RefreshLayout refreshLayout;

    @BindView(R.id.listView)
    ListView listView;

    private MsAdapter mAdapter;

    /**
     * Holds the next page number to request; requestData resets and advances it.
     */
    private PageBean pageBean = new PageBean();

    private App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_store_list);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Removes the action bar shadow on API 21 and later; requireNonNull throws if the
            // theme provides no action bar.
            Objects.requireNonNull(getSupportActionBar()).setElevation(0);
        }
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        mContext = this;
        ButterKnife.bind(this);
        app = (App) getApplication();

        mAdapter = new MsAdapter<Faceicon>(new ArrayList<Faceicon>(), R.layout.face_store_item) {
            @Override
            public void bindView(MsAdapter.ViewHolder holder, final Faceicon obj) {
                // Each bind builds a fresh inner adapter over obj.getList(), so a recycled row
                // shows the images of the pack it is now bound to.
                GridView faceGrid = (GridView) holder.getView(R.id.faceGrid);
                View useFaceButton = holder.getView(R.id.useFace);

                holder.setText(R.id.faceTitle, obj.getTitle());

                MsAdapter<Faceicon> mAdapter = new MsAdapter<Faceicon>(obj.getList(), R.layout.face_store_item_image) {
                    @Override
                    public void bindView(ViewHolder holder, Faceicon obj) {
                        ImageView faceImage = (ImageView) holder.getView(R.id.faceImage);
                        Glide.with(mContext)
                                .load(obj.getUrl())
                                .placeholder(R.color.colorImageGray)
                                .into(faceImage);
                    }
                };
                faceGrid.setAdapter(mAdapter);

                useFaceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The current flag is sent, not the new one: writeFaceUse reads true as a
                        // request to stop using the pack and false as a request to start.
                        writeFaceUse(obj.getId(),obj.getUse_flag());
                    }
                });

                // The label names the action the button will take, so a pack already in use offers
                // to cancel.
                if(obj.getUse_flag()){
                    holder.setText(R.id.useFaceText,"取消使用");
                }else{
                    holder.setText(R.id.useFaceText,"使用");
                }
            }
        };
        listView.setAdapter(mAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                requestData(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                requestData(true);
            }
        });

        requestData(false);
    }

    public void requestData(final Boolean isLoadMore) {
        if (!isLoadMore) {
            // Refresh resets to page 1; load-more keeps the counter, which already points one past
            // the last page applied.
            pageBean.setPage(1);
        }

        final RequestParams params = new RequestParams();
        params.put("page", pageBean.getPage());

        AppApi.getFaceTemplates(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    // 使用 ResultBean 泛型待范围, 必须使用的TypeReference, 这是 fastjson 提供的一种固定用法
                    ResultBean<ResultList<Faceicon>> resultBean = JSON.parseObject(s, new TypeReference<ResultBean<ResultList<Faceicon>>>() {
                    });
                    // A non-zero code is dropped without a message, and onFinish still stops the
                    // indicators.
                    if (resultBean.getCode() != 0) {
                        return;
                    }

                    ArrayList<Faceicon> list = resultBean.getData().getList();
                    // An empty page marks the end of the data and leaves both the adapter and the
                    // counter untouched. Example: pages 1 and 2 load and the counter reads 3; page
                    // 3 comes back empty, so load-more is closed and the counter stays at 3.
                    if (list.size() == 0) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                        return;
                    } else {
                        if (isLoadMore) {
                            // Load-more appends to the adapter's existing list, while a refresh
                            // replaces it.
                            mAdapter.getmData().addAll(list);
                        } else {
                            mAdapter.setmData(list);
                        }
                        // 保证已经请求成功一次后，page+1
                        pageBean.setPage(pageBean.getPage() + 1);
                    }

                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    this.onFailure(i, headers, s, e);
                }
            }

            // Runs after both success and failure, so both indicators are stopped whichever
            // gesture started the request.
            @Override
            public void onFinish() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    public void writeFaceUse(String faceId,Boolean use_flag) {
        final RequestParams params = new RequestParams();
        // true means the pack is in use, so delete_flag 1 asks to stop using it; false sends the
        // id alone to start using it.
        if (use_flag) {
            params.put("face_id", faceId);
            params.put("delete_flag", 1);
        }else{
            params.put("face_id", faceId);
        }

        AppApi.writeFaceUse(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    // 使用 ResultBean 泛型待范围, 必须使用的TypeReference, 这是 fastjson 提供的一种固定用法
                    ResultBean<Boolean> resultBean = JSON.parseObject(s, new TypeReference<ResultBean<Boolean>>() {
                    });
                    if (resultBean.getCode() != 0) {
                        return;
                    }

                    if (use_flag) {
                        Toast.makeText(mContext, "已取消", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(mContext, "已使用", Toast.LENGTH_SHORT).show();
                    }

                    // Notifies receivers registered for this action that the sticker selection
                    // changed, then reloads from page 1 so the button labels match the new state.
                    Intent intent = new Intent();
                    intent.setAction("com.elvelia.bottle.broadcast");
                    intent.putExtra("message", "refresh-face-use");
                    sendBroadcast(intent);

                    requestData(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    this.onFailure(i, headers, s, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the action bar's up button is handled here, and it simply closes the screen.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
