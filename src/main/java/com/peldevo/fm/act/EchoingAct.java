/*
 * Shows two swipeable pages for one station passed in through the starting Intent, with a tab
 * strip above them. onCreate sets up the toolbar and status bar and reads the station. It then
 * tints the back arrow, builds the tab strip and fills the ViewPager with two FragmentDay pages.
 * Tab titles and pages line up by index: tab 0 ("昨 天") selects the first page, created with 1, and
 * tab 1 ("今 天") selects the second, created with 2. ViewPagerHelper keeps the tab strip and the
 * pager in step in both directions.
 */
package com.peldevo.fm.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.BarUtils;
import com.peldevo.fm.station.DataRadioStation;
import com.peldevo.fm.station.FragmentDay;
import com.peldevo.fm.station.MyFragmentPageAdapter;
import com.peldevo.fm.utils.StatusBarUtil;
import com.peldevo.fm.views.ScaleTransitionPagerTitleView;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import com.peldevo.fm.R;

/**
 * 回声详情
 */
public class EchoingAct extends AppCompatActivity {
    public Toolbar mToolBar;
    public Activity activity;
    public MagicIndicator magicIndicator;
    public ViewPager mViewPager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.echoing_activity);

        mToolBar = findViewById(R.id.tool_bar);
        mViewPager = findViewById(R.id.view_pager);
        magicIndicator = findViewById(R.id.magic_indicator);

        mToolBar.setTitle("");
        StatusBarUtil.hideSystemNavigationBar(this);
        // 改变状态栏内容颜色 true为黑色字体 false为白色
        StatusBarUtil.setStatusBarDarkText(this, true);
        BarUtils.setStatusBarColor(this, getResources().getColor(R.color.white_ECECEC));
        // setSupportActionBar must come before the getSupportActionBar calls below, because until
        // then there is no action bar to configure.
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mToolBar.setNavigationOnClickListener(this::onNavigationClick);

        Intent intent = getIntent();
        // The station is null if the extra is missing, and it is handed unchanged to both pages.
        DataRadioStation station = intent.getParcelableExtra("station_bean");
        // This runs after setSupportActionBar because it replaces the home-as-up icon of the
        // action bar installed there.
        setToolbarCustomTheme();
        // The tab strip is bound to the pager here and the pager gets its adapter a few lines
        // below; the title list and the fragment list must keep the same length and order so that
        // titles match pages.
        initMagicIndicator();
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fmList = new ArrayList<Fragment>();
        fmList.add(new FragmentDay(1, station));
        fmList.add(new FragmentDay(2, station));
        MyFragmentPageAdapter adapter = new MyFragmentPageAdapter(fm, fmList);
        mViewPager.setAdapter(adapter);
    }

    /**
     * The toolbar's back arrow closes the screen.
     */
    private void onNavigationClick(View v) {
        finish();
    }

    private void initMagicIndicator() {
        final List<String> siteList = new ArrayList<String>();
        siteList.add("昨 天");
        siteList.add("今 天");

        magicIndicator.setBackgroundResource(R.color.colorAccent);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setSmoothScroll(true);
        // With adjust mode on, the titles are spread across the width of the strip.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Returns the number of titles, 2 here, which must equal the number of pages in
                // the adapter.
                return siteList == null ? 0 : siteList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
                titleView.setText(siteList.get(index));
                titleView.setTextSize(18); //每个文字大小
                titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
                // Normal and selected colors are the same, so the title color does not change when
                // a tab becomes selected.
                titleView.setNormalColor(Color.RED); //未选择状态的颜色
                titleView.setSelectedColor(Color.RED); //选中状态颜色
                // Tapping a title moves the pager to the same index, and the binding then moves
                // the indicator along with it.
                titleView.setOnClickListener(v -> switchToPage(index, v));
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed width set below rather than at the
                // title's width. Worked sizes: 6dp high, 10dp wide, with a 3dp radius that is half
                // the height, so the ends are fully rounded.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);  //固定图标宽度
                indicator.setLineHeight(UIUtil.dip2px(context, 6)); //指示头条的高度
                indicator.setLineWidth(UIUtil.dip2px(context, 10));  //指示头条的宽度
                indicator.setRoundRadius(UIUtil.dip2px(context, 3));  //圆角
                // The two interpolators move the line's leading and trailing edges at different
                // rates during a page swipe.
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(Color.parseColor("#ff4a42")); //指示器的颜色
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Registers pager listeners so that page scrolls and selections drive the indicator.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    private void switchToPage(int index, View v) {
        mViewPager.setCurrentItem(index);
    }

    /**
     * Loads the back icon and tints it with colorAccent using SRC_ATOP, so the icon keeps its
     * shape and alpha but takes the accent color. It then installs the icon as the home-as-up
     * indicator. If either the drawable or the action bar is null, nothing changes.
     */
    public void setToolbarCustomTheme() {
        Drawable navigationIcon = ContextCompat.getDrawable(this, com.peldevo.fm.R.drawable.abc_ic_ab_back_material);
        if (navigationIcon != null) {
            navigationIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeAsUpIndicator(navigationIcon);
            }
        }
    }

}
