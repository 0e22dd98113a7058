/*
 * Robolectric tests for the theme area: star phrase matching and its notices, love tests opened as
 * web pages, paired CP tasks with their reward and dissolution, and the blurred candidate grid.
 * Each test creates accounts and server state through Flow.call and the stub store, drives the
 * screens, and then checks both what is shown and what the server answers. Shared static helpers
 * URL-encode query values, read or press the latest popup or dialog, search view trees and attach
 * ThemeFragment to MainActivity. There is no After hook, so the tests that point
 * ApiHttpClient.API_URL at a closed port restore it in a finally block.
 */
package com.elvelia.bottle.biz.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elvelia.bottle.AppTestRunner;
import com.elvelia.bottle.Flow;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.ApiHttpClient;
import com.elvelia.bottle.biz.ChatActivity;
import com.elvelia.bottle.biz.bean.BasicEntity;
import com.elvelia.bottle.biz.guanpei.GuanPeiProfileActivity;
import com.elvelia.bottle.biz.message.NoticeDeatilActivity;
import com.elvelia.bottle.biz.theme.love.LoveTestActivity;
import com.elvelia.bottle.biz.theme.star.StarNoticeActivity;
import com.elvelia.bottle.biz.user.DressActivity;
import com.elvelia.bottle.biz.user.VipActivity;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Jobs 17-21: star matching and its notices, love tests, CP tasks, the blurred users. */
@RunWith(AppTestRunner.class)
public class ThemeJobsTest {

