/*
 * Runs a bottom tab bar of five NavigationButton views, each tied to a fragment class, and swaps
 * the matching fragment into a container view through a FragmentManager passed in from outside.
 * setup relies on the buttons being bound and initialised by initWidget, because it clears any
 * fragments other than this one from the manager and then selects the match tab straight away.
 * Each tab click goes through doSelect, which either reports a reselect to the listener or
 * deselects the old button, selects the new one and runs doTabChanged. Fragments are created on
 * first selection, cached on their button, and afterwards only detached and reattached.
 */
package com.elvelia.bottle.nav;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.elvelia.bottle.R;
import com.elvelia.bottle.base.BaseFragment;
import com.elvelia.bottle.biz.DynamicFragmentV2;
import com.elvelia.bottle.biz.MatchBottleFragment;
import com.elvelia.bottle.biz.message.MessageFragment;
import com.elvelia.bottle.biz.theme.StarMatchFragment;
import com.elvelia.bottle.biz.user.UserInfoFragment;

import java.util.List;

/*
* 首页导航
* */
public class NavFragment extends BaseFragment {

    /**
     * Set in setup, and every tab transaction runs on it, so setup must come before any doSelect.
     */
    private FragmentManager mFragmentManager;
    /**
     * Id of the view that tab fragments are added into.
     */
    private int mContainerId;

    @BindView(R.id.nav_item_match)
    NavigationButton mNavMatch;

    @BindView(R.id.nav_item_message)
    NavigationButton mNavMessage;

    @BindView(R.id.nav_item_show)
    NavigationButton mNavShow;

    @BindView(R.id.nav_item_dynamic)
    NavigationButton mNavDynamic;

    @BindView(R.id.nav_item_me)
    NavigationButton mNavUserInfo;

    /**
     * Null until the first doSelect; that null is how doSelect knows there is no old tab to
     * deselect.
     */
    private NavigationButton mCurrentNavButton;
    private OnNavigationReselectListener mOnNavigationReselectListener;

    public NavigationButton getmNavMatch() {
        return mNavMatch;
    }

    public interface OnNavigationReselectListener {
        void onReselect(NavigationButton navigationButton);
    }

    public void setup(Context context, FragmentManager fragmentManager, int containerId, OnNavigationReselectListener listener) {
        mContext = context;
        mFragmentManager = fragmentManager;
        mContainerId = containerId;
        mOnNavigationReselectListener = listener;
        // 清理
        clearOldFragment();
        // 添加默认Fragment
        doSelect(mNavMatch);
    }

    /**
     * Removes every fragment the manager already holds except this one, and uses commitNow so the
     * removals are finished before doSelect adds the default tab; nothing is committed when the
     * list is empty or holds only this fragment.
     */
    private void clearOldFragment() {
        FragmentTransaction trans = mFragmentManager.beginTransaction();
        boolean doCommit = false;
        List<Fragment> fragments = mFragmentManager.getFragments();
        if (trans != null && fragments != null && fragments.size() != 0) {
            for (Fragment fragment : fragments) {
                if (fragment != this && fragment != null) {
                    trans.remove(fragment);
                    doCommit = true;
                }
            }
            if (doCommit)
                trans.commitNow();
        }

    }

    @Override
    protected void initWidget(View root) {
        super.initWidget(root);
        // Each button gets its two icons, title and fragment class; the class name also becomes
        // the button's tag, used when its fragment is added.
        mNavMatch.init(R.drawable.tab_love_normal, R.drawable.tab_love_fill,
                R.string.tab_match, MatchBottleFragment.class);
        mNavMessage.init(R.drawable.tab_message_normal, R.drawable.tab_message_fill,
                R.string.tab_message, MessageFragment.class);
        mNavShow.init(R.drawable.tab_guanpei_normal, R.drawable.tab_guanpei_fill,
                R.string.tab_show, StarMatchFragment.class);
        mNavDynamic.init(R.drawable.tab_dynamic_normal, R.drawable.tab_dynamic_fill,
                R.string.tab_game, DynamicFragmentV2.class);
        mNavUserInfo.init(R.drawable.tab_me_normal, R.drawable.tab_me_fill,
                R.string.tab_me, UserInfoFragment.class);

    }

    @OnClick({R.id.nav_item_match,R.id.nav_item_message,R.id.nav_item_show,R.id.nav_item_dynamic,R.id.nav_item_me})
    public void onTabclick(View v){
        // The cast holds because the click annotation lists only the five NavigationButton ids.
        NavigationButton nav = (NavigationButton) v;
        doSelect(nav);
    }

    /**
     * Selecting the current button again only notifies the reselect listener and runs no
     * transaction; otherwise mCurrentNavButton is updated only after the swap has been queued.
     */
    public void doSelect(NavigationButton newNavButton) {
        NavigationButton oldNavButton = null;
        if (mCurrentNavButton != null) {
            oldNavButton = mCurrentNavButton;
            if (oldNavButton == newNavButton) {
                onReselect(oldNavButton);
                return;
            }
            oldNavButton.setSelected(false);
        }
        newNavButton.setSelected(true);
        doTabChanged(oldNavButton, newNavButton);
        mCurrentNavButton = newNavButton;
    }

    /**
     * Detaches the old tab's fragment, which stays in the manager, then either reattaches the new
     * tab's cached fragment or, on first use, instantiates its class with no arguments and adds it
     * under the class-name tag; commit is asynchronous, so the swap happens on a later main-thread
     * pass.
     */
    private void doTabChanged(NavigationButton oldNavButton, NavigationButton newNavButton) {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        if (oldNavButton != null) {
            if (oldNavButton.getFragment() != null) {
                fragmentTransaction.detach(oldNavButton.getFragment());
            }
        }
        if (newNavButton != null) {
            if (newNavButton.getFragment() == null) {
                Fragment fragment = Fragment.instantiate(mContext, newNavButton.getFragmentClass().getName(), null);
                fragmentTransaction.add(mContainerId, fragment, newNavButton.getTag());
                // Caching the instance on the button makes later selections reattach it instead of
                // creating another.
                newNavButton.setFragment(fragment);
            } else fragmentTransaction.attach(newNavButton.getFragment());
        }
        fragmentTransaction.commit();
    }

    /**
     * With no listener given to setup, a reselect does nothing.
     */
    private void onReselect(NavigationButton navigationButton) {
        if (mOnNavigationReselectListener != null) {
            mOnNavigationReselectListener.onReselect(navigationButton);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_nav;
    }
}
