/*
 * Exercises the wish square end to end: wishes are made, claimed or blocked through direct server
 * calls, then the square, release and my-wishes screens are driven and checked against the server
 * and the dialogs. Rows are found by walking the view tree for a content text view, and each wish
 * text ends with a uid so a row matches only the wish made in that test. The square helper resets
 * the rules flag first, so the first release click shows the rules popup and only the second opens
 * the release screen. The last test also points the API client at a port with no listener and
 * restores it afterwards.
 */
package com.elvelia.bottle.biz.wishbottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.elvelia.bottle.AppTestRunner;
import com.elvelia.bottle.Flow;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.ApiHttpClient;
import com.elvelia.bottle.biz.ChatActivity;
import com.elvelia.bottle.biz.MatchJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

@RunWith(AppTestRunner.class)
public class WishJobsTest {

    static String wish(Flow.Account who, String content) {
        // The content is URL-encoded since it is Chinese text plus a uid; the returned data is
        // what later tests pass as bottle_id.
        JSONObject answer = Flow.call("cp-chat/write-cp-bottle?content=" + URLEncoder.encode(content, StandardCharsets.UTF_8), who.skey);
        assertEquals(0, answer.getIntValue("code"));
        return answer.getString("data");
    }

    /** The square of a device that never showed the rules (SPUtils keeps its prefs across tests). */
    static BottleSquareActivity square(MainActivity main) {
        // Prefs outlive each test, so removing the flag makes every test start as a device that
        // has not read the rules.
        SPUtils.getInstance().remove("FIRST_READ_BOTTLE");
        return (BottleSquareActivity) Flow.start(new Intent(main, BottleSquareActivity.class));
    }

    /** The list row that shows content, or null. */
    static View row(View root, String content) {
        // Depth-first search for the tv_content text view whose text equals content exactly; on a
        // match it climbs parents until the next parent is a ListView, returning that list's child
        // row so callers reach the row's action views. Returns null when nothing matches, which
        // callers use to see that a row has gone.
        if (root instanceof TextView && root.getId() == R.id.tv_content && content.equals(((TextView) root).getText().toString())) {
            View row = root;
            while (!(row.getParent() instanceof ListView)) {
                row = (View) row.getParent();
            }
            return row;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), content);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View waitRow(View root, String content) {
        // The found row cannot leave the lambda, so it is searched once more after the wait.
        Flow.until("the wish " + content, () -> row(root, content) != null);
        return row(root, content);
    }

