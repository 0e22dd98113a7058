/*
 * Checks buying VIP and recharging diamonds with Alipay, the VIP gates in the visitor and like
 * lists, the VIP-only switches and the bill, all against the stub server. Payment runs through
 * PayTask.answer, a replaceable function. Left as it is, the order ends unpaid; payWillSucceed
 * swaps in a function that settles the order in the stub store and then answers. That function and
 * ApiHttpClient.API_URL are both static, so the instance fields capture them and restore puts them
 * back after each test.
 */
package com.elvelia.bottle.biz.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alipay.sdk.app.PayTask;
import com.elvelia.bottle.AppTestRunner;
import com.elvelia.bottle.Flow;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.ApiHttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import stubserver.PayApi;
import stubserver.User;

@RunWith(AppTestRunner.class)
public class PayJobsTest {

    /**
     * JUnit builds a new instance for each test, so these fields hold the values from before that
     * test changed them.
     */
    private final Function<String, Map<String, String>> unpaid = PayTask.answer;
    private final String apiUrl = ApiHttpClient.API_URL;

    @After
    public void restore() {
        PayTask.answer = unpaid;
        ApiHttpClient.API_URL = apiUrl;
    }

    /** Test code only: the payment host answers paid and the server settles the order. */
    private static void payWillSucceed() {
        // The store is marked paid before the answer is returned, so when the app acts on the
        // answer the server already reports VIP or the new balance. The result echoes the order
        // info back.
        PayTask.answer = orderInfo -> {
            PayApi.paid(Flow.server().store(), orderInfo);
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
            return result;
        };
    }

    private static MainActivity meTab(Flow.Account me) {
        Flow.saveLogin(me);
        MainActivity main = Flow.next(Flow.startApp(), MainActivity.class);
        Flow.click(main, R.id.nav_item_me);
        // Unlike MeJobsTest.meTab, this waits on userVip, the entry the VIP tests click next.
        Flow.until("me tab", () -> main.findViewById(R.id.userVip) != null);
        return main;
    }

    private static VipActivity vipPage(MainActivity main) {
        Flow.click(main, R.id.userVip);
        VipActivity vip = Flow.next(main, VipActivity.class);
        Flow.until("vip page", () -> vip.findViewById(R.id.submit) != null);
        return vip;
    }

    /** Opens the tier popup, picks the one-month tier and pays with Alipay. */
    private static void buyOneMonth(VipActivity vip) {
        Flow.click(vip, R.id.submit);
        View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup fills in its prices from the server, and waiting for the three-month total of
        // 68 ensures the tiers are loaded before one is picked.
        Flow.until("prices", () -> ((TextView) window.findViewById(R.id.threeTotal)).getText().toString().equals("总价68元"));
        window.findViewById(R.id.oneView).performClick();
        // The one-month tier must be selected before the payment method is chosen.
        assertTrue(window.findViewById(R.id.oneView).isSelected());
        window.findViewById(R.id.alipayView).performClick();
    }

    private static AccountChargeActivity chargePage(MainActivity main) {
        Flow.click(main, R.id.myDiamond);
        AccountChargeActivity charge = Flow.next(main, AccountChargeActivity.class);
        // The grid counts 6 packages once they have loaded from the server.
        Flow.until("packages", () -> ((AdapterView<?>) charge.findViewById(R.id.gridView)).getCount() == 6);
        return charge;
    }

