/*
 * End-to-end tests of the release screen that writes a post, driven from the dynamic tab of a
 * signed-up account. Each test taps through the real UI, then reads the server's copy of the post
 * back with Flow.call to check what was stored. The tests cover a text post with a topic and
 * picture, a recording removed before posting, and refusals for empty content, the daily limit and
 * a failed network. openRelease is the shared way in: log in, open the dynamic tab, tap release.
 */
package com.elvelia.bottle.biz;

import static com.elvelia.bottle.biz.dynamic.DynamicFlow.openDynamicTab;
import static com.elvelia.bottle.biz.dynamic.DynamicFlow.page;
import static com.elvelia.bottle.biz.dynamic.DynamicFlow.row;
import static com.elvelia.bottle.biz.dynamic.DynamicFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.elvelia.bottle.AppTestRunner;
import com.elvelia.bottle.Flow;
import com.elvelia.bottle.MainActivity;
import com.elvelia.bottle.R;
import com.elvelia.bottle.api.ApiHttpClient;
import com.elvelia.bottle.biz.dynamic.DynamicFlow;
import com.elvelia.bottle.biz.dynamic.RecommendFragmentV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(AppTestRunner.class)
public class ReleaseJobsTest {

    @Test
    public void postWithTextTopicAndPictureShowsInTheFeed() throws Exception {
        Flow.Account me = Flow.signUp("阿明", "1");
        MainActivity main = openDynamicTab(me);
        // The recommend page's view is taken before posting so that, after the release screen
        // closes, its first row can be checked for the new post.
        View recommend = page(main, 1, RecommendFragmentV2.class).getView();
        Flow.click(main, R.id.release);
        ReleaseActivity release = Flow.next(main, ReleaseActivity.class);
        // The typed text is later matched against the recommend row's tv_content and, by the
        // server, becomes the stored content.
        Flow.type(release, R.id.edit_input, "海边的日落");

        ((ViewGroup) release.findViewById(R.id.tagTopicLayout)).getChildAt(0).performClick();
        // Tapping the first topic tag opens a popup window rather than a dialog, so it is found
        // through the application's latest popup window.
        PopupWindow topics = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View topicList = topics.getContentView();
        ((ListView) topicList.findViewById(R.id.listView)).performItemClick(row(topicList, R.id.listView, 2), 2, 2);

        RecyclerView media = release.findViewById(R.id.recycler_view);
        // The media grid fills after layout, so its first child (the add tile) is only clicked
        // once the recycler view has a child.
        Flow.until("add button", () -> media.getChildCount() > 0);
        media.getChildAt(0).findViewById(R.id.ivPictureAdd).performClick();
        // Position 0 of the chooser dialog leads to the photo answer below;
        // deletedRecordingIsNotPosted picks position 2 to get the recorder instead.
        DynamicFlow.pick(0);
        Flow.answerPhoto(release, Flow.image("sea.png"));
        Flow.click(release, R.id.dayRecordLayout);

        Flow.click(release, R.id.releaseBtn);
        // The release screen finishing is the sign that the server accepted the post; the feed is
        // checked only after that.
        Flow.until("posted", release::isFinishing);
        Flow.until("the post on top", () -> text(row(recommend, R.id.list_view, 0), R.id.tv_content).equals("海边的日落"));
        // A visible nineGrid in the top row shows that the picture came through with the post.
        assertEquals(View.VISIBLE, row(recommend, R.id.list_view, 0).findViewById(R.id.nineGrid).getVisibility());

        // The author's own dynamic list, newest first, so element 0 is the post just made.
        JSONObject posted = Flow.call("cp-chat/get-dynamic-list?action_id=" + me.uid, me.skey)
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
        // In these tests type "2" is a picture post and "1" a text-only post, as the other tests
        // here assert.
        assertEquals("2", posted.getString("type"));
        assertEquals("周末去哪儿", posted.getJSONArray("topic_list").getJSONObject(0).getString("title"));
        String src = posted.getJSONArray("list").getJSONObject(0).getString("src");
        // The image must have been uploaded to storage under the dynamic-images/ prefix, not kept
        // as a local file path.
        assertTrue(src, src.startsWith(Flow.server().ossUrl() + "dynamic-images/"));
    }

    /**
     * Shared entry for the tests below that need only the release screen and not the feed page.
     */
    static ReleaseActivity openRelease(Flow.Account me) {
        MainActivity main = openDynamicTab(me);
        Flow.click(main, R.id.release);
        return Flow.next(main, ReleaseActivity.class);
    }

