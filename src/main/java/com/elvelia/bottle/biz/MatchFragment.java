/*
 * Drives the match screen: it shows one matched user with avatar, avatar frame, badges and
 * shared-info tags, and lets the user skip, go back, start a chat, pay for exposure or open the
 * other match modes. matchUser and userLimitCount are filled by asynchronous server callbacks and
 * then read by the click handlers. The chat button chains writeMatchAction into writeCpChat,
 * guarded by two flags so repeated taps send one request. A repeating timer shakes the mode icons
 * every few seconds, and onResume refreshes the unread-count badge each time the screen comes
 * back.
 */
package com.elvelia.bottle.biz;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.PermissionUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.elvelia.bottle.App;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.BaseFragment;
import com.elvelia.bottle.biz.activity.OnlineAnswerActivity;
import com.elvelia.bottle.biz.bean.BasicEntity;
import com.elvelia.bottle.biz.bean.ChatMessage;
import com.elvelia.bottle.biz.bean.JoinBottle;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.biz.bean.UserLimitCount;
import com.elvelia.bottle.biz.matchSetting.MatchSettingActivity;
import com.elvelia.bottle.biz.theme.CpStarActivity;
import com.elvelia.bottle.biz.user.UserPageActivity;
import com.elvelia.bottle.biz.user.VipActivity;
import com.elvelia.bottle.nav.NavFragment;
import com.elvelia.bottle.nav.NavigationButton;
import com.elvelia.bottle.utils.DensityUtils;
import com.elvelia.bottle.utils.StatusBarUtils;
import com.elvelia.bottle.utils.StringUtils;
import com.elvelia.bottle.utils.ToolUtils;
import com.elvelia.bottle.widget.BadgeLinearLayoutList;
import com.elvelia.bottle.widget.dialog.status.StatusDialogManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import cz.msebera.android.httpclient.Header;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

/**
 * Fragment whose views are bound from R.layout.fragment_match. The base class is assumed to call
 * initWidget and then initData, and both rely on the bound views and mContext being ready.
 */
