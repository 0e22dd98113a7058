/*
 * Robolectric tests for the secretary screens. They cover the popup and unread badge on the
 * message tab, the secretary inbox and where each row leads, and the anchor list that starts a
 * video call. They also cover the bottle secretary list and a link limited to members. Tests reuse
 * openMessageTab, rowText and tap from MessageJobsTest and read results back from the stub server
 * through Flow.call and the store. Animations are paused before each test.
 */
package com.elvelia.bottle.biz.mishu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.elvelia.bottle.AppTestRunner;
import com.elvelia.bottle.Flow;
import com.elvelia.bottle.GlobalDialogVideoActivity;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.biz.game.GameWebActivity;
import com.elvelia.bottle.biz.user.VipActivity;
import com.elvelia.live.view.BaseInquiryDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import static com.elvelia.bottle.biz.message.MessageJobsTest.openMessageTab;
import static com.elvelia.bottle.biz.message.MessageJobsTest.rowText;
import static com.elvelia.bottle.biz.message.MessageJobsTest.tap;

@RunWith(AppTestRunner.class)
public class MiShuJobsTest {

    @Before
    public void pauseAnimations() {
        // Pausing Robolectric's choreographer holds back frame callbacks, which drive animations,
        // for the whole test.
        ShadowChoreographer.setPaused(true);
    }

    private static String dialogText(Dialog dialog, int id) {
        // The id must name a TextView inside the dialog; a missing view throws
        // NullPointerException.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void secretary() {
        Flow.Account me = Flow.signUp("阿明", "1");
        MainActivity main = openMessageTab(me);
        // The popup is shown some time after the message tab opens, so the test waits for an
        // inquiry dialog to be the latest one.
        Flow.until("the secretary popup", () -> ShadowDialog.getLatestDialog() instanceof BaseInquiryDialog);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("小秘书信息", dialogText(popup, com.elvelia.live.R.id.w_inquiry_title));
        assertEquals("主播在线等你来聊，点击查看推荐主播。", dialogText(popup, com.elvelia.live.R.id.w_inquiry_content));
        assertEquals(View.VISIBLE, main.findViewById(R.id.xiaomishu_unreadCount).getVisibility());
        // The right button of the popup opens the anchor list.
        popup.findViewById(com.elvelia.live.R.id.w_inquiry_right).performClick();
        Flow.next(main, MiShu1v1Activity.class);
        // Opening the secretary stores a read time in SharedPreferences; this waits until the key
        // holds a non-empty value.
        Flow.until("the read time", () -> !SPUtils.getInstance().getString("LAST_READ_PRIVATE_TIME", "").isEmpty());

        MainActivity again = openMessageTab(me);
        // For three seconds the test keeps yielding to Flow.until and checks that exactly one
        // inquiry dialog was ever shown; getShownDialogs keeps every dialog since the test began,
        // so a second popup on this visit would raise the count to 2.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            Flow.until("a moment", () -> true);
            assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof BaseInquiryDialog).count());
        }

        Flow.click(again, R.id.xiaomishu);
        // The badge becomes INVISIBLE, not GONE, as soon as the secretary is tapped.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.xiaomishu_unreadCount).getVisibility());
        MiShuMessageActivity inbox = Flow.next(again, MiShuMessageActivity.class);
        ListView list = inbox.findViewById(R.id.list_view);
        // The stub inbox holds four messages: row 0 opens the anchor list, row 2 the share screen
        // with shareType "4", and row 3 starts nothing.
        Flow.until("the inbox", () -> list.getCount() == 4);
        assertEquals("真人视频陪聊", rowText(list, 0, R.id.title));
        assertEquals("小秘书欢迎你", rowText(list, 3, R.id.title));
        tap(list, 0);
        Flow.next(inbox, MiShu1v1Activity.class);
        tap(list, 2);
        assertEquals("4", Flow.next(inbox, TGFeedbackActivity.class).getIntent().getStringExtra("shareType"));
        tap(list, 3);
        assertNull(shadowOf(inbox).getNextStartedActivity());
    }

    @Test
    public void anchors() {
        Flow.saveLogin(Flow.signUp("阿明", "1"));
        // Started straight from an Intent, so the saved login must come first.
        MiShu1v1Activity anchors = (MiShu1v1Activity) Flow.start(new Intent(RuntimeEnvironment.getApplication(), MiShu1v1Activity.class));
        ListView list = anchors.findViewById(R.id.list_view);
        Flow.until("the anchors", () -> list.getCount() == 3);
        assertEquals("温柔陪聊 · 小鹿", rowText(list, 0, R.id.userName));
        tap(list, 0);
        // Tapping an anchor starts the video call screen; toUid is the id of the store's user with
        // that phone number.
        Intent call = shadowOf(anchors).getNextStartedActivity();
        assertEquals(GlobalDialogVideoActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("0", call.getStringExtra("user_type"));
        assertEquals("chat_video", call.getStringExtra("type"));
        assertEquals(Flow.server().store().userByPhone("17000000001").id, call.getStringExtra("toUid"));
    }

    @Test
    public void bottleSecretary() {
        Flow.Account me = Flow.signUp("阿明", "1");
        Flow.saveLogin(me);
        MiShuBottleActivity bottles = (MiShuBottleActivity) Flow.start(new Intent(RuntimeEnvironment.getApplication(), MiShuBottleActivity.class));
        ListView list = bottles.findViewById(R.id.list_view);
        Flow.until("the list", () -> list.getCount() == 3);
        // Rows are bound fresh through the adapter to read their title and content.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("社区公约", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("共同维护干净、友善的交友环境。", ((TextView) row.findViewById(R.id.content)).getText().toString());
        row = list.getAdapter().getView(1, null, list);
        assertEquals("防骗提醒", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("不要向陌生人转账，不要透露验证码，遇到可疑的人请举报。", ((TextView) row.findViewById(R.id.content)).getText().toString());
        // Opening the list marks the system chat read on the server; the test waits until the
        // first entry's unread count reaches 0.
        Flow.until("read", () -> Flow.call("cp-chat/get-system-chat-list-v2?tag=init", me.skey)
                .getJSONArray("data").getJSONObject(0).getIntValue("unread") == 0);
        tap(list, 1);
        // Row 1 opens a web page whose URL ends with the user's skey as its last query parameter.
        assertTrue(Flow.next(bottles, GameWebActivity.class).getIntent().getStringExtra("url").endsWith("?skey=" + me.skey));
    }

    /** A link limited to members opens twice, then leads to the VIP page. */
    @Test
    public void limitedLink() {
        MainActivity main = openMessageTab(Flow.signUp("阿明", "1"));
        Flow.click(main, R.id.xiaomishu);
        MiShuMessageActivity inbox = Flow.next(main, MiShuMessageActivity.class);
        ListView list = inbox.findViewById(R.id.list_view);
        Flow.until("the inbox", () -> list.getCount() == 4);
        // The first two taps on row 1 open the web page; the third only toasts and sends the user
        // to the VIP page with index "0".
        tap(list, 1);
        Flow.next(inbox, GameWebActivity.class);
        tap(list, 1);
        Flow.next(inbox, GameWebActivity.class);
        tap(list, 1);
        assertEquals("进入限制，开通会员不受限制", Flow.lastToast());
        assertEquals("0", Flow.next(inbox, VipActivity.class).getIntent().getStringExtra("index"));
    }
}
