/*
 * Runs an anchor's page. On create it binds the views and wires their click handlers, then sends
 * four independent requests that fill a grid of withdrawal options, the diamond balance, the
 * verification and order-taking state, and a tip supplied by the server. Each request's text
 * handler parses the body with fastjson into a result wrapper and treats a nonzero code as a
 * rejection. A parse exception is passed back into the handler's own onFailure, so it shows as the
 * network-error toast. A grid click stores the chosen option for the pay button, and the
 * order-taking button sends submitType and then re-reads the settings so that its label and next
 * action follow the server.
 */
package com.elvelia.bottle.biz.mishu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.elvelia.bottle.App;
import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.biz.bean.AnchorSettingInfo;
import com.elvelia.bottle.biz.bean.Product;
import com.elvelia.bottle.biz.user.UserBillActivity;
import com.elvelia.bottle.widget.DisplayGridView;
import com.elvelia.live.base.adapter.MsAdapter;
import com.elvelia.live.bean.LiveDiamondProduct;
import com.elvelia.live.bean.ResultBean;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

/**
 * Holds the bound views and two pieces of mutable state, the selected option and the next
 * order-taking action, which the click handlers read and the response callbacks write, all on the
 * main thread.
 */
public class AnchorFuncActivity extends BasicActivity {
    @BindView(R.id.diamondText)
    TextView diamondText;

    @BindView(R.id.myBill)
    TextView myBill;

    @BindView(R.id.payBtn)
    View payBtn;

    @BindView(R.id.gotoAuth)
    View gotoAuth;

    @BindView(R.id.authStatus)
    TextView authStatus;


    @BindView(R.id.anchorTip)
    TextView anchorTip;

    /**
     * Shows the withdrawal options; its adapter starts empty and is filled only when
     * getDiamondProduct's response arrives.
     */
    @BindView(R.id.gridView)
    DisplayGridView gridView;

    @BindView(R.id.submit)
    Button submit;

    private App app;
    private MsAdapter mAdapter;
    /**
     * Replaced whole by each options response; grid click positions index into it, so it has to be
     * the same list the adapter is showing.
     */
    ArrayList<LiveDiamondProduct> dataList;
    private View senBtn;
    private View chargeBtn;
    /**
     * Empty means no option is chosen yet, and both the pay handler and writeAnchorWithdrawal
     * refuse to send while it is empty; it holds the option's diamond value rather than an id.
     */
    private String product_id = "";

