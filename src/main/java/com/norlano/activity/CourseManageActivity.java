/*
 * Reuses BoardManageActivity's list, toggling and saving, but talks to subject/manage and
 * subject/save, which carry no type parameter. Instead of the board broadcasts it sends a single
 * broadcast with lastCheckedId as subject_id.
 */
package com.norlano.activity;

import android.content.Intent;
import android.os.Bundle;

import com.norlano.network.UrlHelper;

/**
 * Chooses the subjects shown as material tabs, like BoardManageActivity. After saving, the
 * material pager reloads and opens on the subject checked last ("subject_id").
 */
public class CourseManageActivity extends BoardManageActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("课程管理");
    }

    @Override
    public UrlHelper createUrlHelper() {
        return new UrlHelper("subject/manage");
    }

    @Override
    protected UrlHelper createSaveUrlHelper() {
        return new UrlHelper("subject/save");
    }

    @Override
    protected void onSaved() {
        Intent intent = new Intent("com.zalsaro.anim_broadcast.update_material_top");
        intent.putExtra("subject_id", lastCheckedId);
        sendBroadcast(intent);
    }
}
