/*
 * Drives the app through Robolectric as signed-up accounts and checks the me tab against a stub
 * server: its header, counts, entries, the go-live entry, the daily sign-in, the coin-for-VIP
 * exchange and the avatar frames. The tests read and edit the stub's store directly. The static
 * helpers here (meTab, backToMeTab, open, opens, dialogText, confirm, user) are also imported by
 * the profile and setting tests in this package, so any change to them reaches those tests too.
 * Each test signs up its accounts first and then calls meTab, which saves the login before it
 * starts the app. A test that leaves the tab and needs it refreshed returns with backToMeTab.
 */
package com.elvelia.bottle.biz.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elvelia.bottle.AppTestRunner;
import com.elvelia.bottle.Flow;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.ApiHttpClient;
import com.elvelia.bottle.biz.ReleaseActivity;
import com.elvelia.live.liveRoom.LiveAnchorRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ConfigApi;
import stubserver.RelationApi;
import stubserver.User;

/** Jobs 43, 52, 53: the me tab, daily sign-in with coins for VIP, avatar frames. */
@RunWith(AppTestRunner.class)
public class MeJobsTest {

    /** Starts the app logged in as me and switches to the me tab. */
    static MainActivity meTab(Flow.Account me) {
        // The login is saved before startApp so that the launch activity leads on to MainActivity,
        // which the next line waits for.
        Flow.saveLogin(me);
        Activity launch = Flow.startApp();
        MainActivity main = Flow.next(launch, MainActivity.class);
        Flow.click(main, R.id.nav_item_me);
        // userSetting serves as the marker of the me tab: it is present there and, as backToMeTab
        // relies on, absent on the match tab.
        Flow.until("the me tab", () -> main.findViewById(R.id.userSetting) != null);
        return main;
    }

    /** Leaves the me tab and comes back to it, as a user does to see it refreshed. */
    static void backToMeTab(MainActivity main) {
        Flow.click(main, R.id.nav_item_match);
        // Waiting for the marker to vanish proves the tab was really left, so the wait below
        // cannot pass on the view left over from before.
        Flow.until("the match tab", () -> main.findViewById(R.id.userSetting) == null);
        Flow.click(main, R.id.nav_item_me);
        Flow.until("the me tab", () -> main.findViewById(R.id.userSetting) != null);
    }

    /** Clicks the entry and waits until it starts an activity of the class. */
    static void opens(Activity from, int id, Class<? extends Activity> cls) {
        Flow.click(from, id);
        // getNextStartedActivity takes intents off the shadow's queue, so each check consumes one.
        // Intents for other classes, including those left by earlier clicks, are dropped until one
        // names cls. An empty queue gives null, which makes the lambda return false and the wait
        // go on. The activity itself is not followed, so from can be clicked again at once.
        Flow.until(cls.getSimpleName(), () -> {
            android.content.Intent i = shadowOf(from).getNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(cls.getName());
        });
    }

