/*
 * Runs two feed screens through the real app, with the data posted to the test server first. The
 * video test posts a type 3 dynamic with one asset and drops a one-byte file where the viewer
 * looks for a cached copy. It then follows the feed row into VideoViewerActivity and checks play,
 * error and retry through Robolectric's VideoView shadow. The legacy test mounts DynamicFragment
 * by hand and reads each page through the page helper, which moves the ViewPager and waits for the
 * fragment's view.
 */
package com.elvelia.bottle;

import static com.elvelia.bottle.biz.dynamic.DynamicFlow.row;
import static com.elvelia.bottle.biz.dynamic.DynamicFlow.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elvelia.bottle.biz.DynamicFragment;
import com.elvelia.bottle.biz.dynamic.DynamicFlow;
import com.elvelia.bottle.biz.dynamic.RecommendFragment;
import com.elvelia.bottle.biz.dynamic.RecommendFragmentV2;
import com.elvelia.bottle.biz.dynamic.ShowFragment;
import com.elvelia.bottle.widget.photoviewer.VideoViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

/** The screens of the missing-screens issue that no job test opens, each as the program opens it. */
@RunWith(AppTestRunner.class)
public class ScreensTest {

    /** A cached video post in the feed opens the viewer; its player plays, and retries after an error. */
    @Test
    public void videoPostOpensTheVideoViewer() throws Exception {
        Flow.Account author = Flow.signUp("小红", "2");
        // The post's id comes back as data. The asset's src and the cached file below share the
        // name clip-<id>.mp4, and the getVideoPath assertion expects the cached file's path, so
        // the two names must stay in step.
        String id = Flow.call("cp-dynamic/write-dynamic?type=3&content=clip", author.skey).getString("data");
        String src = Flow.server().ossUrl() + "dynamic-videos/clip-" + id + ".mp4";
        Flow.call("cp-dynamic/write-dynamic-assets?type=3&size=1&index=1&dynamic_id=" + id + "&src=" + src, author.skey);
        MainActivity main = Flow.main(Flow.signUp("阿明", "1"));
        File cached = new File(main.getExternalCacheDir(), "cache_video/clip-" + id + ".mp4");
        cached.getParentFile().mkdirs();
        // One byte is enough, because only the file's presence under cache_video is exercised;
        // nothing here decodes it.
        Files.write(cached.toPath(), new byte[]{0});

        Flow.click(main, R.id.nav_item_dynamic);
        View recommend = DynamicFlow.page(main, 1, RecommendFragmentV2.class).getView();
        row(recommend, R.id.list_view, 0).findViewById(R.id.layoutVideo).performClick();
        VideoViewerActivity viewer = Flow.next(main, VideoViewerActivity.class);
        VideoView video = viewer.findViewById(R.id.my_video_view);
        assertEquals(cached.getAbsolutePath(), shadowOf(video).getVideoPath());
        Flow.click(viewer, R.id.play_btn);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals(View.GONE, viewer.findViewById(R.id.video_thumb).getVisibility());

        // Fires the listener the viewer registered, as a player error would, with a null player;
        // only the visibility of the error layout is checked.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.error_layout).getVisibility());
        Flow.click(viewer, R.id.error_btn);
        assertEquals(View.GONE, viewer.findViewById(R.id.error_layout).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.controller_layout).getVisibility());
    }

    /** The legacy dynamic tab's 推荐 and show我 pages: the general feed and my own posts. */
    @Test
    public void legacyFeedPagesShowTheFeedAndMyPosts() {
        Flow.Account author = Flow.signUp("小红", "2");
        Flow.Account me = Flow.signUp("阿明", "1");
        Flow.call("cp-dynamic/write-dynamic?type=1&content=hello", author.skey);
        Flow.call("cp-dynamic/write-dynamic?type=1&content=mine", me.skey);
        MainActivity main = Flow.main(me);
        DynamicFragment legacy = new DynamicFragment();
        // commitNow attaches the fragment synchronously, so getView() on the next line is already
        // non-null; a plain commit would leave it null until the looper ran.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, legacy).commitNow();
        ViewPager pager = legacy.getView().findViewById(R.id.viewpager_dynamic);

        View recommend = page(main, pager, 1, RecommendFragment.class);
        // Newest first: "mine" was posted after "hello", so it holds row 0 of the general feed.
        assertEquals("mine", text(row(recommend, R.id.list_view, 0), R.id.tv_content));
        assertEquals("hello", text(row(recommend, R.id.list_view, 1), R.id.tv_content));
        View show = page(main, pager, 3, ShowFragment.class);
        assertEquals("mine", text(row(show, R.id.list_view, 0), R.id.tv_content));
        // A count of 1 shows that the other author's post is kept off this page.
        assertEquals(1, ((ListView) show.findViewById(R.id.list_view)).getAdapter().getCount());
    }

    /**
     * Moves the ViewPager, then waits for a fragment of exactly cls (subclasses don't match) whose
     * view exists. If several qualify, the loop keeps the last one in the manager's list. A
     * ViewPager also keeps neighbouring pages alive, so matching by class rather than by position
     * is what picks the page asked for.
     */
    private static View page(MainActivity main, ViewPager pager, int index, Class<? extends Fragment> cls) {
        pager.setCurrentItem(index);
        View[] found = new View[1];
        Flow.until(cls.getSimpleName(), () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f.getClass() == cls && f.getView() != null) {
                    found[0] = f.getView();
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
