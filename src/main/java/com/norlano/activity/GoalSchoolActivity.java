/*
 * Lets the user build, reorder and save an ordered list of target schools. onCreate requests the
 * current selection from "school/select", and onJsonLoaded shows it in a draggable list through
 * the inner DragBoardAdapter. The search screen (request 102) returns new picks that are appended,
 * and delete taps remove rows. Every such edit, and each reorder reported by the base adapter,
 * sets the changed flag, which goBack checks before offering to save. submitSelection posts the
 * rows in on-screen order, and action code 1 lets onSucceed tell a save reply from a load reply.
 */
package com.norlano.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.adapter.DragListAdapter;
import com.norlano.common.CommonActivity;
import com.norlano.entity.SelectResult;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.widget.CustomDialog;
import com.norlano.widget.CustomEditDialog;
import com.norlano.widget.CustomToast;
import com.norlano.widget.DragListView;
import com.norlano.widget.ImageTextView;
import com.norlano.widget.MyScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 院系管理
 */

public class GoalSchoolActivity extends CommonActivity implements HttpHelper.HttpListener {

    /**
     * Labels set in onCreate. noSelectView also opens the search screen when tapped.
     */
    private TextView selectedHint, noSelectView, suggestHint;

    private DragListView selectedList;

    /**
     * Null until the first non-empty load or the first search result. updateListHeight and
     * updateEmptyHint dereference it, so they are only reached once it is set.
     */
    private DragBoardAdapter adapter;

    private LinearLayout dataLayout;

    /**
     * The load request. Its cache key is reused as the save request's override URL, so save and
     * load target the same endpoint key.
     */
    private UrlHelper urlHelper;

    private MyScrollView scrollView;

    private final int mode = 1;

    /**
     * Set by adds, deletes and reorders reported through dataChanged, and never cleared. Only
     * goBack reads it.
     */
    private boolean changed = false;


    private void openSearch() {
        Intent intent = new Intent(getHostActivity(), SearchActivity.class);
        intent.putExtra("title", "请选择院系");
        intent.putExtra("hint", "请输入关键词");
        intent.putExtra("url", "college/search?action=target");
        // Request code 102 is what onActivityResult matches to read the picked schools.
        startActivityForResult(intent, 102);
    }

