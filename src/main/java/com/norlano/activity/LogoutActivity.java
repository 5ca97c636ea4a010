/*
 * Shows a modal dialog over an otherwise empty activity, and the button pressed decides what
 * follows: the positive one opens LoginActivity, the negative one only closes.
 */
package com.norlano.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.norlano.widget.CustomDialog;

/**
 * Tells the user, with the push's "msg", that the account was signed out because it logged in
 * elsewhere (MessageReceiver has already called HSApplication.logout), and offers to log in again.
 */
public class LogoutActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // setCancelable(false) means back or an outside tap cannot dismiss the dialog, so one of the
    // two buttons always ends this screen.
    new CustomDialog.Builder(LogoutActivity.this)
      .setCancelable(false)
      .setMessage(getIntent().getStringExtra("msg"))
      .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          startActivity(new Intent(LogoutActivity.this, LoginActivity.class));
          // finish runs after the login screen is started, so this blank activity is not left
          // beneath it.
          finish();
        }
      })
      .setNegativeButton("取消", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          finish();
        }
      })
      .create().show();
  }
}
