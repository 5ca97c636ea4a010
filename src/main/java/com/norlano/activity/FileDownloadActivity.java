/*
 * Shows details of one downloadable file and opens its link. The JSON url from the launching
 * intent is loaded through the base class; onJsonLoaded fills the views, keeps the file's uid and
 * link, and shows the download button only when a link exists. Replies to this activity's own
 * HttpHelper requests arrive in onSucceed and are told apart by request code. A share menu item
 * appears only when the show_share_file preference is set.
 */
package com.norlano.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norlano.R;
import com.norlano.common.CommonActivity;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CustomToast;

public class FileDownloadActivity extends CommonActivity implements HttpHelper.HttpListener {
  /**
   * Set from the file info reply and sent as file_id in the share request.
   */
  private String uid;
  private UrlHelper urlHelper;

  private void loadFileInfo() {
    Intent intent = getIntent();
    if (intent != null) {
      String url = intent.getStringExtra("url");
      // With no url nothing is loaded, and urlHelper stays null.
      if (TextUtils.isEmpty(url)) {
        CustomToast.show("Url为空！");
      } else {
        urlHelper = new UrlHelper(url);
        loadJsonCached(urlHelper);
      }
    }
  }

  /**
   * 设置标题
   */
  private void setupTitle() {
    setTitle("文件下载");
  }
  
  @BindView(R.id.tv_file_name) TextView tvFileName;
  @BindView(R.id.tv_download_description) TextView tvDownloadDescription;
  @BindView(R.id.tv_file_description) TextView tvFileDescription;
  @BindView(R.id.bt_download) Button btDownload;
  @BindView(R.id.ll_parent_view) LinearLayout mParentView;

  @Override
  public int getLayoutId() {
    return R.layout.activity_file_download;
  }

  @Override
  public void onJsonLoaded(JsonObject result) {
    super.onJsonLoaded(result);
    
    uid = result.getString("uid");
    tvFileName.setText(result.getString("file_name"));
    tvDownloadDescription.setText(result.getString("description"));
    // Lines are joined with newlines in the fixed order size, added time, download count; a size
    // of zero or less leaves the size line out, and the other two are skipped when their value is
    // empty.
    StringBuilder sb = new StringBuilder();
    long fileSize = result.getLong("file_size");
    if (fileSize > 0) {
      sb.append("文件大小：").append(Utils.formatByteSize(fileSize));
    }
    String editTime = result.getDate("edit_time");
    if (!TextUtils.isEmpty(editTime)) {
      sb.append("\n添加时间：").append(editTime);
    }
    String viewCount = result.getString("view_count");
    if (!TextUtils.isEmpty(viewCount)) {
      sb.append("\n下载次数：").append(viewCount).append("次");
    }
    tvFileDescription.setText(sb.toString());
    fileUrl = result.getString("url");
    if (TextUtils.isEmpty(fileUrl)) {
      btDownload.setVisibility(View.GONE);
    } else {
      btDownload.setVisibility(View.VISIBLE);
    }
    if (PrefHelper.getBoolean("show_share_file", false)) {
      setMenuText("分享", new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          UrlHelper helper = new UrlHelper("share/shareInfo");
          helper.putParam("file_id", uid);
          // request code 7 marks the share lookup in onSucceed
          new HttpHelper(7, FileDownloadActivity.this).postJson(helper, FileDownloadActivity.this);
        }
      });
    }
  }

  @Override
  public void onSucceed(JsonObject result, int seq) {
    if (seq == 7) {
      // The share reply feeds a popup anchored on mParentView, tagged as a file together with its
      // uid.
      Utils.showSharePopup(getHostContext(), mParentView, result, this, "file", uid);
    } else if (seq == 123456) {
      CustomToast.show(result.getString("msg"));
    } else {
      // Any other code is taken as a file info reply and rendered through onJsonLoaded.
      onJsonLoaded(result);
    }
  }

  /**
   * Every loading call posts the same request again with version set to 0, and its reply is
   * handled in onSucceed as file info.
   */
  @Override
  public void setLoading(boolean loading) {
    super.setLoading(loading);

    HttpHelper helper = new HttpHelper(this);
    // The parameter goes onto the urlHelper field built by loadFileInfo, the same object the first
    // load used.
    urlHelper.putIntParam("version", 0);
    helper.postJson(urlHelper, this);
  }

  @Override
  public boolean onFinish(int seq) {
    hideLoading();
    return false;
  }

  @Override
  public boolean onFailed(JsonObject result, int seq, boolean hasCache) {
    // A failed request hides the download button whatever was loaded before.
    btDownload.setVisibility(View.GONE);
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Binding comes before loadFileInfo because onJsonLoaded writes to the bound views.
    ButterKnife.bind(this);

    setupTitle();
    loadFileInfo();
  }
  
  private String fileUrl;
  @OnClick(R.id.bt_download)
  public void onViewClicked() {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(fileUrl));
    startActivity(intent);
  }
}