    private static void pick(AdapterView<?> grid, int position) {
        // The adapter builds the row view and the position doubles as the id, so the click
        // listener gets a real view instead of null.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static String row(AdapterView<?> list, int position, int id) {
        // The row is built fresh from the adapter instead of read from on-screen children, so it
        // does not depend on the list having laid it out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void job55_buyVipEndsUnpaid() {
        VipActivity vip = vipPage(meTab(Flow.signUp("阿明", "1")));
        buyOneMonth(vip);
        Flow.until("pay result", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // With the default answer, the page shows 支付失败 in an alert and stays open.
        assertEquals("支付失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(vip.isFinishing());
    }

    @Test
    public void job55_paidVipRefreshesAndCloses() {
        Flow.Account me = Flow.signUp("阿明", "1");
        VipActivity vip = vipPage(meTab(me));
        payWillSucceed();
        buyOneMonth(vip);
        // Once the order is settled, the VIP page finishes itself and the stub store reports the
        // user as VIP.
        Flow.until("page closes", vip::isFinishing);
        assertTrue(Flow.server().store().user(me.uid).vip());
    }

    @Test
    public void job55_switchesNeedVipThenSave() {
        Flow.Account me = Flow.signUp("阿明", "1");
        VipActivity vip = vipPage(meTab(me));
        Flow.click(vip, R.id.vipShowSwitch);
        // Without membership the switch only toasts a refusal.
        Flow.until("refusal", () -> "开通会员后才能使用该特权".equals(Flow.lastToast()));

        User user = Flow.server().store().user(me.uid);
        // vipUntil is set 86,400,000 ms (one day) ahead, so the next switch is saved, with
        // visit_show_flag becoming 0.
        user.vipUntil = System.currentTimeMillis() + 86400000L;
        Flow.click(vip, R.id.visitShowSwitch);
        Flow.until("hidden visits saved", () -> user.get("visit_show_flag").equals("0"));
    }

    /** VIP gates: visitors (index "0") open the tiers on their benefit; who-likes-me (index "1") has no super page. */
    @Test
    public void job55_gatesOpenTheVipPage() {
        MainActivity main = meTab(Flow.signUp("阿明", "1"));
        Flow.click(main, R.id.visitLy);
        Activity visits = Flow.next(main, VisitMeActivity.class);
        // From the visitor list, the VIP page opens with its tier popup already on pager item 5.
        Flow.click(visits, R.id.submit);
        VipActivity vip = Flow.next(visits, VipActivity.class);
        Flow.until("tiers on the benefit", () -> {
            PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return w != null && ((ViewPager) w.getContentView().findViewById(R.id.viewpager)).getCurrentItem() == 5;
        });

        Flow.click(main, R.id.loveMeLy);
        Activity likes = Flow.next(main, LoveMeActivity.class);
        // From the like list, the VIP page opens with a pager of a single page, and no popup is
        // awaited.
        Flow.click(likes, R.id.submit);
        VipActivity vipFromLikes = Flow.next(likes, VipActivity.class);
        Flow.until("vip page", () -> vipFromLikes.findViewById(R.id.submit) != null);
        assertEquals(1, ((ViewPager) vipFromLikes.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void job56_rechargeEndsUnpaid() {
        AccountChargeActivity charge = chargePage(meTab(Flow.signUp("阿明", "1")));
        // A new account has a balance of 0 and the first-buy marker, and paying with nothing
        // picked only toasts.
        assertEquals("0", Flow.text(charge, R.id.diamondText));
        assertEquals(View.VISIBLE, charge.findViewById(R.id.firstBuy).getVisibility());
        Flow.click(charge, R.id.payBtn);
        assertEquals("请选择充值金额", Flow.lastToast());

        pick(charge.findViewById(R.id.gridView), 0);
        // Package 0 is 60 diamonds for ¥6. Left unpaid, the status reads 支付失败 and the balance
        // stays 0.
        assertEquals("已选 60 钻石，需支付 ¥6", Flow.text(charge, R.id.statusText));
        Flow.click(charge, R.id.payBtn);
        Flow.until("unpaid", () -> Flow.text(charge, R.id.statusText).equals("支付失败"));
        assertEquals("0", Flow.text(charge, R.id.diamondText));
    }

    @Test
    public void job56_paidRechargeAddsDiamondsAndFirstBonus() {
        AccountChargeActivity charge = chargePage(meTab(Flow.signUp("阿明", "1")));
        payWillSucceed();
        pick(charge.findViewById(R.id.gridView), 1);
        Flow.click(charge, R.id.payBtn);
        // Package 1 paid on a fresh account gives a balance of 360, the first recharge including
        // its bonus.
        Flow.until("balance", () -> Flow.text(charge, R.id.diamondText).equals("360"));
        assertEquals("充值成功", Flow.text(charge, R.id.statusText));
    }

    @Test
    public void job57_billShowsWhatTheServerRecorded() {
        Flow.Account me = Flow.signUp("阿明", "1");
        // The record gets 25 diamonds so the tag-auth call can be charged. That call is the source
        // of the one bill row, 修改标签 at -10.
        Flow.server().store().user(me.uid).diamond = 25;
        Flow.call("cp-live/write-user-tag-auth?", me.skey);
        AccountChargeActivity charge = chargePage(meTab(me));
        Flow.click(charge, R.id.myBill);
        Activity bill = Flow.next(charge, UserBillActivity.class);
        AdapterView<?> list = bill.findViewById(R.id.list_view);
        Flow.until("bill rows", () -> list.getCount() == 1);
        assertEquals("修改标签", row(list, 0, R.id.username));
        assertEquals("-10", row(list, 0, R.id.content));
    }

    @Test
    public void networkFailureShowsError() {
        AccountChargeActivity charge = chargePage(meTab(Flow.signUp("阿明", "1")));
        // No try/finally is needed here, since restore puts the URL back after the test.
        ApiHttpClient.API_URL = "http://127.0.0.1:1/api/";
        pick(charge.findViewById(R.id.gridView), 0);
        Flow.click(charge, R.id.payBtn);
        Flow.until("error", () -> charge.getString(R.string.error_network).equals(Flow.lastToast()));
    }
}
