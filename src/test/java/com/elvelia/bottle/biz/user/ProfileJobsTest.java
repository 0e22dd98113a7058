/*
 * Runs profile editing, the birthday check, tag selection, feedback with a screenshot and the
 * badge page end to end. It reaches the pages through the MeJobsTest helpers and uses
 * LoginJobsTest.pickBirthday for the date picker. Each test signs up an account and drives the UI,
 * then checks the stub server's record through user(me). Where the header should change, the test
 * comes back to the me tab with backToMeTab. The tag test also writes the update_tag_total
 * preference itself, next to a server-side tag change, before it reopens the tag page.
 */
package com.elvelia.bottle.biz.user;

import static com.elvelia.bottle.biz.user.MeJobsTest.backToMeTab;
import static com.elvelia.bottle.biz.user.MeJobsTest.confirm;
import static com.elvelia.bottle.biz.user.MeJobsTest.dialogText;
import static com.elvelia.bottle.biz.user.MeJobsTest.meTab;
import static com.elvelia.bottle.biz.user.MeJobsTest.open;
import static com.elvelia.bottle.biz.user.MeJobsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvelia.bottle.AppTestRunner;
import com.elvelia.bottle.Flow;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.biz.ReleaseActivity;
import com.elvelia.bottle.biz.login.LoginAgeActivity;
import com.elvelia.bottle.biz.login.LoginJobsTest;
import com.elvelia.bottle.biz.login.LoginProfileActivity;
import com.elvelia.bottle.biz.login.UserTagSelectActivity;
import com.elvelia.bottle.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import stubserver.ConfigApi;

/** Jobs 46, 51, 54: editing my profile, birthday and tags; feedback; badges. */
@RunWith(AppTestRunner.class)
public class ProfileJobsTest {

    /** The tag chips of the first category, once the categories have loaded. */
    private static ViewGroup firstCategory(UserTagSelectActivity tags) {
        // The test waits until the list has a category row, then returns that row's chip group.
        // The lookup is repeated on every call, so each click reads the list as it is at that
        // moment.
        ListView rows = tags.findViewById(R.id.listView);
        Flow.until("the tag categories", () -> rows.getChildCount() > 0);
        return rows.getChildAt(0).findViewById(R.id.tagList);
    }

    private static void tick(UserTagSelectActivity tags, int... chips) {
        for (int chip : chips) {
            // Chips are clicked in the given order, each one once, by position within the first
            // category.
            firstCategory(tags).getChildAt(chip).performClick();
        }
    }


    @Test
    public void editNameSignatureAndBirthday() {
        Flow.Account me = Flow.signUp("阿明", "1");
        // Before the app starts, the account gets an avatar under the stub's OSS URL.
        Flow.call("account/account-read/update-user-info?avatar=" + Flow.server().ossUrl() + "avatar/a.jpg", me.skey);
        MainActivity main = meTab(me);
        Flow.until("my header", () -> Flow.text(main, R.id.userName).equals("阿明"));
        UserSettingActivity settings = open(main, R.id.userSetting, UserSettingActivity.class);

        LoginProfileActivity profile = open(settings, R.id.accountProfile, LoginProfileActivity.class);
        assertEquals("阿明", Flow.text(profile, R.id.userName));
        Flow.type(profile, R.id.userName, "阿明哥");
        Flow.click(profile, R.id.userSignSetting);
        // The signature goes into the edit text of the dialog that userSignSetting opens, and
        // confirm presses its positive button. The profile page shows the signature before
        // anything is saved.
        Flow.editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("想认识有趣的人");
        confirm();
        assertEquals("想认识有趣的人", Flow.text(profile, R.id.userSign));
        // Only submit sends the name and signature to the server, and the me tab shows them after
        // backToMeTab.
        Flow.click(profile, R.id.submit);
        Flow.until("the profile saved", () -> user(me).get("name").equals("阿明哥"));
        assertEquals("想认识有趣的人", user(me).get("sign_content"));
        backToMeTab(main);
        Flow.until("my new name", () -> Flow.text(main, R.id.userName).equals("阿明哥"));
        assertEquals("想认识有趣的人", Flow.text(main, R.id.userSign));

        LoginAgeActivity age = open(settings, R.id.accountAge, LoginAgeActivity.class);
        assertEquals("1998-06-18", Flow.text(age, R.id.birthday));
        // A birthday ten years back gives an age near 10, under the 16-year minimum, so submit
        // only toasts and the page stays.
        LoginJobsTest.pickBirthday(age, Calendar.getInstance().get(Calendar.YEAR) - 10, 1, 1);
        Flow.click(age, R.id.submit);
        assertEquals("年龄不能低于16岁", Flow.lastToast());
        // 2000-01-02 passes, and the server stores it together with the sign 摩羯座, the one for
        // early January.
        LoginJobsTest.pickBirthday(age, 2000, 1, 2);
        Flow.click(age, R.id.submit);
        Flow.until("the birthday saved", age::isFinishing);
        assertEquals("2000-01-02", user(me).get("birthday"));
        assertEquals("摩羯座", user(me).get("constellation"));
    }

