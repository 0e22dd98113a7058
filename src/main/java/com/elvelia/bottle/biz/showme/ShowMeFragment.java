/*
 * Supplies the fragment_dynamic_showme layout to BaseFragment and leaves every lifecycle, data and
 * widget hook empty, so the screen shows only what that layout declares.
 */
package com.elvelia.bottle.biz.showme;

import android.view.View;

import com.elvelia.bottle.R;
import com.elvelia.bottle.base.BaseFragment;

public class ShowMeFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dynamic_showme;
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initWidget(View rootView) {

    }



}
