/*
 * Fragment base with a fixed view setup: onCreateView asks the subclass for its root view, keeps
 * it in mRoot, binds ButterKnife fields to it, then runs the initWidget and initData hooks in that
 * order. The host context is held only between attach and detach. The ButterKnife binding is
 * released in onDestroy. Clicks routed to onClick are passed on to the overridable widgetClick.
 */
package com.elvelia.bottle.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class BaseSupportFragment extends Fragment {

    protected Context mContext;
    protected View mRoot;
    private Unbinder mUnBinder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reset to null in onDetach, so mContext is only usable while the fragment is attached.
        this.mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mContext = null;
    }

    // 获取设置的布局
    protected abstract View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void initWidget(View root) {

    }

    protected void initData(){

    }

    protected void threadDataInited(){}

    public void onClick(View view) {
        widgetClick(view);
    }

    /**
     * 相对于Activity的界面载入
     *
     * @param inflater 转换器
     * @param container 容器
     * @param savedInstanceState 意外监察
     * @return view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflaterView(inflater, container, savedInstanceState);
        mRoot = root;
        // Binding must come before initWidget so that annotated fields are already set when
        // subclasses use them there.
        mUnBinder = ButterKnife.bind(this, root);
        initWidget(root);
        initData();

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null when onCreateView never ran, so the check avoids unbinding a binding that was never
        // made.
        if (mUnBinder != null)
            mUnBinder.unbind();
    }

    protected  void widgetClick(View view){}
}
