/*
 * Hosts a three-page settings screen: a ViewPager and a CommonTabLayout are kept in step, so
 * choosing a tab moves the pager and swiping a page moves the tab. onCreate inflates the layout
 * and binds the view fields, then initWidget builds the tab entries from mTitles and the fragment
 * list that MyAdapter serves. The back view closes the activity. The profile view opens
 * GuanPeiProfileActivity with the current user's id. Activity results are passed on to each
 * attached fragment, so the pages can handle results for requests they start.
 */
package com.elvelia.bottle.biz.guanpei;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.elvelia.bottle.App;
import com.elvelia.bottle.R;
import com.elvelia.bottle.biz.bean.UserInfo;
import com.elvelia.bottle.biz.wishbottle.TabEntity;
import com.elvelia.bottle.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class GuanpeiSettingActivity extends AppCompatActivity {

    private Context mContext;
    private App app;

    @BindView(R.id.backBtn)
    View backBtn;
    @BindView(R.id.tablayout)
    CommonTabLayout tabLayout;
    @BindView(R.id.viewpager_dynamic)
    ViewPager viewPager;
    @BindView(R.id.myProfile)
    View myProfile;

    /**
     * Tab labels, matched to fragments by index: tab i selects page i. This order must match the
     * order in which initWidget adds the fragments.
     */
    private String[] mTitles = {"基本资料", "择偶条件", "徽章认证"};
    /**
     * Filled once in initWidget, with one entry per title, before it is handed to the tab layout.
     */
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Backs MyAdapter. It is created in initWidget before the adapter is attached, because the
     * adapter reads it on demand.
     */
    private List<Fragment> list;
    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusColor(this, false, true, R.color.white);
        setContentView(R.layout.activity_guanpei_setting);
        mContext = this;
        app = (App) getApplication();
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout. initWidget must follow binding, because it uses the bound fields.
        ButterKnife.bind(this);

        initWidget();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void initWidget() {

        // Three titles give three TabEntity objects, for tab positions 0, 1 and 2.
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i]));
        }

        list = new ArrayList<>();
        list.add(new GuanpeiSettingFragment());
        list.add(new GuanpeiSettingFragmentAnother());
        list.add(new GuanpeiSettingFragmentBadge());
        // The adapter holds no copy of the list. getItem and getCount read the list field, so the
        // list must be filled before setAdapter.
        adapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        tabLayout.setTabData(mTabEntities);

        // The tab and pager listeners point at each other: a tab tap sets the pager item, and a
        // page change sets the current tab. Reselecting a tab does nothing.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        myProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user info is read from App when the view is clicked, not when the screen is
                // created, so the uid is whatever user App holds at that moment.
                UserInfo userInfo = app.getUserInfo();
                Intent intent = new Intent(mContext, GuanPeiProfileActivity.class);
                intent.putExtra("uid", userInfo.getId());
                startActivity(intent);
            }
        });

    }

    public void initData() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every fragment the support manager holds gets each result, whatever its request code, so
        // each page must check the codes itself. Null entries in the returned list are skipped.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when its manager has no fragment yet for that
     * position. The list therefore supplies the first instance of each page.
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            // The page count follows the list size, three here, which must equal the number of tab
            // titles.
            return list.size();
        }
    }

}
