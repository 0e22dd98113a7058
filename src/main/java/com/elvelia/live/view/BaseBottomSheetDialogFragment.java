package com.elvelia.live.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Base of the live room's bottom sheets: it inflates getLayoutResId() into rootView, sets
 * mBehavior to the sheet's behaviour and then calls initView. With setShowHeight(true) the sheet
 * opens fully expanded instead of at its peek height.
 */
public abstract class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {
    protected Context mContext;
    protected View rootView;
    protected BottomSheetBehavior<View> mBehavior;
    private boolean showHeight;

    public abstract int getLayoutResId();

    public abstract void initView(Bundle savedInstanceState);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        rootView = LayoutInflater.from(dialog.getContext()).inflate(getLayoutResId(), null);
        dialog.setContentView(rootView);
        mBehavior = BottomSheetBehavior.from((View) rootView.getParent());
        initView(savedInstanceState);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (showHeight) {
            mBehavior.setSkipCollapsed(true);
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public void setShowHeight(boolean showHeight) {
        this.showHeight = showHeight;
    }
}
