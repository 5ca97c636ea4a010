/*
 * Reads every unfinished download row into videoList on resume, after a delete and on each
 * DownloadEvent, refilling the list the adapter holds in place. Deletion goes through the type 1
 * download queue, the video cache and the database, then reloads.
 */
package com.norlano.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norlano.R;
import com.norlano.adapter.VideoUnFinishAdapter;
import com.norlano.common.CommonFragment;
import com.norlano.database.DBHelperVideoDownload;
import com.norlano.entity.VideoEntity;
import com.norlano.event.DownloadEvent;
import com.norlano.interfaces.OnClickDeleteListener;
import com.norlano.network.HttpQueueHelper;
import com.norlano.util.Utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tab "未完成" of VideoManageActivity: every download not finished yet (queued, running, paused or
 * failed) with its progress. The list follows the DownloadService events; deleting a row cancels
 * its download and removes its record and partial file.
 */
public class VideoUnFinishFragment extends CommonFragment implements OnClickDeleteListener {

    private ArrayList<VideoEntity> videoList = new ArrayList<>();
    private VideoUnFinishAdapter adapter;
    private DBHelperVideoDownload dbHelper;

    private void loadVideoList() {
        // Cleared in place, since the adapter holds this same list.
        videoList.clear();
        Cursor cursor = dbHelper.queryUnfinishedVideos();
        while (cursor != null && cursor.moveToNext()) {
            VideoEntity entity = new VideoEntity();
            entity.setVideoId(cursor.getString(cursor.getColumnIndex("videoId")));
            entity.setVideoName(cursor.getString(cursor.getColumnIndex("videoName")));
            entity.setVideoSize(cursor.getLong(cursor.getColumnIndex("videoSize")));
            // The stored percentage is shown as is; the row's shown progress changes only through
            // these reloads.
            entity.setProgress(cursor.getInt(cursor.getColumnIndex("videoProgress")));
            entity.setDownloadState(cursor.getInt(cursor.getColumnIndex("downloadState")));
            entity.setChecked(false);
            entity.setEditMode(false);
            videoList.add(entity);
        }
        if (cursor != null) {
            cursor.close();
        }
        // The adapter must exist, so this runs only after onCreateView; the event handler checks
        // for it.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_download, container, false);
        dbHelper = DBHelperVideoDownload.getInstance();
        ListView listView = (ListView) view.findViewById(R.id.lv_download_container);
        listView.setEmptyView(view.findViewById(R.id.ll_empty_layout));
        adapter = new VideoUnFinishAdapter(videoList, getContext(), this);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadVideoList();
    }

    @Override
    public void onDelete(ArrayList list) {
        ArrayList<String> videoIds = new ArrayList<>();
        for (Object item : list) {
            String videoId = ((VideoEntity) item).getVideoId();
            videoIds.add(videoId);
            // The task in the type 1 queue is cancelled before its partial file is deleted.
            HttpQueueHelper.getInstanceForType(1).cancelDownload(videoId);
            Utils.deleteVideoCache(videoId, true);
        }
        if (videoIds.size() > 0) {
            // All chosen records go in one call; with none chosen the call is skipped and only the
            // list reloads.
            dbHelper.deleteVideos(videoIds);
        }
        loadVideoList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Between onStart and onStop only; as a sticky subscriber it gets the last sticky
        // DownloadEvent at once on registration, which triggers a reload.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every download event (start, progress, finish, cancel, error) changes a row's state or
     * progress in the database, so the list is read again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(DownloadEvent event) {
        if (adapter != null) {
            // Each event rereads the whole table, so a stream of progress events reloads the list
            // on every update.
            loadVideoList();
        }
    }
}