public class MatchFragment extends BaseFragment implements NavFragment.OnNavigationReselectListener {
    @BindView(R.id.userName)
    TextView userName;
    @BindView(R.id.userTime)
    TextView userTime;
    @BindView(R.id.userCity)
    TextView userCity;
    @BindView(R.id.userStar)
    TextView userStar;
    @BindView(R.id.userTag)
    TextView userTag;
    @BindView(R.id.superShowText)
    TextView superShowText;
    @BindView(R.id.loadingProgress)
    View loadingProgress;
    @BindView(R.id.highMatch)
    View highMatch;
    @BindView(R.id.matchSetting)
    View matchSetting;
    @BindView(R.id.highMatchIcon)
    View highMatchIcon;
    @BindView(R.id.matchInfoText1)
    TextView matchInfoText1;
    @BindView(R.id.matchInfoIcon1)
    ImageView matchInfoIcon1;
    @BindView(R.id.matchInfoText2)
    TextView matchInfoText2;
    @BindView(R.id.matchInfoIcon2)
    ImageView matchInfoIcon2;
    @BindView(R.id.badgeLayout)
    BadgeLinearLayoutList badgeLayout;
    @BindView(R.id.userAvatar)
    ImageView userAvatar;
    @BindView(R.id.userSVGAImageView)
    SVGAImageView userSVGAImageView;
    @BindView(R.id.unLove)
    View unLove;
    /**
     * Drives the icon shake loop started in initWidget and is cancelled in onDestroy. Any other
     * code that cancels it stops the animation for good, because a cancelled Timer cannot be
     * rescheduled.
     */
    public Timer timer;
    private App app;
    @BindView(R.id.matchSettingLy)
    View matchSettingLy;
    /**
     * The user now on screen. It is replaced by each successful random or history fetch and read
     * by the avatar, back, chat and history handlers; it is null until the first fetch succeeds.
     */
    private UserInfo matchUser;
    /**
     * Last quota snapshot from getUserLimitCount. The count fields are numeric strings that the
     * handlers parse, and it stays null until the first successful response, so the audio and chat
     * buttons do nothing before then.
     */
    private UserLimitCount userLimitCount;
    @BindView(R.id.backUser)
    View backUser;
    /**
     * Rebuilt on every showChargePopupWindow call, so it only ever refers to the most recent
     * popup's layout.
     */
    private LinearLayout contentView;
    @BindView(R.id.bottleSquare)
    View bottleSquare;
    @BindView(R.id.datiMatch)
    View datiMatch;
    @BindView(R.id.audioMatch)
    View audioMatch;
    @BindView(R.id.chatMatch)
    View chatMatch;
    @BindView(R.id.bg)
    ImageView bg;
    @BindView(R.id.chatMatchIcon)
    ImageView chatMatchIcon;
    @BindView(R.id.audioMatchIcon)
    ImageView audioMatchIcon;
    @BindView(R.id.datiMatchIcon)
    ImageView datiMatchIcon;
    @BindView(R.id.bottleSquareIcon)
    ImageView bottleSquareIcon;
    @BindView(R.id.joinChat)
    View joinChat;
    @BindView(R.id.unreadCount)
    TextView unreadCount;
    @BindView(R.id.infoLy)
    View infoLy;
    /**
     * Status dialog built in initWidget; writeCpChat uses it to show the server message for result
     * code 10002.
     */
    private StatusDialogManager mManager;
    /**
     * True while a writeMatchAction or writeCpChat request is in flight, so repeated taps on chat
     * send only one request.
     */
    private Boolean matchActionLoading = false;
    /**
     * Set while writeCpChat is in flight. writeMatchAction also checks it, so a tap during the
     * second request of the chain does nothing.
     */
    private Boolean joinChatLoading = false;

    /**
     * Runs on every return to this screen, so the status bar colour and the unread badge are
     * refreshed after leaving and coming back, not only on first creation.
     */
    @Override
    public void onResume() {
        super.onResume();
        StatusBarUtils.setStatusColor(getActivity(), true, false, R.color.colorPrimary);
        getStarMatch();
    }

