/*
 * Shows a course's videos with a cover, a name, a trial label and a ring button that drives
 * downloads. Binding a row records the video's id against its position in downloadPositions.
 * onDownloadEvent later uses that map to find the row for a download task, updates the entity's
 * state and progress, and refreshes the list. A button click checks login, then reads the download
 * record in DBHelperVideoDownload. Depending on that record it starts, pauses, resumes or plays
 * the video, asking first when the network type calls for it.
 */
package com.norlano.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.activity.LoginActivity;
import com.norlano.database.DBHelperVideoDownload;
import com.norlano.entity.VideoEntity;
import com.norlano.event.DownloadEvent;
import com.norlano.event.OnCancelEvent;
import com.norlano.event.OnDownloadErrorEvent;
import com.norlano.event.OnProgressEvent;
import com.norlano.event.OnStartEvent;
import com.norlano.interfaces.PlayVideoListener;
import com.norlano.util.Utils;
import com.norlano.widget.CustomDialog;
import com.norlano.widget.CustomToast;
import com.norlano.widget.RingProgressButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VideoListAdapter extends BaseAdapter
{

    private Context context;
    private ArrayList<VideoEntity> videos;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private PlayVideoListener playListener;
    /**
     * Maps video id to list position and is filled in getView. Entries are added or overwritten on
     * each bind and never removed here, so only rows bound at least once receive download events.
     * The stored positions match the list only while it keeps its order.
     */
    private Map<String, Integer> downloadPositions;
    /**
     * This is the shared download database instance, read on each button click to find the video's
     * current download state.
     */
    private DBHelperVideoDownload downloadDb;

    public VideoListAdapter(Context context, ArrayList<VideoEntity> videos, PlayVideoListener listener)
    {
        this.context = context;
        this.videos = videos;
        this.playListener = listener;
        downloadPositions = new HashMap();
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        downloadDb = DBHelperVideoDownload.getInstance();
    }

    /**
     * Asks the download service to start a new download. The value array is positional, 15 entries
     * in all: user id; course id, name, image and team; video count; video id, url, name and
     * image; four "0" strings; then the file key. Keep this order, since the array carries no
     * names.
     */
    private void startDownload(VideoEntity video)
    {
        final Bundle bundle = new Bundle();
        // from_detail is true here and false in resumeDownload, which sends a three-entry array
        // instead.
        bundle.putBoolean("from_detail", true);
        String[] value = new String[]{
                HSApplication.getUserInfo().getUserId(),
                video.getCourseId(),
                video.getCourseName(),
                video.getCourseImage(),
                video.getTeamName(),
                String.valueOf(video.getVideoCount()),
                video.getVideoId(),
                video.getUrl(),
                video.getVideoName(),
                video.getVideoImage(),
                "0",
                "0",
                "0",
                String.valueOf(0),
                video.getFileKey()
        };
        bundle.putString("url", video.getUrl());
        bundle.putStringArray("value", value);
        HSApplication.bindDownloadService(bundle);
    }

    private void resumeDownload(VideoEntity video)
    {
        final Bundle bundle = new Bundle();
        bundle.putBoolean("from_detail", false);
        // There are only three entries: the strings "0" and "1", then the video id. The URL is
        // passed separately, as in startDownload.
        String[] value = new String[]{String.valueOf(0), String.valueOf(1), video.getVideoId()};
        bundle.putStringArray("value", value);
        bundle.putString("url", video.getUrl());
        HSApplication.bindDownloadService(bundle);
    }

    public VideoEntity getVideo(int position)
    {
        return videos.get(position);
    }

    /**
     * The event title selects the kind of event. The params map turns the event's task id into a video
     * id, which downloadPositions turns into a row.
     */
    public void onDownloadEvent(DownloadEvent event)
    {
        // All four branches follow the same steps and differ only in the state and progress they
        // set. Start and progress set state 0, while cancel and error set state 1. Start, cancel
        // and error write the current progress back unchanged; only progress takes the event's
        // value.
        String tag = event.getTitle();
        if(TextUtils.equals(tag, "on_start"))
        {
            OnStartEvent e = (OnStartEvent)event.getData();
            Map params = event.getParams();
            // There is nothing to do when no row has been bound yet or the event carries no
            // task-to-video map.
            if((downloadPositions == null) || (params == null) || (downloadPositions.size() <= 0) || (params.size() <= 0))
            {
                return;
            }

            // The video id comes from params, and only videos whose rows have been bound are found
            // in downloadPositions.
            String id = (String) params.get(e.getTaskId());
            if(downloadPositions.containsKey(id))
            {
                int pos = downloadPositions.get(id);
                // A stored -1 is skipped, although getView only stores real positions.
                if(pos != -1)
                {
                    VideoEntity video = videos.get(pos);
                    video.setDownloadState(0);
                    video.setProgress(video.getProgress());
                    notifyDataSetChanged();
                }
            }
        }
        else if(TextUtils.equals(tag, "on_progress"))
        {
            OnProgressEvent e = (OnProgressEvent)event.getData();
            Map params = event.getParams();
            if((downloadPositions == null) || (params == null) || (downloadPositions.size() <= 0) || (params.size() <= 0))
            {
                return;
            }

            String id = (String) params.get(e.getTaskId());
            if(downloadPositions.containsKey(id))
            {
                int pos = downloadPositions.get(id);
                if(pos != -1)
                {
                    VideoEntity video = videos.get(pos);
                    video.setDownloadState(0);
                    // For example, a progress event of 40 for a bound row sets state 0 and
                    // progress 40, and the refresh redraws the ring button at 40.
                    video.setProgress(e.getProgress());
                    notifyDataSetChanged();
                }
            }
        }
        else if(TextUtils.equals(tag, "on_cancel"))
        {
            OnCancelEvent e = (OnCancelEvent)event.getData();
            Map params = event.getParams();
            if((downloadPositions == null) || (params == null) || (downloadPositions.size() <= 0) || (params.size() <= 0))
            {
                return;
            }

            String id = (String) params.get(e.getTaskId());
            if(downloadPositions.containsKey(id))
            {
                int pos = downloadPositions.get(id);
                if(pos != -1)
                {
                    VideoEntity video = videos.get(pos);
                    // Cancel leaves the progress where it was, so the row keeps its partial ring
                    // with state 1.
                    video.setDownloadState(1);
                    video.setProgress(video.getProgress());
                    notifyDataSetChanged();
                }
            }
        }
        else if(TextUtils.equals(tag, "on_error"))
        {
            OnDownloadErrorEvent e = (OnDownloadErrorEvent)event.getData();
            Map params = event.getParams();
            if((downloadPositions == null) || (params == null) || (downloadPositions.size() <= 0) || (params.size() <= 0))
            {
                return;
            }

            String id = (String) params.get(e.getTaskId());
            if(downloadPositions.containsKey(id))
            {
                int pos = downloadPositions.get(id);
                if(pos != -1)
                {
                    VideoEntity video = videos.get(pos);
                    // An error is shown the same way as a cancel: state 1 with the last progress.
                    video.setDownloadState(1);
                    video.setProgress(video.getProgress());
                    notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public int getCount()
    {
        // A null list is replaced by a new empty list, so later reads never see null. An empty
        // list stays the caller's, so items it adds later are shown.
        if(videos == null)
        {
            videos = new ArrayList<VideoEntity>();
            return 0;
        }
        else
            return videos.size();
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
        // Rows are reused through a ViewHolder tag, so every visible field is set on each bind.
        if(convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_course_simple, null);
            holder.title = (TextView) convertView.findViewById(R.id.tv_item_name);
            holder.listenLabel = (TextView) convertView.findViewById(R.id.tv_test_listen);
            holder.cover = (ImageView) convertView.findViewById(R.id.iv_course_img);
            holder.downloadButton = (RingProgressButton) convertView.findViewById(R.id.pb_download_video);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        final VideoEntity video = getVideo(position);
        String cover = video.getVideoImage();
        // An empty cover hides the image view rather than loading it. The else branch is needed
        // because a recycled row may have shown a cover.
        if(!TextUtils.isEmpty(cover))
        {
            imageLoader.displayImage(cover, holder.cover, HSApplication.createVideoImageOptions().build());
            holder.cover.setVisibility(View.VISIBLE);
        }
        else
            holder.cover.setVisibility(View.GONE);

        holder.title.setText(video.getVideoName());
        // The trial label appears only for a positive audition time.
        if(video.getAuditionTime() > 0)
        {
            holder.listenLabel.setVisibility(View.VISIBLE);
        }
        else
            holder.listenLabel.setVisibility(View.GONE);

        if(video.isDownloadable())
            holder.downloadButton.setVisibility(View.VISIBLE);
        else
            holder.downloadButton.setVisibility(View.GONE);

        // The position is recorded on every bind so download events can find this row. Binding the
        // same video again overwrites its position.
        downloadPositions.put(video.getVideoId(), position);
        holder.downloadButton.requestLayout();
        // States 0 and 2 set the downloading look and state 1 clears it; other states leave it
        // untouched.
        if((video.getDownloadState() == 0)
                || (video.getDownloadState() == 2))
            holder.downloadButton.setIsDownloading(true);
        else if(video.getDownloadState() == 1)
            holder.downloadButton.setIsDownloading(false);

        // Progress comes from the entity on every bind, and onDownloadEvent keeps that value
        // updated.
        holder.downloadButton.setProgress(video.getProgress());
        // The listener captures this bind's video and replaces the previous one, so a recycled
        // button acts on the video it now shows.
        holder.downloadButton.setOnProgressButtonClickListener(new RingProgressButton.OnProgressButtonClickListener()
        {
            @Override
            public void onProgressButtonClick()
            {
                // Without login, the click opens LoginActivity and does nothing else.
                if(!HSApplication.isLoggedIn())
                {
                    final Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
                else
                {
                    // The click acts on the state stored in the database, not on the entity's
                    // state. State 2 plays the video through playListener with its id, name, file
                    // key and the getWaterShow and getWaterHide values; states other than -1, 0,
                    // 1, 2 and 3 do nothing.
                    Cursor cursor = downloadDb.queryVideo(video.getVideoId());
                    // -1 when there is no download record for this video
                    int state = -1;
                    if(cursor != null && cursor.moveToNext())
                        state = cursor.getInt(cursor.getColumnIndex("downloadState"));
                    if(cursor != null)
                        cursor.close();
                    // With no record, a new download starts. Network type 0 starts it at once,
                    // type 1 shows the not-wifi dialog and starts only on its positive button,
                    // type -1 shows a network error toast, and any other type does nothing.
                    if(state == -1)
                    {
                        int type = Utils.getNetworkType(context);
                        if(type == 0){
                            startDownload(video);
                        }
                        else if(type == 1)
                        {
                            final CustomDialog.Builder builder = new CustomDialog.Builder(context);
                            builder.setMessage(context.getString(R.string.toast_not_wifi));
                            builder.setCancelable(false);
                            builder.setNegativeButton("取消", null);
                            builder.setPositiveButton("下载", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    startDownload(video);
                                }
                            });
                            builder.create().show();
                        }
                        else if(type == -1)
                        {
                            CustomToast.show(context.getString(R.string.download_error_network));
                        }
                    }
                    else if((state == 0) || (state == 3))
                    {
                        // States 0 and 3 pause through the application's download binder.
                        HSApplication.getDownloadBinder().pauseDownload(video.getVideoId());
                    }
                    else if(state == 1)
                    {
                        // State 1 resumes with the same network checks as a new download, but
                        // reads the network type using the application context.
                        int type = Utils.getNetworkType(HSApplication.getContext());
                        if(type == 0){
                            resumeDownload(video);
                        }
                        else if(type == 1)
                        {
                            final CustomDialog.Builder builder = new CustomDialog.Builder(context);
                            builder.setMessage(context.getString(R.string.toast_not_wifi));
                            builder.setCancelable(false);
                            builder.setNegativeButton("取消", null);
                            builder.setPositiveButton("下载", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    resumeDownload(video);
                                }
                            });
                            builder.create().show();
                        }
                        else if(type == -1)
                        {
                            CustomToast.show(context.getString(R.string.download_error_network));
                        }
                    }
                    else if(state == 2)
                        playListener.onPlayVideo(video.getVideoId(), video.getVideoName(), video.getFileKey(), video.getWaterShow(), video.getWaterHide());
                }
            }
        });
        return convertView;
    }

    private class ViewHolder
    {
        private ImageView cover;
        private TextView title;
        private TextView listenLabel;
        private RingProgressButton downloadButton;
    }

}
