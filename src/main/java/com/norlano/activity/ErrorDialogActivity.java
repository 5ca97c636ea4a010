/*
 * Shows a message taken from the launching intent in a non-cancelable dialog and finishes once a
 * button is chosen. The confirm button opens the intent's action and action_url through
 * Utils.openUrlDefault; with close set it then finishes every activity on ActivityStack. A cancel
 * button is added only when the cancel extra is true.
 */
package com.norlano.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.norlano.common.ActivityStack;
import com.norlano.util.Utils;
import com.norlano.widget.CustomDialog;

public class ErrorDialogActivity extends Activity {
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    Intent intent = getIntent();
    String msg = intent.getStringExtra("msg");
    final String action = intent.getStringExtra("action");
    final String actionUrl = intent.getStringExtra("action_url");
    // Both flags default to false when the extras are absent.
    boolean cancel = intent.getBooleanExtra("cancel", false);
    final boolean close = intent.getBooleanExtra("close", false);
    
    CustomDialog.Builder builder =
      new CustomDialog.Builder(ErrorDialogActivity.this)
        .setCancelable(false)
        .setMessage(msg)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            Utils.openUrlDefault(ErrorDialogActivity.this, action, actionUrl);
            finish();
            if (close) {
              ActivityStack.finishAll();
            }
          }
        });
    if (cancel) {
      builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          finish();
        }
      });
    }
    builder.create().show();
  }
}
