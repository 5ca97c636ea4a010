/*
 * Shows the replies to one news item as a recycled list under a header row that holds the item's
 * title, time and author. onCreateView takes the news id from the launching intent and builds the
 * list, reply and request URLs, then starts the first load through onLazyLoad. onFirstPageData
 * fills the header and the admin flag, onDataChanged numbers the rows, and createItemView binds
 * each row and its actions for like, delete, message, report and reply. Like and delete requests
 * come back to onSucceed by request type. Each change worth passing up goes to the
 * DataChangeListener set by the activity.
 */
package com.norlano.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.activity.CommentPostActivity;
import com.norlano.activity.FullImageViewActivity;
import com.norlano.activity.MessagePostActivity;
import com.norlano.activity.NewsViewActivity;
import com.norlano.activity.SuggestionActivity;
import com.norlano.common.CommonListFragment;
import com.norlano.common.LocalJsonCache;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CircleImageView;
import com.norlano.widget.CustomDialog;
import com.norlano.widget.CustomToast;
import com.norlano.widget.ImageTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * List of replies for one news item, with the item's title, time and author in a header row. Rows
 * are recycled, so createItemView sets every view state on both branches.
 */
public class NewsCommentFragment extends CommonListFragment {
	/**
	 * Request for the reply list, built in onCreateView. It is reused for the lazy first load, for
	 * forced reloads and as the key whenever a cached list is dropped.
	 */
	private UrlHelper listRequest;
// ============================================================= Variable ======================================================
	private String                     listUrl;
	private String                    replyUrl;
	/**
	 * When true, the reply button shows a notice dialog and does not open the reply editor.
	 */
	private boolean                      locked = false;
	/**
	 * Comes from the first page's is_admin flag. It lets the user delete any row, not only their
	 * own.
	 */
	private boolean                     isAdmin;
	/**
	 * Gets the first-page data, later pages, delete responses and reply counts returned from the
	 * reply editor. Every call is skipped while it is null.
	 */
	private NewsViewActivity.DataChangeListener dataChangeListener;
	private View                     headerView;
	private TextView                titleView;
	private TextView                 timeView;
	private TextView               authorView;

// ============================================================= Method ========================================================
	private void showDeleteDialog(final String replyId){
		// Asks for confirmation first. A cancel closes the dialog and sends nothing.
		new CustomDialog.Builder(getContext())
			.setMessage(getString(R.string.forum_message_delete))
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
					UrlHelper request = new UrlHelper("news/deleteReply");
					request.putParam("reply_id", replyId);
					// Request type 2 routes the server's answer to the delete branch of onSucceed.
					new HttpHelper(2, getActivity()).postJson(request, NewsCommentFragment.this);
					// The row leaves the list at once, before the server answers.
					removeReplyById(replyId);
				}
			})
			.setNegativeButton(R.string.cancel, null).create().show();
	}

	/**
	 * Walks the whole list with the iterator's own remove, so removing while iterating is allowed
	 * and every row whose uid matches is dropped. Then it redraws the adapter.
	 */
	private void removeReplyById(String uid){
		Iterator<JsonObject> itr = getDataList().iterator();
		while(itr.hasNext()) {
			JsonObject object = itr.next();
			if(object.getString("uid").equals(uid)) {
				itr.remove();
			}
		}
		getAdapter().notifyDataSetChanged();
	}

	private void notifyDataChanged(JsonObject data){
		if(dataChangeListener != null) {
			dataChangeListener.onDataChanged(data);
		}
	}

