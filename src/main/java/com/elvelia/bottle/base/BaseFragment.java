/*
 * Gives BaseSupportFragment its view by inflating the subclass's layout without attaching it to
 * the container; findView then searches mRoot.
 */
package com.elvelia.bottle.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A BaseSupportFragment whose view is the layout given by getLayoutId().
 */
public abstract class BaseFragment extends BaseSupportFragment {

    protected abstract int getLayoutId();

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    protected View findView(int id) {
        return mRoot.findViewById(id);
    }
}
