/*
 * Fragment that inflates the vip_charge_item layout and otherwise adds no behavior: its widget,
 * data and resume hooks do nothing extra, and setCurrentType only stores a string whose default is
 * empty.
 */
package com.elvelia.bottle.biz.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvelia.bottle.R;
import com.elvelia.bottle.base.BaseSupportFragment;

public class ChargeItemFragment extends BaseSupportFragment {

    private String currentType = "";

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the XML root's layout_ attributes are not turned into
        // layout params here.
        return View.inflate(getActivity(), R.layout.vip_charge_item, null);
    }

    public void setCurrentType(String value) {
        currentType = value;
    }

    @Override
    protected void initWidget(View root) {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
