/*
 * Runs the VIP purchase screen: it shows the member's current status and two privacy switches, and
 * opens a plan picker popup that starts a payment. The layout is chosen from currentType, and the
 * plan is tracked in currentName. Price tiles are redrawn from the App price cache, and the
 * contentView field holds the popup those tiles live in. A payment goes through three steps: a pay
 * tap asks the server for an order string, the payment SDK runs that order on a worker thread, and
 * mHandler receives the result on the UI thread. On success, fetchUserInfo(true) refreshes the
 * cached user and finishes the activity. Each server call parses a ResultBean and treats a
 * non-zero code as an error.
 */
package com.elvelia.bottle.biz.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alipay.sdk.app.PayTask;
import com.elvelia.bottle.App;
import com.elvelia.bottle.R;
import com.elvelia.bottle.alipay.PayResult;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.BaseFragment;
import com.elvelia.bottle.biz.ReleaseActivity;
import com.elvelia.bottle.biz.bean.CpChargeSettingEntity;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.utils.DensityUtils;
import com.elvelia.bottle.utils.StringUtils;
import com.elvelia.bottle.widget.toggle.SwitchButton;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

public class VipFragment extends BaseFragment {
    /**
     * Shared application object; supplies the price settings read by togglePrice and receives the
     * user info stored by fetchUserInfo.
     */
    private App app;

    /**
     * Message code used by the payment worker thread when it posts its result to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    @BindView(R.id.submit)
    Button submit;
    @BindView(R.id.vipShowSwitch)
    SwitchButton vipShowSwitch;
    @BindView(R.id.visitShowSwitch)
    SwitchButton visitShowSwitch;
    @BindView(R.id.vipLimitText)
    TextView vipLimitText;

    /**
     * Root of the most recently inflated charge popup; togglePrice looks up the price tiles in it,
     * so it must be set before togglePrice runs.
     */
    private View contentView;

    /**
     * Either "vip" or "vip_super"; it selects the layout, the pager pages, the price text and the
     * product id suffix.
     */
    private String currentType = "vip";
    /**
     * Plan key, one of "forever", "two" or "one", set by the tile clicks; the default "two"
     * preselects the middle tile when the popup opens.
     */
    private String currentName = "two";
    private Boolean is_checked;
    /**
     * Filled in by getCpDiscount from the server and read by setCheckBoxText to choose between the
     * two discount messages.
     */
    private Boolean discount_flag = false;

    /**
     * Pager page to open on; -1 means do not open the popup automatically.
     */
    private int chargeIndex = -1;

    public void setChargeIndex(int index) {
        chargeIndex = index;
    }

    /**
     * Must be called before the base class asks for getLayoutId, because the layout and everything
     * built later branch on this value.
     */
    public void setCurrentType(String type) {
        currentType = type;
    }

