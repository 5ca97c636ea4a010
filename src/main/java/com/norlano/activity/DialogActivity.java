/*
 * Shows a dialog with two choices about queued downloads and closes once either is taken. The
 * dialog cannot be cancelled and is the screen's only content, so pressing one of its buttons is
 * the way out.
 */
package com.norlano.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.norlano.HSApplication;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CustomDialog;
import com.yolanda.nohttp.NoHttp;

import java.util.Date;

/**
 * Asked by NetworkStateReceiver when the network changes ("type" 0 Wi-Fi, 1 mobile, as
 * Utils.getNetworkType gives) while
 * downloads are queued: continue them, or stop them all.
 */
public class DialogActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    int type = getIntent().getIntExtra("type", 0);
    // Only type 1 gets the mobile-data wording; any other value, including a missing extra, gets
    // the generic one.
    String msg = type == 1 ? "当前为移动网络，是否继续下载？" : "网络已切换，是否继续下载？";
    new CustomDialog.Builder(DialogActivity.this)
      .setCancelable(false)
      .setMessage(msg)
      .setPositiveButton("继续", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Downloading on mobile data is allowed for the rest of today (Utils.shouldDownloadNow).
          PrefHelper.putString("key_network_temp_download_date", Utils.formatDate(new Date(), "yyyy-MM-dd"));
          finish();
        }
      })
      .setNegativeButton("停止", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Stopping cancels both the NoHttp download queue and every request kept in
          // HSApplication's map.
          NoHttp.getDownloadQueueInstance().cancelAll();
          for (String k : HSApplication.getDownloadRequests().keySet()) {
            HSApplication.getDownloadRequests().get(k).cancel();
          }
          finish();
        }
      })
      .create().show();
  }
}
