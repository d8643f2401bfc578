/*
 * List adapter binding each HelpSleep to item_help_sleep: tv_name shows the track name, with 播放中
 * appended while the play flag is set, so a changed flag shows only once the item is bound again.
 */
package com.peldevo.fm.station;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.peldevo.fm.R;
import com.peldevo.fm.wxapi.HelpSleep;

import java.util.List;

public class SleepAdapter extends BaseQuickAdapter<HelpSleep, BaseViewHolder> {
    public SleepAdapter(List<HelpSleep> data) {
        super(R.layout.item_help_sleep, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, HelpSleep item) {
        holder.setText(R.id.tv_name, item.isPlay() ? item.getName() + "  播放中" : item.getName());
    }
}
