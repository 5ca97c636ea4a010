/*
 * Shows one topic and its replies on a list screen built on CommonListActivity: the first page
 * fills a header with the topic and the list rows with replies, and more pages add replies.
 * onCreate builds the page request from the "url" extra, and onFirstPageData then records topicId,
 * replyUrl and the locked state, rebuilds the menu and swaps in a new header from
 * createHeaderView. The header also sets the isAdmin, canEdit and notifyView fields, which
 * createItemView and onSucceed read later. Each user action posts a request tagged with a small
 * numeric id, and onSucceed branches on that id to clear the cached page, show the server message
 * and update the screen. The "only author" and reverse-order toggles change parameters on the
 * shared urlHelper and reload through setLoading(true).
 */
package com.norlano.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.common.CommonListActivity;
import com.norlano.common.LocalJsonCache;
import com.norlano.entity.SelectResult;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;
import com.norlano.widget.BottomCommentView;
import com.norlano.widget.CircleImageView;
import com.norlano.widget.CustomDialog;
import com.norlano.widget.CustomToast;
import com.norlano.widget.ImageTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 文章查看 Activity
 */
public class TopicViewActivity extends CommonListActivity {

    /**
     * Page request, built once in onCreate. The header toggles add only_user and reverse to it,
     * and setLoading resets data_ver on it. It is also the key handed to
     * LocalJsonCache.removeCache after every change, so the next load does not reuse a stale
     * cached page.
     */
    private UrlHelper urlHelper;
    /**
     * Copied from the launching intent's "url" extra. Both the page request and createUrlHelper
     * are built from it.
     */
    private String topicUrl;
    /**
     * Starts as "" and is replaced by the first page's uid. Mark, share, delete, like and report
     * actions taken before that send an empty topic id.
     */
    private String topicId;
    /**
     * Mirrors the server's mark state. updateMenu sets it, and the notify toggle sends it back
     * unchanged so that changing notify does not change the mark.
     */
    private boolean marked;
    /**
     * Copied from the topic's can_edit flag when the header is built. createItemView uses this
     * topic-level flag to decide whether every reply row shows an edit button, and it stays false
     * until the first header exists.
     */
    private boolean canEdit;
    /**
     * The notify value sent by the last mark or notify request. notifyView only shows it once
     * onSucceed receives id 1 or 2, so a failed request leaves the checkbox as it was.
     */
    private boolean isNotify;
    /**
     * The header currently attached to the list. It is kept so the next first page can remove it
     * before adding its replacement.
     */
    private View headerView;
    /**
     * Copied from is_locked on each first page. When true, both the bottom bar and each row's
     * reply button show a dialog instead of opening the composer.
     */
    public boolean locked = false;
    /**
     * Sent as the "reverse" parameter. It is kept here so a rebuilt header shows the same checkbox
     * state.
     */
    private boolean reverseOrder = false;
    /**
     * replyUrl comes from reply_url and is passed to CommentPostActivity. onlyUserId stays null
     * until the toggle is first used; TextUtils.isEmpty treats both null and "" as unchecked.
     */
    private String replyUrl, onlyUserId;
    /**
     * Copied from the topic's is_admin flag in createHeaderView. Reply rows use it to show the
     * message and delete buttons.
     */
    private boolean isAdmin;
    /**
     * Assigned only in createHeaderView. The id 1 and 2 branches of onSucceed use it, so they rely
     * on a header having been built.
     */
    private ImageTextView notifyView;
    /**
     * Bottom bar for the comment count, the reply hint, the composer entry and scroll-to-top. It
     * is looked up in onCreate before any data arrives.
     */
    private BottomCommentView bottomCommentView;
    /**
     * Anchor view for the share popup shown on id 7.
     */
    private View parentView;

    /**
     * Sets the defaults used before the first page arrives: an empty topic id and an unmarked menu
     * state.
     */
    public TopicViewActivity() {
        this.topicId = "";
        this.marked = false;
    }

    // 复制文字到剪切板
    private void copyText(String str) {
        // Used for long-press copying of the header title and body. Reply rows repeat the same
        // three steps inline.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(str);
        CustomToast.show(getResources().getString(R.string.copy_success));
    }

