/*
 * Runs the match tab: a card for one suggested user, buttons that start chat, audio and
 * super-exposure matching or open other screens, and a sea scene where the user throws and picks
 * drift bottles. Each server call goes through AppApi with a TextHttpResponseHandler, parses the
 * reply with fastjson into a ResultBean and treats code 0 as success, with codes 10000 and 10001
 * handled specially in some replies. initWidget builds the scene and the listeners and starts a
 * shake timer, initData loads the bottle tags, the first match and the usage limits, and onResume
 * refreshes the unread count. Replies land in shared fields (matchUser, curBottle, userLimitCount)
 * that later clicks read.
 */
package com.elvelia.bottle.biz;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.PermissionUtils;
import com.bumptech.glide.Glide;
import com.guoxiaoxing.phoenix.core.PhoenixOption;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;
import com.guoxiaoxing.phoenix.core.model.MimeType;
import com.guoxiaoxing.phoenix.picker.Phoenix;
import com.elvelia.bottle.App;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.alioss.AliOssUtil;
import com.elvelia.bottle.api.AppApi;
import com.elvelia.bottle.base.BaseFragment;
import com.elvelia.bottle.biz.activity.OnlineAnswerActivity;
import com.elvelia.bottle.biz.bean.BasicEntity;
import com.elvelia.bottle.biz.bean.Bottle;
import com.elvelia.bottle.biz.bean.ChatMessage;
import com.elvelia.bottle.biz.bean.JoinBottle;
import com.elvelia.bottle.biz.bean.ResultBean;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.biz.bean.UserLimitCount;
import com.elvelia.bottle.biz.driftbottle.BottleUtils;
import com.elvelia.bottle.biz.login.UserTagSelectActivity;
import com.elvelia.bottle.biz.matchSetting.MatchSettingActivity;
import com.elvelia.bottle.biz.theme.CpStarActivity;
import com.elvelia.bottle.biz.user.UserPageActivity;
import com.elvelia.bottle.biz.user.VipActivity;
import com.elvelia.bottle.nav.NavFragment;
import com.elvelia.bottle.nav.NavigationButton;
import com.elvelia.bottle.utils.DensityUtils;
import com.elvelia.bottle.utils.LQRPhotoSelectUtils;
import com.elvelia.bottle.utils.SPUtil;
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
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class MatchBottleFragment extends BaseFragment implements NavFragment.OnNavigationReselectListener {

    @BindView(R.id.bg)
    ImageView bg;

    @BindView(R.id.userAvatar)
    ImageView userAvatar;

    @BindView(R.id.userName)
    TextView userName;

    /**
     * Row of badge images for the matched user, filled from the src of each entry in getAll_badge
     * by renderMatchUser.
     */
    @BindView(R.id.badgeLayout)
    BadgeLinearLayoutList badgeLayout;

    @BindView(R.id.userCity)
    TextView userCity;

    @BindView(R.id.userStar)
    TextView userStar;

    @BindView(R.id.userTag)
    TextView userTag;

    /**
     * First of two info slots under the card. getMatchInfo hides both slots before each render and
     * shows one per returned entry.
     */
    @BindView(R.id.matchInfoIcon1)
    ImageView matchInfoIcon1;

    @BindView(R.id.matchInfoText1)
    TextView matchInfoText1;

    @BindView(R.id.matchInfoIcon2)
    ImageView matchInfoIcon2;

    @BindView(R.id.matchInfoText2)
    TextView matchInfoText2;

    @BindView(R.id.userTime)
    TextView userTime;

    /**
     * Unread count from getStarMatch, hidden when the server reports zero.
     */
    @BindView(R.id.unreadCount)
    TextView unreadCount;

    @BindView(R.id.chatMatchIcon)
    ImageView chatMatchIcon;

    @BindView(R.id.audioMatchIcon)
    ImageView audioMatchIcon;

    @BindView(R.id.bottleSquareIcon)
    ImageView bottleSquareIcon;

    @BindView(R.id.datiMatchIcon)
    ImageView datiMatchIcon;

    @BindView(R.id.chatMatch)
    View chatMatch;

    @BindView(R.id.audioMatch)
    View audioMatch;

    @BindView(R.id.highMatch)
    View highMatch;

    @BindView(R.id.matchSetting)
    View matchSetting;

    @BindView(R.id.bottleSquare)
    View bottleSquare;

    @BindView(R.id.datiMatch)
    View datiMatch;

    @BindView(R.id.unLove)
    View unLove;

    @BindView(R.id.joinChat)
    View joinChat;

    @BindView(R.id.backUser)
    View backUser;

    /**
     * Header container whose top padding is set to the status bar height in initWidget, so its
     * content starts below the status bar.
     */
    @BindView(R.id.matchSettingLy)
    View matchSettingLy;

    /**
     * Plays the matched user's animated avatar frame. setAvatarFrame makes it visible, and
     * renderMatchUser hides it when the user has no frame URL.
     */
    @BindView(R.id.userSVGAImageView)
    SVGAImageView userSVGAImageView;

    /**
     * Spinner beside the super-exposure button, shown by getUserLimitCount while exposure is
     * active.
     */
    @BindView(R.id.loadingProgress)
    View loadingProgress;

    /**
     * Label of the super-exposure button, switched by getUserLimitCount between the active and
     * idle texts.
     */
    @BindView(R.id.superShowText)
    TextView superShowText;

    /**
     * Icon of the super-exposure button, resized by getUserLimitCount: 20dp while exposure is
     * active, 25dp otherwise.
     */
    @BindView(R.id.highMatchIcon)
    View highMatchIcon;

    @BindView(R.id.infoLy)
    View infoLy;

    /**
     * Status dialog manager built in initWidget with a cancellable loading state and a duration of
     * 1800.
     */
    private StatusDialogManager mManager;
    /**
     * Application object that supplies the signed-in user's UserInfo. It is assigned in
     * initWidget, and each click handler reads getUserInfo only when tapped, so a user that is
     * still loading yields null and the handler returns early.
     */
    private App app;

    /**
     * Entry point for audio matching once the microphone permission is granted. It sends the start
     * request and opens the overlay at once, without waiting for the server reply.
     */
    public void audioMatch() {
        // With no signed-in user loaded, neither the request nor the overlay is started.
        if (app.getUserInfo() == null) {
            return;
        }
        writeMatchAudio();
        showAudioMatchView("audio");
    }

    /**
     * The host must be MainActivity; requireNonNull throws if the fragment is no longer attached.
     */
    private void showAudioMatchView(String type) {
        ((MainActivity) Objects.requireNonNull(getActivity())).showAudioMatchView(type);
    }

    /**
     * PermissionGen calls this after onRequestPermissionsResult forwards a grant for request code
     * 1100, the code the audio button asks with.
     */
    @PermissionSuccess(requestCode = 1100)
    private void permissionAudioOk() {
        // Routes the grant into the same path as a direct audio match, so the quota checks stay in
        // the button handler that asked for the permission.
        audioMatch();
    }

    @PermissionFail(requestCode = 1100)
    private void permissionAudioError() {
        // A denial only shows a toast; the user can tap the audio button again to ask once more.
        Toast.makeText(mContext, "请开启权限", Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the screen once: the bottle scene first, then the dialog manager and app reference,
     * then every click listener, and last the repeating shake timer.
     */
    @Override
    protected void initWidget(View root) {
        // Runs before app is assigned; the scene setup needs only mContext and resources.
        initBottleUI();

        mManager = StatusDialogManager.with(mContext)
                .enableLoadingCancel(true)
                .duration(1800)
                .create();

        // Handlers below read app only when clicked, which is after this assignment.
        app = (App) getActivity().getApplication();
        // Pushes the header down by the status bar height so it does not sit under the status bar.
        matchSettingLy.setPadding(0, StatusBarUtils.getStatusBarHeight(getActivity()), 0, 0);

        // Tapping the avatar opens the matched user's profile page, keyed by their id.
        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // matchUser stays null until getMatchUser or getMatchHistoryUser succeeds, so
                // early taps do nothing.
                if (matchUser == null) {
                    return;
                }

                Intent i = new Intent(mContext, UserPageActivity.class);
                i.putExtra("uid", matchUser.getId());
                mContext.startActivity(i);
            }
        });

        // Steps back to an earlier match. This needs VIP or super VIP; anyone else is sent to the
        // membership screen instead.
        backUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo bean = app.getUserInfo();
                if (bean == null) {
                    return;
                }

                // Non-members land on VipActivity with index "0" and charge_index 7.
                if (!bean.getHasVip() && !bean.getHasVipSuper()) {
                    Intent i = new Intent(mContext, VipActivity.class);
                    i.putExtra("index", "0");
                    i.putExtra("charge_index", 7);
                    startActivity(i);
                    return;
                }

                // Members fetch the previous user, passing the current card's history_id.
                getMatchHistoryUser();
            }
        });

        // Skips the current card and asks for a fresh match with empty parameters.
        unLove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams();
                getMatchUser(params);
            }
        });

        // Starts a chat with the user on the card by making them the current bottle.
        joinChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Serialises the UserInfo to JSON and parses it back as a Bottle, so fields with
                // matching names (id and any others) carry over. writeMatchAction and writeCpChat
                // then treat the card user like a picked bottle.
                curBottle = JSON.parseObject(JSON.toJSONString(matchUser), Bottle.class);
                writeMatchAction();
            }
        });

        // Super exposure: super VIPs open the exposure popup, and anyone else is sent to the
        // membership screen.
        highMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo bean = app.getUserInfo();
                if (bean == null) {
                    return;
                }

                if (bean.getHasVipSuper()) {
                    // Refreshes the quota in the background. The popup opened next reads
                    // userLimitCount at once, so it shows the values held before this refresh
                    // returns.
                    getUserLimitCount();
                    showChargePopupWindow();
                    return;
                }

                // Non-super-VIPs land on VipActivity with index "1" and charge_index 4.
                Intent i = new Intent(mContext, VipActivity.class);
                i.putExtra("index", "1");
                i.putExtra("charge_index", 4);
                startActivity(i);
            }
        });

        // 匹配设置
        matchSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), MatchSettingActivity.class);
                startActivity(i);
            }
        });

        bottleSquare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), CpStarActivity.class);
                startActivity(i);
            }
        });

        // 交友答题
        datiMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), OnlineAnswerActivity.class);
                startActivity(i);
            }
        });

        // 音频匹配
        audioMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo bean = app.getUserInfo();

                // Both the quota and the user must be loaded; until then the tap is ignored.
                if ((userLimitCount != null) && (bean != null)) {
                    // Remaining audio matches are total minus used. For example total "3" and used
                    // "3" give 0, so a user with neither VIP level goes to VipActivity with
                    // charge_index 4, while either VIP level ignores the quota.
                    int num = Integer.parseInt(userLimitCount.getTotal_online_audio_count()) - Integer.parseInt(userLimitCount.getOnline_audio_count());

                    if ((num <= 0) && !bean.getHasVipSuper() && !bean.getHasVip()) {
                        Intent i = new Intent(mContext, VipActivity.class);
                        i.putExtra("index", "0");
                        i.putExtra("charge_index", 4);
                        startActivity(i);
                        return;
                    }
                } else {
                    return;
                }

                // Asks for RECORD_AUDIO under code 1100; the grant reaches permissionAudioOk and
                // then audioMatch.
                PermissionGen.needPermission(MatchBottleFragment.this, 1100,
                        new String[]{
                                Manifest.permission.RECORD_AUDIO,
                        }
                );
            }
        });

        // 聊天匹配
        chatMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo bean = app.getUserInfo();

                // Same quota gate as audio matching but for chat counts, sending non-members to
                // charge_index 3.
                if ((userLimitCount != null) && (bean != null)) {
                    int num = Integer.parseInt(userLimitCount.getTotal_online_chat_count()) - Integer.parseInt(userLimitCount.getOnline_chat_count());

                    if ((num <= 0) && !bean.getHasVipSuper() && !bean.getHasVip()) {
                        Intent i = new Intent(mContext, VipActivity.class);
                        i.putExtra("index", "0");
                        i.putExtra("charge_index", 3);
                        startActivity(i);
                        return;
                    }
                } else {
                    return;
                }

                // Sends the start request and opens the overlay in "chat" mode immediately,
                // without waiting for the reply.
                writeMatchChat();
                showAudioMatchView("chat");
            }
        });

        // Repeating timer that shakes the four entry icons; onDestroy cancels it.
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread. The fragment may already be detached,
                // so a null activity skips this tick.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // View animations must start on the UI thread, so the shake is posted there.
                activity.runOnUiThread(new Runnable() {  // UI thread
                    @Override
                    public void run() {
                        startShakeAnimation();
                    }
                });
            }
        };
        // First shake at once (delay 0), then every 4000 ms.
        timer.schedule(task, 0, 4000); // 每4秒执行一次
    }

    /**
     * Created in initWidget and cancelled in onDestroy; holds the icon shake schedule.
     */
    public Timer timer;
    /**
     * Runs on every return to the tab: resets the status bar, refreshes the unread count and, in
     * day mode, restarts the bottle drift.
     */
    @Override
    public void onResume() {
        super.onResume();
        StatusBarUtils.setStatusColor(getActivity(), true, false, R.color.colorPrimary);

        // Refreshes the unread count and the nav red dot on each resume, not only on the first
        // display.
        getStarMatch();

        // ani0 and bottle_img exist only after initBottleUI, and ani0 is built only in day mode.
        // Restarting at ani0 begins a new drift cycle from the left edge.
        if (!BottleUtils.isNightMode() && (ani0!=null)&&(bottle_img!=null)) {
            bottle_img.startAnimation(ani0);
        }
    }

    /**
     * Bottle tags loaded by getBottleTagList. initEditPop snapshots the titles when the throw
     * popup opens, so an empty list there means the tag dialog has no items.
     */
    ArrayList<BasicEntity> bottleTaglistItems = new ArrayList<>();

    /**
     * Three independent requests; their replies may arrive in any order.
     */
    @Override
    public void initData() {
        getBottleTagList();
        // The first match request; at this point matchUser is null, so a 10001 reply falls back to
        // the history user.
        getMatchUser(new RequestParams());
        getUserLimitCount();
    }

    /**
     * Stops the shake timer so its task no longer fires after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_match;
    }

    /**
     * Reselecting this tab does nothing.
     */
    @Override
    public void onReselect(NavigationButton button) {}

    /**
     * Looping frame animations for the three night floodlights, started in initBottleUI in night
     * mode only.
     */
    private AnimationDrawable ad;
    private AnimationDrawable ad1;
    private AnimationDrawable ad2;
    /**
     * Day-mode drift legs for bottle_img, chained by animationListener; null in night mode.
     */
    private TranslateAnimation ani0;
    private TranslateAnimation ani1;
    private TranslateAnimation ani2;
    /**
     * One-shot spray frames shown in the throw popup.
     */
    private AnimationDrawable ad_chuck_spray;

    /**
     * Parity decides the throw popup's input state: an even value means the keyboard and editor
     * are shown on the next tap. It starts at 2 and is never reset, so the parity carries over to
     * later popups.
     */
    int inputMode = 2;
    private EditText chuck_edit;
    private Button chuck_keyboard;
    private Button chuck_speak;
    private ImageView voice_msg;
    private ImageView chuck_toast;
    /**
     * True while writeCpChat's request is in flight. writeMatchAction and writeCpChat both return
     * early while it is set, and writeCpChat's reply clears it on failure and at the start of
     * success.
     */
    private Boolean joinChatLoading = false;
    /**
     * True while a writeMatchAction request is in flight, so repeated taps on chat send only one
     * action.
     */
    private Boolean matchActionLoading = false;
    /**
     * True from writePickBottle's send until its reply. The pick animation uses it to tell "still
     * waiting" from "got nothing".
     */
    private Boolean pickBottleLoading = false;
    /**
     * Set by the pick popup's close button so that delayPickAni stops scheduling more spray
     * rounds.
     */
    private Boolean isClearLoading = false;
    /**
     * The bottle or user the next chat action targets. writePickBottle clears it, a pick reply
     * fills it (or sets the -160 sentinel), and joinChat copies the card user in.
     */
    private Bottle curBottle;
    /**
     * URL of the uploaded bottle photo. initEditPop resets it to null, and only a successful
     * upload sets it, so a non-null value means this draft has a photo.
     */
    private String bottleImage = "";
    /**
     * Width and height of the picked photo from ToolUtils, sent as size with the bottle.
     */
    private String bottleImageSize = "";
    private View selectPhotoImage;
    private ImageView bottlePhotoImage;
    /**
     * Id of the tag chosen in the throw popup's tag dialog, sent as match_type; initEditPop resets
     * it to empty.
     */
    private String bottleMatchType = "";

    private View redLightBadge;
    private View redNightBadge;

    /**
     * Looks up the scene views and sets up one of two looks: night mode shows the night
     * background, moon and three looping floodlights; day mode shows the day background and a
     * drifting bottle.
     */
    private void initBottleUI() {
        bottle_main_layout = (RelativeLayout) findView(R.id.rootView);
        bottle_bottom_layout = (RelativeLayout) findView(R.id.bottle_bottom_layout);
        bottle_night_bottom1 = (ImageView) findView(R.id.bottle_night_bottom1);
        bottle_night_bottom2 = (ImageView) findView(R.id.bottle_night_bottom2);
        bottle_night_moon = (ImageView) findView(R.id.bottle_night_moon);

        bottle_img = (ImageView) findView(R.id.bottle_img);
        bottle_night_floodlight = (ImageView) findView(R.id.bottle_night_floodlight);
        bottle_night_floodlight_1 = (ImageView) findView(R.id.bottle_night_floodlight_1);
        bottle_night_floodlight_2 = (ImageView) findView(R.id.bottle_night_floodlight_2);

        // Both sea buttons share listener, which routes by view id: bottom1 opens the throw
        // editor, bottom2 starts a pick.
        bottle_night_bottom1.setOnClickListener(listener);
        bottle_night_bottom2.setOnClickListener(listener);

        // BottleUtils.isNightMode picks the look once, when the widget is built.
        if (BottleUtils.isNightMode()) {
            Glide.with(mContext).load(R.drawable.bottle_night_bg).into(bg);
            bottle_img.setVisibility(View.GONE);
            bottle_night_moon.setVisibility(View.VISIBLE);
            bottle_night_floodlight.setVisibility(View.VISIBLE);
            bottle_night_floodlight_1.setVisibility(View.VISIBLE);
            bottle_night_floodlight_2.setVisibility(View.VISIBLE);
            bottle_night_bottom1.setImageDrawable(getResources().getDrawable(R.drawable.bottle_button_throw_highlight));
            bottle_night_bottom2.setImageDrawable(getResources().getDrawable(R.drawable.bottle_button_fish_highlight));
            // Each floodlight gets its own AnimationDrawable, set to loop with setOneShot(false)
            // and started at once.
            ad = (AnimationDrawable) getResources().getDrawable(R.drawable.bottle_night_floodlight);
            bottle_night_floodlight.setBackgroundDrawable(ad);
            ad.setOneShot(false);
            ad.start();

            ad1 = (AnimationDrawable) getResources().getDrawable(R.drawable.bottle_night_floodlight1);
            bottle_night_floodlight_1.setBackgroundDrawable(ad1);
            ad1.setOneShot(false);
            ad1.start();

            ad2 = (AnimationDrawable) getResources().getDrawable(R.drawable.bottle_night_floodlight2);
            bottle_night_floodlight_2.setBackgroundDrawable(ad2);
            ad2.setOneShot(false);
            ad2.start();
        } else {
            // Day look: hides the night views and swaps both buttons to their plain drawables.
            Glide.with(mContext).load(R.drawable.bottle_day_bg).into(bg);
            bottle_img.setVisibility(View.VISIBLE);
            bottle_night_moon.setVisibility(View.GONE);
            bottle_night_floodlight.setVisibility(View.GONE);
            bottle_night_floodlight_1.setVisibility(View.GONE);
            bottle_night_floodlight_2.setVisibility(View.GONE);
            bottle_night_bottom1.setImageDrawable(getResources().getDrawable(R.drawable.bottle_button_throw));
            bottle_night_bottom2.setImageDrawable(getResources().getDrawable(R.drawable.bottle_button_fish));

            // Three legs of one loop. X is a fraction of the parent's width and Y a fraction of
            // the bottle's own height: leg 0 goes from (0, 0) to (0.3, -0.3), leg 1 from (0.3,
            // -0.3) to (0.6, 0.2), leg 2 from (0.6, 0.2) back to (0, 0). Each leg starts where the
            // previous one ended, so the bottle never jumps.
            ani0 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.3f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -0.3f);
            ani1 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.3f,
                    Animation.RELATIVE_TO_PARENT, 0.6f,
                    Animation.RELATIVE_TO_SELF, -0.3f,
                    Animation.RELATIVE_TO_SELF, 0.2f);
            ani2 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.6f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.2f,
                    Animation.RELATIVE_TO_SELF, 0.0f);

            // Each leg takes 15000 ms with ease-in-out timing, so one full loop lasts 45 seconds.
            ani0.setInterpolator(new AccelerateDecelerateInterpolator());
            ani0.setDuration(15000);
            ani0.setFillEnabled(true);
            // fillAfter keeps the bottle at the leg's end position until the next leg starts,
            // instead of snapping back to its layout spot.
            ani0.setFillAfter(true);
            ani0.setAnimationListener(animationListener);

            ani1.setInterpolator(new AccelerateDecelerateInterpolator());
            ani1.setDuration(15000);
            ani1.setFillEnabled(true);
            ani1.setFillAfter(true);
            ani1.setAnimationListener(animationListener);

            ani2.setInterpolator(new AccelerateDecelerateInterpolator());
            ani2.setDuration(15000);
            ani2.setFillEnabled(true);
            ani2.setFillAfter(true);
            ani2.setAnimationListener(animationListener);

            // Starts the first leg; animationListener starts the rest.
            bottle_img.startAnimation(ani0);
        }
    }

    /**
     * Chains the drift legs 0 to 1 to 2 and back to 0 by checking which animation just ended, so
     * the loop runs until the view stops animating.
     */
    private final Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (animation == ani0) {
                bottle_img.startAnimation(ani1);
            }

            if (animation == ani1) {
                bottle_img.startAnimation(ani2);
            }

            if (animation == ani2) {
                bottle_img.startAnimation(ani0);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}
    };

    RelativeLayout bottle_bottom_layout;
    private ImageView bottle_night_moon;
    private ImageView bottle_night_bottom1;
    private ImageView bottle_night_bottom2;
    private ImageView bottle_title;
    private ImageView bottle_img;
    private ImageView bottle_night_floodlight;
    private ImageView bottle_night_floodlight_1;
    private ImageView bottle_night_floodlight_2;
    RelativeLayout bottle_main_layout;
    private PopupWindow popupWindow;
    private PopupWindow messagePop;
    private LayoutInflater inflater;
    private View view;
    private RelativeLayout chuck_bottle_layout;
    private ImageView chuck_spray;
    private ImageView chuck_empty1;
    private ImageView chuck_empty2;
    private PopupWindow throwPop;
    RelativeLayout layout;
    private ImageView pick_spray1;
    private ImageView pick_spray2;
    private PopupWindow pickPopWindow;
    private AnimationDrawable pick_up_spray;

    /**
     * Shared click router for the sea buttons and the throw popup's controls, keyed by view id.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bottle_night_bottom1:
                    initEditPop();
                    // The anchor view only supplies a window token; the full-screen popup is
                    // placed at the bottom.
                    popupWindow.showAtLocation(findView(R.id.bottle_night_bottom1), Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.bottle_night_bottom2:
                    // initPickPop fires the pick request before the popup is shown, so the spray
                    // animation plays while the reply is pending.
                    initPickPop();
                    pickPopWindow.showAtLocation(findView(R.id.bottle_night_bottom1), Gravity.BOTTOM, 0, 0);
                    break;
                case R.id.chuck_keyboard:
                    // A clickable keyboard button first restores the editor and hides the voice
                    // hint; the parity check below then sets the final state.
                    if (view.isClickable())
                    {
                        chuck_edit.setVisibility(View.VISIBLE);
                        chuck_toast.setVisibility(View.GONE);
                        chuck_speak.setText("\ufffd\u04f3\ufffd\u0225");
                        chuck_keyboard.setBackgroundResource(R.drawable.chatting_setmode_voice_btn_normal);
                    }
                    // Trace from inputMode 2: the first tap is even, so it shows the soft keyboard
                    // and inputMode becomes 3. The next tap is odd, so it hides the editor, shows
                    // the voice hint and inputMode becomes 4.
                    if (inputMode % 2 == 0) {
                        chuck_keyboard.setBackgroundResource(R.drawable.chat_voice);
                        InputMethodManager imm = (InputMethodManager) chuck_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(chuck_edit, InputMethodManager.SHOW_FORCED);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    } else if (inputMode % 2 != 0) {
                        chuck_keyboard.setBackgroundResource(R.drawable.chatting_setmode_keyboard_btn_normal);
                        chuck_edit.setVisibility(View.GONE);
                        chuck_speak.setText("\ufffd\ufffd\u05e1\u02f5\ufffd\ufffd");
                        chuck_toast.setVisibility(View.VISIBLE);
                    }
                    inputMode++;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds a new full-screen throw editor on every open: text entry with a forced keyboard,
     * photo picking, a tag choice and two send paths (IME action and send button) that share the
     * same checks.
     */
    public void initEditPop() {

        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.chuck_pop, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Semi-transparent black backdrop behind the popup content.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Focusable so the EditText inside the popup can take keyboard input.
        popupWindow.setFocusable(true);
        popupWindow.setClippingEnabled(false);

        chuck_edit = view.findViewById(R.id.chuck_edit);
        chuck_toast = view.findViewById(R.id.chuck_toast);
        chuck_keyboard = view.findViewById(R.id.chuck_keyboard);
        chuck_speak = view.findViewById(R.id.chuck_speak);
        selectPhotoImage = view.findViewById(R.id.selectPhoto);
        bottlePhotoImage = view.findViewById(R.id.bottlePhoto);

        View modalBg = view.findViewById(R.id.modalBg);

        chuck_keyboard.setOnClickListener(listener);
        chuck_speak.setOnClickListener(listener);

        chuck_edit.setVisibility(View.VISIBLE);
        chuck_edit.setMaxLines(Integer.MAX_VALUE);
        chuck_edit.setHorizontallyScrolling(false);
        // Focuses the editor and forces the soft keyboard up as soon as the popup is built.
        chuck_edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) chuck_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(chuck_edit, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        // Tapping the dim backdrop hides the keyboard and closes the editor, dropping the draft.
        modalBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imm.hideSoftInputFromWindow(chuck_edit.getWindowToken(),0);
                popupWindow.dismiss();
            }
        });

        // Handles the keyboard's action key, running the same checks as the send button before
        // throwing.
        chuck_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String text = v.getText().toString();

                // An empty text is refused with a toast; returning true keeps the editor open.
                if (text.isEmpty()) {
                    Toast.makeText(mContext, R.string.text_empty, Toast.LENGTH_SHORT).show();
                    return true;
                }

                // bottleImage is non-null only after an upload, so text-only bottles pass. A photo
                // bottle from a user without getHasOneVip gets a membership dialog whose button
                // opens VipActivity with charge_index 3.
                if ((bottleImage != null) && !app.getUserInfo().getHasOneVip()) {
                    new AlertDialog.Builder(mContext)
                            .setTitle("会员圈子特权")
                            .setCancelable(false)
                            .setMessage("会员才可以发送图片瓶子~~")
                            .setPositiveButton("加入会员圈子", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent i = new Intent(mContext, VipActivity.class);
                                    i.putExtra("index", "0");
                                    i.putExtra("charge_index", 3);
                                    startActivity(i);
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                    return true;
                }

                // Only the Send action or an Enter key event throws the bottle; other editor
                // actions are consumed without effect.
                if ((actionId == EditorInfo.IME_ACTION_SEND) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    writeThrowBottle(text);
                    imm.hideSoftInputFromWindow(chuck_edit.getWindowToken(),0);
                }
                // Always returns true, so the IME action never falls through to the default
                // handling.
                return true;
            }
        });

        selectPhotoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a single-image picker without camera, compressing images of 156 KB and
                // above. The result comes back through onActivityResult as request code 1, which
                // then uploads the file.
                Phoenix.with()
                        .theme(PhoenixOption.THEME_BLUE) // 主题
                        .fileType(MimeType.ofImage()) //显示的文件类型图片、视频、图片和视频
                        .maxPickNumber(1) // 最大选择数量
                        .minPickNumber(0) // 最小选择数量
                        .spanCount(4) // 每行显示个数
                        .enablePreview(true) // 是否开启预览
                        .enableCamera(false) // 是否开启拍照
                        .enableAnimation(true) // 选择界面图片点击效果
                        .enableCompress(true) // 是否开启压缩
                        .compressPictureFilterSize(156) //多少kb以下的图片不压缩
                        .compressVideoFilterSize(1280) //多少kb以下的视频不压缩
                        .thumbnailHeight(160) // 选择界面图片高度
                        .thumbnailWidth(160) // 选择界面图片宽度
                        .enableClickSound(false) // 是否开启点击声音
                        .videoFilterTime(120) //显示多少秒以内的视频或音频
                        .mediaFilterSize(0) //显示多少kb以下的图片/视频/音频，0代表不限制
                        .start(getActivity(), 1, 1);
            }
        });

        View tagSelectView = view.findViewById(R.id.tagselect);
        TextView tagText = view.findViewById(R.id.tagText);
        View sendBtnView = view.findViewById(R.id.sendBtn);

        // Titles are copied from bottleTaglistItems as it is when the popup opens. Tags that
        // arrive later appear only in a newly opened popup.
        ArrayList<String> resultList = new ArrayList<>();
        for (BasicEntity bean: bottleTaglistItems) {
            resultList.add(bean.getTitle());
        }

        String[] listItems = resultList.toArray(new String[resultList.size()]);

        tagSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(mContext)
                        .setTitle("设置瓶子标签")
                        .setItems(listItems, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // listItems and bottleTaglistItems share order, so the tapped
                                // index picks both the shown title and the tag id stored in
                                // bottleMatchType.
                                String text = listItems[which];
                                tagText.setText(text);
                                bottleMatchType = bottleTaglistItems.get(which).getId();
                            }
                        })
                        .show();
            }
        });

        // Send button: same empty-text and photo-membership checks as the IME path, then throws
        // and hides the keyboard.
        sendBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = chuck_edit.getText().toString();
                if (text.isEmpty()) {
                    Toast.makeText(mContext, R.string.text_empty, Toast.LENGTH_SHORT).show();
                    return;
                }

                if ((bottleImage != null) && !app.getUserInfo().getHasOneVip()) {
                    new AlertDialog.Builder(mContext)
                            .setTitle("会员圈子特权")
                            .setCancelable(false)
                            .setMessage("会员才可以发送图片瓶子~~")
                            .setPositiveButton("加入会员圈子", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent i = new Intent(mContext, VipActivity.class);
                                    i.putExtra("index", "0");
                                    i.putExtra("charge_index", 3);
                                    startActivity(i);
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                    return;
                }

                writeThrowBottle(text);
                imm.hideSoftInputFromWindow(chuck_edit.getWindowToken(),0);
            }
        });

        // Clears the previous draft's photo, size and tag, so each new editor starts text-only and
        // untagged. Setting bottleImage to null is what lets text bottles pass the membership
        // check.
        bottleImage = null;
        bottleImageSize = "";
        bottleMatchType = "";

    }

    /**
     * Loads the bottle tag list for the throw editor's tag dialog.
     */
    public void getBottleTagList() {
        final RequestParams params = new RequestParams();

        try {
            AppApi.getBottleTagList(params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {

                        ResultBean<ArrayList<BasicEntity>> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<ArrayList<BasicEntity>>>() {});

                        // A non-zero code keeps the previous list.
                        if (resultBean.getCode() != 0) {
                            return;
                        }

                        bottleTaglistItems = resultBean.getData();
                    } catch (Exception e){
                        e.printStackTrace();
                        // A parse error is reported like a network failure, showing the same
                        // toast.
                        onFailure(statusCode, headers, responseString, e);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while sending the request are only logged.
            Log.i("updateUserInfo", e.getMessage());
        }
    }


    /**
     * Builds the "bottle thrown" animation popup: the bottle flies off, then a splash plays and
     * the popup closes. The caller shows it after this returns.
     */
    public void initThrowPop() {
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.chuck_pop1, null);
        // Night mode uses the spotlight background behind the animation.
        if (BottleUtils.isNightMode())
            view.setBackgroundResource(R.drawable.bottle_pick_bg_spotlight_night);
        throwPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        throwPop.setTouchable(true);
        throwPop.setOutsideTouchable(true);
        throwPop.setFocusable(true);
        throwPop.setClippingEnabled(false);
        chuck_empty2 = view.findViewById(R.id.chuck_empty2);
        chuck_empty1 = view.findViewById(R.id.chuck_empty1);
        chuck_spray = view.findViewById(R.id.chuck_spray_pop);
        chuck_bottle_layout = view.findViewById(R.id.chuck_bottle_layout);
        // AnimationSet(false) lets each child keep its own interpolator; the set runs all three
        // resources together on the bottle layout.
        Animation pop_alpha = AnimationUtils.loadAnimation(mContext,R.anim.anim_set);
        Animation pop_scale = AnimationUtils.loadAnimation(mContext,R.anim.anim_set);
        Animation chuck_alpha = AnimationUtils.loadAnimation(mContext,R.anim.chuck_bottle_translate);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(pop_alpha);
        set.addAnimation(pop_scale);
        set.addAnimation(chuck_alpha);
        chuck_bottle_layout.startAnimation(set);

        ad_chuck_spray = (AnimationDrawable) getResources().getDrawable(R.drawable.bottle_spray);
        chuck_spray.setImageDrawable(ad_chuck_spray);
        // Timeline from creation: at 1500 ms the spray shows, plays once and the empty-bottle
        // images hide; at 1500 + 900 = 2400 ms the popup dismisses itself.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                chuck_spray.setVisibility(View.VISIBLE);
                ad_chuck_spray.setOneShot(true);
                ad_chuck_spray.start();
                chuck_empty1.setVisibility(View.GONE);
                chuck_empty2.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        throwPop.dismiss();
                    }
                }, 900);//延拖时间
            }
        }, 1500);//延拖时间
    }

    /**
     * Starts a pick: sends the request, shows a full-screen popup with two spray rounds, and at
     * 1800 ms either reveals the bottle, keeps waiting or reports nothing caught.
     */
    public void initPickPop() {
        // Must run first: writePickBottle clears curBottle and sets pickBottleLoading, which the
        // 1800 ms check relies on.
        writePickBottle();
        view = LayoutInflater.from(mContext).inflate(R.layout.pick_up_bottle,null);
        if (BottleUtils.isNightMode())
            view.setBackgroundResource(R.drawable.bottle_pick_bg_spotlight_night);
        pickPopWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        pickPopWindow.setTouchable(true);
        pickPopWindow.setOutsideTouchable(true);
        pickPopWindow.setFocusable(true);
        pickPopWindow.setClippingEnabled(false);
        pick_spray1 = view.findViewById(R.id.pick_spray1);
        pick_spray2 = view.findViewById(R.id.pick_spray2);
        voice_msg = view.findViewById(R.id.bottle_picked_voice_msg);
        ImageView bottle_picked_close = view.findViewById(R.id.bottle_picked_close);
        RelativeLayout layout = view.findViewById(R.id.pick_up_layout);
        // Closing sets isClearLoading so that a pending delayPickAni round schedules no further
        // sprays.
        bottle_picked_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPopWindow.dismiss();
                isClearLoading = true;
            }
        });
        // The bottle icon opens the message popup for curBottle; it is made visible only when a
        // real bottle arrived.
        voice_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPopWindow.dismiss();
                initMessagePop();
            }
        });
        // One AnimationDrawable is shared by both spray views, so restarting it in the second
        // round replays the same frames in the other spot.
        pick_up_spray = (AnimationDrawable) getResources().getDrawable(R.drawable.pick_up_spray);
        if ((pick_spray1 != null) && (pick_spray2 != null)) {
            pick_spray1.setImageDrawable(pick_up_spray);
            pick_spray2.setImageDrawable(pick_up_spray);
        }

        // Timeline: spray 1 plays at 600 ms, spray 2 replaces it at 1200 ms, and at 1800 ms both
        // hide and the close button appears.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                pick_spray1.setVisibility(View.VISIBLE);
                pick_up_spray.setOneShot(true);
                pick_up_spray.start();
            }
        }, 600);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                pick_spray1.setVisibility(View.GONE);
                pick_spray2.setVisibility(View.VISIBLE);
                pick_up_spray.setOneShot(true);
                pick_up_spray.start();
            }
        }, 1200);

        // Three outcomes at 1800 ms. A bottle in curBottle reveals the message icon. A reply still
        // pending replays the sprays through delayPickAni. Otherwise the request failed or
        // returned no data, and a toast says nothing was caught.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                pick_spray1.setVisibility(View.GONE);
                pick_spray2.setVisibility(View.GONE);
                bottle_picked_close.setVisibility(View.VISIBLE);

                if (curBottle != null) {
                    // "-160" is the sentinel writePickBottle sets for a non-zero code. The popup
                    // stays with only the close button, since the reply already showed its own
                    // toast or membership dialog.
                    if (curBottle.getId().equals("-160")) {
                        return;
                    }
                    voice_msg.setVisibility(View.VISIBLE);
                    Animation pick_exit = AnimationUtils.loadAnimation(mContext, R.anim.pick_up_scale);
                    voice_msg.startAnimation(pick_exit);
                } else if (pickBottleLoading){
                    // Resets the close flag before the first retry, so a close tap made after this
                    // point stops the later rounds.
                    isClearLoading = false;
                    delayPickAni();
                } else {
                    Toast.makeText(mContext, "什么也没捞到~~", Toast.LENGTH_LONG).show();
                }


            }
        }, 1800);
    }

    /**
     * Replays the two-spray round while the pick reply is pending and checks the result again at
     * 1800 ms. It calls itself while pickBottleLoading stays true, so it loops until a reply
     * arrives or the close button sets isClearLoading.
     */
    public void delayPickAni() {
        // Checked only on entry, so a round already scheduled still runs its three steps after
        // close is tapped.
        if (isClearLoading) return;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                pick_spray1.setVisibility(View.VISIBLE);
                pick_up_spray.setOneShot(true);
                pick_up_spray.start();
            }
        }, 600);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                pick_spray1.setVisibility(View.GONE);
                pick_spray2.setVisibility(View.VISIBLE);
                pick_up_spray.setOneShot(true);
                pick_up_spray.start();
            }
        }, 1200);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                pick_spray1.setVisibility(View.GONE);
                pick_spray2.setVisibility(View.GONE);

                // Same three outcomes as the first check in initPickPop, without resetting
                // isClearLoading.
                if (curBottle != null) {
                    if (curBottle.getId().equals("-160")) {
                        return;
                    }
                    voice_msg.setVisibility(View.VISIBLE);
                    Animation pick_exit = AnimationUtils.loadAnimation(mContext, R.anim.pick_up_scale);
                    voice_msg.startAnimation(pick_exit);
                } else if (pickBottleLoading){
                    delayPickAni();
                } else {
                    Toast.makeText(mContext, "什么也没捞到~~", Toast.LENGTH_LONG).show();
                }
            }
        }, 1800);
    }

    /**
     * Sends the drafted bottle with its text, photo URL, photo size and tag id. On success it
     * swaps the editor for the throw animation.
     */
    private void writeThrowBottle(String content) {
        RequestParams params = new RequestParams();
        params.put("content", content);
        // bottleImage is null for text-only bottles, since initEditPop resets it and only an
        // upload sets it.
        params.put("bottle_image", bottleImage);
        params.put("size", bottleImageSize);
        params.put("match_type", bottleMatchType);

        AppApi.writeThrowBottle(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {

                    ResultBean<Boolean> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {});

                    // Code 10000 shows a membership dialog whose button opens VipActivity with
                    // charge_index 1; the editor stays open.
                    if (resultBean.getCode() == 10000) {
                        new AlertDialog.Builder(mContext)
                                .setTitle("会员圈子特权")
                                .setCancelable(false)
                                .setMessage(resultBean.getMsg())
                                .setPositiveButton("加入会员圈子", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent i = new Intent(mContext, VipActivity.class);
                                        i.putExtra("index", "0");
                                        i.putExtra("charge_index", 1);
                                        startActivity(i);
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();

                        return;
                    }

                    // Any other non-zero code shows the server's message and keeps the draft.
                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // popupWindow here is the editor from initEditPop, closed only after the
                    // server accepts the bottle.
                    popupWindow.dismiss();
                    initThrowPop();
                    throwPop.showAtLocation(findView(R.id.bottle_night_bottom1), Gravity.BOTTOM, 0, 0);
                    Toast.makeText(mContext,"瓶子已扔向远方", Toast.LENGTH_SHORT).show();

                } catch (Exception e){
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * Asks the server for a random bottle. The result goes to curBottle for the pick animation to
     * read; this method never touches the views directly.
     */
    private void writePickBottle() {
        // Clearing first means a bottle from an earlier pick cannot be shown as this pick's
        // result.
        curBottle = null;
        pickBottleLoading = true;

        RequestParams params = new RequestParams();

        AppApi.writePickBottle(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Clearing the flag with curBottle still null makes the pick animation report
                // nothing caught.
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
                pickBottleLoading = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // Cleared before parsing, so any outcome below ends the waiting loop in the
                    // pick animation.
                    pickBottleLoading = false;
                    ResultBean<Bottle> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<Bottle>>(){});

                    // Any non-zero code stores the -160 sentinel, which makes the pick animation
                    // stop without showing a bottle or the nothing-caught toast.
                    if (resultBean.getCode() != 0) {
                        curBottle = new Bottle();
                        curBottle.setId("-160");
                    }

                    // Code 10000 shows a membership dialog whose button opens VipActivity with
                    // charge_index 2.
                    if (resultBean.getCode() == 10000) {
                        new AlertDialog.Builder(mContext)
                                .setTitle("会员圈子特权")
                                .setCancelable(false)
                                .setMessage(resultBean.getMsg())
                                .setPositiveButton("加入会员圈子", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent i = new Intent(mContext, VipActivity.class);
                                        i.putExtra("index", "0");
                                        i.putExtra("charge_index", 2);
                                        startActivity(i);
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();

                        return;
                    }

                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Code 0 stores the bottle. If the data is null, curBottle stays null and the
                    // animation reports nothing caught.
                    curBottle = resultBean.getData();
                } catch (Exception e){
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * Shows an image full screen on black; tapping the image closes it.
     */
    private void initAvatarPop(String url) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.avatar_pop, null);

        PopupWindow avatarPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        avatarPop.setBackgroundDrawable(new ColorDrawable(0xff000000));
        avatarPop.setClippingEnabled(false);

        ImageView avatarImage = view.findViewById(R.id.popAvatar);

        Glide.with(mContext).load(url).placeholder(R.color.colorImageGray).into(avatarImage);

        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                avatarPop.dismiss();
            }
        });

        avatarPop.showAtLocation(bottle_main_layout, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Shows the picked bottle's sender, text and optional photo, with buttons to throw it back or
     * start a chat. It is opened only from the bottle icon, which appears only when curBottle
     * holds a real bottle.
     */
    public void initMessagePop() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.message_pop,null);
        messagePop = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable dw = new ColorDrawable(0x0d000000);
        messagePop.setBackgroundDrawable(dw);
        // The popup is shown before its views are filled; the fields below are set in the same
        // call.
        messagePop.showAtLocation(bottle_main_layout, Gravity.CENTER, 0, 0);
        View drop = view.findViewById(R.id.drop);
        View chat = view.findViewById(R.id.chat);
        TextView content = view.findViewById(R.id.content);
        ImageView avatar = view.findViewById(R.id.avatar);
        TextView nameText = view.findViewById(R.id.name);
        ImageView sexImage = view.findViewById(R.id.sex);
        ImageView bottleImage = view.findViewById(R.id.bottleImage);

        // Sex "1" selects the male fallback avatar and icon; any other value selects the female
        // ones.
        Glide.with(mContext).load(curBottle.getAvatar()).placeholder(R.color.colorImageGray)
                .error(curBottle.getSex().equals("1") ? R.drawable.man_avatar : R.drawable.woman_avatar)
                .circleCrop().into(avatar);

        nameText.setText(curBottle.getName());

        if (curBottle.getSex().equals("1"))
            sexImage.setImageResource(R.drawable.ic_man);
        else
            sexImage.setImageResource(R.drawable.ic_woman);

        // The photo view appears only when the bottle carries a non-empty image URL.
        if ((curBottle.getBottle_image() != null) && !curBottle.getBottle_image().isEmpty()) {
            bottleImage.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(curBottle.getBottle_image())
                    .placeholder(R.color.colorImageGray)
                    .into(bottleImage);
        } else {
            bottleImage.setVisibility(View.GONE);
        }

        // Opens the bottle photo full screen. The listener is attached even when the view is
        // hidden, but a hidden view gets no taps.
        bottleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAvatarPop(curBottle.getBottle_image());
            }
        });

        content.setText(curBottle.getContent());
        // Throwing the bottle back only plays the throw animation; no request is sent.
        drop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messagePop.dismiss();
                initThrowPop();
                throwPop.showAtLocation(findView(R.id.bottle_night_bottom1), Gravity.BOTTOM, 0, 0);
            }
        });
        // Starts the chat with the bottle's sender through writeMatchAction, which leads to
        // writeCpChat.
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeMatchAction();
            }
        });
    }

    /**
     * Receives the image picker result and uploads each chosen file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 matches the request code passed to the picker in initEditPop. A cancelled pick
        // fails the RESULT_OK check and changes nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            List<MediaEntity> result = Phoenix.result(data);
            // The picker allows one image, so normally one upload runs. Each success overwrites
            // bottleImage, so the last finished upload wins.
            for (MediaEntity item: result) {
                uploadAliyunOss(item.getFinalPath());
            }
        }
    }

    /**
     * Uploads a picked photo to the "bottle-image" folder and, on success, shows it in the editor
     * and stores its URL and size for writeThrowBottle.
     */
    public void uploadAliyunOss(String localFilePath) {
        // Measured from the local file before upload, so the size sent matches the picked image.
        final String size = ToolUtils.getImageWidthHeight(localFilePath);

        AliOssUtil.uploadFile(mContext, "bottle-image", localFilePath, new AliOssUtil.IAliOSSUploadListener() {
            @Override
            public void onUploadResult(boolean success, final String url) {
                // A failed upload leaves bottleImage null, so the bottle is sent as text only.
                if (!success) {
                    return;
                }

                // The upload callback can arrive off the main thread, so the view changes and
                // field writes are posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        Glide.with(mContext).load(url).placeholder(R.color.colorImageGray).into(bottlePhotoImage);
                        selectPhotoImage.setVisibility(View.GONE);


                        bottlePhotoImage.setVisibility(View.VISIBLE);
                        bottleImage = url;
                        bottleImageSize = size;
                    }
                });

            }

            @Override
            public void onUploadProgress(long currentSize, long totalSize) {

            }
        });
    }


    /**
     * Shakes the four entry icons with one shared Animation instance, so they move in step; called
     * by the timer every 4 seconds.
     */
    public void startShakeAnimation() {
        Animation shakeAnimation = ToolUtils.shakeAnimation(3);

        chatMatchIcon.startAnimation(shakeAnimation);
        audioMatchIcon.startAnimation(shakeAnimation);
        bottleSquareIcon.startAnimation(shakeAnimation);
        datiMatchIcon.startAnimation(shakeAnimation);
    }

    private LQRPhotoSelectUtils mLqrPhotoSelectUtils;

    /**
     * Root view of the latest super-exposure popup, replaced on each open.
     */
    private LinearLayout contentView;

    /**
     * The user on the match card. It is set by getMatchUser and getMatchHistoryUser, read by the
     * avatar tap, by joinChat and for the history_id, and its presence changes how getMatchUser
     * treats code 10001.
     */
    private UserInfo matchUser;

    /**
     * Quota and exposure state from getUserLimitCount. The chat and audio buttons ignore taps
     * while it is null, and the super-exposure popup keeps its layout texts in that case.
     */
    private UserLimitCount userLimitCount;

    /**
     * Asks for the microphone permission group through PermissionUtils, only on Android 6.0 and
     * above.
     */
    private void initPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.permission("android.permission-group.MICROPHONE").request();
        }
    }

    /**
     * Opens the centred super-exposure popup. It shows whether exposure is active or how many uses
     * remain this month, dims the screen while open and sends writeSuperShow when the user
     * confirms.
     */
    private void showChargePopupWindow() {
        View parent = getActivity().findViewById(R.id.rootView);

        // 一个自定义的布局，作为显示的内容
        contentView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.super_show_window, null);

        // The popup is the screen width minus 52dp, leaving a margin of 26dp on each side.
        final int view_width = DensityUtils.dp2px(mContext, 52);

        View cancelText = contentView.findViewById(R.id.cancelText);
        TextView title = contentView.findViewById(R.id.title);
        TextView subtitle = contentView.findViewById(R.id.subtitle);
        View useSuperShow = contentView.findViewById(R.id.useSuperShow);
        // This loadingProgress is the popup's own spinner, not the bound field of the same name.
        View loadingProgress = contentView.findViewById(R.id.loadingProgress);

        if (userLimitCount != null) {
            if (userLimitCount.getSuper_show_flag()) {
                loadingProgress.setVisibility(View.VISIBLE);
            } else {
                loadingProgress.setVisibility(View.GONE);
            }

            // Remaining exposures are total minus used. For example total "5" and used "2" give 3,
            // and the subtitle reads "你本月还有3/5次曝光机会".
            int num = Integer.parseInt(userLimitCount.getTotal_super_show_count()) - Integer.parseInt(userLimitCount.getSuper_show_count());

            if (userLimitCount.getSuper_show_flag()) {
                title.setText("正在曝光");
                subtitle.setText("24小时内推荐给大量异性...");
            } else {
                title.setText("超级曝光");
                subtitle.setText(String.format("你本月还有%s/%s次曝光机会", num, userLimitCount.getTotal_super_show_count()));
            }


            // The selected state marks the confirm button as unusable: it is selected when
            // exposure is already active or no uses remain, and the click handler ignores taps
            // while selected.
            if (!userLimitCount.getSuper_show_flag() && (num > 0)) {
                useSuperShow.setSelected(false);
            } else {
                useSuperShow.setSelected(true);
            }
        }

        // 创建一个PopuWidow对象
        final PopupWindow pw = new PopupWindow(contentView,
                getActivity().getWindowManager().getDefaultDisplay().getWidth() - view_width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setTouchable(true);

        // Transparent background so only the custom layout is visible around its rounded content.
        pw.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

        // 居中显示
        pw.showAtLocation(parent, Gravity.CENTER, 0, 0);

        // 设置动画
        pw.setAnimationStyle(R.style.PopupCenterAnimation);

        // update applies the clipping and animation settings made after showAtLocation to the
        // popup already on screen.
        pw.setClippingEnabled(false);
        pw.update();

        // Restores full window opacity 200 ms after the popup closes, undoing the 0.5 set when it
        // opened.
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //在dismiss中恢复透明度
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
                pw.dismiss();
            }
        });

        useSuperShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps on a selected button, so an active exposure or an empty quota sends
                // nothing.
                if (useSuperShow.isSelected()) {
                    return;
                }

                // Starts exposure and closes the popup; the button state refreshes through
                // getUserLimitCount once the server accepts.
                writeSuperShow();
                pw.dismiss();
            }
        });

        // Fades the activity window to half opacity while the popup is up.
        backgroundAlpha(0.5f);
    }

    // 设置手机屏幕透明度
    private void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, from 0 (invisible) to 1 (opaque); the
        // popup is a separate window, so it stays fully visible.
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        // Adds the dim-behind flag before applying the new attributes.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(lp);
    }


    // 提交标签
    public void checkOnSubmit() {
        // Opens tag selection once the user has not yet saved any tags. The stored
        // "update_tag_total" defaults to "0", and any count above zero skips the prompt.
        String updateSelectNum = (String) SPUtil.get(mContext, "update_tag_total", "0");
        if (Integer.parseInt(updateSelectNum) > 0) {
            return;
        }

        // Waits 1000 ms before opening UserTagSelectActivity in "match_setting" mode with no
        // preselected tags.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(mContext, UserTagSelectActivity.class);
                i.putExtra("type", "match_setting");
                i.putExtra("selected", "");
                startActivity(i);
            }
        }, 1000);
    }

    // 保存超级曝光
    public void writeSuperShow() {
        // Asks the server to start super exposure. A non-zero code is dropped without a message.
        RequestParams params = new RequestParams();
        AppApi.writeSuperShow(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {});

                    if (resultBean.getCode() != 0) {
                        return;
                    }

                    // Reloads the quota so that the button label, spinner and icon size switch to
                    // the active state.
                    getUserLimitCount();
                } catch (Exception e){
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }


    // 获取曝光和聊天限制
    public void getUserLimitCount() {

        // Fetches the chat, audio and exposure quotas, stores them in userLimitCount and updates
        // the super-exposure button to match.
        AppApi.getUserLimitCount(new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<UserLimitCount> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<UserLimitCount>>() {});

                    if (resultBean.getCode() != 0) {
                        return;
                    }

                    // Stored before the UI update, so the quota gates and the popup read the new
                    // values even if the view code below throws.
                    userLimitCount = resultBean.getData();

                    // Active exposure shows the spinner and "正在曝光" with a 20dp icon; otherwise the
                    // spinner hides, the label reads "超级曝光" and the icon is 25dp.
                    if ((userLimitCount != null) && (userLimitCount.getSuper_show_flag())) {
                        loadingProgress.setVisibility(View.VISIBLE);
                        superShowText.setText("正在曝光");

                        ViewGroup.LayoutParams lp = highMatchIcon.getLayoutParams();
                        lp.width = DensityUtils.dp2px(mContext, 20);
                        lp.height = DensityUtils.dp2px(mContext, 20);
                        highMatchIcon.setLayoutParams(lp);
                    } else {
                        loadingProgress.setVisibility(View.GONE);
                        superShowText.setText("超级曝光");

                        ViewGroup.LayoutParams lp = highMatchIcon.getLayoutParams();
                        lp.width = DensityUtils.dp2px(mContext, 25);
                        lp.height = DensityUtils.dp2px(mContext, 25);
                        highMatchIcon.setLayoutParams(lp);
                    }

                } catch (Exception e){
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });

    }

    /**
     * Fetches a suggested user and renders it on the card. The caller's params are sent unchanged,
     * and both current callers pass empty ones.
     */
    public void getMatchUser(RequestParams params) {
        AppApi.getMatchUser(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<UserInfo> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<UserInfo>>() {});

                    // Code 10001 with a card already shown sends the user to VipActivity with
                    // charge_index 2.
                    if ((resultBean.getCode() == 10001) && (matchUser != null)) {
                        Intent i = new Intent(mContext, VipActivity.class);
                        i.putExtra("index", "0");
                        i.putExtra("charge_index", 2);
                        startActivity(i);
                        return;
                    }

                    // Code 10001 with no card yet, as on the first load from initData, falls back
                    // to the history user so the card is not left empty.
                    if ((resultBean.getCode() == 10001) && (matchUser == null)) {
                        getMatchHistoryUser();
                        return;
                    }

                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Replaces the card user, which also changes the history_id that backUser
                    // sends next.
                    matchUser = resultBean.getData();
                    renderMatchUser(matchUser);
                } catch (Exception e){
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * Loads a user from the match history and renders it on the card, sending the current card's
     * history_id when one is shown.
     */
    public void getMatchHistoryUser() {
        RequestParams params = new RequestParams();
        // With no current card the request goes out without history_id.
        if (matchUser != null)
            params.put("history_id", matchUser.getHistory_id());

        AppApi.getMatchHistoryUser(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<UserInfo> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<UserInfo>>() {});

                    // A non-zero code leaves the current card unchanged and shows no message.
                    if (resultBean.getCode() != 0) {
                        return;
                    }

                    matchUser = resultBean.getData();
                    renderMatchUser(matchUser);
                } catch (Exception e){
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    /**
     * Fills the card from a UserInfo: avatar, optional animated frame, entry animation, text
     * fields and badges, then requests the shared info tags for this user.
     */
    public void renderMatchUser(UserInfo userInfo) {
        Glide.with(mContext).load(userInfo.getAvatar())
                .circleCrop()
                .into(userAvatar);

        // A non-empty frame URL starts the SVGA frame; an empty one hides the frame view, so a
        // previous user's frame does not stay up.
        if (!userInfo.getAvatar_frame().isEmpty()) {
            setAvatarFrame(userInfo.getAvatar_frame());
        } else {
            userSVGAImageView.setVisibility(View.GONE);
        }

        // Replays the scale-and-fade entry animation on each render, marking the switch to a new
        // user.
        Animation scaleAlpha = AnimationUtils.loadAnimation(getContext(),R.anim.oncescale_alpha);
        userAvatar.startAnimation(scaleAlpha);

        userName.setText(userInfo.getName());
        userTime.setText(StringUtils.formatSomeAgo(userInfo.getUpdate_time(), 3));
        userCity.setText(userInfo.getCity_code_name());
        userStar.setText(userInfo.getConstellation());
        userTag.setText(userInfo.getTag_text_name());

        badgeLayout.setLayoutParams(0, 20, 20, false);
        ArrayList<String> badgeList = new ArrayList<>();
        // Only the src of each badge entry is passed to the badge row.
        for (BasicEntity bean: userInfo.getAll_badge()) {
            badgeList.add(bean.getSrc());
        }
        badgeLayout.setData(badgeList);

        // The info tags are fetched per user, so they follow the card user even when a history
        // user replaces a new match.
        getMatchInfo(userInfo.getId());
    }

    /**
     * Fetches up to two info tags for the matched user and shows each as an icon with prefix and
     * title.
     */
    public void getMatchInfo(String userId) {
        RequestParams params = new RequestParams();
        params.put("match_user_id", userId);
        // has_info is sent as true on every call.
        params.put("has_info", true);

        AppApi.getMatchInfo(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<ArrayList<BasicEntity>> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<ArrayList<BasicEntity>>>() {});

                    // Both slots hide before the code check, so a failed reply never leaves the
                    // previous user's tags showing.
                    matchInfoText1.setVisibility(View.GONE);
                    matchInfoIcon1.setVisibility(View.GONE);
                    matchInfoText2.setVisibility(View.GONE);
                    matchInfoIcon2.setVisibility(View.GONE);

                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    ArrayList<BasicEntity> dataList = resultBean.getData();
                    // Only the first two entries are shown. Text is prefix plus title, so prefix
                    // "同城" and title "旅行" display "同城旅行"; a list of three shows the first two and
                    // drops the third.
                    if (dataList.size() > 0) {
                        BasicEntity data = dataList.get(0);
                        matchInfoText1.setVisibility(View.VISIBLE);
                        matchInfoIcon1.setVisibility(View.VISIBLE);
                        matchInfoText1.setText(String.format("%s%s", data.getPrefix(), data.getTag_title()));
                        Glide.with(mContext).load(data.getSrc()).into(matchInfoIcon1);
                    }

                    if (dataList.size() > 1) {
                        BasicEntity data = dataList.get(1);
                        matchInfoText2.setVisibility(View.VISIBLE);
                        matchInfoIcon2.setVisibility(View.VISIBLE);
                        matchInfoText2.setText(String.format("%s%s", data.getPrefix(), data.getTag_title()));
                        Glide.with(mContext).load(data.getSrc()).into(matchInfoIcon2);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    // 保存CP
    public void writeMatchAction() {
        // Needs a picked bottle, or the card's user that joinChat copies in. curBottle's id is the
        // other user's id, the same value later sent as to_uid.
        if (curBottle == null || matchActionLoading || joinChatLoading) {
            return;
        }

        // another_id is the id curBottle holds. The like_type and type values are the same for
        // bottle chats and card chats.
        RequestParams params = new RequestParams();
        params.put("another_id", curBottle.getId());
        params.put("like_type", 2);
        params.put("type", 1);

        // Set just before sending; onFinish clears it after success or failure, so one tap sends
        // one action.
        matchActionLoading = true;
        AppApi.writeMatchAction(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {});
                    // Only code 0 goes on to create the chat; any other code shows the server's
                    // message.
                    if (resultBean.getCode() == 0) {
                        writeCpChat();
                    } else {
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            // Clearing here covers success, failure and parse errors alike.
            @Override
            public void onFinish() {
                matchActionLoading = false;
            }
        });
    }


    //建立CP聊天
    public void writeCpChat() {
        // Creates the chat session with curBottle's owner, sends the opening message or messages
        // over the socket service and opens ChatActivity. writeMatchAction calls it after the
        // action succeeds.
        if ((curBottle == null) || joinChatLoading) {
            return;
        }

        RequestParams params = new RequestParams();
        // bottle_id comes from the bottle; for a card user copied in by joinChat it is whatever
        // field of that name the UserInfo had.
        params.put("bottle_id", curBottle.getBottle_id());
        params.put("to_uid", curBottle.getId());
        params.put("scene_id", 1);

        // Blocks a second chat request; both writeMatchAction and this method check the flag.
        joinChatLoading = true;

        AppApi.writeCpChat(params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
                joinChatLoading = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // Cleared before parsing, so any code below allows a new chat attempt.
                    joinChatLoading = false;
                    ResultBean<JoinBottle> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<JoinBottle>>() {});

                    // Code 10000 shows a membership dialog whose button opens VipActivity with
                    // charge_index 2.
                    if (resultBean.getCode() == 10000) {
                        new AlertDialog.Builder(mContext)
                                .setTitle("会员圈子特权")
                                .setCancelable(false)
                                .setMessage(resultBean.getMsg())
                                .setPositiveButton("加入会员圈子", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent i = new Intent(mContext, VipActivity.class);
                                        i.putExtra("index", "0");
                                        i.putExtra("charge_index", 2);
                                        startActivity(i);
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();

                        return;
                    }

                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // First message carries the bottle text as type "1" on the new chat_id. It
                    // goes through MainActivity's jWebSClientService, so the host must be
                    // MainActivity and attached.
                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setIm_code(2);
                    chatMessage.setPush_type("push_bottle_match");
                    chatMessage.setChat_id(resultBean.getData().getChat_id());
                    chatMessage.setGi_uid("");
                    chatMessage.setTo_uid(resultBean.getData().getTo_uid());
                    chatMessage.setContent(curBottle.getContent());
                    chatMessage.setType("1");
                    chatMessage.setSize("");
                    chatMessage.setLocal_id("");
                    String msg = JSON.toJSONString(chatMessage);
                    ((MainActivity)Objects.requireNonNull(getActivity())).jWebSClientService.sendMsg(msg);

                    // A bottle with a non-empty image sends a second message of type "2" carrying
                    // the image URL and its stored size, after the text message.
                    if ((curBottle.getBottle_image() != null) && !curBottle.getBottle_image().isEmpty()) {
                        // 发送图片瓶子
                        ChatMessage bottleImageMessage = new ChatMessage();
                        bottleImageMessage.setIm_code(2);
                        bottleImageMessage.setPush_type("push_bottle_match");
                        bottleImageMessage.setChat_id(resultBean.getData().getChat_id());
                        bottleImageMessage.setGi_uid("");
                        bottleImageMessage.setTo_uid(resultBean.getData().getTo_uid());
                        bottleImageMessage.setContent(curBottle.getBottle_image());
                        bottleImageMessage.setType("2");
                        bottleImageMessage.setSize(curBottle.getSize());
                        bottleImageMessage.setLocal_id("");

                        String bottleImageMessageJSONString = JSON.toJSONString(bottleImageMessage);
                        ((MainActivity)Objects.requireNonNull(getActivity())).jWebSClientService.sendMsg(bottleImageMessageJSONString);
                    }

                    // Opens the chat screen with ids, avatars, name and sex from the reply, and
                    // has_delay set to true.
                    Intent intent3 = new Intent(mContext, ChatActivity.class);
                    intent3.putExtra("from_uid", (resultBean.getData().getFrom_uid()));
                    intent3.putExtra("to_uid", (resultBean.getData().getTo_uid()));
                    intent3.putExtra("chat_id", (resultBean.getData().getChat_id()));
                    intent3.putExtra("user_avatar", (resultBean.getData().getUser_avatar()));
                    intent3.putExtra("another_avatar", (resultBean.getData().getAnother_avatar()));
                    intent3.putExtra("another_name", (resultBean.getData().getAnother_name()));
                    intent3.putExtra("another_sex", (resultBean.getData().getAnother_sex()));
                    intent3.putExtra("has_delay", true);
                    startActivity(intent3);

                    // Closes the bottle message popup if one was opened; card chats may have none.
                    if (messagePop != null) messagePop.dismiss();

                } catch (Exception e){
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    // 开始聊天匹配
    private void writeMatchChat() {
        // Asks the server to start chat matching and, on code 0, sends a "start_match_chat"
        // message over the socket service; MainActivity's overlay is opened separately by the
        // button handler.
        AppApi.writeMatchChat(new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {});
                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The message carries only the push type; every other field keeps the
                    // ChatMessage defaults.
                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setPush_type("start_match_chat");
                    String msg = JSON.toJSONString(chatMessage);
                    ((MainActivity)Objects.requireNonNull(getActivity())).jWebSClientService.sendMsg(msg);

                } catch (Exception e){
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    private void writeMatchAudio() {
        // Same flow as writeMatchChat for audio: on code 0 it sends a "start_match_audio" message
        // over the socket service.
        AppApi.writeMatchAudio(new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<Boolean> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<Boolean>>() {});
                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setPush_type("start_match_audio");
                    String msg = JSON.toJSONString(chatMessage);
                    ((MainActivity)Objects.requireNonNull(getActivity())).jWebSClientService.sendMsg(msg);

                } catch (Exception e){
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }


    public void getStarMatch() {
        // Fetches the unread count for this tab and shows it on the card and as a red dot on the
        // nav item.
        AppApi.getStarMatch(new RequestParams(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultBean<String> resultBean = JSON.parseObject(responseString, new TypeReference<ResultBean<String>>() {});
                    if (resultBean.getCode() != 0) {
                        Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Looks up the nav button in the host activity's layout, outside this
                    // fragment's views.
                    NavigationButton btn = (NavigationButton)getActivity().findViewById(R.id.nav_item_match);
                    // The count arrives as a string. For example "3" shows the badge "3" and
                    // showRedDot(1), while "0" hides the badge and calls showRedDot(0).
                    if (Integer.parseInt(resultBean.getData()) > 0) {
                        unreadCount.setVisibility(View.VISIBLE);
                        unreadCount.setText(resultBean.getData());
                        btn.showRedDot(1);
                    } else {
                        unreadCount.setVisibility(View.GONE);
                        btn.showRedDot(0);
                    }

                } catch (Exception e){
                    e.printStackTrace();
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            // Overridden with an empty body, so nothing runs when the request finishes.
            @Override
            public void onFinish() {
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands permission results to PermissionGen, which calls the @PermissionSuccess or
        // @PermissionFail method matching the request code.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Loads an SVGA animation from a URL and plays it over the avatar. An empty URL is ignored,
     * leaving the frame view's visibility as it was.
     */
    public void setAvatarFrame(String url) {
        if (url.isEmpty()) {
            return;
        }

        SVGAParser parser = new SVGAParser(mContext);
        try {
            // Parsing finishes later in onComplete, which makes the frame visible and starts it; a
            // newer render can call this again before an earlier parse completes.
            parser.decodeFromURL(new URL(url), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                    SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                    userSVGAImageView.setVisibility(View.VISIBLE);
                    userSVGAImageView.setImageDrawable(drawable);
                    userSVGAImageView.startAnimation();
                }

                // A failed parse is ignored, leaving the frame view as it was.
                @Override
                public void onError() {}
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
}
