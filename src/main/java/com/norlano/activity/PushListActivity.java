/*
 * Shows the push messages held in PushMessageCache as a list and opens the action carried in a
 * tapped message. onCreate sets the title and calls initViews, which attaches the click handler
 * and creates the adapter. refreshList then loads the recent messages into pushMessages, and
 * MyAdapter reads that field for each row. When nothing is cached, the list gets an
 * EmptyDataAdapter with a notice text instead, and clicks then reach that adapter's items.
 */
package com.norlano.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.adapter.EmptyDataAdapter;
import com.norlano.common.CommonActivity;
import com.norlano.common.PushMessageCache;
import com.norlano.util.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushListActivity extends CommonActivity {

    /**
     * Shared by refreshList and MyAdapter; null or empty selects the empty-state adapter.
     */
    private List<PushMessageCache.CacheData> pushMessages;
    private ListView listView;
    private MyAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_push_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting_item_push_message);
        // initViews must run before refreshList, because refreshList uses both listView and
        // adapter.
        initViews();
        refreshList();
    }

    private void refreshList() {
        pushMessages = PushMessageCache.queryRecentMessages();
        if (pushMessages != null && pushMessages.size() > 0) {
            listView.setAdapter(adapter);
        } else {
            listView.setAdapter(new EmptyDataAdapter(this, "\u6682\u65f6\u6ca1\u6709\u63a8\u9001\u8bb0\u5f55\uff01"));
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_pushList);
        // 推送的列表
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the message's custom content, expected to be JSON text; the screen
                // opens a link only when both "action" and "action_url" are present and not null.
                String content = parent.getAdapter().getItem(position).toString();
                if (content != null && content.length() != 0) {
                    // 跳转动作
                    try {
                        JSONObject jsonObj = new JSONObject(content);
                        if (!jsonObj.isNull("action") && !jsonObj.isNull("action_url")) {
                            Utils.openUrlDefault(PushListActivity.this, jsonObj.getString("action"), jsonObj.getString("action_url"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        adapter = new MyAdapter();
    }

    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The null check keeps the count at 0 before any messages are loaded.
            return pushMessages == null ? 0 : pushMessages.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the custom content string, which the click handler parses as JSON, not the
            // whole cache entry.
            return pushMessages.get(position).getCustomContent();
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler relies on position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; otherwise the ViewHolder
            // stored in its tag is reused, which avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(PushListActivity.this).inflate(R.layout.list_line_message, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.editTimeView = (TextView) convertView.findViewById(R.id.edit_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PushMessageCache.CacheData data = pushMessages.get(position);

            // The image slot in this row layout is always hidden for push messages.
            holder.imageView.setVisibility(View.GONE);
            holder.titleView.setText(data.getTitle());
            holder.nameView.setText(data.getContent());
            // The stored date is shown as a relative time through Utils.getTimeAgo.
            holder.editTimeView.setText(Utils.getTimeAgo(data.getDate()));

            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            TextView titleView;
            TextView nameView;
            TextView editTimeView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page start pairs with the page end in onPause for analytics.
        MobclickAgent.onPageStart("PushListActivity");
        MobclickAgent.onResume(this);// 在onResume方法里调用，用来统计Activity的生命周期。
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PushListActivity");
        MobclickAgent.onPause(this);
    }
}
