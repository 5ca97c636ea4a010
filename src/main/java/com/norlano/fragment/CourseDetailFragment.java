/*
 * Shows one course's details. onCreateView binds the views, builds a "course/view" request from
 * the uid argument and starts the first load. Pull-to-refresh sends the same request again through
 * setLoading. Each successful reply goes through onJsonLoaded into fillCourseData, which shows or
 * hides each section and keeps the group number, group key and team id in fields. The click
 * handlers read those fields later. The swipe spinner is the only loading indicator: showLoading
 * turns it on, and both stopLoading and hideLoading turn it off.
 */
package com.norlano.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.activity.TeamDetailActivity;
import com.norlano.common.CommonFragment;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CustomToast;
import com.norlano.widget.PriceView;

import java.util.List;

public class CourseDetailFragment extends CommonFragment {

    /**
     * Built once in onCreateView and reused by every later refresh through setLoading.
     */
    private UrlHelper urlHelper;
    /**
     * Written by fillCourseData on each load and read afterwards by the click handlers; they stay
     * null until the first reply has been filled in.
     */
    private String qqNum;
    private String qqKey;
    private String teamId;

    /**
     * The uid argument becomes the course_id request parameter in onCreateView.
     */
    public static CourseDetailFragment newInstance(String uid) {
        CourseDetailFragment fragment = new CourseDetailFragment();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.content_view)
    View mContentView;
    @BindView(R.id.empty_view)
    View mEmptyView;

    @BindView(R.id.tv_series_courseName)
    TextView mCourseName;
    @BindView(R.id.tv_series_coursePrice)
    TextView mTopShowPrice;
    @BindView(R.id.pv_series_originPrice)
    PriceView mTopOriginPrice;
    @BindView(R.id.tv_series_DeadLine)
    TextView mCourseTime;

    @BindView(R.id.tv_notice_container)
    TextView mNoticeTextView;
    @BindView(R.id.ll_notice_layout)
    View mNoticeView;
    @BindView(R.id.tv_update_container)
    TextView mUpdateTextView;
    @BindView(R.id.ll_update_layout)
    View mUpdateView;

    @BindView(R.id.tv_add_QQGroup)
    TextView mAddGroupBtn;
    @BindView(R.id.ll_QQGroup_layout)
    View mAddGroupView;
    @BindView(R.id.tv_qqgroup_introduce)
    TextView mQQGroupDesc;
    @BindView(R.id.ll_QQGroup_descView)
    View mQQGroupDescView;
    @BindView(R.id.tv_teacher_name)
    TextView mTeacherNameView;
    @BindView(R.id.ll_teacher_introduce)
    View mTeacherIntroduce;

    @BindView(R.id.ll_introduce_container)
    View mIntroduceContent;
    @BindView(R.id.iv_tag_arrow)
    ImageView mArrowView;
    @BindView(R.id.ll_introduce_img_container)
    LinearLayout mImgContainer;
    @BindView(R.id.tv_introduce_container)
    TextView mIntroduceView;
    @BindView(R.id.ll_course_introduce)
    View mCourseIntroduceView;
    @BindView(R.id.tv_course_expire)
    TextView mCourseExpireTextView;
    @BindView(R.id.ll_course_expire)
    View mCourseExpireView;

    @BindView(R.id.swipe_container)
    SwipeRefreshLayout mSwipeLayout;

