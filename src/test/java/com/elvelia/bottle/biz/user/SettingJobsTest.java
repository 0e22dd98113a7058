/*
 * Covers the settings pages: clearing the cache, the privacy page, logging out, switching and
 * deleting the account, the profile-visibility switches and the greeting limit. Tests reach the
 * pages through the MeJobsTest helpers. They then check the stub server's record, the app's stored
 * preferences through stored, and, after an account switch, the push socket and the live room as
 * the new login sees them. The switch test leans on LoginJobsTest, MessageJobsTest, PushPeer and
 * LiveFlow to log in by SMS code, chat and start a live session.
 */
package com.elvelia.bottle.biz.user;

import static com.elvelia.bottle.biz.user.MeJobsTest.confirm;
import static com.elvelia.bottle.biz.user.MeJobsTest.dialogText;
import static com.elvelia.bottle.biz.user.MeJobsTest.meTab;
import static com.elvelia.bottle.biz.user.MeJobsTest.open;
import static com.elvelia.bottle.biz.user.MeJobsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.blankj.utilcode.util.SPUtils;
import com.elvelia.bottle.AppTestRunner;
import com.elvelia.bottle.Flow;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.PushPeer;
import com.elvelia.bottle.R;
import com.elvelia.bottle.Setting;
import com.elvelia.bottle.biz.ChatActivity;
import com.elvelia.bottle.biz.bean.ChatMessage;
import com.elvelia.bottle.biz.login.LoginCodeActivity;
import com.elvelia.bottle.biz.login.LoginJobsTest;
import com.elvelia.bottle.biz.login.LoginUiActivity;
import com.elvelia.bottle.biz.message.MessageJobsTest;
import com.elvelia.bottle.utils.SPUtil;
import com.elvelia.bottle.widget.toggle.SwitchButton;
import com.elvelia.live.LiveFlow;
import com.elvelia.live.liveRoom.LiveAnchorRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.lang.reflect.Field;

import stubserver.ConfigApi;
import stubserver.Rooms;
import stubserver.Sms;

/** Jobs 47-50: settings, account and security, profile visibility, greeting limit. */
@RunWith(AppTestRunner.class)
public class SettingJobsTest {

    /**
     * The default is "", so a cleared key and one never set both compare equal to "".
     */
    private static String stored(MainActivity main, String key) {
        return (String) SPUtil.get(main, key, "");
    }

    @Test
    public void clearCacheOpenPrivacyAndLogOut() throws Exception {
        Flow.Account me = Flow.signUp("阿明", "1");
        MainActivity main = meTab(me);
        UserSettingActivity settings = open(main, R.id.userSetting, UserSettingActivity.class);

        // A file under chat_audio in the external cache dir gives clearCache something to delete.
        // mkdirs returns false when the dir already exists, hence the isDirectory fallback.
        File audio = new File(new File(settings.getExternalCacheDir(), "chat_audio"), "1.aac");
        assertTrue(audio.getParentFile().mkdirs() || audio.getParentFile().isDirectory());
        assertTrue(audio.createNewFile());
        Flow.click(settings, R.id.clearCache);
        Flow.until("the cache cleared", () -> dialogText().contains("清除缓存成功"));
        assertFalse(audio.exists());

        open(settings, R.id.privacy, PrivateInfoActivity.class);

        // Logout clears the session key and the phone code and opens the login screen. A fresh
        // start then lands on login as well, since no login is stored.
        Flow.click(settings, R.id.logout);
        confirm();
        Flow.next(main, LoginUiActivity.class);
        assertEquals("", stored(main, Setting.SKEY));
        assertEquals("", stored(main, Setting.APP_PHONE_CODE));
        Flow.next(Flow.startApp(), LoginUiActivity.class);
    }

    /** Job 48: the switch logs out; after the next login the push socket and the live requests act as that user. */
    @Test
    public void switchAccountLeadsToLogin() throws Exception {
        Flow.Account me = Flow.signUp("阿明", "1");
        Flow.Account next = Flow.signUp("阿亮", "1");
        Flow.Account her = Flow.signUp("小美", "2");
        // The first account is also signed into the live module, so the room check at the end
        // tells the old user from the new one.
        LiveFlow.login(me);
        SPUtils.getInstance().put(Setting.FIRST_READ_PRIVATE, "1");
        MainActivity main = meTab(me);
        UserSettingActivity settings = open(main, R.id.userSetting, UserSettingActivity.class);
        AccountSettingActivity account = open(settings, R.id.account, AccountSettingActivity.class);
        Flow.until("my account", () -> Flow.text(account, R.id.accountName).equals(me.phone));

        // After the confirm, the switch clears the stored phone and session key and leads to the
        // login screen.
        Flow.click(account, R.id.accountSwitch);
        confirm();
        LoginUiActivity ui = Flow.next(main, LoginUiActivity.class);
        assertEquals("", stored(main, Setting.APP_PHONE));
        assertEquals("", stored(main, Setting.SKEY));

        // Her chat to the next account is made before that account logs in, so the chat is in its
        // message list afterward.
        String chatId = MessageJobsTest.chatFrom(her, next, "你好");
        LoginCodeActivity code = LoginJobsTest.askCode(ui, next.phone);
        LoginJobsTest.enterCode(code, Sms.lastCode(next.phone));
        MainActivity nextMain = Flow.next(code, MainActivity.class);
        Flow.click(nextMain, R.id.nav_item_message);
        ListView list = nextMain.findViewById(R.id.list_view);
        Flow.until("her chat", () -> MessageJobsTest.row(list, "小美") >= 0);
        MessageJobsTest.tap(list, MessageJobsTest.row(list, "小美"));
        ChatActivity chat = Flow.next(nextMain, ChatActivity.class);
        // PushPeer connects as her. The first say frame it receives must carry the new account's
        // uid, so the socket now acts as that user.
        PushPeer peer = new PushPeer(her);
        Flow.type(chat, R.id.edit_input, "你好呀");
        Flow.click(chat, R.id.chat_tool_box_send);
        assertEquals(next.uid, peer.next("say").getString("from_uid"));
        // A message pushed from her side must appear as the last row of the open chat.
        peer.say(chatId, next.uid, "在吗");
        ListView messages = chat.findViewById(R.id.matchinfo_listView);
        Flow.until("her message on my screen", () -> "在吗".equals(((ChatMessage) messages.getItemAtPosition(messages.getCount() - 1)).getContent()));
        peer.close();

        // The whitelist in the live store gets the new uid, and the go-live entry is then awaited
        // on the new main screen.
        ConfigApi.whitelist(LiveFlow.store()).add(next.uid + ":create_live");
        Flow.click(nextMain, R.id.nav_item_me);
        Flow.until("go-live entry", () -> nextMain.findViewById(R.id.anchorLive).getVisibility() == View.VISIBLE);
        Flow.click(nextMain, R.id.anchorLive);
        LiveAnchorRoomActivity room = LiveFlow.next(nextMain, LiveAnchorRoomActivity.class);
        // Start is clicked only once the room's engine field is set. The live store then holds a
        // room for the new user, and closeRoom ends it.
        Flow.until("engine", () -> LiveFlow.field(room, "engine") != null);
        Flow.click(room, com.elvelia.live.R.id.cl_start_live);
        Flow.until("live as the new user", () -> !Rooms.of(LiveFlow.store()).held(user(next)).isEmpty());
        LiveFlow.closeRoom(room);
    }

