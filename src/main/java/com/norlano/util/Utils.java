/*
 * Static helpers for an Android app's screens, files, network checks and text. The main path takes
 * JSON items from the server into createShowTypeViewWithBanners, which picks a layout by
 * "show_type", fills it from the item and its "data_list", and wires each tap to openUrlWithData;
 * that method turns an action string into an Intent through buildIntentForUrl and starts it.
 * Sharing runs from showSharePopup to share and shareContent, and a completed share is reported
 * through postShareRecord. The folder getters build paths under HSApplication.getStoragePath() and
 * create them through ensureDir, and each unzip helper checks every entry with isInsideDir before
 * writing it. encodeWithHeader and decodeWithHeader are mirror pipelines over
 * reverseChunks/unreverseChunks and restoreChars/substituteChars, and the last two share the
 * scrambleChars table.
 */
package com.norlano.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;
import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.activity.AboutUsActivity;
import com.norlano.activity.ArticleViewActivity;
import com.norlano.activity.ChapterActivity;
import com.norlano.activity.CourseDetailActivity;
import com.norlano.activity.CustomCaptureActivity;
import com.norlano.activity.EmptyActivity;
import com.norlano.activity.FileDownloadActivity;
import com.norlano.activity.FullImageViewActivity;
import com.norlano.activity.GoodsDetailActivity;
import com.norlano.activity.LoginActivity;
import com.norlano.activity.FileManageActivity;
import com.norlano.activity.MessageViewActivity;
import com.norlano.activity.NewsViewActivity;
import com.norlano.activity.OrderDetailActivity;
import com.norlano.activity.PayCourseActivity;
import com.norlano.activity.ProfileSettingActivity;
import com.norlano.activity.QRCodeAnswerActivity;
import com.norlano.activity.QuestionShowActivity;
import com.norlano.activity.ReceiveCourseActivity;
import com.norlano.activity.RememberActivity;
import com.norlano.activity.ScanLoginActivity;
import com.norlano.activity.ScoreListActivity;
import com.norlano.activity.SearchListActivity;
import com.norlano.activity.SeriesCourseActivity;
import com.norlano.activity.ShopCartActivity;
import com.norlano.activity.SuggestionActivity;
import com.norlano.activity.TeacherViewActivity;
import com.norlano.activity.TopicViewActivity;
import com.norlano.activity.UpgradeActivity;
import com.norlano.activity.UserCourseActivity;
import com.norlano.activity.UserInfoActivity;
import com.norlano.activity.VideoDetailActivity;
import com.norlano.activity.WebViewActivity;
import com.norlano.common.ApkDownloadListener;
import com.norlano.database.DBHelperVideoDownload;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.widget.BannerView;
import com.norlano.widget.CircleImageView;
import com.norlano.widget.CommonSearchView;
import com.norlano.widget.CustomDialog;
import com.norlano.widget.CustomToast;
import com.norlano.widget.ImageTextView;
import com.norlano.widget.MarqueeViewH;
import com.norlano.widget.PriceView;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Common Utils
 */
public class Utils {
	// Substitution table for the printable ASCII characters 32..126
	public final static char[] scrambleChars = {
			' ', '!', '\"', '#',
			'$', '%', '&', '\'',
			'(', ')', '*', '+',
			',', '-', '.', '/',
			'0', '1', '2', '3',
			'4', '5', '6', '7',
			'8', '9', ':', ';',
			'<', '=', '>', '?',
			'@', 'A', 'B', 'C',
			'D', 'E', 'F', 'G',
			'H', 'I', 'J', 'K',
			'L', 'M', 'N', 'O',
			'P', 'Q', 'R', 'S',
			'T', 'U', 'V', 'W',
			'X', 'Y', 'Z', '[',
			'\\', ']', '^', '_',
			'`', 'a', 'b', 'c',
			'd', 'e', 'f', 'g',
			'h', 'i', 'j', 'k',
			'l', 'm', 'n', 'o',
			'p', 'q', 'r', 's',
			't', 'u', 'v', 'w',
			'x', 'y', 'z', '{',
			'|', '}', '~'};

	/**
	 * 输入分块
	 *
	 * @param input 待分块文本
	 * @return 分块完成的文本
	 */
    private static String reverseChunks(String input) {
		// Splits the text from its end into blocks of growing length 1, 2, 3 and so on. It emits
		// them last block first, then appends whatever is left at the front. Null, empty and
		// one-character input come back unchanged. Trace for "abcdef": it takes "f", then "de",
		// then "abc", and nothing is left over, giving "fdeabc". For "abcd" it takes "d", then
		// "bc", then the leftover "a", giving "dbca". unreverseChunks turns both traced results
		// back into their inputs.
		if (!TextUtils.isEmpty(input) && input.length() > 1) {
			int globalIndex = input.length() - 1;
			StringBuilder reversed = new StringBuilder();

			// 分块
			int blockLength = 1;
			// globalIndex is where the next block starts. After each block it moves back by the
			// new, larger length, so a negative value means the remaining prefix is shorter than
			// the next block.
			while (globalIndex >= 0) {
				reversed.append(input.substring(globalIndex, globalIndex + blockLength));
				blockLength++;
				globalIndex -= blockLength;
			}

			// 处理第一个块
			reversed.append(input.substring(0, globalIndex + blockLength));

			input = reversed.toString();
		}

		return input;
	}

	/**
	 * 反向分块，反向 reverseChunks 方法
	 *
	 * @param input 要解码的输入文本
	 * @return 还原后的文本
	 */
    private static String unreverseChunks(String input) {
		// Reads blocks of length 1, 2, 3 and so on from the front and inserts each one at the
		// start of the output, so the block read last ends up first. The tail that is too short
		// for the next block goes in front of everything. Trace for "dbca": it reads "d", then
		// "bc", giving "bcd", then the tail "a", giving "abcd".
		if (!TextUtils.isEmpty(input) && input.length() > 1) {
			int length = input.length();
			StringBuilder decoded = new StringBuilder();

			// 初始块长度为 1，逐步构建
			int start = 0;
			int blockLength = 1;

			// A block is read only while it fits completely. The loop stops with start at the
			// first unread character, which is where the tail begins.
			while (start + blockLength <= length) {
				decoded.insert(0, input.substring(start, start + blockLength));
				start += blockLength;
				blockLength++;
			}

			// 处理剩余的第一个块
			decoded.insert(0, input.substring(start, length));

			input = decoded.toString();
		}

		return input;
	}

	/**
	 * Convert image tag
	 *
	 * @param tag Image tag
	 * @return return image file path(or video url, file setting)
	 */
	private static String convertImgTag(String tag) {
		// Takes the src, title and alt values out of one img tag by plain text search and picks
		// the output markup from alt. Example: src "a/b/f.png" with alt "latex" gives
		// "<tex>f.png</tex>". alt "video" with title "Intro" gives "<vid>a/b/f.png||Intro</vid>".
		// A tag with no alt, or with an alt other than the five labels handled, gives an empty
		// string, so convertImgTags removes the tag.
		String url = "";
		String name = "";
		String label = "";

		// 拿到图片路径
		if (tag.contains("src=\"")) {
			// Only the first src=" is used, and its value runs to the next double quote. With no
			// closing quote, indexOf returns -1, the range check fails and url stays empty.
			int startIndex = tag.indexOf("src=\"") + "src=\"".length();
			int endIndex = tag.indexOf("\"", startIndex);

			if (endIndex >= startIndex) {
				url = tag.substring(startIndex, endIndex);
			}
		}

		// get image caption
		if (tag.contains("title=\"")) {
			// title feeds only the video and blank outputs. For blank it is the whole payload, and
			// for video it follows the URL after a "||" separator.
			int startIndex = tag.indexOf("title=\"") + "title=\"".length();
			int endIndex = tag.indexOf("\"", startIndex);

			if (endIndex >= startIndex) {
				name = tag.substring(startIndex, endIndex);
			}
		}

		// get image format label
		if (tag.contains("alt=\"")) {
			int startIndex = tag.indexOf("alt=\"") + "alt=\"".length();
			int endIndex = tag.indexOf("\"", startIndex);

			if (endIndex >= startIndex) {
				label = tag.substring(startIndex, endIndex);
			}

			// For latex only the last path segment of src is kept: "a/b/f.png" gives "f.png". An
			// empty src yields an empty segment.
			if (label.equals("latex")) {
				String[] array = url.split("/");
				return wrapTag("tex", true) + array[array.length - 1] + wrapTag("tex", false);
			} else if (label.equals("image")) {
				return wrapTag("pic", true) + url + wrapTag("pic", false);
			} else if (label.equals("video")) {
				return wrapTag("vid", true) + url + "||" + name + wrapTag("vid", false);
			} else if (label.equals("blank")) {
				return wrapTag("blank", true) + name + wrapTag("blank", false);
			} else if (label.equals("code")) {
				return wrapTag("code", true) + url + wrapTag("code", false);
			}
		}

		return "";
	}

	/**
	 * px按scaledDensity转换
	 *
	 * @param context 上下文
	 * @param pxValue 像素数值
	 * @return 转换后的数值
	 */
	public static int pxToSp(Context context, float pxValue) {
		// scaledDensity includes the user's font-size setting. Adding 0.5 before truncation rounds
		// to the nearest whole value: 30 px at scaledDensity 2.0 gives 15.5, which truncates to
		// 15.
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * dp转换为px
	 *
	 * @param context 上下文
	 * @param dpValue dp数值
	 * @return px转换后的数值
	 */
	public static int dpToPx(Context context, float dpValue) {
		// Rounds half away from zero. At density 2.0, 3.3 dp gives 6.6 + 0.5 = 7.1, so 7, and -3.3
		// dp gives -6.6 - 0.5 = -7.1, so -7. Zero takes the second branch and still yields 0,
		// because the cast truncates -0.5 toward zero.
		float scale = context.getResources().getDisplayMetrics().density;
		if (dpValue > 0)
			return (int) (dpValue * scale + 0.5f);
		else
			return (int) (dpValue * scale - 0.5f);
	}

	/**
	 * Calculate Bitmap options inSampleSize value
	 *
	 * @param options   Bitmap options
	 * @param minDimen minimum side length, -1 for none
	 * @param maxDimen maximum number of pixels, -1 for none
	 * @return  result InSampleSize
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int minDimen, int maxDimen) {
		// Rounds the raw factor up to a power of two while it is at most 8, and up to the next
		// multiple of 8 above that. Examples: 3 becomes 4, 5 becomes 8, 13 becomes 16 and 20
		// becomes 24.
		int sampleSize = computeInSampleSize(options, minDimen, maxDimen);

		// The shift loop doubles from 1 until it reaches the raw factor. For 6 it passes 1, 2 and
		// 4 and stops at 8. A raw factor of 1 or less leaves 1, so the image is decoded at full
		// size.
		int roundedSize;
		if (sampleSize <= 8) {
			roundedSize = 1;
			while (roundedSize < sampleSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (sampleSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	/**
	 * Compute sample size for Bitmap options when decode file.
	 *
	 * @param options   Bitmap options
	 * @param minDimen minimum side length, -1 for none
	 * @param maxDimen maximum number of pixels, -1 for none
	 * @return calculation result from width & height
	 */
	private static int computeInSampleSize(BitmapFactory.Options options, int minDimen, int maxDimen) {
		// These are the bounds from an earlier decode with inJustDecodeBounds set, as
		// decodeSampledBitmap does first. Without that pass the sizes here do not describe the
		// image.
		double w = options.outWidth;
		double h = options.outHeight;

		// lowerBound is the smallest whole factor that brings the pixel count down to maxDimen,
		// since sampling by n divides the count by n squared. Example: 4000 x 3000 with maxDimen
		// 1,000,000 gives ceil(sqrt(12)) = 4. upperBound is the largest factor that keeps both
		// sides at least minDimen: minDimen 500 gives min(8, 6) = 6. A -1 limit is replaced by 1
		// or by 128.
		int lowerBound = (maxDimen == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxDimen));
		int upperBound = (minDimen == -1) ? 128 : (int) Math.min(Math.floor(w / minDimen), Math.floor(h / minDimen));

		// When the limits conflict, the pixel-count limit wins and the shorter side ends up below
		// minDimen.
		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		// When both limits are set and compatible, the larger factor, upperBound, is returned, so
		// the decode uses the least memory that still respects minDimen.
		if ((maxDimen == -1) && (minDimen == -1)) {
			return 1;
		} else if (minDimen == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * 把对象转换为long
	 *
	 * @param obj Object
	 * @return Long Value
	 */
	public static long toLong(Object obj) {
		// Parses the object's toString() as a decimal long. null, text such as "abc" and a decimal
		// such as "12.5" all give 0, so a real 0 cannot be told apart from a failed parse.
		long value = 0;
		if (obj != null) {
			try {
				value = Long.parseLong(obj.toString());
			} catch (Exception ignored) {
			}
		}

		return value;
	}

	/**
	 * 把对象转换为int
	 *
	 * @param obj Object
	 * @return Int Value
	 */
	public static int toInt(Object obj) {
		// Same rule as toLong, for int. "42" gives 42, while "42.0", "x" and any value beyond the
		// int range give 0. isNewerVersion relies on this when it compares version parts.
		int value = 0;
		if (obj != null) {
			try {
				value = Integer.parseInt(obj.toString());
			} catch (Exception ignored) {
			}
		}

		return value;
	}

	/**
	 * 把对象转换为float
	 *
	 * @param obj Object
	 * @return Float Value
	 */
	public static float toFloat(Object obj) {
		// Same rule as toLong, for float. "12.5" gives 12.5, and anything Float.parseFloat rejects
		// gives 0.
		float value = 0;
		if (obj != null) {
			try {
				value = Float.parseFloat(obj.toString());
			} catch (Exception ignored) {
			}
		}

		return value;
	}

	/**
	 * 跳转相关链接
	 *
	 * @param context    Context
	 * @param action     Action Type
	 * @param url        Link URL
	 * @param bundle     Extra Data Bundle
	 * @param forceStart Force Start Activity
	 * @return Return intent when event has been solved
	 */
	public static Intent buildIntentForUrl(final Context context, String action, final String url, Bundle bundle, boolean forceStart) {
		// Maps a server action string to an Intent for one of the app's screens, or to a dial or
		// chat URI. It returns null, and starts nothing, in three cases: the action needs a url
		// and none was given, the chat app is not installed, or the action is unknown. For an
		// unknown action it also shows a dialog that cannot be cancelled and whose button opens
		// the upgrade screen. The caller starts any returned Intent itself.
		final Intent intent = new Intent();

		if ("browser".equals(action)) {
			// 跳转到浏览器
			intent.setClass(context, WebViewActivity.class);
			// FLAG_ACTIVITY_NEW_TASK lets the Intent be started from a context that is not an
			// Activity. Only the browser, topic and news actions react to forceStart.
			if (forceStart) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

		} else if ("material_detail".equals(action)) {
			// 资料详情
			intent.setClass(context, ChapterActivity.class);

		} else if ("topic_detail".equals(action)) {
			// 话题详情
			intent.setClass(context, TopicViewActivity.class);
			if (forceStart) {
				// On a forced start the topic screen also gets a "reload" extra.
				intent.putExtra("reload", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

		} else if ("news_detail".equals(action)) {
			// 要闻详情
			intent.setClass(context, NewsViewActivity.class);
			if (forceStart) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

		} else if ("meal_detail".equals(action)) {
			// 套餐详情
			intent.setClass(context, SeriesCourseActivity.class);

		} else if ("cart".equals(action)) {
			// 购物车详情
			intent.setClass(context, ShopCartActivity.class);

		} else if ("goods_detail".equals(action)) {
			// 商品详情
			intent.setClass(context, GoodsDetailActivity.class);

		} else if ("course_detail".equals(action)) {
			// 课程详情
			intent.setClass(context, CourseDetailActivity.class);

		} else if ("purchase".equals(action)) {
			// 购买课程
			intent.setClass(context, PayCourseActivity.class);

		} else if ("search_list".equals(action)) {
			// 搜索结果列表
			intent.setClass(context, SearchListActivity.class);

		} else if ("webview".equals(action)) {
			// 不可见Title栏的浏览器
			intent.setClass(context, WebViewActivity.class);
			// Opens the same WebViewActivity as "browser", with the extra telling it to hide the
			// title bar.
			intent.putExtra("show_title", false);

		} else if ("my_course".equals(action)) {
			// 我的课程
			intent.setClass(context, UserCourseActivity.class);

		} else if ("qq".equals(action)) {
			// QQ聊天
			if (TextUtils.isEmpty(url)) {
				return null;
			}
			// Here url is the chat account number. When the app is missing, the number goes into
			// the toast text instead of an Intent.
			if (!isQQInstalled(context)) {
				String chatFormat = context.getResources().getString(R.string.chat_for_buy);
				CustomToast.show(String.format(chatFormat, url));
				return null;
			}

			// No component or action is set, so the system can resolve this Intent only through
			// the URI's scheme.
			intent.setData(Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + url));

		} else if ("phone".equals(action)) {
			// 拨打电话
			if (TextUtils.isEmpty(url)) {
				return null;
			}

			// ACTION_DIAL opens the dialer with the number filled in and does not place the call
			// itself.
			intent.setData(Uri.parse("tel:" + url));
			intent.setAction(Intent.ACTION_DIAL);

		} else if ("material_manage".equals(action)) {
			// 资料管理
			intent.setClass(context, FileManageActivity.class);
		} else if ("article_detail".equals(action)) {
			// 文章详情
			intent.setClass(context, ArticleViewActivity.class);

		} else if ("question_detail".equals(action)) {
			// 题目详情
			intent.setClass(context, QuestionShowActivity.class);
		} else if ("playcode".equals(action)) {
			// 播放码
			intent.setClass(context, ReceiveCourseActivity.class);
		} else if ("qrcode".equals(action)) {
			// 扫一扫
			intent.setClass(context, CustomCaptureActivity.class);
		} else if ("teacher_detail".equals(action)) {
			// 老师详情
			intent.setClass(context, TeacherViewActivity.class);
		} else if ("guide".equals(action)) {
			// 帮助中心
			intent.setClass(context, ArticleViewActivity.class);
		} else if ("suggest".equals(action)) {
			intent.setClass(context, SuggestionActivity.class);
		} else if ("video_detail".equals(action)) {
			intent.setClass(context, VideoDetailActivity.class);

		} else if ("answer_detail".equals(action)) {
			intent.setClass(context, QRCodeAnswerActivity.class);
		} else if ("user_info".equals(action)) {
			// 个人资料
			intent.setClass(context, UserInfoActivity.class);

		} else if ("upgrade".equals(action)) {
			// 检查升级
			intent.setClass(context, UpgradeActivity.class);

		} else if ("profile_setting".equals(action)) {
			// 个人设置
			if (HSApplication.isLoggedIn()) {
				// A logged-out user gets a toast and is sent to the login screen instead of the
				// settings screen; the returned Intent then targets LoginActivity.
				intent.setClass(context, ProfileSettingActivity.class);
			} else {
				CustomToast.show(context, "请先登录！");
				intent.setClass(context, LoginActivity.class);
			}

		} else if ("login".equals(action)) {
			// 登录
			intent.setClass(context, LoginActivity.class);

		} else if ("order_detail".equals(action)) {
			// 订单详情
			intent.setClass(context, OrderDetailActivity.class);
		} else if ("web_login".equals(action)) {
			// 扫码登录
			intent.setClass(context, ScanLoginActivity.class);
		} else if ("aboutus".equals(action)) {
			// 关于我们
			intent.setClass(context, AboutUsActivity.class);
		} else if ("message_detail".equals(action)) {
			// 消息详情
			intent.setClass(context, MessageViewActivity.class);
		} else if ("score".equals(action)) {
			intent.setClass(context, ScoreListActivity.class);

		} else if (TextUtils.equals("self", action)) {
			// 空页面
			intent.setClass(context, EmptyActivity.class);

		} else if (TextUtils.equals("file", action)) {
			// 文件下载
			intent.setClass(context, FileDownloadActivity.class);

		} else if (TextUtils.equals("dict", action)) {
			intent.setClass(context, RememberActivity.class);

		} else {
			// 未找到可用处理器，转跳升级
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			// Back and outside taps do not close the dialog, because setCancelable(false) is set.
			// Its only button starts UpgradeActivity from the same context.
			builder.setMessage("您的版本不支持该功能，请升级APP至最新版！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent upgrade = new Intent(context, UpgradeActivity.class);
					context.startActivity(upgrade);
				}
			}).setCancelable(false);
			builder.create().show();

			return null;
		}

		// Every returned Intent carries the url as the "url" extra. The bundle is merged
		// afterwards, so a "url" key in the bundle replaces it.
		intent.putExtra("url", url);

		if (bundle != null) {
			intent.putExtras(bundle);
		}

		return intent;
	}

	/**
	 * Decode sampled bitmap
	 *
	 * @param filePath  image file path
	 * @param minDimen minimum side length
	 * @param maxDimen maximum pixel count, multiplied by multiplier
	 * @param multiplier multiplier of maxDimen
	 * @return sample bitmap
	 */
	public static Bitmap decodeSampledBitmap(String filePath, int minDimen, int maxDimen, int multiplier) {
		// Decodes in two passes. A bounds-only pass fills outWidth and outHeight, then
		// calculateInSampleSize turns those and the limits into the factor for the real decode.
		// maxDimen is multiplied by multiplier before that call. A missing or unopenable file
		// gives null; otherwise the result is whatever decodeStream returns.
		Bitmap bitmap = null;
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				return null;
			}

			final BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);

