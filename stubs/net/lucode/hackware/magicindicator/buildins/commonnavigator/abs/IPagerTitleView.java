// Stand-in for the MagicIndicator library: a title view, told when its page is selected or scrolled to.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected();

    void onDeselected();

    /** Its page comes in: percent runs from 0 to 1. */
    void onEnter(float percent);

    /** Its page goes out: percent runs from 0 to 1. */
    void onLeave(float percent);
}