    public VipFragment() {
        is_checked = discount_flag;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initWidget(View root) {
        // The activity's Application is cast to App, so this fragment only works inside that
        // application class.
        app = (App) getActivity().getApplication();

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChargePopupWindow();
            }
        });

        // Pushes the new identity-badge setting to the server at once; on maps to vip_show_flag 1
        // and off maps to 0.
        vipShowSwitch.setOnStateChangeListener(new SwitchButton.OnStateChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton v, boolean isOn) {
                RequestParams params = new RequestParams();
                if (isOn) {
                    params.put("vip_show_flag", 1);
                } else {
                    params.put("vip_show_flag", 0);
                }
                updateUserInfo(params);
            }
        });

        // The mapping is inverted here: switch on sends visit_show_flag 0 and off sends 1,
        // matching how fetchUserInfo sets this switch from the server value.
        visitShowSwitch.setOnStateChangeListener(new SwitchButton.OnStateChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton v, boolean isOn) {
                RequestParams params = new RequestParams();
                if (isOn) {
                    params.put("visit_show_flag", 0);
                } else {
                    params.put("visit_show_flag", 1);
                }
                updateUserInfo(params);
            }
        });

        // When a page index was supplied through setChargeIndex, the plan picker opens straight
        // away with that page showing.
        if (chargeIndex != -1) {
            showChargePopupWindow();
        }
    }

    @Override
    protected void initData() {
        // Loads the user with finishFlag false, so the page fills in without closing the activity.
        fetchUserInfo(false);
    }

    @Override
    protected int getLayoutId() {
        // Any type other than the two known ones falls back to the regular VIP layout.
        if (currentType.equals("vip")) {
            return R.layout.vip_fragment;
        } else if (currentType.equals("vip_super")) {
            return R.layout.vip_super_fragment;
        }
        return R.layout.vip_fragment;
    }

    /**
     * Dims the whole host activity window by setting its alpha and enabling FLAG_DIM_BEHIND; the
     * popup uses 0.5 while showing and 1 to restore.
     */
    private void backgroundAlpha(float bgAlpha) {
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(lp);
    }

    /**
     * Fills the discount checkbox label with the saved amount dis; the wording depends on whether
     * the server reported the discount as already earned.
     */
    private void setCheckBoxText(CheckBox cb, String dis) {
        if (discount_flag) {
            cb.setText(String.format("你已发布3条动态，已为你节省%s元", dis));
        } else {
            cb.setText(String.format("发布3条动态，立省%s元", dis));
        }
    }

    /**
     * Redraws the three price tiles and marks the one matching currentName as selected; it returns
     * quietly if the App has no price settings yet.
     */
    private void togglePrice() {
        CpChargeSettingEntity priceInfo = app.getPriceInfo();
        if (priceInfo == null) {
            return;
        }

        View yearView = contentView.findViewById(R.id.yearView);
        TextView yearNumber = (TextView) contentView.findViewById(R.id.yearNumber);
        TextView yearTotal = (TextView) contentView.findViewById(R.id.yearTotal);
        TextView yearPrice = (TextView) contentView.findViewById(R.id.yearPrice);

        View threeView = contentView.findViewById(R.id.threeView);
        TextView threeNumber = (TextView) contentView.findViewById(R.id.threeNumber);
        TextView threeTotal = (TextView) contentView.findViewById(R.id.threeTotal);
        TextView threePrice = (TextView) contentView.findViewById(R.id.threePrice);

        View oneView = contentView.findViewById(R.id.oneView);
        TextView oneNumber = (TextView) contentView.findViewById(R.id.oneNumber);
        TextView oneTotal = (TextView) contentView.findViewById(R.id.oneTotal);
        TextView onePrice = (TextView) contentView.findViewById(R.id.onePrice);

        if (currentType.equals("vip")) {
            yearNumber.setText("永久会员");
            yearTotal.setText(String.format("总价%s元", priceInfo.getForever().getTotal()));
            yearPrice.setText("¥0.01/月");

            threeNumber.setText(priceInfo.getTwo().getName());
            threeTotal.setText(String.format("总价%s元", priceInfo.getTwo().getTotal()));
            // The monthly figure is total divided by the plan's name read as a number of months;
            // for example, name "3" and total "60" show "¥20.00/月". A name or total that is not
            // numeric throws NumberFormatException.
            threePrice.setText(String.format("¥%.2f/月", Float.parseFloat(priceInfo.getTwo().getTotal()) / Float.parseFloat(priceInfo.getTwo().getName())));

            oneNumber.setText(priceInfo.getOne().getName());
            oneTotal.setText(String.format("总价%s元", priceInfo.getOne().getTotal()));
            onePrice.setText(String.format("¥%.2f/月", Float.parseFloat(priceInfo.getOne().getTotal()) / Float.parseFloat(priceInfo.getOne().getName())));

            // All three tiles are cleared first so that exactly one stays selected; a currentName
            // outside the three keys leaves none selected.
            yearView.setSelected(false);
            threeView.setSelected(false);
            oneView.setSelected(false);
            if (currentName.equals("forever")) {
                yearView.setSelected(true);
            } else if (currentName.equals("two")) {
                threeView.setSelected(true);
            } else if (currentName.equals("one")) {
                oneView.setSelected(true);
            }
        } else if (currentType.equals("vip_super")) {
        }
    }

    /**
     * Builds and shows the plan picker. The pager lists the privileges, the three tiles set
     * currentName, the pay row starts getPayOrderInfo, and the cancel text dismisses the popup.
     */
    private void showChargePopupWindow() {
        View rootView = getActivity().findViewById(R.id.rootView);
        contentView = LayoutInflater.from(mContext).inflate(R.layout.vip_charge_window, null);
        // The popup is the screen width minus 28dp, so when centered it leaves 14dp on each side.
        int width = DensityUtils.dp2px(mContext, 28);

        View cancelText = contentView.findViewById(R.id.cancelText);

        CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.checkboxText);

        View yearView = contentView.findViewById(R.id.yearView);
        View threeView = contentView.findViewById(R.id.threeView);
        View oneView = contentView.findViewById(R.id.oneView);

        final ViewPager viewpager = (ViewPager) contentView.findViewById(R.id.viewpager);
        View alipayView = contentView.findViewById(R.id.alipayView);

        // Builds each page on demand from vip_charge_item and fills its icon, title, subtitle and
        // background from the position and currentType.
        viewpager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The regular VIP type gets eight privilege pages; any other type gets a count of
                // 1, so only position 0 is ever built.
                if (currentType.equals("vip")) {
                    return 8;
                }
                return 1;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = View.inflate(getActivity(), R.layout.vip_charge_item, null);

                ImageView icon = (ImageView) view.findViewById(R.id.icon);
                TextView title = (TextView) view.findViewById(R.id.title);
                TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
                if (currentType.equals("vip")) {
                    if (position == 0) {
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_vip_fill_color));
                        title.setText("会员身份特权");
                        subtitle.setText("开启会员全部特权");
                        view.setBackground(getResources().getDrawable(R.drawable.a_shape_gradient_vip_0));
                    } else if (position == 1) {
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_love_white_color));
                        title.setText("无限次扔瓶子");
                        subtitle.setText("主动遇上你的缘分");
                        view.setBackground(getResources().getDrawable(R.drawable.a_shape_gradient_vip_2));
                    } else if (position == 2) {
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_online_chat_color));
                        title.setText("无限次捡瓶子/打招呼");
                        subtitle.setText("无限漂流交友");
                        view.setBackground(getResources().getDrawable(R.drawable.a_shape_gradient_vip_3));
                    } else if (position == 3) {
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_photo1_color));
                        title.setText("开启发送图片");
                        subtitle.setText("全局开启发送图片");
                        view.setBackground(getResources().getDrawable(R.drawable.a_shape_gradient_vip_12));
                    } else if (position == 4) {
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_see_color));
                        title.setText("任意异性匹配");
                        subtitle.setText("开启只看异性瓶子");
                        view.setBackground(getResources().getDrawable(R.drawable.a_shape_gradient_vip_5));
                    } else if (position == 5) {
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_location_edit_color));
                        title.setText("任意更改定位");
                        subtitle.setText("开启任意定位筛选");
                        view.setBackground(getResources().getDrawable(R.drawable.a_shape_gradient_vip_6));
                    } else if (position == 6) {
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_online_user_color));
                        title.setText("任意年龄筛选");
                        subtitle.setText("开启年龄筛选");
                        view.setBackground(getResources().getDrawable(R.drawable.a_shape_gradient_vip_13));
                    } else if (position == 7) {
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_white_color));
                        title.setText("更优质的曝光机会");
                        subtitle.setText("匹配更优质用户");
                        view.setBackground(getResources().getDrawable(R.drawable.a_shape_gradient_vip_8));
                    }
                } else if (currentType.equals("vip_super")) {
                    if (position == 0) {
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_vip_fill_color_super));
                        title.setText("超级会员身份标识");
                        subtitle.setText("可选择开启或关闭");
                        view.setBackground(getResources().getDrawable(R.drawable.a_shape_gradient_vip_9));
                    } else if (position == 1) {
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_vip_fill_color));
                        title.setText("会员全部功能");
                        subtitle.setText("全部功能可用");
                        view.setBackground(getResources().getDrawable(R.drawable.a_shape_gradient_vip_0));
                    } else if (position == 2) {
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_love_match_color));
                        title.setText("漂流瓶婚恋推荐");
                        subtitle.setText("不谈耍流氓的恋爱");
                        view.setBackground(getResources().getDrawable(R.drawable.a_shape_gradient_vip_10));
                    } else if (position == 3) {
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_love_white_color_super));
                        title.setText("查看心动我的人");
                        subtitle.setText("查看谁在心动我");
                        view.setBackground(getResources().getDrawable(R.drawable.a_shape_gradient_vip_11));
                    } else if (position == 4) {
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_match_mate));
                        title.setText("每月3次超级曝光");
                        subtitle.setText("24小时内推荐给大量异性");
                        view.setBackground(getResources().getDrawable(R.drawable.a_shape_gradient_vip_12));
                    } else if (position == 5) {
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_online_user_color));
                        title.setText("优先看在线");
                        subtitle.setText("优先匹配在线的用户");
                        view.setBackground(getResources().getDrawable(R.drawable.a_shape_gradient_vip_13));
                    } else if (position == 6) {
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_wuhenliulan_color));
                        title.setText("开启无痕浏览");
                        subtitle.setText("不留下访客记录");
                        view.setBackground(getResources().getDrawable(R.drawable.a_shape_gradient_vip_14));
                    } else if (position == 7) {
                        icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_white_color));
                        title.setText("更优质的推荐机会");
                        subtitle.setText("系统全部功能更多的曝光机会");
                        view.setBackground(getResources().getDrawable(R.drawable.a_shape_gradient_vip_15));
                    }
                }

                // The page must be added to the container here and returned, because the pager
                // gets it back as the key object for destroyItem and isViewFromObject.
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // The key object returned by instantiateItem is the page view itself, so an
                // identity check is enough.
                return view == o;
            }
        });

        // Jumps to the requested privilege page; ViewPager clamps an index beyond the page count
        // to the last page.
        if (chargeIndex != -1) {
            viewpager.setCurrentItem(chargeIndex);
        }

        // contentView has just been set above, so togglePrice can find the tiles and draw the
        // default selection.
        togglePrice();

        // Each tile only changes currentName and redraws; nothing is charged until the pay row is
        // tapped.
        yearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentName = "forever";
                togglePrice();
            }
        });

        threeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentName = "two";
                togglePrice();
            }
        });

        oneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentName = "one";
                togglePrice();
            }
        });

        // Uses the plan that is selected at the moment of the tap to request the order.
        alipayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPayOrderInfo();
            }
        });

        // The last constructor argument makes the popup focusable, so it takes key input such as
        // Back while it is open.
        final PopupWindow popupWindow = new PopupWindow(contentView, getActivity().getWindowManager().getDefaultDisplay().getWidth() - width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);

        // 动画
        popupWindow.setAnimationStyle(R.style.PopupCenterAnimation);
        // Clipping is turned off so the popup may draw beyond the screen bounds, and update()
        // applies this and the animation style to the window that is already showing.
        popupWindow.setClippingEnabled(false);
        popupWindow.update();

        // PopupWindow消失后，恢复其为原来的颜色
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // The dim is lifted 200 ms after dismissal, which keeps the backdrop dark while
                // the popup's exit animation plays.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        backgroundAlpha(1f);
                    }
                }, 200);
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        // The activity is dimmed only after the popup is shown, and every later dismissal undoes
        // it.
        backgroundAlpha(0.5f);
    }

    /**
     * Asks the server for the discount state, stores it in both discount_flag and is_checked, and
     * then redraws the prices. Empty data is ignored.
     */
    private void getCpDiscount() {
        RequestParams params = new RequestParams();
        AppApi.getCpDiscount(params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] arg1, String responseData, Throwable arg3) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<UserInfo> result = JSON.parseObject(responseString, new TypeReference<ResultBean<UserInfo>>() {
                    });
                    // A non-zero code shows the server's message and leaves the discount state
                    // unchanged.
                    if (result.getCode() != 0) {
                        Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_LONG).show();
                    } else {

                        UserInfo response = result.getData();
                        if (response == null)
                            return;
                        discount_flag = response.getDiscount_flag();
                        is_checked = discount_flag;
                        togglePrice();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse or handling error is passed to onFailure, so the user sees the same
                    // network toast as a failed request.
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * Shows a dialog the user must answer; choosing to publish opens ReleaseActivity, and the
     * other button just closes the dialog.
     */
    public void showDiscountAlert() {
        new AlertDialog.Builder(mContext).setMessage("检测到你的动态数量不足3条，不能使用该优惠，前往发布后可立即享受优惠").setCancelable(false).setPositiveButton("前往发布", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(mContext, ReleaseActivity.class);
                mContext.startActivity(intent);
            }
        }).setNegativeButton("我知道了", null).show();
    }

    /**
     * The product id is currentName, with "_super" appended for the super type; for example,
     * vip_super with "one" sends "one_super", and an unknown type sends an empty id.
     */
    private void getPayOrderInfo() {
        String productId = "";
        if (currentType.equals("vip")) {
            productId = currentName;
        } else if (currentType.equals("vip_super")) {
            productId = currentName + "_super";
        }

        RequestParams params = new RequestParams();
        params.put("product_id", productId);
        AppApi.getPayOrderInfo(params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] arg1, String responseData, Throwable arg3) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<String> result = JSON.parseObject(responseString, new TypeReference<ResultBean<String>>() {
                    });
                    if (result.getCode() != 0) {
                        Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_LONG).show();
                    } else {
                        String orderInfo = result.getData();
                        // The data string is the signed order passed straight to the payment SDK;
                        // no parsing happens here.
                        payV2(orderInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * Loads the current user, caches it in App, and syncs both switches and the renewal label.
     * When finishFlag is true, it finishes the host activity afterwards.
     */
    public void fetchUserInfo(final Boolean finishFlag) {
        RequestParams params = new RequestParams();
        AppApi.getUserInfo(params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] arg1, String responseData, Throwable arg3) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<UserInfo> result = JSON.parseObject(responseString, new TypeReference<ResultBean<UserInfo>>() {
                    });
                    if (result.getCode() != 0) {
                        // A non-zero code is ignored silently, so the screen keeps whatever it
                        // showed before.
                        return;
                    }

                    UserInfo userInfo = result.getData();
                    // The user is cached before it is read; if data is null, the next line throws
                    // inside the try and the catch reports it as a network error.
                    app.setUserInfo(userInfo);
                    if (userInfo.getVip_show_flag().equals("1")) {
                        vipShowSwitch.onOrOff(true);
                    } else {
                        vipShowSwitch.onOrOff(false);
                    }
                    // The server value is inverted for this switch: "1" shows it off, and any
                    // other value shows it on.
                    if (userInfo.getVisit_show_flag().equals("1")) {
                        visitShowSwitch.onOrOff(false);
                    } else {
                        visitShowSwitch.onOrOff(true);
                    }
                    // Only the regular VIP page changes into renewal mode; the super page keeps
                    // its default button text.
                    if (userInfo.getHasOneVip() && currentType.equals("vip")) {
                        submit.setText("续费会员");
                        vipLimitText.setVisibility(View.VISIBLE);

                        // Super VIP holders see the permanent wording instead of a formatted
                        // expiry date from Limit_time.
                        if (userInfo.getHasVipSuper()) {
                            vipLimitText.setText(String.format("会员权益有效期 %s", "永久会员"));
                        } else {
                            vipLimitText.setText(String.format("会员权益有效期 %s", StringUtils.getDateStringDay(userInfo.getLimit_time())));
                        }
                    }
                    // Payment success passes true, so the activity closes only after the fresh
                    // user info is stored.
                    if (finishFlag) {
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * Sends a partial profile update; success does nothing more, and a non-zero code shows the
     * server message.
     */
    public void updateUserInfo(RequestParams params) {
        try {
            AppApi.updateUserInfo(params, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] arg1, String responseData, Throwable arg3) {
                    Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        ResultBean<Boolean> result = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {
                        });
                        if (result.getCode() != 0) {
                            Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(statusCode, headers, responseString, e);
                    }
                }
            });
        } catch (Exception e) {
            // Only an exception thrown while the request is being issued lands here, and it is
            // logged, not shown to the user.
            Log.i("updateUserInfo", e.getMessage());
        }
    }


    /**
     * The SDK call blocks until the payment UI finishes, so it runs on its own thread and the
     * result map is posted to mHandler, because the UI can only be updated on the main thread.
     */
    public void payV2(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // A new Message is used for each payment; what tells mHandler how to read obj.
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created when the fragment is constructed, so it runs messages on that thread's looper,
     * normally the main thread. This lets it refresh views and show dialogs.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // After a successful payment, the user is reloaded and the activity is
                        // then finished.
                        fetchUserInfo(true);
                    } else {
                        showAlert(mContext, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * Shows a platform dialog that cannot be cancelled and has one confirm button; the short form
     * passes no dismiss listener.
     */
    private static void showAlert(Context ctx, String info) {
        showAlert(ctx, info, null);
    }

    private static void showAlert(Context ctx, String info, DialogInterface.OnDismissListener onDismiss) {
        new android.app.AlertDialog.Builder(ctx).setCancelable(false).setMessage(info).setPositiveButton("确定", null).setOnDismissListener(onDismiss).show();
    }
}
