/*
 * Shows one news item as two ViewPager pages, the article and its comments, with a
 * BottomCommentView below that switches pages, shows the comment count and opens the comment
 * editor. The news id comes from the "uid" extra, and the url extra's news_id parameter replaces
 * it when a url is given. Each fragment reports its loaded JSON back through DataChangeListener.
 * The article's report reveals the bottom bar and sets the count, the star state and the share
 * fields. The star and share menu items post requests with this activity as listener, and
 * onSucceed tells their replies apart by request type.
 */
package com.norlano.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.umeng.analytics.MobclickAgent;
import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.adapter.CustomFragmentAdapter;
import com.norlano.common.CommonActivity;
import com.norlano.common.LocalJsonCache;
import com.norlano.fragment.NewsCommentFragment;
import com.norlano.fragment.NewsViewFragment;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;
import com.norlano.widget.BottomCommentView;
import com.norlano.widget.CustomToast;

import java.util.ArrayList;

public class NewsViewActivity extends CommonActivity implements HttpHelper.HttpListener {
	/** Fields **/
	private ViewPager pager;
	/**
	 * url is the launch url extra, also used to drop its cached JSON after a star change; newsId
	 * is sent with the star, share and report actions.
	 */
	private String url, newsId;
	private CustomFragmentAdapter pagerAdapter;
	private NewsViewFragment newsFragment;
	private NewsCommentFragment commentFragment;
	private BottomCommentView commentView;
	/**
	 * Current star state; setMarked rebuilds the menu from it, and the star request sends its
	 * negation.
	 */
	private boolean marked = false;
	private View parentView;
	private String shareTitle, shareUrl;

	/**
	 * Callback the two fragments use to hand their loaded JSON to this activity; initPager
	 * installs one listener on each fragment.
	 */
	public interface DataChangeListener {
		public void onDataChanged(JsonObject data);
	}

