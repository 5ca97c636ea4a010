/*
 * Shows the combined size of the cache and image folders, lets the user pick the storage volume,
 * and empties both folders on demand. The storage choice goes to HSApplication.setStorageDir and
 * the size is then recomputed from Utils, so the figure follows the chosen volume.
 */
package com.norlano.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.common.CommonActivity;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CustomToast;

import java.io.File;

/**
 * Cache management: where downloads are stored (phone or SD card, when a second volume is
 * mounted) and clearing the temporary and image caches.
 */
public class CacheManageActivity extends CommonActivity {

    private TextView sizeView;

    @Override
    public int getLayoutId() {
        return R.layout.cache_manage_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting_item_cache_manage);
        sizeView = (TextView) findViewById(R.id.cache_size);

        // The saved choice is checked before the listener is attached, so restoring it does not
        // call setStorageDir again. With no pref stored, the phone volume is shown.
        RadioGroup storageGroup = (RadioGroup) findViewById(R.id.storage);
        ((RadioButton) findViewById(PrefHelper.getBoolean("is_primary_storage", true)
                ? R.id.primary : R.id.secondary)).setChecked(true);
        // The SD card option stays disabled unless Utils reports more than one storage path.
        findViewById(R.id.secondary).setEnabled(Utils.getStoragePaths().size() > 1);
        storageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                HSApplication.setStorageDir(checkedId == R.id.primary);
                showCacheSize();
            }
        });

        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the contents of both folders, then recounts so the label shows what is
                // left.
                Utils.deleteFiles(new File(Utils.getCacheDir()));
                Utils.deleteFiles(new File(Utils.getImagesDir()));
                showCacheSize();
                CustomToast.show("缓存已清除");
            }
        });
        showCacheSize();
    }

    private void showCacheSize() {
        long size = Utils.getDirSize(new File(Utils.getCacheDir()))
                + Utils.getDirSize(new File(Utils.getImagesDir()));
        sizeView.setText(Utils.formatByteSize(size));
    }
}
