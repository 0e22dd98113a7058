/*
 * Shows the diamond balance and a grid of recharge products, and pays for the chosen product
 * through Alipay. onCreate sends the product and balance requests without waiting for either.
 * Tapping a tile stores its diamond value in productId, which both marks the selected tile and is
 * sent by the pay button as product_id. The server replies with an order string that payV2 hands
 * to PayTask on a worker thread, and onPayResult reports the outcome back on the main thread.
 */
package com.elvelia.bottle.biz.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alipay.sdk.app.PayTask;
import com.elvelia.bottle.App;
import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.alipay.PayResult;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.widget.DisplayGridView;
import com.elvelia.live.bean.LiveDiamondProduct;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Map;

/**
 * Diamond recharge: balance, product grid, bill link and payment through Alipay. Only Alipay's
 * "9000" counts as paid; the balance is then read again from the server.
 */
public class AccountChargeActivity extends BasicActivity {

    @BindView(R.id.diamondText)
    TextView diamondText;
    @BindView(R.id.myBill)
    TextView myBill;
    @BindView(R.id.payBtn)
    View payBtn;
    @BindView(R.id.gridView)
    DisplayGridView gridView;
    @BindView(R.id.firstBuy)
    View firstBuy;
    @BindView(R.id.statusText)
    TextView statusText;

    private MsAdapter<LiveDiamondProduct> mAdapter;
    /**
     * This holds the chosen product's diamond value, not a separate id. The empty string means
     * nothing is chosen, and the pay button checks for it.
     */
    private String productId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_charge);
        ButterKnife.bind(this);
        initWidget();
        getDiamondProduct();
        getUserDiamond();
    }

    private void initWidget() {
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
        UserInfo userInfo = ((App) getApplication()).getUserInfo();
        // The first-charge banner shows only when user info is loaded and has_charge is 0. Null
        // user info hides it.
        firstBuy.setVisibility(userInfo != null && userInfo.getHas_charge() == 0 ? View.VISIBLE : View.GONE);

        mAdapter = new MsAdapter<LiveDiamondProduct>(new ArrayList<>(), R.layout.diamond_charge_item) {
            @Override
            public void bindView(ViewHolder holder, LiveDiamondProduct obj) {
                holder.setText(R.id.valueText, obj.getDiamond());
                holder.setText(R.id.priceText, "¥" + obj.getTotal());
                // A tile is marked by comparing diamond values, so the mark survives
                // notifyDataSetChanged. Products that share a diamond value are marked together.
                holder.getItemView().setSelected(obj.getDiamond().equals(productId));
            }
        };
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener((adapterView, view, i, l) -> {
            LiveDiamondProduct product = mAdapter.getItem(i);
            productId = product.getDiamond();
            // For diamond "60" and total "6" this reads "已选 60 钻石，需支付 ¥6".
            statusText.setText(String.format("已选 %s 钻石，需支付 ¥%s", product.getDiamond(), product.getTotal()));
            // Every tile is rebound, so the previously selected tile loses its mark.
            mAdapter.notifyDataSetChanged();
        });
        payBtn.setOnClickListener(v -> {
            if (productId.isEmpty()) {
                Toast.makeText(mContext, "请选择充值金额", Toast.LENGTH_SHORT).show();
                return;
            }
            getPayOrderInfo();
        });
        myBill.setOnClickListener(v -> startActivity(new Intent(mContext, UserBillActivity.class)));
    }

    private void getDiamondProduct() {
        AppApi.getDiamondProduct(new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // A body that fails to parse, or that parses to null, throws inside the try.
                    // The catch then routes it to onFailure, so the user sees the network-error
                    // toast.
                    ResultBean<ArrayList<LiveDiamondProduct>> result = JSON.parseObject(responseString, new TypeReference<ResultBean<ArrayList<LiveDiamondProduct>>>() {});
                    // A nonzero code shows the server's message and leaves the grid unchanged.
                    if (result.getCode() != 0) {
                        Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mAdapter.setmData(result.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    private void getUserDiamond() {
        AppApi.getUserDiamond(new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<String> result = JSON.parseObject(responseString, new TypeReference<ResultBean<String>>() {});
                    // A nonzero code leaves the balance text as it was, with no message.
                    if (result.getCode() == 0) diamondText.setText(result.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    private void getPayOrderInfo() {
        RequestParams params = new RequestParams();
        // The product is sent as its diamond value, the same string the grid uses for selection.
        params.put("product_id", productId);
        AppApi.getPayOrderInfo(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<String> result = JSON.parseObject(responseString, new TypeReference<ResultBean<String>>() {});
                    if (result.getCode() != 0) {
                        // Server errors go to both the status line and a toast, so the message
                        // stays visible after the toast fades.
                        statusText.setText(result.getMsg());
                        Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The data string is passed unchanged to Alipay as the order info.
                    payV2(result.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * PayTask.payV2 blocks until the payment ends, so it runs on its own thread and the result
     * comes back to the main thread.
     */
    private void payV2(final String orderInfo) {
        // This handler is bound to the main looper, whatever thread created it.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // The true argument asks Alipay to show its own loading indicator while the call
            // blocks this worker thread.
            Map<String, String> result = new PayTask(AccountChargeActivity.this).payV2(orderInfo, true);
            // Views can only be touched on the main thread, so the result map is wrapped in
            // PayResult and handled there.
            handler.post(() -> onPayResult(new PayResult(result)));
        }).start();
    }

    private void onPayResult(PayResult payResult) {
        // TextUtils.equals tolerates null. Any other status, including cancellation or a null
        // status, takes the failure branch.
        if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
            statusText.setText("充值成功");
            getUserDiamond();
        } else {
            statusText.setText("支付失败");
            new AlertDialog.Builder(mContext).setMessage("支付失败").setPositiveButton("确定", null).show();
        }
    }
}
