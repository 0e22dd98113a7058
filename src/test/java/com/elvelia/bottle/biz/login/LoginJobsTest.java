/*
 * Drives the login flow end to end under Robolectric, against the server reached through Flow. It
 * covers automatic login from a saved phone and code, consent to the privacy terms, phone and SMS
 * code entry, and the first-run profile screens for sex, birthday, name and avatar. Each test sets
 * up state in one of two ways: it writes the saved login and the consent flag into preferences, or
 * it signs up accounts. It then starts the app and follows each screen with Flow.next. The private
 * askCode resets the saved login and consent before running the public overload, which other tests
 * can reuse along with enterCode and pickBirthday.
 */
package com.elvelia.bottle.biz.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.blankj.utilcode.util.SPUtils;
import com.contrarywind.view.WheelView;
import com.elvelia.bottle.GlobalPrivateActivity;

import com.elvelia.bottle.AppTestRunner;
import com.elvelia.bottle.Flow;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.Setting;
import com.elvelia.bottle.api.ApiHttpClient;
import com.elvelia.bottle.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import stubserver.Sms;
import stubserver.User;

@RunWith(AppTestRunner.class)
public class LoginJobsTest {

    /** Keeps phone and code as a previous login would. */
    private static void saveLogin(String phone, String code) {
        // Writes the same two keys that job3 reads back after a successful login, so the launch
        // screen treats them as a remembered login. Empty strings leave no login remembered.
        SPUtil.put(RuntimeEnvironment.getApplication(), Setting.APP_PHONE, phone);
        SPUtil.put(RuntimeEnvironment.getApplication(), Setting.APP_PHONE_CODE, code);
    }

    /** A phone that asked for a code and has no account yet. */
    private static String newPhone() {
        String phone = Flow.newPhone();
        // Asks for an SMS code without signing up, so Sms.lastCode has a code for a phone that has
        // no profile yet.
        Flow.call("account/account-read/mobile-sms-code?phone=" + phone, "");
        return phone;
    }

    @Test
    public void job1AutoLoginGoesToMainScreen() {
        // A signed-up account with a saved login should skip every login screen.
        Flow.saveLogin(Flow.signUp("阿明", "1"));
        Activity launch = Flow.startApp();
        assertTrue(launch instanceof LaunchActivity);
        // The launch screen hands over to the main screen and finishes itself.
        Flow.next(launch, MainActivity.class);
        assertTrue(launch.isFinishing());
    }

    @Test
    public void job1AutoLoginOutcomes() {
        String phone = newPhone();
        // Three saved states and where each leads: a valid code for an account without a profile
        // goes to the sex screen, and a wrong code goes to the login screen. Nothing saved also
        // goes to the login screen.
        saveLogin(phone, Sms.lastCode(phone));
        Flow.next(Flow.startApp(), LoginSexActivity.class);

        // Picks a code that always differs from the sent one: if the server sent 000000, 111111 is
        // used, otherwise 000000.
        saveLogin(phone, Sms.lastCode(phone).equals("000000") ? "111111" : "000000");
        Flow.next(Flow.startApp(), LoginUiActivity.class);

        saveLogin("", "");
        Flow.next(Flow.startApp(), LoginUiActivity.class);
    }

    @Test
    public void networkFailureShowsErrorAndKeepsTheScreen() {
        Flow.saveLogin(Flow.signUp("阿明", "1"));
        String url = ApiHttpClient.API_URL;
        // Port 1 on localhost makes the app's requests fail, which the test sees as the network
        // error toast. API_URL is static, so the finally block restores it for later tests.
        ApiHttpClient.API_URL = "http://127.0.0.1:1/api/";
        try {
            String error = RuntimeEnvironment.getApplication().getString(R.string.error_network);
            Context context = RuntimeEnvironment.getApplication();
            // Starts from the package's launch intent; launch.getIntent() is reused below to start
            // a second launch.
            Activity launch = Flow.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
            Flow.until("the network error at launch", () -> error.equals(Flow.lastToast()));
            // When the automatic login fails, the launch screen must start no other activity.
            assertEquals(null, shadowOf(launch).peekNextStartedActivity());

            // Second part: with no saved login and consent already given, the launch goes to the
            // login screen and its submit goes straight to the account screen.
            saveLogin("", "");
            SPUtils.getInstance().put(Setting.FIRST_READ_PRIVATE, "1");
            LoginUiActivity ui = Flow.next(Flow.start(launch.getIntent()), LoginUiActivity.class);
            Flow.click(ui, R.id.submit);
            LoginAccountActivity account = Flow.next(ui, LoginAccountActivity.class);
            // Clears earlier toasts, so lastToast can only match an error raised by sending the
            // code.
            ShadowToast.reset();
            Flow.type(account, R.id.phoneText, Flow.newPhone());
            Flow.click(account, R.id.submit);
            Flow.until("the network error on sending the code", () -> error.equals(Flow.lastToast()));
            // After the failure, the account screen keeps its submit button visible.
            assertEquals(View.VISIBLE, account.findViewById(R.id.submit).getVisibility());
        } finally {
            ApiHttpClient.API_URL = url;
        }
    }