    private void submitSelection() {
        // adapter stays null until a non-empty load response arrives or a school is picked, so
        // this also covers the case where nothing has loaded yet.
        if (adapter != null) {
            showLoading();
            List<JsonObject> list = adapter.buildSelections();
            UrlHelper saveHelper = new UrlHelper("school/select", 300);
            saveHelper.setOverrideUrl(urlHelper.getCacheKey());
            saveHelper.putJsonList("list", list);
            // Action 1 marks this as the save request, so onSucceed finishes the screen instead
            // of reloading the list.
            new HttpHelper(1, this).postJson(saveHelper, this);
        } else {
            CustomToast.show(this, "您还未选择学校");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.content_manage_view;
    }

    @Override
    public void onJsonLoaded(JsonObject json) {
        // A null or empty response leaves the adapter unset and dataLayout untouched, so a user
        // with no saved schools keeps the initial empty state until they pick one.
        if (json != null && json.getLength() != 0) {
            dataLayout.setVisibility(View.VISIBLE);

            List<JsonObject> selected = json.getList();

            // Replaces any existing adapter, so rows appended from search before the load finished
            // are dropped.
            adapter = new DragBoardAdapter(GoalSchoolActivity.this, selected);
            selectedList.setAdapter(adapter);
            // Gives the list an explicit height covering all rows, because it sits inside the
            // scroll view.
            updateListHeight();
            updateListHeight();

            updateEmptyHint();

            scrollView.smoothScrollTo(0, 20);
        }
    }

    @Override
    public void onSucceed(JsonObject json, int action) {
        if (action == 1) {
            // A save reply carries a msg to show and updated user info. The screen closes after
            // both are handled.
            CustomToast.show(json.getString("msg"));
            HSApplication.updateUserInfo(json);
            finish();
        } else {
            onJsonLoaded(json);
        }
    }

    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);
        if (loading) {
            // A true flag resets data_ver to 0. Every call, whatever the flag, sends the load
            // request. It runs from onCreate and again after request 100 returns OK.
            urlHelper.putIntParam("data_ver", 0);
        }
        new HttpHelper(getHostActivity()).postJson(urlHelper, this);
    }

    @Override
    public boolean onFinish(int action) {
        // Runs after both load and save, so the loading indicator stops whatever the outcome.
        stopLoading();
        return false;
    }

    @Override
    public boolean onFailed(JsonObject json, int action, boolean hasCache) {
        return false;
    }

    @Override
    public void goBack() {
        // Asks only when something changed. The negative button discards edits and closes. The
        // positive button calls submitSelection, which closes the screen only once the save
        // succeeds.
        if (changed) {
            CustomDialog.Builder dialog = new CustomDialog.Builder(getHostContext());
            dialog.setMessage(R.string.board_manage_change_confirm);
            dialog.setNegativeButton(R.string.board_manage_change_cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            dialog.setPositiveButton(R.string.board_manage_change_save,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitSelection();
                        }
                    });
            dialog.create().show();
        } else {
            finish();
        }
    }

    /**
     * Measures each row with unconstrained specs (0, 0) and adds the dividers between rows.
     * Example: 3 rows of 60px with 1px dividers give 180 + 1 × 2 = 182px.
     */
    public void updateListHeight() {
        int count = adapter.getCount();
        int totalHeight = 0;
        for (int i = 0; i < count; i++) {
            View listItem = adapter.getView(i, null, selectedList);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = selectedList.getLayoutParams();
        params.height = totalHeight + selectedList.getDividerHeight() * (selectedList.getCount() - 1);
        selectedList.setLayoutParams(params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 reloads the list from the server, and request 102 appends search results.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                setLoading(true);
            } else if (requestCode == 102
                    && data != null) {
                ArrayList<SelectResult> result = data.getParcelableArrayListExtra("selectResult");
                if (result != null && result.size() > 0) {
                    // Picking schools before any saved list has loaded creates an empty adapter
                    // here, so the results have somewhere to go.
                    if (adapter == null) {
                        adapter = new DragBoardAdapter(GoalSchoolActivity.this, new ArrayList<JsonObject>());
                        selectedList.setAdapter(adapter);
                    }
                    // Picks are appended after existing rows in the order returned. A school
                    // already listed is added again as another row. Row order later becomes
                    // priority.
                    for (SelectResult sr : result) {
                        String uid = sr.getId();
                        String name = sr.getName();
                        String alias = sr.getAlias();
                        JsonObject json = new JsonObject();
                        json.put("name", name);
                        json.put("uid", uid);
                        json.put("alias", alias);
                        adapter.getList().add(json);
                    }
                    adapter.notifyDataSetChanged();
                    changed = true;
                    updateEmptyHint();
                    updateListHeight();
                    changed = true;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择目标院系");

        showNotice(getString(R.string.notice_board_manage), true);

        Button btnAdd = (Button) findViewById(R.id.btn_add);
        btnAdd.setText("搜索更多院校");
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });

        setMenuTextRes(R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSelection();
            }
        });

        selectedHint = (TextView) findViewById(R.id.selected_hint);
        selectedHint.setText("已选择的目标院系");

        suggestHint = (TextView) findViewById(R.id.suggest_hint);
        suggestHint.setVisibility(View.GONE);

        noSelectView = (TextView) findViewById(R.id.noselect);
        noSelectView.setText("您还没有添加目标院系");
        noSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });

        dataLayout = (LinearLayout) findViewById(R.id.data_layout);

        scrollView = (MyScrollView) findViewById(R.id.scroll);
        selectedList = (DragListView) findViewById(R.id.selected_list);
        selectedList.setFocusable(false);

        urlHelper = new UrlHelper("school/select");

        // Sends the initial load. urlHelper must be created first because setLoading uses it.
        setLoading(true);
    }

    /**
     * Adapter over JSON rows holding name, uid and alias. Drag state (dragPosition, dragFinished,
     * moveDirection, itemHeight, dataChanged) comes from DragListAdapter, and reordering happens
     * on its items list.
     */
    public class DragBoardAdapter extends DragListAdapter {

        public DragBoardAdapter(Context context, List<JsonObject> list) {
            super(list);
        }

        public JsonObject getJsonItem(int position) {
            // A position past the end returns null rather than throwing.
            if (position >= items.size()) {
                return null;
            } else {
                return items.get(position);
            }
        }

        /**
         * Priority is the row's index, because selections.size() equals i at each step. Example:
         * rows A, B, C become A/0, B/1, C/2.
         */
        public List<JsonObject> buildSelections() {
            List<JsonObject> selections = new ArrayList<>();
            for (int i = 0; i < getCount(); i++) {
                JsonObject json = getList().get(i);
                JsonObject selection = new JsonObject();
                selection.put("school_id", json.getString("uid"));
                selection.putInt("priority", selections.size());
                selections.add(selection);
            }
            return selections;
        }

        @Override
        public void setScrollEnabled(boolean isScroll) {
            super.setScrollEnabled(isScroll);
            // Locking the outer scroll view during a drag keeps the vertical gesture from
            // scrolling the page.
            scrollView.setScrollEnabled(isScroll);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getJsonItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint({"InflateParams", "ViewHolder"})
        @SuppressWarnings("deprecation")
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call without using convertView. updateListHeight
            // relies on this to get a measurable view for any position.
            View view = getInflater().inflate(R.layout.list_line_board_selected, null);

            final JsonObject json = getJsonItem(position);

            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText(json.getString("name"));

            final TextView alias = (TextView) view.findViewById(R.id.alias);
            final String aliasString = json.getString("alias");
            if (TextUtils.isEmpty(aliasString)) {
                alias.setVisibility(View.GONE);
            } else {
                alias.setText(aliasString);
                alias.setTextColor(getResources().getColor(R.color.button_bg_blue_normal));
            }

            ImageTextView delete = (ImageTextView) view.findViewById(R.id.delete);
            delete.setNormalState(R.drawable.menu_normal_delete, getString(R.string.image_text_normal_remove), R.color.text_color_note, 0);

            final ImageTextView edit = (ImageTextView) view.findViewById(R.id.edit);
            // The edit button is hidden, so the edit listener below only matters if the button is
            // made visible.
            edit.setVisibility(View.GONE);

            delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes by the position captured when this row was built.
                    // notifyDataSetChanged rebuilds every row, so the remaining rows get fresh
                    // positions.
                    changed = true;
                    DragBoardAdapter.this.getList().remove(position);
                    DragBoardAdapter.this.notifyDataSetChanged();
                    updateListHeight();
                    updateEmptyHint();
                }
            });

            edit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CustomEditDialog.Builder.EditDialogListener listener = new CustomEditDialog.Builder.EditDialogListener() {

                        @Override
                        public void onConfirm(String value) {
                            // An empty value leaves the old text on screen but still stores an
                            // empty alias. The list is redrawn only when the value differs from
                            // the alias shown when the row was built.
                            if (value.length() != 0) {
                                alias.setText(value);
                            }

                            JsonObject item = DragBoardAdapter.this.getJsonItem(position);
                            item.put("alias", value);
                            if (!aliasString.equals(value)) {
                                DragBoardAdapter.this.notifyDataSetChanged();
                            }

                        }
                    };
                    CustomEditDialog.Builder dialog = new CustomEditDialog.Builder(getHostActivity(), aliasString);

                    dialog.setListener(listener).create().show();
                }
            });

            // Reorders flagged by the base adapter carry into changed when rows are redrawn, so
            // goBack asks about dragged lists too.
            if (dataChanged) {
                changed = dataChanged;
            }

            // hide the item currently being dragged until the drop is finished
            if (position == dragPosition && !dragFinished) {
                view.findViewById(R.id.container).setVisibility(View.INVISIBLE);
            } else {
                view.findViewById(R.id.container).setVisibility(View.VISIBLE);
            }

            // While dragging, direction 1 shifts rows below the dragged one up by one row height,
            // and direction 0 shifts rows above it down. Any other value animates nothing.
            // Example: dragging row 2 with direction 1 animates rows 3 and later by -itemHeight.
            if (moveDirection == 1) {
                if (position > dragPosition) {
                    view.startAnimation(getMoveAnimation(0, -itemHeight));
                }
            } else if (moveDirection == 0) {
                if (position < dragPosition) {
                    view.startAnimation(getMoveAnimation(0, itemHeight));
                }
            }

            return view;
        }
    }

    private void updateEmptyHint() {
        // Needs a non-null adapter. Callers only reach this after one has been set.
        if (adapter.getList().size() > 0) {
            noSelectView.setVisibility(View.GONE);
        } else {
            noSelectView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page tracking for analytics, paired with onResume under the same page name.
        MobclickAgent.onPageEnd("GoalSchoolActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("GoalSchoolActivity");
        MobclickAgent.onResume(this);
    }

}
