package com.elvelia.bottle.biz.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvelia.bottle.AppTestRunner;
import com.elvelia.bottle.Flow;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class PayJobsTest {

    /** Signs up, starts the app and opens the me tab. */
    private static MainActivity meTab(Flow.Account me) {
        Flow.saveLogin(me);
        MainActivity main = Flow.next(Flow.startApp(), MainActivity.class);
        Flow.click(main, R.id.nav_item_me);
        Flow.until("me tab", () -> main.findViewById(R.id.userVip) != null);
        return main;
    }

    private static View popup() {
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return w.getContentView();
    }

    @Test
    public void job55_buyVipEndsUnpaid() {
        MainActivity main = meTab(Flow.signUp("阿明", "1"));
        Flow.click(main, R.id.userVip);
        VipActivity vip = Flow.next(main, VipActivity.class);
        Flow.until("vip page", () -> vip.findViewById(R.id.submit) != null);
        Flow.click(vip, R.id.submit);
        View window = popup();
        Flow.until("prices", () -> ((TextView) window.findViewById(R.id.threeTotal)).getText().toString().equals("总价68元"));
        window.findViewById(R.id.oneView).performClick();
        assertTrue(window.findViewById(R.id.oneView).isSelected());
        window.findViewById(R.id.alipayView).performClick();
        Flow.until("pay result", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("支付失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