    static String enc(String s) {
        // Query values are percent-encoded as UTF-8, and spaces become '+', e.g. the three place
        // names of live_position are joined by '+'.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static PopupWindow popup() {
        // This returns the popup shown most recently, which may already be dismissed, so callers
        // also check isShowing.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The texts of the dialog shown last. */
    static String dialogText() {
        // Throws NullPointerException when no dialog has been shown yet; callers that may run
        // earlier check getLatestDialog first.
        StringBuilder sb = new StringBuilder();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Appends each TextView's text in depth-first order followed by '|', so callers match
        // parts of it with contains.
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    static void press(int button) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Both the AppCompat and the framework AlertDialog are accepted; any other dialog type
        // throws ClassCastException.
        if (d instanceof AlertDialog) {
            ((AlertDialog) d).getButton(button).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(button).performClick();
        }
        // Idling the main looper runs whatever the click posted before the caller's next check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the first item of an adapter view under root whose item the test accepts. */
    static void tapItem(View root, java.util.function.Predicate<Object> which) {
        // Items are tested as adapter data, not views; the first match is clicked with a null view
        // and its position as the id, and the method returns from this level only.
        if (root instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) root;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (which.test(list.getAdapter().getItem(i))) {
                    list.performItemClick(null, i, i);
                    return;
                }
            }
        }
        // An AdapterView is also a ViewGroup, so when none of its items match, the search goes on
        // into its children and then into the remaining siblings.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            tapItem(((ViewGroup) root).getChildAt(i), which);
        }
    }

    static ThemeFragment hostTheme(MainActivity main) {
        ThemeFragment theme = new ThemeFragment();
        // commitNow attaches the fragment over the activity's content root synchronously, so
        // getView() is non-null when this returns.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, theme).commitNow();
        return theme;
    }

    /** Job 17: a phrase from the tag cloud matches someone who wrote it; the popup opens the chat. */
    @Test
    public void starMatchOnTheShowTabOpensTheChat() {
        Flow.Account me = Flow.signUp("阿明", "1");
        Flow.Account her = Flow.signUp("小红", "2");
        // The other account writes the phrase first, so sending the same phrase later matches its
        // writer.
        Flow.call("cp-theme/write-cp-star?content=" + enc("想去看海"), her.skey);
        MainActivity main = Flow.main(me);
        Flow.click(main, R.id.nav_item_show);
        // The tag cloud view is absent until the show tab is in place, hence the null check before
        // counting children.
        Flow.until("the tag cloud", () -> main.findViewById(R.id.tag_cloud) != null
                && ((ViewGroup) main.findViewById(R.id.tag_cloud)).getChildCount() > 0);
        ViewGroup cloud = main.findViewById(R.id.tag_cloud);
        for (int i = 0; i < cloud.getChildCount(); i++) {
            if (((TextView) cloud.getChildAt(i)).getText().toString().equals("想去看海")) {
                // Tapping a phrase copies it into the input box, as the next assertion checks.
                cloud.getChildAt(i).performClick();
            }
        }
        assertEquals("想去看海", Flow.text(main, R.id.edit_input));
        Flow.click(main, R.id.chat_tool_box_send);
        // Sending a matched phrase shows a popup with the writer's name and phrase.
        Flow.until("the match popup", () -> popup() != null && popup().isShowing());
        View pop = popup().getContentView();
        assertEquals("小红", ((TextView) pop.findViewById(R.id.anotherName)).getText().toString());
        assertEquals("想去看海", ((TextView) pop.findViewById(R.id.anotherContent)).getText().toString());
        pop.findViewById(R.id.chat).performClick();
        ChatActivity chat = Flow.next(main, ChatActivity.class);
        // The chat opens with the writer's uid and name as extras.
        assertEquals(her.uid, chat.getIntent().getStringExtra("to_uid"));
        assertEquals("小红", chat.getIntent().getStringExtra("another_name"));
    }

    /** Jobs 17-18: the match tab's red dot and star entry, a toolbox phrase, then the notices: read, chat, delete. */
    @Test
    public void starEntryOfTheMatchTabLeadsToTheNotices() {
        Flow.Account me = Flow.signUp("阿明", "1");
        Flow.Account her = Flow.signUp("小红", "2");
        Flow.call("cp-theme/write-cp-star?content=" + enc("早安"), her.skey);
        Flow.call("cp-theme/write-cp-star?content=" + enc("周末去爬山"), Flow.signUp("小兰", "2").skey);
        // Worked seed: the current account shares one phrase with the third account, and the
        // second account's phrase is different, so the match tab's badge reads "1".
        Flow.call("cp-theme/write-cp-star?content=" + enc("周末去爬山"), me.skey);
        MainActivity main = Flow.main(me);
        Flow.until("the match tab's unread star match", () -> main.findViewById(R.id.unreadCount).getVisibility() == View.VISIBLE
                && Flow.text(main, R.id.unreadCount).equals("1"));
        Flow.click(main, R.id.bottleSquare);
        CpStarActivity star = Flow.next(main, CpStarActivity.class);
        Flow.click(star, R.id.chat_tool_box_tab2);
        // Toolbox pages fill asynchronously, so the tap is retried inside the wait until the input
        // holds the phrase.
        Flow.until("the toolbox phrases", () -> {
            tapItem(star.findViewById(R.id.toolbox_pager), o -> "早安".equals(((BasicEntity) o).getContent()));
            return Flow.text(star, R.id.edit_input).equals("早安");
        });
        Flow.click(star, R.id.chat_tool_box_send);
        StarNoticeActivity notices = Flow.next(star, StarNoticeActivity.class);
        ListView list = notices.findViewById(R.id.list_view);
        // The notices list two matches for the current account.
        Flow.until("the matches listed", () -> list.getAdapter().getCount() == 2);
        // Opening the notices clears the current account's unread count on the server, while the
        // second account's count stays at "1", so the read state is kept per user.
        Flow.until("the notices read", () -> Flow.call("cp-theme/get-star-match", me.skey).getString("data").equals("0"));
        assertEquals("1", Flow.call("cp-theme/get-star-match", her.skey).getString("data"));
        list.performItemClick(null, 0, 0);
        assertEquals(her.uid, Flow.next(notices, ChatActivity.class).getIntent().getStringExtra("to_uid"));

        // The long-click listener is invoked directly with a null view; confirming deletes the
        // match, and both the list and the server's first page drop to one entry.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        Flow.until("the match deleted", () -> list.getAdapter().getCount() == 1);
        assertEquals(1, Flow.call("cp-theme/get-star-match-list?page=1", me.skey).getJSONObject("data").getJSONArray("list").size());
    }

    /** Job 17's checks: text outside 2-20 characters, the server's 10000 past the day's free new chats, a network failure. */
    @Test
    public void starRefusalsAndTheVipGate() {
        Flow.Account me = Flow.signUp("阿明", "1");
        // Ten online chats with fresh accounts come before the match, so the later chat from the
        // popup gets the VIP dialog instead of opening a chat.
        for (int i = 0; i < 10; i++) {
            Flow.call("cp-chat/join-online-chat?scene_id=1&to_uid=" + Flow.signUp("路人" + i, "2").uid, me.skey);
        }
        Flow.Account her = Flow.signUp("小红", "2");
        Flow.call("cp-theme/write-cp-star?content=" + enc("想去看海"), her.skey);
        MainActivity main = Flow.main(me);
        Flow.click(main, R.id.nav_item_show);
        Flow.until("the show tab", () -> main.findViewById(R.id.chat_tool_box_send) != null);

        Flow.type(main, R.id.edit_input, "海");
        Flow.click(main, R.id.chat_tool_box_send);
        assertEquals("字符数不能小于2", Flow.lastToast());
        // Worked lengths: a 1-character input is too short, and this 21-character input (the
        // 4-character phrase five times plus one more character) is too long.
        Flow.type(main, R.id.edit_input, "想去看海想去看海想去看海想去看海想去看海想");
        Flow.click(main, R.id.chat_tool_box_send);
        assertEquals("字符数不能大于20", Flow.lastToast());
        // Submit opens an input dialog that applies the same length check to its EditText.
        Flow.click(main, R.id.submit);
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) findView(input.getWindow().getDecorView(), android.widget.EditText.class)).setText("海");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.until("the dialog's refusal", () -> "字符数不能小于2".equals(Flow.lastToast()));

        Flow.type(main, R.id.edit_input, "想去看海");
        Flow.click(main, R.id.chat_tool_box_send);
        Flow.until("the match popup", () -> popup() != null && popup().isShowing());
        // With the free chats used up, the chat button leads to the VIP dialog, whose positive
        // button opens the VIP page with index "0".
        popup().getContentView().findViewById(R.id.chat).performClick();
        Flow.until("the VIP dialog", () -> ShadowDialog.getLatestDialog() != null && dialogText().contains("会员圈子特权"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", Flow.next(main, VipActivity.class).getIntent().getStringExtra("index"));

        // The URL is restored in finally, so a failed wait cannot leave the closed port in place
        // for later tests.
        String api = ApiHttpClient.API_URL;
        ApiHttpClient.API_URL = "http://127.0.0.1:1/api/";
        try {
            // The same popup is still the latest one, so its chat button now sends a request to
            // port 1 on loopback and gets the network error.
            popup().getContentView().findViewById(R.id.chat).performClick();
            Flow.until("the network error", () -> main.getString(R.string.error_network).equals(Flow.lastToast()));
        } finally {
            ApiHttpClient.API_URL = api;
        }
    }

    /** Job 19: the theme cards show the counts and the latest test; the paged list opens a test as a web page. */
    @Test
    public void loveTestsOpenAsWebPages() {
        Flow.Account me = Flow.signUp("阿明", "1");
        MainActivity main = Flow.main(me);
        ThemeFragment theme = hostTheme(main);
        View card = theme.getView();
        // The theme card shows the love test count, the guanpei match count and the title of the
        // latest test once they load.
        Flow.until("the counts", () -> ((TextView) card.findViewById(R.id.loveCount)).getText().toString().equals("12")
                && ((TextView) card.findViewById(R.id.guanpeiCount)).getText().toString().endsWith("人匹配")
                && ((TextView) card.findViewById(R.id.latestLoveText)).getText().toString().equals("你的恋爱性格是哪一种"));
        card.findViewById(R.id.loveModule).performClick();
        LoveTestActivity tests = Flow.next(main, LoveTestActivity.class);
        ListView list = tests.findViewById(R.id.list_view);
        // The list loads ten tests per page; autoLoadMore brings the second page of two, giving
        // 12, so position 11 is the last test.
        Flow.until("the first page", () -> list.getAdapter().getCount() == 10);
        ((RefreshLayout) tests.findViewById(R.id.refreshLayout)).autoLoadMore();
        Flow.until("the second page", () -> list.getAdapter().getCount() == 12);
        list.performItemClick(null, 11, 11);
        NoticeDeatilActivity page = Flow.next(tests, NoticeDeatilActivity.class);
        String url = page.getIntent().getStringExtra("src");
        assertTrue(url, url.startsWith(Flow.server().ossUrl()));
        WebView web = (WebView) findView(page.getWindow().getDecorView(), WebView.class);
        // The web view loads the test's src with a query string appended.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(url + "?"));
    }

    private static View findView(View v, Class<? extends View> cls) {
        if (cls.isInstance(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View w = findView(((ViewGroup) v).getChildAt(i), cls);
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /** A heart of the task row as the list binds it. */
    private static View heart(ListView list, int row, int id) {
        // A new row view is bound on each call, so its selected state reflects the adapter's data
        // at that moment.
        return list.getAdapter().getView(row, null, list).findViewById(id);
    }

    /** Job 20: members pair up, confirm each task in turn and claim the frames; the pair can be dissolved. */
    @Test
    public void cpTasksStepThroughToTheReward() {
        Flow.Account me = Flow.signUp("阿明", "1");
        Flow.Account her = Flow.signUp("小红", "2");
        // 86400000 ms is one day, giving both accounts membership for the test's duration.
        Flow.server().store().user(me.uid).vipUntil = System.currentTimeMillis() + 86400000L;
        Flow.server().store().user(her.uid).vipUntil = System.currentTimeMillis() + 86400000L;
        // The partner enters matching first, so the current account's match pairs with it.
        Flow.call("cp-chat/match-theme-task-user", her.skey);
        MainActivity main = Flow.main(me);
        ThemeFragment theme = hostTheme(main);
        Flow.until("the task card", () -> ((TextView) theme.getView().findViewById(R.id.taskTotal)).getText().toString().equals("立即匹配"));
        theme.getView().findViewById(R.id.themeTaskContainer).performClick();
        CpTaskActivity task = Flow.next(main, CpTaskActivity.class);
        Flow.click(task, R.id.matchBtn);
        // After pairing, progress reads "0/7".
        Flow.until("the partner", () -> Flow.text(task, R.id.taskProgress).equals("0/7"));
        ListView list = task.findViewById(R.id.listView);
        // For each of the seven tasks: wait until progress shows i/7, light my heart, let the
        // partner confirm task i through the API, then refresh; e.g. after both sides confirm task
        // 0, the refresh shows 1/7.
        for (int i = 0; i < 7; i++) {
            final int index = i;
            Flow.until("task " + i, () -> Flow.text(task, R.id.taskProgress).equals(index + "/7"));
            heart(list, i, R.id.userLoveBtn).performClick();
            Flow.until("my heart " + i, () -> heart(list, index, R.id.userLoveBtn).isSelected());
            Flow.call("cp-chat/write-theme-task-index?uid=" + me.uid + "&task_index=" + i, her.skey);
            RefreshLayout refresh = task.findViewById(R.id.refreshLayout);
            // The next refresh starts only after the previous one has returned to idle.
            Flow.until("the refresh idle", () -> refresh.getState() == RefreshState.None);
            refresh.autoRefresh();
        }
        // After the seventh task the progress text changes from a count to the finished label.
        Flow.until("all done", () -> Flow.text(task, R.id.taskProgress).equals("已完成"));
        Flow.click(task, R.id.actionLayout);
        Flow.next(task, DressActivity.class);
        // Claiming the reward opens the dress page and records one avatar frame in the store.
        assertEquals("1", Flow.server().store().user(me.uid).get("avatar_frame_count"));

        Flow.click(task, R.id.rightText);
        press(DialogInterface.BUTTON_POSITIVE);
        // Dissolving the pair brings the match button back, and the partner's task response no
        // longer has a data key.
        Flow.until("the pair dissolved", () -> task.findViewById(R.id.matchBtn).getVisibility() == View.VISIBLE);
        assertFalse(Flow.call("cp-chat/get-theme-task", her.skey).containsKey("data"));
    }

    /** Job 20's checks: 10003 without membership, a later task before the current one, a network failure. */
    @Test
    public void cpTaskGateAndMistakes() {
        Flow.Account me = Flow.signUp("阿明", "1");
        MainActivity main = Flow.main(me);
        // Started straight from an Intent with no partner, so only the match button is shown.
        CpTaskActivity task = (CpTaskActivity) Flow.start(new android.content.Intent(main, CpTaskActivity.class));
        Flow.until("the match button", () -> task.findViewById(R.id.matchBtn).getVisibility() == View.VISIBLE);
        Flow.click(task, R.id.matchBtn);
        // Without membership, matching opens the VIP page with charge_index 2 and toasts the
        // reason.
        assertEquals("2", String.valueOf(Flow.next(task, VipActivity.class).getIntent().getIntExtra("charge_index", 0)));
        assertEquals("开通会员后才能匹配CP任务", Flow.lastToast());

        Flow.Account her = Flow.signUp("小红", "2");
        Flow.server().store().user(me.uid).vipUntil = System.currentTimeMillis() + 86400000L;
        Flow.server().store().user(her.uid).vipUntil = System.currentTimeMillis() + 86400000L;
        Flow.call("cp-chat/match-theme-task-user", her.skey);
        Flow.click(task, R.id.matchBtn);
        ListView list = task.findViewById(R.id.listView);
        Flow.until("the tasks", () -> list.getAdapter().getCount() == 7);
        // Lighting task 1's heart while task 0 is still in progress is refused with a dialog.
        heart(list, 1, R.id.userLoveBtn).performClick();
        assertTrue(dialogText(), dialogText().contains("先完成进行中的任务再进行下一步"));
        // The partner's heart on a task can only be lit by the partner, so tapping it is refused
        // with a dialog too.
        heart(list, 0, R.id.anotherLoveBtn).performClick();
        assertTrue(dialogText(), dialogText().contains("该爱心需要对方确认点亮后进行下一步"));
        // Claiming the reward before all seven tasks are done is refused with a toast.
        Flow.click(task, R.id.actionLayout);
        Flow.until("the refusal", () -> "完成全部CP任务后才能领取奖励".equals(Flow.lastToast()));

        String api = ApiHttpClient.API_URL;
        ApiHttpClient.API_URL = "http://127.0.0.1:1/api/";
        try {
            // Lighting my heart on the current task now fails with the network error because of
            // the closed port.
            heart(list, 0, R.id.userLoveBtn).performClick();
            Flow.until("the network error", () -> task.getString(R.string.error_network).equals(Flow.lastToast()));
        } finally {
            ApiHttpClient.API_URL = api;
        }
    }

    /** Job 21: the blurred candidates; a tap opens the guanpei profile. */
    @Test
    public void blurredUsersOpenTheGuanpeiProfile() {
        Flow.Account me = Flow.signUp("阿明", "1");
        Flow.Account her = Flow.signUp("小红", "2");
        // The partner's guanpei profile is written with an avatar under the stub OSS preset path
        // so it can appear among the blurred candidates.
        Flow.call("cp-biz/update-guan-pei-info?cp_avatar=" + enc(Flow.server().ossUrl() + "preset/avatar-bg-1.png")
                + "&height=165&weight=48&live_position=" + enc("广东省 深圳市 南山区") + "&marry_type=" + enc("一年内"), her.skey);
        MainActivity main = Flow.main(me);
        CpBlurActivity blur = (CpBlurActivity) Flow.start(new android.content.Intent(main, CpBlurActivity.class));
        android.widget.GridView grid = blur.findViewById(R.id.gridView);
        // The grid fills asynchronously, so each check scans it again and clicks the partner's
        // card once, using its position as the id; returning true ends the wait after that single
        // click.
        Flow.until("her card", () -> {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (((com.elvelia.bottle.biz.bean.UserInfo) grid.getAdapter().getItem(i)).getId().equals(her.uid)) {
                    grid.performItemClick(null, i, i);
                    return true;
                }
            }
            return false;
        });
        // The profile screen opens with the partner's uid.
        assertEquals(her.uid, Flow.next(blur, GuanPeiProfileActivity.class).getIntent().getStringExtra("uid"));
    }
}