	@SuppressLint("InflateParams")
	private void showTextSizePopup(View anchor) {
		View view = LayoutInflater.from(this).inflate(R.layout.text_size_popup, null);
		SeekBar bar = (SeekBar) view.findViewById(R.id.seekbar);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Each move stores and applies the new level at once; start and stop of tracking
				// do nothing.
				setZoomLevel(seekBar.getProgress() - 3);
			}
		});
		// Set after the listener is attached, so a change here calls onProgressChanged, which
		// stores the same level again and refreshes the article.
		bar.setProgress(3 + PrefHelper.getInt("key_news_zoom_level", 0));

		PopupWindow popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popup.setTouchable(true);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_menu_bg));
		popup.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves touches unconsumed, so they reach the popup's own views
				// such as the SeekBar.
				return false;
			}
		});
		popup.showAsDropDown(anchor);
	}

	/**
	 * Adds the article at index 0 and the comments at index 1; selectPage, onKeyDown and the two
	 * bottom switch texts rely on this order.
	 */
	private void initPager() {
		commentFragment = new NewsCommentFragment();
		commentFragment.setDataChangeListener(new DataChangeListener() {
			@Override
			public void onDataChanged(JsonObject data) {
				updateCommentCount(data.getInt("reply_count"));
			}
		});

		newsFragment = new NewsViewFragment();
		newsFragment.setDataChangeListener(new DataChangeListener() {
			@Override
			public void onDataChanged(JsonObject data) {
				// The bottom bar becomes visible only once article data arrives.
				commentView.setVisibility(View.VISIBLE);
				updateCommentCount(data.getInt("reply_count"));
				// setMarked also clears and rebuilds the whole menu.
				setMarked(data.getFlag("is_marked"));
				shareTitle = data.getString("share_title");
				shareUrl = data.getString("share_url");
			}
		});

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(newsFragment);
		fragments.add(commentFragment);
		pagerAdapter = new CustomFragmentAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(pagerAdapter);
	}

	/**
	 * Stores level, then reads it back and sets the article text size to the normal size in pixels
	 * plus 5 per level, passed through pxToDp; level 2 adds 10 pixels before conversion. Without a
	 * news fragment only the preference is written.
	 */
	private void setZoomLevel(int level) {
		PrefHelper.putInt("key_news_zoom_level", level);
		if (newsFragment != null) {
			int zoomLevel = PrefHelper.getInt("key_news_zoom_level", 0);
			newsFragment.setTextSize(HSApplication.pxToDp(getResources().getDimensionPixelSize(R.dimen.text_size_normal)
					+ zoomLevel * 5));
			newsFragment.refreshContent();
		}
	}

	/**
	 * Fills the news_comment_count_hint format with count; both fragment listeners call this with
	 * the JSON reply_count.
	 */
	private void updateCommentCount(int count) {
		String commentCountText = String.format(getString(R.string.news_comment_count_hint), count);
		commentView.setCommentCount(commentCountText);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super hands the comment fragment the results of the requests it started itself; every
		// result also goes to it as is (the comment bar's request is started here).
		super.onActivityResult(requestCode, resultCode, data);
		commentFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public int getLayoutId() {
		return R.layout.news_view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_news_view);
		/**
		 * newsId单一提供 url作为newsId的来源的补充
		 */
		newsId = getIntent().getStringExtra("uid");
		url = getIntent().getStringExtra("url");
		// A non-empty url wins: its news_id parameter replaces the uid extra, whatever that
		// parameter holds.
		if (!TextUtils.isEmpty(url)) {
			UrlHelper helper = new UrlHelper(url);
			newsId = helper.getParams().get("news_id");
		}

		parentView = findViewById(R.id.parent);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				// Keeps the bottom switch highlight in step with the page, whether it changed by
				// swipe or by selectPage.
				commentView.setItemIndex(pos);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		commentView = (BottomCommentView) findViewById(R.id.comment);
		commentView.setCommentHint("我来说点什么");
		commentView.setOnEditClickListener(new BottomCommentView.OnBottomClickListener() {
			@Override
			public void onClick() {
				// The editor opens only once the article fragment has a non-empty url, which is
				// passed on as the url extra.
				String url = newsFragment.getUrl();
				if (!TextUtils.isEmpty(url)) {
					Intent intent = new Intent(getHostContext(), CommentPostActivity.class);
					intent.putExtra("title", getString(R.string.title_post_comment_news));
					intent.putExtra("url", url);
					launchIntent(intent);
					overridePendingTransition(R.anim.enter_from_down, R.anim.keep_activity);
				}
			}
		});

		BottomCommentView.SwitchText newsText = new BottomCommentView.SwitchText();
		newsText.title = getString(R.string.news_bottom_news_text);
		newsText.listener = new BottomCommentView.OnBottomClickListener() {
			@Override
			public void onClick() {
				selectPage(0);
			}
		};
		commentView.addSwitchText(newsText);

		BottomCommentView.SwitchText commentText = new BottomCommentView.SwitchText();
		commentText.title = getString(R.string.news_bottom_comment_text);
		commentText.listener = new BottomCommentView.OnBottomClickListener() {
			@Override
			public void onClick() {
				selectPage(1);
			}
		};
		commentView.addSwitchText(commentText);
		// Starts on the article page, matching the pager's first item.
		commentView.setItemIndex(0);

		// Builds the menu with the unstarred icon before any data arrives; the article listener
		// later calls setMarked with the loaded state.
		setMarked(marked);
		initPager();
	}

	/**
	 * Jumps without animation; calls before the pager exists are ignored.
	 */
	public void selectPage(int pos) {
		if (pager != null) {
			pager.setCurrentItem(pos, false);
		}
	}

	/**
	 * Clears and re-adds every menu item, so it runs again after each star change to swap the
	 * icon. Items go mark, share only when the show_share_news preference is true, font size, then
	 * error report.
	 */
	public void setMarked(boolean on) {
		this.marked = on;
		clearMenu();
		addMenuItem(R.string.news_menu_item_mark, marked ? R.drawable.menu_image_stared : R.drawable.menu_image_star,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UrlHelper helper = new UrlHelper("news/mark");
						helper.putParam("news_id", newsId);
						// Sends the opposite of marked at click time; the field flips only when
						// the reply reaches onSucceed.
						helper.putBoolParam("value", !marked);
						new HttpHelper(getHostActivity()).postJson(helper, NewsViewActivity.this);
					}
				});
		if (PrefHelper.getBoolean("show_share_news", false)) {
			addMenuItem(R.string.news_menu_item_share, R.drawable.share, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UrlHelper helper = new UrlHelper("share/shareInfo");
					helper.putParam("news_id", newsId);
					// Created with type 1, which onSucceed routes to the share popup.
					new HttpHelper(1, NewsViewActivity.this).postJson(helper, NewsViewActivity.this);
				}
			});
		}
		addMenuItem(R.string.news_menu_item_font, R.drawable.menu_image_size, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTextSizePopup(v);
			}
		});

		addMenuItem(R.string.news_menu_item_error, R.drawable.menu_image_report, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getHostContext(), SuggestionActivity.class);
				intent.putExtra("type", "22");
				intent.putExtra("refer_id", newsId);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(NewsViewActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(NewsViewActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onFinish(int type) {
		stopLoading();
		return false;
	}

	@Override
	public boolean onFailed(JsonObject json, int type, boolean hasCache) {
		return false;
	}

	@Override
	public void onSucceed(JsonObject json, int type) {
		// Type 0 toggles the star: show the reply message, drop the cached JSON for the launch
		// url, then flip marked and rebuild the menu; the star request is built with the
		// HttpHelper constructor that takes no type.
		if (type == 0) {
			CustomToast.show(json.getString("msg"));
			LocalJsonCache.removeCache(new UrlHelper(url));
			setMarked(!marked);
		} else if (type == 1) {
			Utils.showSharePopup(getHostContext(), parentView, json, this, "news", newsId);
		} else if (type == 123456) {
			CustomToast.show(json.getString("msg"));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the comments page returns to the article page and consumes the key; on the
		// article page the key goes to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (pager.getCurrentItem() == 1) {
				selectPage(0);
				commentView.setItemIndex(0);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