    /** The texts of the dialogs on screen. */
    static String dialogText() {
        StringBuilder sb = new StringBuilder();
        // Joins the texts of every dialog still showing, without separators; callers only test
        // with contains.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                sb.append(texts(d.getWindow().getDecorView()));
            }
        }
        return sb.toString();
    }

    private static String texts(View v) {
        // A TextView adds its own text before its children's; other views start empty.
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    static void readRules(Activity square) {
        // The rules show as a popup window, read from the application's latest popup; its cancel
        // button closes them without opening the release screen.
        PopupWindow rules = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(rules.getContentView().findViewById(R.id.cancelText));
        rules.getContentView().findViewById(R.id.cancelText).performClick();
    }

    @Test
    public void wishSquare() {
        Flow.Account owner = MatchJobsTest.signUp("小梦", "2");
        Flow.Account me = MatchJobsTest.signUp("阿明", "1");
        // The owner's uid keeps the text unique, so the row search cannot match a wish from
        // another test.
        String content = "想收到一张来自海边的明信片" + owner.uid;
        wish(owner, content);
        BottleSquareActivity square = square(MatchJobsTest.open(me));

        Flow.click(square, R.id.release);
        readRules(square);
        // The first release click only shows the rules, so no screen starts.
        assertNull(shadowOf(square).getNextStartedActivity());

        View row = waitRow(square.getWindow().getDecorView(), content);
        // Another user's open wish offers help; confirming the dialog opens a chat with the owner
        // and removes the claimed wish from the square.
        assertEquals("帮Ta实现", ((TextView) row.findViewById(R.id.actionText)).getText().toString());
        row.findViewById(R.id.actionBtn).performClick();
        Flow.until("the chat offer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ChatActivity chat = Flow.next(square, ChatActivity.class);
        assertEquals(owner.uid, chat.getIntent().getStringExtra("to_uid"));
        Flow.until("the claimed wish gone", () -> row(square.getWindow().getDecorView(), content) == null);
    }

    @Test
    public void makeWish() {
        Flow.Account me = MatchJobsTest.signUp("阿明", "1");
        Flow.Account other = MatchJobsTest.signUp("小梦", "2");
        BottleSquareActivity square = square(MatchJobsTest.open(me));
        Flow.click(square, R.id.release);
        readRules(square);
        // With the rules closed, the second click opens the release screen.
        Flow.click(square, R.id.release);
        BottleReleaseActivity release = Flow.next(square, BottleReleaseActivity.class);
        String content = "希望有人陪我去看一场日出" + me.uid;
        Flow.type(release, R.id.edit_input, content);
        Flow.click(release, R.id.releaseBtn);
        // The release screen finishes after sending, the square then shows the success dialog, and
        // the other account's match list returns the new wish first.
        Flow.until("released", release::isFinishing);
        Flow.until("the square told", () -> dialogText().contains("发布成功, 等待被领取"));
        assertEquals(content, Flow.call("cp-chat/get-match-bottle-list?page=1", other.skey).getJSONArray("data").getJSONObject(0).getString("content"));
    }

    @Test
    public void myWishes() {
        Flow.Account owner = MatchJobsTest.signUp("小梦", "2");
        Flow.Account me = MatchJobsTest.signUp("阿明", "1");
        String mine = "学会做一道拿手菜" + me.uid;
        // One wish of my own and one of owner's claimed through the API, so the my-wishes screen
        // has a row on each of its two pages.
        wish(me, mine);
        String claimed = "找一个一起跑步的朋友" + owner.uid;
        String id = wish(owner, claimed);
        assertEquals(0, Flow.call("cp-chat/write-bottle-action?bottle_id=" + id, me.skey).getIntValue("code"));
        BottleSquareActivity square = square(MatchJobsTest.open(me));
        Flow.click(square, R.id.myBottle);
        MyBottleActivity my = Flow.next(square, MyBottleActivity.class);

        View row = waitRow(my.getWindow().getDecorView(), mine);
        // Own wishes offer delete; deleting removes the row and leaves the server's total_count at
        // "0".
        assertEquals("删除心愿", ((TextView) row.findViewById(R.id.actionText)).getText().toString());
        row.findViewById(R.id.actionBtn).performClick();
        Flow.until("the wish deleted", () -> row(my.getWindow().getDecorView(), mine) == null);
        assertEquals("0", Flow.call("cp-chat/get-user-bottle-list?page=1", me.skey).getJSONObject("data").getString("total_count"));

        ((androidx.viewpager.widget.ViewPager) my.findViewById(R.id.viewpager_dynamic)).setCurrentItem(1);
        // Page 1 of the pager lists claimed wishes, marked as claimed; the action opens a dialog
        // whose positive button starts a chat with the owner.
        View got = waitRow(my.getWindow().getDecorView(), claimed);
        assertEquals("已领取", ((TextView) got.findViewById(R.id.actionText)).getText().toString());
        got.findViewById(R.id.actionBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ChatActivity chat = Flow.next(my, ChatActivity.class);
        assertEquals(owner.uid, chat.getIntent().getStringExtra("to_uid"));
    }

    @Test
    public void wishRefusalsMistakesAndNetworkFailure() {
        Flow.Account owner = MatchJobsTest.signUp("小梦", "2");
        Flow.Account me = MatchJobsTest.signUp("阿明", "1");
        String taken = "有人帮我修自行车吗" + owner.uid;
        String id = wish(owner, taken);
        // A third account claims this wish, so it shows to me as already taken.
        assertEquals(0, Flow.call("cp-chat/write-bottle-action?bottle_id=" + id, MatchJobsTest.signUp("路人", "2").skey).getIntValue("code"));
        String open = "想听一首你喜欢的歌" + owner.uid;
        wish(owner, open);
        String later = "想去看一次极光" + owner.uid;
        wish(owner, later);
        for (int i = 0; i < 10; i++) {
            // Ten chats started beforehand make confirming a chat on an open wish lead to the VIP
            // page with index "0" and charge 2.
            assertEquals(0, Flow.call("cp-chat/join-online-chat?scene_id=2&to_uid=" + MatchJobsTest.signUp("路人", "2").uid, me.skey).getIntValue("code"));
        }
        BottleSquareActivity square = square(MatchJobsTest.open(me));

        View row = waitRow(square.getWindow().getDecorView(), taken);
        assertEquals("已领取", ((TextView) row.findViewById(R.id.actionText)).getText().toString());
        row.findViewById(R.id.actionBtn).performClick();
        // Clicking a taken wish gives only a toast, not a dialog.
        Flow.until("the refusal", () -> "这个心愿已经被别人领取了".equals(Flow.lastToast()));

        waitRow(square.getWindow().getDecorView(), open).findViewById(R.id.actionBtn).performClick();
        Flow.until("the chat offer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MatchJobsTest.assertVipPage(square, "0", 2);

        // Once owner blocks me, confirming a chat on another of owner's wishes shows the block
        // refusal.
        assertEquals(0, Flow.call("cp-chat/write-user-block?type=1&uid=" + me.uid, owner.skey).getIntValue("code"));
        waitRow(square.getWindow().getDecorView(), later).findViewById(R.id.actionBtn).performClick();
        Flow.until("the chat offer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.until("the refusal", () -> dialogText().contains("你们之间存在拉黑关系，无法聊天"));

        Flow.click(square, R.id.release);
        readRules(square);
        Flow.click(square, R.id.release);
        BottleReleaseActivity release = Flow.next(square, BottleReleaseActivity.class);
        Flow.click(release, R.id.releaseBtn);
        // The dialog text doubles as the failure message.
        assertTrue(dialogText(), dialogText().contains("✕内容不能为空"));

        // API_URL is static and shared by all tests, so it is saved here and restored in finally
        // even if an assertion fails.
        String api = ApiHttpClient.API_URL;
        // Port 0 yields a free port; the socket closes on leaving the try, so nothing listens
        // there and requests fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiHttpClient.API_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/api/";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        try {
            Flow.type(release, R.id.edit_input, "寄不出去的心愿");
            Flow.click(release, R.id.releaseBtn);
            Flow.until("the network error", () -> release.getString(R.string.error_network).equals(Flow.lastToast()));
            // After the failure the release screen must stay open.
            assertEquals(false, release.isFinishing());
        } finally {
            ApiHttpClient.API_URL = api;
        }
    }
}
