/*
 * A text item that scrolls right to left on a canvas. measure() builds two StaticLayouts from the
 * same text: a black outline and a coloured fill, both as wide as the text. Each doDraw() paints
 * both at the current position, records the canvas size and moves the item left by the base speed
 * times its own factor. isOut() and willHit() read that position, the measured width and the
 * recorded canvas width. The base speed is static, so changing it changes every item at once.
 */
package com.elvelia.bottle.biz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.opendanmaku.IDanmakuItem;

public class DanmakuItem implements IDanmakuItem {
    private int mCurrX;
    private int mCurrY;
    private int mContentWidth;
    private int mContentHeight;

    /**
     * Canvas size recorded by doDraw(); it stays 0 until the first draw, and willHit() compares
     * against the width.
     */
    private int mContainerWidth;
    private int mContainerHeight;

    private SpannableString mContent;

    /**
     * Per-item speed multiplier: each doDraw() moves the item sBaseSpeed * mFactor pixels.
     */
    private float mFactor;

    private static int sBaseSpeed = 3;

    private int mTextSize;
    private int mTextColor = Color.WHITE;

    private Context mContext;

    private StaticLayout staticLayout;
    private StaticLayout borderStaticLayout;
    /**
     * Shared by all items. Each measure() copies it and sets the copy's text size to that item's size.
     */
    private static TextPaint strokePaint = new TextPaint();
    static {
        strokePaint.setARGB(255, 0, 0, 0); // 255表示不透明
        strokePaint.setStyle(Paint.Style.STROKE); // 描边
        strokePaint.setStrokeWidth(4); // 描边宽度
        strokePaint.setAntiAlias(true); // 抗锯齿
    }
    /**
     * textColor is a colour resource id and textSize is in dp. The setters call measure() only for
     * positive values, so the final measure() makes sure the layouts match the settled colour and
     * size in every case.
     */
    public DanmakuItem(Context context, SpannableString content, int currX, int currY, int textColor, int textSize, float speedFactor) {
        mContext = context;
        mContent = content;
        mCurrX = currX;
        mCurrY = currY;

        setTextColor(textColor);
        setTextSize(textSize);

        mFactor = speedFactor;

        measure();
    }

    /**
     * Passes 0 for colour and size, which gives white text at 12dp with speed factor 1.0.
     */
    public DanmakuItem(Context context, CharSequence content, int currX) {
        this(context, new SpannableString(content), currX, 0, 0, 0, 1.0f);
    }

    public DanmakuItem(Context context, CharSequence content, int currX, int currY) {
        this(context, new SpannableString(content), currX, currY, 0, 0, 1.0f);
    }

    /**
     * Layout width is the measured text width truncated to an int plus 1, so fractional widths are
     * not clipped (57.4 gives 58). The outline layout is sized with the fill paint, so both wrap
     * identically.
     */
    private void measure() {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(mTextColor);
        textPaint.setTextSize(mTextSize);
        TextPaint borderPaint = new TextPaint(strokePaint);
        borderPaint.setTextSize(mTextSize);
        mContentHeight = getFontHeight(textPaint);
        staticLayout = new StaticLayout(mContent, textPaint, (int)Layout.getDesiredWidth(mContent, 0,
                mContent.length(), textPaint) + 1, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        mContentWidth = staticLayout.getWidth();
        borderStaticLayout = new StaticLayout(mContent, borderPaint, (int)Layout.getDesiredWidth(mContent, 0,
                mContent.length(), textPaint) + 1, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
    }

    @Override
    public void doDraw(Canvas c) {
        int w = c.getWidth();
        int h = c.getHeight();
        if (w != mContainerWidth || h != mContainerHeight) {
            mContainerWidth = w;
            mContainerHeight = h;
        }
        c.save();
        c.translate(mCurrX, mCurrY);
        // The outline is drawn first so the fill covers its inner half and only the outer edge
        // shows.
        borderStaticLayout.draw(c);
        staticLayout.draw(c);
        c.restore();

        // The compound assignment truncates: at speed 3 and factor 1.5, x=100 becomes (int)95.5 =
        // 95.
        mCurrX -= (sBaseSpeed * mFactor);

    }

    @Override
    public void setTextSize(int textSize) {
        // Converts dp to px, for example 16dp at density 2 gives 32px. A size of 0 or below falls
        // back to 12dp without re-measuring here; the constructor's measure() covers that case.
        if (textSize > 0) {
            mTextSize = dip2px(mContext, textSize);
            measure();
        }else {
            mTextSize = dip2px(mContext, 12);
        }
    }

    @Override
    public void setTextColor(int textColor) {
        // A value of 0 or below leaves the current colour, which is white by default, unchanged.
        if (textColor > 0) {
            mTextColor = mContext.getResources().getColor(textColor);
            measure();
        }
    }

    @Override
    public void setStartPosition(int x, int y) {
        mCurrX = x;
        mCurrY = y;
    }

    @Override
    public void setSpeedFactor(float factor) {
        mFactor = factor;
    }

    @Override
    public float getSpeedFactor() {
        return mFactor;
    }

    @Override
    public boolean isOut() {
        // True only once the right edge has passed the left edge: with width 80, x=-81 is out and
        // x=-80 is not.
        return mCurrX < 0 && Math.abs(mCurrX) > mContentWidth;
    }

    @Override
    public void release() {
        mContext = null;
    }

    @Override
    public int getWidth() {
        return mContentWidth;
    }

    @Override
    public int getHeight() {
        return mContentHeight;
    }

    @Override
    public int getCurrX() {
        return mCurrX;
    }

    @Override
    public int getCurrY() {
        return mCurrY;
    }

    /**
     * item is the item ahead. It counts as a hit while that item's right edge is still past the
     * container's right edge. Otherwise, and only when this item is faster, the code compares how
     * far this item travels while the front item leaves against the container width. Example:
     * front x=100, width 50, factor 1, base 3 gives 150/3 = 50 draws; at factor 2 this item covers
     * 2*3*50 = 300px, which is not more than a 720px width, so there is no hit.
     */
    @Override
    public boolean willHit(IDanmakuItem item) {
        // case 1: Item在最右边还没有显示完全
        if (item.getWidth() + item.getCurrX() > mContainerWidth) {
            return true;
        }
        // case 2: 前面的弹幕速度不慢于自己
        if ((item.getSpeedFactor() >= mFactor)) {
            return false;
        }
        // case3: Item已经全部显示出来，只需判断当前速度的条件下，会不会出现追尾
        else {
            // 前面的弹幕走完剩余路程的时间
            float theTimeBeforeMeetFrontDanmaku = (item.getCurrX() + item.getWidth()) / (item.getSpeedFactor() * sBaseSpeed);
            // 在这段时间内自己的弹幕走过的路程
            float theDistanceOfItemDanmakuInTime = mFactor * sBaseSpeed * theTimeBeforeMeetFrontDanmaku;
            return theDistanceOfItemDanmakuInTime > mContainerWidth;
        }
    }

    /**
     * 获得基本速度，即每次绘制时弹幕移动的基本像素数
     * @return base speed
     */
    public static int getBaseSpeed() {
        return sBaseSpeed;
    }

    /**
     * 设置基本速度，同getBaseSpeed()的注释
     * @param speed
     */
    public static void setBaseSpeed(int speed) {
        sBaseSpeed = speed;
    }

    /**
     * dip转换px
     */
    private static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 13dp at density 1.5 is 19.5,
        // which becomes 20.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据TextPaint 得到fontheight
     */
    private static int getFontHeight(TextPaint textPaint) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Height runs from the font's top to its descent, rounded up, plus 2px of padding.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }
}
