/*
 * Checks the app's string, date, phone, age, hash and status-dialog helpers against fixed and
 * clock-relative inputs. Time cases build timestamps relative to now with ago, so the expected
 * relative text stays stable, and each assertion is one worked input and output. The dialog test
 * drives one StatusDialogManager through loading, success, error, failed and dismiss, advancing
 * the main looper's clock to see which states close by themselves, and reads only the visible
 * texts of the dialog's view tree.
 */
package com.elvelia.bottle.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvelia.bottle.widget.dialog.status.StatusDialogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.elvelia.bottle.AppTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Runs under the plain Application class rather than the app's own.
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class UtilsRulesTest {

    private static String ago(long millis) {
        // Uses the pattern the helpers parse; the format drops milliseconds.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(System.currentTimeMillis() - millis);
    }

    @Test
    public void timeFormats() {
        assertEquals("刚刚", StringUtils.formatSomeAgo(ago(30_000), 3));
        // The extra second covers those lost milliseconds: the parsed time can be up to 999 ms
        // later than the real one, so exactly five minutes could read as just under five.
        assertEquals("5分钟前", StringUtils.formatSomeAgo(ago(TimeUnit.MINUTES.toMillis(5) + 1000), 3));
        assertEquals("3小时前", StringUtils.formatSomeAgo(ago(TimeUnit.HOURS.toMillis(3) + 1000), 3));
        assertEquals("2天前", StringUtils.formatSomeAgo(ago(TimeUnit.DAYS.toMillis(2) + 1000), 3));
        String old = ago(TimeUnit.DAYS.toMillis(2) + 1000);
        // Mode 1 gives a date, not relative text; the check accepts a prefix of the timestamp or
        // its MM-dd part, characters 5 to 10.
        String day = StringUtils.formatSomeAgo(old, 1);
        assertTrue(day, old.startsWith(day) || old.substring(5, 10).equals(day));
        // Old dates shorten to the day, and text that does not parse comes back unchanged.
        assertEquals("2019-05-01", StringUtils.formatSomeAgo("2019-05-01 08:00:00", 3));
        assertEquals("abc", StringUtils.formatSomeAgo("abc", 3));

        String now = ago(0);
        // Today shows HH:mm, characters 11 to 16; yesterday gets the 昨天 prefix; older times keep
        // date and minutes.
        assertEquals(now.substring(11, 16), StringUtils.formatChatTime(now));
        String yesterday = ago(TimeUnit.DAYS.toMillis(1));
        assertEquals("昨天 " + yesterday.substring(11, 16), StringUtils.formatChatTime(yesterday));
        assertEquals("2019-05-01 08:00", StringUtils.formatChatTime("2019-05-01 08:00:00"));

        // Results are signed seconds: 5 min 1 s gives 301, a minute backwards gives -60, and an
        // empty start gives 0.
        assertEquals(301, StringUtils.calDateDifferent("2024-01-01 10:00:00", "2024-01-01 10:05:01"));
        assertEquals(-60, StringUtils.calDateDifferent("2024-01-01 10:01:00", "2024-01-01 10:00:00"));
        assertEquals(0, StringUtils.calDateDifferent("", "2024-01-01 10:00:00"));
        assertEquals("2024-03-09", StringUtils.getDateStringDay("2024-03-09 23:59:59"));
        assertNull(StringUtils.toDate("", new SimpleDateFormat("yyyy-MM-dd", Locale.US)));

        // Under an hour both fields are two digits; past an hour the hour is unpadded, while
        // getVideoFormat pads it: 3725 s is 1 h 2 min 5 s.
        assertEquals("01:05", TimeUtil.formatSeconds(65));
        assertEquals("1:00:01", TimeUtil.formatSeconds(3601));
        assertEquals("01:02:05", com.elvelia.live.utils.StringUtils.getVideoFormat(3725));
    }

    @Test
    public void phoneRule() {
        // Eleven digits with a 13 or 19 prefix pass; a 12 prefix, ten or twelve digits, a letter
        // or null fail.
        assertTrue(StringUtils.isPhoneLegal("13800138000"));
        assertTrue(StringUtils.isPhoneLegal("19912345678"));
        assertFalse(StringUtils.isPhoneLegal("12800138000"));
        assertFalse(StringUtils.isPhoneLegal("1380013800"));
        assertFalse(StringUtils.isPhoneLegal("138001380001"));
        assertFalse(StringUtils.isPhoneLegal("1380013800a"));
        assertFalse(StringUtils.isPhoneLegal(null));
    }

    @Test
    public void ageZodiacAndConstellation() {
        Calendar c = Calendar.getInstance();
        // Exactly twenty years back gives 20; a day later the birthday is still to come, giving
        // 19; a birth date in the future gives 0, not a negative age.
        c.add(Calendar.YEAR, -20);
        assertEquals(20, Year.getAgeByBirth(c.getTime()));
        c.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(19, Year.getAgeByBirth(c.getTime()));
        c.add(Calendar.YEAR, 30);
        assertEquals(0, Year.getAgeByBirth(c.getTime()));

        // Days on each side of four sign boundaries, including the wrap between December and
        // January.
        assertEquals("摩羯座", Year.getConstellation(1, 19));
        assertEquals("水瓶座", Year.getConstellation(1, 20));
        assertEquals("双鱼座", Year.getConstellation(3, 20));
        assertEquals("白羊座", Year.getConstellation(3, 21));
        assertEquals("狮子座", Year.getConstellation(8, 22));
        assertEquals("处女座", Year.getConstellation(8, 23));
        assertEquals("射手座", Year.getConstellation(12, 21));
        assertEquals("摩羯座", Year.getConstellation(12, 22));

        assertEquals("鼠", Year.getYear(2020));
        assertEquals("龙", Year.getYear(2024));
        assertEquals("猪", Year.getYear(1995));
    }

    @Test
    public void md5() {
        // The empty and abc hashes are the standard MD5 values in lowercase hex; the two Md5Util
        // classes must also agree on non-ASCII text.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Util.getMD5String(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.getMD5String("abc"));
        assertEquals(Md5Util.getMD5String("签名"), com.elvelia.live.utils.Md5Util.getMD5String("签名"));
    }

    @Test
    public void statusDialogStates() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Loading can be cancelled here, and result states close after 1800 ms.
        StatusDialogManager manager = StatusDialogManager.with(activity).enableLoadingCancel(true).duration(1800).create();

        manager.loading("上传中...");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals("[上传中...]", visibleTexts(dialog).toString());
        assertTrue(findProgress(dialog.getWindow().getDecorView()).isShown());
        // Five seconds of looper time pass without loading closing, so the duration applies only
        // to result states.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertTrue("loading stays until dismissed", dialog.isShowing());

        manager.success("设置成功");
        assertEquals("[✓, 设置成功]", visibleTexts(dialog).toString());
        assertFalse(findProgress(dialog.getWindow().getDecorView()).isShown());
        // 1700 ms is inside the 1800 ms duration; 200 more reaches 1900 and the dialog must be
        // gone.
        shadowOf(Looper.getMainLooper()).idleFor(1700, TimeUnit.MILLISECONDS);
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertFalse("success closes after the duration", dialog.isShowing());

        manager.error("内容不能为空");
        // The same Dialog object is read after it closed, so the manager is expected to write each
        // state into that one dialog.
        assertEquals("[✕, 内容不能为空]", visibleTexts(dialog).toString());
        manager.failedText("先完成进行中的任务再进行下一步");
        // failedText sets the message the next failed call shows.
        manager.failed();
        assertEquals("[!, 先完成进行中的任务再进行下一步]", visibleTexts(dialog).toString());
        manager.dismiss();
        assertFalse(dialog.isShowing());

        StatusDialogManager strict = StatusDialogManager.with(activity).enableLoadingCancel(false).duration(500).create();
        strict.loading("");
        Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(second).isCancelable());
        // An empty loading text leaves either no visible text view or one with an empty string;
        // both print as [].
        assertEquals("[]", visibleTexts(second).toString());
    }

    private static List<String> visibleTexts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Views that are not VISIBLE are skipped with their whole subtree, so hidden icons or
        // messages do not count; depth-first order puts the icon before the message.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static ProgressBar findProgress(View view) {
        // Returns the first ProgressBar depth-first, or null; isShown on it also requires its
        // ancestors to be visible.
        if (view instanceof ProgressBar) return (ProgressBar) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ProgressBar p = findProgress(((ViewGroup) view).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }
}
