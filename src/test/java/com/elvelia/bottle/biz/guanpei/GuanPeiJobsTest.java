/*
 * Covers the guanpei (matchmaking) screens: the candidate grid, the rules popup, a candidate's
 * profile with the two gates on saying hello, and the user's own settings form with its three
 * tabs. Other accounts are prepared directly against the server: fillGuanpei writes their profile,
 * partner criteria and an education proof, and say sends a chat message over the push WebSocket.
 * The UI helpers press, pick, fragment and position all work on whatever dialog or fragment
 * appeared last, so they have to be called right after the action that produces it. networkFailure
 * temporarily redirects ApiHttpClient.API_URL and puts it back in a finally block.
 */
package com.elvelia.bottle.biz.guanpei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.elvelia.bottle.AppTestRunner;
import com.elvelia.bottle.Flow;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.ApiHttpClient;
import com.elvelia.bottle.biz.ChatActivity;
import com.elvelia.bottle.biz.bean.ChatMessage;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.biz.theme.ThemeFragment;
import com.elvelia.bottle.biz.user.VipActivity;
import com.elvelia.bottle.widget.flow.tag.TagFlowLayout;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Jobs 22-24: guanpei candidates, a candidate's profile and hello, my guanpei settings. */
@RunWith(AppTestRunner.class)
public class GuanPeiJobsTest {

    /**
     * Encodes values for the hand-built query strings; the Chinese place and choice texts would
     * otherwise not survive in a URL.
     */
    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Fills the account's guanpei profile, partner criteria and an education proof, as its own client would. */
    static void fillGuanpei(Flow.Account who, String say) {
        // The place "广东省 深圳市 南山区" is what later shows on a candidate card as "深圳".
        Flow.call("cp-biz/update-guan-pei-info?cp_avatar=" + enc(Flow.server().ossUrl() + "preset/avatar-bg-1.png")
                + "&height=165&weight=48&live_position=" + enc("广东省 深圳市 南山区") + "&marry_type=" + enc("一年内")
                + "&edu=" + enc("本科") + "&cp_say=" + enc(say), who.skey);
        // Five criteria fields are set here: height, weight, place, marriage timing and income.
        Flow.call("cp-biz/update-cp-ask-info?height=175&weight=65&live_position=" + enc("广东省 深圳市 福田区")
                + "&marry_type=" + enc("两年内") + "&income=" + enc("8000-12000"), who.skey);
        // The profile test later expects this proof (type=2) to be listed first, titled 学历认证.
        Flow.call("cp-biz/write-badge-auth?type=2&src=" + enc(Flow.server().ossUrl() + "preset/avatar-bg-2.png"), who.skey);
    }

    /**
     * Only works when the latest dialog is an androidx AlertDialog. The main looper is idled
     * afterwards so that work posted by the button handler runs before the caller checks anything.
     */
    static void press(int button) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Answers the picker dialog that shows last with its preset choice. */
    static void pick(View row) {
        row.performClick();
        // The picker is a platform AlertDialog, not the androidx one that press expects; clicking
        // the positive button accepts whatever value the picker starts on.
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.until("the choice", () -> !picker.isShowing());
    }

