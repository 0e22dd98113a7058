/*
 * Robolectric tests that drive the anchor income, anchor verification and promotion-proof screens
 * end to end against the stub server. Each test signs up an account through Flow and seeds server
 * state in the stub store, such as secretary messages, diamonds or verification. It then reaches
 * its screen by tapping a message in the secretary inbox. It checks toasts, texts, dialogs and
 * server data, and awaits each asynchronous result with Flow.until. fromSecretary and anchorPage
 * are the shared navigation path, while pick, dialogShows and find act on views. The After hook
 * puts back the static API URL, which one test points at a closed port, and clears the saved read
 * time.
 */
package com.elvelia.bottle.biz.mishu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.elvelia.bottle.AppTestRunner;
import com.elvelia.bottle.Flow;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.ApiHttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import stubserver.AnchorApi;
import stubserver.NoticeApi;
import stubserver.User;

@RunWith(AppTestRunner.class)
public class AnchorJobsTest {

    /**
     * Title of the seeded secretary message; fromSecretary both seeds a message with it and
     * matches rows by it, so anchorPage only reaches the income page while the two stay equal.
     */
    private static final String ANCHOR_NOTICE = "主播收益";

    /**
     * Captured per instance before any test body runs, so restore() can undo a test that rewrote
     * the static URL.
     */
    private final String apiUrl = ApiHttpClient.API_URL;

    /** SPUtils keeps its prefs across tests: the next test's device has not read the secretary either. */
    @After
    public void restore() {
        // networkFailureShowsError leaves the URL at a closed port; without this reset every later
        // test in the same JVM would fail its network calls.
        ApiHttpClient.API_URL = apiUrl;
        SPUtils.getInstance().remove("LAST_READ_PRIVATE_TIME");
    }

