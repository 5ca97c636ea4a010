/*
 * Connects CourseDetailFragment to its layout. The constructor finds each required view by id and
 * writes it into the fragment's fields. It also attaches the click and long-click handlers that
 * call the fragment's annotated methods. The views that received listeners are kept privately.
 * unbind nulls the fragment's fields, detaches those listeners and then clears target, so it works
 * once per binding.
 */
package com.norlano.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.norlano.R;
import com.norlano.widget.PriceView;

public class CourseDetailFragment_ViewBinding<T extends CourseDetailFragment>
        implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; a null target is how a second unbind is
     * detected.
     */
    protected T target;

    /**
     * This field and the two below keep the views that received listeners, so unbind can detach
     * them after the fragment's own fields are nulled.
     */
    private View viewAddQQGroup;

    private View viewCourseIntroduce;

    private View viewTeacherIntroduce;

    /**
     * Each findRequired call fails with an error quoting its description string when the layout
     * lacks the id, so a renamed id breaks at bind time rather than on first use.
     */
    public CourseDetailFragment_ViewBinding(final T target, Finder finder,
            Object source) {
        this.target = target;

        // Scratch variable reused for each view that needs listeners in addition to, or instead
        // of, a field.
        View view;
        target.mContentView = finder.findRequiredView(source, R.id.content_view,
                "field 'mContentView'");
        target.mEmptyView = finder.findRequiredView(source, R.id.empty_view,
                "field 'mEmptyView'");
        target.mCourseName = finder.findRequiredViewAsType(source,
                R.id.tv_series_courseName, "field 'mCourseName'", TextView.class);
        target.mTopShowPrice = finder.findRequiredViewAsType(source,
                R.id.tv_series_coursePrice, "field 'mTopShowPrice'",
                TextView.class);
        target.mTopOriginPrice = finder.findRequiredViewAsType(source,
                R.id.pv_series_originPrice, "field 'mTopOriginPrice'",
                PriceView.class);
        target.mCourseTime = finder.findRequiredViewAsType(source,
                R.id.tv_series_DeadLine, "field 'mCourseTime'", TextView.class);
        target.mNoticeTextView = finder.findRequiredViewAsType(source,
                R.id.tv_notice_container, "field 'mNoticeTextView'",
                TextView.class);
        target.mNoticeView = finder.findRequiredView(source,
                R.id.ll_notice_layout, "field 'mNoticeView'");
        target.mUpdateTextView = finder.findRequiredViewAsType(source,
                R.id.tv_update_container, "field 'mUpdateTextView'",
                TextView.class);
        target.mUpdateView = finder.findRequiredView(source,
                R.id.ll_update_layout, "field 'mUpdateView'");
        // One lookup of tv_add_QQGroup serves the field and both handlers; castView then checks
        // that the view is a TextView before it is assigned.
        view = finder.findRequiredView(source, R.id.tv_add_QQGroup,
                "field 'mAddGroupBtn', method 'addQQEvent', "
                        + "and method 'copyQQEvent'");
        target.mAddGroupBtn = finder.castView(view, R.id.tv_add_QQGroup,
                "field 'mAddGroupBtn'", TextView.class);
        viewAddQQGroup = view;
        // ButterKnife's debouncing listener filters rapid repeat clicks before calling doClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addQQEvent();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                // Passes back copyQQEvent's result, which is true, so the long press is consumed.
                return target.copyQQEvent();
            }
        });
        target.mAddGroupView = finder.findRequiredView(source,
                R.id.ll_QQGroup_layout, "field 'mAddGroupView'");
        target.mQQGroupDesc = finder.findRequiredViewAsType(source,
                R.id.tv_qqgroup_introduce, "field 'mQQGroupDesc'",
                TextView.class);
        target.mQQGroupDescView = finder.findRequiredView(source,
                R.id.ll_QQGroup_descView, "field 'mQQGroupDescView'");
        target.mTeacherNameView = finder.findRequiredViewAsType(source,
                R.id.tv_teacher_name, "field 'mTeacherNameView'",
                TextView.class);
        // The teacher row is both a field and the click target that opens the team page.
        view = finder.findRequiredView(source, R.id.ll_teacher_introduce,
                "field 'mTeacherIntroduce' and method 'toTeacherEvent'");
        target.mTeacherIntroduce = view;
        viewTeacherIntroduce = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toTeacherEvent();
            }
        });
        target.mIntroduceContent = finder.findRequiredView(source,
                R.id.ll_introduce_container, "field 'mIntroduceContent'");
        target.mArrowView = finder.findRequiredViewAsType(source,
                R.id.iv_tag_arrow, "field 'mArrowView'", ImageView.class);
        target.mImgContainer = finder.findRequiredViewAsType(source,
                R.id.ll_introduce_img_container, "field 'mImgContainer'",
                LinearLayout.class);
        target.mIntroduceView = finder.findRequiredViewAsType(source,
                R.id.tv_introduce_container, "field 'mIntroduceView'",
                TextView.class);
        target.mCourseIntroduceView = finder.findRequiredView(source,
                R.id.ll_course_introduce, "field 'mCourseIntroduceView'");
        target.mCourseExpireTextView = finder.findRequiredViewAsType(source,
                R.id.tv_course_expire, "field 'mCourseExpireTextView'",
                TextView.class);
        target.mCourseExpireView = finder.findRequiredView(source,
                R.id.ll_course_expire, "field 'mCourseExpireView'");
        target.mSwipeLayout = finder.findRequiredViewAsType(source,
                R.id.swipe_container, "field 'mSwipeLayout'",
                SwipeRefreshLayout.class);
        // rl_course_introduce has no field in the fragment, only the courseIntroduce handler, so
        // the view is kept only in viewCourseIntroduce.
        view = finder.findRequiredView(source, R.id.rl_course_introduce,
                "method 'courseIntroduce'");
        viewCourseIntroduce = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.courseIntroduce();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one set target to null at its end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling these fields is what the fragment's null checks on mSwipeLayout rely on after
        // unbind.
        target.mContentView = null;
        target.mEmptyView = null;
        target.mCourseName = null;
        target.mTopShowPrice = null;
        target.mTopOriginPrice = null;
        target.mCourseTime = null;
        target.mNoticeTextView = null;
        target.mNoticeView = null;
        target.mUpdateTextView = null;
        target.mUpdateView = null;
        target.mAddGroupBtn = null;
        target.mAddGroupView = null;
        target.mQQGroupDesc = null;
        target.mQQGroupDescView = null;
        target.mTeacherNameView = null;
        target.mTeacherIntroduce = null;
        target.mIntroduceContent = null;
        target.mArrowView = null;
        target.mImgContainer = null;
        target.mIntroduceView = null;
        target.mCourseIntroduceView = null;
        target.mCourseExpireTextView = null;
        target.mCourseExpireView = null;
        target.mSwipeLayout = null;

        // Removing the listeners stops the views from calling back into the fragment after unbind.
        viewAddQQGroup.setOnClickListener(null);
        viewAddQQGroup.setOnLongClickListener(null);
        viewAddQQGroup = null;
        viewTeacherIntroduce.setOnClickListener(null);
        viewTeacherIntroduce = null;
        viewCourseIntroduce.setOnClickListener(null);
        viewCourseIntroduce = null;

        // Cleared last, so the guard above rejects any later unbind call.
        this.target = null;
    }
}