    /** Clicks the entry and follows it to the activity it starts. */
    static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        Flow.click(from, id);
        // Unlike opens, this returns the started activity so the caller can drive it.
        return Flow.next(from, cls);
    }

    /** The texts of the dialogs showing (alert or status dialogs). */
    static String dialogText() {
        // Every visible TextView of each dialog still showing is appended with '|' after it, so
        // callers match with contains. With no dialog showing, the result is the empty string.
        StringBuilder sb = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also keeps dialogs already dismissed, and their texts, such as an
            // earlier success message, would otherwise still match.
            if (!d.isShowing()) {
                continue;
            }
            collect(d.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    /**
     * Walks the view tree depth first. Only the TextView check looks at visibility, so children of
     * a hidden group are still visited, and Buttons, being TextViews, add their labels too.
     */
    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Presses the positive button of the alert dialog shown last. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.until("the dialog to close", () -> true);
    }

    /**
     * This is the stub server's own record of the account. Tests assert on it, and they also set
     * fields such as score, diamond or vipUntil to change server state without going through the
     * app.
     */
    static User user(Flow.Account a) {
        return Flow.server().store().user(a.uid);
    }

    @Test
    public void meTabShowsMyHeaderAndOpensEveryEntry() {
        // Besides the name, the header keeps anchorLive GONE for an account not on the live
        // whitelist, the opposite case of the go-live test.
        Flow.Account me = Flow.signUp("阿明", "1");
        MainActivity main = meTab(me);
        Flow.until("my name", () -> Flow.text(main, R.id.userName).equals("阿明"));
        assertEquals(View.GONE, main.findViewById(R.id.anchorLive).getVisibility());

        UserInfoFragment tab = (UserInfoFragment) main.getSupportFragmentManager().findFragmentByTag(UserInfoFragment.class.getName());
        // The share click waits for the fragment's download URL, because the copied text must
        // begin with the stub's OSS URL and the toast must repeat it.
        Flow.until("the download text", () -> !tab.downloadUrl.isEmpty());
        Flow.click(main, R.id.shareView);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.startsWith(Flow.server().ossUrl()));
        assertEquals("已复制地址: " + copied, Flow.lastToast());

        // Every click is made on the me tab itself; userAvatar and userDynamic both lead to
        // UserPageActivity.
        opens(main, R.id.userAvatar, UserPageActivity.class);
        opens(main, R.id.myLoveLy, MyLoveActivity.class);
        opens(main, R.id.loveMeLy, LoveMeActivity.class);
        opens(main, R.id.visitLy, VisitMeActivity.class);
        opens(main, R.id.userVip, VipActivity.class);
        opens(main, R.id.myDiamond, AccountChargeActivity.class);
        opens(main, R.id.dress, DressActivity.class);
        opens(main, R.id.userDynamic, UserPageActivity.class);
        opens(main, R.id.messageReject, RejectMessage.class);
        opens(main, R.id.taskCenter, TaskActivity.class);
        opens(main, R.id.badgeCenter, BadgeActivity.class);
        opens(main, R.id.publicSetting, PublicSetting.class);
        opens(main, R.id.userSetting, UserSettingActivity.class);
        opens(main, R.id.releaseDynamic, ReleaseActivity.class);
    }

    @Test
    public void countsAndTheRedDotFollowLikesAndVisits() {
        Flow.Account me = Flow.signUp("阿明", "1");
        Flow.Account fan = Flow.signUp("小美", "2");
        Flow.call("cp-chat/write-match-action?another_id=" + me.uid + "&like_type=2&type=2", fan.skey);
        Flow.call("cp-biz/write-user-visit?uid=" + me.uid, fan.skey);
        Flow.call("cp-chat/write-match-action?another_id=" + fan.uid + "&like_type=2&type=2", me.skey);
        MainActivity main = meTab(me);
        View dot = main.findViewById(R.id.nav_item_me).findViewById(R.id.nav_tv_dot);
        Flow.until("the counts", () -> Flow.text(main, R.id.visitCount).equals("1"));
        assertEquals("1", Flow.text(main, R.id.myLoveCount));
        assertEquals("1", Flow.text(main, R.id.loveMeCount));
        assertEquals("1", Flow.text(main, R.id.unreadLoveMeCount));
        assertEquals(View.VISIBLE, main.findViewById(R.id.unreadVisitCount).getVisibility());
        assertEquals(View.VISIBLE, dot.getVisibility());

        // Opening both lists is what marks likes and visits read on the server, and the store is
        // checked until both unread counts reach 0.
        LoveMeActivity loveMe = open(main, R.id.loveMeLy, LoveMeActivity.class);
        VisitMeActivity visits = open(main, R.id.visitLy, VisitMeActivity.class);
        Flow.until("the lists read", () -> RelationApi.unreadVisits(Flow.server().store(), me.uid) == 0
                && RelationApi.unreadLikes(Flow.server().store(), me.uid) == 0);
        loveMe.finish();
        visits.finish();
        backToMeTab(main);
        // After the reload, the red dot and the unread badge are gone while the total of likes of
        // me stays 1, because reading clears only the unread part.
        Flow.until("the red dot cleared", () -> dot.getVisibility() == View.GONE);
        assertEquals(View.GONE, main.findViewById(R.id.unreadLoveMeCount).getVisibility());
        assertEquals("1", Flow.text(main, R.id.loveMeCount));
    }

    @Test
    public void goLiveShowsForTheWhitelistOnlyAndOpensTheAnchorRoom() {
        Flow.Account anchor = Flow.signUp("小播", "2");
        // The whitelist entry has the form uid:create_live, and it is added before meTab so the
        // header loads with the entry already allowed.
        ConfigApi.whitelist(Flow.server().store()).add(anchor.uid + ":create_live");
        MainActivity main = meTab(anchor);
        Flow.until("the go-live entry", () -> main.findViewById(R.id.anchorLive).getVisibility() == View.VISIBLE);
        opens(main, R.id.anchorLive, LiveAnchorRoomActivity.class);
    }

    @Test
    public void signInOnceADayAndSwapCoinsForVip() {
        Flow.Account me = Flow.signUp("阿明", "1");
        MainActivity main = meTab(me);
        TaskActivity task = open(main, R.id.taskCenter, TaskActivity.class);
        // A new account starts with a score of 0 and the button still reading 签到.
        Flow.until("my coins", () -> Flow.text(task, R.id.userScore).equals("0"));
        assertEquals("签到", Flow.text(task, R.id.qiandao));

        Flow.click(task, R.id.qiandao);
        // One sign-in takes the score from 0 to 20. A second tap on the same day is refused, and
        // the server score stays 20, not 40.
        Flow.until("the sign-in", () -> Flow.text(task, R.id.qiandao).equals("已签到"));
        assertTrue(dialogText(), dialogText().contains("签到成功, 获得20金币"));
        Flow.until("the new score", () -> Flow.text(task, R.id.userScore).equals("20"));
        Flow.click(task, R.id.qiandao);
        Flow.until("the refusal", () -> dialogText().contains("今日已签到"));
        assertEquals(20, user(me).score);

        // With only 20 coins the exchange is refused by the 300-coin minimum in the toast, and no
        // VIP is granted.
        Flow.click(task, R.id.confirmScore);
        confirm();
        Flow.until("short coins refused", () -> String.valueOf(Flow.lastToast()).startsWith("金币不足300"));
        assertFalse(user(me).vip());

        // A server score of 320 lets the exchange pass, and 320 minus 300 leaves the 20 checked
        // below.
        user(me).score = 320;
        Flow.click(task, R.id.confirmScore);
        confirm();
        Flow.until("the exchange", () -> dialogText().contains("兑换成功"));
        Flow.until("the score after", () -> Flow.text(task, R.id.userScore).equals("20"));
        assertTrue(user(me).vip());
    }

    @Test
    public void framesNeedMembershipThenShowOnMyHeader() {
        Flow.Account me = Flow.signUp("阿明", "1");
        MainActivity main = meTab(me);
        DressActivity dress = open(main, R.id.dress, DressActivity.class);
        GridView grid = dress.findViewById(R.id.gridView);
        Flow.until("the frames", () -> grid.getAdapter().getCount() == 3);

        // useBtn with no frame previewed only toasts a hint.
        Flow.click(dress, R.id.useBtn);
        assertEquals("请先点击头像框预览", Flow.lastToast());
        // Position 1 is the second of the 3 frames, which is why the stored path ends in
        // frame-2.svga.
        grid.performItemClick(null, 1, 1);
        Flow.until("the preview", () -> dress.findViewById(R.id.userSVGAImageView).getVisibility() == View.VISIBLE);
        Flow.click(dress, R.id.useBtn);
        Flow.until("the refusal", () -> "开通会员后可免费使用头像框".equals(Flow.lastToast()));
        assertEquals("", user(me).get("avatar_frame"));

        // vipUntil is set 3,600,000 ms (one hour) ahead, which makes the account a member for the
        // retry on the same preview.
        user(me).vipUntil = System.currentTimeMillis() + 3600_000;
        Flow.click(dress, R.id.useBtn);
        Flow.until("the frame in use", () -> dialogText().contains("使用成功"));
        assertTrue(user(me).get("avatar_frame").endsWith("dress/frame-2.svga"));
        // The header shows the frame only after backToMeTab; dress stays open and is used for the
        // cancel below.
        backToMeTab(main);
        Flow.until("the frame on my header", () -> main.findViewById(R.id.userSVGAImageView).getVisibility() == View.VISIBLE);

        Flow.click(dress, R.id.cancelBtn);
        confirm();
        Flow.until("the frame taken off", () -> dress.findViewById(R.id.userSVGAImageView).getVisibility() == View.GONE);
        assertEquals("", user(me).get("avatar_frame"));
    }

    @Test
    public void aNetworkFailureShowsTheNetworkError() {
        Flow.Account me = Flow.signUp("阿明", "1");
        MainActivity main = meTab(me);
        // API_URL is a static field shared by every test in the run, so finally puts it back even
        // when the wait fails.
        String url = ApiHttpClient.API_URL;
        // The test counts on the loopback address at port 1 refusing the connection, so the task
        // center's request fails and the app shows its network-error toast.
        ApiHttpClient.API_URL = "http://127.0.0.1:1/api/";
        try {
            open(main, R.id.taskCenter, TaskActivity.class);
            Flow.until("the network error", () -> main.getString(R.string.error_network).equals(Flow.lastToast()));
        } finally {
            ApiHttpClient.API_URL = url;
        }
    }
}