    // 删除文章
    private void confirmDeleteTopic(final String topicId) {
        // Only the positive button sends anything. A successful id 5 response clears the cached
        // page, shows the message and closes this screen.
        new CustomDialog.Builder(getHostContext()).setMessage(getString(R.string.forum_message_delete))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UrlHelper urlHelper = new UrlHelper("topic/deleteTopic");
                        urlHelper.putParam("topic_id", topicId);
                        new HttpHelper(5, getHostContext()).postJson(urlHelper, TopicViewActivity.this);
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    // 删除回复
    private void confirmDeleteReply(final String replyId) {
        // Asks before deleting a reply. The negative button only dismisses the dialog.
        new CustomDialog.Builder(getHostContext()).setMessage(getString(R.string.forum_message_delete))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UrlHelper urlHelper = new UrlHelper("topic/deleteReply");
                        urlHelper.putParam("reply_id", replyId);
                        // The id 6 response updates the comment count from reply_count.
                        new HttpHelper(6, getHostContext()).postJson(urlHelper, TopicViewActivity.this);
                        // The row leaves the list as soon as the request is posted, without
                        // waiting for the id 6 response.
                        removeReplyByUid(replyId);
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Removes every loaded reply whose uid matches, so duplicate uids all disappear, then redraws
     * the list once.
     */
    private void removeReplyByUid(String uid) {
        // Removing through the iterator lets entries be dropped during the walk without a
        // ConcurrentModificationException.
        Iterator<JsonObject> iterator = getDataList().iterator();
        while (iterator.hasNext()) {
            JsonObject item = iterator.next();
            if (item.getString("uid").equals(uid)) {
                iterator.remove();
            }
        }
        // Notifying after the loop refreshes the list once, however many rows were removed.
        getDataAdapter().notifyDataSetChanged();
    }

    // 更新Menu
    private void updateMenu(boolean marked) {
        // Rebuilds the menu from scratch. It runs on every first page and after each successful
        // mark, so without the clearMenu call the items would pile up.
        this.marked = marked;
        clearMenu();
        // The star icon reflects the current mark state; the stared drawable is used when the
        // topic is marked.
        addMenuItem(R.string.topic_menu_item_mark, marked ? R.drawable.menu_image_stared : R.drawable.menu_image_star,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Inside this listener, marked is the method parameter captured when the
                        // menu was built. After a successful id 1 response the menu is rebuilt
                        // with the flipped value, so the next tap sends the opposite request.
                        UrlHelper urlHelper = new UrlHelper("topic/mark");
                        urlHelper.putParam("topic_id", topicId);
                        // Marking also turns notification on, and unmarking turns it off. For
                        // example, with marked false the request sends value true and notify true,
                        // and isNotify becomes true.
                        urlHelper.putBoolParam("value", !marked);
                        urlHelper.putBoolParam("notify", !marked);
                        isNotify = !marked;
                        new HttpHelper(1, getHostActivity()).postJson(urlHelper, TopicViewActivity.this);
                    }
                });
        // 分享
        boolean toShare = PrefHelper.getBoolean("show_share_topic", false);
        // The share item appears only when the show_share_topic preference is true; it defaults to
        // false.
        if (toShare) {
            addMenuItem(R.string.topic_menu_item_share, R.drawable.share, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UrlHelper urlHelper = new UrlHelper("share/shareInfo");
                    urlHelper.putParam("topic_id", topicId);
                    // The id 7 response carries the share data that onSucceed hands to
                    // Utils.showSharePopup.
                    new HttpHelper(7, getHostActivity()).postJson(urlHelper, TopicViewActivity.this);
                }

            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.topic_view;
    }

    @Override
    public View createItemView(int pos, View convertView, ViewGroup parentView, final JsonObject item) {
        // Inflates a new row on every call and ignores convertView, so no listener or visibility
        // state carries over between rows.
        View itemView = getInflater().inflate(R.layout.list_line_comment, parentView, false);
        final String uid = item.getString("uid");
        final String userId = HSApplication.getUserInfo().getUserId();
        // isSelf decides whether the delete button appears and whether an avatar tap opens the
        // user's own profile settings or another user's page.
        final boolean isSelf = item.getString("pub_user").equals(userId);
        // 发布时间
        TextView pubTime = (TextView) itemView.findViewById(R.id.pub_time);
        // getDate formats pub_time for display.
        pubTime.setText(item.getDate("pub_time"));
        // 回复内容
        TextView content = (TextView) itemView.findViewById(R.id.content);
        final String contentText = item.getString("content");
        // An empty reply body hides the text view. The long-press copy listener is still attached
        // below.
        if (!TextUtils.isEmpty(contentText)) {
            content.setVisibility(View.VISIBLE);
            // The body is rendered as HTML, and LinkMovementMethod makes its links respond to
            // taps.
            content.setText(item.getHtml("content"));
            // 点击监听
            content.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            content.setVisibility(View.GONE);
        }
        // 回复内容长按监听
        content.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Long press copies the raw content string, not the rendered HTML text.
                clipboard.setText(contentText);
                CustomToast.show(getResources().getString(R.string.copy_success));
                return true;
            }
        });
        // 置顶回复
        boolean onTop = item.getFlag("ontop");
        // The group label starts a section. The "top replies" label goes only on row 0 when that
        // row is pinned, and the "all replies" label goes on row 0 when it is not pinned, or on
        // any later row whose ontop flag differs from the row above.
        TextView group = (TextView) itemView.findViewById(R.id.group);
        if (pos == 0 && onTop) {
            group.setText(R.string.topic_view_top_replay);
            group.setTextColor(getResources().getColor(R.color.comment_text_color_ontop));
            group.setVisibility(View.VISIBLE);
        } else if ((pos == 0 && !onTop) || (pos >= 1 && onTop != getDataAdapter().getJsonItem(pos - 1).getFlag("ontop"))) {
            group.setText(R.string.topic_view_all_replay);
            group.setTextColor(getResources().getColor(R.color.comment_text_color_all));
            group.setVisibility(View.VISIBLE);
        } else {
            group.setVisibility(View.GONE);
        }
        TextView floorView = (TextView) itemView.findViewById(R.id.floor);
        // Only unpinned replies show a floor number. onDataChanged assigns those numbers and gives
        // pinned replies none.
        if (!onTop) {
            floorView.setText(String.format(getString(R.string.show_forum_index_view), item.getInt("floor")));
            floorView.setVisibility(View.VISIBLE);
        } else {
            floorView.setVisibility(View.GONE);
        }
        // 用户图像
        ImageView avatar = (ImageView) itemView.findViewById(R.id.avatar);
        // Reply avatars use the URL as given; the header passes its avatar through
        // Utils.resolveUrl first.
        loadImageSized(item.getString("avatar"), avatar, R.drawable.default_profile, R.drawable.default_profile);
        avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // user_url is read at tap time. When it is empty the tap does nothing.
                final String userUrl = item.getString("user_url");
                if (!TextUtils.isEmpty(userUrl)) {
                    Intent intent = new Intent();
                    intent.setClass(getHostContext(), isSelf ? ProfileSettingActivity.class : UserInfoActivity.class);
                    intent.putExtra("url", userUrl);
                    launchIntent(intent);
                }
            }
        });
        // 昵称
        TextView nickName = (TextView) itemView.findViewById(R.id.nick_name);
        nickName.setText(item.getFormattedString("nick_name", 8));
        // An empty level_color keeps the layout's color; Color.parseColor throws
        // IllegalArgumentException on a malformed one.
        if (!TextUtils.isEmpty(item.getString("level_color"))) {
            nickName.setTextColor(Color.parseColor(item.getString("level_color")));
        }
        // 用户认证
        ImageView userKind = (ImageView) itemView.findViewById(R.id.user_kind);
        // The level badge image appears only when level_img is non-empty.
        final String levelUrl = item.getString("level_img");
        if (!TextUtils.isEmpty(levelUrl)) {
            userKind.setVisibility(View.VISIBLE);
            loadImage(levelUrl, userKind);
        } else {
            userKind.setVisibility(View.GONE);
        }
        // 用户级别
        TextView level = (TextView) itemView.findViewById(R.id.level);
        final String levelText = item.getString("level");
        if (TextUtils.isEmpty(levelText)) {
            level.setVisibility(View.GONE);
        } else {
            level.setVisibility(View.VISIBLE);
            level.setText(levelText);
            // The level text gets the comment_user_level_bg background with a fixed color, in the
            // same way as the header.
            applySolidStyle(level, R.drawable.comment_user_level_bg, Color.parseColor("#3499F5"), false);
        }
        // 性别
        ImageView gender = (ImageView) itemView.findViewById(R.id.gender);
        // Only a gender of exactly 1 shows the male icon. Every other value, including a missing
        // field, shows the female icon.
        if (item.getInt("gender") == 1) {
            gender.setBackgroundResource(R.drawable.user_gender_male);
        } else {
            gender.setBackgroundResource(R.drawable.user_gender_female);
        }
        // 楼中楼
        TextView referText = (TextView) itemView.findViewById(R.id.refer_text);
        // refer_text is the quoted reply this reply answers. It is rendered as HTML and hidden
        // when empty.
        final String refer = item.getString("refer_text");
        if (!TextUtils.isEmpty(refer)) {
            referText.setText(item.getHtml("refer_text"));
            referText.setVisibility(View.VISIBLE);
        } else {
            referText.setVisibility(View.GONE);
        }
        // 图片
        ViewGroup attachesLayout = (ViewGroup) itemView.findViewById(R.id.attaches);
        // images is a pipe-separated list. Only entries that pass Utils.isValidImageUrl are shown,
        // so a list made up of only invalid entries hides the whole attachment area.
        ArrayList<String> imageUrls = Utils.splitByPipe(item.getString("images"));
        final ArrayList<String> validImages = new ArrayList<String>();
        for (final String image : imageUrls) {
            if (Utils.isValidImageUrl(image)) {
                validImages.add(image);
            }
        }
        // removeAllViews clears any children the layout already holds before one thumbnail is
        // added per valid image.
        if (validImages.size() > 0) {
            attachesLayout.removeAllViews();
            for (final String image : validImages) {
                View imageItem = getInflater().inflate(R.layout.image_view_item, attachesLayout, false);
                ImageView imageCover = (ImageView) imageItem.findViewById(R.id.image);
                loadImage(image, imageCover);
                // 图片点击事件
                imageCover.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getHostContext(), FullImageViewActivity.class);
                        // The viewer receives the full list of valid images, plus the tapped image
                        // as image_name.
                        intent.putStringArrayListExtra("image_urls", validImages);
                        intent.putExtra("image_name", image);
                        intent.putExtra("has_large_image", true);
                        startActivity(intent);
                    }
                });
                attachesLayout.addView(imageItem);
            }
            attachesLayout.setVisibility(View.VISIBLE);
        } else {
            attachesLayout.setVisibility(View.GONE);
        }
        // 举报
        TextView report = (TextView) itemView.findViewById(R.id.report);
        report.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reports for a reply are sent with type "12" and the reply's uid; reports for the
                // topic header use "11" and the topic id.
                Intent intent = new Intent(getHostContext(), SuggestionActivity.class);
                intent.putExtra("type", "12");
                intent.putExtra("refer_id", uid);
                startActivity(intent);
            }
        });

        // 删除按钮
        ImageTextView deleteButton = (ImageTextView) itemView.findViewById(R.id.delete);
        // 编辑按钮
        ImageTextView editButton = (ImageTextView) itemView.findViewById(R.id.itv_edit_btn);
        // 留言按钮
        ImageTextView messageUser = (ImageTextView) itemView.findViewById(R.id.message);
        // The author of a reply gets its delete button. The admin branch below can show the same
        // delete button again and also the message button, so an admin who wrote the reply sees
        // both.
        if (isSelf) {
            messageUser.setVisibility(View.GONE);
            // 本人删除按钮
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setNormalState(R.drawable.comment_delete, getString(R.string.popwindow_show_del),
                    R.color.text_color_note, 3);
            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    confirmDeleteReply(uid);
                }
            });
        }
        // A reply with no pub_user hides the message button. The admin branch after this can still
        // make it visible again.
        if (TextUtils.isEmpty(item.getString("pub_user"))) {
            messageUser.setVisibility(View.GONE);
        }
        // isAdmin comes from the topic header, so it is false for rows drawn before any header has
        // been built.
        if (isAdmin) {
            // 留言 按钮
            messageUser.setVisibility(View.VISIBLE);
            messageUser.setNormalState(R.drawable.comment_message, getString(R.string.popwindow_show_message),
                    R.color.text_color_note, 3);
            messageUser.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getHostContext(), MessagePostActivity.class);
                    intent.putExtra("user_read", item.getString("pub_user"));
                    startActivity(intent);
                }
            });
            // 删除按钮
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setNormalState(R.drawable.comment_delete, getString(R.string.popwindow_show_del),
                    R.color.text_color_note, 3);
            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 弹出删除确认框
                    confirmDeleteReply(uid);
                }
            });
        }
        // Edit visibility on every reply follows the topic-level canEdit flag, not a flag on the
        // reply itself.
        if (canEdit) {
            // 编辑按钮
            editButton.setVisibility(View.VISIBLE);
            editButton.setNormalState(R.drawable.menu_normal_edit, "编辑", R.color.text_color_note, 3);
            editButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The edit screen is opened with request code 9, and onActivityResult reloads
                    // the whole page when it returns with RESULT_OK.
                    Intent intent = new Intent(getHostContext(), CommentPostActivity.class);
                    intent.putExtra("title", getString(R.string.title_post_comment_topic));
                    intent.putExtra("url", replyUrl);
                    intent.putExtra("value", contentText);
                    intent.putExtra("is_edit", true);
                    intent.putExtra("reply_id", item.getString("uid"));
                    startActivityForResult(intent, 9);
                }
            });
        } else {
            // 编辑按钮
            editButton.setVisibility(View.GONE);
        }
        // 点赞
        final ImageTextView likeView = (ImageTextView) itemView.findViewById(R.id.like);
        // The normal and focused states share the same like_count text; the focused flag then
        // picks which icon is shown.
        likeView.setNormalState(R.drawable.comment_like_no, item.getString("like_count"), R.color.text_color_note, 3);
        likeView.setFocusedStyle(R.drawable.comment_like_yes, item.getString("like_count"), R.color.text_color_note);
        likeView.setFocused(item.getFlag("is_liked"));
        likeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Liking is applied locally first. The flag and count are written back into the
                // row's JsonObject so a redrawn row keeps them. Example: not liked with like_count
                // 5 becomes liked with 6; tapping again gives 5.
                final boolean liked = !likeView.getFocused();
                item.putBoolean("is_liked", liked);
                item.putInt("like_count", item.getInt("like_count") + (liked ? 1 : -1));

                likeView.setText(item.getString("like_count"));
                likeView.setFocused(liked);
                UrlHelper urlHelper = new UrlHelper("topic/likeReply");
                urlHelper.putParam("reply_id", uid);
                urlHelper.putBoolParam("value", liked);
                // Sent with id 4. On success, onSucceed only clears the cached page and shows the
                // message.
                new HttpHelper(4, getHostContext()).postJson(urlHelper, TopicViewActivity.this);
            }
        });

        // 回复
        ImageTextView reply = (ImageTextView) itemView.findViewById(R.id.reply);
        reply.setNormalState(R.drawable.comment_reply, getString(R.string.popwindow_show_refer), R.color.text_color_note, 3);
        reply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the topic is locked the tap only shows a notice dialog.
                if (locked) {
                    new CustomDialog.Builder(getHostContext()).setMessage(R.string.topic_locked_message)
                            .setPositiveButton(R.string.ok, null).create().show();
                } else {
                    Intent intent = new Intent(getHostContext(), CommentPostActivity.class);
                    intent.putExtra("title", getString(R.string.title_post_comment_topic));
                    intent.putExtra("topic_id", topicId);
                    intent.putExtra("refer_id", uid);
                    intent.putExtra("url", replyUrl);
                    // The quoted text is the reply content cut to 70 characters with "..." and
                    // formatted together with the replier's nickname.
                    String shortContent = Utils.truncateWithSuffix(item.getString("content"), 70, "...");
                    intent.putExtra("refer_text",
                            String.format(getString(R.string.show_forum_refer_text), item.getString("nick_name"),
                                    shortContent));
                    launchIntent(intent);
                }
            }
        });
        return itemView;
    }

    /**
     * Taps on a whole row do nothing; each row's child views carry their own listeners.
     */
    @Override
    public void onListItemClick(View v, int pos, long id, JsonObject item) {

    }

    @Override
    public void onSucceed(JsonObject rsp, int id) {
        // The divider is removed again on every successful response, not only during setup.
        getListView().setDivider(null);
        // The ids match the requests posted in this class: 1 mark, 2 notify, 3 topic like, 4 reply
        // like, 5 topic delete, 6 reply delete, 7 share. Every branch except 7 and 123456 also
        // clears the cached topic page.
        if (id == 1) {
            LocalJsonCache.removeCache(urlHelper);
            // Besides the topic page, a successful mark also clears the cached mark_list.php
            // request for type 1.
            UrlHelper markListUrl = new UrlHelper("mark_list.php");
            markListUrl.putIntParam("type", 1);
            LocalJsonCache.removeCache(markListUrl);
            CustomToast.show(rsp.getString("msg"));
            // Flips the stored mark state and rebuilds the menu, so the star icon and the next
            // tap's request both follow the new state.
            updateMenu(marked ? false : true);
            // isNotify was set when the request was sent, so the checkbox only changes after the
            // server accepts the change.
            notifyView.setFocused(isNotify);
        } else if (id == 2) {
            LocalJsonCache.removeCache(urlHelper);
            CustomToast.show(rsp.getString("msg"));
            notifyView.setFocused(isNotify);
        } else if (id == 3) {
            LocalJsonCache.removeCache(urlHelper);
            CustomToast.show(rsp.getString("msg"));
        } else if (id == 4) {
            LocalJsonCache.removeCache(urlHelper);
            CustomToast.show(rsp.getString("msg"));
        } else if (id == 6) {
            // The server returns the new reply_count after a delete; the row itself was already
            // removed locally.
            LocalJsonCache.removeCache(urlHelper);
            updateCommentCount(rsp.getInt("reply_count"));
            CustomToast.show(rsp.getString("msg"));
        } else if (id == 5) {
            LocalJsonCache.removeCache(urlHelper);
            CustomToast.show(rsp.getString("msg"));
            // After the topic is deleted this screen closes itself.
            finish();
        } else if (id == 7) {
            // The share popup is built from the response and anchored on the root view found in
            // onCreate.
            Utils.showSharePopup(getHostContext(), parentView, rsp, this, "topic", topicId);
        } else if (id == 123456) {
            CustomToast.show(rsp.getString("msg"));
        }
        // The base class still handles every response, including page data that arrives under the
        // default id.
        super.onSucceed(rsp, id);
    }

    @Override
    public void onDataChanged(List<JsonObject> dataList) {
        // Numbers floors from 1 over unpinned replies in list order. Example: [pinned, a, b] gives
        // a floor 1 and b floor 2, and the pinned reply gets no floor.
        int index = 1;
        for (int i = 0; i < dataList.size(); i++) {
            JsonObject item = dataList.get(i);
            // Pinned replies are skipped, so they do not use up a floor number.
            if (!item.getFlag("ontop")) {
                item.putInt("floor", index);
                index++;
            }
        }
    }

    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);
        // data_ver is reset to 0 only on a full reload. The request is posted on every call
        // whatever loading is.
        if (loading)
            urlHelper.putIntParam("data_ver", 0);
        // There is no request id here, so the page response takes the default id in onSucceed.
        new HttpHelper(this).postJson(urlHelper, this);
    }

    @Override
    public boolean onFailed(JsonObject error, int id, boolean hasCache) {
        // Stops the loading indicator before the base class handles the error and its cache
        // fallback.
        stopLoading();
        return super.onFailed(error, id, hasCache);
    }

    // 设置页面 加载URL
    @Override
    public UrlHelper createUrlHelper() {
        // Built only from topicUrl, without the extra constructor argument or the query parameters
        // kept on the urlHelper field.
        return new UrlHelper(topicUrl);
    }

    public void updateCommentCount(int count) {
        // Formats the count into the topic_comment_count_hint text on the bottom bar.
        bottomCommentView.setCommentCount(String.format(getString(R.string.topic_comment_count_hint), count));
    }

    @Override
    public void onFirstPageData(JsonObject data) {
        // Runs for every first page, including reloads triggered by the toggles and by returning
        // activities, so these fields always reflect the latest page.
        topicId = data.getString("uid");
        replyUrl = data.getString("reply_url");
        // Rebuilding the menu here makes the star match the server's is_marked on each reload.
        updateMenu(data.getFlag("is_marked"));
        locked = data.getFlag("is_locked");
        // Removing the old header before adding the new one keeps exactly one header on the list
        // across reloads.
        getListView().removeHeaderView(headerView);
        // createHeaderView also sets isAdmin, canEdit and notifyView as side effects.
        headerView = createHeaderView(data);
        getListView().addHeaderView(headerView);
        bottomCommentView.setVisibility(View.VISIBLE);
        // The bottom bar becomes visible only once the first page has arrived, and its hint says
        // the topic is locked when it is.
        bottomCommentView.setCommentHint(locked ? getString(R.string.topic_locked_message) : getString(R.string.show_hint_forum_replay));
        updateCommentCount(data.getInt("reply_count"));
    }

    @Override
    public void onMoreDataReceived(JsonObject data) {
        // Later pages also carry reply_count, so the count stays current while the user scrolls.
        updateCommentCount(data.getInt("reply_count"));
        // The cached page is cleared once more replies have loaded.
        LocalJsonCache.removeCache(urlHelper);
    }

    @SuppressLint("InflateParams")
    public View createHeaderView(final JsonObject item) {
        // Inflated with no parent because the list adds it with addHeaderView.
        View view = getInflater().inflate(R.layout.topic_view_header_view, null, false);
        final String uid = HSApplication.getUserInfo().getUserId();
        // Compares the topic author with the signed-in user; this decides the delete button and
        // where an avatar tap goes.
        final boolean isSelf = item.getString("pub_user").equals(uid);
        // 标题
        TextView title = (TextView) view.findViewById(R.id.title);
        // The title is converted from HTML to plain text, and that same string is used for
        // display, copying and the edit screen.
        final String titleText = item.getHtml("title").toString();
        title.setText(titleText);
        title.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                copyText(titleText);
                return true;
            }
        });
        // 发表时间
        TextView pubTime = (TextView) view.findViewById(R.id.pub_time);
        pubTime.setText(item.getDate("pub_time"));
        // 内容
        final TextView contentTextView = (TextView) view.findViewById(R.id.content);
        // Empty content leaves the layout's own text in place, and the long press then copies the
        // empty string.
        final String content = item.getString("content");
        if (!TextUtils.isEmpty(content)) {
            contentTextView.setText(item.getHtml("content"));
        }
        contentTextView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                copyText(content);
                return true;
            }
        });
        // 用户图像
        final CircleImageView avatar = (CircleImageView) view.findViewById(R.id.avatar);
        // Unlike the reply rows, the header avatar URL goes through resolveUrl first.
        loadImageSized(Utils.resolveUrl(item.getString("avatar")), avatar, R.drawable.default_profile, R.drawable.default_profile);
        // Opens the user's own profile settings when the topic author is the signed-in user,
        // otherwise that user's page. Nothing opens when user_url is empty.
        avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String userUrl = item.getString("user_url");
                if (!TextUtils.isEmpty(userUrl)) {
                    Intent intent = new Intent();
                    intent.setClass(getHostContext(), isSelf ? ProfileSettingActivity.class : UserInfoActivity.class);
                    intent.putExtra("url", userUrl);
                    launchIntent(intent);
                }
            }
        });

        // 昵称
        final TextView nickName = (TextView) view.findViewById(R.id.nick_name);
        // The nickname and the level_color text color work as they do in the reply rows.
        nickName.setText(item.getFormattedString("nick_name", 8));
        if (!TextUtils.isEmpty(item.getString("level_color"))) {
            nickName.setTextColor(Color.parseColor(item.getString("level_color")));
        }
        // 用户认证
        final ImageView userKind = (ImageView) view.findViewById(R.id.user_kind);
        String levelUrl = item.getString("level_img");
        if (!TextUtils.isEmpty(levelUrl)) {
            userKind.setVisibility(View.VISIBLE);
            loadImage(levelUrl, userKind);
        } else {
            userKind.setVisibility(View.GONE);
        }
        // A tap on the nickname repeats the avatar's tap behavior.
        nickName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                avatar.performClick();
            }
        });
        // 用户级别
        TextView level = (TextView) view.findViewById(R.id.level);
        final String levelText = item.getString("level");
        if (TextUtils.isEmpty(levelText)) {
            level.setVisibility(View.GONE);
        } else {
            level.setVisibility(View.VISIBLE);
            level.setText(levelText);
            applySolidStyle(level, R.drawable.comment_user_level_bg, Color.parseColor("#3499F5"), false);
        }
        // 性别
        ImageView gender = (ImageView) view.findViewById(R.id.gender);
        // Only a gender of exactly 1 shows the male icon.
        if (item.getInt("gender") == 1) {
            gender.setBackgroundResource(R.drawable.user_gender_male);
        } else {
            gender.setBackgroundResource(R.drawable.user_gender_female);
        }

        // 图片
        View scroll = view.findViewById(R.id.scroll);
        // In the header the scroll container is shown or hidden, not the attachment layout itself.
        ViewGroup attachesLayout = (ViewGroup) view.findViewById(R.id.attaches);
        // Same filtering as in the reply rows: only pipe-separated entries that pass
        // isValidImageUrl become thumbnails.
        ArrayList<String> imageUrls = Utils.splitByPipe(item.getString("images"));
        final ArrayList<String> validImages = new ArrayList<String>();
        for (final String image : imageUrls) {
            if (Utils.isValidImageUrl(image)) {
                validImages.add(image);
            }
        }
        if (validImages.size() > 0) {
            attachesLayout.removeAllViews();
            for (final String image : validImages) {
                View imageItem = getInflater().inflate(R.layout.image_view_item, attachesLayout, false);
                ImageView imageCover = (ImageView) imageItem.findViewById(R.id.image);
                loadImage(image, imageCover);
                // 图片点击事件
                imageCover.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getHostContext(), FullImageViewActivity.class);
                        intent.putStringArrayListExtra("image_urls", validImages);
                        intent.putExtra("has_large_image", true);
                        intent.putExtra("image_name", image);
                        startActivity(intent);
                    }
                });
                attachesLayout.addView(imageItem);
            }
            scroll.setVisibility(View.VISIBLE);
        } else {
            scroll.setVisibility(View.GONE);
        }
        // 举报
        TextView report = (TextView) view.findViewById(R.id.report);
        report.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getHostContext(), SuggestionActivity.class);
                // Topic reports are sent with type "11" and the current topicId.
                intent.putExtra("type", "11");
                intent.putExtra("refer_id", topicId);
                startActivity(intent);
            }
        });
        // 点赞按钮
        final ImageTextView likeView = (ImageTextView) view.findViewById(R.id.like);
        likeView.setNormalState(R.drawable.comment_like_no, item.getString("like_count"), R.color.text_color_note, 3);
        likeView.setFocusedStyle(R.drawable.comment_like_yes, item.getString("like_count"), R.color.text_color_note);
        likeView.setFocused(item.getFlag("is_liked"));
        // Same local-first toggle as a reply like, but the request goes to topic/likeTopic with id
        // 3.
        likeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: a topic with like_count 10 that is not yet liked shows 11 and the liked
                // icon before the request is sent.
                boolean liked = !likeView.getFocused();
                item.putBoolean("is_liked", liked);
                item.putInt("like_count", item.getInt("like_count") + (liked ? 1 : -1));

                likeView.setText(item.getString("like_count"));
                likeView.setFocused(liked);
                UrlHelper urlHelper = new UrlHelper("topic/likeTopic");
                urlHelper.putParam("topic_id", topicId);
                urlHelper.putBoolParam("value", liked);
                new HttpHelper(3, getHostContext()).postJson(urlHelper, TopicViewActivity.this);
            }
        });
        // 问题信息
        TextView question = (TextView) view.findViewById(R.id.question);
        // The question link appears only when question_name is non-empty. A tap opens it through
        // Utils.openUrlDefault with the action and URL from the page.
        if (!TextUtils.isEmpty(item.getString("question_name"))) {
            question.setVisibility(View.VISIBLE);
            question.setText(R.string.show_forum_refer);
            question.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Utils.openUrlDefault(getHostContext(), item.getString("question_action"), item.getString("question_url"));
                }
            });
        } else {
            question.setVisibility(View.GONE);
        }
        // 删除按钮
        ImageTextView deleteButton = (ImageTextView) view.findViewById(R.id.delete);
        // 移动按钮
        ImageTextView moveButton = (ImageTextView) view.findViewById(R.id.itv_move_btn);
        // 留言按钮
        ImageTextView messageUser = (ImageTextView) view.findViewById(R.id.message);
        // 编辑
        ImageTextView editButton = (ImageTextView) view.findViewById(R.id.itv_edit_btn);
        // 是否是管理员
        isAdmin = item.getFlag("is_admin");
        // isAdmin, set just above, is stored in the field that reply rows also read. The author's
        // own branch here shows delete and hides the message button.
        if (isSelf) {
            // 删除按钮
            messageUser.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setNormalState(R.drawable.comment_delete, getString(R.string.popwindow_show_del), R.color.text_color_note, 3);
            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 弹出删除确认框
                    confirmDeleteTopic(topicId);
                }
            });
        } else {
            // Other users get no delete button here, but the admin branch further down can show it
            // again.
            deleteButton.setVisibility(View.GONE);
        }
        // A topic with no pub_user hides the message button, unless the admin branch shows it
        // again.
        if (TextUtils.isEmpty(item.getString("pub_user"))) {
            messageUser.setVisibility(View.GONE);
        }
        // 版块索引
        TextView boardName = (TextView) view.findViewById(R.id.board);
        // The board link appears only when board_name is non-empty. A tap opens board_url through
        // Utils.openUrlDefault.
        final String boardText = item.getString("board_name");
        if (!TextUtils.isEmpty(boardText)) {
            boardName.setVisibility(View.VISIBLE);
            boardName.setSelected(true);
            boardName.setText(boardText);
            boardName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Utils.openUrlDefault(getHostContext(), item.getString("board_action"), item.getString("board_url"));
                }
            });
        } else {
            boardName.setVisibility(View.GONE);
        }
        // 是否是管理员
        if (isAdmin) {
            // 移动按钮
            moveButton.setVisibility(View.VISIBLE);
            moveButton.setNormalState(R.drawable.comment_move, "移动", R.color.text_color_note, 3);
            moveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The topic id is stored under the move_id preference before the picker opens.
                    // onActivityResult clears it again when the selection yields no URL.
                    PrefHelper.putString("move_id", topicId);
                    Intent intent = new Intent(TopicViewActivity.this, SearchActivity.class);
                    intent.putExtra("url", item.getString("move_url"));
                    intent.putExtra("isSingle", true);
                    intent.putExtra("title", getString(R.string.search_title_material));
                    intent.putExtra("hint", getString(R.string.search_hint_material));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The picker returns under request code 8, which onActivityResult handles with
                    // the selected result.
                    startActivityForResult(intent, 8);
                }
            });
            // 删除按钮
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setNormalState(R.drawable.comment_delete, getString(R.string.popwindow_show_del), R.color.text_color_note, 3);
            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 弹出删除确认框
                    confirmDeleteTopic(topicId);
                }
            });
            // 留言 按钮
            messageUser.setVisibility(View.VISIBLE);
            messageUser.setNormalState(R.drawable.comment_message, getString(R.string.popwindow_show_message),
                    R.color.text_color_note, 3);
            messageUser.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getHostContext(), MessagePostActivity.class);
                    intent.putExtra("user_read", item.getString("pub_user"));
                    startActivity(intent);
                }
            });
        }
        // Set from the topic's can_edit flag. Reply rows drawn after this use the same value for
        // their edit buttons.
        canEdit = item.getFlag("can_edit");
        if (canEdit) {
            // 编辑
            editButton.setVisibility(View.VISIBLE);
            editButton.setNormalState(R.drawable.menu_normal_edit, "编辑", R.color.text_color_note, 3);
            editButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The topic editor gets the plain-text title, the raw content and the topic
                    // id. A RESULT_OK return under request code 9 reloads the page.
                    Intent postIntent = new Intent(TopicViewActivity.this, TopicPostActivity.class);
                    postIntent.putExtra("title", titleText);
                    postIntent.putExtra("value", content);
                    postIntent.putExtra("topic_id", topicId);
                    postIntent.putExtra("is_edit", true);
                    startActivityForResult(postIntent, 9);
                }
            });
        } else {
            // 编辑
            editButton.setVisibility(View.GONE);
        }
        // 通知
        notifyView = (ImageTextView) view.findViewById(R.id.notify);
        // Kept in a field because onSucceed updates this checkbox after id 1 and 2 responses.
        notifyView.setNormalState(R.drawable.common_checkbox_no, getString(R.string.topic_head_notify), R.color.text_color_default, 2);
        notifyView.setFocusedStyle(R.drawable.common_checkbox_yes, getString(R.string.topic_head_notify), R.color.text_color_default);
        notifyView.setFocused(item.getFlag("is_notify"));
        notifyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checkbox is not flipped here; only isNotify is. The view changes in
                // onSucceed once the server accepts.
                isNotify = !notifyView.getFocused();
                UrlHelper urlHelper = new UrlHelper("topic/mark");
                urlHelper.putParam("topic_id", topicId);
                // Sends the current mark state unchanged, so only the notify setting changes.
                urlHelper.putBoolParam("value", marked);
                urlHelper.putBoolParam("notify", isNotify);
                new HttpHelper(2, getHostContext()).postJson(urlHelper, TopicViewActivity.this);
            }
        });
        // 只看楼主
        final ImageTextView onlyAuthorView = (ImageTextView) view.findViewById(R.id.only_author);
        onlyAuthorView.setNormalState(R.drawable.common_checkbox_no, getString(R.string.topic_head_only_floor),
                R.color.text_color_note, 3);
        onlyAuthorView.setFocusedStyle(R.drawable.common_checkbox_yes, getString(R.string.topic_head_only_floor),
                R.color.text_color_note);
        // onlyUserId outlives header rebuilds, so the checkbox stays checked after the reload it
        // triggers.
        onlyAuthorView.setFocused(!TextUtils.isEmpty(onlyUserId));
        onlyAuthorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final boolean onlyAuthor = !onlyAuthorView.getFocused();
                onlyAuthorView.setFocused(onlyAuthor);
                // Checking the box filters replies to the topic author's pub_user; unchecking
                // sends an empty only_user.
                onlyUserId = onlyAuthor ? item.getString("pub_user") : "";
                // The parameter goes on the shared page request, and setLoading(true) then resets
                // data_ver and posts it again.
                urlHelper.putParam("only_user", onlyUserId);
                setLoading(true);
            }
        });
        // 倒序
        final ImageTextView reverseView = (ImageTextView) view.findViewById(R.id.reverse);
        reverseView.setNormalState(R.drawable.common_checkbox_no, getString(R.string.topic_head_reserse_order),
                R.color.text_color_note, 3);
        reverseView.setFocusedStyle(R.drawable.common_checkbox_yes, getString(R.string.topic_head_reserse_order),
                R.color.text_color_note);
        reverseView.setFocused(reverseOrder);
        reverseView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The field keeps the order across header rebuilds, and the parameter makes the
                // reload fetch replies in that order.
                reverseOrder = !reverseOrder;
                reverseView.setFocused(reverseOrder);
                urlHelper.putBoolParam("reverse", reverseOrder);
                setLoading(true);
            }
        });
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            // Request code 0 is a return from posting a reply. A missing reply_count extra gives
            // 0.
            if (requestCode == 0) {
                if (intent != null) {
                    updateCommentCount(intent.getIntExtra("reply_count", 0));
                }
                // When every page is already loaded it asks for data through requestData(true). An
                // empty list gets a full reload, and otherwise nothing is fetched.
                if (isLastData()) {
                    requestData(true);
                } else if (getDataList().size() == 0) {
                    setLoading(true);
                }
            }
            if (requestCode == 8) {
                if (intent == null) {
                    return;
                }
                String url = "";
                // When several results come back, the loop keeps overwriting url, so the last
                // result's URL is the one used. Example: with three results, the third one's URL
                // opens.
                ArrayList<SelectResult> selectResults = intent.getParcelableArrayListExtra("selectResult");
                if (selectResults != null && selectResults.size() > 0) {
                    for (SelectResult selectResult : selectResults) {
                        url = selectResult.getUrl();
                    }
                }
                if (!TextUtils.isEmpty(url)) {
                    Intent targetIntent = new Intent(TopicViewActivity.this, SearchListActivity.class);
                    targetIntent.putExtra("url", url);
                    startActivity(targetIntent);
                } else {
                    // With no usable URL the stored move_id is cleared and an error toast is
                    // shown.
                    PrefHelper.putString("move_id", "");
                    CustomToast.show("数据出错！请重试！");
                }
            }
            // Request code 9 is a return from editing the topic or a reply, and the whole page is
            // reloaded.
            if (requestCode == 9) {
                setLoading(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The divider and the empty view are turned off before any data loads.
        setDividerVisible(false);
        setEmptyViewEnabled(false);
        setTitle(R.string.title_topic_view);
        // The bottom bar must be looked up before loadJson, because the data callbacks write the
        // comment count and hint into it.
        bottomCommentView = (BottomCommentView) findViewById(R.id.comment);
        parentView = findViewById(R.id.fl_parent_view);
        // Adds a scroll-to-top icon to the bottom bar; tapping it selects list position 0.
        BottomCommentView.SwitchImage switchImage = new BottomCommentView.SwitchImage();
        switchImage.iconRes = R.drawable.scroll_to_top;
        switchImage.listener = new BottomCommentView.OnBottomClickListener() {
            @Override
            public void onClick() {
                getListView().setSelection(0);
            }
        };
        bottomCommentView.addSwitchImage(switchImage);
        bottomCommentView.setOnEditClickListener(new BottomCommentView.OnBottomClickListener() {
            @Override
            public void onClick() {
                // The bottom bar's edit area follows the same lock rule as each row's reply
                // button.
                if (locked) {
                    new CustomDialog.Builder(getHostContext()).setMessage(R.string.topic_locked_message)
                            .setPositiveButton(R.string.ok, null).create().show();
                } else {
                    Intent intent = new Intent(getHostContext(), CommentPostActivity.class);
                    intent.putExtra("title", getString(R.string.title_post_comment_topic));
                    intent.putExtra("url", replyUrl);
                    launchIntent(intent);
                    // Replaces the default transition so the composer slides up from the bottom
                    // while this screen stays in place.
                    TopicViewActivity.this.overridePendingTransition(R.anim.enter_from_down, R.anim.keep_activity);
                }
            }
        });
        bottomCommentView.setItemIndex(0);
        // The topic URL must come from the "url" extra. urlHelper is built from it here, before
        // any call to setLoading.
        topicUrl = getIntent().getStringExtra("url");
        urlHelper = new UrlHelper(topicUrl, 300);
        boolean reload = getIntent().getBooleanExtra("reload", false);
        // The "reload" extra, false by default, is passed to loadJson along with the page request.
        loadJson(urlHelper, reload);
        getListView().setDivider(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page view started in onResume, so each visit is timed as a pair.
        MobclickAgent.onPageEnd("TopicViewActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page view that onPause ends.
        MobclickAgent.onPageStart("TopicViewActivity");
        MobclickAgent.onResume(this);
    }

}
