/*
 * Hosts the user's bottles as two swipeable pages under a matching tab bar: wishes made and
 * bottles picked up. initWidget creates two MyBottleFragment instances typed "self" and "get", in
 * the same order as the tab entries, and hands them to a pager adapter that reads the shared list.
 * Tab clicks move the pager and page changes move the tab, keeping the two in step. Each fragment
 * loads its own data.
 */
package com.elvelia.bottle.biz.wishbottle;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.elvelia.bottle.BasicActivity;
import com.elvelia.bottle.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 心愿瓶子
 */
public class MyBottleActivity extends BasicActivity {

    @BindView(R.id.viewpager_dynamic)
    ViewPager       viewPager;
    @BindView(R.id.tablayout)
    CommonTabLayout tabLayout;

    /**
     * The tab order must match the fragment order in list, because tabs and pages are linked only
     * by position.
     */
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<CustomTabEntity>() {
        {
            add(new TabEntity("已许愿"));
            add(new TabEntity("已领取"));
        }
    };

    private List<Fragment> list;
    private MyAdapter      adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bottle);
        setTitle("我的心愿");

        ButterKnife.bind(this);

        initWidget();
        initData();
    }

    protected void initWidget() {
        list = new ArrayList<>();
        MyBottleFragment createFragment = new MyBottleFragment();
        MyBottleFragment getFragment = new MyBottleFragment();

        // The type decides which user list each page requests; any value other than "self" selects
        // the second request.
        createFragment.setType("self");
        getFragment.setType("get");

        list.add(createFragment);
        list.add(getFragment);

        // list must be filled before the adapter is set, because getCount and getItem read it
        // directly.
        adapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setTabData(mTabEntities);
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
                // Mirrors onTabSelect so that swiping also updates the highlighted tab.
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initData() {

    }

    class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return list.get(i);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }
}
