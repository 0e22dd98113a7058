/*
 * Membership screen: a ViewPager of VipFragment pages under a sliding tab strip, plus back and
 * purchase buttons. onCreate reads the "index" string and "charge_index" int extras before
 * initWidget. initWidget uses them to choose which fragment receives the charge index and which
 * tab starts selected. MyAdapter takes its pages from list and its titles from titles, both by
 * position.
 */
package com.elvelia.bottle.biz.user;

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

import com.flyco.tablayout.SlidingScaleTabLayout;
import com.elvelia.bottle.R;
import com.elvelia.bottle.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class VipActivity extends AppCompatActivity {

    @BindView(R.id.backBtn)
    View backBtn;

    @BindView(R.id.firstBuy)
    View firstBuy;

    private MyAdapter adapter;

    @BindView(R.id.tablayout)
    SlidingScaleTabLayout tabLayout;

    @BindView(R.id.viewpager)
    ViewPager viewPager;

    /**
     * Pages served by MyAdapter; filled in initWidget before the adapter is attached.
     */
    private List<Fragment> list;
    /**
     * Tab titles read by getPageTitle at the same position as the page.
     */
    private String[] titles = {"会员圈子特权", "超级会员"};
    /**
     * Holds the caller's tab index as a string; getStringExtra returns null when the extra is
     * absent, and later steps check for that.
     */
    private String index = "";
    /**
     * Defaults to -1 when the caller sends no charge_index extra.
     */
    private int chargeIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusColor(this, false, true, R.color.white);
        setContentView(R.layout.activity_vip);
        ButterKnife.bind(this);
        index = getIntent().getStringExtra("index");
        chargeIndex = getIntent().getIntExtra("charge_index", -1);
        initWidget();
        initData();
    }

    protected void initWidget() {
        list = new ArrayList<>();
        VipFragment vipFragment = new VipFragment();
        vipFragment.setCurrentType("vip");
        VipFragment vipSuperFragment = new VipFragment();
        vipSuperFragment.setCurrentType("vip_super");

        // "0" sends the charge index to the vip fragment and "1" to the super fragment; any other
        // value, or null, leaves both unchanged. For example, VisitMeActivity sends "0" and 5, so
        // vipFragment gets 5.
        if (index != null) {
            if (index.equals("0")) {
                vipFragment.setChargeIndex(chargeIndex);
            } else if (index.equals("1")) {
                vipSuperFragment.setChargeIndex(chargeIndex);
            }
        }
        list.add(vipFragment);
        // The adapter reads list and titles when the pager asks for pages, so list must be filled
        // before this call.
        adapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // The tab strip builds its tabs from the pager's adapter, so it must come after
        // setAdapter.
        tabLayout.setViewPager(viewPager);
        // index must be a numeric string here, because Integer.parseInt throws on anything else;
        // "0" selects the first tab.
        if (index != null)
            tabLayout.setCurrentTab(Integer.parseInt(index));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        firstBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the charge screen with no extras.
                Intent intent = new Intent(VipActivity.this, AccountChargeActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initData() {
    }

    /**
     * Pager adapter backed by the activity's list and titles fields; FragmentPagerAdapter keeps
     * pages it has created in the given FragmentManager.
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
            return list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

}
