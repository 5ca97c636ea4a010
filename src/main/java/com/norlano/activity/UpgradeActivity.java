/*
 * Checks for an app upgrade, or forces one, and shows the matching dialog; the screen closes
 * itself when the user declines or the check fails. onCreate takes the forced path when the
 * launching intent supplies msg, url and version. That path shows showForceDialog, whose
 * cancelability comes from the "cancelable" extra. Otherwise checkUpdate posts to config/config,
 * and onSucceed reads the new version, summary, download URL and minimum version and passes them
 * to showUpgradeDialog. That method compares the new version with the installed one through
 * Utils.isNewerVersion and either offers the download or reports that the app is current.
 */
package com.norlano.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.common.CommonActivity;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CustomDialog;

import java.util.Date;

public class UpgradeActivity extends CommonActivity
		implements HttpHelper.HttpListener
{
	/**
	 * 显示安装对话框
	 *
	 * @param version 版本号
	 * @param url     apk地址
	 * @param msg     更新内容
	 */
	private void showUpgradeDialog(final String version, final String url, final String msg, String minVersion)
	{
		// 记录是否有新版本
		PrefHelper.putBoolean("key_version_hint", Utils.isNewerVersion(version));

		// The same check runs again on the same input, so this branch always agrees with the flag
		// just stored under key_version_hint.
		boolean needUpdate = Utils.isNewerVersion(version);
		if (needUpdate)
		{
			// 安装提示对话框
			PrefHelper.putString("key_hint_date", Utils.formatDate(new Date(), "yyyyMMdd"));
			// apk_upgrade_message1 is formatted with the version and the summary as its two
			// arguments.
			String hint = getString(R.string.apk_upgrade_message1, version, msg);
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage(hint);
			builder.setNegativeButton(R.string.btn_apk_install_no, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// 取消安装
					finish();
				}
			});

			builder.setPositiveButton(R.string.btn_apk_install_yes, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// This calls the three-argument startApkDownload; the forced dialog passes an
					// extra false.
					Utils.startApkDownload(getHostContext(), url, version);
				}
			});

			// The dialog cannot be cancelled, so the user must choose a button; declining closes
			// the screen.
			builder.setCancelable(false).create().show();
		}
		else
		{
			// 当前已经是最新版本
			new CustomDialog.Builder(getHostContext())
					.setMessage(R.string.apk_version_newest)
					.setGravity(Gravity.CENTER)
					.setCancelable(false)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							finish();
						}
					}).create().show();
		}
	}

	/**
	 * 显示强制安装的对话框
	 *
	 * @param msg        提示信息
	 * @param url        待安装的下载地址
	 * @param version    待安装的版本信息
	 * @param cancelable 对话框能否取消
	 */
	private void showForceDialog(final String msg, final String url, final String version, final boolean cancelable)
	{
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		// Cancelability comes from the intent extra, which onCreate defaults to true.
		builder.setCancelable(cancelable);
		builder.setMessage(msg);
		// Only a positive button is set, and nothing in this dialog closes the activity.
		builder.setPositiveButton(R.string.btn_apk_install_yes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Utils.startApkDownload(UpgradeActivity.this, url, version, false);
			}
		});

		builder.create().show();
	}

	/** 检查是否有新版本 */
	private void checkUpdate()
	{
		// hideLoading in both onSucceed and onFinish undoes this showLoading.
		showLoading();
		UrlHelper urlHelper = new UrlHelper("config/config");
		new HttpHelper(getHostActivity()).postJson(urlHelper, this);
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_upgrade;
	}

	@Override
	public void onSucceed(JsonObject jsonObject, int reqId)
	{
		hideLoading();
		String verName = jsonObject.getString("app_new_version");
		String verDesc = jsonObject.getString("app_new_summary");
		String url = jsonObject.getString("app_new_url");
		String minVer = jsonObject.getString("app_min_version");
		showUpgradeDialog(verName, url, verDesc, minVer);
	}

	@Override
	public boolean onFinish(int reqId)
	{
		hideLoading();
		return false;
	}

	@Override
	public boolean onFailed(JsonObject errObj, int reqId, boolean hasCache)
	{
		// Any failed check closes the screen without showing a dialog.
		finish();
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String msg = intent.getStringExtra("msg");
		boolean cancelable = intent.getBooleanExtra("cancelable", true);
		String url = intent.getStringExtra("url");
		String version = intent.getStringExtra("version");
		// All three extras must be non-empty to force an upgrade; if any one is missing, a normal
		// check runs instead.
		if (TextUtils.isEmpty(msg) || TextUtils.isEmpty(url) || TextUtils.isEmpty(version))
		{
			checkUpdate();
		}
		else
		{
			showForceDialog(msg, url, version, cancelable);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("UpgradeActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("UpgradeActivity");
		MobclickAgent.onResume(this);
	}
}
