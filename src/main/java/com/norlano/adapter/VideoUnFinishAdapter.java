/*
 * Lists unfinished downloads with a name, a progress bar, a status line, the size and a delete
 * control. Each bind inflates a new row, so every row starts from the layout's defaults and only
 * what the entity sets is changed. Edit mode swaps the delete button for a checkbox. A confirmed
 * delete hands a one-element list to the OnClickDeleteListener; the adapter does not remove the
 * item itself.
 */
package com.norlano.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlano.R;
import com.norlano.entity.VideoEntity;
import com.norlano.interfaces.OnClickDeleteListener;
import com.norlano.util.Utils;
import com.norlano.widget.CustomDialog;

import java.util.ArrayList;

public class VideoUnFinishAdapter extends BaseAdapter
{
    private ArrayList<VideoEntity> videos;
    private Context context;
    private OnClickDeleteListener deleteListener;

    public VideoUnFinishAdapter(ArrayList<VideoEntity> videos, Context context, OnClickDeleteListener deleteListener)
    {
        this.videos = videos;
        this.context = context;
        this.deleteListener = deleteListener;
    }

    public VideoEntity getVideo(int position)
    {
        return videos.get(position);
    }

    @Override
    public int getCount()
    {
        // A null list counts as no rows.
        return videos == null ? 0 : videos.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getVideo(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // There is no ViewHolder here: convertView is ignored and the row is inflated without a
        // parent each time.
        View view = LayoutInflater.from(context).inflate(R.layout.item_download_video, null);
        TextView title = (TextView)view.findViewById(R.id.tv_video_name);
        ProgressBar progress = (ProgressBar)view.findViewById(R.id.pb_download_progress);
        ImageView deleteButton = (ImageView)view.findViewById(R.id.iv_delete_btn);
        TextView state = (TextView)view.findViewById(R.id.tv_notice_text);
        TextView size = (TextView)view.findViewById(R.id.tv_video_size);
        CheckBox checkBox = (CheckBox)view.findViewById(R.id.ckb_check_btn);

        VideoEntity video = getVideo(position);
        checkBox.setVisibility(video.isEditMode() ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(video.isEditMode() ? View.GONE : View.VISIBLE);
        checkBox.setChecked(video.isChecked());
        title.setText(video.getVideoName());
        // The same integer feeds the bar and the status text, so 42 gives a bar at 42 and a label
        // ending in "（42 %）".
        int percent = video.getProgress();
        progress.setProgress(percent);
        // These are three separate checks rather than else-if, but the states exclude each other,
        // so at most one applies. States 3, 0 and 1 each get their own label and colour, and any
        // other state keeps the status text as inflated.
        if(video.getDownloadState() == 3)
        {
            state.setText("等待下载（" + percent + " %）");
            state.setTextColor(context.getResources().getColor(R.color.possible_result_points));
        }
        if(video.getDownloadState() == 0)
        {
            state.setText("正在下载（" + percent + " %）");
            state.setTextColor(context.getResources().getColor(R.color.common_header_bg));
        }
        if(video.getDownloadState() == 1)
        {
            state.setText("暂停下载（" + percent + " %）");
            state.setTextColor(context.getResources().getColor(R.color.black));
        }
        // Zero or less leaves the size view as inflated.
        if(video.getVideoSize() > 0)
        {
            size.setText(Utils.formatByteSize(video.getVideoSize()));
            size.setVisibility(View.VISIBLE);
        }

        // The click shows a confirmation naming the video, which is looked up again by position at
        // click time.
        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CustomDialog.Builder builder = new CustomDialog.Builder(context);
                builder.setMessage("确定要删除《" + getVideo(position).getVideoName() + "》的下载任务？");
                builder.setCancelable(false);
                builder.setNegativeButton("否", null);
                builder.setPositiveButton("是", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // With no listener, the confirmation closes and nothing is deleted.
                        if(deleteListener != null)
                        {
                            // This local list shadows the field and holds only the chosen video.
                            final ArrayList<VideoEntity> videos = new ArrayList<VideoEntity>();
                            videos.add(getVideo(position));
                            deleteListener.onDelete(videos);
                        }
                    }
                });
                builder.create().show();
            }
        });
        return view;
    }

}
