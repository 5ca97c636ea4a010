/*
 * Base activity that inflates the subclass layout from getLayoutId() and then wires whichever
 * shared top-bar views that layout contains: the title, the back button, a dismissible notice
 * strip, a right-hand menu slot and a swipe-refresh container. The menu slot shows one mode at a
 * time: plain text, a single icon, or an overflow button whose popup lists the accumulated menu
 * items. Each setter hides the other two views. loadJson hands cached JSON to onJsonLoaded and
 * otherwise calls setLoading(true), which shows either the refresh spinner or a progress dialog.
 * The image helpers go through displayImage so the only-Wi-Fi image setting applies, and onDestroy
 * cancels this activity's queued HTTP requests.
 */
package com.norlano.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.network.HttpQueueHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CustomProgress;

import java.util.ArrayList;
import java.util.List;

abstract public class CommonActivity extends FragmentActivity {
	/**
	 * Because the key is the runtime subclass name, dismissing the notice on one screen leaves the
	 * notice on other screens untouched; an unset key reads as true.
	 */
	private String simpleName = getClass().getSimpleName(); // 顶部通知开关的偏好键
	private TextView pageTitleView; // 页面标题控件
	private TextView menuText; // 右上角菜单按钮(文字)
	private ImageView menuImage; // 右上角菜单按钮(图片)
	private ImageView menuMore; // 右上角"更多"
	protected CustomProgress progressDialog; // 页面loading动画
	protected SwipeRefreshLayout refreshLayout; // 刷新
	private LayoutInflater inflater; // inflater
	private LinearLayout noticeLayout; // 页面顶部通知layout
	private TextView noticeText; // 页面顶部通知内容
	private ImageView backImage; //回退按钮
	private Activity hostActivity; // activity
	private TextView noticeDelete; // 删除按钮
	protected ImageLoader imageLoader; // 图像加载器
	/**
	 * Assigned at the end of onCreate; loadImage builds fresh options from it on every call, so
	 * image loading needs onCreate to have run first.
	 */
	private DisplayImageOptions.Builder defaultOptionsBuilder; 
	/**
	 * When set, it is called after the notice strip has been hidden, with noticeText passed as the
	 * clicked view.
	 */
	private View.OnClickListener noticeClickListener; // 顶部通知是否可点击,并点击后触发的操作

	/**
	 * Row positions in MenuAdapter index straight into this list, and the popup's item click reads
	 * it again by position.
	 */
	private List<MenuItem> menuItems = new ArrayList<MenuItem>(); // 菜单项目
	/**
	 * Set as the text of the popup's spacer view so the popup is at least as wide as this title;
	 * titles are compared by character count, not by rendered width.
	 */
	private String longestMenuText = ""; // 最长的菜单内容文字

	/**
	 * One overflow entry: the resolved title string, a drawable resource id for the row icon, and
	 * the listener run when the row is tapped.
	 */
	public class MenuItem {
		public String title;
		public int iconRes;
		public View.OnClickListener listener;

		public MenuItem(String title, int iconRes, View.OnClickListener listener) {
			this.title = title;
			this.iconRes = iconRes;
			this.listener = listener;
		}
	}

	/**
	 * Reads the live menuItems list, so items added before a popup opens appear in it; each item
	 * id is simply the row position.
	 */
	public class MenuAdapter extends BaseAdapter {
		public MenuItem getMenuItem(int position) {
			return menuItems.get(position);
		}

		@Override
		public int getCount() {
			return menuItems.size();
		}

		@Override
		public Object getItem(int position) {
			return getMenuItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is, and only the text and icon are rebound, so rows are
			// inflated only when none is available.
			if (convertView == null) {
				convertView = getInflater().inflate(R.layout.list_line_menu_item, parent, false);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.text);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.image);

