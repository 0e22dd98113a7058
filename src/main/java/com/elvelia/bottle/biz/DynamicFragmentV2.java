package com.elvelia.bottle.biz;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.elvelia.bottle.biz.dynamic.HeartFragment;
import com.elvelia.bottle.biz.dynamic.NearFragment;
import com.elvelia.bottle.biz.dynamic.RecommendFragmentV2;
import com.elvelia.bottle.biz.game.GameFragment;

/**
 * The dynamic tab: the feed pages of the legacy tab (release button, notice bell with its unread
 * count, like animation, dynamic_notice pushes) with the current pages. 推荐 keeps index 1, which
 * the release-ok broadcast switches to.
 */
public class DynamicFragmentV2 extends DynamicFragment {

    private final String[] titles = {"心动", "推荐", "附近", "游戏"};
    private final Fragment[] pages = {new HeartFragment(), new RecommendFragmentV2(), new NearFragment(), new GameFragment()};
    private boolean receiversRegistered;

    @Override
    protected void initWidget(View root) {
        super.initWidget(root);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        tabLayout.setViewPager(viewPager);
        tabLayout.setCurrentTab(1);
    }

    /**
     * The view is built again each time the tab comes back; the receivers are registered once.
     */
    @Override
    public void initData() {
        if (receiversRegistered) return;
        receiversRegistered = true;
        super.initData();
    }
}
