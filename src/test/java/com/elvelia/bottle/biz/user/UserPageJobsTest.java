/*
 * Drives a user's page through the app as a logged-in account would, with a second account set up
 * first through direct server calls, then checks both the screens and what the stub server's store
 * holds. Each test signs up fresh accounts, prepares likes, tags, dynamics, visits or chats with
 * Flow.call, opens the me tab, and walks from a list into a page. Menu actions go through the
 * page's action dialog by label, and screens the page would start are caught as intents without
 * being started, so the test stays on the page. The steps depend on each other: the like, block
 * and VIP state left by one step decides what the hello button does next.
 */
package com.elvelia.bottle.biz.user;

import static com.elvelia.bottle.biz.user.MeJobsTest.dialogText;
import static com.elvelia.bottle.biz.user.MeJobsTest.meTab;
import static com.elvelia.bottle.biz.user.MeJobsTest.open;
import static com.elvelia.bottle.biz.user.MeJobsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelia.bottle.AppTestRunner;
import com.elvelia.bottle.Flow;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.biz.ChatActivity;
import com.elvelia.bottle.widget.flow.tag.TagFlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.RelationApi;
import stubserver.Store;

/** Jobs 44-45: a user's page and the lists of likes and visitors. */
@RunWith(AppTestRunner.class)
public class UserPageJobsTest {

    /**
     * Reads the stub server's store directly, so tests can check relations the app wrote without
     * another API call.
     */
    private static Store store() {
        return Flow.server().store();
    }

    private static void like(Flow.Account from, Flow.Account to) {
        // Writes the like with from's skey; like_type=2 is also what likeType reports once the
        // page's hello button likes again.
        Flow.call("cp-chat/write-match-action?another_id=" + to.uid + "&like_type=2&type=2", from.skey);
    }

    /** like_type of from towards to, as the server reports it to from. */
    private static String likeType(Flow.Account from, Flow.Account to) {
        // The first test expects "1" here after the page removes the like and "2" after it likes
        // again.
        return Flow.call("cp-chat/get-match-action?uid=" + to.uid, from.skey).getJSONObject("data").getString("like_type");
    }

    /** The rows of the list view (friends or dynamics) with the given id. */
    private static ListView rows(Activity a, int listViewId) {
        // Each id names a wrapper holding its own inner R.id.list_view, so the search starts from
        // the wrapper to reach that wrapper's list.
        return a.findViewById(listViewId).findViewById(R.id.list_view);
    }

