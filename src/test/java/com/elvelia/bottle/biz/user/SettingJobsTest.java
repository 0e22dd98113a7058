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
import android.widget.RadioButton;

import com.elvelia.bottle.AppTestRunner;
import com.elvelia.bottle.Flow;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.Setting;
import com.elvelia.bottle.biz.login.LoginUiActivity;
import com.elvelia.bottle.utils.SPUtil;
import com.elvelia.bottle.widget.toggle.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.lang.reflect.Field;

/** Jobs 47-50: settings, account and security, profile visibility, greeting limit. */
@RunWith(AppTestRunner.class)
public class SettingJobsTest {

    private static String stored(MainActivity main, String key) {
        return (String) SPUtil.get(main, key, "");
    }

    @Test
    public void clearCacheOpenPrivacyAndLogOut() throws Exception {
        Flow.Account me = Flow.signUp("阿明", "1");
        MainActivity main = meTab(me);
        UserSettingActivity settings = open(main, R.id.userSetting, UserSettingActivity.class);

        File audio = new File(new File(settings.getExternalCacheDir(), "chat_audio"), "1.aac");
        assertTrue(audio.getParentFile().mkdirs() || audio.getParentFile().isDirectory());
        assertTrue(audio.createNewFile());
        Flow.click(settings, R.id.clearCache);
        Flow.until("the cache cleared", () -> dialogText().contains("清除缓存成功"));
        assertFalse(audio.exists());

        open(settings, R.id.privacy, PrivateInfoActivity.class);

        Flow.click(settings, R.id.logout);
        confirm();
        Flow.next(main, LoginUiActivity.class);
        assertEquals("", stored(main, Setting.SKEY));
        assertEquals("", stored(main, Setting.APP_PHONE_CODE));
        Flow.next(Flow.startApp(), LoginUiActivity.class);
    }

    @Test
    public void switchAccountLeadsToLogin() {
        Flow.Account me = Flow.signUp("阿明", "1");
        MainActivity main = meTab(me);
        UserSettingActivity settings = open(main, R.id.userSetting, UserSettingActivity.class);
        AccountSettingActivity account = open(settings, R.id.account, AccountSettingActivity.class);
        Flow.until("my account", () -> Flow.text(account, R.id.accountName).equals(me.phone));

        Flow.click(account, R.id.accountSwitch);
        confirm();
        Flow.next(main, LoginUiActivity.class);
        assertEquals("", stored(main, Setting.APP_PHONE));
        assertEquals("", stored(main, Setting.SKEY));
    }

    @Test
    public void deleteAccountAsksTwiceThenTheServerRefusesIt() {
        Flow.Account me = Flow.signUp("阿明", "1");
        MainActivity main = meTab(me);
        UserSettingActivity settings = open(main, R.id.userSetting, UserSettingActivity.class);
        AccountSettingActivity account = open(settings, R.id.account, AccountSettingActivity.class);

        Flow.click(account, R.id.cancelAccount);
        confirm();
        assertEquals(me.uid, Flow.call("account/account-read/get-user-info?", me.skey).getJSONObject("data").getString("id"));
        assertTrue(dialogText(), dialogText().contains("再次确认是否注销账号"));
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
        Field on = SwitchButton.class.getDeclaredField("on");
        on.setAccessible(true);
        Flow.until("my flags", () -> {
            try {
                return on.getBoolean(visibility.findViewById(R.id.limitAgeSwitch));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });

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
        assertFalse(Flow.text(page, R.id.userBasic), Flow.text(page, R.id.userBasic).contains("岁"));
    }

    @Test
    public void greetingLimitIsKept() {
        Flow.Account me = Flow.signUp("阿明", "1");
        MainActivity main = meTab(me);
        RejectMessage limit = open(main, R.id.messageReject, RejectMessage.class);
        RadioButton unlimited = limit.findViewById(R.id.show4);
        Flow.until("the stored limit", unlimited::isChecked);

        ((RadioButton) limit.findViewById(R.id.show1)).setChecked(true);
        Flow.click(limit, R.id.confirmBtn);
        Flow.until("the limit saved", () -> dialogText().contains("设置成功"));
        assertEquals("10", user(me).match.get("be_hello_count"));

        Activity again = open(main, R.id.messageReject, RejectMessage.class);
        Flow.until("the limit read back", () -> ((RadioButton) again.findViewById(R.id.show1)).isChecked());
    }
}
