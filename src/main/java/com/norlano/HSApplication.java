/*
 * Sets up process-wide state when the app starts and exposes it through static accessors. onCreate
 * stores the application context first, because getContext, getPrefs and the static helpers read
 * it. It then loads the cached user, configures the HTTP, image and gallery libraries, reads the
 * version name, builds the API base URL from saved preferences, registers for push, records screen
 * metrics and picks a storage directory. Login state lives in one static User, which
 * updateUserInfo and logout replace after writing preferences; both then re-register push and send
 * the user_info_change broadcast. Two bound download services are reached through binders cached
 * by their ServiceConnection callbacks.
 */
package com.norlano;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.WindowManager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;
import com.orhanobut.logger.LogLevel;
import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.UILImageLoader;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.android.tpush.XGBasicPushNotificationBuilder;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;
import com.norlano.entity.User;
import com.norlano.event.LoginEvent;
import com.norlano.network.JsonObject;
import com.norlano.service.DownLoadWordService;
import com.norlano.service.DownloadService;
import com.norlano.util.Const;
import com.norlano.util.CrashHandler;
import com.norlano.util.MyLog;
import com.norlano.util.PrefHelper;
import com.norlano.util.SystemUtils;
import com.norlano.util.Utils;
import com.yolanda.nohttp.Logger;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.URLConnectionNetworkExecutor;
import com.yolanda.nohttp.cache.DBCacheStore;
import com.yolanda.nohttp.cookie.DBCookieStore;
import com.yolanda.nohttp.download.DownloadRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class HSApplication extends Application {
    /**
     * Raised only by incrementNotificationCount. No method in this class resets it, so it counts
     * for the life of the process.
     */
    protected static int notificationCount;
    /**
     * Null until loadDebugFlag runs in onCreate. It then holds the "debug" preference, or an empty
     * string when that preference is absent.
     */
    public static String debugMode = null;
    /**
     * Cache for getChannel. It is reused only once it holds a non-empty value.
     */
    private static String channel;
    /**
     * The single User instance that the static accessors read. initUser, loadUserFromCache and
     * getUserInfo replace it with a fresh copy read from preferences.
     */
    private static User currentUser;
    private static SharedPreferences prefs;
    /**
     * One editor shared by every caller of getPrefsEditor. updateUserInfo and logout both write
     * through it.
     */
    private static SharedPreferences.Editor prefsEditor;
    private static Intent downloadIntent;
    private static DownloadService.DownloadBinder downloadBinder;
    /**
     * Last URL passed to startWordDownload. wordConnection reads it when a binding connects.
     */
    private static String pendingDownloadUrl;
    /**
     * Created lazily by getDownloadRequests as a plain HashMap.
     */
    private static Map<String,DownloadRequest> downloadRequests;
    /**
     * Set at the start of onCreate. Static helpers that call getContext before then receive null.
     */
    private static Context appContext;
    private static String versionName = "";
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Starts at 1.0, so pxToDp and dpToPx return their input unchanged until onCreate reads the
     * real display density.
     */
    private static float density = 1.0f;
    private static long timestamp;
    private static String storageDir;
    /**
     * onCreate overwrites this from the "secure_http" preference before setApiHost uses it.
     */
    private static String scheme = "https";
    public static String deviceId;
    private static String apiHost;
    private static String apiBaseUrl;
    /**
     * Non-null from the moment wordConnection connects until unbindWordService clears it.
     */
    private static DownLoadWordService.DownloadBinder wordBinder = null;
    /**
     * A single shared connection object, so every bindService and the later unbindService refer to
     * the same binding.
     */
    private static ServiceConnection wordConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            wordBinder = (DownLoadWordService.DownloadBinder) iBinder;
            // The URL is read at connect time. If startWordDownload runs again before the
            // connection arrives, its newer URL is the one started.
            wordBinder.startDownload(pendingDownloadUrl);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    public static String getVersionName() {
        return versionName;
    }

    public static Context getContext() {
        return appContext;
    }

    public static void setApiHost(boolean dev) {
        apiHost = "://" + getPrefs().getString("api_host", "app.example") + "/v3/";
        apiBaseUrl = scheme + apiHost;
        // Also written into Const.BASE_URL, so code that reads that field follows the change.
        Const.BASE_URL = apiBaseUrl;
    }

    public static String getApiBaseUrl() {
        return apiBaseUrl;
    }

    private void loadDebugFlag() {
        debugMode = getPrefs().getString("debug", "");
    }

    /**
     * The user is reloaded before registerPush because registerPush reads getUserInfo() to pick the
     * push account. Nothing is reloaded or broadcast when the save reports failure.
     */
    public static void updateUserInfo(JsonObject js) {
        // saveUserInfo writes through the shared editor. Only a true return refreshes the
        // in-memory user.
        if (currentUser.saveUserInfo(js,getPrefsEditor())) {
            loadUserFromCache();
            registerPush();
            getContext().sendBroadcast(new Intent("com.zalsaro.user_info_change"));
        }
    }

    private static void registerPush() {
        // Installs a notification builder under builder id 999, with FLAG_ONLY_ALERT_ONCE and the
        // app logo as its icon, before registering the account.
        XGPushConfig.enableDebug(HSApplication.getContext(), false);

        XGBasicPushNotificationBuilder builder = new XGBasicPushNotificationBuilder();
        builder.setIcon(R.drawable.logo_icon);
        builder.setFlags(Notification.FLAG_ONLY_ALERT_ONCE);
        XGPushManager.setPushNotificationBuilder(getContext(), 999, builder);
        String userId = getUserInfo().getUserId();
        String account;
        // A user with an empty id, such as after logout, registers under the account "*" instead
        // of a user id.
        if (TextUtils.isEmpty(userId)) {
            account = "*";
        } else {
            account = userId;
        }
        XGPushManager.registerPush(getContext(), account);
    }

    public static int pxToDp(int px) {
        // The cast truncates toward zero. For example, px 3 at density 2.0 gives 1.5, which
        // becomes 1.
        return (int) (px / density);
    }

    public static int dpToPx(int dp) {
        // Also truncates. For example, dp 3 at density 1.5 gives 4.5, which becomes 4.
        return (int) (dp * density);
    }



    private void initNoHttp() {
        // Responses are cached in a database store, while the cookie store is created but
        // disabled. Requests run on the URLConnection executor.
        NoHttp.initialize(getContext(), new NoHttp.Config()
                .setConnectTimeout(60 * 1000)  // 设置全局连接超时时间，单位毫秒
                .setReadTimeout(60 * 1000)   // 设置全局服务器响应超时时间，单位毫秒
                .setCacheStore(new DBCacheStore(this).setEnable(true))
                .setCookieStore(new DBCookieStore(this).setEnable(false))
                .setNetworkExecutor(new URLConnectionNetworkExecutor()));
        Logger.setDebug(false);
    }


    public void initUser() {
        // SharedPreferences用来保存登录信息
        currentUser = User.getUserFromCache(getPrefs());
        // 检测内存泄漏
        if (currentUser.getUserTel().equals("00000000000")) {
            // LeakCanary is installed only when the cached user's phone number equals that exact
            // string.
            LeakCanary.install(this);
        }
        registerPush();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must stay first. initUser, initNoHttp and registerPush all reach the context
        // through getContext, which returns this field.
        appContext = getApplicationContext();
        // umeng
        MobclickAgent.setScenarioType(getContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.setCatchUncaughtExceptions(false);
        MobclickAgent.enableEncrypt(true);
        MobclickAgent.setDebugMode(true);
        initUser();
        initNoHttp();

        initImageLoader(getApplicationContext());
        initGalleryFinal();

        loadDebugFlag();


        // Read after the library setup above, so any dp or px conversion made during that setup
        // uses 1.0.
        density = getContext().getResources().getDisplayMetrics().density;
        // The previous default handler is passed into CrashHandler when it becomes the new
        // default.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(
                Thread.getDefaultUncaughtExceptionHandler()));
        ZXingLibrary.initDisplayOpinion(this);

        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);

            // If the package lookup throws, versionName keeps its initial empty string.
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Logger.setDebug(false);

        // The scheme must be set before setApiHost, because setApiHost puts it in front of the
        // host.
        scheme = PrefHelper.getBoolean("secure_http", true) ? "https" : "http";
        setApiHost(PrefHelper.getBoolean("key_api_host_is_dev", true));

        registerPush();


        com.orhanobut.logger.Logger.init("APP_LOG")
                .logLevel(LogLevel.NONE)
                .methodCount(3);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // Stores the pixel size of the default display, read once at startup.
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Runs after PrefHelper has been used above and after the context is set, since
        // setStorageDir saves its choice through PrefHelper.
        initStorage();

        // db
        LitePal.initialize(this);
    }

    public static void setStorageDir(boolean primary) {
        StringBuilder sb = new StringBuilder();
        if (primary) {
            // Primary storage uses the first entry from Utils.getStoragePaths plus "/com.zalsaro".
            // The other branch uses the second entry plus "/Android/data/com.zalsaro/files".
            storageDir = sb.append(Utils.getStoragePaths().get(0)).append("/").append("com.zalsaro").toString();
        } else {
            storageDir = sb.append(Utils.getStoragePaths().get(1)).append("/Android/data/").append("com.zalsaro").append("/files").toString();
        }
        // The choice is saved so that initStorage picks the same volume on the next launch.
        PrefHelper.putBoolean("is_primary_storage", primary);
    }

    public static String getStoragePath() {
        // Adds a trailing separator so callers can append a file name directly. Before any
        // directory has been set it returns an empty string.
        return storageDir == null ? "" : storageDir + File.separator;
    }

    public static void setTimestamp(long timestamp) {
        HSApplication.timestamp = timestamp;
    }

    public static long getTimestamp() {
        return timestamp;
    }


    private void initStorage() {
        boolean isCurrentPrimaryStorage = PrefHelper.getBoolean("is_primary_storage", true);
        SparseArray<String> storagePaths = Utils.getStoragePaths();

        // Case trace: saved preference true gives primary. Preference false with one path gives
        // primary. Preference false with two or more paths gives the secondary volume. Preference
        // false with zero paths gives primary.
        if (isCurrentPrimaryStorage || storagePaths.size() == 1) {
            setStorageDir(true);
        } else if (storagePaths.size() > 1) {
            setStorageDir(false);
        } else {
            setStorageDir(true);
        }

        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.KITKAT){
            getExternalFilesDirs(null);
        }
    }

    private static void loadUserFromCache() {
        // Rebuilds the user from preferences, picking up what saveUserInfo or clearUserInfo just
        // wrote.
        currentUser = User.getUserFromCache(getPrefs());
    }

    /**
     * 绑定后台下载的服务
     *
     * @param bundle 带下载数据的Bundle
     */
    public static void bindDownloadService(final Bundle bundle) {
        // Once a binding has connected, its binder starts each later bundle. Until then a call
        // makes a new connection, and the bundle is started once that binding connects.
        if (downloadBinder != null) {
            downloadBinder.startDownloads(bundle);
            return;
        }
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                downloadBinder = (DownloadService.DownloadBinder) iBinder;
                MyLog.i("mBinder", "onServiceConnected ");
                downloadBinder.startDownloads(bundle);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                MyLog.i("new", "onServiceDisconnected");
            }
        };
        // The intent is created once and reused for every later bind.
        if (downloadIntent == null) {
            downloadIntent = new Intent(getContext(), DownloadService.class);
        }
        // With BIND_AUTO_CREATE, the service is created if it is not already running.
        appContext.bindService(downloadIntent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The URL is stored before binding because wordConnection reads pendingDownloadUrl in
     * onServiceConnected. A connection still bound is not told again, so its binder is handed
     * the URL at once.
     */
    public static void startWordDownload(String url) {
        pendingDownloadUrl = url;
        if (wordBinder != null) {
            wordBinder.startDownload(url);
            return;
        }
        Intent intent = new Intent(appContext, DownLoadWordService.class);
        // The URL also travels as the "down_url" extra of the binding intent.
        intent.putExtra("down_url", url);
        appContext.bindService(intent, wordConnection, BIND_AUTO_CREATE);
    }

    public static void unbindWordService() {
        // Cleared before unbinding, so a later startWordDownload binds again instead of using the
        // released binder.
        wordBinder = null;
        appContext.unbindService(wordConnection);
    }

    /**
     * 初始化ImageLoader
     */
    private void initImageLoader(Context context) {
        // Decoded images kept in memory are bounded at 480x800. Both the LruMemoryCache and
        // memoryCacheSize use 2 MB. denyCacheImageMultipleSizesInMemory keeps only one decoded
        // size per URI. Disk files are named by MD5 and capped at 2000 files.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024) // 2Mb
                .diskCacheSize(200 * 1024 * 1024) // 200Mb
                .diskCacheFileCount(2000)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator());

        L.disableLogging();

        ImageLoader.getInstance().init(config.build());
    }

    /**
     * 初始化ImageLoader options
     */
    public static DisplayImageOptions.Builder createImageOptions(int loadingImg,int errImg) {
        // Returns an unbuilt builder so callers can change options before build(). errImg serves
        // for both a failed load and an empty URI. RGB_565 uses 2 bytes per pixel instead of the 4
        // bytes of ARGB_8888.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(loadingImg)
                .showImageOnFail(errImg)
                .showImageForEmptyUri(errImg);
    }

    public static DisplayImageOptions.Builder createVideoImageOptions() {
        // Same cache and decoding settings as createImageOptions, with video_default_img used for
        // the loading, failure and empty-URI states.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.video_default_img)
                .showImageOnFail(R.drawable.video_default_img)
                .showImageForEmptyUri(R.drawable.video_default_img);
    }

    public static DisplayImageOptions.Builder createDefaultImageOptions() {
        // Same settings again, with default_image used for all three placeholder states.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image)
                .showImageForEmptyUri(R.drawable.default_image);
    }

    /**
     * 初始化GalleryFinal
     */
    private void initGalleryFinal() {
        ThemeConfig theme = new ThemeConfig.Builder()
                .build();
        // Camera, editing, cropping and preview are on. Rotation is off, and cropping is neither
        // forced nor fixed to a square.
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableCamera(true)
                .setEnableEdit(true)
                .setEnableCrop(true)
                .setEnableRotate(false)
                .setCropSquare(false)
                .setForceCrop(false)
                .setEnablePreview(true)
                .build();

        UILImageLoader imageLoader = new UILImageLoader();
        CoreConfig config = new CoreConfig.Builder(getContext(), imageLoader, theme)
                .setNoAnimcation(false)
                .setFunctionConfig(functionConfig)
                .build();
        GalleryFinal.init(config);
    }

    public static String getChannel() {
        // A cached non-empty value is returned at once. A null or empty result is looked up again
        // on the next call.
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        PackageManager packageManager = getContext().getPackageManager();
        if (null != packageManager) {
            try {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
                if (null != appInfo && null != appInfo.metaData) {
                    // Read from the UMENG_CHANNEL meta-data entry in the manifest. If the entry is
                    // missing, or any exception occurs, channel stays null and null is returned.
                    channel = appInfo.metaData.getString("UMENG_CHANNEL");
                }
            } catch (Exception e) {
                // ignore
            }
        }
        return channel;
    }

    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            // Created on first use from the default preferences, then reused for the rest of the
            // process.
            prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        }
        return prefs;
    }

    public static SharedPreferences.Editor getPrefsEditor() {
        if (prefsEditor == null) {
            // One editor is created from getPrefs and handed to every caller.
            prefsEditor = getPrefs().edit();
        }
        return prefsEditor;
    }

    public static DownloadService.DownloadBinder getDownloadBinder() {
        return downloadBinder;
    }

    public static Map<String,DownloadRequest> getDownloadRequests() {
        if (downloadRequests == null) {
            downloadRequests = new HashMap<>();
        }
        return downloadRequests;
    }

    public static boolean isOnlyWifiImage() {
        // Defaults to true when the "key_only_wifi_image" preference has never been set.
        return PrefHelper.getBoolean("key_only_wifi_image", true);
    }

    public static User getUserInfo() {
        if (currentUser == null) {
            // Fills the user lazily from preferences when the user is asked for before initUser
            // has run.
            currentUser = User.getUserFromCache(getPrefs());
        }
        return currentUser;
    }

    public static boolean isLoggedIn() {
        // The user counts as logged in exactly when the cached user id is non-empty.
        return !TextUtils.isEmpty(getUserInfo().getUserId());
    }

    public static void logout() {
        // Mirrors updateUserInfo. It also posts LoginEvent(2) on the default EventBus, and
        // registerPush then falls back to the "*" account.
        if (User.clearUserInfo(getPrefsEditor())) {
            loadUserFromCache();
            EventBus.getDefault().post(new LoginEvent(2));
            registerPush();
            getContext().sendBroadcast(new Intent("com.zalsaro.user_info_change"));
        }
    }

    /**
     * 获取设备ID
     */
    public static String getAppDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            // Computed once from SystemUtils.getDeviceId, passed through Utils.md5Prefix with 16,
            // and then kept for the process.
            deviceId = Utils.md5Prefix(SystemUtils.getDeviceId(HSApplication.getContext()),16);
        }
        return deviceId;
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }


    public static void incrementNotificationCount() {
        // A plain static increment with no synchronization.
        notificationCount++;
    }

    public static int getNotificationCount() {
        return notificationCount;
    }
    public static int getScreenWidth() {
        return screenWidth;
    }

}
