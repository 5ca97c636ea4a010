/*
 * Builds the list of courses with downloaded videos from DBHelperVideoDownload each time the tab
 * resumes, after a delete, and on each finish event. Each row is a VideoEntity carrying course
 * fields, and the adapter shares courseList, so the list is cleared and refilled in place and
 * notifyDataSetChanged is called at the end. The adapter reports deletions back through onDelete,
 * which removes files and records and then reloads.
 */
package com.norlano.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norlano.R;
import com.norlano.activity.VideoFinishActivity;
import com.norlano.adapter.VideoFinishAdapter;
import com.norlano.common.CommonFragment;
import com.norlano.database.DBHelperVideoDownload;
import com.norlano.entity.VideoEntity;
import com.norlano.event.DownloadEvent;
import com.norlano.interfaces.OnClickDeleteListener;
import com.norlano.util.Utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tab "已完成" of VideoManageActivity: one row per course with downloaded videos. A tap opens the
 * course's videos in VideoFinishActivity; deleting a row removes the course's downloaded videos.
 */
public class VideoFinishFragment extends CommonFragment implements OnClickDeleteListener {

    // Rows are courses: the video fields hold the course id, name and cover.
    private ArrayList<VideoEntity> courseList = new ArrayList<>();
    private VideoFinishAdapter adapter;
    private DBHelperVideoDownload dbHelper;

    private void loadCourseList() {
        // Clearing in place keeps the adapter's reference valid; replacing the list would leave
        // the adapter showing the old one.
        courseList.clear();
        Cursor cursor = dbHelper.queryDownloadedCourses();
        while (cursor != null && cursor.moveToNext()) {
            VideoEntity entity = new VideoEntity();
            entity.setVideoId(cursor.getString(cursor.getColumnIndex("courseId")));
            entity.setVideoName(cursor.getString(cursor.getColumnIndex("courseName")));
            entity.setVideoImage(cursor.getString(cursor.getColumnIndex("courseImage")));
            // The row's size line shows the course's downloaded videos together.
            long size = 0;
            // One query per course, e.g. a course with videos of 120 and 80 gets 200 as its size.
            Cursor videos = dbHelper.queryDownloadedVideos(entity.getVideoId());
            while (videos != null && videos.moveToNext()) {
                size += videos.getLong(videos.getColumnIndex("videoSize"));
            }
            if (videos != null) {
                // Each inner cursor is closed before the next course so cursors are not left open
                // across the loop.
                videos.close();
            }
            entity.setVideoSize(size);
            entity.setChecked(false);
            entity.setEditMode(false);
            courseList.add(entity);
        }
        if (cursor != null) {
            cursor.close();
        }
        // Needs the adapter, so this must run after onCreateView; onResume comes later and the
        // event handler checks for it.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_download, container, false);
        dbHelper = DBHelperVideoDownload.getInstance();
        ListView listView = (ListView) view.findViewById(R.id.lv_download_container);
        listView.setEmptyView(view.findViewById(R.id.ll_empty_layout));
        adapter = new VideoFinishAdapter(courseList, getContext(), this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), VideoFinishActivity.class);
                // The course id, stored in videoId, is sent as the uid extra.
                intent.putExtra("uid", courseList.get(position).getVideoId());
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every return, since VideoFinishActivity may have deleted videos.
        loadCourseList();
    }

    @Override
    public void onDelete(ArrayList list) {
        ArrayList<String> courseIds = new ArrayList<>();
        for (Object item : list) {
            String courseId = ((VideoEntity) item).getVideoId();
            courseIds.add(courseId);
            Cursor cursor = dbHelper.queryDownloadedVideoIds(courseId);
            while (cursor != null && cursor.moveToNext()) {
                // Files are removed while the records still list the video ids, before
                // deleteDownloadedCourses runs.
                Utils.deleteVideoCache(cursor.getString(cursor.getColumnIndex("videoId")), true);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        // An empty selection skips the database call but still reloads the list.
        if (courseIds.size() > 0) {
            dbHelper.deleteDownloadedCourses(courseIds);
        }
        loadCourseList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop; because the subscription is sticky, the last
        // DownloadEvent posted as sticky is delivered on registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A finished download may add a course to this tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(DownloadEvent event) {
        // Other event titles are ignored; the adapter check skips events that arrive before the
        // view is built.
        if (TextUtils.equals(event.getTitle(), "on_finish") && adapter != null) {
            loadCourseList();
        }
    }
}
