/*
 * Keeps a list of image attachments for a screen and uploads them one at a time, then saves the
 * uploaded ones as a draft. Picked photos go into two lists: imageInfos, which is drawn as
 * thumbnails, and pendingPaths, a queue whose head is the file being uploaded. Each upload
 * callback updates the matching entry by local path, drops it from the queue and starts the next
 * one. Photos over 1536 KB are first recompressed into the cache directory. onStop writes the
 * uploaded entries to DraftCache under draftKey, and onCreate reads them back. Subclasses set
 * draftKey, enabled and maxCount in onPrepare, which runs before any view lookup.
 */
package com.norlano.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import com.norlano.R;
import com.norlano.network.HttpHelper;
import com.norlano.network.UrlHelper;
import com.norlano.util.MyLog;
import com.norlano.util.Utils;
import com.norlano.widget.CustomToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class CommonUploadActivity extends CommonActivity implements HttpHelper.UploadListener {

    /**
     * One attachment entry. localPath is the identity used by every lookup in this class, and url
     * stays empty until the server returns a path.
     */
    class ImageInfo {
        public String url;
        public String localPath;
        public boolean uploaded = false;

        public ImageInfo(final String url, final String localPath, final boolean uploaded) {
            this.url = url;
            this.localPath = localPath;
            this.uploaded = uploaded;
        }
    }

    private ImageView attachButton;
    private ImageView defaultImage;
    private ProgressBar progressBar;
    private ViewGroup attachContainer;
    /**
     * Cap on the number of entries. It is read when picking and when redrawing, so a subclass can
     * change it in onPrepare.
     */
    public int maxCount = 8;// 图片最大可选择张数
    /**
     * Server path of the latest upload whose request code is not 11. Image uploads never write it.
     */
    private String uploadedUrl; // for uploading attachment file

    /**
     * Display order of the thumbnails. Entries that failed stay here with uploaded false.
     */
    private List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
    /**
     * FIFO upload queue. A freshly picked photo is in both lists until its upload callback removes
     * it from this one.
     */
    private List<String> pendingPaths = new ArrayList<String>();

    /**
     * Prefix for the two draft rows, key + "attach" and key + "path".
     */
    private String draftKey;
    /**
     * When false, onCreate looks up no views, and progress is shown through the loading dialog
     * instead of the inline bar.
     */
    private boolean enabled = true;// 控制上传框的显隐 默认显示
    /**
     * Set when a request starts and cleared by either upload callback.
     */
    private boolean uploading = false;// 判断上传进度  默认初始未上传
    /**
     * Request code for the current batch. 11 means an image upload, and uploadNextPending reuses
     * this value for every queued file.
     */
    private int uploadType = 11;// 类型的初始化

    @Override   //  文件上传
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request 103 carries one file path in the "images" extra. It is uploaded
        // with whatever uploadType was last set.
        if (resultCode == RESULT_OK && requestCode == 103) {
            String path = data.getStringExtra("images");
            startUpload(path, uploadType);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPrepare();
        if (enabled) {
            attachButton = (ImageView) findViewById(R.id.attach);
            defaultImage = (ImageView) findViewById(R.id.default_image);
            progressBar = (ProgressBar) findViewById(R.id.progress);
            attachContainer = (ViewGroup) findViewById(R.id.attaches);
            initAttachButton();
            // Both drafts are pipe-joined lists written by onStop, so the server path and the
            // local path of one image share the same index.
            List<String> attaches = Utils.splitPipeList(DraftCache.getDraft(draftKey + "attach"));
            List<String> locations = Utils.splitPipeList(DraftCache.getDraft(draftKey + "path"));
            int len = attaches.size();
            // Lists of different lengths, or an empty draft, cannot be paired, so the screen
            // starts with an empty list.
            if (len != locations.size() || len <= 0) {
                resetList();
            } else {
                for (int idx = 0; idx < len; idx++) {
                    // Only uploaded entries were saved, so every restored entry is marked
                    // uploaded.
                    imageInfos.add(new ImageInfo(attaches.get(idx), locations.get(idx), true));
                }
                refreshViews();
            }
        }
    }

    public void onPrepare() {
    }

    public void pickImages() {
        uploadType = 11;
        // Slots left are maxCount minus the listed and queued entries. For example, 8 − (3 + 0) =
        // 5 photos may be picked.
        int maxSize = maxCount - (imageInfos.size() + pendingPaths.size());
        if (maxSize <= 0) {
            CustomToast.show(R.string.toast_image_upload_count);
        } else {
            // Request code 1, and at most maxSize photos can be picked.
            GalleryFinal.openGalleryMuti(1, maxSize, new GalleryFinal.OnHanlderResultCallback() {
                @Override
                public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
                    for (PhotoInfo photoInfo : resultList) {
                        // Linear search by local path. pos only reaches the list size when no
                        // entry matches, so a photo that is already listed is skipped.
                        int pos = 0;
                        for (ImageInfo file : imageInfos) {
                            if (file.localPath.equals(photoInfo.getPhotoPath())) {
                                break;
                            }
                            pos++;
                        }
                        if (pos == imageInfos.size()) {// not found
                            ImageInfo image = new ImageInfo("", photoInfo.getPhotoPath(), false);
                            imageInfos.add(image);
                            pendingPaths.add(photoInfo.getPhotoPath());
                        }
                    }
                    // Starts the queue from its head once all new photos are in both lists.
                    uploadNextPending();
                }

                @Override
                public void onHanlderFailure(int requestCode, String errorMsg) {
                    CustomToast.show(errorMsg);
                }
            });
        }
    }

    public void startUpload(String filePath, int type) {
        uploadType = type;
        if (filePath != null) {
            // File length in bytes. size / 1024 is in KB and is compared against 1536 KB (1.5 MB).
            // For example, 2,000,000 bytes is 1953 KB, which goes to the oversize branch.
            int size = Utils.toInt(new File(filePath).length());
            MyLog.debug("test", "图片大小====》》》 %? Byte===" + size);
            MyLog.debug("test", "图片大小====》》》 %? M===" + size / 1024 / 1024);
            if (size / 1024 < 1536L) {
                uploading = true;
                // Image uploads swap the attach button for the inline progress bar. Other types
                // show the loading dialog.
                if (type == 11) {
                    showProgress(true);
                } else {
                    showLoading();
                }
                MyLog.debug("test", "小于最大 限制 2000");
                uploadFile(filePath, type);
            } else if (type == 11) {// 超过大小限制  上传图片
                // A compressed copy takes the photo's place in the lists and is uploaded; the
                // photo itself is left as it is.
                String compressedPath = Utils.getCacheDir() + "upload_" + System.currentTimeMillis() + ".jpg";
                if (compressImage(filePath, compressedPath)) {
                    uploading = true;
                    showProgress(true);
                    MyLog.debug("test", "大于最大限制 2000   压缩了");
                    // The success and failure callbacks match by path, so both lists must hold the
                    // compressed path before the upload starts.
                    Collections.replaceAll(pendingPaths, filePath, compressedPath);
                    for (ImageInfo image : imageInfos) {
                        if (image.localPath.equals(filePath)) {
                            image.localPath = compressedPath;
                        }
                    }
                    uploadFile(compressedPath, type);
                } else {
                    CustomToast.show(R.string.toast_image_upload_size);
                    // Dropped from the queue, so the photos picked after it still go up.
                    pendingPaths.remove(filePath);
                    uploadNextPending();
                }
            } else {
                // An oversize non-image file is not uploaded, and the queue is left untouched.
                CustomToast.show(R.string.toast_file_upload_size);
            }
        }
    }

    public boolean isUploading() {
        return uploading;
    }

    /**
     * Decodes a downsampled bitmap, then lowers the JPEG quality from 100 in steps of 5 until the
     * encoded size is at most 1536 KB or the quality reaches 0. It writes the file at that quality
     * and returns true only if the written file is within the limit. Example: 100, 95, 90 passes
     * if the 90 encoding is 1400 KB.
     */
    private boolean compressImage(String filePath, String compressedPath) {
        Bitmap bitmap = Utils.decodeSampledBitmap(filePath, -1, 1280, 1920);  //尽可能大的压缩原始图片
        if (bitmap == null) {
            CustomToast.show("图片压缩错误");
            return false;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);//质量压缩
        // The quality > 0 bound ends the loop at quality 0 even if the bytes are still too large.
        while (baos.toByteArray().length / 1024 > 1536L && quality > 0) { //循环判断如果压缩后图片是否大于1536KB,大于继续压缩
            baos.reset();//重置baos即清空baos
            quality -= 5;//每次都减少5
            MyLog.debug("test", "options==" + quality);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        File compressedFile = new File(compressedPath);
        try {
            FileOutputStream fos = new FileOutputStream(compressedFile);    //为它向它输出字节流  (FileInputStream 为从一个文件输入字节)
            // The bitmap is encoded again at the final quality straight to the file; the bytes in
            // baos are not reused.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();    //输出流
            fos.close();
            MyLog.debug("test", "   最终大小比较  ==" + new File(compressedPath).length() / 1024 + "KB");
            // The size check is made on the file as written, so a result still over the limit
            // counts as a failure.
            if (new File(compressedPath).length() / 1024 > 1536L) {
                return false;
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onStop(){
        super.onStop();
        // Only uploaded entries are saved. An empty result makes saveDraft delete the row instead.
        DraftCache.saveDraft(draftKey + "attach", getUploadedUrls());
        DraftCache.saveDraft(draftKey + "path", getLocalPaths());
    }

    private void uploadFile(String path, int type) {
        UrlHelper urlHelper = new UrlHelper("file/upload");
        // The type becomes the request code that HttpHelper hands back to onUploadSucceed or
        // onUploadFailed.
        new HttpHelper(type, this).uploadFileWithListener(urlHelper, path, this);
    }

    @Override
    public void onUploadSucceed(String serverFilePath, int requestCode, String localFilePath) {
        uploading = false;
        // Image upload: find the entry by local path, the same path startUpload passed after any
        // compression.
        if (requestCode == 11) {
            int pos = 0;
            for (int idx = 0; idx < imageInfos.size(); idx++) {
                ImageInfo image = imageInfos.get(idx);
                if (image.localPath.equals(localFilePath)) {
                    image.url = serverFilePath;
                    image.uploaded = true;
                    break;
                }
                pos++;
            }
            // No listed entry has this path, so it is added as an uploaded entry.
            if (pos == imageInfos.size()) {// not found
                ImageInfo image = new ImageInfo(serverFilePath, localFilePath, true);
                imageInfos.add(image);
            }
            // Hides the progress bar and restores the attach button before the thumbnails are
            // redrawn.
            initAttachButton();
            refreshViews();
            // The finished path must leave the queue before the next start; otherwise the head
            // would still be this file.
            pendingPaths.remove(localFilePath);
            uploadNextPending();
        } else {
            // for non-image attaches
            uploadedUrl = serverFilePath;
        }
    }

    private void uploadNextPending() {
        if (pendingPaths.size() > 0) {
            startUpload(pendingPaths.get(0), uploadType);
        }
    }

    @Override
    public boolean onUploadFailed(int requestCode, String localFilePath) {
        uploading = false;
        if (requestCode == 11) {
            if (attachButton != null) {
                attachButton.setImageResource(R.drawable.common_upload_image_background);
            }
            showProgress(false);
            int pos = 0;
            for (ImageInfo image : imageInfos) {
                if (image.localPath.equals(localFilePath)) {
                    break;
                }
                pos++;
            }
            if (pos == imageInfos.size()) {// not found
                ImageInfo image = new ImageInfo("", localFilePath, false);
                imageInfos.add(image);
            }
            pendingPaths.remove(localFilePath);
            uploadNextPending();
        }
        // Shown for every request code, images and other files alike.
        CustomToast.show(R.string.toast_file_upload_faild);
        return false;
    }

    private void initAttachButton() {
        if (enabled) {
            showProgress(false);
            attachButton.setImageResource(R.drawable.common_upload_image_background);
            attachButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only listed entries are counted here. pickImages also subtracts queued ones.
                    if (imageInfos.size() < maxCount) {
                        pickImages();
                    } else {
                        CustomToast.show(R.string.toast_image_upload_count);
                    }
                }
            });
        }
    }

    /**
     * With enabled false the inline views were never looked up, so the loading dialog is used
     * instead.
     */
    private void showProgress(boolean show) {
        if (!enabled) {
            if (show) {
                showLoading();
            } else {
                hideLoading();
            }
        } else {
            attachButton.setVisibility(show ? View.GONE : View.VISIBLE);
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    protected void refreshViews() {
        if (enabled) {
            // Rebuilds every thumbnail from imageInfos on each call.
            attachContainer.removeAllViews();
            for (final ImageInfo info : imageInfos) {
                View v = getInflater().inflate(R.layout.attach_image_view, attachContainer, false);
                ImageView imageView = (ImageView) v.findViewById(R.id.image);
                // Uploaded entries show a small bitmap decoded from the local file. Failed ones
                // show the retry drawable.
                if (info.uploaded) {
                    imageView.setImageBitmap(Utils.decodeSmallBitmap(info.localPath));
                } else {
                    imageView.setImageResource(R.drawable.common_upload_image_retry);
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping an uploaded image removes it. Tapping a failed one uploads it
                        // again directly, outside the queue and without the progress view.
                        if (info.uploaded) {
                            imageInfos.remove(info);
                            refreshViews();
                        } else {
                            uploadFile(info.localPath, 11);
                        }
                    }
                });
                attachContainer.addView(v);
            }
            int count = imageInfos.size();
            attachContainer.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            // The default image is hidden once maxCount entries are listed.
            defaultImage.setVisibility(count < maxCount ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置存草稿的键
     */
    public void setDraftKey(String key) {
        this.draftKey = key;
    }

    /**
     * 存草稿 清理
     */
    public void clearDraft() {
        // Empties the in-memory lists without redrawing. A null value makes saveDraft delete both
        // draft rows.
        clearLists();
        DraftCache.saveDraft(draftKey + "attach", null);
        DraftCache.saveDraft(draftKey + "path", null);
    }

    private void clearLists() {
        imageInfos.clear();
        pendingPaths.clear();
    }

    /**
     * Does nothing when disabled, because refreshViews would need the container views.
     */
    protected void resetList() {
        if (enabled) {
            imageInfos.clear();
            pendingPaths.clear();
            refreshViews();
        }
    }

    /**
     * Joins the server paths of uploaded entries, each followed by "||". For example, a and b give
     * "a||b||".
     */
    public String getUploadedUrls() {
        StringBuilder serverPathsBuilder = new StringBuilder();
        for (ImageInfo file : imageInfos) {
            if (file.uploaded) {
                serverPathsBuilder.append(file.url);
                serverPathsBuilder.append("||");
            }
        }
        return serverPathsBuilder.toString();
    }

    /**
     * Built from the same uploaded entries in the same order as getUploadedUrls, so the two
     * strings stay aligned by index.
     */
    public String getLocalPaths() {
        StringBuilder localPathsBuilder = new StringBuilder();
        for (ImageInfo file : imageInfos) {
            if (file.uploaded) {
                localPathsBuilder.append(file.localPath);
                localPathsBuilder.append("||");
            }
        }
        return localPathsBuilder.toString();
    }

    public String getUploadedUrl() {
        return uploadedUrl;
    }

    /**
     * Takes effect in onCreate only if called from onPrepare, before the enabled check.
     */
    public void setEnabled(boolean enable) {
        enabled = enable;
    }
}
