/*
 * Fills MyBottleActivity's pager and tab fields from the views with those ids, searching the decor
 * view when only the activity is given. A lookup throws an exception naming the field if the id is
 * absent or the view has another class. unbind nulls the target before the fields, so calling it
 * twice throws.
 */
package com.elvelia.bottle.biz.wishbottle;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.tablayout.CommonTabLayout;
import com.elvelia.bottle.R;

public class MyBottleActivity_ViewBinding implements Unbinder {
    private MyBottleActivity target;

    public MyBottleActivity_ViewBinding(MyBottleActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public MyBottleActivity_ViewBinding(MyBottleActivity target, View source) {
        this.target = target;

        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager_dynamic, "field 'viewPager'", ViewPager.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tabLayout'", CommonTabLayout.class);
    }

    @Override
    public void unbind() {
        MyBottleActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;
        target.tabLayout = null;
    }
}
