/*
 * Lists downloaded videos with a cover, a name and a formatted size, and lets the user delete one.
 * In edit mode each row shows a checkbox bound to the entity's checked flag in place of its delete
 * button. Deletion is confirmed in a dialog and then handed to the OnClickDeleteListener as a
 * list. The adapter neither removes the item nor refreshes itself.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.entity.VideoEntity;
import com.norlano.interfaces.OnClickDeleteListener;
import com.norlano.util.Utils;
import com.norlano.widget.CustomDialog;

import java.util.ArrayList;

public class VideoFinishAdapter extends BaseAdapter
{
    /**
     * The list is owned by the caller. getCount treats null as empty, but getVideo needs a
     * non-null list.
     */
    private ArrayList<VideoEntity> videos;
    private Context context;
    private ImageLoader imageLoader;
    /**
     * This may be null, in which case confirming a delete does nothing.
     */
    private OnClickDeleteListener deleteListener;

    public VideoFinishAdapter(ArrayList<VideoEntity> videos, Context context, OnClickDeleteListener deleteListener)
    {
        this.videos = videos;
        imageLoader = ImageLoader.getInstance();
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
        ViewHolder holder;
        // Rows are reused: views are found once and stored in a ViewHolder tag, and every field is
        // set again on each bind so nothing from a previous row carries over.
        if(convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_course, null);
            holder.cover = (ImageView) convertView.findViewById(R.id.iv_course_img);
            holder.title = (TextView) convertView.findViewById(R.id.tv_course_name);
            holder.size = (TextView) convertView.findViewById(R.id.tv_course_teacher);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete_btn);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.ckb_check_btn);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        VideoEntity video = getVideo(position);
        imageLoader.displayImage(video.getVideoImage(), holder.cover, HSApplication.createVideoImageOptions().build());
        // The checkbox and the delete button are never shown together. Edit mode shows only the
        // checkbox; otherwise only the button shows.
        holder.checkBox.setVisibility(video.isEditMode() ? View.VISIBLE : View.GONE);
        holder.deleteButton.setVisibility(video.isEditMode() ? View.GONE : View.VISIBLE);
        holder.checkBox.setChecked(video.isChecked());
        holder.title.setText(video.getVideoName());
        // Utils.formatByteSize turns the byte count into display text.
        holder.size.setText(Utils.formatByteSize(video.getVideoSize()));
        // A new listener replaces the old one on each bind, so a recycled row deletes the video
        // now at this position. The video is looked up again when the dialog opens and again when
        // the delete is confirmed.
        holder.deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CustomDialog.Builder builder = new CustomDialog.Builder(context);
                builder.setMessage("确定要删除《" + getVideo(position).getVideoName() + "》？");
                builder.setCancelable(false);
                builder.setNegativeButton("否", null);
                builder.setPositiveButton("是", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if(deleteListener != null)
                        {
                            // The single video is wrapped in a one-element list, which is the form
                            // onDelete takes.
                            final ArrayList<VideoEntity> videos = new ArrayList<VideoEntity>();
                            videos.add(getVideo(position));
                            deleteListener.onDelete(videos);
                        }
                    }
                });
                builder.create().show();
            }
        });
        return convertView;
    }

    private class ViewHolder
    {
        ImageView cover;
        TextView title;
        TextView size;
        ImageView deleteButton;
        CheckBox checkBox;

    }

}