			// The stream is opened after the bounds pass, so the second decode starts at the first
			// byte of the file.
			FileInputStream input = new FileInputStream(filePath);

			opts.inSampleSize = calculateInSampleSize(opts, minDimen, maxDimen * multiplier);
			MyLog.debug("test", "opts.inSampleSize===>" + opts.inSampleSize);
			// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving memory, but it
			// drops transparency and some color depth.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			// Must be false for the second pass; otherwise decodeStream would again fill in only
			// the bounds and return no bitmap.
			opts.inJustDecodeBounds = false;
			opts.inInputShareable = true;

			bitmap = BitmapFactory.decodeStream(input, null, opts);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Delete unused characters
	 *
	 * @param builder SpannableStringBuilder
	 * @return SpannableStringBuilder
	 */
	public static SpannableStringBuilder trimControlChars(SpannableStringBuilder builder) {
		// Removes characters below code 32, such as tab and newline, from both ends, and returns
		// the same builder it changed. Trace for "\n\tab\n": the forward scan stops at 'a' (index
		// 2) and deletes two characters, giving "ab\n". The backward scan stops at 'b', sets the
		// cut to 2 and deletes the newline, giving "ab". Characters from 32 upward, including 127,
		// are kept.
		int length = builder.length();

		int letterIndex = 0;
		for (int i = 0; i < length; i++) {
			if (builder.charAt(i) >= 32) {
				// Find non-control character
				letterIndex = i;
				break;
			} else {
				// When every character is a control character, letterIndex ends on the last index,
				// so this pass leaves one character. The backward pass then sets its cut to 0 and
				// deletes that one, so the result is empty.
				letterIndex = i;
			}
		}
		builder = builder.delete(0, letterIndex);

		length = builder.length();
		letterIndex = length;
		for (int i = length - 1; i >= 0; i--) {
			if (builder.charAt(i) >= 32) {
				// Find non-control character
				letterIndex = i + 1;
				break;
			} else {
				letterIndex = i;
			}
		}
		builder = builder.delete(letterIndex, length);

		return builder;
	}

	/**
	 * Builds the same row as createShowTypeViewWithBanners but passes null for the banner list, so
	 * banner views are not collected.
	 */
	public static View createShowTypeView(final Context context, View convertView, ViewGroup parent, final JsonObject item) {
		return createShowTypeViewWithBanners(context, convertView, parent, item, null);
	}