    /**
     * Sets up views and listeners once per view creation. Every click handler here reads fields
     * that async callbacks fill later, so each one checks for null before acting.
     */
    @Override
    protected void initWidget(View root) {
        // Builds the status dialog with cancellable loading and a display duration of 1800;
        // writeCpChat uses it only for the 10002 error.
        mManager = StatusDialogManager.with(mContext)
                .enableLoadingCancel(true)
                .duration(1800)
                .create();

        app = ((App) getActivity().getApplication());
        Glide.with(mContext).load("https://assets.example/basic/cp_bg.jpeg").into(bg);

        // Pads the settings row by the status bar height so it sits below the status bar rather
        // than under it.
        int status_bar_height = StatusBarUtils.getStatusBarHeight(getActivity());
        matchSettingLy.setPadding(0, status_bar_height, 0, 0);

        // Opens the matched user's profile by id. Taps before any match has loaded are ignored.
        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (matchUser == null) {
                    return;
                }
                Intent i = new Intent(mContext, UserPageActivity.class);
                i.putExtra("uid", matchUser.getId());
                mContext.startActivity(i);
            }
        });

        // Goes back to a previously matched user. Only ordinary or super VIP users get
        // getMatchHistoryUser; anyone else is sent to the VIP page with index "0" and charge_index
        // 7.
        backUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserInfo userInfo = app.getUserInfo();
                if(userInfo == null){
                    return;
                }
                if (userInfo.getHasVip() || userInfo.getHasVipSuper()) {
                    getMatchHistoryUser();
                } else {
                    Intent i = new Intent(mContext, VipActivity.class);
                    i.putExtra("index", "0");
                    i.putExtra("charge_index", 7);
                    startActivity(i);
                }
            }
        });

        // Skips the current user by asking for a new random match with empty parameters. The
        // response replaces matchUser and redraws the card.
        unLove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestParams params = new RequestParams();
                getMatchUser(params);
            }
        });

        // Starts a chat with the shown user through writeMatchAction, which guards against
        // duplicate taps and then calls writeCpChat.
        joinChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                writeMatchAction();
            }
        });

        // Exposure is for super VIP users only. It asks for fresh quotas and opens the popup at
        // once, so the popup is drawn from the userLimitCount already held; the refresh lands
        // later and only updates the main-screen button.
        highMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserInfo userInfo = app.getUserInfo();
                if(userInfo == null){
                    return;
                }
                if (userInfo.getHasVipSuper()) {
                    getUserLimitCount();
                    showChargePopupWindow();
                } else {
                    Intent i = new Intent(mContext, VipActivity.class);
                    i.putExtra("index", "1");
                    i.putExtra("charge_index", 4);
                    startActivity(i);
                }
            }
        });

        matchSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), MatchSettingActivity.class);
                startActivity(i);
            }
        });

        bottleSquare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), CpStarActivity.class);
                startActivity(i);
            }
        });

        datiMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), OnlineAnswerActivity.class);
                startActivity(i);

            }
        });

        // Audio matching needs quota data and a logged-in user. For example, total "3" and used
        // "1" give 2 remaining, so the RECORD_AUDIO permission is requested under code 1100; with
        // 0 remaining only a VIP or super VIP gets through, and others go to the VIP page with
        // charge_index 4.
        audioMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserInfo userInfo = app.getUserInfo();
                if (userLimitCount == null || userInfo == null) {
                    return;
                }
                int audioMatchCount = Integer.parseInt(userLimitCount.getTotal_online_audio_count()) - Integer.parseInt(userLimitCount.getOnline_audio_count());
                if (audioMatchCount > 0 || userInfo.getHasVipSuper() || userInfo.getHasVip()) {
                    PermissionGen.needPermission(MatchFragment.this, 1100, new String[]{
                            Manifest.permission.RECORD_AUDIO
                    });
                } else {
                    Intent i = new Intent(mContext, VipActivity.class);
                    i.putExtra("index", "0");
                    i.putExtra("charge_index", 4);
                    startActivity(i);
                }
            }
        });

        chatMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserInfo userInfo = app.getUserInfo();
                if (userLimitCount == null || userInfo == null) {
                    return;
                }
                // Remaining text-chat quota, worked out as total minus used from the chat count
                // fields, in the same way as the audio handler.
                int audioMatchCount = Integer.parseInt(userLimitCount.getTotal_online_chat_count()) - Integer.parseInt(userLimitCount.getOnline_chat_count());
                if (audioMatchCount > 0 || userInfo.getHasVipSuper() || userInfo.getHasVip()) {
                    // Joins the chat queue and shows the matching view at once, without waiting
                    // for the server's reply to writeMatchChat.
                    writeMatchChat();
                    showAudioMatchView("chat");
                } else {
                    Intent i = new Intent(mContext, VipActivity.class);
                    i.putExtra("index", "0");
                    i.putExtra("charge_index", 3);
                    startActivity(i);
                }

            }
        });

        // TimerTask runs on the Timer's background thread. It bails out when the fragment is
        // detached and getActivity is null, and posts to the UI thread because view animations
        // must start there.
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startShakeAnimation();
                    }
                });
            }
        };
        // Zero initial delay, so the icons shake as soon as the view is set up and then every 4000
        // ms.
        timer.schedule(task, 0, 4000);

    }

    /**
     * Stops the shake timer so its thread no longer posts work for a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Starts one shake Animation instance, built by ToolUtils with argument 3, on all four mode
     * icons, so they move together.
     */
    public void startShakeAnimation() {
        Animation shakeAnimation = ToolUtils.shakeAnimation(3);
        chatMatchIcon.startAnimation(shakeAnimation);
        audioMatchIcon.startAnimation(shakeAnimation);
        bottleSquareIcon.startAnimation(shakeAnimation);
        datiMatchIcon.startAnimation(shakeAnimation);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_match;
    }

    private void initPermission() {

        if (Build.VERSION.SDK_INT >= 23) { //Android 6.0版本，如果是低版本，只要需要在Manifest里面添加权限声明即可
            PermissionUtils.permission("android.permission-group.MICROPHONE").request();
        }
    }


    /**
     * Builds and shows the exposure popup over R.id.rootView, sized to the screen width minus 52dp
     * and dimmed behind. When userLimitCount is null, the texts and selection state stay as the
     * layout defines them.
     */
    private void showChargePopupWindow() {
        View inflate = getActivity().findViewById(R.id.rootView);
        contentView = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.super_show_window, null);
        int width_margin = DensityUtils.dp2px(mContext, 52);
        View cancelText = contentView.findViewById(R.id.cancelText);
        TextView title = (TextView) contentView.findViewById(R.id.title);
        TextView subtitle = (TextView) contentView.findViewById(R.id.subtitle);
        View useSuperShow = contentView.findViewById(R.id.useSuperShow);
        View popuWidow_loading = contentView.findViewById(R.id.loadingProgress);

        // While exposure is active the spinner shows and the active title and subtitle are used.
        // Otherwise the subtitle shows the remaining count over the total.
        if (userLimitCount != null) {
            if (userLimitCount.getSuper_show_flag()) {
                popuWidow_loading.setVisibility(View.VISIBLE);
            } else {
                popuWidow_loading.setVisibility(View.GONE);
            }
            // Remaining exposures for the month; for example, total "5" and used "2" give 3, and
            // the subtitle reads 3/5.
            int count = Integer.parseInt(userLimitCount.getTotal_super_show_count()) - Integer.parseInt(userLimitCount.getSuper_show_count());

            if (userLimitCount.getSuper_show_flag()) {
                title.setText("正在曝光");
                subtitle.setText("24小时内推荐给大量异性...");
            } else {
                title.setText("超级曝光");
                subtitle.setText(String.format("你本月还有%s/%s次曝光机会", count, userLimitCount.getTotal_super_show_count()));
            }

            // A selected button marks that exposure cannot be used now, either because it is
            // already running or because count is 0 or below, and the click handler below returns
            // early on selected.
            if (userLimitCount.getSuper_show_flag() || count <= 0) {
                useSuperShow.setSelected(true);
            } else {
                useSuperShow.setSelected(false);
            }
        }

        // The fourth argument makes the popup focusable, so it takes key and touch focus while it
        // is shown.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                getActivity().getWindowManager().getDefaultDisplay().getWidth() - width_margin,

                LinearLayout.LayoutParams.WRAP_CONTENT, true);


        popupWindow.setTouchable(true);
        //点击返回键popupWindow消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

        // Shown first and styled afterwards; update() below applies the animation style and
        // clipping change to the window that is already showing.
        popupWindow.showAtLocation(inflate, Gravity.CENTER, 0, 0);

        popupWindow.setAnimationStyle(R.style.PopupCenterAnimation);
        popupWindow.setClippingEnabled(false);//设置是否覆盖状态栏
        popupWindow.update();

        // Undoes the 0.5 dim set at the end of this method, with a 200 ms delay, once the popup
        // closes by cancel, by use or by the back key.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backgroundAlpha(1f);
                    }
                }, 200);
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        useSuperShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocked while exposure is active or used up. Otherwise it sends the request and
                // closes the popup without waiting for the result.
                if (useSuperShow.isSelected()) {
                    return;
                }
                writeSuperShow();
                popupWindow.dismiss();
            }
        });

        // Dims the host window to half opacity while the popup is open; onDismiss restores 1f.
        backgroundAlpha(0.5f);
    }

    /**
     * Changes the alpha of the whole activity window through its layout attributes.
     * FLAG_DIM_BEHIND is added each call and never cleared here.
     */
    private void backgroundAlpha(float bgAlpha) {
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.alpha = bgAlpha;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(layoutParams);
    }

    /**
     * First load: a random match with empty parameters, plus the quota counts that the audio and
     * chat buttons need before they respond.
     */
    @Override
    public void initData() {
        RequestParams params = new RequestParams();
        getMatchUser(params);
        getUserLimitCount();
    }

    /**
     * Turns on exposure for the current user. On result code 0 it reloads the limits so the button
     * switches to the active label and the smaller icon; other codes are ignored without a
     * message.
     */
    public void writeSuperShow() {
        RequestParams params = new RequestParams();
        AppApi.writeSuperShow(params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> bean = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {
                    });
                    if (bean.getCode() != 0) {
                        return;
                    }

                    // Qualified with MatchFragment.this because the call is inside the anonymous
                    // response handler.
                    MatchFragment.this.getUserLimitCount();

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * Fetches quota counts and the exposure flag. On success it stores them in userLimitCount and
     * restyles the exposure button; a parse error is routed to onFailure, which shows the network
     * error toast.
     */
    public void getUserLimitCount() {
        RequestParams params = new RequestParams();
        AppApi.getUserLimitCount(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<UserLimitCount> bean = JSON.parseObject(responseString, new TypeReference<ResultBean<UserLimitCount>>() {
                    });
                    if (bean.getCode() != 0) {
                        return;
                    }
                    // Assigned before the restyle so the click handlers use the new counts even if
                    // the view updates below throw.
                    userLimitCount = bean.getData();

                    // Active exposure shows the spinner, the active label and a 20dp icon. A null
                    // result or an inactive flag shows the idle label and a 25dp icon.
                    if (userLimitCount != null && userLimitCount.getSuper_show_flag()) {
                        loadingProgress.setVisibility(View.VISIBLE);
                        superShowText.setText("正在曝光");
                        ViewGroup.LayoutParams layoutParams = highMatchIcon.getLayoutParams();
                        layoutParams.width = DensityUtils.dp2px(mContext, 20);
                        layoutParams.height = DensityUtils.dp2px(mContext, 20);
                        highMatchIcon.setLayoutParams(layoutParams);
                    } else {
                        loadingProgress.setVisibility(View.GONE);
                        superShowText.setText("超级曝光");
                        ViewGroup.LayoutParams layoutParams = highMatchIcon.getLayoutParams();
                        layoutParams.width = DensityUtils.dp2px(mContext, 25);
                        layoutParams.height = DensityUtils.dp2px(mContext, 25);
                        highMatchIcon.setLayoutParams(layoutParams);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }


    /**
     * 随机匹配用户
     */
    public void getMatchUser(RequestParams params) {
        // Requests a random user with the caller's parameters. Result code 10001 is handled in two
        // ways depending on whether a user is already shown; other non-zero codes show the server
        // message, and code 0 replaces and renders matchUser.
        AppApi.getMatchUser(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {
                    ResultBean<UserInfo> bean = JSON.parseObject(responseString, new TypeReference<ResultBean<UserInfo>>() {
                    });

                    // Code 10001 while a user is on screen sends the user to the VIP page with
                    // index "0" and charge_index 2.
                    if (bean.getCode() == 10001 && matchUser != null) {
                        Intent i = new Intent(mContext, VipActivity.class);
                        i.putExtra("index", "0");
                        i.putExtra("charge_index", 2);
                        startActivity(i);
                        return;
                    }

                    // Code 10001 on the very first load, with no user yet, falls back to the
                    // history endpoint so the card is not left empty.
                    if (bean.getCode() == 10001 && matchUser == null) {
                        getMatchHistoryUser();
                        return;
                    }

                    if (bean.getCode() != 0) {
                        Toast.makeText(mContext, bean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    matchUser = bean.getData();
                    renderMatchUser(matchUser);

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }

            }
        });
    }

    /**
     * Loads a past match. It sends the current user's history_id when one is shown and no
     * parameters otherwise; a non-zero result code is dropped without a message.
     */
    public void getMatchHistoryUser() {
        RequestParams params = new RequestParams();
        if (matchUser != null) {
            params.put("history_id", matchUser.getHistory_id());
        }
        AppApi.getMatchHistoryUser(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<UserInfo> bean = JSON.parseObject(responseString, new TypeReference<ResultBean<UserInfo>>() {
                    });
                    if (bean.getCode() != 0) {
                        return;
                    }
                    matchUser = bean.getData();
                    renderMatchUser(matchUser);

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }


    /**
     * Fills the card from one UserInfo: a circular avatar with a one-shot scale and alpha
     * animation, an optional SVGA frame, text fields, badges, and finally the shared-info tags
     * through a separate request keyed by the user id.
     */
    public void renderMatchUser(UserInfo userInfo) {

        RequestBuilder<Drawable> requestBuilder = Glide.with(mContext).load(userInfo.getAvatar()).circleCrop();
        requestBuilder.into(userAvatar);

        // An empty frame string hides the frame view. A non-empty one is decoded asynchronously,
        // and the view is made visible only once decoding completes.
        if (userInfo.getAvatar_frame().isEmpty()) {
            userSVGAImageView.setVisibility(View.GONE);
        } else {
            setAvatarFrame(userInfo.getAvatar_frame());
        }
        Animation avatarAnim = AnimationUtils.loadAnimation(getContext(), R.anim.oncescale_alpha);
        userAvatar.startAnimation(avatarAnim);

        userName.setText(userInfo.getName());
        // Shows the user's update time as relative text through StringUtils.formatSomeAgo with
        // argument 3.
        userTime.setText(StringUtils.formatSomeAgo(userInfo.getUpdate_time(), 3));

        userCity.setText(userInfo.getCity_code_name());
        userStar.setText(userInfo.getConstellation());
        userTag.setText(userInfo.getTag_text_name());
        // Badge layout parameters are set again before every setData call; the list holds only the
        // src of each badge in server order.
        badgeLayout.setLayoutParams(0, 20, 20, false);
        ArrayList<String> list = new ArrayList<>();

        for (BasicEntity l : userInfo.getAll_badge()) {
            list.add(l.getSrc());
        }
        badgeLayout.setData(list);
        getMatchInfo(userInfo.getId());

    }

    /**
     * Asks for the shared-info tags of one matched user, with has_info set to true, and shows at
     * most the first two returned entries.
     */
    public void getMatchInfo(String matchUserId) {
        RequestParams requestParams = new RequestParams();

        requestParams.put("match_user_id", matchUserId);
        requestParams.put("has_info", true);

        AppApi.getMatchInfo(requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<ArrayList<BasicEntity>> bean = JSON.parseObject(responseString, new TypeReference<ResultBean<ArrayList<BasicEntity>>>() {
                    });
                    // All four tag views are hidden first, so tags from a previous user never stay
                    // visible when the new response has fewer entries or an error code.
                    matchInfoText1.setVisibility(View.GONE);
                    matchInfoIcon1.setVisibility(View.GONE);

                    matchInfoText2.setVisibility(View.GONE);
                    matchInfoIcon2.setVisibility(View.GONE);

                    if (bean.getCode() != 0) {
                        Toast.makeText(mContext, bean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    ArrayList<BasicEntity> matchInfo = bean.getData();
                    // One entry shows only the first text and icon pair; two or more show both
                    // pairs, and any entries after the second are not shown.
                    if (matchInfo.size() > 0) {

                        BasicEntity basicEntity = matchInfo.get(0);
                        matchInfoText1.setVisibility(View.VISIBLE);
                        matchInfoIcon1.setVisibility(View.VISIBLE);

                        matchInfoText1.setText(String.format("%s%s", basicEntity.getPrefix(), basicEntity.getTag_title()));
                        Glide.with(mContext).load(basicEntity.getSrc()).into(matchInfoIcon1);
                    }
                    if (matchInfo.size() > 1) {
                        BasicEntity basicEntity = matchInfo.get(1);
                        matchInfoText2.setVisibility(View.VISIBLE);
                        matchInfoIcon2.setVisibility(View.VISIBLE);

                        matchInfoText2.setText(String.format("%s%s", basicEntity.getPrefix(), basicEntity.getTag_title()));
                        Glide.with(mContext).load(basicEntity.getSrc()).into(matchInfoIcon2);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * First step of starting a chat: it records a like_type 2, type 1 action on the shown user,
     * then calls writeCpChat on result code 0. It returns at once with no user or while either
     * request of the chain is running.
     */
    public void writeMatchAction() {
        if (matchUser == null || matchActionLoading || joinChatLoading) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("another_id", matchUser.getId());
        params.put("like_type", 2);
        params.put("type", 1);

        // Set before the request is sent so a second tap during the round trip hits the guard
        // above.
        matchActionLoading = true;
        AppApi.writeMatchAction(params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> bean = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {
                    });
                    if (bean.getCode() != 0) {
                        Toast.makeText(mContext, bean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Runs inside onSuccess, which the HTTP library calls before onFinish, so
                    // joinChatLoading is already true when matchActionLoading is cleared and no
                    // tap can slip between the two requests.
                    writeCpChat();

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }

            }

            // Clears the flag after success and failure alike, so a failed request does not block
            // later taps.
            @Override
            public void onFinish() {
                matchActionLoading = false;
            }
        });
    }

    /**
     * Opens or creates the chat with the shown user, with scene_id 1, and starts ChatActivity with
     * the ids, avatars, name and sex returned in JoinBottle.
     */
    public void writeCpChat() {
        if (matchUser == null || joinChatLoading) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("to_uid", matchUser.getId());
        params.put("scene_id", 1);

        // Held until onFinish, which blocks both this method and writeMatchAction from starting
        // another chat request.
        joinChatLoading = true;
        AppApi.writeCpChat(params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<JoinBottle> bean = JSON.parseObject(responseString, new TypeReference<ResultBean<JoinBottle>>() {
                    });
                    // Code 10000 sends the user to the VIP page with index "0" and charge_index 2
                    // instead of opening the chat.
                    if (bean.getCode() == 10000) {
                        Intent i = new Intent(mContext, VipActivity.class);
                        i.putExtra("index", "0");
                        i.putExtra("charge_index", 2);
                        startActivity(i);
                        return;
                    }

                    // Code 10002 shows the server message in the status dialog rather than a
                    // toast.
                    if (bean.getCode() == 10002) {
                        mManager.error(bean.getMsg());
                        return;
                    }

                    if (bean.getCode() != 0) {
                        Toast.makeText(mContext, bean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Intent i = new Intent(mContext, ChatActivity.class);
                    i.putExtra("from_uid", bean.getData().getFrom_uid());
                    i.putExtra("to_uid", bean.getData().getTo_uid());
                    i.putExtra("chat_id", bean.getData().getChat_id());
                    i.putExtra("user_avatar", bean.getData().getUser_avatar());
                    i.putExtra("another_avatar", bean.getData().getAnother_avatar());
                    i.putExtra("another_name", bean.getData().getAnother_name());
                    i.putExtra("another_sex", bean.getData().getAnother_sex());

                    startActivity(i);

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }


            }

            @Override
            public void onFinish() {
                joinChatLoading = false;
            }
        });
    }

    public void audioMatch() {
        UserInfo userInfo = app.getUserInfo();

        if (userInfo == null) {
            return;
        }
    }

    private void showAudioMatchView(String type) {
        ((MainActivity) Objects.requireNonNull(getActivity())).showAudioMatchView(type);
    }

    /**
     * 参加文字连线
     */
    private void writeMatchChat() {
        // Joins text-chat matching on the server. On result code 0 it pushes a start_match_chat
        // message over the host MainActivity's socket client service, so this fragment must be
        // hosted by MainActivity.
        RequestParams params = new RequestParams();
        AppApi.writeMatchChat(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> bean = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {
                    });
                    if (bean.getCode() != 0) {
                        Toast.makeText(mContext, bean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Only push_type is set; the message is serialised to JSON with fastjson
                    // before it is sent.
                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setPush_type("start_match_chat");
                    String s = JSON.toJSONString(chatMessage);
                    (((MainActivity) Objects.requireNonNull(getActivity()))).jWebSClientService.sendMsg(s);

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * 参加语音连线
     */
    private void writeMatchAudio() {

        // Same flow as writeMatchChat but against the audio endpoint, and it pushes
        // start_match_audio over the socket client service after result code 0.
        RequestParams params = new RequestParams();
        AppApi.writeMatchAudio(params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> bean = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {
                    });
                    if (bean.getCode() != 0) {
                        Toast.makeText(mContext, bean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setPush_type("start_match_audio");
                    String s = JSON.toJSONString(chatMessage);
                    (((MainActivity) Objects.requireNonNull(getActivity()))).jWebSClientService.sendMsg(s);


                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * 拉取星球未读消息
     */
    public void getStarMatch() {
        // Fetches the unread count as a numeric string. The count is shown on this screen and also
        // drives the red dot on the match tab button in the host activity.
        RequestParams params = new RequestParams();
        AppApi.getStarMatch(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<String> bean = JSON.parseObject(responseString, new TypeReference<ResultBean<String>>() {
                    });
                    if (bean.getCode() != 0) {
                        Toast.makeText(mContext, bean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Looks up the tab button by id in the host activity, so the host layout must
                    // contain R.id.nav_item_match.
                    NavigationButton navigationButton = getActivity().findViewById(R.id.nav_item_match);
                    // For example, data "3" shows the count 3 and calls showRedDot(1); "0" hides
                    // the count and calls showRedDot(0).
                    if (Integer.parseInt(bean.getData()) > 0) {
                        unreadCount.setVisibility(View.VISIBLE);
                        unreadCount.setText(bean.getData());
                        navigationButton.showRedDot(1);
                    } else {
                        unreadCount.setVisibility(View.GONE);
                        navigationButton.showRedDot(0);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void onReselect(NavigationButton navigationButton) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Called by PermissionGen once RECORD_AUDIO has been granted for request 1100.
     */
    @PermissionSuccess(requestCode = 1100)
    private void permissionAudioOk() {
        audioMatch();
    }

    @PermissionFail(requestCode = 1100)
    private void permissionAudioError() {
        Toast.makeText(mContext, "请开启权限", Toast.LENGTH_LONG).show();
    }

    /**
     * Loads an SVGA avatar frame from a URL string. Empty strings return at once, and a malformed
     * URL is caught and printed, which leaves the frame view as it was.
     */
    public void setAvatarFrame(String avatarFrame) {

        if (avatarFrame.isEmpty()) {
            return;
        }
        // A new parser is created for every frame load; decodeFromURL works asynchronously and
        // reports through the completion callback.
        SVGAParser parser = new SVGAParser(mContext);
        try {
            // On success the view is made visible, given the decoded drawable and animated.
            // onError does nothing, so a failed decode leaves the view's previous visibility and
            // image in place.
            parser.decodeFromURL(new URL(avatarFrame), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    userSVGAImageView.setVisibility(View.VISIBLE);
                    userSVGAImageView.setImageDrawable(drawable);
                    userSVGAImageView.startAnimation();
                }

                @Override
                public void onError() {

                }
            });

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
}