    @Test
    public void tagsAreFreeOnceThenEachChangeCostsTenDiamonds() {
        Flow.Account me = Flow.signUp("阿明", "1");
        MainActivity main = meTab(me);
        UserSettingActivity settings = open(main, R.id.userSetting, UserSettingActivity.class);

        UserTagSelectActivity tags = open(settings, R.id.accountTag, UserTagSelectActivity.class);
        // A single chip is refused by the two-tag minimum. Adding a second saves chips 0 and 1 as
        // [1, 2], with no diamonds asked.
        tick(tags, 0);
        Flow.click(tags, R.id.submit);
        Flow.until("the refusal", () -> "请至少选择2个标签".equals(Flow.lastToast()));
        tick(tags, 1);
        Flow.click(tags, R.id.submit);
        Flow.until("the tags saved", () -> "保存成功".equals(Flow.lastToast()));
        assertEquals("[1, 2]", user(me).tags.toString());

        // A later save from the match settings locks the tags, as the app remembers.
        Flow.call("cp-biz/write-user-match-setting?tags=3,4", me.skey);
        SPUtil.put(RuntimeEnvironment.getApplication(), "update_tag_total", "1");
        UserTagSelectActivity again = open(settings, R.id.accountTag, UserTagSelectActivity.class);
        // The page is reopened only after both writes, and the stored tags must show as ticked
        // before any chip is clicked.
        Flow.until("my tags ticked", () -> firstCategory(again).getChildAt(1).isSelected());
        tick(again, 0, 1, 2, 3);
        Flow.click(again, R.id.submit);
        // With 0 diamonds, the dialog warns of the 10-diamond cost, and going ahead is refused
        // with the tags left at [1, 2].
        assertTrue(dialogText(), dialogText().contains("每次修改消耗10钻"));
        confirm();
        Flow.until("the refusal", () -> "钻石不足，请先充值".equals(Flow.lastToast()));
        assertEquals("[1, 2]", user(me).tags.toString());

        // With exactly 10 diamonds the same selection saves: 10 minus 10 leaves 0, and the tags
        // become [3, 4].
        user(me).diamond = 10;
        Flow.click(again, R.id.submit);
        confirm();
        Flow.until("the paid change", () -> again.isFinishing());
        assertEquals(0, user(me).diamond);
        assertEquals("[3, 4]", user(me).tags.toString());
    }

    @Test
    public void feedbackWithAScreenshotIsStored() throws Exception {
        Flow.Account me = Flow.signUp("阿明", "1");
        MainActivity main = meTab(me);
        UserSettingActivity settings = open(main, R.id.userSetting, UserSettingActivity.class);
        FeedbackActivity feedback = open(settings, R.id.feedback, FeedbackActivity.class);
        // The service contact text appears once the page has loaded.
        Flow.until("the service contact", () -> Flow.text(feedback, R.id.kefuText).equals("漂流瓶客服微信: bottle_kefu"));

        Flow.click(feedback, R.id.releaseBtn);
        // Submitting an empty text is refused in a dialog.
        assertTrue(dialogText().contains("内容不能为空"));

        // Storage permissions are granted first, so pictureAdd starts the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File shot = File.createTempFile("shot", ".jpg");
        Files.write(shot.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0x00, 0x11});
        Flow.click(feedback, R.id.pictureAdd);
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        // receiveResult hands back the temp .jpg as if the user had picked it.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        // The upload runs under a 上传中 dialog, and the text is submitted only after that dialog is
        // gone.
        Flow.until("the upload", () -> !dialogText().contains("上传中"));

        Flow.type(feedback, R.id.edit_input, "聊天页偶尔卡顿");
        Flow.click(feedback, R.id.releaseBtn);
        Flow.until("the thanks", () -> dialogText().contains("已收到你的反馈"));
        // A stored feedback clears the input. The server row holds my uid, an empty target_uid,
        // the text, and an attachment under user-feedback/ on the OSS URL.
        assertEquals("", Flow.text(feedback, R.id.edit_input));
        String rows = String.valueOf(ConfigApi.feedback(Flow.server().store()));
        assertTrue(rows, rows.contains("\"user_id\":\"" + me.uid + "\",\"target_uid\":\"\",\"content\":\"聊天页偶尔卡顿\",\"attachment\":\""
                + Flow.server().ossUrl() + "user-feedback/"));
    }

    @Test
    public void badgesShowTheirProgressAndLeadToPosting() {
        Flow.Account me = Flow.signUp("阿明", "1");
        // One post made through the API before the app starts counts toward the show badge, which
        // reads 1 of 5.
        Flow.call("cp-dynamic/write-dynamic?type=1&content=%E6%99%92%E6%88%91&topic_id=1&record_type=0", me.skey);
        MainActivity main = meTab(me);
        BadgeActivity badges = open(main, R.id.badgeCenter, BadgeActivity.class);
        Flow.until("the show badge", () -> Flow.text(badges, R.id.showContent).equals("当前1/5"));
        assertEquals("晒我达人", Flow.text(badges, R.id.showTitle));
        assertEquals("当前0/1", Flow.text(badges, R.id.dakaContent));
        assertEquals("打卡新人", Flow.text(badges, R.id.dakaTitle));

        // Posting from releaseDaka with dayRecordLayout clicked moves the day-record badge from
        // 0/1 to 1/7, with the title 坚持一周.
        ReleaseActivity release = open(badges, R.id.releaseDaka, ReleaseActivity.class);
        Flow.type(release, R.id.edit_input, "今天也打卡");
        Flow.click(release, R.id.dayRecordLayout);
        Flow.click(release, R.id.releaseBtn);
        Flow.until("the post", release::isFinishing);

        // A fresh BadgeActivity is opened from the me tab to read the counts after the post.
        BadgeActivity again = open(main, R.id.badgeCenter, BadgeActivity.class);
        Flow.until("the day-record badge", () -> Flow.text(again, R.id.dakaContent).equals("当前1/7"));
        assertEquals("坚持一周", Flow.text(again, R.id.dakaTitle));
        backToMeTab(main);
        // After backToMeTab, the header's badge row holds 2 badges.
        Flow.until("my badges on the header", () -> ((ViewGroup) main.findViewById(R.id.badgeLayout)).getChildCount() == 2);
    }
}
