/*
 * Describes one settings row and builds its view in code on demand. The constructors take the
 * title as a string resource or as plain text. The icon, image URL and badge setters only store
 * values, which are read when createView builds the row once or when bindToContainer rebinds an
 * existing row's icon. The built view is cached in the item, so later calls return the same View
 * and title, value and badge stay as they were at the first build. addTo is createView followed by
 * addView.
 */
package com.norlano.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norlano.R;
import com.norlano.util.Utils;

/**
 * One row of a settings / profile list: icon, title, value text, a badge dot and an arrow when
 * the row is clickable. groupStart puts a gap above the row to start a new group.
 */
public class SettingItem {

    /**
     * 0 means no drawable icon.
     */
    private int iconRes;
    /**
     * Used only when title is null.
     */
    private int titleRes;
    private String title;
    private String value;
    private boolean groupStart;
    /**
     * Non-null makes the row clickable and adds the arrow.
     */
    private View.OnClickListener listener;
    private boolean badgeVisible;
    private String imageUrl;
    private ImageLoader imageLoader;
    /**
     * Row built by the first createView call and returned by every later one.
     */
    private View view;

    public SettingItem(int iconRes, int titleRes, String value, boolean groupStart, View.OnClickListener listener) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.value = value;
        this.groupStart = groupStart;
        this.listener = listener;
    }

    public SettingItem(int iconRes, String title, String value, boolean groupStart, View.OnClickListener listener) {
        this.iconRes = iconRes;
        this.title = title;
        this.value = value;
        this.groupStart = groupStart;
        this.listener = listener;
    }

    /**
     * Takes effect the next time the icon is bound, through the first createView or
     * bindToContainer.
     */
    public void setImageResource(int iconRes) {
        this.iconRes = iconRes;
    }

    /** The icon is loaded from this url when the row is bound. */
    public void setImageUrl(String imageUrl, ImageLoader imageLoader) {
        this.imageUrl = imageUrl;
        this.imageLoader = imageLoader;
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public SettingItem setBadgeVisible(boolean badgeVisible) {
        this.badgeVisible = badgeVisible;
        return this;
    }

    /** Builds the row view (once) without adding it to the parent. */
    public View createView(ViewGroup parent) {
        // The parent only supplies the Context here; the row is not attached, which addTo or the
        // caller does.
        if (view == null) {
            Context context = parent.getContext();
            int padding = Utils.dpToPx(context, 15);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setBackgroundColor(Color.WHITE);
            row.setPadding(padding, padding, padding, padding);
            // Minimum height of 50 through Utils.dpToPx keeps short rows uniform.
            row.setMinimumHeight(Utils.dpToPx(context, 50));

            ImageView icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int iconSize = Utils.dpToPx(context, 24);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            iconParams.rightMargin = Utils.dpToPx(context, 10);
            // The icon must stay the first child, because bindToContainer reads child 0 as the
            // ImageView.
            row.addView(icon, iconParams);

            TextView titleView = new TextView(context);
            titleView.setTextSize(16);
            titleView.setTextColor(context.getResources().getColor(R.color.text_color_default));
            // A string title wins; otherwise titleRes is resolved, so it must be a valid id when
            // title is null.
            titleView.setText(title != null ? title : context.getString(titleRes));
            // Width 0 with weight 1 lets the title take the free space, pushing badge, value and
            // arrow to the right.
            row.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            View badge = new View(context);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.RED);
            // A red oval drawable as the background draws the dot.
            badge.setBackgroundDrawable(dot);
            int badgeSize = Utils.dpToPx(context, 8);
            LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(badgeSize, badgeSize);
            badgeParams.rightMargin = Utils.dpToPx(context, 5);
            // The badge state is read only here, at the first build.
            badge.setVisibility(badgeVisible ? View.VISIBLE : View.GONE);
            row.addView(badge, badgeParams);

            TextView valueView = new TextView(context);
            valueView.setTextSize(14);
            valueView.setTextColor(context.getResources().getColor(R.color.text_color_note));
            valueView.setSingleLine(true);
            valueView.setEllipsize(TextUtils.TruncateAt.END);
            valueView.setText(value);
            row.addView(valueView);

            if (listener != null) {
                TextView arrow = new TextView(context);
                arrow.setText(" >");
                arrow.setTextSize(16);
                arrow.setTextColor(context.getResources().getColor(R.color.text_color_note));
                row.addView(arrow);
                row.setOnClickListener(listener);
            }

            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A group start leaves a 10-unit gap above the row; other rows keep a 1 px margin, so
            // a thin line of the parent's background shows between rows.
            rowParams.topMargin = groupStart ? Utils.dpToPx(context, 10) : 1;
            row.setLayoutParams(rowParams);
            view = row;
            // Bound after the row is complete and cached, using the same logic bindToContainer
            // uses later.
            bindIcon(icon);
        }
        return view;
    }

    /** Builds the row if needed and adds it at the end of the parent. */
    public void addTo(ViewGroup parent) {
        parent.addView(createView(parent));
    }

    /** Binds the icon of the row at index in the container to this item's image. */
    public void bindToContainer(ViewGroup container, int index) {
        // index must be this item's row among the container's children for the right icon to be
        // bound.
        View row = container.getChildAt(index);
        // Children that are not ViewGroups are skipped.
        if (row instanceof ViewGroup) {
            bindIcon((ImageView) ((ViewGroup) row).getChildAt(0));
        }
    }

    private void bindIcon(ImageView icon) {
        // A resource shows at once; with a URL and no resource the icon keeps its visibility for
        // the loader to fill; with neither it is hidden. With both, the loaded image replaces the
        // resource.
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
            icon.setVisibility(View.VISIBLE);
        } else if (imageUrl == null) {
            icon.setVisibility(View.GONE);
        }
        // Loading needs both the URL and the loader; a URL without a loader leaves the icon as it
        // is.
        if (imageUrl != null && imageLoader != null) {
            icon.setVisibility(View.VISIBLE);
            imageLoader.displayImage(imageUrl, icon);
        }
    }
}
