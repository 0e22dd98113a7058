/*
 * A tab button view that inflates an icon, a title and a dot into itself, keeps the normal and
 * selected icon ids, and carries a fragment class, a cached fragment instance and a tag taken from
 * the class name. init(int, int, int, Class) must run before selection changes, because
 * setSelected swaps in the stored icon ids. Selection state is pushed down to the icon and title,
 * and the icon plays a scale animation on selection, except for the very first selection tracked
 * by a static flag shared by all instances.
 */
package com.elvelia.bottle.nav;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.fragment.app.Fragment;

import com.elvelia.bottle.R;
import com.elvelia.bottle.utils.DensityUtils;

public class NavigationButton extends FrameLayout {

    private ImageView mIconView;
    private TextView mTitleView;
    private TextView mDot;

    //首次选中后置为 true，此后再选中时播放动画
    public static Boolean firstSelectedFlag = false;

    /**
     * Stored by init(int, int, int, Class) for setSelected; both are 0 until then.
     */
    private int normalId;
    private int selectedId;

    /**
     * 点按时要切换的 Fragment
     */
    private Class<?> mFragmentClass;
    /**
     * Created and set by NavFragment on the tab's first selection.
     */
    private Fragment mFragment = null;
    /**
     * Set in init to the fragment class name and returned by getTag.
     */
    private String mTag;

    public NavigationButton(@NonNull Context context) {
        super(context);
        init();
    }



    public NavigationButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NavigationButton(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public NavigationButton(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Runs from every constructor; inflating with attachToRoot true makes the layout's children
     * children of this FrameLayout, so findViewById finds them here.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_nav_item, this, true);
        mIconView = findViewById(R.id.nav_iv_icon);
        mTitleView = findViewById(R.id.nav_tv_title);
        mDot = findViewById(R.id.nav_tv_dot);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        mIconView.setSelected(selected);
        mTitleView.setSelected(selected);
        if (selected) { //未选中转选中
            // The flag is static, so only the first selection of any button after the class loads
            // skips the animation.
            if (firstSelectedFlag) {//第一次以后设置为选中
                mIconView.setImageResource(selectedId);
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.oncescale);
                mIconView.startAnimation(animation);
            } else {
                mIconView.setImageResource(selectedId);
                firstSelectedFlag = true;
            }
        } else { //选中转未选中
            mIconView.setImageResource(normalId);
        }
    }

    /**
     * 根据未读消息数，显示或隐藏红色圆点
     */
    public void showRedDot(int num) {
        // GONE rather than INVISIBLE, so the hidden dot takes no layout space; zero or negative
        // counts hide it.
        mDot.setVisibility(num>0 ? View.VISIBLE : View.GONE);
    }

    public void init(@DrawableRes int normalIconResId, @DrawableRes int selectedIconResId,
                     @StringRes int titleResId, Class<?> clx) {
        mIconView.setImageResource(normalIconResId);
        mTitleView.setText(titleResId);
        mFragmentClass = clx;
        normalId = normalIconResId;
        selectedId = selectedIconResId;
        // Two buttons given the same fragment class would share this tag.
        mTag = clx.getName();
    }

    public void setIconSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = mIconView.getLayoutParams();
        // width and height are taken in dp and converted to pixels.
        layoutParams.width = DensityUtils.dp2px(getContext(), width);
        layoutParams.height = DensityUtils.dp2px(getContext(), height);
        mIconView.setLayoutParams(layoutParams);
    }

    public Class<?> getFragmentClass() {
        return mFragmentClass;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    /**
     * Returns the class-name string instead of any object stored with setTag.
     */
    @Override
    public String getTag() {
        return mTag;
    }

}
