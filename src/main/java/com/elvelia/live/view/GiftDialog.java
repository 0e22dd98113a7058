/*
 * A bottom-sheet dialog that lets the user pick a gift from a grid loaded from the server and pass
 * it to a listener. initView finds the views, builds the adapter and then calls initData. initData
 * fires two separate asynchronous requests: one fills the grid and dataList, the other writes the
 * returned string into accountText. Tapping a grid cell stores that gift in liveGift and
 * highlights the cell. The send button then passes liveGift to the registered OnEventCallBack, and
 * the charge button opens another activity.
 */
package com.elvelia.live.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.elvelia.live.R;
import com.elvelia.live.api.AppApi;
import com.elvelia.live.base.adapter.MsAdapter;
import com.elvelia.live.bean.LiveGift;
import com.elvelia.live.bean.ResultBean;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class GiftDialog extends BaseBottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Holds the list parsed from the latest gift response. Grid positions index into it, so it
     * must stay the same list the adapter was given.
     */
    ArrayList<LiveGift> dataList;

    private View senBtn;
    private View chargeBtn;
    private TextView accountText;
    private GridView giftGrid;
    /**
     * Gift currently chosen in the grid. It is null until the first tap, which keeps the send
     * button inert.
     */
    private LiveGift liveGift;
    private OnEventCallBack onEventCallBack;

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_gift;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        giftGrid = rootView.findViewById(R.id.giftGrid);
        senBtn = rootView.findViewById(R.id.senBtn);
        chargeBtn = rootView.findViewById(R.id.chargeBtn);
        accountText = rootView.findViewById(R.id.accountText);
        // The activity is resolved by class name at runtime. If no activity with that name is
        // declared in the app, startActivity throws ActivityNotFoundException.
        chargeBtn.setOnClickListener(v -> startActivity(new Intent()
                .setClassName(mContext, "com.elvelia.bottle.biz.user.AccountChargeActivity")));
        senBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (liveGift == null) return;
                // Without a registered callback, the tap has no effect.
                if (onEventCallBack != null) {
                    onEventCallBack.onClickItem(liveGift);
                }
            }
        });
        // The adapter starts empty and is filled later by getLiveGift. It must exist before
        // initData runs, because the response handler calls setmData on it.
        mAdapter = new MsAdapter<LiveGift>(new ArrayList(), R.layout.gift_item) {
            @Override
            public void bindView(ViewHolder holder, LiveGift obj) {
                ImageView iconView = (ImageView) holder.getView(R.id.giftIcon);
                holder.setText(R.id.name, obj.getName());
                holder.setText(R.id.price, obj.getDiamond());
                Glide.with(GiftDialog.this.mContext)
                        .load(obj.getIcon())
                        .placeholder(R.color.colorImageGray)
                        .into(iconView);
            }
        };
        giftGrid.setAdapter(mAdapter);
        giftGrid.setOnItemClickListener((parent, convertView, position, id) -> {
            // Clears the highlight from each cell currently attached to the grid, then marks the
            // tapped one, so only one visible cell appears selected. getChildCount counts only
            // attached cells, not the whole list.
            for (int i = 0; i < parent.getChildCount(); i++) {
                parent.getChildAt(i).setSelected(false);
            }
            convertView.setSelected(true);
            // The position matches dataList because getLiveGift gave the adapter that same list.
            liveGift = dataList.get(position);
        });
        initData();
    }

    public void initData() {
        getLiveGift();
        getUserDiamond();
    }

    private MsAdapter mAdapter;

    /**
     * Hides or shows the dialog's content without dismissing the dialog. GONE also removes the
     * content from layout.
     */
    public void switchShow(Boolean active) {
        rootView.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
    }

    public void getLiveGift() {
        RequestParams params = new RequestParams();
        AppApi.getLiveGift(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // Parses the body as a result wrapper holding a gift list. A parse error or
                    // any later exception is routed to onFailure, so the user sees the same
                    // network-error toast as for a failed request.
                    ResultBean<ArrayList<LiveGift>> rb = JSON.parseObject(responseString, new TypeReference<ResultBean<ArrayList<LiveGift>>>() {});
                    dataList = rb.getData();
                    mAdapter.setmData(dataList);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    public void getUserDiamond() {
        RequestParams params = new RequestParams();
        AppApi.getUserDiamond(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<String> rb = JSON.parseObject(responseString, new TypeReference<ResultBean<String>>() {});
                    // A non-zero result code leaves the current text unchanged and shows no
                    // message.
                    if (rb.getCode() != 0) {
                        return;
                    }
                    accountText.setText(rb.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    public void setOnEventCallBack(OnEventCallBack onEventCallBack) {
        this.onEventCallBack = onEventCallBack;
    }

    /**
     * Implemented by the host to receive the chosen gift when the send button is tapped.
     */
    public interface OnEventCallBack {
        void onClickItem(LiveGift gift);
    }
}