    @Test
    public void job2ConsentBeforeLogin() {
        saveLogin("", "");
        // With the consent flag empty, submit opens the privacy screen rather than the account
        // screen, and the login screen stays open.
        SPUtils.getInstance().put(Setting.FIRST_READ_PRIVATE, "");
        LoginUiActivity ui = Flow.next(Flow.startApp(), LoginUiActivity.class);
        Flow.click(ui, R.id.submit);
        GlobalPrivateActivity privacy = Flow.next(ui, GlobalPrivateActivity.class);
        assertFalse(ui.isFinishing());

        // Each tap on the consent image flips the stored flag between "1" and "" together with the
        // icon's selected state.
        Flow.click(ui, R.id.privateImage);
        assertTrue(ui.findViewById(R.id.privateImageIcon).isSelected());
        assertEquals("1", SPUtils.getInstance().getString(Setting.FIRST_READ_PRIVATE));
        Flow.click(ui, R.id.privateImage);
        assertEquals("", SPUtils.getInstance().getString(Setting.FIRST_READ_PRIVATE));

        // Agreeing on the privacy screen closes it and stores "1". The login screen shows this
        // only after onResume, which the test calls by hand.
        Flow.click(privacy, R.id.actionBtn);
        assertTrue(privacy.isFinishing());
        assertEquals("1", SPUtils.getInstance().getString(Setting.FIRST_READ_PRIVATE));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(ui);
        assertTrue(ui.findViewById(R.id.privateImageIcon).isSelected());
        Flow.click(ui, R.id.submit);
        Flow.next(ui, LoginAccountActivity.class);
        // With consent given, submit opens the account screen and finishes the login screen.
        assertTrue(ui.isFinishing());
    }

    /** Consent given, from the launch to the code screen for the phone. */
    private static LoginCodeActivity askCode(String phone) {
        // Clears the remembered login so the launch lands on the login screen, and sets consent so
        // submit skips the privacy screen.
        saveLogin("", "");
        SPUtils.getInstance().put(Setting.FIRST_READ_PRIVATE, "1");
        return askCode(Flow.next(Flow.startApp(), LoginUiActivity.class), phone);
    }

    /** From the login screen, consent given, to the code screen for the phone. */
    public static LoginCodeActivity askCode(LoginUiActivity ui, String phone) {
        Flow.click(ui, R.id.submit);
        LoginAccountActivity account = Flow.next(ui, LoginAccountActivity.class);
        // A ten-digit number is refused on the spot with a toast before the valid phone is typed.
        Flow.type(account, R.id.phoneText, "1380013800");
        Flow.click(account, R.id.submit);
        assertEquals("手机号不合法", Flow.lastToast());
        Flow.type(account, R.id.phoneText, phone);
        Flow.click(account, R.id.submit);
        LoginCodeActivity code = Flow.next(account, LoginCodeActivity.class);
        // The code screen repeats the phone after the +86 prefix.
        assertEquals("短信验证码已发送至 +86 " + phone, Flow.text(code, R.id.textTip));
        return code;
    }

    /**
     * Puts all the digits into the first child of the code input; the tests expect this alone to
     * submit the code.
     */
    public static void enterCode(Activity code, String digits) {
        ((TextView) ((ViewGroup) code.findViewById(R.id.codeInput)).getChildAt(0)).setText(digits);
    }

    @Test
    public void job3PhoneAndSmsLogin() {
        Flow.Account me = Flow.signUp("阿明", "1");
        LoginCodeActivity code = askCode(me.phone);
        String sent = Sms.lastCode(me.phone);
        // A wrong code comes first and must draw the server's refusal toast; the sent code then
        // leads to the main screen.
        enterCode(code, sent.equals("000000") ? "111111" : "000000");
        Flow.until("the server's refusal", () -> "验证码错误".equals(Flow.lastToast()));
        enterCode(code, sent);
        Flow.next(code, MainActivity.class);
        Context context = RuntimeEnvironment.getApplication();
        // A successful login stores the phone, the code and the account's skey in preferences, and
        // sets the HTTP cookie to "skey=" followed by the skey.
        assertEquals(me.phone, SPUtil.get(context, Setting.APP_PHONE, ""));
        assertEquals(sent, SPUtil.get(context, Setting.APP_PHONE_CODE, ""));
        assertEquals(me.skey, SPUtil.get(context, Setting.SKEY, ""));
        assertEquals("skey=" + me.skey, ApiHttpClient.getCookie());
    }

