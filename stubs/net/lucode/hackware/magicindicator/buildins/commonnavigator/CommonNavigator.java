// Stand-in for the MagicIndicator library: a row of the adapter's titles with its indicator under them.
// In adjust mode the titles share the width; otherwise the row scrolls so that the selected title stands
// at the pivot.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class CommonNavigator extends HorizontalScrollView {
    private final FrameLayout content;
    private final LinearLayout titles;
    private IPagerIndicator indicator;
    private float scrollPivotX = 0.5f;
    private boolean smoothScroll;
    private boolean adjustMode;

    public CommonNavigator(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        content = new FrameLayout(context);
        titles = new LinearLayout(context);
        content.addView(titles, new FrameLayout.LayoutParams(-1, -1));
        addView(content, new LayoutParams(-1, -1));
    }

    public void setScrollPivotX(float scrollPivotX) {
        this.scrollPivotX = scrollPivotX;
    }

    public void setSmoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
        setFillViewport(adjustMode);
    }

    /**
     * The titles and the indicator are built at once from the adapter. This stub's adapter cannot
     * notify the navigator, so later changes show only after another setAdapter, whereas the
     * library's adapter has notifyDataSetChanged.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        titles.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.addView((View) adapter.getTitleView(getContext(), i), adjustMode
                    ? new LinearLayout.LayoutParams(0, -1, 1) : new LinearLayout.LayoutParams(-2, -1));
        }
        if (indicator != null) {
            content.removeView((View) indicator);
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator != null) {
            content.addView((View) indicator, new FrameLayout.LayoutParams(-1, -1));
        }
        onPageSelected(0);
    }

    public void onPageSelected(int position) {
        for (int i = 0; i < titles.getChildCount(); i++) {
            IPagerTitleView title = (IPagerTitleView) titles.getChildAt(i);
            if (i == position) {
                title.onSelected();
            } else {
                title.onDeselected();
            }
        }
        onPageScrolled(position, 0);
        View selected = titles.getChildAt(position);
        if (!adjustMode && selected != null) {
            int x = selected.getLeft() + selected.getWidth() / 2 - (int) (getWidth() * scrollPivotX);
            if (smoothScroll) {
                smoothScrollTo(x, 0);
            } else {
                scrollTo(x, 0);
            }
        }
    }

    /**
     * Here the row scrolls only in onPageSelected, unlike the library's navigator, which by
     * default also scrolls the row to follow a drag.
     */
    public void onPageScrolled(int position, float offset) {
        View from = titles.getChildAt(position);
        if (from == null) {
            return;
        }
        View to = titles.getChildAt(Math.min(position + 1, titles.getChildCount() - 1));
        ((IPagerTitleView) from).onLeave(offset);
        if (to != from) {
            ((IPagerTitleView) to).onEnter(offset);
        }
        if (indicator != null) {
            indicator.onPageScrolled(from, to, offset);
        }
    }
}