// ============================================================= Override Method ===============================================
	@Override
	public View createItemView(int position, View recycledView, ViewGroup parent, final JsonObject object){
		// A recycled row still holds the last row's state, so each branch below sets visibility
		// explicitly.
		if(recycledView == null) {
			recycledView = getInflater().inflate(R.layout.list_line_comment, parent, false);
		}
		final String uid = object.getString("uid");
		final String userId = HSApplication.getUserInfo().getUserId();
		// The user owns the row when its pub_user equals the signed-in user's id. Ownership allows
		// delete in place of message.
		final boolean isUser = object.getString("pub_user").equals(userId);
		((TextView) recycledView.findViewById(R.id.pub_time)).setText(object.getTimeText("pub_time"));
		final TextView contentView = (TextView) recycledView.findViewById(R.id.content);
		final String content = object.getString("content");
		if(!TextUtils.isEmpty(content)) {
			contentView.setVisibility(TextView.VISIBLE);
			contentView.setText(object.getHtml("content"));
			contentView.setMovementMethod(LinkMovementMethod.getInstance()); // 能响应超链接点击事件
		} else {
			contentView.setVisibility(TextView.GONE);
		}
		// The long press copies the raw content string to the clipboard, not the rendered HTML.
		contentView.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v){
				ClipboardManager clip = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(content);
				CustomToast.show(getResources().getString(R.string.copy_success));
				return true;
			}
		});

		final boolean onTop = object.getFlag("ontop");
		TextView groupView = (TextView) recycledView.findViewById(R.id.group);
		// The label marks where each group starts. For rows [pinned, pinned, plain, plain], row 0
		// gets the pinned label, row 1 none, row 2 the all-comments label because its flag differs
		// from row 1, and row 3 none. A list whose first row is plain shows the all-comments label
		// at row 0.
		if(position == 0 && onTop) {
			groupView.setText("热门评论");
			groupView.setTextColor(getResources().getColor(R.color.comment_text_color_ontop));
			groupView.setVisibility(TextView.VISIBLE);
		} else if(position == 0 && !onTop || position >= 1 && onTop != getAdapter().getJsonItem(position-1).getFlag("ontop")) {
			groupView.setText("全部评论");
			groupView.setTextColor(getResources().getColor(R.color.comment_text_color_all));
			groupView.setVisibility(TextView.VISIBLE);
		} else {
			groupView.setVisibility(TextView.GONE);
		}

		TextView floorView = (TextView) recycledView.findViewById(R.id.floor);
		// Pinned rows have no floor number; onDataChanged only numbers non-pinned rows.
		if(!onTop) {
			// The floor is the number stored by onDataChanged and is shown through the
			// show_forum_index_view format string.
			String floor = String.format(getString(R.string.show_forum_index_view), object.getInt("floor"));
			floorView.setText(floor);
			floorView.setVisibility(TextView.VISIBLE);
		} else {
			floorView.setVisibility(TextView.GONE);
		}

		final CircleImageView avatarView = (CircleImageView)recycledView.findViewById(R.id.avatar);
		// 先显示默认头像，加载完成后再替换为真实头像
		avatarView.setImageResource(R.drawable.default_profile);
		String avatarUrl = object.getString("avatar");
		Utils.loadImageWithPlaceholder(avatarUrl, avatarView, R.drawable.default_profile, R.drawable.default_profile);
		final TextView nameView = ((TextView)recycledView.findViewById(R.id.nick_name));
		nameView.setText(object.getFormattedString("nick_name", 8));
		// An empty level_color keeps the layout's color; any other must be a string
		// Color.parseColor accepts, such as "#RRGGBB", or it throws IllegalArgumentException.
		if(!TextUtils.isEmpty(object.getString("level_color"))) {
			nameView.setTextColor(Color.parseColor(object.getString("level_color")));
		}
		final ImageView levelView = (ImageView)recycledView.findViewById(R.id.user_kind);
		String levelImageUrl = object.getString("level_img");
		if(!TextUtils.isEmpty(levelImageUrl)) {
			levelView.setVisibility(View.VISIBLE);
			loadImage(levelImageUrl, levelView);
		} else {
			levelView.setVisibility(View.GONE);
		}
		// A tap on the name is forwarded to the avatar, so both share a single click handler.
		nameView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// 从而触发头像的Click
				avatarView.performClick();
			}
		});
		final TextView levelTextView = ((TextView)recycledView.findViewById(R.id.level));
		final String levelText = object.getString("level");
		if(TextUtils.isEmpty(levelText)) {
			levelTextView.setVisibility(TextView.GONE);
		} else {
			levelTextView.setVisibility(TextView.VISIBLE);
			levelTextView.setText(levelText);
			applyStyle(levelTextView, R.drawable.comment_user_level_bg, "#3499F5", false);
		}
		final ImageView userSexView = (ImageView)recycledView.findViewById(R.id.gender);
		// Gender 1 shows the male icon and 2 the female icon. Any other value hides the icon.
		int genderType = object.getInt("gender");
		if(genderType == 1) {
			userSexView.setVisibility(ImageView.VISIBLE);
			userSexView.setBackgroundResource(R.drawable.user_gender_male);
		} else if(genderType == 2) {
			userSexView.setVisibility(ImageView.VISIBLE);
			userSexView.setBackgroundResource(R.drawable.user_gender_female);
		} else {
			userSexView.setVisibility(ImageView.GONE);
		}

		TextView referView = (TextView) recycledView.findViewById(R.id.refer_text);
		String referText = object.getString("refer_text");
		if(!TextUtils.isEmpty(referText)) {
			referView.setText(referText);
			referView.setVisibility(TextView.VISIBLE);
		} else {
			referView.setVisibility(TextView.GONE);
		}
		// ======================= 图片 =========================
		ViewGroup imageContainer = (ViewGroup) recycledView.findViewById(R.id.attaches);
		// Keeps only entries that pass Utils.isValidImageUrl. The same list is handed to the
		// full-screen viewer, so its order matches the thumbnails.
		final ArrayList<String> validImages = new ArrayList<>();
		// The images field is a pipe-separated list. Entries that fail the URL check are skipped.
		ArrayList<String> images = Utils.splitByPipe(object.getString("images"));
		for(String image: images) {
			if(Utils.isValidImageUrl(image)) {
				validImages.add(image);
			}
		}

		if(validImages.size() > 0) {
			imageContainer.removeAllViews();
			for(final String imageUrl: validImages) {
				View view = getInflater().inflate(R.layout.image_view_item, imageContainer, false);
				ImageView image = (ImageView) view.findViewById(R.id.image);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(), FullImageViewActivity.class);
						// The whole list goes to the viewer with the tapped URL, so it can open on
						// that image and page through the others.
						intent.putStringArrayListExtra("image_urls", validImages);
						intent.putExtra("image_name", imageUrl);
						intent.putExtra("has_large_image", true);
						startActivity(intent);
					}
				});
				loadImage(imageUrl, image);
				imageContainer.addView(view);
			}
			imageContainer.setVisibility(View.VISIBLE);
		} else {
			imageContainer.setVisibility(View.GONE);
		}

		final TextView reportView = (TextView) recycledView.findViewById(R.id.report);
		reportView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), SuggestionActivity.class);
				intent.putExtra("type", "12");
				// The report screen gets this reply's uid as refer_id.
				intent.putExtra("refer_id", uid);
				startActivity(intent);
			}
		});

		final ImageTextView deleteView  = (ImageTextView) recycledView.findViewById(R.id.delete);
		final ImageTextView messageView = (ImageTextView) recycledView.findViewById(R.id.message);
		// Owners and admins see delete. Everyone else sees a button that opens a private message
		// to the author.
		if(isUser || isAdmin) {
			messageView.setVisibility(View.GONE);
			deleteView.setVisibility(View.VISIBLE);
			deleteView.setNormalState(R.drawable.comment_delete, getString(R.string.popwindow_show_del), R.color.text_color_note, 3);
			deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					showDeleteDialog(uid);
				}
			});
		} else {
			deleteView.setVisibility(View.GONE);
			messageView.setVisibility(View.VISIBLE);
			messageView.setNormalState(R.drawable.comment_message, getString(R.string.popwindow_show_message), R.color.text_color_note, 3);
			messageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					Intent intent = new Intent(getContext(), MessagePostActivity.class);
					intent.putExtra("user_read", object.getString("pub_user"));
					startActivity(intent);
				}
			});
		}

		final ImageTextView likeView  = (ImageTextView) recycledView.findViewById(R.id.like);
		// The same like_count text is set for both the liked and the not-liked styles, so the
		// number shows in either state.
		likeView.setNormalState(R.drawable.comment_like_no,   object.getString("like_count"), R.color.text_color_note, 3);
		likeView.setFocusedStyle(R.drawable.comment_like_yes,  object.getString("like_count"), R.color.text_color_note);
		likeView.setFocused(object.getFlag("is_liked"));
		likeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// The toggle is applied locally before the request. Example: 5 likes, not liked,
				// one tap gives liked and 6. A second tap gives not liked and 5. Request type 1
				// sends the new value.
				boolean isLiked = !likeView.getFocused();
				object.putBoolean("is_liked", isLiked);
				object.putInt("like_count", object.getInt("like_count") + (isLiked ? 1 : -1));
				likeView.setText(object.getString("like_count"));
				likeView.setFocused(isLiked);
				UrlHelper like = new UrlHelper("news/likeReply");
				like.putParam("reply_id", uid);
				like.putBoolParam("value", isLiked);
				new HttpHelper(1, getActivity()).postJson(like, NewsCommentFragment.this);
			}
		});

		ImageTextView replyView = (ImageTextView) recycledView.findViewById(R.id.reply);
		replyView.setNormalState(R.drawable.comment_reply, getString(R.string.popwindow_show_refer), R.color.text_color_note, 3);
		replyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// locked is read at click time, not at bind time.
				if(locked) {
					new CustomDialog.Builder(getContext())
						.setMessage(R.string.news_locked_message)
						.setPositiveButton(R.string.ok, null).create().show();
				} else {
					Intent intent = new Intent(getContext(), CommentPostActivity.class);
					intent.putExtra("url", replyUrl);
					intent.putExtra("refer_id", uid);
					// The quoted text is the content passed through Utils.truncateWithSuffix with limit 70
					// and suffix "...".
					String text = Utils.truncateWithSuffix(object.getString("content"), 70, "...");
					// The quote shows the author's nick name and the shortened content through the
					// show_forum_refer_text format string.
					String refer = String.format(getString(R.string.show_forum_refer_text), object.getString("nick_name"), text);
					intent.putExtra("refer_text", refer);
					launchIntent(intent);
				}
			}
		});

		return recycledView;
	}

	/**
	 * Nothing happens on a row tap. Each row's buttons have their own listeners.
	 */
	@Override
	public void onListItemClick(final View itemView, final int position, final long itemId, final JsonObject object){
	}

	public void setDataChangeListener(NewsViewActivity.DataChangeListener listener){
		dataChangeListener = listener;
	}

	@Override
	public void onSucceed(final JsonObject object, int type){
		hideLoading();
		if (type == 1) {
			LocalJsonCache.removeCache(listRequest);
			CustomToast.show(object.getString("msg"));
		} else if (type == 2) {
			LocalJsonCache.removeCache(listRequest);
			CustomToast.show(object.getString("msg"));
			notifyDataChanged(object);
		} else if(type == 3) {
			CustomToast.show(object.getString("msg"));
		}
		// The base class handles the response after the branches above.
		super.onSucceed(object, type);
	}

	@Override
	public void onDataChanged(List<JsonObject> arrayList){
		int floorCount = 1;
		for(int i = 0; i < arrayList.size(); ++i) {
			JsonObject object = arrayList.get(i);
			if(!object.getFlag("ontop")) {
				object.putInt("floor", floorCount);
				floorCount ++;
			}
		}
	}

	@Override
	public void setLoading(boolean override){
		super.setLoading(override);
		if(override) {
			listRequest.putIntParam("data_ver", 0);
		}
		new HttpHelper(getContext()).postJson(listRequest, this);
	}

	@Override
	public boolean onFailed(JsonObject object, int requestType, boolean hasCache){
		hideLoading();
		return super.onFailed(object, requestType, hasCache);
	}

	@Override
	public void onMoreDataReceived(JsonObject object){
		notifyDataChanged(object);
		LocalJsonCache.removeCache(listRequest);
	}

	@Override
	public void onFirstPageData(JsonObject data){
		super.onFirstPageData(data);
		// createItemView reads isAdmin to choose delete or message per row.
		isAdmin = data.getFlag("is_admin");
		titleView.setText(data.getString("title"));
		timeView.setText(data.getTimeText("pub_time"));
		authorView.setText(data.getString("author"));
		notifyDataChanged(data);
	}

	@Override
	protected void onLazyLoad(){
		// Loads once: the view must exist (viewCreated), the load must still be pending, and the page
		// must be visible. needLoad is cleared so later visibility changes do not reload.
		if(viewCreated && needLoad && visibleToUser) {
			loadJson(listRequest);
			needLoad = false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent returnIntent){
		if(resultCode == Activity.RESULT_OK && requestCode == 0) {
			// 如果有新的评论的话
			if(returnIntent != null) {
				// 评论的数目等信息需要更新
				int replyCount = returnIntent.getIntExtra("reply_count", 0);
				// The listener gets a new object that holds only reply_count, which is 0 when the
				// extra is absent.
				JsonObject object = new JsonObject();
				object.putInt("reply_count", replyCount);

				notifyDataChanged(object);
			}
			// An empty list gets a full refresh; otherwise the list reloads only when isLastData
			// allows.
			if(getDataList().size() == 0) {
				setLoading(true);
			} else if(isLastData()) {
				// 重新刷新一下列表
				requestData(true);
			}
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.common_swipe_fragment, container, false);
		bindViews(view);
		setEmptyTextResource(R.string.empty_comment_message);

		// The header is inflated without a parent and added to the list view as a header row,
		// above all replies.
		headerView = getInflater().inflate(R.layout.news_comment_header_view, null, false);
		timeView   = (TextView)headerView.findViewById(R.id.time);
		titleView  = (TextView)headerView.findViewById(R.id.title);
		authorView = (TextView)headerView.findViewById(R.id.author);
		getListView().addHeaderView(headerView);

		Intent intent = getActivity().getIntent();
		String newsId = intent.getStringExtra("uid");
		String url = intent.getStringExtra("url");
		if(!TextUtils.isEmpty(url)) {
			// A url extra, when present, replaces the uid extra with its news_id parameter.
			newsId = new UrlHelper(url).getParams().get("news_id");
		}
		listUrl = "news/replyList?news_id=" + newsId;
		replyUrl = "news/reply?news_id=" + newsId;
		// listUrl and listRequest must exist before onLazyLoad runs below.
		listRequest = new UrlHelper(listUrl, 300);
		// Set before onLazyLoad so the first load can start once the views exist.
		viewCreated = true;
		// The first load starts here only if the page is already visible. Otherwise onLazyLoad
		// must run again later.
		onLazyLoad();
		return view;
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("NewsCommentFragment");
	}

	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("NewsCommentFragment");
	}

	@Override
	public UrlHelper createUrlHelper(){
		return new UrlHelper(listUrl);
	}
}
