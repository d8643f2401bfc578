/*
 * Tab title for MagicIndicator that switches between two colours on selection and scales between
 * 0.75 and full size as pages scroll.
 */
package com.peldevo.fm.views;

import android.content.Context;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * 选中时用选中色，页面移入时文字放大
 */
public class ScaleTransitionPagerTitleView extends AppCompatTextView implements IPagerTitleView {
    private static final float MIN_SCALE = 0.75f;
    private int normalColor;
    private int selectedColor;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    @Override
    public void onSelected() {
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected() {
        setTextColor(normalColor);
    }

    @Override
    public void onEnter(float percent) {
        // percent runs from 0 to 1 as the page enters: 0 gives 0.75, 0.5 gives 0.875, 1 gives full
        // size.
        setScale(MIN_SCALE + (1 - MIN_SCALE) * percent);
    }

    @Override
    public void onLeave(float percent) {
        // Mirror of onEnter: percent 0 keeps full size, 1 shrinks to 0.75.
        setScale(1 - (1 - MIN_SCALE) * percent);
    }

    private void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }
}
