/*
 * One page of a station's two-day pager: a centred TextView with the station name and a day label.
 * Any day value other than 1, not only 2, is labelled 今天.
 */
package com.peldevo.fm.station;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * 电台某一天的页面：1 昨天，2 今天
 */
public class FragmentDay extends Fragment {
    private final int day;
    private final DataRadioStation station;

    public FragmentDay(int day, DataRadioStation station) {
        this.day = day;
        this.station = station;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setText(station.name + " · " + (day == 1 ? "昨天" : "今天"));
        return textView;
    }
}
