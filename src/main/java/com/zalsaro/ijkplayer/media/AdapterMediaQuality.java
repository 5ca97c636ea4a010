/*
 * Adapter for the player's media quality choices. selectQuality clears every selected flag, marks
 * the entry whose quality equals qn, and refreshes the list. getView shows each entry's name and
 * selected state in a row that is reused when one is available.
 */
package com.zalsaro.ijkplayer.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlano.R;

/**
 * 播放界面的media 选择
 */
public class AdapterMediaQuality extends BaseListAdapter<MediaQualityInfo> {

    public AdapterMediaQuality(Context context) {
        super(context);
    }

    private void deselectAll() {
        for (MediaQualityInfo quality : mDataList) {
            if (quality.isSelected()) {
                quality.setSelected(false);
            }
        }
    }

    /**
     * Only the first entry whose quality matches is used. If none matches, or the match is already
     * selected, nothing changes and the list is not refreshed.
     */
    public void selectQuality(int qn) {
        for (MediaQualityInfo quality : mDataList) {
            if (quality.getQuality() == qn) {
                if (!quality.isSelected()) {
                    deselectAll();
                    quality.setSelected(true);
                    notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // The row is inflated only when there is no recycled view. Passing false leaves
            // attaching the row to the ListView.
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_media_quality, viewGroup, false);
        }
        TextView textView = (TextView) view.findViewById(R.id.tv_media_quality);
        textView.setText(mDataList.get(i).getName());
        // The selected state lets the TextView's state-based styling highlight the current
        // quality.
        textView.setSelected(mDataList.get(i).isSelected());
        return view;
    }
}
