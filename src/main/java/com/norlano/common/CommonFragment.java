/*
 * Fragment version of the shared screen base. onCreate captures the host activity as the context,
 * inflater and image loader, and a subclass must then call bindViews with its root view to wire
 * the title, the menu slot, the overflow popup and the swipe-refresh container. addMenuItem and
 * clearMenu use the menu views without null checks, so they need bindViews to have run on a layout
 * that has all three. Loading is split: showLoading and hideLoading drive only the refresh
 * spinner, while showProgress and hideProgress manage a separate progress dialog. onItemSelected,
 * onDataRefresh and showQuestion are empty hooks for subclasses.
 */
package com.norlano.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CustomProgress;
import com.norlano.widget.CustomSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class CommonFragment extends Fragment {
	private TextView pageTitleView;
	private TextView menuText;
	private ImageView menuImage;
	private ImageView menuMore;
	/**
	 * Set from getActivity() in onCreate and returned by the overridden getContext, so it is null
	 * until onCreate has run.
	 */
	private Context context;
	private LayoutInflater inflater;
	private CustomProgress progressDialog; // 页面loading动画
	private CustomSwipeRefreshLayout refreshLayout; // 刷新
	private DisplayImageOptions.Builder defaultOptionsBuilder;
	protected ImageLoader imageLoader;

	private List<MenuItem> menuItems = new ArrayList<MenuItem>();
	private String longestMenuText = "";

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
	 * 检查当前设备的联网情况并根据用户浏览设置图片浏览模式
	 */
	private void displayImage(String url,ImageView imageView,DisplayImageOptions options){
		// Images load on Wi-Fi, when the only-Wi-Fi setting is off, or when the resolved url is
		// already in the disk cache; otherwise the placeholder is shown.
		if(Utils.isWifiConnected() || !HSApplication.isOnlyWifiImage() || imageLoader.getDiskCache().get(url) != null){
			imageLoader.displayImage(url, imageView, options);
		}else{
			imageView.setImageResource(R.drawable.no_image_mode);
		}
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	/**
	 * menuMore, menuText and menuImage are used directly, so this needs bindViews to have found
	 * all three. For example, "Share" then "Delete" leaves longestMenuText at "Delete", because 6
	 * > 5.
	 */
	public void addMenuItem(int resId, int iconRes, View.OnClickListener listener) {
		if (listener != null) {
			String title = getString(resId);
			menuItems.add(new MenuItem(title, iconRes, listener));
			menuMore.setVisibility(View.VISIBLE);
			menuText.setVisibility(View.GONE);
			menuImage.setVisibility(View.GONE);

			if (title.length() > longestMenuText.length()) {
				longestMenuText = title;
			}
		}
	}

	/**
	 * Started from the fragment, so the result comes back through this fragment's onActivityResult
	 * with request code 0.
	 */
	public void launchIntent(Intent intent) {
		startActivityForResult(intent, 0);
	}

	/**
	 * Not called from this class; the subclass calls it with its inflated root view, after
	 * onCreate, because the popup uses the inflater set there.
	 */
	public void bindViews(View rootView) {
		View topBarLayout = rootView.findViewById(R.id.main_top_bar);
		if (topBarLayout != null) {
			topBarLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (v.performClick()) {

					}
					return true;
				}
			});
		}
		pageTitleView = (TextView) rootView.findViewById(R.id.page_title);
		menuText = (TextView) rootView.findViewById(R.id.menu_text);
		menuImage = (ImageView) rootView.findViewById(R.id.menu_image);

		menuMore = (ImageView) rootView.findViewById(R.id.menu_more);
		if (menuMore != null) {
			menuMore.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("InflateParams")
				@Override
				public void onClick(View v) {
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
							// The listener receives menuMore as its view, not the tapped row.
							menuItems.get(position).listener.onClick(menuMore);
						}
					});

					TextView widthSpacer = (TextView) popupView.findViewById(R.id.text);
					// This first row-sized text view carries the longest title so the popup is
					// wide enough for it.
					widthSpacer.setText(longestMenuText);

					popupWindow.setContentView(popupView);
					// Unlike the activity, outside touches are not handled by the popup. focusable
					// still lets the popup take key events such as back.
					popupWindow.setOutsideTouchable(false);
					popupWindow.setFocusable(true);
					popupWindow.showAsDropDown(menuMore);
				}
			});
		}

		refreshLayout = (CustomSwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		if (refreshLayout != null) {
			refreshLayout.setColorSchemeResources(R.color.swipe_scheme_color);
			refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					setLoading(true);
				}
			});
		}
	}

	/**
	 * Parses the color from a string through Utils, unlike the activity's int-color style helpers.
	 */
	public void applyStyle(TextView textView, int cornerResId, String jsonColor, boolean shouldAddFeedback) {
		Utils.setSolidBackgroundByColorString(getContext(), textView, cornerResId, jsonColor, shouldAddFeedback);
	}

	public void onJsonLoaded(JsonObject result) {

	}

	/**
	 * Here the short name is the cached path; loadJsonWithCache(helper, true) skips the cache.
	 */
	public void loadJson(UrlHelper helper) {
		loadJsonWithCache(helper, false);
	}

	/**
	 * With usable cache and ignoreCache false, the cached data_ver is added to the request and the
	 * cached object reaches onJsonLoaded. An expired entry is delivered once and then removed.
	 * Otherwise only setLoading(true) runs.
	 */
	public void loadJsonWithCache(UrlHelper helper, boolean ignoreCache) {
		LocalJsonCache.CacheData cacheData = LocalJsonCache.getCache(helper); // 获取本地存储的cache
		JsonObject jsonObj = new JsonObject(cacheData.toJson());
		if (jsonObj.getLength() > 0 && ignoreCache == false) {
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

	public void setPageTitle(CharSequence title) {
		if (pageTitleView != null) {
			pageTitleView.setText(title);
		}
	}

	protected void loadImage(String url, ImageView imageView) {
		url = Utils.resolveUrl(url);
		DisplayImageOptions options = defaultOptionsBuilder.build();
		displayImage(url, imageView, options);
	}
	
	protected void loadImageSized(String url, ImageView imageView, int width,int height) {
		url = Utils.resolveUrl(url);
		DisplayImageOptions options = HSApplication.createImageOptions(width, height).build();
		displayImage(url, imageView, options);
	}

	public void setLoading(boolean loading) {
		if (loading == true) {
			showLoading();
		}
	}

	public void clearMenu() {
		menuItems.clear();
		// The overflow button becomes INVISIBLE, keeping its space, while the text and the image
		// become GONE; the activity version does the reverse for menuText.
		menuText.setVisibility(View.GONE);
		menuImage.setVisibility(View.GONE);
		menuMore.setVisibility(View.INVISIBLE);
	}

	public void setPageTitleRes(int resId) {
		setPageTitle(getString(resId));
	}

	public void stopLoading() {
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
		hideLoading();
	}

	public void onItemSelected(int index) {

	}

	public void showLoading() {
		// There is no dialog fallback here; without a swipe container nothing is shown, and
		// showProgress must be used instead.
		if (refreshLayout != null && refreshLayout.isRefreshing() == false) {
			refreshLayout.setProgressViewOffset(false, 0, Utils.dpToPx(getContext(), 50.0F));
			refreshLayout.setRefreshing(true);
		}
	}

	public void hideLoading() {
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
	}

	public void showProgress() {
		if (progressDialog == null) {
			// Built lazily from the host context and reused. Unlike the activity, no cancelable
			// flag is set.
			progressDialog = new CustomProgress.Builder(getContext()).create();
		}
		// The showing check stops a repeated call from calling show() again on an open dialog.
		if (progressDialog.isShowing() == false) {
			progressDialog.show();
		}
	}

	public void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public Context getContext() {
		return context;
	}

	public void onDataRefresh() {

	}

	/**
	 * Turns a question page to its index-th question; pages with one question ignore it.
	 */
	public void showQuestion(int index) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once here, so getContext and getInflater reflect the activity the fragment was
		// created in.
		context = getActivity();
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		defaultOptionsBuilder = HSApplication.createDefaultImageOptions();
		
	}
}