    /** Starts the app, opens the secretary from the message tab and taps the message with the title. */
    private static Activity fromSecretary(Flow.Account me, String title) {
        // Admin content: the secretary message that leads an anchor to the income page.
        NoticeApi.addSecretaryMessage(Flow.server().store(), me.uid, ANCHOR_NOTICE, "查看钻石收益、提现和接单设置", "",
                "notice/anchor-income.html", "anchor", "");
        // The login is stored before startApp, and Flow.next then expects MainActivity to be the
        // screen the launch leads to.
        Flow.saveLogin(me);
        MainActivity main = Flow.next(Flow.startApp(), MainActivity.class);
        Flow.click(main, R.id.nav_item_message);
        // The secretary entry exists only once the message tab's view is in place, so clicking
        // before this wait would find no view.
        Flow.until("message tab", () -> main.findViewById(R.id.xiaomishu) != null);
        Flow.click(main, R.id.xiaomishu);
        MiShuMessageActivity mishu = Flow.next(main, MiShuMessageActivity.class);
        AdapterView<?> list = mishu.findViewById(R.id.list_view);
        // The inbox fills asynchronously; with an empty list the loop below clicks nothing and the
        // caller's Flow.next has no activity to find.
        Flow.until("secretary messages", () -> list.getCount() > 0);
        // Each row is bound fresh with a null convertView so its title can be read off screen;
        // every row whose title matches is clicked, so duplicate titles would be clicked more than
        // once.
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(title)) {
                list.performItemClick(row, i, i);
            }
        }
        // Callers hand this screen to Flow.next, since the tapped message starts the next activity
        // from it.
        return mishu;
    }

    /**
     * Waits for the withdrawal grid to hold exactly four options, so later pick(grid, 0) calls
     * have an option to choose.
     */
    private static AnchorFuncActivity anchorPage(Flow.Account me) {
        AnchorFuncActivity anchor = Flow.next(fromSecretary(me, ANCHOR_NOTICE), AnchorFuncActivity.class);
        Flow.until("withdrawal options", () -> ((AdapterView<?>) anchor.findViewById(R.id.gridView)).getCount() == 4);
        return anchor;
    }

    private static void pick(AdapterView<?> grid, int position) {
        // The position is passed as the item id too, and the clicked view is a freshly bound one
        // rather than the visible row.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static boolean dialogShows(String text) {
        // True only when some dialog has been shown and a TextView in its window matches the whole
        // text; the latest dialog may already be dismissed, which job60 relies on for the upload
        // dialog.
        return ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search that stops at the first TextView whose entire text equals text;
     * substrings do not match.
     */
    private static boolean find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (find(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void job58_anchorIncomeFromTheSecretary() {
        // A fresh account starts with zero diamonds, unverified and not taking orders.
        AnchorFuncActivity anchor = anchorPage(Flow.signUp("小美", "2"));
        assertEquals("0", Flow.text(anchor, R.id.diamondText));
        assertEquals("(未认证)", Flow.text(anchor, R.id.authStatus));
        assertEquals("开始接单", Flow.text(anchor, R.id.submit));
        Flow.until("withdraw tip", () -> Flow.text(anchor, R.id.anchorTip).startsWith("提现按1钻石"));

        // Tapping withdraw with no option picked is refused at once, while the balance refusal
        // after picking option 0 comes later and has to be awaited.
        Flow.click(anchor, R.id.payBtn);
        assertEquals("请选择提现金额", Flow.lastToast());
        pick(anchor.findViewById(R.id.gridView), 0);
        Flow.click(anchor, R.id.payBtn);
        Flow.until("refused past the balance", () -> "钻石余额不足，无法提现".equals(Flow.lastToast()));
        // Starting to take orders while unverified is refused with a toast.
        Flow.click(anchor, R.id.submit);
        Flow.until("orders need verification", () -> "主播认证通过后才能接单".equals(Flow.lastToast()));
    }

    @Test
    public void job58_verifiedAnchorWithdrawsAndTakesOrders() {
        Flow.Account me = Flow.signUp("小美", "2");
        // The store's user object is edited directly, before the page loads, so the page reads the
        // 1500 diamonds and the verified state when it first fetches them.
        User user = Flow.server().store().user(me.uid);
        user.diamond = 1500;
        AnchorApi.verify(Flow.server().store(), me.uid);
        AnchorFuncActivity anchor = anchorPage(me);
        Flow.until("verified", () -> Flow.text(anchor, R.id.authStatus).equals("(已认证)"));
        Flow.until("balance", () -> Flow.text(anchor, R.id.diamondText).equals("1500"));

        pick(anchor.findViewById(R.id.gridView), 0);
        Flow.click(anchor, R.id.payBtn);
        Flow.until("withdrawal filed", () -> "提交成功，正在审核中".equals(Flow.lastToast()));
        // Worked number: the balance goes from 1500 to 500, so option 0 withdraws 1000 diamonds,
        // and the deduction shows on the same store object without another call.
        assertEquals(500, user.diamond);

        // The submit button toggles: the first click starts taking orders and changes its label,
        // the second stops and restores the original label.
        Flow.click(anchor, R.id.submit);
        Flow.until("taking orders", () -> Flow.text(anchor, R.id.submit).equals("关闭接单(推荐中)"));
        assertEquals("已开始接单", Flow.lastToast());
        Flow.click(anchor, R.id.submit);
        Flow.until("stopped", () -> Flow.text(anchor, R.id.submit).equals("开始接单"));
    }

    @Test
    public void job59_verificationUploadsAndComesBack() throws IOException {
        Flow.Account me = Flow.signUp("小美", "2");
        AnchorFuncActivity anchor = anchorPage(me);
        // Storage permissions are granted before the settings screen opens, so tapping an image
        // slot can go on to pick a photo.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Flow.click(anchor, R.id.gotoAuth);
        AnchorSetActivity set = Flow.next(anchor, AnchorSetActivity.class);
        // The saved settings fill the form first (the image slots show them, here the placeholder).
        Flow.until("form filled", () -> ((ImageView) set.findViewById(R.id.authImagePic)).getDrawable() != null);
        // Submit checks the fields in order: the contact name first, then each image slot.
        Flow.click(set, R.id.submit);
        assertEquals("请填写微信号，便于联系", Flow.lastToast());
        Flow.type(set, R.id.userName, "xiaomei_88");
        Flow.click(set, R.id.submit);
        assertEquals("认证照片不能为空", Flow.lastToast());

        // slots and missing are parallel: missing[i] is the toast submit shows while slots[i] is
        // the first empty image.
        int[] slots = {R.id.authImage, R.id.zhifubaoImage, R.id.posterImage};
        String[] missing = {"认证照片不能为空", "支付宝照片不能为空", "封面照片不能为空"};
        for (int i = 0; i < slots.length; i++) {
            Flow.click(set, slots[i]);
            Flow.answerPhoto(set, Flow.image("anchor" + i + ".png"));
            String slot = missing[i];
            // Submit names the first empty image; once this one is uploaded it names the next or sends.
            Flow.until("upload " + i, () -> {
                int toasts = ShadowToast.shownToastCount();
                Flow.click(set, R.id.submit);
                // Done once a click raised no new toast or the toast no longer names this slot;
                // e.g. after slot 0 uploads, submit names the second slot's image and the loop
                // moves on, while a still-running upload makes the click repeat.
                return ShadowToast.shownToastCount() == toasts || !slot.equals(Flow.lastToast());
            });
        }
        // After the third slot is filled, a submit click sends the form and success is toasted.
        Flow.until("submitted", () -> "提交成功，请等待审核".equals(Flow.lastToast()));
        // Checks on the server that the uploaded image was stored under the stub OSS URL's anchor/
        // prefix.
        assertTrue(Flow.call("cp-live/get-anchor-setting?", me.skey).getJSONObject("data").getString("pay_src")
                .startsWith(Flow.server().ossUrl() + "anchor/"));

        Flow.click(anchor, R.id.gotoAuth);
        AnchorSetActivity again = Flow.next(anchor, AnchorSetActivity.class);
        // Reopening the form loads the saved settings back from the server, so the typed name
        // reappears.
        Flow.until("settings come back", () -> Flow.text(again, R.id.userName).equals("xiaomei_88"));

        // Left while a photo is still uploading: the upload's answer reaches a destroyed screen.
        ActivityController<AnchorSetActivity> left = Robolectric.buildActivity(AnchorSetActivity.class).setup();
        Flow.click(left.get(), R.id.authImage);
        Flow.answerPhoto(left.get(), Flow.image("late.png"));
        left.pause().stop().destroy();
        // Waits two seconds of wall time so the late upload's answer is delivered to the destroyed
        // activity inside this test; nothing is asserted afterwards, so the test fails only if
        // that delivery throws.
        long answered = System.currentTimeMillis() + 2000;
        Flow.until("the upload answered", () -> System.currentTimeMillis() > answered);
    }

    @Test
    public void job60_promotionProofWithShareText() throws IOException {
        // The promotion message is not seeded here (fromSecretary seeds only the anchor notice),
        // so its row comes from the stub server's own secretary data.
        TGFeedbackActivity tg = Flow.next(fromSecretary(Flow.signUp("阿明", "1"), "推广有礼"), TGFeedbackActivity.class);
        EditText input = tg.findViewById(R.id.edit_input);
        // The hint is filled from the server, so the test waits for it.
        Flow.until("share text", () -> "邀请好友注册并上线，截图上传领取奖励".equals(String.valueOf(input.getHint())));
        Flow.click(tg, R.id.getTextBtn);
        assertTrue(Flow.lastToast().startsWith("已复制文案: 来漂流瓶"));
        // Releasing with empty input shows a dialog rather than a toast.
        Flow.click(tg, R.id.releaseBtn);
        assertTrue(dialogShows("内容不能为空"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Flow.click(tg, R.id.pictureAdd);
        Flow.answerPhoto(tg, Flow.image("proof.png"));
        // Passes once the upload's progress dialog has been shown and then dismissed.
        Flow.until("proof uploaded", () -> dialogShows("上传中...") && !ShadowDialog.getLatestDialog().isShowing());
        Flow.type(tg, R.id.edit_input, "已分享到三个群");
        Flow.click(tg, R.id.releaseBtn);
        Flow.until("proof submitted", () -> dialogShows("提交成功"));
    }

    @Test
    public void networkFailureShowsError() {
        AnchorFuncActivity anchor = anchorPage(Flow.signUp("小美", "2"));
        // The URL is changed only after the page has loaded, so just the submit request goes to
        // port 1 on loopback, where the connection is refused and the network error is toasted.
        ApiHttpClient.API_URL = "http://127.0.0.1:1/api/";
        Flow.click(anchor, R.id.submit);
        Flow.until("error", () -> anchor.getString(R.string.error_network).equals(Flow.lastToast()));
    }
}
