/*
 * Fragment form of the user grid, with the same background, settings entry, cell binding and rules
 * notice as the activity screen but no back button. initWidget wires the views once, while loading
 * happens in onResume and not in initData. As a result, every resume refetches the list, resets
 * the status bar color and, while FIRST_READ_GUANPEI is still empty, posts the notice again. A
 * successful response replaces the adapter's list, and a tap opens the profile screen for that
 * entry's id. The notice reappears on each dismissal until its cancel view stores the flag.
 */
package com.elvelia.bottle.biz.guanpei;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.BaseFragment;
import com.elvelia.bottle.base.adapter.MsAdapter;
import com.elvelia.bottle.biz.bean.BasicEntity;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.nav.NavFragment;
import com.elvelia.bottle.nav.NavigationButton;
import com.elvelia.bottle.utils.DensityUtils;
import com.elvelia.bottle.utils.StatusBarUtils;
import com.elvelia.bottle.utils.StringUtils;
import com.elvelia.bottle.widget.BadgeLinearLayoutList;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class GuanPeiFragment extends BaseFragment implements NavFragment.OnNavigationReselectListener {

    @BindView(R.id.rootView)
    View rootView;
    @BindView(R.id.bg)
    ImageView bg;
    @BindView(R.id.gridView)
    GridView gridView;
    @BindView(R.id.guanpeiSetting)
    View guanpeiSetting;

    /**
     * Raw-typed, so items from getmData are cast to UserInfo; each successful fetch replaces its
     * whole list.
     */
    private MsAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guanpei;
    }

    /**
     * Left empty because the fetch runs in onResume, which repeats it whenever the fragment comes
     * back to the foreground.
     */
    @Override
    public void initData() {

    }

    @Override
    protected void initWidget(View root) {
        Glide.with(mContext)
                .load("https://assets.example/basic/guanpei_bg.jpeg")
                .into(bg);

        // Insets the top of the root view by the status bar height.
        rootView.setPadding(0, StatusBarUtils.getStatusBarHeight(getActivity()), 0, 0);

        guanpeiSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(mContext, GuanpeiSettingActivity.class);
                startActivity(mIntent);
            }
        });

        mAdapter = new MsAdapter<UserInfo>(new ArrayList<>(), R.layout.guanpei_user_item) {
            @Override
            public void bindView(ViewHolder holder, UserInfo user) {
                holder.getItemView();
                BadgeLinearLayoutList badgeLinearLayoutList = (BadgeLinearLayoutList) holder.getView(R.id.badgeLayout);
                badgeLinearLayoutList.setLayoutParams(1, 22, 22, false);
                ArrayList<String> badgeList = new ArrayList<>();
                for (BasicEntity badge : user.getBadge_auth_list()) {
                    badgeList.add(badge.getSrc());
                }
                badgeLinearLayoutList.setData(badgeList);


                // Falls back to avatar only when cp_avatar is the empty string; e.g. cp_avatar ""
                // and avatar "a.jpg" loads a.jpg.
                String userPhoto = user.getCp_avatar().isEmpty() ? user.getAvatar() :user.getCp_avatar();
                Glide.with(mContext)
                        .load(userPhoto)
                        .placeholder(R.color.colorImageGray)
                        .centerCrop()
                        .into((ImageView) holder.getView(R.id.userAvatar));

                holder.setText(R.id.userName, user.getName());
                holder.setText(R.id.updateTime, StringUtils.formatSomeAgo(user.getUpdate_time(), 3));
                holder.setText(R.id.userInfoText, user.getAgeName() + " " + user.getHeightName() + " " + user.getWeightName());

                // Splits on single whitespace characters: "A B C" shows B, while "A  B" yields [A,
                // "", B] and shows an empty location; with fewer than two tokens the text is
                // cleared.
                String[] addressArray = user.getLive_position().split("[\\s]");
                if (addressArray.length > 1) {
                    String myLocation = addressArray[1];
                    // Strips every occurrence of either character in the class from the chosen
                    // token.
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
                // position indexes the list the latest successful fetch set.
                UserInfo user = (UserInfo) mAdapter.getmData().get(position);
                Intent intent = new Intent(mContext, GuanPeiProfileActivity.class);
                intent.putExtra("uid", user.getId());
                startActivity(intent);
            }
        });

    }

    @Override
    public void onReselect(NavigationButton navigationButton) {

    }

    /**
     * A non-zero result code shows the server message and keeps the current list; any exception
     * while parsing or applying the result goes to onFailure and shows the network-error toast.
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
                    // The TypeReference subclass keeps the generic type, so data becomes a list of
                    // UserInfo.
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

    @Override
    public void onResume() {
        super.onResume();

        // Set on every resume, not once, so returning to this fragment restores it.
        StatusBarUtils.setStatusColor(getActivity(), true, true, R.color.colorPrimary);

        final SPUtils spUtils = SPUtils.getInstance();
        final String rulesRead = spUtils.getString("FIRST_READ_GUANPEI", "");
        // Posted to the root view, because on the first resume the activity's window is not yet
        // attached and a PopupWindow needs its token; the view runs it once it is attached.
        if (rulesRead.isEmpty()) {
            mRoot.post(new Runnable() {
                public void run() {
                    showRulePopupWindow();
                }
            });
        }

        // Runs on every resume, including the first, and each success replaces the grid's list.
        getGuanPeiUser();
    }

    /**
     * Same full-screen, focusable notice as the activity's, anchored to the fragment's root view.
     */
    private void showRulePopupWindow() {

        View view = LayoutInflater.from(mContext).inflate(R.layout.guanpei_use_notice, null);
        // Top padding is the status bar height because clipping is disabled below; the other sides
        // get 14 dp.
        view.setPadding(
                DensityUtils.dp2px(mContext, 14),
                StatusBarUtils.getStatusBarHeight(getActivity()),
                DensityUtils.dp2px(mContext, 14),
                DensityUtils.dp2px(mContext, 14)
        );


        final View cancelText = view.findViewById(R.id.cancelText);

        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));


        // Shows a new notice on every dismissal while the flag is still empty, so back cannot
        // bypass it.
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

        popupWindow.showAtLocation(mRoot, Gravity.BOTTOM, 0, 0);
        // Animation and clipping change after the window is shown, so update() applies them.
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setClippingEnabled(false);
        popupWindow.update();


        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Written before dismiss because dismiss runs the dismiss listener, which reads
                // the flag; reversed, the notice would reopen.
                final SPUtils spUtils = SPUtils.getInstance();
                spUtils.put("FIRST_READ_GUANPEI", "1");
                popupWindow.dismiss();
            }
        });


    }
}
