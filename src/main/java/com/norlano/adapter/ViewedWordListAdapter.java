/*
 * Shows saved words in an expandable list, grouped under string keys. setWordGroups takes a map of
 * key to word list, copies its keys into groupNames and sorts them into case-insensitive
 * descending order. Every group position indexes that sorted list, and the key then looks up the
 * group's words in the map. Each child row can toggle the word's killed or marked flag: the flag
 * is flipped in memory, written to its database row through LitePal's async update, and the icon
 * is redrawn when the write reports back. Until a non-null map is set, getGroupCount returns 0.
 */
package com.norlano.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlano.R;
import com.norlano.activity.RememberWordActivity;
import com.norlano.entity.H_Dict_Word;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class ViewedWordListAdapter extends BaseExpandableListAdapter {

    /**
     * Source of each group's words; always read by a key from groupNames, never iterated directly.
     */
    private Map<String, List<H_Dict_Word>> wordGroups = null;
    /**
     * The map's keys in display order; group positions used by every other method index this list.
     */
    private ArrayList<String> groupNames = null;

    public void setWordGroups(HashMap<String, List<H_Dict_Word>> wordGroups) {
        this.wordGroups = wordGroups;
        if(wordGroups != null) {
            // The keys are copied into a new list, so sorting it leaves the map untouched.
            groupNames = new ArrayList(wordGroups.keySet());
            // sort group names in descending order
            Collections.sort(groupNames, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return compareDescending(lhs, rhs);
                }

                public int compareDescending(String lhs, String rhs) {
                    // A case-insensitive greater name sorts first: for "b" against "a",
                    // compareToIgnoreCase is positive, so -1 is returned and "b" comes before "a".
                    // This never returns 0; names that compare equal give 1.
                    return lhs.compareToIgnoreCase(rhs) > 0 ? -1 : 1;
                }
            });
            // The refresh only runs for a non-null map; passing null stores null and does not
            // redraw.
            notifyDataSetChanged();
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        String key = groupNames.get(groupPosition);
        List<H_Dict_Word> groupItem = wordGroups.get(key);
        // Positions come from the list widget and are assumed to be in range for this group.
        return groupItem.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the position within the group, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, final ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so the listeners
        // below are never left over from another word.
        View childView = ((LayoutInflater) parent.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_not_read, parent, false);
        TextView nameText = (TextView) childView.findViewById(R.id.tv_name);
        TextView meanText = (TextView) childView.findViewById(R.id.tv_mean);
        final ImageView killIcon = (ImageView) childView.findViewById(R.id.iv_mark);
        final ImageView markIcon = (ImageView) childView.findViewById(R.id.iv_star);

        // The row's listeners capture this word object, so their changes go to the same instance
        // the map holds.
        final H_Dict_Word word = (H_Dict_Word)getChild(groupPosition, childPosition);
        nameText.setText(word.getName());
        meanText.setText(word.getMean());
        if (word.getKilled()) {
            killIcon.setImageResource(R.drawable.word_delete);
        } else {
            killIcon.setImageResource(R.drawable.kill_word);
        }
        killIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the database write, so the icon below reads the new
                // value.
                word.setKilled(!word.getKilled());
                ContentValues values = new ContentValues();
                values.put("killed", word.getKilled());
                // Only the killed column of the row whose id matches this word is updated.
                DataSupport.updateAsync(H_Dict_Word.class, values, word.getId()).listen(new UpdateOrDeleteCallback() {
                    @Override
                    public void onFinish(int rowsAffected) {
                        // The icon follows the in-memory flag whatever rowsAffected is.
                        if (word.getKilled()) {
                            killIcon.setImageResource(R.drawable.word_delete);
                        } else {
                            killIcon.setImageResource(R.drawable.kill_word);
                        }
                    }
                });
            }
        });

        if (word.getMarked()) {
            markIcon.setImageResource(R.drawable.word_marked);
        } else {
            markIcon.setImageResource(R.drawable.word_no_mark);
        }
        markIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                word.setMarked(!word.getMarked());
                ContentValues values = new ContentValues();
                // The same pattern as the kill toggle, writing only the marked column.
                values.put("marked", word.getMarked());
                DataSupport.updateAsync(H_Dict_Word.class, values, word.getId()).listen(new UpdateOrDeleteCallback() {
                    @Override
                    public void onFinish(int rowsAffected) {
                        if (word.getMarked()) {
                            markIcon.setImageResource(R.drawable.word_marked);
                        } else {
                            markIcon.setImageResource(R.drawable.word_no_mark);
                        }
                    }
                });
            }
        });

        final Context context = parent.getContext();
        childView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RememberWordActivity.class);
                // Mode 5 together with the word is what RememberWordActivity receives for a
                // single-word view; the same extras are sent by WordListAdapter.
                intent.putExtra("key_mode", 5);
                intent.putExtra("key_word", word);
                context.startActivity(intent);
            }
        });
        return childView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        if(groupNames != null && groupNames.size() > 0) {
            String key = groupNames.get(groupPosition);
            List<H_Dict_Word> groupItem = wordGroups.get(key);
            // Returns 0 both before any groups are set and when a key has no list in the map.
            count = (groupItem == null) ? 0 : groupItem.size();
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        String key = groupNames.get(groupPosition);
        // Returns the whole word list for the group, not its name.
        return wordGroups.get(key);
    }

    @Override
    public int getGroupCount() {
        return (groupNames == null) ? 0 : groupNames.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Group headers are also inflated fresh on every call.
        View groupView = ((LayoutInflater) parent.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_group, parent, false);
        TextView groupTv = (TextView) groupView.findViewById(R.id.textview);
        ImageView groupIv = (ImageView) groupView.findViewById(R.id.iv_arrow);

        String key = groupNames.get(groupPosition);
        groupTv.setText(key);
        // An expanded group shows the up arrow, and a collapsed one shows the down arrow.
        if (isExpanded) {
            groupIv.setImageResource(R.drawable.arrow_up);
        } else {
            groupIv.setImageResource(R.drawable.arrow_down);
        }
        return groupView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows still respond to taps through the listener set in getChildView.
        return false;
    }

}