    /**
     * Must run after ButterKnife.bind because it uses mSwipeLayout; a pull-to-refresh re-posts the
     * same course request through setLoading(true).
     */
    private void initViews(View view) {
        ((TextView) view.findViewById(R.id.empty_text)).setText(R.string.text_empty_notice);
        ((TextView) view.findViewById(R.id.tv_course_notice)).setText("课程说明");
        ((TextView) view.findViewById(R.id.tv_title_view)).setText("课程介绍");

        mSwipeLayout.setColorSchemeResources(R.color.swipe_scheme_color);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setLoading(true);
            }
        });
    }

    /**
     * Each section is shown only when its field is non-empty, or when its timestamp is above zero,
     * and is hidden otherwise, so a refresh that drops a field also removes the stale section.
     */
    private void fillCourseData(JsonObject json) {
        String courseName = json.getString("name");
        mCourseName.setText(courseName);

        String showPrice = json.getString("show_price");
        if (!TextUtils.isEmpty(showPrice)) {
            mTopShowPrice.setText("课程价格：" + showPrice);
            mTopShowPrice.setVisibility(View.VISIBLE);
        } else {
            mTopShowPrice.setVisibility(View.GONE);
        }
        String originPrice = json.getString("price_origin");
        if (!TextUtils.isEmpty(originPrice)) {
            mTopOriginPrice.setText(originPrice);
            mTopOriginPrice.setVisibility(View.VISIBLE);
            mTopOriginPrice.requestLayout();
        } else {
            mTopOriginPrice.setVisibility(View.GONE);
        }
        // A value of zero or below hides the deadline line; the int is passed as a String because
        // Utils.formatTimestamp takes one.
        int courseTime = json.getInt("end_time");
        if (courseTime > 0) {
            mCourseTime.setText("优惠活动结束时间：" + Utils.formatTimestamp(String.valueOf(courseTime)));
            mCourseTime.setVisibility(View.VISIBLE);
        } else {
            mCourseTime.setVisibility(View.GONE);
        }
        String notice = json.getString("notice");
        if (!TextUtils.isEmpty(notice)) {
            mNoticeTextView.setText(Html.fromHtml(notice));
            mNoticeView.setVisibility(View.VISIBLE);
        } else {
            mNoticeView.setVisibility(View.GONE);
        }
        String update = json.getString("update");
        if (!TextUtils.isEmpty(update)) {
            mUpdateTextView.setText(update);
            mUpdateView.setVisibility(View.VISIBLE);
        } else {
            mUpdateView.setVisibility(View.GONE);
        }

        // Stored in fields because joinQQGroup and copyQQEvent need them after this method
        // returns; qqKey can be empty while qqNum is set, and joinQQGroup then asks for a manual
        // copy instead.
        qqNum = json.getString("qq_num");
        qqKey = json.getString("qq_key_android");
        String qqDesc = json.getString("qq_desc");
        if (!TextUtils.isEmpty(qqNum)) {
            mAddGroupBtn.setText("QQ群：" + qqNum);
            mAddGroupView.setVisibility(View.VISIBLE);
        } else {
            mAddGroupView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(qqDesc)) {
            mQQGroupDesc.setText(qqDesc);
            mQQGroupDescView.setVisibility(View.VISIBLE);
        } else {
            mQQGroupDescView.setVisibility(View.GONE);
        }

        String teamName = json.getString("team_name");
        if (!TextUtils.isEmpty(teamName)) {
            mTeacherNameView.setText(teamName);
            mTeacherIntroduce.setVisibility(View.VISIBLE);
        } else {
            mTeacherIntroduce.setVisibility(View.GONE);
        }
        // teamId is stored even when team_name is empty, but the teacher row is hidden in that
        // case, so toTeacherEvent cannot be reached from it.
        teamId = json.getString("team_id");

        List<JsonObject> images = json.getJsonList("images");
        if (images != null && images.size() > 0) {
            // Clearing first keeps a refresh from appending a second copy of every image.
            mImgContainer.removeAllViews();
            mImgContainer.setPadding(0, Utils.dpToPx(getContext(), 10.0F), 0, Utils.dpToPx(getContext(), 10.0F));
            for (final JsonObject image : images) {
                final String action_type = image.getString("action");
                String image_url = image.getString("image");
                final String action_url = image.getString("action_url");
                float imgRatio = image.getFloat("img_ratio");

                // Entries without an image URL are skipped, but the container is still shown
                // because the list itself was non-empty.
                if (!TextUtils.isEmpty(image_url)) {
                    int screenWidth = HSApplication.getScreenWidth();
                    // Keeps the image's aspect ratio at full screen width: a width of 1080 and
                    // img_ratio 2.0 give a height of 540 px, and FIT_XY stretches the bitmap into
                    // exactly that box.
                    int height = (int) (screenWidth / imgRatio);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            screenWidth, height);

                    ImageView imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setLayoutParams(lp);
                    loadImage(image_url, imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // action_type, action_url and image are final per iteration, so each
                            // image opens its own action.
                            Utils.openUrlWithObject(getContext(), action_type, action_url, image);
                        }
                    });
                    mImgContainer.addView(imageView);
                }
            }
            mImgContainer.setVisibility(View.VISIBLE);
        } else {
            mImgContainer.setVisibility(View.GONE);
        }

        String introduce = json.getString("description");
        if (!TextUtils.isEmpty(introduce)) {
            mIntroduceView.setText(Html.fromHtml(introduce));
            mCourseIntroduceView.setVisibility(View.VISIBLE);
        } else {
            mCourseIntroduceView.setVisibility(View.GONE);
        }

        int expireTime = json.getInt("expire_time");
        if (expireTime > 0) {
            mCourseExpireTextView.setText(Utils.formatTimestamp(String.valueOf(expireTime)));
            mCourseExpireView.setVisibility(View.VISIBLE);
        } else {
            mCourseExpireView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onJsonLoaded(JsonObject json) {
        // The empty view is hidden and the content view shown before filling, so a successful load
        // after an empty state swaps them.
        if (mEmptyView.getVisibility() == View.VISIBLE) {
            mEmptyView.setVisibility(View.GONE);
        }
        if (mContentView.getVisibility() == View.GONE) {
            mContentView.setVisibility(View.VISIBLE);
        }
        fillCourseData(json);
        stopLoading();
    }

    /**
     * Only replies tagged with what code 1, the code setLoading uses, reach onJsonLoaded; onFinish
     * clears the spinner whatever the outcome, and onFailed leaves the views unchanged.
     */
    private HttpHelper.HttpListener httpListener = new HttpHelper.HttpListener() {

        @Override
        public void onSucceed(JsonObject json, int what) {
            if (what == 1) {
                onJsonLoaded(json);
            }
        }

        @Override
        public boolean onFinish(int what) {
            stopLoading();
            return false;
        }

        @Override
        public boolean onFailed(JsonObject json, int what, boolean hasCache) {
            return false;
        }
    };

    @Override
    public void setLoading(boolean isRetry) {
        showLoading();
        // The what code 1 given here is the one httpListener.onSucceed checks before filling the
        // views.
        new HttpHelper(1, getContext()).postJson(urlHelper, httpListener);
    }

    @OnClick(R.id.tv_add_QQGroup)
    void addQQEvent() {
        joinQQGroup();
    }

    @OnLongClick(R.id.tv_add_QQGroup)
    boolean copyQQEvent() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(qqNum);
        CustomToast.show("复制成功");
        // Returning true consumes the long press, so the plain click handler that joins the group
        // does not also run.
        return true;
    }

    @OnClick(R.id.ll_teacher_introduce)
    void toTeacherEvent() {
        Intent intent = new Intent(getContext(), TeamDetailActivity.class);
        // teamId is handed over under "team_id"; it is null if no data has loaded yet.
        intent.putExtra("team_id", teamId);
        startActivity(intent);
    }

    @OnClick(R.id.rl_course_introduce)
    void courseIntroduce() {
        mIntroduceContent.setVisibility(mIntroduceContent.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        // The arrow is chosen after the toggle from the new visibility, so it always matches the
        // panel's state.
        mArrowView.setImageResource(mIntroduceContent.getVisibility() == View.VISIBLE ? R.drawable.arrow_open_blue : R.drawable.arrow_close_blue);
    }

    @Override
    public void stopLoading() {
        // The null check covers calls after unbind has cleared the bound views, for example a
        // request that finishes once the view is gone.
        if (mSwipeLayout != null) {
            mSwipeLayout.setRefreshing(false);
        }
        hideLoading();
    }

    @Override
    public void showLoading() {
        // Skipped while already refreshing, as after a user pull, so that spinner is left alone;
        // for programmatic loads the spinner's end offset is set to 50 dp before it is turned on.
        if (mSwipeLayout != null && !mSwipeLayout.isRefreshing()) {
            int distance = Utils.dpToPx(getContext(), 50.0F);
            mSwipeLayout.setProgressViewOffset(false, 0, distance);
            mSwipeLayout.setRefreshing(true);
        }
    }

    @Override
    public void hideLoading() {
        if (mSwipeLayout != null) {
            mSwipeLayout.setRefreshing(false);
        }
    }

    /****************
     * 以下为加群需要用到的相关代码 *
     ****************/
    public void joinQQGroup() {
        // Without a key no join link can be built, so the user is told to long-press the number
        // and copy it.
        if (TextUtils.isEmpty(qqKey)) {
            CustomToast.show("请长按QQ群号，复制成功后手动添加QQ群！");
        } else {
            if (Utils.isQQInstalled(getContext())) {
                Intent intent = new Intent();
                // The launch URI is a fixed prefix with qqKey appended as is; NEW_TASK lets the
                // target app start in its own task.
                intent.setData(Uri
                        .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + qqKey));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                // The fallback message formats qqNum into the add_qq_group_toast string resource.
                CustomToast.show(String.format(getResources().getString(R.string.add_qq_group_toast), qqNum));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_detail, container, false);
        // Binding must come before initViews and any field access, since every @BindView field is
        // null until then.
        ButterKnife.bind(this, view);
        initViews(view);

        String uid = getArguments().getString("uid");
        urlHelper = new UrlHelper("course/view");
        urlHelper.putParam("course_id", uid);
        // First load; later loads go through setLoading with the same urlHelper.
        loadJson(urlHelper);
        return view;
    }
}
