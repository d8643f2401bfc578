// Stand-in for the MagicIndicator library: the mark under the titles, moving from one title to the next.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

public interface IPagerIndicator {
    void onPageScrolled(View from, View to, float offset);
}
