/*
 * Lists one user's downloaded videos and lets the user play, select and delete them. onCreate
 * reads the uid, finds the views, then loads rows from the download database into videoList. The
 * adapter shares videoList, and every handler edits it in place before calling
 * notifyDataSetChanged. Tapping a row either toggles its check mark in edit mode or opens
 * VideoPlayActivity with the encrypted file found in one of two temp folders. While the activity
 * is started, it listens for sticky download events and reloads the list when a download finishes.
 */
package com.norlano.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.adapter.VideoFinishAdapter;
import com.norlano.common.CommonActivity;
import com.norlano.database.DBHelperVideoDownload;
import com.norlano.entity.VideoEntity;
import com.norlano.event.DownloadEvent;
import com.norlano.interfaces.OnClickDeleteListener;
import com.norlano.util.Utils;
import com.norlano.widget.CustomDialog;
import com.norlano.widget.CustomToast;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoFinishActivity extends CommonActivity implements View.OnClickListener, OnClickDeleteListener {

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_finish;
    }

    //已下载完成的视频集合
    public ArrayList<VideoEntity> videoList;
    private VideoFinishAdapter adapter;
    private ListView listView;

    //编辑控件
    private View editAllView;
    private TextView deleteButton;
    private View chooseAllView;
    private CheckBox chooseAllBox;
    private View operationArea;
    private TextView deleteAllButton;
    private View pauseAllView;
    private TextView totalSpaceText;
    private TextView availableSpaceText;

    /**
     * A reused buffer of entities picked for deletion. The delete and delete-all handlers clear
     * and refill it, then pass it to deleteVideos, which removes those entities from videoList.
     */
    private ArrayList<VideoEntity> selectedList;
    private DBHelperVideoDownload dbHelper;
    /**
     * The user id from the launching intent; when it is empty, no rows are queried and a toast is
     * shown instead.
     */
    private String uid;

    /**
     * Row taps branch on the tapped entity's edit flag. In edit mode the check mark flips and the
     * select-all box is synced again; otherwise the video's file is looked up and played.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (videoList.get(position).isEditMode() == true) {
                //编辑状态 单选功能
                VideoEntity entity = videoList.get(position);
                if (entity.isChecked()) {
                    entity.setChecked(false);
                } else {
                    entity.setChecked(true);
                }
                adapter.notifyDataSetChanged();

                // 计算是全选还是全部非选
                int checkedNumber = 0;
                // Checked items add one and unchecked items subtract one, so the count equals the
                // list size only when every item is checked. For example, three items with two
                // checked give 2 - 1 = 1, which leaves the select-all box cleared.
                for (VideoEntity item : videoList) {
                    if (item.isChecked()) {
                        checkedNumber++;
                    } else {
                        checkedNumber--;
                    }
                }

                if (checkedNumber == videoList.size()) {
                    chooseAllBox.setChecked(true);
                } else {
                    chooseAllBox.setChecked(false);
                }
                return;
            }

            /// 非编辑状态
            String videoId = videoList.get(position).getVideoId();
            String videoName = videoList.get(position).getVideoName();
            String publicKeys = videoList.get(position).getFileKey();

            // The file is looked up under its encrypted name, first in the app temp folder and
            // then in the secondary one. If neither folder has it, the video counts as deleted and
            // only a toast is shown.
            File encryptFile = new File(Utils.getAppTempDir() + Utils.toEncryptedName(videoId));
            String externalStoragePath;
            if (encryptFile.exists()) {
                externalStoragePath = encryptFile.getPath();
                startPlayActivity(externalStoragePath, videoId, videoName, publicKeys);
            } else {
                File secondaryFile = new File(Utils.getSecondaryTempDir() + Utils.toEncryptedName(videoId));
                if (secondaryFile.exists()) {
                    externalStoragePath = secondaryFile.getPath();
                    startPlayActivity(externalStoragePath, videoId, videoName, publicKeys);
                } else {
                    CustomToast.show(getString(R.string.toast_video_is_deleted));
                }
            }
        }
    };

    /**
     * Passes the path, id, name and file key under the extra names that VideoPlayActivity reads in
     * its onCreate.
     */
    private void startPlayActivity(String videoPath, final String videoId, String videoName, String publicKeys) {
        Intent intent = new Intent(getHostContext(), VideoPlayActivity.class);
        intent.putExtra("url", videoPath);
        intent.putExtra("video_id", videoId);
        intent.putExtra("name", videoName);
        intent.putExtra("public_keys", publicKeys);
        startActivity(intent);
    }

    /**
     * Must run after initViews, because loadVideoList reads operationArea and the adapter is
     * attached to listView. The adapter keeps the same videoList instance that later reloads clear
     * and refill.
     */
    private void setupAdapter() {
        loadVideoList();
        adapter = new VideoFinishAdapter(videoList, getHostContext(), this);
        listView.setAdapter(adapter);
    }

    /**
     * Expects exactly two strings, total space and then available space. Any other result hides
     * the available line and shows a centred card-error message in the total line; if either text
     * view is missing, nothing changes.
     */
    private void updateStorageInfo() {
        ArrayList<String> sizes = Utils.getStorageInfo(HSApplication.getContext());
        if (sizes == null || sizes.size() != 2 || null == totalSpaceText || null == availableSpaceText) {
            if (null != availableSpaceText && null != totalSpaceText) {
                availableSpaceText.setVisibility(View.GONE);
                totalSpaceText.setText("内存卡异常");
                totalSpaceText.setGravity(Gravity.CENTER);
            }
        } else {
            totalSpaceText.setText("全部：" + sizes.get(0));
            availableSpaceText.setText("可用：" + sizes.get(1));
        }
    }

    private void loadVideoList() {
        // The existing list is cleared rather than replaced, so the adapter, which holds this same
        // instance, sees the reload.
        if (videoList != null) {
            videoList.clear();
        } else {
            videoList = new ArrayList<>();
        }
        // 获取下载信息
        if (dbHelper == null) {
            dbHelper = DBHelperVideoDownload.getInstance();
        }
        if (!TextUtils.isEmpty(uid)) {
            // Each cursor row becomes one entity. A null cursor leaves the list empty, and the
            // cursor is closed after the loop.
            Cursor cursor = dbHelper.queryDownloadedVideos(uid);
            while (cursor != null && cursor.moveToNext()) {
                VideoEntity entity = new VideoEntity();
                String videoId = cursor.getString(cursor.getColumnIndex("videoId"));
                String videoName = cursor.getString(cursor.getColumnIndex("videoName"));
                Logger.i("video image == " + cursor.getString(cursor.getColumnIndex("videoImage")));
                String videoImage = cursor.getString(cursor.getColumnIndex("videoImage"));
                long videoSize = cursor.getLong(cursor.getColumnIndex("videoSize"));
                String fileKey = (cursor.getString(cursor.getColumnIndex("file_key")));
                entity.setVideoId(videoId);
                entity.setVideoName(videoName);
                entity.setVideoImage(videoImage);
                entity.setVideoSize(videoSize);
                entity.setFileKey(fileKey);
                // Reloaded entries start unchecked, in the edit mode the operation area shows.
                entity.setChecked(false);
                entity.setEditMode(operationArea.getVisibility() == View.VISIBLE);
                videoList.add(entity);
            }
            if (cursor != null) {
                cursor.close();
            }
        } else {
            CustomToast.show(R.string.go_buy_toast);
        }

        // Storage figures are refreshed on every load, including when the uid is empty.
        updateStorageInfo();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_download_container);
        View emptyView = findViewById(R.id.ll_empty_layout);

        listView.setOnItemClickListener(itemClickListener);
        // With the empty view set, the list shows the empty layout whenever the adapter has no
        // rows.
        listView.setEmptyView(emptyView);

        pauseAllView = findViewById(R.id.rl_download_pauseAll);
        pauseAllView.setVisibility(View.GONE);

        editAllView = findViewById(R.id.ll_edit_all);
        editAllView.setOnClickListener(this);

        operationArea = findViewById(R.id.ll_operation_area);

        chooseAllView = findViewById(R.id.rl_choose_all);
        chooseAllView.setOnClickListener(this);

        chooseAllBox = (CheckBox) findViewById(R.id.ckb_operation_checkBtn);

        deleteButton = (TextView) findViewById(R.id.tv_delete_btn);
        deleteButton.setOnClickListener(this);

        deleteAllButton = (TextView) findViewById(R.id.tv_delete_all);
        deleteAllButton.setOnClickListener(this);

        totalSpaceText = (TextView) findViewById(R.id.tv_sdcard_total);
        availableSpaceText = (TextView) findViewById(R.id.tv_sdcard_available);
    }

    /**
     * Called through OnClickDeleteListener, which this activity hands to the adapter. The raw list
     * goes straight to deleteVideos, so it is expected to hold VideoEntity items.
     */
    @Override
    public void onDelete(ArrayList list) {
        deleteVideos(list);
    }

    /**
     * 删除下载并且把最新的数据展示在列表上
     */
    public void deleteVideos(ArrayList<VideoEntity> list) {
        // An empty request only continues when videoList is also empty, so that the select-all box
        // gets cleared; otherwise the method returns with nothing changed.
        if (!(list.size() > 0)) {
            if (!(videoList != null && videoList.size() == 0)) return;
        } else {
            // For each entity, its cached files are deleted and it is removed from videoList by
            // equality. The ids are gathered so that the database rows are deleted in a single
            // call.
            ArrayList<String> selectedIdList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                VideoEntity entity = list.get(i);
                String strVideoId = entity.getVideoId();

                selectedIdList.add(strVideoId);
                Utils.deleteVideoCache(strVideoId, true);

                videoList.remove(entity);
            }

            if (selectedIdList.size() > 0) dbHelper.deleteVideos(selectedIdList);

            adapter.notifyDataSetChanged();
        }

        // Once no videos are left, the select-all box is unchecked so it cannot stay ticked over
        // an empty list.
        if (videoList != null && videoList.size() == 0) chooseAllBox.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        // Edit toggling flips each entity's flag one by one and toggles the operation area. Both
        // stay in step only if they started in step, which loadVideoList ensures by deriving each
        // flag from the area's visibility.
        if (v == editAllView) {
            for (int i = 0; i < videoList.size(); i++) {
                VideoEntity entity = videoList.get(i);
                if (entity.isEditMode()) {
                    entity.setEditMode(false);
                } else {
                    entity.setEditMode(true);
                }
            }

            adapter.notifyDataSetChanged();

            // 切换编辑操作区的显示
            if (operationArea.getVisibility() != View.GONE) {
                operationArea.setVisibility(View.GONE);
            } else {
                operationArea.setVisibility(View.VISIBLE);
            }
        } else if (v == chooseAllView) {
            // Select-all reads the box's current state, then sets every entity and the box to the
            // opposite state.
            if (chooseAllBox.isChecked()) {
                for (int i = 0; i < videoList.size(); i++) {
                    VideoEntity entity = videoList.get(i);
                    entity.setChecked(false);
                }

                chooseAllBox.setChecked(false);
            } else {
                for (int i = 0; i < videoList.size(); i++) {
                    VideoEntity entity = videoList.get(i);
                    entity.setChecked(true);
                }

                chooseAllBox.setChecked(true);
            }

            adapter.notifyDataSetChanged();
        } else if (v == deleteButton) {
            // The checked entities are collected at tap time. The dialog callback then deletes
            // selectedList as it stands when Yes is pressed.
            if (selectedList == null) {
                selectedList = new ArrayList<>();
            } else {
                selectedList.clear();
            }

            for (int i = 0; i < videoList.size(); i++) {
                VideoEntity entity = videoList.get(i);
                if (entity.isChecked()) {
                    selectedList.add(entity);
                }
            }

            if (selectedList.size() > 0) {
                CustomDialog.Builder builder = new CustomDialog.Builder(getHostContext());
                builder.setMessage("确定删除所选中的视频？");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteVideos(selectedList);
                    }
                });

                builder.setCancelable(false);
                builder.setNegativeButton("否", null);
                builder.create().show();
            } else {
                CustomToast.show("请选择需要删除的视频");
            }
        } else if (v == deleteAllButton) {
            // 删除全部下载
            CustomDialog.Builder builder = new CustomDialog.Builder(getHostContext());
            builder.setMessage("确定要全部删除？");
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Delete-all copies the whole videoList into selectedList first, because
                    // deleteVideos removes entries from videoList while it walks its argument.
                    if (selectedList == null) {
                        selectedList = new ArrayList<>();
                    } else {
                        selectedList.clear();
                    }
                    for (int i = 0; i < videoList.size(); i++) {
                        VideoEntity entity = videoList.get(i);
                        selectedList.add(entity);
                    }
                    deleteVideos(selectedList);
                }
            });
            builder.setCancelable(false);
            builder.setNegativeButton("否", null);
            builder.create().show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("本地视频");
        // The uid must be read before setupAdapter, which queries by it, and initViews must also
        // run before setupAdapter.
        uid = getIntent().getStringExtra("uid");
        initViews();
        setupAdapter();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits events to the started period.
        // Because the subscriber is sticky, the latest DownloadEvent is delivered again on each
        // registration.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(DownloadEvent event) {
        // Only "on_finish" events trigger a reload; the adapter check skips any event that arrives
        // while no adapter exists.
        if (TextUtils.equals(event.getTitle(), "on_finish") && adapter != null) {
            loadVideoList();
            adapter.notifyDataSetChanged();
        }
    }
}
