/*
 * Exercises the match-setting screen opened from the main tab: sex, age range, location, new
 * location, and the tag choice that costs diamonds. Each change is checked against the server copy
 * read by setting. openSetting keeps the screen's ActivityController. editTags uses it to pause
 * the screen while the tag screen is open, and back resumes it, then waits until the shown tags
 * text matches the server's. tags and collect gather the children of the tagList view, so taps can
 * go by position. Tests change the server store's VIP expiry and diamonds to compare an account
 * whose changes are saved with one that meets the VIP page.
 */
package com.elvelia.bottle.biz.matchSetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.elvelia.bottle.AppTestRunner;
import com.elvelia.bottle.Flow;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.biz.MatchJobsTest;
import com.elvelia.bottle.biz.login.UserTagSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class MatchSettingJobsTest {

    static JSONObject setting(Flow.Account me) {
        // Reads the current setting from the server with the account's skey, for comparison with
        // what the screen shows.
        return Flow.call("cp-biz/get-user-match-setting?", me.skey).getJSONObject("data");
    }

    /** The setting screen the tab's button opens, with its lifecycle in hand (it resumes after the tag screen). */
    static ActivityController<MatchSettingActivity> openSetting(MainActivity main) {
        Flow.click(main, R.id.matchSetting);
        // Under Robolectric the click only records the intent. The activity is built from that
        // intent, so its lifecycle stays in the test's hands.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MatchSettingActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<MatchSettingActivity> c = Robolectric.buildActivity(MatchSettingActivity.class, started).setup();
        MatchSettingActivity s = c.get();
        // Waits for the location text together with a non-null liveOptions before going on.
        Flow.until("the setting", () -> !Flow.text(s, R.id.newLocationText).isEmpty() && s.liveOptions != null);
        // The setting loads twice (create and resume); a tap before the second answer would be overwritten.
        MatchJobsTest.settle();
        return c;
    }

    static void drag(View bar, float fromX, float toX) {
        // Sends down, move and up at 0, 50 and 100 ms, along the bar's vertical middle. When fromX
        // equals toX, the gesture is a touch at one point.
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** Every tag view of the tag screen, in order. */
    static List<View> tags(UserTagSelectActivity tagScreen) {
        List<View> tags = new ArrayList<>();
        collect(tagScreen.getWindow().getDecorView(), tags);
        return tags;
    }

    private static void collect(View v, List<View> into) {
        // Children of tagList are taken as they are, without searching inside them. Other groups
        // are searched depth first, so tags come in layout order.
        if (v.getId() == R.id.tagList) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                into.add(((ViewGroup) v).getChildAt(i));
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }

    /** Edits the tags on the tag screen: taps the tags at the positions and saves; back on the setting screen after. */
    static UserTagSelectActivity editTags(ActivityController<MatchSettingActivity> c, int... positions) {
        MatchSettingActivity s = c.get();
        Flow.click(s, R.id.tagLy);
        // Pausing before the tag screen opens is what lets back resume the screen.
        c.pause();
        UserTagSelectActivity t = Flow.next(s, UserTagSelectActivity.class);
        // Waits for more than three tags, since the tests tap positions up to 3.
        Flow.until("the tags", () -> tags(t).size() > 3);
        for (int p : positions) {
            tags(t).get(p).performClick();
        }
        Flow.click(t, R.id.submit);
        return t;
    }

    static void back(ActivityController<MatchSettingActivity> c, UserTagSelectActivity t, Flow.Account me) {
        Flow.until("the tag screen closed", t::isFinishing);
        c.resume();
        // Waits until the shown tag text equals the server's tags_text, so assertions after back
        // see the saved tags.
        Flow.until("the tags shown", () -> Flow.text(c.get(), R.id.tagText).equals(setting(me).getString("tags_text")));
    }

    @Test
    public void matchPreferences() {
        Flow.Account me = MatchJobsTest.signUp("阿明", "1");
        // An hour of VIP and 10 diamonds, so every change is saved and the extra tag can be paid
        // for.
        Flow.server().store().user(me.uid).vipUntil = System.currentTimeMillis() + 3600000;
        Flow.server().store().user(me.uid).diamond = 10;
        ActivityController<MatchSettingActivity> c = openSetting(MatchJobsTest.open(me));
        MatchSettingActivity s = c.get();

        ((ViewGroup) s.findViewById(R.id.sex_radio)).getChildAt(2).performClick();
        // The third sex option is stored as "3".
        Flow.until("sex saved", () -> setting(me).getString("sex").equals("3"));

        View bar = s.findViewById(R.id.age_range);
        // Each change is written at once, and concurrent writes may land in any order: the thumb
        // goes down and moves at one point, so every write carries the same ages.
        drag(bar, bar.getWidth() * 0.3f, bar.getWidth() * 0.3f);
        String age = Flow.text(s, R.id.age_text);
        // The upper bound stays 60, and the shown text must begin with the stored lower age.
        Flow.until("age saved", () -> age.startsWith(setting(me).getString("start_age") + " - 60"));

        Flow.click(s, R.id.setNewLocation);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The shown place must equal the stored province, city and area codes joined by spaces,
        // and the new-location flag becomes "1".
        Flow.until("place saved", () -> Flow.text(s, R.id.newLocationText).equals(String.join(" ",
                setting(me).getString("province_code"), setting(me).getString("city_code"), setting(me).getString("area_code"))));
        assertEquals("1", setting(me).getString("new_location_flag"));

        // Tags at positions 0 and 1 are saved as "1,2" at no cost.
        back(c, editTags(c, 0, 1), me);
        assertEquals("1,2", setting(me).getString("tags"));

        // Adding the tag at position 3 opens a confirm dialog. After confirming, the tags read
        // "1,2,4" and all 10 diamonds are spent.
        UserTagSelectActivity t = editTags(c, 3);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        back(c, t, me);
        assertEquals("1,2,4", setting(me).getString("tags"));
        assertEquals(0, Flow.server().store().user(me.uid).diamond);
    }

    @Test
    public void vipGatesAndTheTagPrice() {
        Flow.Account me = MatchJobsTest.signUp("阿明", "1");
        ActivityController<MatchSettingActivity> c = openSetting(MatchJobsTest.open(me));
        MatchSettingActivity s = c.get();
        ((ViewGroup) s.findViewById(R.id.location_radio)).getChildAt(0).performClick();
        // Without VIP, each gated control opens the VIP page, and the server keeps location type
        // 3, sex 2 and start age 18.
        MatchJobsTest.assertVipPage(s, "0", 5);
        ((ViewGroup) s.findViewById(R.id.sex_radio)).getChildAt(2).performClick();
        MatchJobsTest.assertVipPage(s, "0", 4);
        View bar = s.findViewById(R.id.age_range);
        // Dragging from 18% to 30% of the width changes the age, which hits the VIP gate.
        drag(bar, bar.getWidth() * 0.18f, bar.getWidth() * 0.3f);
        MatchJobsTest.assertVipPage(s, "0", 6);
        Flow.click(s, R.id.setNewLocation);
        MatchJobsTest.assertVipPage(s, "0", 5);
        assertEquals("3", setting(me).getString("location_type"));
        assertEquals("2", setting(me).getString("sex"));
        assertEquals("18", setting(me).getString("start_age"));

        UserTagSelectActivity t = editTags(c, 0);
        // A single tag is refused with a toast and the tag screen stays open; a second tap lets it
        // save.
        assertEquals("请至少选择2个标签", Flow.lastToast());
        tags(t).get(1).performClick();
        Flow.click(t, R.id.submit);
        back(c, t, me);
        t = editTags(c, 3);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without diamonds the paid tag is refused, and the tags stay "1,2".
        Flow.until("the refusal", () -> "钻石不足，请先充值".equals(Flow.lastToast()));
        assertEquals("1,2", setting(me).getString("tags"));
    }
}