    // "1" starts taking orders, "2" stops; updated from the anchor settings
    private String submitType = "1";


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_func);
        setTitle("主播页面");
        // Binding has to come before initWidget, which sets the adapter and listeners on these
        // fields; they stay null until bind runs.
        ButterKnife.bind(this);
        initWidget();
        initData();
    }

    public void initData() {
        // The four requests go out in this order but complete asynchronously, so their responses
        // may arrive in any order; none reads another's result.
        getDiamondProduct();
        getUserDiamond();
        getAnchorSetting();
        getCpSetting();
    }

    public void initWidget() {

        // Each cell shows the option's diamond value, and its total prefixed with a yuan sign.
        mAdapter = new MsAdapter<LiveDiamondProduct>(new ArrayList<LiveDiamondProduct>(), R.layout.diamond_charge_item) {
            @Override
            public void bindView(ViewHolder holder, LiveDiamondProduct obj) {
                holder.setText(R.id.valueText, obj.getDiamond());
                holder.setText(R.id.priceText, "¥" + obj.getTotal());
            }
        };
        gridView.setAdapter(mAdapter);
        // Stores the clicked option's diamond value, so clicking position 2 selects
        // dataList.get(2).getDiamond(); only the clicked cell's view is marked selected.
        gridView.setOnItemClickListener((adapterView, view, i, l) -> {
            view.setSelected(true);
            product_id = dataList.get(i).getDiamond();
        });

        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows a short toast and stops when nothing has been chosen yet.
                if (product_id.isEmpty()) {
                    Toast.makeText(mContext, "请选择提现金额", Toast.LENGTH_SHORT).show();
                    return;

                }
                writeAnchorWithdrawal();
            }
        });
        myBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext, UserBillActivity.class);
                startActivity(i);
            }
        });
        gotoAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext, AnchorSetActivity.class);
                startActivity(i);
            }
        });
        // Sends whichever action submitType holds at the moment of the tap.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAnchorJob();
            }
        });
    }

    /**
     * Sends submitType to switch order-taking on or off; on code 0 it reloads the anchor settings
     * and toasts the message string the server returned, while any other code toasts
     * bean.getMsg().
     */
    private void startAnchorJob() {

        RequestParams tParams = new RequestParams();
        tParams.put("submitType", submitType);
        AppApi.startAnchorJob(tParams,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            ResultBean<String> bean = JSON.parseObject(responseString,
                                    new TypeReference<ResultBean<String>>() {
                                    });
                            if (0 != bean.getCode()) {
                                Toast.makeText(mContext, bean.getMsg(), Toast.LENGTH_LONG)
                                        .show();
                                return;
                            }
                            // Re-reading the settings is what updates submitType and the button
                            // label; without it a second tap would resend the same action.
                            getAnchorSetting();
                            Toast.makeText(mContext, bean.getData(), Toast.LENGTH_LONG)
                                    .show();


                        } catch (Exception e) {
                            e.printStackTrace();
                            // A null bean from an empty body, or a parse error, ends up here, so
                            // the user sees the network-error toast instead of a crash.
                            this.onFailure(statusCode, headers, responseString, e);
                        }
                    }
                });
    }

    /**
     * Sends the selected option as "count" to request a withdrawal; code 0 shows a fixed
     * under-review toast, any other code shows the server message, and the Boolean data itself is
     * not read.
     */
    private void writeAnchorWithdrawal() {

        if (product_id.isEmpty()) {
            Toast.makeText(mContext, "请选择提现金额", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams tParams = new RequestParams();
        tParams.put("count", product_id);
        AppApi.writeAnchorWithdrawal(tParams,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            ResultBean<Boolean> bean = JSON.parseObject(responseString,
                                    new TypeReference<ResultBean<Boolean>>() {
                                    });
                            if (0 != bean.getCode()) {
                                Toast.makeText(mContext, bean.getMsg(), Toast.LENGTH_LONG)
                                        .show();
                                return;
                            }

                            Toast.makeText(mContext, "提交成功，正在审核中", Toast.LENGTH_LONG)
                                            .show();

                        } catch (Exception e) {
                            e.printStackTrace();
                            this.onFailure(statusCode, headers, responseString, e);
                        }
                    }
                });
    }

    /**
     * Sets the auth label from status, where 1 means verified, -1 means rejected and any other
     * value means unverified. An anchor_status of 1 means orders are being taken, so the button
     * offers to stop and submitType becomes "2"; any other value offers to start with "1". A
     * nonzero code leaves both labels as they were, with no toast.
     */
    public void getAnchorSetting() {

        RequestParams tParams = new RequestParams();

        AppApi.getAnchorSetting(tParams,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            // Parses into the bottle package's ResultBean, unlike the other
                            // handlers, which use the imported live one.
                            com.elvelia.bottle.biz.bean.ResultBean<AnchorSettingInfo> bean = JSON.parseObject(responseString,
                                    new TypeReference<com.elvelia.bottle.biz.bean.ResultBean<AnchorSettingInfo>>() {
                                    });
                            if (0 != bean.getCode()) {
                                return;
                            }
                            if (bean.getData().getStatus() == 1) {
                                authStatus.setText("(已认证)");
                            } else if (bean.getData().getStatus() == -1) {
                                authStatus.setText("(审核不通过，重新提交)");
                            } else {
                                authStatus.setText("(未认证)");
                            }

                            if (bean.getData().getAnchor_status() == 1) {
                                submit.setText("关闭接单(推荐中)");
                                submitType = "2";
                            } else {
                                submit.setText("开始接单");
                                submitType = "1";
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            this.onFailure(statusCode, headers, responseString, e);
                        }
                    }
                });
    }


    /**
     * Asks for the setting named anchor_withdraw and shows its content as the tip; a nonzero code,
     * null data or empty content keeps the tip text from the layout.
     */
    public void getCpSetting() {

        RequestParams tParams = new RequestParams();
        tParams.put("name", "anchor_withdraw");
        AppApi.getCpSetting(tParams,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            com.elvelia.bottle.biz.bean.ResultBean<Product> bean = JSON.parseObject(responseString,
                                    new TypeReference<com.elvelia.bottle.biz.bean.ResultBean<Product>>() {
                                    });
                            if (0 != bean.getCode()) {
                                return;
                            }

                            Product data = bean.getData();
                            if (data == null || data.getContent().isEmpty()) {
                                return;
                            }
                            anchorTip.setText(data.getContent());

                        } catch (Exception e) {
                            e.printStackTrace();
                            this.onFailure(statusCode, headers, responseString, e);
                        }
                    }
                });
    }

    /**
     * Loads the withdrawal options without checking the code field.
     */
    public void getDiamondProduct() {

        RequestParams tParams = new RequestParams();

        AppApi.getAnchorWithdrawal(tParams,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            ResultBean<ArrayList<LiveDiamondProduct>> bean = JSON.parseObject(responseString,
                                    new TypeReference<ResultBean<ArrayList<LiveDiamondProduct>>>() {
                                    });
                            // dataList is assigned before the adapter gets the same list, so later
                            // click positions match what is displayed.
                            dataList = bean.getData();
                            mAdapter.setmData(dataList);


                        } catch (Exception e) {
                            e.printStackTrace();
                            this.onFailure(statusCode, headers, responseString, e);
                        }
                    }
                });
    }


    /**
     * Shows the balance string exactly as returned; a nonzero code leaves the text unchanged.
     */
    public void getUserDiamond() {

        RequestParams tParams = new RequestParams();

        AppApi.getUserDiamond(tParams,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            ResultBean<String> bean = JSON.parseObject(responseString,
                                    new TypeReference<ResultBean<String>>() {
                                    });
                            if (0 != bean.getCode()) {
                                return;
                            }

                            diamondText.setText(bean.getData());
                        } catch (Exception e) {
                            e.printStackTrace();
                            this.onFailure(statusCode, headers, responseString, e);
                        }
                    }
                });
    }
}