    @Test
    public void deleteAccountAsksTwiceThenTheServerRefusesIt() {
        Flow.Account me = Flow.signUp("阿明", "1");
        MainActivity main = meTab(me);
        UserSettingActivity settings = open(main, R.id.userSetting, UserSettingActivity.class);
        AccountSettingActivity account = open(settings, R.id.account, AccountSettingActivity.class);

        Flow.click(account, R.id.cancelAccount);
        // The first confirm leaves the account working: get-user-info still returns my id, and a
        // second dialog asks again.
        confirm();
        assertEquals(me.uid, Flow.call("account/account-read/get-user-info?", me.skey).getJSONObject("data").getString("id"));
        assertTrue(dialogText(), dialogText().contains("再次确认是否注销账号"));
        // After the second confirm the app logs out, and the server answers the old key with 请先登录.
        confirm();
        Flow.next(main, LoginUiActivity.class);
        assertEquals("", stored(main, Setting.SKEY));
        assertEquals("请先登录", Flow.call("account/account-read/get-user-info?", me.skey).getString("msg"));
    }

    @Test
    public void hiddenAgeAndPlaceStayOffMyPageForOthers() throws Exception {
        Flow.Account me = Flow.signUp("阿明", "1");
        MainActivity main = meTab(me);
        PublicSetting visibility = open(main, R.id.publicSetting, PublicSetting.class);
        // SwitchButton's state is read through its private on field, by reflection. The wait ends
        // when the age switch is on, that is, when the flags have loaded.
        Field on = SwitchButton.class.getDeclaredField("on");
        on.setAccessible(true);
        Flow.until("my flags", () -> {
            try {
                return on.getBoolean(visibility.findViewById(R.id.limitAgeSwitch));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });

        // One click hides the age, so show_age_flag becomes 0 while show_position_flag stays 1.
        Flow.click(visibility, R.id.limitAgeSwitch);
        Flow.until("the age hidden", () -> user(me).get("show_age_flag").equals("0"));
        assertEquals("1", user(me).get("show_position_flag"));

        Flow.Account other = Flow.signUp("小美", "2");
        Flow.call("cp-chat/write-match-action?another_id=" + me.uid + "&like_type=2&type=2", other.skey);
        MainActivity theirs = meTab(other);
        MyLoveActivity likes = open(theirs, R.id.myLoveLy, MyLoveActivity.class);
        android.widget.ListView list = likes.findViewById(R.id.list_view);
        Flow.until("my row", () -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        UserPageActivity page = Flow.next(likes, UserPageActivity.class);
        Flow.until("my page", () -> Flow.text(page, R.id.userName).equals("阿明"));
        // My page must carry no 岁 in its basic line, so no age shows there.
        assertFalse(Flow.text(page, R.id.userBasic), Flow.text(page, R.id.userBasic).contains("岁"));
    }

    @Test
    public void greetingLimitIsKept() {
        Flow.Account me = Flow.signUp("阿明", "1");
        MainActivity main = meTab(me);
        RejectMessage limit = open(main, R.id.messageReject, RejectMessage.class);
        RadioButton unlimited = limit.findViewById(R.id.show4);
        // show4 is checked for a new account. Picking show1 stores be_hello_count as 10 on the
        // match record.
        Flow.until("the stored limit", unlimited::isChecked);

        ((RadioButton) limit.findViewById(R.id.show1)).setChecked(true);
        Flow.click(limit, R.id.confirmBtn);
        Flow.until("the limit saved", () -> dialogText().contains("设置成功"));
        assertEquals("10", user(me).match.get("be_hello_count"));

        Activity again = open(main, R.id.messageReject, RejectMessage.class);
        // Reopening the page must check show1 again, read back from the server.
        Flow.until("the limit read back", () -> ((RadioButton) again.findViewById(R.id.show1)).isChecked());
    }
}