    static <T extends Fragment> T fragment(GuanpeiSettingActivity settings, Class<T> cls) {
        // A one-element array holds the match, because the polling lambda can only capture
        // effectively final variables.
        Object[] found = new Object[1];
        Flow.until(cls.getSimpleName(), () -> {
            for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
                // Only a fragment whose view has been created counts. When several match, the last
                // one in the manager's list wins.
                found[0] = cls.isInstance(f) && f.getView() != null ? f : found[0];
            }
            return found[0] != null;
        });
        return cls.cast(found[0]);
    }

    /**
     * Returns the adapter index whose UserInfo id equals uid, or -1 while that user isn't loaded
     * yet.
     */
    static int position(GridView grid, String uid) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((UserInfo) grid.getAdapter().getItem(i)).getId().equals(uid)) {
                return i;
            }
        }
        return -1;
    }

    /** Job 22: the theme card opens the grid; the rules show until dismissed; the link opens my settings; the tab's grid. */
    @Test
    public void candidatesBehindTheRules() {
        Flow.Account me = Flow.signUp("阿明", "1");
        Flow.Account her = Flow.signUp("小红", "2");
        fillGuanpei(her, "希望遇见对的人");
        MainActivity main = Flow.main(me);
        ThemeFragment theme = new ThemeFragment();
        // commitNow attaches the fragment at once, so its view exists for the click on the next
        // line.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, theme).commitNow();
        theme.getView().findViewById(R.id.guanpeiModule).performClick();
        GuanPeiActivity guanpei = Flow.next(main, GuanPeiActivity.class);
        GridView grid = guanpei.findViewById(R.id.gridView);
        Flow.until("her card", () -> position(grid, her.uid) >= 0);
        View card = grid.getAdapter().getView(position(grid, her.uid), null, grid);
        assertEquals("小红", ((TextView) card.findViewById(R.id.userName)).getText().toString());
        assertEquals("深圳", ((TextView) card.findViewById(R.id.userLocation)).getText().toString());

        // The rules popup opens by itself on entry. Dismissing it without the cancel button only
        // brings up a new popup, which is why the check below requires a different instance.
        Flow.until("the rules", () -> rules() != null && rules().isShowing());
        PopupWindow first = rules();
        first.dismiss();
        Flow.until("the rules again", () -> rules() != first && rules().isShowing());
        // The cancel text is the control that closes the rules for good; it stores
        // FIRST_READ_GUANPEI as "1".
        rules().getContentView().findViewById(R.id.cancelText).performClick();
        assertFalse(rules().isShowing());
        assertEquals("1", SPUtils.getInstance().getString("FIRST_READ_GUANPEI", ""));

        Flow.click(guanpei, R.id.guanpeiSetting);
        Flow.next(guanpei, GuanpeiSettingActivity.class);

        GuanPeiFragment tab = new GuanPeiFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        GridView tabGrid = tab.getView().findViewById(R.id.gridView);
        Flow.until("her card on the tab", () -> position(tabGrid, her.uid) >= 0);
        // The item click is given a null view, so the grid's listener only needs the position.
        tabGrid.performItemClick(null, position(tabGrid, her.uid), 0);
        assertEquals(her.uid, Flow.next(main, GuanPeiProfileActivity.class).getIntent().getStringExtra("uid"));
    }

    /** Sends a chat message over the push socket, as the sender's client does. */
    static void say(Flow.Account from, String chatId, String to, String text) throws Exception {
        // All callbacks are empty, because this client only sends a message.
        WebSocketClient ws = new WebSocketClient(new URI(Flow.server().wsUrl() + "/?skey=" + from.skey)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        // Blocks until the socket is open, so the send below isn't lost.
        ws.connectBlocking();
        ws.send("{\"push_type\":\"say\",\"chat_id\":\"" + chatId + "\",\"to_uid\":\"" + to + "\",\"content\":\"" + text
                + "\",\"type\":\"1\",\"local_id\":\"1\"}");
        // Waits until the server shows the message in the chat history, so the recipient's chat
        // list already has it when the app starts.
        Flow.until("the message kept", () -> !Flow.call("cp-chat/get-bottle-chat-message?page=1&chat_id=" + chatId, from.skey)
                .getJSONObject("data").getJSONArray("list").isEmpty());
        ws.closeBlocking();
    }

    static PopupWindow rules() {
        // The rules popup is the newest PopupWindow in the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Job 23: the chat's guanpei icon opens her profile; hello needs my criteria, then super VIP, then opens the chat. */
    @Test
    public void profileAndHelloPastBothGates() throws Exception {
        Flow.Account me = Flow.signUp("阿明", "1");
        Flow.Account her = Flow.signUp("小红", "2");
        fillGuanpei(her, "希望遇见对的人");
        // Her client opens the chat and then sends a message, so the chat shows in my message list
        // under her uid.
        String chatId = Flow.call("cp-chat/join-online-chat?scene_id=2&to_uid=" + me.uid, her.skey)
                .getJSONObject("data").getString("chat_id");
        say(her, chatId, me.uid, "你好");
        MainActivity main = Flow.main(me);
        Flow.click(main, R.id.nav_item_message);
        Flow.until("her chat", () -> {
            ListView chats = main.findViewById(R.id.list_view);
            for (int i = 0; chats != null && i < chats.getCount(); i++) {
                if (her.uid.equals(((ChatMessage) chats.getItemAtPosition(i)).getAnother_id())) {
                    return chats.performItemClick(null, i, i);
                }
            }
            return false;
        });
        ChatActivity chat = Flow.next(main, ChatActivity.class);
        Flow.until("the guanpei icon", () -> chat.findViewById(R.id.guanpeiIcon).getVisibility() == View.VISIBLE);
        Flow.click(chat, R.id.guanpeiIcon);
        GuanPeiProfileActivity profile = Flow.next(chat, GuanPeiProfileActivity.class);
        Flow.until("her profile", () -> Flow.text(profile, R.id.userName).equals("小红"));
        assertEquals("希望遇见对的人", Flow.text(profile, R.id.cp_text_value));
        GridView badges = profile.findViewById(R.id.badgeLayoutGridView);
        assertEquals("学历认证", ((com.elvelia.bottle.biz.bean.BasicEntity) badges.getAdapter().getItem(0)).getTitle());
        assertTrue(((TagFlowLayout<?>) profile.findViewById(R.id.tagUserInfo)).getChildCount() >= 4);
        // Her criteria load separately from the profile, so the test waits for five tags, one for
        // each criteria field fillGuanpei wrote.
        Flow.until("her criteria", () -> ((TagFlowLayout<?>) profile.findViewById(R.id.tagAnotherInfo)).getChildCount() == 5);

        // First gate: with no criteria of my own, hello shows a form dialog whose positive button
        // sends me to the settings.
        Flow.click(profile, R.id.sayHello);
        Flow.until("the form dialog", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        Flow.next(profile, GuanpeiSettingActivity.class);

        // Once my profile and criteria are filled, hello reaches the second gate: VipActivity,
        // opened with index "1".
        fillGuanpei(me, "");
        Flow.click(profile, R.id.sayHello);
        assertEquals("1", Flow.next(profile, VipActivity.class).getIntent().getStringExtra("index"));

        // Flagging super VIP on the server's store clears the second gate, and hello then opens
        // the chat with her.
        Flow.server().store().user(me.uid).superVip = true;
        Flow.click(profile, R.id.sayHello);
        ChatActivity hello = Flow.next(profile, ChatActivity.class);
        assertEquals(her.uid, hello.getIntent().getStringExtra("to_uid"));
        JSONObject action = Flow.call("cp-chat/get-match-action?uid=" + her.uid, me.skey).getJSONObject("data");
        // Saying hello is recorded on the server as a match action with like_type "2".
        assertEquals("2", action.getString("like_type"));
    }

    /** Job 24: my photo, pickers and criteria save to the server and come back; the education proof passes review; my page. */
    @Test
    public void settingsSaveAndComeBack() throws IOException {
        Flow.Account me = Flow.signUp("阿明", "1");
        MainActivity main = Flow.main(me);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GuanpeiSettingActivity settings = (GuanpeiSettingActivity) Flow.start(new Intent(main, GuanpeiSettingActivity.class));
        GuanpeiSettingFragment basic = fragment(settings, GuanpeiSettingFragment.class);
        View form = basic.getView();

        // Submitting with no cover photo is refused first, ahead of the check for required fields.
        form.findViewById(R.id.submit).performClick();
        assertEquals("请上传个人封面", Flow.lastToast());
        form.findViewById(R.id.cp_avatar).performClick();
        Flow.answerPhoto(settings, Flow.image("picked.png"));
        // The photo counts as uploaded only once the fragment's cp_avatar holds an address under
        // the server's avatar/ path.
        Flow.until("the photo uploaded", () -> basic.cp_avatar.startsWith(Flow.server().ossUrl() + "avatar/"));
        form.findViewById(R.id.submit).performClick();
        assertEquals("请填写必填项以提高匹配的效率", Flow.lastToast());
        // Each pick accepts the picker's starting value; for height that gives 163cm and for
        // weight 45kg, as checked below.
        pick(form.findViewById(R.id.height));
        pick(form.findViewById(R.id.weight));
        // The place picker needs its options from the server, so the test waits for liveOptions
        // before clicking that row.
        Flow.until("the places", () -> basic.liveOptions != null);
        pick(form.findViewById(R.id.live_position));
        pick(form.findViewById(R.id.marry_type));
        pick(form.findViewById(R.id.edu));
        assertEquals("163cm", ((TextView) form.findViewById(R.id.height_value)).getText().toString());
        form.findViewById(R.id.submit).performClick();
        Flow.until("my profile saved", () -> Flow.call("account/account-read/get-user-info?", me.skey)
                .getJSONObject("data").getString("height").equals("163"));
        JSONObject mine = Flow.call("account/account-read/get-user-info?", me.skey).getJSONObject("data");
        assertEquals("45", mine.getString("weight"));
        assertEquals(basic.live_position, mine.getString("live_position"));
        // The education picker starts on 不限, and that is what gets saved.
        assertEquals("不限", mine.getString("edu"));
        // The form loads the saved values back from the server, and the weight label shows the
        // stored 45 with its unit.
        Flow.until("the form reloaded", () -> ((TextView) form.findViewById(R.id.weight_value)).getText().toString().equals("45kg"));

        ViewPager pager = settings.findViewById(R.id.viewpager_dynamic);
        pager.setCurrentItem(1);
        GuanpeiSettingFragmentAnother criteria = fragment(settings, GuanpeiSettingFragmentAnother.class);
        View ask = criteria.getView();
        ask.findViewById(R.id.submit).performClick();
        assertEquals("请填写必填项以提高匹配的效率", Flow.lastToast());
        pick(ask.findViewById(R.id.height));
        pick(ask.findViewById(R.id.weight));
        Flow.until("the places", () -> criteria.liveOptions != null);
        pick(ask.findViewById(R.id.live_position));
        pick(ask.findViewById(R.id.marry_type));
        ask.findViewById(R.id.submit).performClick();
        // The criteria endpoint only returns a data key once criteria exist, so its presence marks
        // the save.
        Flow.until("my criteria saved", () -> Flow.call("cp-biz/get-cp-ask-info", me.skey).containsKey("data"));
        assertEquals("163", Flow.call("cp-biz/get-cp-ask-info", me.skey).getJSONObject("data").getString("height"));
        assertTrue(Flow.call("cp-chat/get-guan-pei-user-limit", me.skey).getJSONObject("data").getBoolean("hasCpAsk"));

        pager.setCurrentItem(2);
        // Idling lets the pager create the badge tab's fragment before the lookup.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        GuanpeiSettingFragmentBadge proofs = fragment(settings, GuanpeiSettingFragmentBadge.class);
        View badge = proofs.getView();
        badge.findViewById(R.id.edu_upload).performClick();
        Flow.answerPhoto(settings, Flow.image("picked.png"));
        // Submit is pressed again on every poll, because a press made before the proof upload
        // finishes does nothing useful; the loop ends once the label shows review passed.
        Flow.until("the proof uploaded", () -> {
            badge.findViewById(R.id.submit).performClick();
            return ((TextView) badge.findViewById(R.id.edu_comment)).getText().toString().equals("审核通过");
        });
        assertEquals("学历认证", Flow.call("account/account-read/get-user-info?", me.skey).getJSONObject("data")
                .getJSONArray("badge_auth_list").getJSONObject(0).getString("title"));

        Flow.click(settings, R.id.myProfile);
        GuanPeiProfileActivity profile = Flow.next(settings, GuanPeiProfileActivity.class);
        Flow.until("my profile page", () -> Flow.text(profile, R.id.userName).equals("阿明"));
    }

    /** Jobs 22-24: a network failure shows the network error. */
    @Test
    public void networkFailure() {
        Flow.Account me = Flow.signUp("阿明", "1");
        MainActivity main = Flow.main(me);
        // Presets the flag that closing the rules writes, so this test's outcome depends only on
        // the network call.
        SPUtils.getInstance().put("FIRST_READ_GUANPEI", "1");
        String api = ApiHttpClient.API_URL;
        // Port 1 on localhost refuses connections, so every API request fails; this class has no
        // @After, so the finally block restores the URL.
        ApiHttpClient.API_URL = "http://127.0.0.1:1/api/";
        try {
            Flow.start(new Intent(main, GuanPeiActivity.class));
            Flow.until("the network error", () -> main.getString(R.string.error_network).equals(Flow.lastToast()));
        } finally {
            ApiHttpClient.API_URL = api;
        }
    }
}