    /** Waits until from starts an activity of the class and returns its intent, without starting it. */
    private static Intent started(Activity from, Class<? extends Activity> cls) {
        Intent[] found = new Intent[1];
        Flow.until(cls.getSimpleName(), () -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            // getNextStartedActivity removes each intent it returns, so intents for other screens
            // are consumed and dropped while waiting; the assignment inside the condition stores
            // the match and makes the lambda return true.
            return i != null && i.getComponent().getClassName().equals(cls.getName()) && (found[0] = i) != null;
        });
        return found[0];
    }

    /** Opens other's page from my list of likes, as I would on the me tab. */
    private static UserPageActivity pageFromMyLikes(Flow.Account me, Flow.Account other) {
        // Liking first is what puts other into my likes list, and it makes the page's first menu
        // item the remove option that the wait below expects.
        like(me, other);
        MainActivity main = meTab(me);
        MyLoveActivity likes = open(main, R.id.myLoveLy, MyLoveActivity.class);
        ListView list = rows(likes, R.id.basicListView);
        // Exactly one row is expected, since other is the only account liked; the item click needs
        // no view.
        Flow.until("their row", () -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        UserPageActivity page = Flow.next(likes, UserPageActivity.class);
        // Waiting on both the name and the first menu item means the user and the like state are
        // loaded before callers use the menu or the hello button.
        Flow.until("their page", () -> Flow.text(page, R.id.userName).equals(user(other).get("name"))
                && page.listItems[0].equals("删除遇见"));
        return page;
    }

    private static void menu(UserPageActivity page, String item) {
        Flow.click(page, R.id.actionLy);
        // Items are matched by their exact label; an unknown label fails the test instead of doing
        // nothing.
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        for (int i = 0; i < dialog.getItems().length; i++) {
            if (dialog.getItems()[i].toString().equals(item)) {
                dialog.clickOnItem(i);
                Flow.until(item, () -> true);
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    @Test
    public void aUsersPageRecordsTheVisitAndOffersLikeChatBlockAndReport() {
        Flow.Account me = Flow.signUp("阿明", "1");
        Flow.Account other = Flow.signUp("小美", "2");
        // Two tags are written, so the tag layout must have two children, and one dynamic, which
        // fills the dynamics list.
        Flow.call("cp-biz/write-cp-tag?tag_list=1,8", other.skey);
        Flow.call("cp-dynamic/write-dynamic?type=1&content=hello&topic_id=2", other.skey);
        UserPageActivity page = pageFromMyLikes(me, other);
        // Opening the page alone must leave one counted record for other in the store.
        assertEquals(1, RelationApi.count(store(), other.uid, true, true));
        ListView dynamics = rows(page, R.id.basicDynamicView);
        Flow.until("their dynamics", () -> dynamics.getAdapter().getCount() == 1);
        Flow.until("their badge", () -> ((ViewGroup) page.findViewById(R.id.badgeLayout)).getChildCount() == 1);
        TagFlowLayout<?> tags = page.findViewById(R.id.tagFlowLayout);
        assertEquals(2, tags.getChildCount());
        assertEquals("温柔", ((TextView) tags.getChildAt(0)).getText().toString());

        // Removing the like flips the first item to the plain label and the server to "1"; hello
        // now likes instead of chatting.
        menu(page, "删除遇见");
        Flow.until("the like removed", () -> page.listItems[0].equals("遇见"));
        assertEquals("1", likeType(me, other));
        Flow.click(page, R.id.sayHello);
        Flow.until("the like", () -> dialogText().contains("已遇见"));
        assertEquals("2", likeType(me, other));

        // With the like restored, hello starts a chat addressed to other, caught as an intent.
        Flow.until("the chat button", () -> page.listItems[0].equals("删除遇见"));
        Flow.click(page, R.id.sayHello);
        Intent chat = started(page, ChatActivity.class);
        assertEquals(other.uid, chat.getStringExtra("to_uid"));

        // Blocking turns the second item into the unblock label and makes hello show a refusal
        // instead of a chat.
        menu(page, "拉黑");
        Flow.until("the block", () -> page.listItems[1].equals("取消拉黑"));
        assertTrue(RelationApi.blocks(store(), me.uid, other.uid));
        Flow.click(page, R.id.sayHello);
        Flow.until("the refusal", () -> dialogText().contains("拉黑"));

        menu(page, "取消拉黑");
        Flow.until("the unblock", () -> !RelationApi.blocks(store(), me.uid, other.uid));

        menu(page, "举报");
        assertEquals(other.uid, started(page, FeedbackActivity.class).getStringExtra("uid"));
    }

    @Test
    public void chatPastTheFreeNewChatsLeadsToVip() {
        Flow.Account me = Flow.signUp("阿明", "1");
        // Ten chats with fresh accounts come first; after them, hello to one more user opens the
        // VIP screen with index "0" and charge_index 2 instead of a chat.
        for (int i = 0; i < 10; i++) {
            Flow.call("cp-chat/join-online-chat?scene_id=2&to_uid=" + Flow.signUp("路人" + i, "2").uid, me.skey);
        }
        Flow.Account other = Flow.signUp("小美", "2");
        UserPageActivity page = pageFromMyLikes(me, other);
        Flow.click(page, R.id.sayHello);
        Intent vip = started(page, VipActivity.class);
        assertEquals("0", vip.getStringExtra("index"));
        assertEquals(2, vip.getIntExtra("charge_index", -1));
    }

    @Test
    public void whoLikesMeNeedsSuperVipAndVisitorsNeedVip() {
        Flow.Account me = Flow.signUp("阿明", "1");
        Flow.Account fan = Flow.signUp("小美", "2");
        // The fan both likes me and visits, giving the who-likes-me and visitors lists one row
        // each.
        like(fan, me);
        Flow.call("cp-biz/write-user-visit?uid=" + me.uid, fan.skey);
        MainActivity main = meTab(me);

        LoveMeActivity loveMe = open(main, R.id.loveMeLy, LoveMeActivity.class);
        ListView fans = rows(loveMe, R.id.basicListView);
        Flow.until("the fan", () -> fans.getAdapter().getCount() == 1);
        // The row is built straight from the adapter to read its blur state without waiting for
        // layout.
        View row = fans.getAdapter().getView(0, null, fans);
        assertEquals(View.VISIBLE, row.findViewById(R.id.blurNameImage).getVisibility());
        fans.performItemClick(null, 0, 0);
        Flow.until("nothing opened", () -> true);
        // Without super VIP the blurred row opens nothing; the submit button is the way forward,
        // to VIP with index "1".
        assertEquals(null, shadowOf(loveMe).getNextStartedActivity());
        Flow.click(loveMe, R.id.submit);
        assertEquals("1", started(loveMe, VipActivity.class).getStringExtra("index"));

        VisitMeActivity visits = open(main, R.id.visitLy, VisitMeActivity.class);
        ListView visitors = rows(visits, R.id.basicListView);
        Flow.until("the visitor", () -> visitors.getAdapter().getCount() == 1);
        assertEquals("最近来访(1)", visits.getTitle().toString());
        assertEquals(View.VISIBLE, visitors.getAdapter().getView(0, null, visitors).findViewById(R.id.blurNameImage).getVisibility());
        Flow.click(visits, R.id.submit);
        // The visitors screen sends to VIP with charge_index 5 instead.
        assertEquals(5, started(visits, VipActivity.class).getIntExtra("charge_index", -1));

        // Sets the stored user to super VIP directly; a newly opened list then shows the fan
        // unblurred and opens their page on click.
        user(me).superVip = true;
        LoveMeActivity again = open(main, R.id.loveMeLy, LoveMeActivity.class);
        ListView open = rows(again, R.id.basicListView);
        Flow.until("the fan shown", () -> open.getAdapter().getCount() == 1
                && open.getAdapter().getView(0, null, open).findViewById(R.id.blurNameImage).getVisibility() == View.GONE);
        open.performItemClick(null, 0, 0);
        assertEquals(fan.uid, started(again, UserPageActivity.class).getStringExtra("uid"));
    }
}