	/**
	 * Builds one feed row from a server item. It reads show_type, inflates the matching layout,
	 * fills it from the item and its data_list, and wires each tappable part to openUrlWithData or
	 * its two shorter forms. Most types go through applyHeader for their top gap and title bar;
	 * the list_* types get it inside createCourseView. Each BannerView created is appended to
	 * banners when that list is given, so the caller keeps a handle on it. An unknown show_type
	 * gives an empty LinearLayout.
	 */
	public static View createShowTypeViewWithBanners(final Context context, View convertView, ViewGroup parent,
	                                                 final JsonObject item, List<BannerView> banners) {
		View view;

		String showType = item.getString("show_type");

		float ratio = item.getFloat("img_ratio");
		// An img_ratio of zero or below, including a missing one, becomes 1.0, so every later
		// division by ratio has a positive divisor.
		if (ratio <= 0) {
			ratio = 1.0f;
		}
		final List<JsonObject> list = item.getJsonList("data_list");

		int columns = item.getInt("columns");

		int rows = 0;
		if (columns > 0) {
			// Rows round up: 7 items in 3 columns give 2 + 1 = 3 rows. With columns 0 or missing,
			// rows stays 0, and the blocks, images, labels and icons types add no rows at all.
			rows = list.size() / columns + (list.size() % columns > 0 ? 1 : 0);
		}

		final int count = list.size();

		LinearLayout.LayoutParams params;
		LinearLayout.LayoutParams itemParams;
		LinearLayout.LayoutParams labelParams;
		LinearLayout.LayoutParams labelDividerParams;
		int paramWidth;
		int paramHeight;

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		int screenWidth = getScreenWidth(context);
		if (columns > 0) {
			// Leaves a 5 dp gap beside every column. Example: a 1080 px screen at density 2, where
			// 5 dp is 10 px, with 3 columns gives (1080 - 10 x 4) / 3 = 346 px.
			paramWidth = (screenWidth - Utils.dpToPx(context, 5) * (columns + 1)) / columns;
		} else {
			paramWidth = screenWidth;
		}
		// Height is width divided by the width-to-height ratio: 346 px at ratio 1.5 gives 230 px.
		// A ratio of 0.1 or less gives a square cell instead.
		if (ratio > 0.1) {
			paramHeight = (int) (paramWidth / ratio);
		} else {
			paramHeight = paramWidth;
		}

		itemParams = new LinearLayout.LayoutParams(paramWidth, ratio > 0 ? paramHeight : LinearLayout.LayoutParams.WRAP_CONTENT);

		int itemWidth = paramWidth;

		switch (showType) {
			case "blocks":
				// 矩形块
				view = LayoutInflater.from(context).inflate(R.layout.show_type_common, parent, false);

				applyHeader(context, view, item);

				final LinearLayout blockContainer = (LinearLayout) view.findViewById(R.id.container);

				LinearLayout.LayoutParams blockParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Every block in a row shares this weight-1 params object, so the row's width,
				// minus the right margins, is split evenly among them.
				blockParams.weight = 1.0f;
				blockParams.rightMargin = Utils.dpToPx(context, 10);

				// blocksLeft counts items not yet placed, so the last row takes only the
				// remainder: 7 items in 3 columns give rows of 3, 3 and 1. Each item is read at
				// index i x columns + j.
				int blocksLeft = count;
				for (int i = 0; i < rows; i++) {
					LinearLayout row = new LinearLayout(context);
					row.setPadding(dpToPx(context, 10), 0, 0, 0);
					row.setLayoutParams(params);

					for (int j = 0; j < (blocksLeft >= columns ? columns : blocksLeft); j++) {
						final JsonObject dataItem = list.get(i * columns + j);

						View itemView = LayoutInflater.from(context).inflate(R.layout.showtype_block_item, null);
						itemView.setPadding(0, dpToPx(context, 5), 0, dpToPx(context, 10));
						itemView.setLayoutParams(blockParams);

						ImageView imgBlock = (ImageView) itemView.findViewById(R.id.iv_block_img);
						imgBlock.setLayoutParams(itemParams);

						TextView tvName = (TextView) itemView.findViewById(R.id.tv_block_name);
						TextView tvTeam = (TextView) itemView.findViewById(R.id.tv_block_team);
						TextView tvPrice = (TextView) itemView.findViewById(R.id.tv_block_price);

						loadImage(dataItem.getString("image"), imgBlock);
						tvName.setText(dataItem.getString("title"));

						String color = dataItem.getString("color");
						// Only a seven-character value such as "#FF8800" is applied; any other
						// length keeps the layout's own color.
						if (!TextUtils.isEmpty(color) && color.length() == 7) {
							tvName.setTextColor(Color.parseColor(color));
						}

						tvTeam.setText(dataItem.getString("message"));
						tvPrice.setText(dataItem.getString("value1"));
						row.addView(itemView);

						itemView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openUrlDefault(context, dataItem.getString("action"), dataItem.getString("action_url"));
							}
						});
					}
					blockContainer.addView(row);
					blocksLeft = blocksLeft - columns;
					// Leaves the row loop as soon as every item is placed.
					if (blocksLeft <= 0) {
						break;
					}
				}

				break;
			case "texts":
				// 文本展示类型
				view = LayoutInflater.from(context).inflate(R.layout.show_type_texts, null);
				applyHeader(context, view, item);

				LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_texts_container);

				List<JsonObject> dataList = item.getJsonList("data_list");

				// All labels share one zero-width, weight-1 params object, so they split the row
				// evenly whatever their text length.
				labelParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
				int size = dataList.size();

				for (int i = 0; i < size; i++) {
					final JsonObject dataItem = dataList.get(i);
					labelParams.weight = 1.0f;
					TextView label = new TextView(context);
					label.setLayoutParams(labelParams);
					label.setGravity(Gravity.CENTER);
					label.setEllipsize(TextUtils.TruncateAt.END);
					label.setText(dataItem.getString("title"));
					String color = dataItem.getString("color");
					if (!TextUtils.isEmpty(color) && color.length() == 7) {
						label.setTextColor(Color.parseColor(color));
					}
					label.setPadding(Utils.dpToPx(context, 10), Utils.dpToPx(context, 10), Utils.dpToPx(context, 10), Utils.dpToPx(context, 10));
					layout.addView(label);

					// 间隔分割
					if (i + 1 != size) {
						// A divider goes only between neighbours, so n labels get n - 1 dividers,
						// each 0.8 dp wide and 10 dp tall.
						labelDividerParams = new LinearLayout.LayoutParams(dpToPx(context, 0.8f), dpToPx(context, 10));

						TextView labelDivider = new TextView(context);
						labelDivider.setLayoutParams(labelDividerParams);
						labelDivider.setBackgroundColor(Color.parseColor("#BBBBBB"));

						layout.addView(labelDivider);
					}
					label.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openUrlDefault(context, dataItem.getString("action"), dataItem.getString("action_url"));
						}
					});
				}

				break;
			case "marquee":
				// 跑马灯
				view = LayoutInflater.from(context).inflate(R.layout.show_type_marquee, null);
				applyHeader(context, view, item);

				MarqueeViewH marqueeViewH = (MarqueeViewH) view.findViewById(R.id.tv_marquee_h);
				marqueeViewH.setSelected(true);
				marqueeViewH.setList(item.getJsonList("data_list"));
				break;

			case "banner":
				// 轮播类型
				view = LayoutInflater.from(context).inflate(R.layout.show_type_banner, parent, false);

				applyHeader(context, view, item);

				BannerView bannerView = (BannerView) view.findViewById(R.id.bannerView);
				// setUpdateTime is called once for each item in list order, so the value passed
				// last is the last item's time_span.
				for (JsonObject dataItem : list) {
					bannerView.setUpdateTime(dataItem.getInt("time_span"));
				}

				bannerView.setAspectRatio(ratio == 0 ? 2 : ratio);
				bannerView.setDataList(list);

				bannerView.setOnItemClickListener(new BannerView.onItemClickListener() {
					@Override
					public void onItemClick(View v, int position, String action, String url, JsonObject extra) {
						openUrlWithObject(context, action, url, extra);
					}
				});

				// The banner is collected only when a list was passed; createShowTypeView passes
				// null.
				if (banners != null) {
					banners.add(bannerView);
				}
				break;

			case "images":
				// 图片展示类型
				view = LayoutInflater.from(context).inflate(R.layout.show_type_common, parent, false);

				applyHeader(context, view, item);

				final LinearLayout imageContainer = (LinearLayout) view.findViewById(R.id.container);

				int itemsLeft = count;
				for (int i = 0; i < rows; i++) {
					LinearLayout row = new LinearLayout(context);
					row.setPadding(dpToPx(context, 10), 0, 0, 0);
					row.setLayoutParams(params);

					int cellsInRow = (itemsLeft >= columns ? columns : itemsLeft);

					for (int j = 0; j < cellsInRow; j++) {
						final JsonObject dataItem = list.get(i * columns + j);

						ImageView imageView = new ImageView(context);
						// itemParams is one object shared by every image. Its margins and weight
						// are set again on each pass, so all cells get the same spacing and a
						// weight of 1.
						itemParams.rightMargin = dpToPx(context, 10);
						itemParams.bottomMargin = dpToPx(context, 5);
						itemParams.topMargin = dpToPx(context, 5);
						itemParams.weight = 1.0f;
						imageView.setLayoutParams(itemParams);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						loadImage(dataItem.getString("image"), imageView);
						row.addView(imageView);

						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openUrlWithObject(context, dataItem.getString("action"), dataItem.getString("action_url"), dataItem);
							}
						});
					}
					imageContainer.addView(row);

					itemsLeft = itemsLeft - columns;
					if (itemsLeft <= 0) {
						break;
					}
				}
				break;

			case "labels":
				// 标签展示类型
				view = LayoutInflater.from(context).inflate(R.layout.show_type_common, parent, false);

				applyHeader(context, view, item);

				final LinearLayout labelContainer = (LinearLayout) view.findViewById(R.id.container);

				// Labels get a fixed column width, not a weight, so a short last row stays
				// left-aligned with cells the same size as the rows above.
				labelParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

				itemsLeft = count;
				for (int i = 0; i < rows; i++) {
					LinearLayout row = new LinearLayout(context);
					row.setPadding(dpToPx(context, 5), 0, 0, 0);
					row.setLayoutParams(params);

					int cellsInRow = (itemsLeft >= columns ? columns : itemsLeft);

					for (int j = 0; j < cellsInRow; j++) {
						final JsonObject dataItem = list.get(i * columns + j);

						TextView label = new TextView(context);
						labelParams.rightMargin = dpToPx(context, 5);
						label.setLayoutParams(labelParams);
						label.setGravity(Gravity.CENTER);
						label.setPadding(Utils.dpToPx(context, 5), Utils.dpToPx(context, 5), Utils.dpToPx(context, 5), Utils.dpToPx(context, 5));
						label.setBackgroundResource(R.drawable.show_type_labels_selector);
						label.setText(dataItem.getString("title"));
						label.setSingleLine();
						label.setEllipsize(TextUtils.TruncateAt.END);
						String color = dataItem.getString("color");
						if (!TextUtils.isEmpty(color)) {
							label.setTextColor(Color.parseColor(color));
						}
						row.addView(label);

						label.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle extra = new Bundle();
								extra.putString("title", dataItem.getString("title"));
								openUrlWithData(context, dataItem.getString("action"), dataItem.getString("action_url"), extra, dataItem);
							}
						});
					}
					// Inside the loop i is below rows, so this adds a 5 dp spacer before each row
					// after the first and spacers sit only between rows.
					if (i > 0 && i < rows) {
						View divider = new LinearLayout(context);
						LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(context, 5));

						labelContainer.addView(divider, dividerParams);
					}
					labelContainer.addView(row);

					itemsLeft = itemsLeft - columns;
					if (itemsLeft <= 0) {
						break;
					}
				}

				break;

			// The four list_* types share one course layout, built in createCourseView; only the
			// item fields differ.
			case "list_course":
				// 课程类型
				view = createCourseView(context, parent, item);
				break;

			case "list_meal":
				// 套餐类型
				view = createCourseView(context, parent, item);
				break;

			case "list_goods":
				// 商品类型
				view = createCourseView(context, parent, item);
				break;

			case "list_video":
				// 视频类型
				view = createCourseView(context, parent, item);
				break;

			case "list_topic":
				// An item flagged "ontop" gets the compact pinned layout with a bordered badge and
				// the title only; otherwise the full topic row is built.
				if (item.getFlag("ontop")) {
					view = LayoutInflater.from(context).inflate(R.layout.show_type_ontop, parent, false);

					applyHeader(context, view, item);

					// 置顶类型

					TextView ontop = (TextView) view.findViewById(R.id.ontop);
					TextView title = (TextView) view.findViewById(R.id.title);

					// The pinned badge gets a border and text in the topic_ontop_text_color
					// resource, with no pressed effect.
					setStrokeBackground(context, ontop, R.drawable.stroke_corner_common_bg, context.getResources().getColor(R.color.topic_ontop_text_color), false);
					title.setText(item.getHtml("title"));

					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openUrlWithObject(context, item.getString("action"), item.getString("action_url"), item);
						}
					});
				} else {
					// 话题类型
					view = LayoutInflater.from(context).inflate(R.layout.show_type_topic, parent, false);

					applyHeader(context, view, item);

					TextView name = (TextView) view.findViewById(R.id.name);
					TextView title = (TextView) view.findViewById(R.id.title);
					TextView time = (TextView) view.findViewById(R.id.time);

					View itemTopic = view.findViewById(R.id.item_topic);

					ImageTextView replyCount = (ImageTextView) view.findViewById(R.id.reply);

					ImageView isHot = (ImageView) view.findViewById(R.id.is_hot);
					if (item.getFlag("is_hot")) {
						isHot.setVisibility(View.VISIBLE);
					} else {
						isHot.setVisibility(View.GONE);
					}

					TextView label = (TextView) view.findViewById(R.id.label);
					String labelText = item.getString("label");
					if (!TextUtils.isEmpty(labelText)) {
						label.setVisibility(View.VISIBLE);
						label.setText(labelText);
						String labelColor = item.getString("label_color");
						if (TextUtils.isEmpty(labelColor)) {
							// With no label_color from the server the label falls back to the
							// tab_talk_blue resource; an unparsable label_color falls back to the
							// stroke default inside setStrokeBackgroundByColorString.
							setStrokeBackground(context, label, R.drawable.stroke_corner_common_bg, context.getResources().getColor(R.color.tab_talk_blue), false);
						} else {
							setStrokeBackgroundByColorString(context, label, R.drawable.stroke_corner_common_bg, labelColor, false);
						}
					} else {
						label.setVisibility(View.GONE);
					}

					TextView tag = (TextView) view.findViewById(R.id.tag);
					String tagText = item.getString("tag");
					if (TextUtils.isEmpty(tagText)) {
						tag.setVisibility(View.GONE);
					} else {
						tag.setVisibility(View.VISIBLE);
						tag.setText(tagText);
						tag.setBackgroundResource(R.drawable.solid_corner_common_bg);
						String tagColor = item.getString("tag_color");
						if (TextUtils.isEmpty(tagColor)) {
							setSolidBackground(context, tag, R.drawable.solid_corner_common_bg, context.getResources().getColor(R.color.tab_talk_blue), false);
						} else {
							setSolidBackgroundByColorString(context, tag, R.drawable.solid_corner_common_bg, tagColor, false);
						}
					}

					final CircleImageView avatar = (CircleImageView) view.findViewById(R.id.avatar);
					loadImageWithPlaceholder(item.getString("avatar"), avatar, R.drawable.default_profile, R.drawable.default_profile);

					name.setText(item.getString("nick_name"));
					name.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A tap on the name is forwarded to the avatar, so both respond the
							// same way.
							avatar.performClick();
						}
					});

					// reply_count is shown as text next to the reply icon from the comment_reply
					// resource.
					replyCount.setNormalState(R.drawable.comment_reply, item.getString("reply_count"), R.color.text_color_note, 3);
					title.setText(item.getHtml("title"));
					time.setText(item.getTimeText("last_time"));
					time.setVisibility(View.VISIBLE);
					replyCount.setVisibility(View.VISIBLE);

					itemTopic.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openUrlWithObject(context, item.getString("action"), item.getString("action_url"), item);
						}
					});
				}
				break;

			case "list_news":
				if (item.getFlag("ontop")) {
					// 置顶类型
					view = LayoutInflater.from(context).inflate(R.layout.show_type_ontop, parent, false);

					applyHeader(context, view, item);

					TextView ontop = (TextView) view.findViewById(R.id.ontop);
					TextView title = (TextView) view.findViewById(R.id.title);

					setStrokeBackground(context, ontop, R.drawable.stroke_corner_common_bg, context.getResources().getColor(R.color.topic_ontop_text_color), false);
					title.setText(item.getHtml("title"));

					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openUrlDefault(context, item.getString("action"), item.getString("action_url"));
						}
					});

				} else {
					// 要闻类型
					view = LayoutInflater.from(context).inflate(R.layout.show_type_news, parent, false);

					applyHeader(context, view, item);

					ImageView image = (ImageView) view.findViewById(R.id.image);
					loadImageWithPlaceholder(item.getString("image"), image, R.drawable.default_image, R.drawable.news_fail);

					TextView title = (TextView) view.findViewById(R.id.title);
					TextView summary = (TextView) view.findViewById(R.id.summary);
					TextView comment = (TextView) view.findViewById(R.id.comment);
					TextView type = (TextView) view.findViewById(R.id.type);

					title.setText(item.getHtml("title"));
					// The summary is cut to 35 characters and "..." is added only when it was
					// longer.
					summary.setText(Utils.truncateWithSuffix(item.getString("summary"), 35, "..."));

					String typeStr = item.getString("type");
					if (!TextUtils.isEmpty(typeStr)) {
						type.setVisibility(View.VISIBLE);
						type.setText(typeStr);

						// type_color comes from the server. An unparsable value gets the default
						// color inside setSolidBackgroundByColorString, and true adds the
						// pressed-state feedback.
						setSolidBackgroundByColorString(context, type, R.drawable.solid_corner_common_bg, item.getString("type_color"), true);

						// Setting a listener makes the badge clickable, so a tap on it ends there
						// and does not open the row's link.
						type.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
					} else {
						type.setVisibility(View.GONE);
					}

					comment.setText(String.format(context.getString(R.string.news_list_comment_count), item.getInt("reply_count")));

					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The news screen receives uid and reply_url in addition to the url,
							// because the bundle is merged into the Intent by buildIntentForUrl.
							Bundle extra = new Bundle();
							extra.putString("uid", item.getString("uid"));
							extra.putString("reply_url", item.getString("reply_url"));

							openUrlWithData(context, item.getString("action"), item.getString("action_url"), extra, item);
						}
					});
				}

				break;
			case "ad_round":
				// 广告展示类型
				view = LayoutInflater.from(context).inflate(R.layout.show_type_ad_round, null);
				applyHeader(context, view, item);

				// Ad types show only the first data_list element. An empty list leaves the
				// inflated layout unfilled and with no click handler.
				if (list.size() > 0) {
					final JsonObject dataItem = list.get(0);
					ImageView iv_img = (ImageView) view.findViewById(R.id.iv_image);
					TextView tv_course_name = (TextView) view.findViewById(R.id.tv_course_name);
					TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
					TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
					TextView tv_buy_num = (TextView) view.findViewById(R.id.tv_buy_num);

					loadImage(dataItem.getString("image"), iv_img);
					tv_course_name.setText(dataItem.getString("title"));
					tv_message.setText(dataItem.getString("message"));
					tv_price.setText(dataItem.getString("value1"));
					tv_buy_num.setText(dataItem.getString("value2"));

					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openUrlWithObject(context, dataItem.getString("action"), dataItem.getString("action_url"), dataItem);
						}
					});

				}
				break;
			case "ad_square":
				// 广告展示类型
				view = LayoutInflater.from(context).inflate(R.layout.show_type_ad_square, null);
				applyHeader(context, view, item);

				if (list.size() > 0) {
					final JsonObject dataItem = list.get(0);
					ImageView iv_img = (ImageView) view.findViewById(R.id.iv_image);
					TextView tv_course_name = (TextView) view.findViewById(R.id.tv_course_name);
					TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
					TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
					TextView tv_buy_num = (TextView) view.findViewById(R.id.tv_buy_num);

					loadImage(dataItem.getString("image"), iv_img);
					tv_course_name.setText(dataItem.getString("title"));
					tv_message.setText(dataItem.getString("message"));
					tv_price.setText(dataItem.getString("value1"));
					tv_buy_num.setText(dataItem.getString("value2"));

					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openUrlWithObject(context, dataItem.getString("action"), dataItem.getString("action_url"), dataItem);
						}
					});

				}
				break;

			case "video":
				// 视频展示类型
				view = LayoutInflater.from(context).inflate(R.layout.show_type_video, null);
				applyHeader(context, view, item);

				FrameLayout videoContainer = (FrameLayout) view.findViewById(R.id.container);
				ViewGroup.LayoutParams videoContainerParams = videoContainer.getLayoutParams();
				// The video area's height is forced to paramHeight, computed above from the column
				// width and ratio. With no columns on a 1080 px screen at ratio 1.777, that is 607
				// px.
				videoContainerParams.height = paramHeight;
				videoContainer.setLayoutParams(videoContainerParams);

				if (list.size() > 0) {
					final JsonObject dataItem = list.get(0);
					ImageView videoImage = (ImageView) view.findViewById(R.id.imageView);
					TextView videoTitle = (TextView) view.findViewById(R.id.title);
					TextView videoMessage = (TextView) view.findViewById(R.id.message);

					loadImage(dataItem.getString("image"), videoImage);
					videoTitle.setText(dataItem.getString("title"));

					String color = dataItem.getString("color");
					if (!TextUtils.isEmpty(color)) {
						videoTitle.setTextColor(Color.parseColor(color));
						videoMessage.setTextColor(Color.parseColor(color));
					}

					videoMessage.setText(dataItem.getString("message"));

					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openUrlWithObject(context, dataItem.getString("action"), dataItem.getString("action_url"), dataItem);
						}
					});
				}
				break;

			case "ad_corner":
				// 广告展示类型
				view = LayoutInflater.from(context).inflate(R.layout.show_type_ad_corner, null);
				applyHeader(context, view, item);

				if (list.size() > 0) {
					final JsonObject dataItem = list.get(0);
					TextView title = (TextView) view.findViewById(R.id.title);
					TextView message = (TextView) view.findViewById(R.id.message);
					ImageView iv_image = (ImageView) view.findViewById(R.id.image);
					TextView tv_value1 = (TextView) view.findViewById(R.id.value1);
					TextView tv_value2 = (TextView) view.findViewById(R.id.value2);

					title.setText(dataItem.getString("title"));
					String color = dataItem.getString("color");
					if (!TextUtils.isEmpty(color)) {
						title.setTextColor(Color.parseColor(color));
					}

					loadImageWithPlaceholder(dataItem.getString("image"), iv_image, R.drawable.default_profile, R.drawable.default_profile);
					message.setText(dataItem.getString("message"));
					tv_value1.setText(dataItem.getString("value1"));
					tv_value2.setText(dataItem.getString("value2"));

					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openUrlWithObject(context, dataItem.getString("action"), dataItem.getString("action_url"), dataItem);
						}
					});

				}
				break;
			case "manage":
				// 管理入口
				view = LayoutInflater.from(context).inflate(R.layout.show_type_manage, parent, false);
				applyHeader(context, view, item);

				TextView footText = (TextView) view.findViewById(R.id.foot_text);

				if (list.size() > 0) {
					final JsonObject dataItem = list.get(0);

					String colorStr = dataItem.getString("color");

					if (!TextUtils.isEmpty(colorStr)) {
						// A manage item's color applies only to the footer text, and the whole row
						// opens the item's action.
						footText.setTextColor(Color.parseColor(colorStr));
					}

					footText.setText(dataItem.getString("title"));

					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openUrlWithObject(context, dataItem.getString("action"), dataItem.getString("action_url"), dataItem);
						}
					});
				} else {
					// With no data the manage row is still returned, but hidden, so the list keeps
					// its position count.
					view.setVisibility(View.GONE);
				}

				break;

			case "scroll":
				// 横向滑动展示类型
				view = LayoutInflater.from(context).inflate(R.layout.show_type_common, parent, false);

				applyHeader(context, view, item);

				// columns is read again as a float so that fractional values work; 2.5 shows two
				// and a half images across. Zero or below becomes 1, one image per screen width.
				float step = item.getFloat("columns");
				if (step <= 0) {
					step = 1;
				}

				final LinearLayout container = (LinearLayout) view.findViewById(R.id.container);

				LinearLayout scrollRow = new LinearLayout(context);
				scrollRow.setPadding(dpToPx(context, 10), 0, 0, 0);
				scrollRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

				// Width is (screen - 5 dp x whole part of step) / step. A 1080 px screen with a 10
				// px gap and step 2.5 gives (1080 - 20) / 2.5 = 424 px; height is then that width
				// divided by ratio.
				paramWidth = (int) ((screenWidth - Utils.dpToPx(context, 5) * ((int) step)) / step);
				paramHeight = (int) (paramWidth / ratio);

				itemParams = new LinearLayout.LayoutParams(paramWidth, paramHeight);
				itemParams.rightMargin = Utils.dpToPx(context, 5);

				for (final JsonObject dataItem : list) {
					ImageView imageView = new ImageView(context);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setLayoutParams(itemParams);
					loadImage(dataItem.getString("image"), imageView);
					scrollRow.addView(imageView);

					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openUrlWithObject(context, dataItem.getString("action"), dataItem.getString("action_url"), dataItem);
						}
					});
				}

				HorizontalScrollView scrollView = new HorizontalScrollView(context);
				scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				scrollView.setHorizontalScrollBarEnabled(false);
				scrollView.addView(scrollRow);

				container.addView(scrollView);
				break;

			case "search":
				// 搜索框类型
				view = LayoutInflater.from(context).inflate(R.layout.show_type_search, parent, false);
				applyHeader(context, view, item);

				final CommonSearchView searchView = (CommonSearchView) view.findViewById(R.id.searchView);
				if (list.size() > 0) {
					final JsonObject dataItem = list.get(0);
					searchView.setHint(dataItem.getString("title"));

					// The search bar passes search=true and its hint as title. The last argument
					// is null, so no item data is merged and the search_list title rule in
					// openUrlWithData does not run.
					final Bundle bundle = new Bundle();
					bundle.putBoolean("search", true);
					bundle.putString("title", dataItem.getString("title"));

					searchView.setClickMode(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openUrlWithData(context, dataItem.getString("action"),
									dataItem.getString("action_url"), bundle, null);
						}
					});
				}
				break;

			case "list_teacher":
				// 老师展示类型
				view = LayoutInflater.from(context).inflate(R.layout.show_type_list_teacher, parent, false);
				applyHeader(context, view, item);

				final ImageView image = (ImageView) view.findViewById(R.id.image);
				loadImageWithPlaceholder(item.getString("image"), image, R.drawable.default_teacher_head, R.drawable.default_teacher_head);

				TextView name = (TextView) view.findViewById(R.id.name);
				TextView title = (TextView) view.findViewById(R.id.title);
				TextView gender = (TextView) view.findViewById(R.id.gender);
				TextView guide = (TextView) view.findViewById(R.id.guide);
				TextView school = (TextView) view.findViewById(R.id.school);
				TextView college = (TextView) view.findViewById(R.id.college);

				gender.setText(item.getGenderText());
				guide.setText(item.getString("guide"));
				school.setText(item.getString("school"));
				college.setText(item.getString("college"));

				name.setText(item.getString("name"));
				title.setText(item.getString("title"));

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openUrlWithObject(context, item.getString("action"), item.getString("action_url"), item);
					}
				});

				break;

			case "attach":
				// 附件展示类型
				view = LayoutInflater.from(context).inflate(R.layout.show_type_attach, parent, false);
				applyHeader(context, view, item);

				ImageView attach = (ImageView) view.findViewById(R.id.iv_attach);
				TextView attachName = (TextView) view.findViewById(R.id.tv_attach_name);
				TextView attachMessage = (TextView) view.findViewById(R.id.tv_attach_message);
				TextView attachTitle = (TextView) view.findViewById(R.id.tv_attach_title);
				View attach_view = view.findViewById(R.id.ll_attach_view);

				final String url = item.getString("image");
				String attachNameStr = item.getString("name");
				String attachMessageStr = item.getString("message");
				String attachTitleStr = item.getString("title");

				loadImage(url, attach);
				attachName.setText(attachNameStr);
				attachMessage.setText(attachMessageStr);
				attachTitle.setText(attachTitleStr);

				attach_view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openUrlWithObject(context, item.getString("action"), item.getString("action_url"), item);
					}
				});
				break;

			case "list_order":
				// 订单展示类型
				view = LayoutInflater.from(context).inflate(R.layout.show_type_order_list, null);
				applyHeader(context, view, item);

				ImageView orderImage = (ImageView) view.findViewById(R.id.iv_order_img);
				TextView order_name = (TextView) view.findViewById(R.id.tv_order_name);
				TextView order_price = (TextView) view.findViewById(R.id.tv_order_price);
				TextView order_time = (TextView) view.findViewById(R.id.tv_order_time);
				TextView order_state = (TextView) view.findViewById(R.id.tv_order_state);

				loadImage(item.getString("image"), orderImage);
				String orderName = item.getString("name");
				if (!TextUtils.isEmpty(orderName)) {
					order_name.setText(orderName);
					order_name.setVisibility(View.VISIBLE);
				} else {
					order_name.setVisibility(View.GONE);
				}

				String orderMoney = item.getString("money");
				if (!TextUtils.isEmpty(orderMoney)) {
					order_price.setText(orderMoney);
					order_price.setVisibility(View.VISIBLE);
				} else {
					order_price.setVisibility(View.GONE);
				}

				// add_time is in seconds, and formatTimestamp multiplies it by 1000. Zero or a
				// missing value hides the time line.
				int addTime = item.getInt("add_time");
				if (addTime > 0) {
					order_time.setText("订单时间：" + formatTimestamp(String.valueOf(addTime)));
					order_time.setVisibility(View.VISIBLE);
				} else {
					order_time.setVisibility(View.GONE);
				}

				String status = item.getString("pay_status");
				if (!TextUtils.isEmpty(status)) {
					order_state.setText(status);
					order_state.setVisibility(View.VISIBLE);
				}else {
					order_state.setVisibility(View.GONE);
				}
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openUrlDefault(context, item.getString("action"), item.getString("action_url"));
					}
				});
				break;

			case "list_material":
				// 资料展示类型
				view = LayoutInflater.from(context).inflate(R.layout.show_type_material, parent, false);
				applyHeader(context, view, item);

				ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);

				TextView matTitle = (TextView) view.findViewById(R.id.title);
				TextView summary = (TextView) view.findViewById(R.id.summary);
				TextView questionCount = (TextView) view.findViewById(R.id.count);
				final CircleImageView bookImage = (CircleImageView) view.findViewById(R.id.image);
				ImageTextView topic = (ImageTextView) view.findViewById(R.id.topic);

				matTitle.setText(item.getHtml("title"));

				// 备注为空时，使用摘要的内容
				String notice = item.getString("notice");
				// notice replaces summary when present. The summary line is hidden only when the
				// chosen text is blank after trimming.
				String content = TextUtils.isEmpty(notice) ? item.getString("summary") : notice;
				summary.setText(content);

				// 摘要为空时，隐藏摘要区域
				if (TextUtils.isEmpty(summary.getText().toString().trim())) {
					summary.setVisibility(View.GONE);
				}

				// 显示视频图标
				iv_icon.setVisibility(item.getFlag("has_video") ? View.VISIBLE : View.GONE);

				// 显示问题数量
				questionCount.setText(Html.fromHtml(String.format(context.getString(R.string.show_material_count), item.getInt("question_count"))));
				setStrokeBackground(context, questionCount, R.drawable.stroke_corner_common_bg, context.getResources().getColor(R.color.material_question_count_color), false);

				// 显示书本图
				final String imgUrl = item.getString("image");
				loadImageWithPlaceholder(imgUrl, bookImage, R.drawable.material_fail, R.drawable.material_fail);
				// Tapping the cover opens the full-image screen with a one-element list holding
				// this item's image URL.
				bookImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ArrayList<String> imageList = new ArrayList<>();
						imageList.add(imgUrl);

						Intent intent = new Intent(context, FullImageViewActivity.class);
						intent.putExtra("has_large_image", true);
						intent.putStringArrayListExtra("image_urls", imageList);
						context.startActivity(intent);
					}
				});

				// 显示相关讨论数量
				topic.setNormalState(R.drawable.menu_normal_topic, String.format(context.getString(R.string.image_text_normal_topic_count), item.getInt("topic_count")), R.color.text_color_note, 0);
				// The topic counter opens the search list with topic_url, not with the row's own
				// action.
				topic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, SearchListActivity.class);
						intent.putExtra("title", item.getString("title"));
						intent.putExtra("url", item.getString("topic_url"));
						context.startActivity(intent);
					}
				});

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openUrlWithObject(context, item.getString("action"), item.getString("action_url"), item);
					}
				});

				break;

			case "icons":
				// 图标与文字混排类型
				view = LayoutInflater.from(context).inflate(R.layout.show_type_common, parent, false);

				applyHeader(context, view, item);

				final LinearLayout iconContainer = (LinearLayout) view.findViewById(R.id.container);

				LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

				int iconsLeft = count;
				for (int i = 0; i < rows; i++) {
					LinearLayout row = new LinearLayout(context);
					row.setPadding(0, dpToPx(context, 5), 0, dpToPx(context, 5));
					// weightSum equals columns and each icon has weight 1, so each icon keeps
					// 1/columns of the width even on a short last row. Example: 5 icons in 4
					// columns leave the second row with one icon a quarter wide.
					row.setWeightSum(columns);
					row.setLayoutParams(params);

					int cellsInRow = (iconsLeft > columns ? columns : iconsLeft);

					for (int j = 0; j < cellsInRow; j++) {
						final JsonObject dataItem = list.get(i * columns + j);

						View itemView = LayoutInflater.from(context).inflate(R.layout.show_type_icon_text, null, false);
						ImageView iconImage = (ImageView) itemView.findViewById(R.id.image);
						TextView iconText = (TextView) itemView.findViewById(R.id.text);

						loadImage(dataItem.getString("image"), iconImage);
						iconText.setText(dataItem.getString("title"));

						itemView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle extra = new Bundle();
								extra.putString("title", dataItem.getString("title"));
								openUrlWithData(context, dataItem.getString("action"), dataItem.getString("action_url"), extra, dataItem);
							}
						});

						row.addView(itemView, iconParams);
					}

					iconContainer.addView(row);

					iconsLeft = iconsLeft - columns;
					if (iconsLeft <= 0) {
						break;
					}
				}
				break;

			default:
				view = new LinearLayout(context);
		}

		return view;
	}

	/**
	 * 创建视频课程类型展示视图
	 *
	 * @param context Context
	 * @param parent  Parent ViewGroup
	 * @param data    Data for create view
	 * @return 子视图
	 */
	private static View createCourseView(Context context, ViewGroup parent, final JsonObject data) {
		// One line under the name shows the first available of these: message as HTML in orange,
		// the lecturer label plus team_name, expire_days as a day count, expire_time as an end
		// date, then summary. With none of them the line is hidden.
		View view = LayoutInflater.from(context).inflate(R.layout.show_type_course, parent, false);
		applyHeader(context, view, data);

		PriceView pv_origin_price = (PriceView) view.findViewById(R.id.pv_origin_price);
		TextView tv_course_discount = (TextView) view.findViewById(R.id.tv_course_discount);
		TextView tv_course_price = (TextView) view.findViewById(R.id.tv_course_price);
		TextView tv_course_name = (TextView) view.findViewById(R.id.tv_course_name);
		ImageView iv_course_img = (ImageView) view.findViewById(R.id.iv_course_img);
		TextView tv_course_time = (TextView) view.findViewById(R.id.tv_course_time);
		View ll_video_count = view.findViewById(R.id.ll_video_count);
		TextView tv_course_common_item = (TextView) view.findViewById(R.id.tv_course_common_item);
		TextView tv_course_value1 = (TextView) view.findViewById(R.id.tv_course_value1);
		TextView tv_course_value2 = (TextView) view.findViewById(R.id.tv_course_value2);

		String contain;
		String messageStr = data.getString("message");
		String teamNameStr = data.getString("team_name");
		int validityDay = data.getInt("expire_days");
		int validity = data.getInt("expire_time");
		String summary = data.getString("summary");

		if (!TextUtils.isEmpty(messageStr)) {
			tv_course_common_item.setText(Html.fromHtml(messageStr));
			tv_course_common_item.setTextColor(context.getResources().getColor(R.color.buy_price_orange));
			tv_course_common_item.setVisibility(View.VISIBLE);
		} else {
			if (!TextUtils.isEmpty(teamNameStr)) {
				tv_course_common_item.setText("主讲：" + teamNameStr);
				tv_course_common_item.setTextColor(context.getResources().getColor(R.color.gray));
				tv_course_common_item.setVisibility(View.VISIBLE);
			} else {
				// expire_days takes precedence over the absolute expire_time, and a value of zero
				// or less is treated as absent.
				if (validityDay > 0) {
					tv_course_common_item.setText("有效期：" + validityDay + "天");
					tv_course_common_item.setTextColor(context.getResources().getColor(R.color.common_header_bg));
					tv_course_common_item.setVisibility(View.VISIBLE);
				} else {
					if (validity > 0) {
						tv_course_common_item.setText("有效期至：" + formatTimestamp(String.valueOf(validity)));
						tv_course_common_item.setTextColor(context.getResources().getColor(R.color.common_header_bg));
						tv_course_common_item.setVisibility(View.VISIBLE);
					}else {
						if (!TextUtils.isEmpty(summary)){
							tv_course_common_item.setText(summary);
							tv_course_common_item.setVisibility(View.VISIBLE);
						}else {
							tv_course_common_item.setVisibility(View.GONE);
						}

					}
				}

			}
		}

		contain = data.getString("contain");

		if (TextUtils.isEmpty(contain)) {
			ll_video_count.setVisibility(View.GONE);
		} else {
			tv_course_time.setText(contain);
			ll_video_count.setVisibility(View.VISIBLE);
		}
		String showPrice = data.getString("show_price");
		// Prices show only when show_price is set. A discount text then wins over the struck
		// original price, and with neither both views are hidden.
		if (!TextUtils.isEmpty(showPrice)) {
			tv_course_price.setText(showPrice);
			tv_course_price.setVisibility(View.VISIBLE);

			String discountText = data.getString("price_discount");
			String originPriceText = data.getString("price_origin");
			if (!TextUtils.isEmpty(discountText)) {
				tv_course_discount.setText(discountText);
				tv_course_discount.setVisibility(View.VISIBLE);
			} else if (!TextUtils.isEmpty(originPriceText)) {
				pv_origin_price.setText(originPriceText);
				pv_origin_price.requestLayout();
				pv_origin_price.setVisibility(View.VISIBLE);
			} else {
				tv_course_discount.setVisibility(View.GONE);
				pv_origin_price.setVisibility(View.GONE);
			}
		} else {
			tv_course_price.setVisibility(View.GONE);
			tv_course_discount.setVisibility(View.GONE);
			pv_origin_price.setVisibility(View.GONE);
		}


		String nameStr = data.getString("name");
		if (!TextUtils.isEmpty(nameStr)) {
			tv_course_name.setText(nameStr);
			tv_course_name.setVisibility(View.VISIBLE);
		} else {
			tv_course_name.setVisibility(View.GONE);
		}
		// The image path is resolved here and again inside loadImage. A path already starting with
		// "http" passes through resolveUrl unchanged, so the second call changes nothing.
		loadImage(resolveUrl(data.getString("image")), iv_course_img);

		String stateText = data.getString("value1");
		if (!TextUtils.isEmpty(stateText)) {
			tv_course_value1.setText(stateText);
			tv_course_value1.setVisibility(View.VISIBLE);
		} else {
			tv_course_value1.setVisibility(View.GONE);
		}

		String lastLiveStringVal = data.getString("value2");
		if (!TextUtils.isEmpty(lastLiveStringVal)) {
			tv_course_value2.setText(lastLiveStringVal);
			tv_course_value2.setVisibility(View.VISIBLE);
		} else {
			tv_course_value2.setVisibility(View.GONE);
		}

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUrlWithObject(context, data.getString("action"), data.getString("action_url"), data);
				// After opening the target, a course or video detail screen that built this row
				// closes itself, so moving from one detail page to another replaces the screen
				// instead of stacking it.
				if (context instanceof VideoDetailActivity || context instanceof CourseDetailActivity) {
					((Activity) context).finish();
				}
			}
		});

		return view;
	}

	/**
	 * Get last span of the given type
	 *
	 * @param spans Spanned
	 * @return Find result
	 */
	public static Object findLastSpan(Spanned spans, Class<?> clazz) {
		// Returns the last element of the array getSpans gives for the whole text, or null when no
		// span of that class exists.
		Object[] array = spans.getSpans(0, spans.length(), clazz);
		return array.length == 0 ? null : array[array.length - 1];
	}

	/**
	 * Get app temporary folder
	 *
	 * @return full path of temp folder
	 */
	public static String getAppTempDir() {
		// The temp folder sits on the first mounted volume that getStoragePaths reports. The
		// result is "" when no volume is mounted, and unlike the ensureDir getters this one does
		// not create the folder.
		SparseArray<String> paths = getStoragePaths();

		String tmpDir = "";
		if (paths.size() >= 1) {
			tmpDir = getStoragePaths().valueAt(0) + ("/com.zalsaro") + File.separator + ".temp"
					+ File.separator;
		}

		return tmpDir;
	}

	/**
	 * Get app temporary folder on the secondary storage
	 *
	 * @return full path of temp folder
	 */
	public static String getSecondaryTempDir() {
		SparseArray<String> paths = getStoragePaths();

		String tmpDir = "";
		// Needs at least two mounted volumes and uses the second one, in key order, under its
		// app-specific files path; otherwise the result is "".
		if (paths.size() > 1) {
			tmpDir = getStoragePaths().valueAt(1) + ("/Android/data/com.zalsaro/files") + File.separator + ".temp"
					+ File.separator;
		}

		return tmpDir;
	}

	/**
	 * Under an hour it shows minutes only, from 1 to 29 hours it shows hours and minutes (125
	 * gives 2 hours 5 minutes), and from 30 hours, that is 1800 minutes, it shows whole hours and
	 * drops the minutes.
	 */
	public static String formatDuration(int minutes) {
		StringBuilder sb = new StringBuilder();
		sb.append("时长：");
		if (minutes / 60 >= 30) {
			sb.append(minutes / 60).append("小时");
		} else if (minutes / 60 > 0) {
			sb.append(minutes / 60).append("小时").append(minutes % 60).append("分");
		} else {
			sb.append(minutes % 60).append("分钟");
		}

		return sb.toString();
	}

	public static String formatByteSize(long size) {
		// size / 1024 is long division done before the widening to double, so the kilobyte value
		// is whole: 1536 bytes gives 1 and prints "1 KB". Values under 1024 print in bytes. MB and
		// GB keep two decimals, rounded half up: 5,000,000 bytes gives 4882 KB, then 4.7675 MB,
		// printed "4.77 MB".
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return size
					+ " B";
		}

		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			BigDecimal result = new BigDecimal(
					Double.toString(kiloByte));

			return result.setScale(0, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + " KB";
		}

		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result = new BigDecimal(
					Double.toString(megaByte));

			return result.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + " MB";
		}

		BigDecimal result = new BigDecimal(
				Double.toString(gigaByte));

		return result.setScale(2, BigDecimal.ROUND_HALF_UP)
				.toPlainString() + " GB";
	}

	/**
	 * time distance
	 *
	 * @param minute      time span in minutes
	 * @param defaultDate date string to return when the time is to long
	 * @return relative description of the time
	 */
	private static String formatRelativeTime(long minute, String defaultDate) {
		// Ranges in minutes: 0 gives the "now" text, 1 to 59 gives minutes, 60 to 1440 gives whole
		// hours (1440 gives 24), 1441 to 4320 gives whole days (3000 gives 2). Negative or larger
		// spans return defaultDate.
		String result = defaultDate;

		if (minute >= 0) {
			if (minute == 0) {
				result = HSApplication.getContext().getString(R.string.show_minute_now);

			} else if (minute <= 59) {
				result = minute + HSApplication.getContext().getString(R.string.show_minute_before);

			} else if (minute <= 1440) {
				result = minute / 60 + HSApplication.getContext().getString(R.string.show_hour_before);

				// is in 3 days
			} else if (minute <= 4320) {
				result = (int) minute / (60 * 24) + HSApplication.getContext().getString(R.string.show_day_before);
			}
		}

		return result;
	}

	/**
	 * Compute string MD5 code
	 *
	 * @param input Input text
	 * @return MD5 code of input string
	 */
	@SuppressLint("DefaultLocale")
	public static String md5(String input) {
		try {
			// Hashes the string's bytes in the platform default charset and writes the digest as
			// 32 lower-case hex digits. Any exception returns the input unchanged.
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(input.getBytes());

			byte[] digest = md.digest();
			StringBuilder result = new StringBuilder(digest.length * 2);

			for (byte b : digest) {
				// Integer.toHexString drops leading zeros, so a byte below 0x10 gets an explicit
				// "0": 0x0A becomes "0a", not "a", and every byte takes two digits.
				if ((b & 0xff) < 0x10) {
					result.append("0");
				}

				result.append(Integer.toHexString(b & 0xff));
			}

			return result.toString().toLowerCase();
		} catch (Exception ignored) {
		}

		return input;
	}

	/**
	 * Prefix of the MD5 code string of the input
	 *
	 * @param input       input string that will change to md5 code string
	 * @param keyLength   the length of the prefix
	 * @return prefix of the md5 code string
	 */
	public static String md5Prefix(String input, int keyLength) {
		// keyLength must be between 0 and the length of md5's result, normally 32, or substring
		// throws. md5Prefix("x", 8) gives the first 8 hex digits.
		return md5(input).substring(0, keyLength);
	}

	/**
	 * 超长字符串加后缀截取
	 *
	 * @param text      待截取的字符串
	 * @param length    截取长度
	 * @param tailAdded 后缀
	 * @return String 截取后的字符串
	 */
	public static String truncateWithSuffix(String text, int length, String tailAdded) {
		// Cuts only text that is longer than a positive length. ("abcdef", 4, "...") gives
		// "abcd..." while ("abc", 4, "...") and length 0 return the text unchanged. null and empty
		// input come back as given.
		if (!TextUtils.isEmpty(text) && length > 0 && text.length() > length) {
			text = text.substring(0, length) + tailAdded;
		}
		return text;
	}

	/**
	 * 超长字符串截取
	 *
	 * @param text   待截取的字符串
	 * @param length 截取长度
	 * @return String 截取后的字符串
	 */
	public static String truncate(String text, int length) {
		// Cuts without a suffix: ("abcdef", 4) gives "abcd".
		return truncateWithSuffix(text, length, "");
	}

	/**
	 * Interleave encrypted code as sign for a message
	 *
	 * @param encryptInput    input string for encryption
	 * @param encryptOutLevel1 key for encryption
	 * @return result code string
	 */
	public static String interleaveSignature(String encryptInput, String encryptOutLevel1) {
		// Returns "" unless the key has at least 16 characters and Encrypter.encrypt produces
		// exactly 32 characters after trimming, with the trimmed value not "0". Those 32
		// characters are then rearranged into a 64-character signature.
		String sign = "";

		if (!TextUtils.isEmpty(encryptOutLevel1) && encryptOutLevel1.length() >= 16) {
			encryptInput = Encrypter.encrypt(encryptInput, encryptOutLevel1);

			if (!TextUtils.isEmpty(encryptInput) && encryptInput.trim().length() == 32 &&
					!TextUtils.isEmpty(encryptInput.trim()) && !TextUtils.equals("0", encryptInput.trim())) {
				// Each outer pass emits 8 characters, from positions i, i+8, i+16, i+24, then i+4,
				// i+12, i+20, i+28, all modulo 32. Pass 0 reads 0,8,16,24,4,12,20,28 and pass 4
				// reads 4,12,20,28,8,16,24,0. Over the 8 passes each position is read twice.
				for (int i = 0; i < 8; i++) {
					for (int j = 0; j < 4; j++) {
						sign += encryptInput.substring((i + j * 8) % 32, (i + j * 8) % 32 + 1);
					}
					for (int j = 0; j < 4; j++) {
						sign += encryptInput.substring((i + j * 8 + 4) % 32, (i + j * 8 + 4) % 32 + 1);
					}
				}
			}
		}

		return sign;
	}

	/**
	 * ("pic", true) gives "<pic>" and ("pic", false) gives "</pic>". convertImgTag and
	 * wrapSeparators build their markup from these pairs.
	 */
	public static String wrapTag(String tag, boolean head) {
		if (head)
			return "<" + tag + ">";
		else
			return "</" + tag + ">";
	}

	/**
	 * get datetime string
	 * @param date source date
	 * @return date time string
	 */
	public static String formatDateTime(Date date) {
		// Uses a 24-hour pattern, so 3 pm prints as 15.
		return formatDate(date, "yyyy-MM-dd HH:mm:ss");
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatDate(Date date, String formatStr) {
		// A fresh SimpleDateFormat is made per call, in the default locale and time zone, because
		// SimpleDateFormat instances are not thread-safe and none is shared.
		return new SimpleDateFormat(formatStr).format(date);
	}

	public static ArrayList<String> getStorageInfo(Context context) {
		File path;
		StatFs stat ;
		long blockSize;
		long totalBlocks;
		long availableBlocks;
		ArrayList<String> storageInfo = new ArrayList<>();
		// Returns the total and the available size, in that order, as text from
		// Formatter.formatFileSize, or an empty list when external storage is not mounted. Block
		// count times block size is computed in long.
		if (isExternalStorageMounted()){
			path = Environment.getExternalStorageDirectory();
			stat = new StatFs(path.getPath());
			blockSize = stat.getBlockSize();
			totalBlocks = stat.getBlockCount();
			availableBlocks = stat.getAvailableBlocks();

			String total = Formatter.formatFileSize(context,
					totalBlocks * blockSize);
			String availableSize = Formatter.formatFileSize(context,
					availableBlocks * blockSize);
			storageInfo.add(total);
			storageInfo.add(availableSize);
		}
		return storageInfo;
	}

	public static ArrayList<String> splitWithPrefix(String input, String separator, String prefix) {
		ArrayList<String> outList = new ArrayList<>();
		if (!TextUtils.isEmpty(input)) {
			// Splits on the literal two-character sequence "||" and skips empty pieces: "a||||b"
			// gives "a" and "b", each with prefix in front when prefix is not empty.
			String[] filtered = input.split("\\|\\|");

			for (String item : filtered) {
				if (!TextUtils.isEmpty(item)) {
					outList.add((TextUtils.isEmpty(prefix) ? "" : prefix)
							+ item);
				}
			}
		}

		return outList;
	}

	public static void applyHeader(Context context, View view, JsonObject data) {
		View border = view.findViewById(R.id.border);
		LinearLayout headLayout = (LinearLayout) view.findViewById(R.id.head);
		TextView head = (TextView) view.findViewById(R.id.header);
		View more = view.findViewById(R.id.more);

		// 空隙高度为 space_type * 3 dp
		int borderHeight = Utils.dpToPx(context, data.getInt("space_type") * 3);
		border.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, borderHeight));

		// 如果标题为空时，直接隐藏标题区域
		final String header = data.getString("header");
		// An empty header hides the whole title bar, including the "more" entry.
		if (TextUtils.isEmpty(header)) {
			headLayout.setVisibility(View.GONE);
		} else {
			head.setText(header);
			final String moreUrl = data.getString("more_url");
			final String moreAction = data.getString("more_action");
			// The title bar is tappable only when both more_url and more_action are set. Otherwise
			// the "more" indicator is hidden and no listener is attached, and the tap passes
			// header as the title extra.
			if (TextUtils.isEmpty(moreUrl) || TextUtils.isEmpty(moreAction)) {
				more.setVisibility(View.GONE);
			} else {
				headLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle extra = new Bundle();
						extra.putString("title", header);
						openUrlWithData(context, moreAction, moreUrl, extra, data);
					}
				});
			}
		}

	}



	public static void showSharePopup(final Context context, View view, final JsonObject data,
	                                  final HttpHelper.HttpListener listener,
	                                  final String category, final String referId) {
		// Shows a full-screen popup over the anchor view. Each of the four platform buttons calls
		// share with codes 1 to 4 (QQ, QZone, Wechat, WechatMoments) and then dismisses the popup.
		// The cancel button dismisses it without sharing.
		View contentView = LayoutInflater.from(context).inflate(R.layout.popwin_share_layout, null);
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);

		final PopupWindow popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

		TextView shareNotice = (TextView) contentView.findViewById(R.id.tv_share_notice);

		// Both empty listeners make their views clickable and consume taps, so touching the panel
		// or the area around it does nothing. Only the buttons act.
		contentView.findViewById(R.id.ll_inside_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		contentView.findViewById(R.id.rl_outside_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		contentView.findViewById(R.id.tv_cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		contentView.findViewById(R.id.ll_share_qq).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(context, data, 1, listener, category, referId);
				popupWindow.dismiss();
			}
		});

		contentView.findViewById(R.id.ll_share_qzone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(context, data, 2, listener, category, referId);
				popupWindow.dismiss();
			}
		});

		contentView.findViewById(R.id.ll_share_wechat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(context, data, 3, listener, category, referId);
				popupWindow.dismiss();
			}
		});

		contentView.findViewById(R.id.ll_share_wechatmm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(context, data, 4, listener, category, referId);
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * 动态构建实心背景
	 *
	 * @param drawable   drawable id
	 * @param color      color value
	 * @param pressed    当控件被点击时是否有点击效果
	 */
	public static void setSolidBackground(Context context, TextView view, int drawable, int color, boolean pressed) {
		// A color of 0 means "use the default", so fully transparent black (0x00000000) cannot be
		// asked for.
		if (color == 0) {
			color = context.getResources().getColor(R.color.solid_default_text_color);
		}

		// mutate() gives this drawable its own state, so setColor does not recolor other views
		// that load the same resource.
		GradientDrawable solidDrawable = (GradientDrawable) context.getResources().getDrawable(drawable).mutate();
		solidDrawable.setColor(color);

		StateListDrawable background = new StateListDrawable();
		// The pressed entry is added before the empty state set because a StateListDrawable uses
		// the first matching entry and an empty set matches every state.
		if (pressed) {
			GradientDrawable pressedDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.touch_feedback_pressed);
			background.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
		}
		background.addState(new int[] {}, solidDrawable);

		view.setBackgroundDrawable(background);
		// Solid backgrounds always get white text, whatever fill color was chosen.
		view.setTextColor(Color.WHITE);
	}

	/**
	 * 动态构建实心背景，色值从JSON传来，解析失败时使用默认值
	 *
	 * @param drawable   drawable id
	 * @param colorStr   color string value
	 * @param pressed    当控件被点击时是否有点击效果
	 */
	public static void setSolidBackgroundByColorString(Context context, TextView view, int drawable, String colorStr, boolean pressed) {
		// A null or unparsable string leaves 0, which setSolidBackground replaces with its default
		// color. Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB".
		int textColor = 0;
		try {
			textColor = Color.parseColor(colorStr);
		} catch (Exception e) {
			MyLog.warn("log_network", "invalid color value: " + colorStr);
		}

		Utils.setSolidBackground(context, view, drawable, textColor, pressed);
	}

	/**
	 * 动态构建描边背景
	 *
	 * @param drawable   drawable id
	 * @param color      color value
	 * @param pressed    当控件被点击时是否有点击效果
	 */
	public static void setStrokeBackground(Context context, TextView view, int drawable, int color, boolean pressed) {
		if (color == 0) {
			color = context.getResources().getColor(R.color.stroke_default_text_color);
		}

		GradientDrawable strokeDrawable = (GradientDrawable) context.getResources().getDrawable(drawable).mutate();
		// The border width comes from the common_stroke_width dimension, and the text uses the
		// same color as the border.
		strokeDrawable.setStroke(context.getResources().getDimensionPixelSize(R.dimen.common_stroke_width), color);

		StateListDrawable background = new StateListDrawable();
		if (pressed) {
			GradientDrawable pressedDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.touch_feedback_pressed);
			background.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
		}
		background.addState(new int[] {}, strokeDrawable);

		view.setBackgroundDrawable(background);
		view.setTextColor(color);
	}

	/**
	 * 动态构建描边背景，色值从JSON传来，解析失败时使用默认值
	 *
	 * @param drawable   drawable id
	 * @param colorStr   color string value
	 * @param pressed    当控件被点击时是否有点击效果
	 */
	public static void setStrokeBackgroundByColorString(Context context, TextView view, int drawable, String colorStr, boolean pressed) {
		// Same fallback as the solid variant: a failed parse leaves 0, so setStrokeBackground
		// picks stroke_default_text_color.
		int textColor = 0;
		try {
			textColor = Color.parseColor(colorStr);
		} catch (Exception e) {
			MyLog.warn("log_network", "invalid color value: " + colorStr);
		}

		Utils.setStrokeBackground(context, view, drawable, textColor, pressed);
	}

	/**
	 * Share to other platform
	 *
	 * @param context Context
	 * @param data    Share data
	 */
	public static void share(Context context, JsonObject data, int platform,
	                         HttpHelper.HttpListener listener,
	                         String category, final String referId) {
		// Passes null as videoId, which matters only for platform -1.
		shareContent(context, data, platform, listener, category, referId, null);
	}

	public static void shareContent(final Context context, JsonObject data, int platform,
	                                HttpHelper.HttpListener listener,
	                                final String category, final String referId, final String videoId) {
		// With no data it only shows a toast. For codes 1 to 4 it reads share_title, share_text,
		// share_image and share_url from data and shares through the matching platform. Code -1
		// asks the server for share info and leaves the reply to listener, and any other code
		// shows an error toast.
		if (data == null) {
			CustomToast.show("分享所必需的数据有误，请返回重试！");
			return;
		}

		// title: 分享标题
		// text:  分享内容
		// image: 分享图片地址
		// url:   分享的URL
		final String title;
		final String text;
		final String image;
		final String url;

		title = data.getString("share_title");
		text = data.getString("share_text");
		image = data.getString("share_image");
		url = data.getString("share_url");

		// ShareSDK is initialised on every call, before any branch, including the server-request
		// branch.
		ShareSDK.initSDK(context);

		switch (platform) {
			case -1:
				// 请求分享信息
				UrlHelper shareInfoUrl = new UrlHelper("share/shareInfo");
				// Branch -1 shares nothing itself; it posts the video id to "share/shareInfo" and
				// listener receives the response.
				shareInfoUrl.putParam("video_id",videoId);

				new HttpHelper(7, context)
						.postJson(shareInfoUrl, listener);
				break;

			// QQ好友
			case 1:
				// 是否安装可用版本的QQ
				if (!isAppInstalled("com.tencent.mobileqq", HSApplication.getContext())) {
					String hint = "未安装QQ或QQ版本低，无法使用QQ分享，请升级QQ后重试";
					CustomToast.show(hint);
				} else {
					QQ.ShareParams sp = new QQ.ShareParams();
					sp.setTitle(title);
					sp.setTitleUrl(url); // 标题的超链接
					sp.setText(text);
					sp.setImageUrl(image);
					sp.setComment("");
					sp.setUrl(url);

					Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
					qq.setPlatformActionListener(new PlatformActionListener() {
						@Override
						public void onComplete(Platform platform, int i, HashMap hashMap) {
							// Only a completed share is recorded, with share_type equal to the
							// platform code. A cancel shows a toast and an error is ignored. The
							// two Wechat branches also toast success.
							postShareRecord(context, listener, category, 1, referId);
						}

						@Override
						public void onError(Platform platform, int i, Throwable throwable) {

						}

						@Override
						public void onCancel(Platform platform, int i) {
							CustomToast.show("分享已取消");
						}
					});

					qq.share(sp);
				}

				break;

			// QQ空间
			case 2:
				// 是否安装可用版本的QQ
				if (!isAppInstalled("com.tencent.mobileqq", HSApplication.getContext())) {
					String hint = "未安装QQ或QQ版本低，无法使用QQ空间分享，请升级QQ后重试";
					CustomToast.show(hint);
				} else {
					QZone.ShareParams shareParams = new QZone.ShareParams();
					shareParams.setTitle(title);
					shareParams.setTitleUrl(url); // 标题的超链接
					shareParams.setText(text);
					shareParams.setImageUrl(image);
					shareParams.setComment("");
					shareParams.setUrl(url);

					Platform qzone = ShareSDK.getPlatform(context, QZone.NAME);
					qzone.setPlatformActionListener(new PlatformActionListener() {
						@Override
						public void onComplete(Platform platform, int i, HashMap hashMap) {
							postShareRecord(context, listener, category, 2, referId);
						}

						@Override
						public void onError(Platform platform, int i, Throwable throwable) {

						}

						@Override
						public void onCancel(Platform platform, int i) {
							CustomToast.show("分享已取消");
						}
					});

					qzone.share(shareParams);
				}

				break;

			// 微信好友
			case 3:
				// 是否安装可用版本的微信
				if (!isAppInstalled("com.tencent.mm", HSApplication.getContext())) {
					String hint = "未安装微信或微信版本低，无法使用微信分享，请升级微信后重试";
					CustomToast.show(hint);

				} else {
					Wechat.ShareParams wxParams = new Wechat.ShareParams();
					wxParams.setShareType(4);
					wxParams.setTitle(title);
					wxParams.setTitleUrl(url); // 标题的超链接
					wxParams.setText(text);
					wxParams.setImageUrl(image);
					wxParams.setImageData(null);
					wxParams.setImagePath(null);
					wxParams.setComment("");
					wxParams.setUrl(url);

					Platform wechat = ShareSDK.getPlatform(context, Wechat.NAME);
					wechat.setPlatformActionListener(new PlatformActionListener() {
						@Override
						public void onComplete(Platform platform, int i, HashMap hashMap) {
							postShareRecord(context, listener, category, 3, referId);
							CustomToast.show("分享成功");
						}

						@Override
						public void onError(Platform platform, int i, Throwable throwable) {

						}

						@Override
						public void onCancel(Platform platform, int i) {
							CustomToast.show("分享已取消");
						}
					});

					wechat.share(wxParams);
				}

				break;

			// 微信朋友圈
			case 4:
				// 是否安装可用版本的微信
				if (!isAppInstalled("com.tencent.mm", context)) {
					String hint = "未安装微信或微信版本低，无法使用朋友圈分享，请升级微信后重试";
					CustomToast.show(context, hint);

				} else {
					WechatMoments.ShareParams wxParams = new WechatMoments.ShareParams();
					wxParams.setShareType(4);
					wxParams.setTitle(title);
					wxParams.setTitleUrl(url); // 标题的超链接
					wxParams.setText(text);
					wxParams.setImageUrl(image);
					wxParams.setComment("");
					wxParams.setUrl(url);

					Platform wechat = ShareSDK.getPlatform(context, WechatMoments.NAME);
					wechat.setPlatformActionListener(new PlatformActionListener() {
						@Override
						public void onComplete(Platform platform, int i, HashMap hashMap) {
							postShareRecord(context, listener, category, 4, referId);
							CustomToast.show("分享成功");
						}

						@Override
						public void onError(Platform platform, int i, Throwable throwable) {

						}

						@Override
						public void onCancel(Platform platform, int i) {
							CustomToast.show("分享已取消");
						}
					});

					wechat.share(wxParams);
				}

				break;

			default:
				CustomToast.show("分享功能异常，请联系我们！");
		}
	}

	/**
	 * 提交分享记录
	 */
	private static void postShareRecord(Context context, HttpHelper.HttpListener listener, String category,
	                                    int shareType, String referId) {
		// Posts category, share_type and refer_id to "share/post", and listener receives the
		// server's reply.
		UrlHelper urlInfo = new UrlHelper("share/post");
		urlInfo.putParam("category", category);
		urlInfo.putIntParam("share_type", shareType);
		urlInfo.putParam("refer_id", referId);

		new HttpHelper(123456, context).postJson(urlInfo, listener);
	}

	public static void installApk(Context context, String apkPath) {
		// FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity. The
		// package-archive MIME type tells the system the file is an app package to install.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * download APK file
	 *
	 * @param context Context
	 * @param link    link url
	 * @param version version
	 */
	public static void startApkDownload(Context context, String link, String version) {
		// Downloads with a progress listener and forceStart true.
		downloadApk(context, link, version, false, true);
	}

	/**
	 * open link with the given action
	 *
	 * @param context Context
	 * @param action  action type
	 * @param url     link url
	 * @param bundle  extra data bundle
	 * @param extra   item data
	 */
	public static void openUrlWithData(Context context, String action, String url, Bundle bundle, JsonObject extra) {
		// Does nothing when either action or url is empty. "close" finishes the current screen,
		// which only works with an Activity context. Every other action goes through
		// buildIntentForUrl with forceStart false, and the Intent is started only when that
		// returns one.
		if (TextUtils.isEmpty(action) || TextUtils.isEmpty(url)) {
			return;
		}

		if ("close".equals(action)) {
			((Activity) context).finish();
		} else {
			// For search results, the item's title is copied into the bundle, creating the bundle
			// when needed. It replaces any title the caller put there, and an empty title leaves
			// the bundle as it was.
			if ("search_list".equals(action) && extra != null) {
				if (bundle == null) {
					bundle = new Bundle();
				}

				String title = extra.getString("title");
				if (!TextUtils.isEmpty(title)) {
					bundle.putString("title", title);
				}
			}

			Intent intent = buildIntentForUrl(context, action, url, bundle, false);

			if (intent != null) {
				context.startActivity(intent);

				if ("login".equals(action)) {
				}
			}
		}
	}

	public static void openUrlWithObject(Context context, String action, String url, JsonObject object) {
		openUrlWithData(context, action, url, null, object);
	}

	public static void openUrlDefault(Context context, String action, String url) {
		openUrlWithData(context, action, url, null, null);
	}

	/**
	 * download APK file
	 *
	 * @param context    Context
	 * @param link       link url
	 * @param version    version
	 * @param forceStart passed to the download listener
	 */
	public static void startApkDownload(Context context, String link, String version, boolean forceStart) {
		// Same as the three-argument form, except the caller chooses forceStart for the listener.
		downloadApk(context, link, version, false, forceStart);
	}

	/**
	 * download APK file into the apk folder
	 *
	 * @param context    Context
	 * @param link       download url
	 * @param version    version
	 * @param silent     download without listener
	 * @param forceStart passed to the download listener
	 */
	public static void downloadApk(Context context, String link, String version, boolean silent, boolean forceStart) {
		// The file is named after the app_name string and the version: app name "App" with version
		// "2.1" gives "App_2.1.apk", saved in getApkDir(). The version is stored under
		// "apk_version_code", and the request is kept in the application's map under the file name
		// so other code can find it. silent adds the request with no listener.
		DownloadQueue downloadQueue = NoHttp.getDownloadQueueInstance();
		String fileName = context.getString(R.string.app_name) + "_" + version + ".apk";
		DownloadRequest request = NoHttp.createDownloadRequest(link, getApkDir(), fileName, true, false);
		request.setCancelSign(context);
		PrefHelper.putString("apk_version_code", version);
		HSApplication.getDownloadRequests().put(fileName, request);
		downloadQueue.add(1, request, silent ? null : new ApkDownloadListener(context, fileName, link, forceStart));
	}

	public static void deleteFiles(File directory) {
		// A null suffix deletes every file under the directory. Folders themselves are kept.
		deleteFilesWithSuffix(directory, null);
	}

	/**
	 * delete files in directory
	 *
	 * @param suffix ensure that the file is deleted when its name with the suffix
	 */
	public static void deleteFilesWithSuffix(File directory, String suffix) {
		// Only paths under the app storage dir are touched. Directories themselves are kept; only
		// files are deleted. A null or empty suffix deletes every file.
		String storagePath = HSApplication.getStoragePath();

		// The check is a substring match on the absolute path, so any path that contains the
		// storage path passes. Folders are walked recursively and only plain files are deleted.
		if (directory != null && directory.getAbsolutePath().contains(storagePath)) {
			if (directory.isDirectory()) {
				// handle recursion
				File[] children = directory.listFiles();
				for (File child : children) {
					deleteFilesWithSuffix(child, suffix);
				}
			} else {
				if (TextUtils.isEmpty(suffix) || directory.getName().endsWith(suffix)) {
					directory.delete();
				}
			}
		}
	}

	public static void loadImage(String imagePath, ImageView imageView) {
		// Relative paths become full URLs through resolveUrl, and the app's default display
		// options are used.
		imagePath = resolveUrl(imagePath);

		DisplayImageOptions options = HSApplication.createDefaultImageOptions().build();
		loadImageWithOptions(imagePath, imageView, options);
	}

	/**
	 * 加载图片，需指定占位图片
	 * @param url         图片URL
	 * @param imageView   控件
	 * @param placeholder 占位图
	 * @param fallback    失败时图片
	 */
	public static void loadImageWithPlaceholder(String url, ImageView imageView, int placeholder, int fallback) {
		// placeholder shows while loading and fallback shows on failure, through the options
		// HSApplication.createImageOptions builds.
		DisplayImageOptions.Builder builder = HSApplication.createImageOptions(placeholder, fallback);
		DisplayImageOptions options = builder.build();
		url = resolveUrl(url);
		loadImageWithOptions(url, imageView, options);
	}

	/**
	 * 使用指定参数加载图片
	 * @param url       图片URL
	 * @param imageView 控件
	 * @param options   参数
	 */
	public static void loadImageWithOptions(String url, ImageView imageView, DisplayImageOptions options) {
		// 若非wifi网络，勾选了无图模式且本地无缓存时，显示无图标识
		if (!isWifiConnected() && HSApplication.isOnlyWifiImage()
				&& ImageLoader.getInstance().getDiskCache().get(url) == null) {
			imageView.setImageResource(R.drawable.no_image_mode);

		} else {
			ImageLoader.getInstance().displayImage(url, imageView, options);
		}
	}

	public static boolean isAppInstalled(String packageName, Context context) {
		// Scans the full installed-package list and compares names exactly.
		List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
		boolean isAppInstalled = false;

		if (installedPackages != null) {
			for (int i = 0; i < installedPackages.size(); i++) {
				if (installedPackages.get(i).packageName.equals(packageName)) {
					isAppInstalled = true;
					break;
				}
			}
		}

		return isAppInstalled;
	}

	/**
	 * 计算目录下所有文件的大小
	 *
	 * @param file 目录
	 * @return 大小，单位B
	 */
	public static long getDirSize(File file) {
		// Adds file lengths recursively through subfolders. A null or missing file gives 0, and
		// folder entries add nothing themselves.
		long size = 0;
		if (file != null && file.exists()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					size += getDirSize(files[i]);
				} else {
					size += files[i].length();
				}
			}
		}
		return size;
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// True only when there is an active network and it reports available; the connected state
		// is not checked.
		return info != null && info.isAvailable();
	}

	/**
	 * 是否比当前版本新
	 *
	 * @param version 版本号
	 */
	public static boolean isNewerVersion(String version) {
		// Compares against the running app's versionName.
		return isNewerVersion(version, HSApplication.getVersionName());
	}

	/**
	 * 比较版本号
	 *
	 * @param version        待比较的版本号
	 * @param currentVersion 当前版本号
	 * @return version 是否更新
	 */
	public static boolean isNewerVersion(String version, String currentVersion) {
		// Compares dot-separated parts as numbers from the left, and the first difference decides.
		// "1.10.0" against "1.9.5" is newer because 10 > 9, and "1.2.1" against "1.2" is newer by
		// length. Non-numeric parts count as 0 through toInt. Empty input on either side gives
		// false.
		if (!TextUtils.isEmpty(version) && !TextUtils.isEmpty(currentVersion)) {
			String[] currentParts = currentVersion.split("\\.");
			String[] newParts = version.split("\\.");
			for (int i = 0; i < currentParts.length && i < newParts.length; i++) {
				if (toInt(newParts[i]) != toInt(currentParts[i])) {
					return toInt(newParts[i]) > toInt(currentParts[i]);
				}
			}
			// With all shared parts equal, the string with more parts counts as newer, so "1.2.0"
			// beats "1.2" but "1.2" does not beat "1.2.0".
			return newParts.length > currentParts.length;
		}
		return false;
	}

	/**
	 * 当前网络类型
	 *
	 * @return 0 为WIFI，1 为移动网络，-1 为其他或无网络
	 */
	public static int getNetworkType(Context context) {
		// Returns 0 for WIFI and 1 for MOBILE, compared by type name ignoring case. A missing or
		// unconnected network, or any other type, gives -1.
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		int type;
		if (info != null && info.isConnected()) {
			String typeName = info.getTypeName();
			if (typeName.equalsIgnoreCase("WIFI")) {
				type = 0;
			} else if (typeName.equalsIgnoreCase("MOBILE")) {
				type = 1;
			} else {
				type = -1;
			}
		} else {
			type = -1;
		}
		return type;
	}

	/**
	 * sp转换为px
	 *
	 * @param context 上下文
	 * @param spValue sp数值
	 * @return px转换后的数值
	 */
	public static int spToPx(Context context, float spValue) {
		// Rounds to the nearest pixel: 14 sp at scaledDensity 2.0 gives 28.5, which truncates to
		// 28.
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}

	/**
	 * Get app cache folder
	 *
	 * @return full path of cache folder
	 */
	public static String getCacheDir() {
		// The ".temp" folder under the storage path is created if missing.
		return ensureDir(HSApplication.getStoragePath() + ".temp" + File.separator);
	}

	public static String joinPath(String basePath, String path) {
		String result;

		// Leaves exactly one slash at the join: ("a/", "/b"), ("a", "b") and ("a/", "b") all give
		// "a/b". Only the first slash of path is removed in the first case.
		if (basePath.endsWith("/") && path.startsWith("/")) {
			result = basePath + path.replaceFirst("/", "");

		} else if (!basePath.endsWith("/") && !path.startsWith("/")) {
			result = basePath + "/" + path;

		} else {
			result = basePath + path;
		}

		return result;
	}

	/**
	 * unzip entries into the folder, appending ".latex" to each name
	 */
	public static void unzipLatex(File fileZip, String des) {
		// Writes each entry to des + entry name + ".latex". des is joined by plain concatenation,
		// so it needs a trailing separator for the files to land inside it.
		try {
			FileInputStream inputStream = new FileInputStream(fileZip);

			ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(inputStream));
			ZipEntry zipEntry;
			while ((zipEntry = zipStream.getNextEntry()) != null) {
				try {
					byte[] data = new byte[4096];
					int count;
					String fileName = zipEntry.getName() + ".latex";

					File unzipFile = new File(des + fileName);
					// isInsideDir compares canonical paths, so an entry such as "../x" that would
					// land outside des is skipped and the next entry is read.
					if (!isInsideDir(des, unzipFile)) {
						continue;
					}

					File dir = new File(des);
					if (!dir.exists()) {
						dir.mkdirs();
					}

					FileOutputStream fileOutput = new FileOutputStream(unzipFile);
					BufferedOutputStream buffer = new BufferedOutputStream(fileOutput, 4096);
					// read returns -1 at the end of the current entry, not of the archive, so each
					// file receives only its own bytes.
					while ((count = zipStream.read(data, 0, 4096)) != -1) {
						buffer.write(data, 0, count);
					}

					buffer.flush();

					buffer.close();

				} catch (Exception e1) {
					// A failure on one entry is logged and extraction continues with the next.
					e1.printStackTrace();
				}
			}

			zipStream.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void unzipToTemp(File fileZip, String des) {
		try {
			FileInputStream inputStream = new FileInputStream(fileZip);

			ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(inputStream));
			// read zip file
			ZipEntry zipEntry;
			// each loop to find the name of zip file or image file
			while ((zipEntry = zipStream.getNextEntry()) != null) {
				try {
					byte[] data = new byte[4096];
					int count;
					String fileName = zipEntry.getName();
					String dirPath = des;
					// Entries whose names end in "zip" are written to des under their own name;
					// all others get ".latex" added and go to the images folder.
					if (!zipEntry.getName().endsWith("zip")) {
						fileName = zipEntry.getName() + ".latex";
						dirPath = getImagesDir();
					}

					File unzipFile = new File(dirPath + fileName);
					if (!isInsideDir(dirPath, unzipFile)) {
						continue;
					}

					File dir = new File(dirPath);
					if (!dir.exists()) {
						dir.mkdirs();
					}

					FileOutputStream fileOutput = new FileOutputStream(unzipFile);
					BufferedOutputStream buffer = new BufferedOutputStream(fileOutput, 4096);
					while ((count = zipStream.read(data, 0, 4096)) != -1) {
						buffer.write(data, 0, count);
					}

					buffer.flush();

					buffer.close();

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			zipStream.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * delete the cached video files of the given video in a background thread
	 *
	 * @param videoId        video id
	 * @param singleLayer    true for ".hs" files, false for ".hs.hs" files
	 */
	public static void deleteVideoCache(final String videoId, final boolean singleLayer) {
		// Runs on a new thread, so the files are not yet gone when this returns. singleLayer
		// deletes the ".hs" names and also removes the preference stored under the video id;
		// otherwise the ".hs.hs" names are deleted and the preference is kept. Both temp locations
		// are tried.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (singleLayer) {
					File primaryVideoCache = new File(Utils.getAppTempDir() + Utils.toEncryptedName(videoId));
					Logger.i("primaryVideoCache.path  ==  " + primaryVideoCache.getPath());
					if (primaryVideoCache.exists()) {
						primaryVideoCache.delete();
						Logger.i("primaryVideoCache   delete");
					}
					File secondaryVideoCache = new File(Utils.getSecondaryTempDir() + Utils.toEncryptedName(videoId));
					Logger.i("secondaryVideoCache.path  ==  " + secondaryVideoCache.getPath());
					if (secondaryVideoCache.exists()) {
						secondaryVideoCache.delete();
						Logger.i("secondaryVideoCache   delete");
					}
					PrefHelper.remove(videoId);
				} else {
					File primaryVideoCache = new File(Utils.getAppTempDir() + Utils.toDoubleEncryptedName(videoId));
					Logger.i("primaryVideoCache.path  ==  " + primaryVideoCache.getPath());
					if (primaryVideoCache.exists()) {
						primaryVideoCache.delete();
						Logger.i("primaryVideoCache   delete");
					}
					File secondaryVideoCache = new File(Utils.getSecondaryTempDir() + Utils.toDoubleEncryptedName(videoId));
					Logger.i("secondaryVideoCache.path  ==  " + secondaryVideoCache.getPath());
					if (secondaryVideoCache.exists()) {
						secondaryVideoCache.delete();
						Logger.i("secondaryVideoCache   delete");
					}
				}
			}
		}).start();
	}

	public static boolean fileExists(String path) {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * 计算图片宽度
	 * @param context Context
	 * @param columns 每行内容
	 * @return 图片宽度
	 */
	public static int calcItemWidth(Context context, float columns) {
		int itemWidth = 0;
		// Divides the screen width by a possibly fractional column count: 1080 px over 2.5 columns
		// gives 432 px. A count of zero or less gives 0.
		if (columns > 0 ){
			itemWidth = (int) (getScreenWidth(context) / columns);
		}
		return itemWidth;
	}

	/**
	 * Get app log folder
	 *
	 * @return full path of log folder
	 */
	public static String getLogsDir() {
		return ensureDir(HSApplication.getStoragePath() + "logs" + File.separator);
	}

	public static String toEncryptedName(String text) {
		return text + ".hs";
	}

	public static ArrayList<String> splitToList(String input, String separator) {
		// Same split on "||" as splitWithPrefix, with nothing put in front of the pieces.
		return splitWithPrefix(input, separator, "");
	}

	public static boolean isQQInstalled(Context context) {
		// The same scan as isAppInstalled, with the package name fixed.
		List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
		boolean isQQAvailable = false;

		if (installedPackages != null) {
			for (int i = 0; i < installedPackages.size(); i++) {
				if (installedPackages.get(i).packageName.equals("com.tencent.mobileqq")) {
					isQQAvailable = true;
					break;
				}
			}
		}

		return isQQAvailable;
	}

	public static boolean isTrue(Object obj) {
		// "true" in any case and "1" count as true. "yes", "0", "1.0" and null do not.
		return obj != null && (obj.toString().equalsIgnoreCase("true") || obj.toString().equalsIgnoreCase("1"));
	}

	public static int getScreenWidth(Context context) {
		// Gives the default display's width in pixels for the current orientation, so it changes
		// when the device rotates.
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * Get app images folder
	 *
	 * @return full path of images folder
	 */
	public static String getImagesDir() {
		return ensureDir(HSApplication.getStoragePath() + "images" + File.separator);
	}

	public static String toSafeString(Object obj) {
		// null and any casing of the text "null" both become "", so JSON nulls never reach the
		// screen as the word null.
		return obj == null ? "" : (obj.toString().equalsIgnoreCase("null") ? "" : obj.toString());
	}

	public static String toDoubleEncryptedName(String text) {
		return text + ".hs.hs";
	}

	public static String unzip(String zipFileString, String outPathString) {
		ZipFile zipFile;
		try {
			// Reads the archive through its central directory, unlike the stream-based unzip
			// helpers. Only the last folder level of the output path is created here, so its
			// parent must already exist.
			zipFile = new ZipFile(new File(zipFileString));
			new File(outPathString).mkdir();

			Enumeration<?> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String zipEntryName = entry.getName();

				File outputFile = new File(outPathString, zipEntryName);
				// A separator is added so the check requires the entry to be inside the output
				// folder; an entry that would land outside is skipped.
				if (!isInsideDir(outPathString + File.separator, outputFile)) {
					continue;
				}
				// Parent folders are created for every entry. A directory entry writes nothing
				// itself, and its folder appears when a file inside it is extracted.
				outputFile.getParentFile().mkdirs();

				if (!entry.isDirectory()) {
					int count;
					byte data[] = new byte[2048];
					BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
					FileOutputStream outputStream = new FileOutputStream(outputFile);
					BufferedOutputStream dest = new BufferedOutputStream(outputStream, 2048);
					while ((count = is.read(data, 0, 2048)) != -1) {
						dest.write(data, 0, count);
					}
					dest.flush();
					dest.close();
					is.close();
				}
			}

		} catch (Exception e) {
			// Any exception returns "", and entries already written before it stay on disk.
			return "";
		}

		return outPathString;
	}

	/**
	 * Get app latex file folder
	 *
	 * @return full path of latex folder
	 */
	public static String getLatexDir() {
		return ensureDir(HSApplication.getStoragePath() + "latexs" + File.separator);
	}

	public static String getDocsDir(String child) {
		// With a non-empty child the subfolder docs/child/ is used. The folder is created if
		// missing.
		String path = HSApplication.getStoragePath() + "docs" + File.separator;
		if (!TextUtils.isEmpty(child)) {
			path = path + child + File.separator;
		}

		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		return path;
	}

	public static String getExternalAppDir() {
		return ensureDir(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "com.example.study" + File.separator);
	}

	public static String formatTimestamp(final String timestamp) {
		// The timestamp is in seconds and is scaled to milliseconds. Non-numeric text becomes 0
		// through toLong, which gives the epoch start.
		return Utils.formatDateTime(new Date(Utils.toLong(timestamp) * 1000));
	}

	public static String getApkDir() {
		return ensureDir(HSApplication.getStoragePath() + "apk" + File.separator);
	}

	/**
	 * get time distance
	 *
	 * @param refer refer date string, yyyy-MM-dd HH:mm:ss
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTimeAgo(String refer) {
		// Empty input gives "".
		if (TextUtils.isEmpty(refer)) {
			return "";
		}

		Date now = new Date();
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			Date date = format.parse(refer);
			// Whole minutes between the parsed time and now. A future time gives a negative count,
			// which formatRelativeTime answers with the date.
			long minutes = (now.getTime() - date.getTime()) / (1000 * 60);

			refer = formatDate(date, "yyyy-MM-dd");
			// The text becomes a relative phrase within three days, and otherwise the date in
			// "yyyy-MM-dd". A parse failure returns the input unchanged.
			refer = formatRelativeTime(minutes, refer);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return refer;
	}

	public static String getDictDir() {
		return ensureDir(HSApplication.getStoragePath() + "dict" + File.separator);
	}

	/**
	 * Change image file path to get big image
	 *
	 * @param smallPath origin image path
	 * @return converted image path
	 */
	public static String toLargeImagePath(String smallPath) {
		// Inserts "_large" before the last dot and adds the base URL to short paths. "a.png" gives
		// BASE_URL + "/a_large.png", "/img/a.png" gives BASE_URL + "/img/a_large.png", and
		// "img/a.png" becomes "img/a_large.png" with no base in front.
		if (!TextUtils.isEmpty(smallPath)) {
			if (smallPath.contains(".")) {
				int index = smallPath.lastIndexOf(".");
				smallPath = smallPath.substring(0, index) + "_large" + smallPath.substring(index);
			}

			StringBuilder imagePath = new StringBuilder();

			if (!smallPath.contains(File.separator)) {
				imagePath.append(Const.BASE_URL).append(File.separator);
			} else if (smallPath.startsWith(File.separator)) {
				imagePath.append(Const.BASE_URL);
			}

			smallPath = imagePath.append(smallPath).toString();
		}

		return smallPath;
	}

	public static String getDocsRootDir() {
		return getDocsDir(null);
	}

	public static String resolveUrl(String url) {
		// Non-empty paths not starting with "http" are joined to Const.BASE_URL by joinPath; other
		// values pass through unchanged.
		return !TextUtils.isEmpty(url) && !url.startsWith("http") ?
				joinPath(Const.BASE_URL, url) : url;
	}

	public static String now() {
		return formatDateTime(new Date());
	}

	public static ArrayList<String> splitByPipe(String input) {
		// Each piece gets Const.BASE_URL put directly in front, without joinPath, so no slash is
		// added or removed at the join.
		return splitWithPrefix(input, "\\|\\|", Const.BASE_URL);
	}

	public static boolean isValidImageUrl(String url) {
		// Non-empty and ending in a picture extension in any case: "a/b.JPG" passes, "a/b.txt"
		// and "a/b" do not.
		return !TextUtils.isEmpty(url) && url.toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)");
	}

	public static String getTimestampString() {
		// Underscores replace spaces and colons, so the text can serve as a file name; getFileName
		// uses it when it has no URL.
		return Utils.formatDate(new Date(), "yyyy_MM_dd_HH_mm_ss");

	}

	public static ArrayList<String> splitPipeList(String input) {
		// Splits on "||" and drops empty pieces; the separator argument passed along is the same
		// two-pipe pattern.
		return splitToList(input, "\\|\\|");
	}

	@SuppressLint("DefaultLocale")
	public static String getFileExtension(String urlString) {
		// Returns the text after the last dot, lower-cased: "a/b.tar.GZ" gives "gz". No dot gives
		// null, and a trailing dot gives "".
		String extension = null;

		if (!TextUtils.isEmpty(urlString)) {
			int index = urlString.lastIndexOf(".");
			if (index >= 0) {
				extension = urlString.substring(index + 1).toLowerCase();
			}
		}

		return extension;
	}

	public static boolean shouldDownloadNow() {
		ConnectivityManager connectivity = (ConnectivityManager) HSApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// Downloading may start when the wifi-only setting is off, when the active network is
		// WiFi, or when the stored manual-download date equals today's date in "yyyy-MM-dd".
		boolean onlyDownloadWifi = PrefHelper.getBoolean("key_only_wifi_download", false);
		boolean isManualDownload = formatDate(new Date(), "yyyy-MM-dd")
				.equals(PrefHelper.getString("key_network_temp_download_date"));

		return !onlyDownloadWifi
				|| (info != null && info.getType() == ConnectivityManager.TYPE_WIFI)
				|| isManualDownload;
	}

	public static String getMimeType(String url) {
		String extension = getFileExtension(url);
		String mimeType;

		if (extension == null) {
			mimeType = "file/*";

		} else {
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);

			if (TextUtils.isEmpty(mimeType)) {
				mimeType = "file/*";
			}
		}

		return mimeType;
	}

	public static boolean isWifiConnected() {
		ConnectivityManager connectivity =
				(ConnectivityManager) HSApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();

		// Checks only the type of the active network, not whether it is connected.
		return (info != null && info.getType() == ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * Swap string letters, reverse the result and prepend ===HEAD===
	 *
	 * @param input source string
	 * @return encoded string
	 */
	public static String encodeWithHeader(String input) {
		// Applies reverseChunks, then restoreChars, then reverses the whole string and puts the
		// 10-character "===HEAD===" marker in front. decodeWithHeader undoes these steps in
		// reverse order. Empty input is returned as given.
		String encoded = input;

		if (!TextUtils.isEmpty(input)) {
			encoded = reverseChunks(input);
			encoded = restoreChars(encoded);

			encoded = new StringBuilder(encoded).reverse().insert(0, "===HEAD===").toString();
		}

		return encoded;
	}

	private static String restoreChars(String input) {
		// Each character from 32 to 126 is replaced by the table entry at its code minus 32; other
		// characters are copied unchanged. substituteChars does the reverse lookup.
		if (!TextUtils.isEmpty(input)) {
			StringBuilder builder = new StringBuilder();
			for (int i=0; i<input.length(); i++) {
				int ascii = input.charAt(i);
				if (ascii >= 32 && ascii <= 126) {
					builder.append(scrambleChars[ascii - 32]);
				} else {
					builder.append((char) ascii);
				}
			}
			input = builder.toString();
		}
		return input;
	}

	/**
	 * Check device network status
	 *
	 * @return network available or else
	 */
	public static boolean isNetworkConnected() {
		// True whenever an active network exists, without checking that it is connected or
		// available.
		ConnectivityManager connectivity = (ConnectivityManager) HSApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null;
	}

	public static SparseArray<String> getStoragePaths() {
		SparseArray<String> pathInfo = new SparseArray<>();

		// Calls the StorageManager methods getVolumePaths and getVolumeState through reflection,
		// because they are not public API.
		StorageManager sm = (StorageManager) HSApplication.getContext().getSystemService(Context.STORAGE_SERVICE);
		try {
			String[] paths = (String[]) sm.getClass().getMethod("getVolumePaths").invoke(sm);
			for (int i = 0; i < paths.length; i++) {
				if (Environment.MEDIA_MOUNTED.equals(sm.getClass().getMethod("getVolumeState",
						String.class).invoke(sm, paths[i]))) {
					// The key is the volume's position in the full list, so keys can skip numbers
					// when a volume is unmounted. Callers read by valueAt, which follows key
					// order.
					pathInfo.append(i, paths[i]);
				}
			}
		} catch (IllegalAccessException e) {
			// On a reflection failure the volumes collected so far are returned, possibly none.
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return pathInfo;
	}

	/**
	 * Decode string that encoded with encodeWithHeader method
	 *
	 * @param input string input
	 * @return origin string
	 */
	public static String decodeWithHeader(String input) {
		String decoded = input;
		if (!TextUtils.isEmpty(input)) {
			// Both markers are 10 characters long, so substring(10) removes either one. The
			// "===HEAD===" form undoes every step of encodeWithHeader in reverse order: reverse
			// the string, map characters back, then unreverseChunks.
			if (input.startsWith("===HEAD===")) {
				decoded = input.substring(10);
				decoded = new StringBuilder(decoded).reverse().toString();
				decoded = substituteChars(decoded);
				decoded = unreverseChunks(decoded);
			} else if (input.startsWith("---HEAD---")) {
				// The "---HEAD---" form skips the character mapping and only reverses the string
				// and the chunk order. Input without either marker is returned unchanged.
				decoded = input.substring(10);
				decoded = new StringBuilder(decoded).reverse().toString();
				decoded = unreverseChunks(decoded);
			}
		}
		return decoded;
	}

	/**
	 * For each character, searches scrambleChars from the start and on the first match writes the
	 * character whose code is that index plus 32. Characters not found in the table are copied
	 * unchanged.
	 */
	private static String substituteChars(String input) {
		if (!TextUtils.isEmpty(input)) {
			StringBuilder builder = new StringBuilder();
			for (int i=0; i<input.length(); i++) {
				char ascii = input.charAt(i);
				for (int j=0; j<scrambleChars.length; j++) {
					if (scrambleChars[j] == ascii) {
						ascii = (char) (j + 32);
						break;
					}
				}
				builder.append(ascii);
			}
			input = builder.toString();
		}
		return input;
	}

	public static String getFileName(String url)
	{
		String fileName;
		// With no URL a timestamp name is used. Otherwise the text after the last separator is
		// returned, which is the whole string when it contains none.
		if (TextUtils.isEmpty(url)) {
			fileName = getTimestampString();
		} else {
			String[] items = url.split(File.separator);
			fileName = items[items.length - 1];
		}

		return fileName;
	}

	/**
	 * 检查是否存在SDCard
	 *
	 * @return true for exist
	 */
	public static boolean isExternalStorageMounted() {
		// True only in the MEDIA_MOUNTED state, which means readable and writable. A read-only
		// mount counts as not mounted.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Decode sampled bitmap
	 *
	 * @param filePath  image file path
	 * @return sample bitmap
	 */
	public static Bitmap decodeSmallBitmap(String filePath) {
		// Decodes with a fixed sample factor of 3 whatever the image size, in RGB_565, using a 100
		// KB temporary decode buffer. A missing file gives null.
		Bitmap bitmap = null;
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				return null;
			}

			FileInputStream input = new FileInputStream(filePath);

			final BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inTempStorage = new byte[100 * 1024];
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inSampleSize = 3;
			opts.inInputShareable = true;

			bitmap = BitmapFactory.decodeStream(input, null, opts);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * remove download records whose cached video files no longer exist
	 */
	public static void cleanupOrphanVideos() {

		// Runs on a new thread. For every video id in the download table, the record is deleted
		// only when none of the four cache files exists: the ".hs" or ".hs.hs" name in either the
		// primary or the secondary temp folder.
		Runnable videoClean = new Runnable() {
			@Override
			public void run() {
				DBHelperVideoDownload dbHelper = DBHelperVideoDownload.getInstance();
				Cursor videoCursor = dbHelper.queryAllVideoIds();
				if (null != videoCursor) {
					while (videoCursor.moveToNext()) {
						String videoId = videoCursor.getString(videoCursor.getColumnIndex("videoId"));
						File primaryVideoCache = new File(getAppTempDir() + Utils.toEncryptedName(videoId));
						File primaryVideoCacheD = new File(getAppTempDir() + Utils.toDoubleEncryptedName(videoId));
						if (!primaryVideoCache.exists() && !primaryVideoCacheD.exists()) {
							File secondaryVideoCache = new File(getSecondaryTempDir() + Utils.toEncryptedName(videoId));
							File secondaryVideoCacheD = new File(getSecondaryTempDir() + Utils.toDoubleEncryptedName(videoId));
							if (!secondaryVideoCache.exists() && !secondaryVideoCacheD.exists()) {
								dbHelper.deleteVideoById(videoId);
							}
						}
					}
				}
			}
		};
		new Thread(videoClean).start();
	}

	@SuppressLint("DefaultLocale")
	public static boolean containsKeyword(String input) {
		// Lower-cases the input and returns true when it contains any entry of Const.KEYWORDS as a
		// substring. Empty or null input gives false.
		boolean contain = !TextUtils.isEmpty(input);

		if (contain) {
			String searchForKeyword = input.toLowerCase();
			for (int i=0; i<Const.KEYWORDS.length; i++) {
				if (searchForKeyword.contains(Const.KEYWORDS[i])) {
					return true;
				}
			}
			contain = false;
		}

		return contain;
	}

	/**
	 * 获取SDCard的可用空间大小
	 *
	 * @param path path
	 * @return 剩余空间，单位B
	 */
	public static long getAvailableBytes(String path) {
		StatFs stat = new StatFs(path);
		long blockSize;
		long availableBlocks;

		// From Android 4.3 (API 18) the long getters are used, which do not overflow on large
		// volumes. Older releases have only the int getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSize = stat.getBlockSizeLong();
			availableBlocks = stat.getAvailableBlocksLong();
		} else {
			blockSize = stat.getBlockSize();
			availableBlocks = stat.getAvailableBlocks();
		}

		return availableBlocks * blockSize;
	}

	/**
	 * 获取SDCard的总空间大小
	 *
	 * @param path path
	 * @return 全部空间 单位B
	 */
	public static long getTotalBytes(String path) {
		// Same size computation as getAvailableBytes, with total blocks in place of free blocks.
		StatFs stat = new StatFs(path);
		long blockSize;
		long totalBlocks;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSize = stat.getBlockSizeLong();
			totalBlocks = stat.getBlockCountLong();
		} else {
			blockSize = stat.getBlockSize();
			totalBlocks = stat.getBlockCount();
		}

		return totalBlocks * blockSize;
	}

	@SuppressLint("DefaultLocale")
	public static String hexToString(String hex) {
		// Lower-cases first, so "4A" and "4a" give the same byte. Each pair of hex digits becomes
		// one byte, high digit first. The bytes become a String in the default charset, and the
		// input needs an even length.
		hex = hex.toLowerCase();
		ByteArrayOutputStream baos = new ByteArrayOutputStream(hex.length() / 2);

		for (int i = 0; i < hex.length(); i += 2) {
			baos.write(("0123456789abcdef".indexOf(hex.charAt(i)) << 4 | "0123456789abcdef"
					.indexOf(hex.charAt(i + 1))));
		}

		return new String(baos.toByteArray());
	}

	public static String wrapSeparators(String text) {
		// Wraps each "||" piece in sep tags: "a||b" gives "<sep>a</sep><sep>b</sep>". Text without
		// "||" is wrapped once as a whole.
		if (!TextUtils.isEmpty(text)) {
			String[] pipeList = text.split("\\|\\|");

			if (pipeList.length != 0) {
				text = "";
				for (String pipe : pipeList) {
					text = text + wrapTag("sep", true) + pipe + wrapTag("sep", false);
				}
			}
		}

		return text;
	}

	public static String convertImgTags(String input) {
		if (!TextUtils.isEmpty(input)) {
			int begin;
			// Each pass must remove at least one "<img", or the loop never ends. replace swaps
			// every identical copy of the tag at once. When no "/>" follows, indexOf gives -1, so
			// end becomes 1, less than begin + 2.
			while ((begin = input.indexOf("<img")) >= 0) {
				int end = input.indexOf("/>", begin) + 2;

				if (end < begin + 2) {
					input = input.replace("<img", "");
				} else {
					// The tag runs from "<img" through "/>" inclusive, and convertImgTag turns it
					// into pic, tex, vid, blank or code markup, or into nothing.
					String imgTag = input.substring(begin, end);

					input = input.replace(imgTag, convertImgTag(imgTag));
				}
			}
		}

		return input;
	}

	/**
	 * Whether the file lies below the given folder path
	 */
	private static boolean isInsideDir(String dirPath, File file) throws IOException {
		// Canonical paths resolve ".." and symbolic links, so an entry like "dir/../../x" is
		// judged by where it really lands.
		String base = new File(dirPath).getCanonicalPath();
		// When dirPath ends with a separator, base gets one too, so "/data/a/" does not also
		// accept "/data/ab/file" through a plain prefix match.
		if (TextUtils.isEmpty(dirPath) || dirPath.endsWith(File.separator) || dirPath.endsWith("/")) {
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * 判断文件夹是否存在，如果不存在，则新建
	 * @param path str类型文件夹的路径
	 * @return  返回值是路径
	 */
	private static String ensureDir(String path) {
		// Creates the folder and its parents when missing and returns the path it was given,
		// whether or not mkdirs succeeded.
		File folder = new File(path);

		if (!folder.exists()) {
			folder.mkdirs();
		}

		return path;
	}
}
