/*
 * Checks the station screen started with a DataRadioStation as station_bean. It must show both tab
 * titles and the first day's page; tapping the second tab must move the pager to page 1 with
 * today's text, and the toolbar's image button must finish the activity.
 */
package com.peldevo.fm.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.peldevo.fm.StandInTest;
import com.peldevo.fm.station.DataRadioStation;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class EchoingActTest extends StandInTest {
    @Test
    public void showsTheStationsTwoDaysUnderTabs() throws Exception {
        DataRadioStation station = new DataRadioStation();
        station.name = "经典音乐台";
        EchoingAct echo = start(EchoingAct.class, new Intent(RuntimeEnvironment.getApplication(), EchoingAct.class).putExtra("station_bean", station));
        View screen = echo.getWindow().getDecorView();
        assertTrue(texts(screen).containsAll(java.util.List.of("昨 天", "今 天", "经典音乐台 · 昨天")));
        click(echo.magicIndicator, "今 天");
        waitFor(() -> texts(screen).contains("经典音乐台 · 今天"));
        assertEquals(1, echo.mViewPager.getCurrentItem());
        // The toolbar's navigation icon is an ImageButton child, so clicking every ImageButton
        // presses it.
        for (int i = 0; i < echo.mToolBar.getChildCount(); i++) {
            if (echo.mToolBar.getChildAt(i) instanceof ImageButton) {
                echo.mToolBar.getChildAt(i).performClick();
            }
        }
        assertTrue(echo.isFinishing());
    }
}