    /** A recording deleted from the post is not posted: the post goes out as text. */
    @Test
    public void deletedRecordingIsNotPosted() throws Exception {
        Flow.Account me = Flow.signUp("阿明", "1");
        ReleaseActivity release = openRelease(me);
        RecyclerView media = release.findViewById(R.id.recycler_view);
        Flow.until("add button", () -> media.getChildCount() > 0);
        media.getChildAt(0).findViewById(R.id.ivPictureAdd).performClick();
        DynamicFlow.pick(2);
        // pick(2) opened the recorder as a popup window; its content view holds both the record
        // and confirm buttons.
        View recorder = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        recorder.findViewById(R.id.audio_btn).performClick();
        // The recording file is given 2048 bytes so that it exists and is not empty when the app
        // checks it.
        File recorded = ChatJobsTest.recording(release);
        try (FileOutputStream out = new FileOutputStream(recorded)) {
            out.write(new byte[2048]);
        }
        // Registers a 3000 ms duration for that file's path so the media player can prepare it and
        // reports three seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorded.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Advances the main looper three seconds so the second tap stops a recording that has run
        // about three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        recorder.findViewById(R.id.audio_btn).performClick();
        Flow.until("the recording kept", () -> recorder.findViewById(R.id.audio_ok).getVisibility() == View.VISIBLE);
        recorder.findViewById(R.id.audio_ok).performClick();
        Flow.until("the voice bar", () -> release.findViewById(R.id.audioView).getVisibility() == View.VISIBLE);

        // Deleting the voice bar must drop the recording; with only text left the server should
        // store a type "1" post with no assets.
        Flow.click(release, R.id.ivAudioDelete);
        Flow.type(release, R.id.edit_input, "还是不说了");
        Flow.click(release, R.id.releaseBtn);
        Flow.until("posted", release::isFinishing);
        JSONObject posted = Flow.call("cp-chat/get-dynamic-list?action_id=" + me.uid, me.skey)
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals("1", posted.getString("type"));
        // An empty asset list proves the deleted recording was never uploaded or attached.
        assertEquals(0, posted.getJSONArray("list").size());
    }

    @Test
    public void emptyPostAndPostsOverTheDailyLimitAreRefused() {
        Flow.Account me = Flow.signUp("阿明", "1");
        ReleaseActivity release = openRelease(me);
        // Releasing with no content must show the error in a dialog and keep the screen open.
        Flow.click(release, R.id.releaseBtn);
        Flow.until("the error", () -> DynamicFlow.shows(DynamicFlow.dialog().getWindow().getDecorView(), "内容不能为空"));
        assertTrue(!release.isFinishing());

        // Five posts written straight through the API fill the day's quota, so the sixth, from the
        // UI, hits the limit.
        for (int i = 0; i < 5; i++) {
            Flow.call("cp-dynamic/write-dynamic?type=1&content=day" + i, me.skey);
        }
        Flow.type(release, R.id.edit_input, "第六条");
        Flow.click(release, R.id.releaseBtn);
        Flow.until("the refusal", () -> "每天最多发布5条动态，明天再来吧".equals(Flow.lastToast()));
        // The list still holds exactly the five API posts, so the refused sixth was not stored.
        assertEquals(5, Flow.call("cp-chat/get-dynamic-list?action_id=" + me.uid, me.skey)
                .getJSONObject("data").getJSONArray("list").size());
    }

    @Test
    public void networkFailureShowsTheError() {
        ReleaseActivity release = openRelease(Flow.signUp("阿明", "1"));
        // API_URL is a static field shared by every test, so the old value is kept and restored in
        // finally.
        String api = ApiHttpClient.API_URL;
        // Port 1 on the loopback address has no listener here, so the request fails to connect and
        // the app's network error path runs.
        ApiHttpClient.API_URL = "http://127.0.0.1:1/api/";
        try {
            Flow.type(release, R.id.edit_input, "断网了");
            Flow.click(release, R.id.releaseBtn);
            String error = release.getString(R.string.error_network);
            Flow.until("the network error", () -> error.equals(Flow.lastToast()));
        } finally {
            ApiHttpClient.API_URL = api;
        }
        // A failed post must leave the release screen open so the user can retry.
        assertTrue(!release.isFinishing());
    }
}