			textView.setText(getMenuItem(position).title);
			imageView.setImageResource(getMenuItem(position).iconRes);
			return convertView;
		}
	}

	/**
	 * A null listener makes this a no-op, so the string is never resolved. Adding an item switches
	 * the slot to overflow mode by hiding menuText and menuImage. For example, adding "Share" and
	 * then "Delete" leaves longestMenuText at "Delete", because 6 > 5.
	 */
	public void addMenuItem(int resId, int iconRes, View.OnClickListener listener) {
		if (listener != null) {
			String title = getString(resId);
			menuItems.add(new MenuItem(title, iconRes, listener));
			if (menuMore != null) {
				menuMore.setVisibility(View.VISIBLE);
			}
			if (menuText != null) {
				menuText.setVisibility(View.GONE);
			}
			if (menuImage != null) {
				menuImage.setVisibility(View.GONE);
			}
			// The check is strictly greater, so on equal lengths the earlier title is kept.
			if (title.length() > longestMenuText.length()) {
				longestMenuText = title;
			}
		}
	}
 
	public void setMenuTextRes(int resId, View.OnClickListener listener) {
		setMenuText(getString(resId), listener);
	}

	/**
	 * Every launch uses request code 0, so onActivityResult cannot tell launches apart by their
	 * code.
	 */
	public void launchIntent(Intent intent) {
		startActivityForResult(intent, 0);
	}

	/**
	 * A non-zero color is used directly as a color value, not a resource id, as onCreate
	 * passes a resolved color. Zero resolves the default stroke color.
	 */
	public void applyStrokeStyle(TextView view, int cornerResId, int color, boolean pressedFeedback) {
		// Zero counts as unset, so a fully transparent color (int 0) cannot be asked for through
		// this method.
		if (color == 0) {
			color = getResources().getColor(R.color.stroke_default_text_color);
		}
		// mutate() gives this view its own drawable state, so setting the stroke does not change
		// other views that use the same drawable resource.
		GradientDrawable gd = (GradientDrawable) getResources().getDrawable(cornerResId).mutate();
		int strokeWidth = getResources().getDimensionPixelSize(R.dimen.common_stroke_width);
		gd.setStroke(strokeWidth, color);

		// The pressed entry is added before the empty-state entry because StateListDrawable uses
		// the first match, and an empty state set matches every state.
		StateListDrawable slDrawable = new StateListDrawable();
		if (pressedFeedback == true) {
			GradientDrawable pressedDrawable = (GradientDrawable) getResources().getDrawable(
					R.drawable.touch_feedback_pressed);
			slDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		}
		slDrawable.addState(new int[] {}, gd);
		view.setBackgroundDrawable(slDrawable);
		// The text takes the stroke color, so the border and the label match.
		view.setTextColor(color);
	}

	public void onJsonLoaded(JsonObject result) {

	}
	

	/**
	 * When the cache holds data and forceRefresh is false, the cached data_ver goes onto the
	 * request params and the cached object reaches onJsonLoaded straight away. An expired cache is
	 * still delivered once and then removed. An empty cache or a forced refresh only calls
	 * setLoading(true).
	 */
	public void loadJson(UrlHelper helper, boolean forceRefresh) {
		LocalJsonCache.CacheData cacheData = LocalJsonCache.getCache(helper); // 获取本地存储的cache
		JsonObject jsonObj = new JsonObject(cacheData.toJson());
		if (jsonObj.getLength() > 0 && forceRefresh == false) {
			helper.putParam("data_ver", jsonObj.getString("data_ver"));
			onJsonLoaded(jsonObj);
			if (cacheData.isExpired() == true) {
				LocalJsonCache.removeCache(helper);
				setLoading(false);
			}
		} else {
			setLoading(true);
		}
	}

	public void showNotice(CharSequence text, boolean hasDelete) {
		// The notice shows only while the per-screen preference is true. The delete button sets it
		// to false, so a dismissed notice stays hidden on later calls. noticeLayout and
		// noticeDelete are assumed to exist whenever noticeText does.
		if (noticeText != null && PrefHelper.getBoolean(simpleName, true)) {
			noticeLayout.setVisibility(View.VISIBLE);
			noticeText.setText(text);
			noticeDelete.setVisibility(hasDelete ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * With ignorePref == true the preference is ignored. Otherwise this falls back to the
	 * preference-gated showNotice.
	 */
	public void showNoticeIgnoringPref(CharSequence text, boolean hasDelete, boolean ignorePref) {
		if (noticeText != null && ignorePref == true) {
			noticeLayout.setVisibility(View.VISIBLE);
			noticeText.setText(text);
			noticeDelete.setVisibility(hasDelete ? View.VISIBLE : View.GONE);
		} else {
			showNotice(text, hasDelete);
		}
	}

	/**
	 * Text mode; a null listener leaves the slot unchanged. Unlike setMenuImage this does not call
	 * clearMenu, so earlier menuItems stay in the list while the overflow button is hidden.
	 */
	public void setMenuText(String text, View.OnClickListener listener) {
		if (listener != null) {
			if (menuText != null) {
				menuText.setText(text);
				menuText.setOnClickListener(listener);
				menuText.setVisibility(View.VISIBLE);
			}
			if (menuMore != null) {
				menuMore.setVisibility(View.GONE);
			}

			if (menuImage != null) {
				menuImage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 检查当前设备的联网情况并根据用户浏览设置图片浏览模式
	 */
	private void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
		// Loads the image on Wi-Fi, when image loading is enabled, or when imageLoader.getDiskCache().get(url)
		// is non-null. Otherwise the no-image placeholder is shown.
		if (Utils.isWifiConnected() || !HSApplication.isOnlyWifiImage() || imageLoader.getDiskCache().get(url) != null) {
			imageLoader.displayImage(url, imageView, options);
		} else {
			// Shown instead of fetching when none of the three conditions hold.
			imageView.setImageResource(R.drawable.no_image_mode);
		}
	}

	protected void loadImage(String url, ImageView imageView) {
		// The url is resolved before displayImage does its disk-cache lookup, so that lookup uses
		// the resolved url.
		url = Utils.resolveUrl(url);
		DisplayImageOptions options = defaultOptionsBuilder.build();
		displayImage(url, imageView, options);
	}

	protected void loadImageSized(String url, ImageView imageView, int width, int height) {
		url = Utils.resolveUrl(url);
		// Unlike loadImage, the options are sized for the given width and height and are built
		// fresh from HSApplication on each call.
		DisplayImageOptions options = HSApplication.createImageOptions(width, height).build();
		displayImage(url, imageView, options);
	}

	/**
	 * Only true has an effect here. To end the spinner or the dialog, call stopLoading or
	 * hideLoading.
	 */
	public void setLoading(boolean loading) {
		if (loading == true) {
			showLoading();
		}
	}

	/**
	 * The back key and the back image both end up here, so overriding this changes both.
	 */
	public void goBack() {
		finish();
	}

	public void setMenuImage(int imageResId, View.OnClickListener listener) {
		// A resource id of 0 or below, or a null listener, is ignored. Otherwise clearMenu first
		// empties menuItems and hides all three views before the image is shown.
		if (imageResId > 0 && listener != null) {
			clearMenu();
			if (menuImage != null) {
				menuImage.setImageResource(imageResId);
				menuImage.setOnClickListener(listener);
				menuImage.setVisibility(View.VISIBLE);
			}
			if (menuText != null) {
				menuText.setVisibility(View.GONE);
			}
			if (menuMore != null) {
				menuMore.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The text is always white and color is the fill. A zero color is treated the same
	 * way as in applyStrokeStyle.
	 */
	public void applySolidStyle(TextView textView, int cornerResId, int color, boolean pressedFeedback) {
		if (color == 0) {
			color = getResources().getColor(R.color.solid_default_text_color);
		}
		GradientDrawable gd = (GradientDrawable) getResources().getDrawable(cornerResId).mutate();
		gd.setColor(color);

		StateListDrawable slDrawable = new StateListDrawable();
		if (pressedFeedback == true) {
			GradientDrawable pressedDrawable = (GradientDrawable) getResources().getDrawable(
					R.drawable.touch_feedback_pressed);
			slDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		}
		slDrawable.addState(new int[] {}, gd);
		textView.setBackgroundDrawable(slDrawable);
		// White text is fixed because the given color fills the background.
		textView.setTextColor(Color.WHITE);
	}

	/**
	 * Passed to setContentView at the start of onCreate; every findViewById lookup in onCreate
	 * reads from this layout.
	 */
	public abstract int getLayoutId();

	public void loadJsonCached(UrlHelper helper) {
		loadJson(helper, false);
	}

	public void setBackVisible(boolean visibility) {
		// backImage is not null-checked, so this needs a back_image view in the layout. INVISIBLE
		// keeps its space, so the title does not shift.
		backImage.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
	}

	public Activity getHostActivity() {
		return hostActivity;
	}

	public Context getHostContext() {
		return hostActivity;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	/**
	 * menuText becomes INVISIBLE, keeping its layout space, while the image and the overflow
	 * button become GONE.
	 */
	public void clearMenu() {
		menuItems.clear();
		if (menuText != null) {
			menuText.setVisibility(View.INVISIBLE);
		}
		
		if(menuImage != null){
			menuImage.setVisibility(View.GONE);
		}
		if (menuMore != null) {
			menuMore.setVisibility(View.GONE);
		}
	}

	public void stopLoading() {
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
		hideLoading();
	}

	public void showLoading() {
		if (refreshLayout != null) {
			// This is skipped while already refreshing, so repeated calls don't restart the
			// spinner. The offset places the spinner's end position 50dp below the top.
			if (!refreshLayout.isRefreshing()) {
				refreshLayout.setProgressViewOffset(false, 0, Utils.dpToPx(this, 50.0F));
				refreshLayout.setRefreshing(true);
			}
		} else {
			// The dialog is used only when the layout has no swipe container. It is created once,
			// reused, and can be cancelled by the user.
			if (progressDialog == null) {
				progressDialog = new CustomProgress.Builder(this).setCancelable(true).create();
			}
			progressDialog.show();
		}
	}

	/**
	 * Clears both indicators, since either may be the one that showLoading chose.
	 */
	public void hideLoading() {
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.enableEncrypt(true);
		// This must come before any findViewById below, because every view field is looked up in
		// this layout.
		setContentView(getLayoutId());
		
		hostActivity = this;
		inflater = LayoutInflater.from(hostActivity);
 
		View topBarLayout = findViewById(R.id.main_top_bar);
		if (topBarLayout != null) {
			// Every touch on the top bar is consumed and turned into performClick, so touches do
			// not fall through to views underneath; the click result is ignored.
			topBarLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (v.performClick()) {

					}
					return true;
				}
			});
		}

		noticeLayout = (LinearLayout) findViewById(R.id.notice_layout);
		noticeText = (TextView) findViewById(R.id.notice_text);
		pageTitleView = (TextView) findViewById(R.id.page_title);
		if(pageTitleView != null){
			// The "title" extra may be absent, which leaves the title null.
			String title = getIntent().getStringExtra("title");
			pageTitleView.setText(title);
		}

		menuText = (TextView) findViewById(R.id.menu_text);
		menuImage = (ImageView) findViewById(R.id.menu_image);
		noticeDelete = (TextView) findViewById(R.id.notice_del);

		// Styled with an explicitly resolved color, so the zero-color fallback in applySolidStyle
		// is not used.
		if (noticeDelete != null) {
			applySolidStyle(noticeDelete, R.drawable.solid_corner_common_bg,
					getResources().getColor(R.color.top_notice_solid_color), false);
			noticeDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Storing false under this screen's key makes later showNotice calls skip the
					// strip.
					PrefHelper.putBoolean(simpleName, false);
					noticeLayout.setVisibility(View.GONE);
				}
			});
		}

		if (noticeText != null) {
			noticeText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The strip hides before the optional listener runs, so any tap on the text
					// dismisses it.
					noticeLayout.setVisibility(View.GONE);
					if (noticeClickListener != null) {
						noticeClickListener.onClick(noticeText);
					}
				}
			});
		}

		menuMore = (ImageView) findViewById(R.id.menu_more);
		if (menuMore != null) {
			menuMore.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("InflateParams")
				@Override
				public void onClick(View v) {
					// A new popup and adapter are built on each tap, so the menu always reflects
					// the current menuItems.
					final PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_menu_bg));

					View popupView = inflater.inflate(R.layout.popup_menu_view, null);
					ListView popupList = (ListView) popupView.findViewById(R.id.list);
					popupList.setAdapter(new MenuAdapter());
					popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							popupWindow.dismiss();
							// The item's listener receives menuMore as its view, not the tapped
							// row.
							menuItems.get(position).listener.onClick(menuMore);
						}
					});

					// This first row-sized text view only carries longestMenuText to set the popup
					// width.
					TextView widthSpacer = (TextView) popupView.findViewById(R.id.text);

					widthSpacer.setText(longestMenuText);
					popupWindow.setContentView(popupView);
					// Taps outside the popup dismiss it, while focusable lets it take key events
					// such as back.
					popupWindow.setOutsideTouchable(true);
					popupWindow.setFocusable(true);
					popupWindow.showAsDropDown(menuMore);
				}
			});
		}

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container); 
		if (refreshLayout != null) {
			refreshLayout.setColorSchemeResources(R.color.swipe_scheme_color);
			refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// A pull gesture goes through setLoading(true), so subclasses that reload
					// there handle both pull and programmatic refresh.
					setLoading(true);
				}
			});
		}
		
		backImage = (ImageView) findViewById(R.id.back_image);
		if(backImage != null){
			backImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBack();
				}
			});
		}
		

		// 获取intent传递的参数
		setTitle(getIntent().getStringExtra("title"));
		// The image fields are set last; loadImage and loadImageSized depend on them.
		defaultOptionsBuilder = HSApplication.createDefaultImageOptions();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy and asks the shared HTTP queue to cancel requests for this
		// activity.
		HttpQueueHelper.getInstance().cancelRequest(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean result = false;
		// The back key is always consumed and sent to goBack; all other keys keep the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getString(titleId));
	}

	@Override
	public void setTitle(CharSequence title) {
		if (pageTitleView != null) {
			pageTitleView.setText(title);
		}
	}
}
