/*
 * Shows a grid of users fetched from the server over a background image, with a back button, a
 * settings entry and a one-time rules notice. onCreate binds the views, initWidget wires the click
 * handlers and builds the grid adapter, and initData then decides whether to show the notice and
 * starts the user request. A successful response replaces the adapter's list, and tapping a cell
 * opens a profile screen for that list entry's id. The notice depends on the FIRST_READ_GUANPEI
 * preference: it comes back on every dismissal until its cancel view stores a non-empty value
 * there.
 */
package com.elvelia.bottle.biz.guanpei;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.elvelia.bottle.App;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.bean.BasicEntity;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.utils.DensityUtils;
import com.elvelia.bottle.utils.StatusBarUtils;
import com.elvelia.bottle.utils.StringUtils;
import com.elvelia.bottle.widget.BadgeLinearLayoutList;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class GuanPeiActivity extends AppCompatActivity {

    @BindView(R.id.rootView)
    View rootView;
    @BindView(R.id.bg)
    ImageView bg;
    @BindView(R.id.gridView)
    GridView gridView;
    @BindView(R.id.guanpeiSetting)
    View guanpeiSetting;
    @BindView(R.id.backBtn)
    View backBtn;

    private App app;
    /**
     * Holds the activity itself so the anonymous listeners and the adapter can pass it as a
     * Context to Glide, Intent and Toast.
     */
    private Context mContext;

    /**
     * Raw-typed, so items read back through getmData must be cast to UserInfo; it starts with an
     * empty list, and each successful fetch replaces that list as a whole.
     */
    private MsAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtils.setStatusColor(this, false, true, R.color.white);
        setContentView(R.layout.activity_guanpei);

        mContext = this;

        app = (App) getApplication();
        // Must run after setContentView and before initWidget, which dereferences the bound
        // fields; without it those fields stay null.
        ButterKnife.bind(this);
        initWidget();
        // Runs after initWidget because the fetch it starts ends by calling setmData on mAdapter,
        // which initWidget creates.
        initData();
    }

    protected void initWidget() {

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Glide.with(mContext)
                .load("https://assets.example/basic/guanpei_bg.jpeg")
                .into(bg);

        guanpeiSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(mContext, GuanpeiSettingActivity.class);
                startActivity(mIntent);
            }
        });

        // Each cell is filled from one UserInfo: badges, avatar, name, relative update time, an
        // age/height/weight line, one location token and a marriage tag.
        mAdapter = new MsAdapter<UserInfo>(new ArrayList<>(), R.layout.guanpei_user_item) {
            @Override
            public void bindView(ViewHolder holder, UserInfo user) {
                holder.getItemView();
                BadgeLinearLayoutList badgeLinearLayoutList = (BadgeLinearLayoutList) holder.getView(R.id.badgeLayout);
                badgeLinearLayoutList.setLayoutParams(1, 22, 22, false);
                ArrayList<String> badgeList = new ArrayList<>();
                // Only each badge's src string is passed on; an empty badge list gives the badge
                // view an empty list.
                for (BasicEntity badge : user.getBadge_auth_list()) {
                    badgeList.add(badge.getSrc());
                }
                badgeLinearLayoutList.setData(badgeList);


                // Uses cp_avatar unless it is the empty string, then falls back to avatar; e.g.
                // cp_avatar "" and avatar "a.jpg" loads a.jpg.
                String userPhoto = user.getCp_avatar().isEmpty() ? user.getAvatar() :user.getCp_avatar();
                Glide.with(mContext)
                        .load(userPhoto)
                        .placeholder(R.color.colorImageGray)
                        .centerCrop()
                        .into((ImageView) holder.getView(R.id.userAvatar));

                holder.setText(R.id.userName, user.getName());
                holder.setText(R.id.updateTime, StringUtils.formatSomeAgo(user.getUpdate_time(), 3));
                holder.setText(R.id.userInfoText, user.getAgeName() + " " + user.getHeightName() + " " + user.getWeightName());

                // Splits on each single whitespace character, so a run of spaces yields empty
                // tokens: "A B C" gives [A, B, C] and shows B, while "A  B" gives [A, "", B] and
                // shows an empty location.
                String[] addressArray = user.getLive_position().split("[\\s]");
                // With fewer than two tokens the location text is cleared.
                if (addressArray.length > 1) {
                    String myLocation = addressArray[1];
                    // Removes every occurrence of either character in the class anywhere in the
                    // token, not only at its end.
                    holder.setText(R.id.userLocation, myLocation.replaceAll("[省市]", ""));
                } else {
                    holder.setText(R.id.userLocation, "");
                }

                holder.setText(R.id.marryText, user.getMarry_type_tag());
            }
        };

        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes the same list the grid displays, which is the one the latest
                // successful fetch set.
                UserInfo user = (UserInfo) mAdapter.getmData().get(position);
                Intent intent = new Intent(mContext, GuanPeiProfileActivity.class);
                intent.putExtra("uid", user.getId());
                startActivity(intent);
            }
        });

    }

    protected void initData() {

        final SPUtils spUtils = SPUtils.getInstance();
        final String rulesRead = spUtils.getString("FIRST_READ_GUANPEI", "");
        // Any non-empty stored value counts as read; the only writer is the cancel view inside the
        // notice.
        if (rulesRead.isEmpty()) {

            // Shown 400 ms later on this thread's looper, not directly in onCreate, where the
            // activity window is not yet attached and a PopupWindow cannot be shown over it.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    showRulePopupWindow();
                }
            }, 400);
        }

        // Started regardless of the notice, so the grid loads behind it.
        getGuanPeiUser();

    }

    private void showRulePopupWindow() {

        View anchorView = findViewById(R.id.rootView);//此View只是用来定位的，无实际意义。

        View view = LayoutInflater.from(mContext).inflate(R.layout.guanpei_use_notice, null);
        // Top padding equals the status bar height because clipping is turned off below, which
        // lets the window extend under the status bar; the other three sides get 14 dp.
        view.setPadding(
                DensityUtils.dp2px(mContext, 14),
                StatusBarUtils.getStatusBarHeight(GuanPeiActivity.this),
                DensityUtils.dp2px(mContext, 14),
                DensityUtils.dp2px(mContext, 14)
        );


        final View cancelText = view.findViewById(R.id.cancelText);

        // The true argument makes the full-screen window focusable, so it receives key events such
        // as back.
        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        // With a background set and focus enabled, the back key dismisses the window, and that
        // dismissal runs the listener below.
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));


        // Shows a new notice whenever this one is dismissed while the flag is still empty, so
        // pressing back cannot get past it; only the cancel view ends the cycle.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                final SPUtils spUtils = SPUtils.getInstance();
                final String rulesRead = spUtils.getString("FIRST_READ_GUANPEI", "");
                if (rulesRead.isEmpty()) {
                    showRulePopupWindow();
                }
            }
        });

        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        // The animation and clipping are changed after showAtLocation, so update() is needed to
        // apply them to the window that is already showing.
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setClippingEnabled(false);
        popupWindow.update();


        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is written before dismiss because dismiss runs the dismiss listener,
                // which reads it; in the other order the notice would open again.
                final SPUtils spUtils = SPUtils.getInstance();
                spUtils.put("FIRST_READ_GUANPEI", "1");
                popupWindow.dismiss();
            }
        });


    }


    /**
     * A non-zero result code shows the server's message and keeps the current list; any exception
     * while parsing or applying the result is routed to onFailure, so it shows the same
     * network-error toast as a transport failure.
     */
    public void getGuanPeiUser() {
        AppApi.getGuanPeiUser(new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // The anonymous TypeReference subclass keeps the full generic type, so data is
                    // parsed into UserInfo objects and not into untyped maps.
                    ResultBean<ArrayList<UserInfo>> resultBean = JSON.parseObject(responseString,
                            new TypeReference<ResultBean<ArrayList<UserInfo>>>() {
                            });
                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    mAdapter.setmData(resultBean.getData());

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }
}
