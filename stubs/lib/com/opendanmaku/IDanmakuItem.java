// Stand-in for opendanmaku's IDanmakuItem: one scrolling comment a danmaku view draws.
package com.opendanmaku;

import android.graphics.Canvas;

public interface IDanmakuItem {
    void doDraw(Canvas canvas);

    void setTextSize(int textSize);

    void setTextColor(int textColor);

    void setStartPosition(int x, int y);

    void setSpeedFactor(float factor);

    float getSpeedFactor();

    boolean isOut();

    void release();

    int getWidth();

    int getHeight();

    int getCurrX();

    int getCurrY();

    boolean willHit(IDanmakuItem item);
}