    @Test
    public void job4FirstRunProfile() throws Exception {
        // A fresh phone with no account, so the correct code leads into the first-run profile
        // screens.
        String phone = Flow.newPhone();
        LoginCodeActivity code = askCode(phone);
        enterCode(code, Sms.lastCode(phone));
        LoginSexActivity sex = Flow.next(code, LoginSexActivity.class);
        Flow.click(sex, R.id.submit);
        assertEquals("请选择性别", Flow.lastToast());
        // Choosing womanLy is stored on the server as sex "2" before the birthday step.
        Flow.click(sex, R.id.womanLy);
        Flow.click(sex, R.id.submit);
        LoginAgeActivity age = Flow.next(sex, LoginAgeActivity.class);
        User user = Flow.server().store().userByPhone(phone);
        assertEquals("2", user.get("sex"));

        Flow.click(age, R.id.submit);
        assertEquals("请选择生日", Flow.lastToast());
        // A birth year fifteen years before the current year is refused with the age toast.
        pickBirthday(age, Calendar.getInstance().get(Calendar.YEAR) - 15, 1, 1);
        Flow.click(age, R.id.submit);
        assertEquals("年龄不能低于16岁", Flow.lastToast());
        // For 2000-05-20 the screen shows the date, the star sign and the animal. On submit, the
        // date and the star sign are saved to the user record.
        pickBirthday(age, 2000, 5, 20);
        assertEquals("2000-05-20", Flow.text(age, R.id.birthday));
        assertEquals("金牛座", Flow.text(age, R.id.starName));
        assertEquals("龙", Flow.text(age, R.id.animalName));
        Flow.click(age, R.id.submit);
        LoginProfileActivity profile = Flow.next(age, LoginProfileActivity.class);
        assertEquals("2000-05-20", user.get("birthday"));
        assertEquals("金牛座", user.get("constellation"));

        // The screen loads a random sign, which the test waits for. The empty-name check and then
        // the missing-avatar check run before any upload.
        Flow.until("the random profile", () -> !Flow.text(profile, R.id.userSign).isEmpty());
        Flow.click(profile, R.id.submit);
        assertEquals("请起一个好听的名字", Flow.lastToast());
        Flow.type(profile, R.id.userName, "小雨");
        Flow.click(profile, R.id.submit);
        assertEquals("请给自己设置一个头像", Flow.lastToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = File.createTempFile("avatar", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0x00, 0x11});
        Flow.click(profile, R.id.userAvatarSetting);
        // Takes the pick request's intent to answer it with the temp file's uri. The following
        // getNextStartedActivity call consumes one more started intent.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).getNextStartedActivity();
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The upload runs asynchronously, so submit is retried, with toasts cleared each time,
        // until a tap raises no toast.
        Flow.until("the avatar upload", () -> {
            ShadowToast.reset();
            Flow.click(profile, R.id.submit);
            return Flow.lastToast() == null;
        });
        Flow.next(profile, MainActivity.class);
        assertEquals("小雨", user.get("name"));
        // The avatar url begins with the server's OSS url plus "avatar/". A background is also
        // stored, and so is the sign that was shown.
        assertTrue(user.get("avatar"), user.get("avatar").startsWith(Flow.server().ossUrl() + "avatar/"));
        assertFalse(user.get("avatar_bg").isEmpty());
        assertEquals(Flow.text(profile, R.id.userSign), user.get("sign_content"));
    }

    /** Opens the birthday picker, turns the wheels to the date and confirms. */
    public static void pickBirthday(LoginAgeActivity age, int year, int month, int day) {
        Flow.click(age, R.id.birthday);
        // The year wheel's index is year minus 1920, so 2000 is item 80. The month and day wheels
        // count from zero, so May 20 is items 4 and 19.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.year)).setCurrentItem(year - 1920);
        ((WheelView) picker.findViewById(R.id.month)).setCurrentItem(month - 1);
        ((WheelView) picker.findViewById(R.id.day)).setCurrentItem(day - 1);
        picker.findViewById(R.id.tv_finish).performClick();
    }
}
