/*
 * Lists the files under the directory from Utils.getDocsRootDir, grouped by first-level
 * subdirectory in an expandable list, opens a file on tap and deletes chosen files in an edit
 * mode. reloadGroups rebuilds groups, a list of maps each holding a title and a FileInfo list,
 * which CustomExpandAdapter reads directly. Edit mode starts from the menu item or a long press on
 * a file row and ends by the menu item, the back key or a deletion; while on, each file row shows
 * a checkbox that adds or removes its FileInfo in selectedFiles.
 */
package com.norlano.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.common.CommonActivity;
import com.norlano.util.Utils;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileManageActivity extends CommonActivity {
  private boolean editMode = false;
  
  /**
   * Holds one file's display values: size is already formatted, and modifiedTime is a formatted
   * date string later read back by Utils.getTimeAgo.
   */
  public class FileInfo {
    public FileInfo(String name, String size, String path, int id, String time) {
      this.name = name;
      this.size = size;
      this.path = path;
      this.id = id;
      this.modifiedTime = time;
    }
    
    public String name;
    public String size;
    public String path;
    public int id;
    public String modifiedTime;
  }
  
  /**
   * Returns one FileInfo per entry of dir, files and subdirectories alike, without descending; a
   * non-directory gives an empty list. The id packs group and position, so the third entry of
   * group 2 gets 2 * 10000 + 2 = 20002.
   */
  private List<FileInfo> scanFiles(File dir, int groupIndex) {
    List<FileInfo> result = new ArrayList<>();
    if (dir.isDirectory()) {
      File files[] = dir.listFiles();
      // An empty directory is deleted here, and reloadGroups then drops it because the returned
      // list is empty.
      if (files.length == 0) {
        dir.delete();
      }
      for (File f : files) {
        result.add(new FileInfo(f.getName(),
          Utils.formatByteSize(f.length()),
          f.getPath(),
          groupIndex * 10000 + result.size(),
          Utils.formatDateTime(new Date(f.lastModified()))));
      }
    }
    return result;
  }
  
  private List<FileInfo> selectedFiles;
  private Button deleteButton;
  private void updateButtons() {
    if (editMode) {
      deleteButton.setVisibility(View.VISIBLE);
    } else {
      deleteButton.setVisibility(View.GONE);
    }
    if (selectedFiles.size() > 0) {
      deleteButton.setEnabled(true);
    } else {
      deleteButton.setEnabled(false);
    }
  }
  
  private void initAdapter() {
    reloadGroups();
    adapter = new CustomExpandAdapter();
    listView.setAdapter(adapter);
  }

  /**
   * Clears the selection along with the groups, since FileInfo has no equals of its own and the
   * rebuilt objects would never match old selections. The group index passed to scanFiles is the
   * count of groups kept so far, so skipped empty directories leave no gap in the ids.
   */
  private void reloadGroups() {
    groups.clear();
    selectedFiles.clear();
    String rootPath = Utils.getDocsRootDir();
    File dir = new File(rootPath);
    File[] files = dir.listFiles();
    // listFiles gives null when the root is missing or unreadable, which leaves the list empty.
    if (files != null) {
      for (File f : files) {
        // Plain files lying directly in the root are skipped; only subdirectories become groups.
        if (f.isDirectory()) {
          Map<String, Object> map = new HashMap<>();
          map.put("title", f.getName());
          List<FileInfo> list = scanFiles(f, groups.size());
          if (list.size() > 0) {
            map.put("list", list);
            groups.add(map);
          }
        }
      }
    }
  }

  private CustomExpandAdapter adapter;
  private ExpandableListView listView;
  
  @Override
  public int getLayoutId() {
    return R.layout.file_manage_view;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTitle(R.string.setting_title_file);
    // Toggles edit mode; leaving it clears the selection, and either way the adapter redraws so
    // checkboxes appear or disappear.
    setMenuTextRes(R.string.menu_item_choose, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (editMode) {
          editMode = false;
          selectedFiles.clear();
          deleteButton.setVisibility(View.GONE);
          adapter.notifyDataSetChanged();
        } else {
          editMode = true;
          deleteButton.setVisibility(View.VISIBLE);
          adapter.notifyDataSetChanged();
        }
      }
    });
    
    listView = (ExpandableListView)findViewById(R.id.list);
    deleteButton = (Button)findViewById(R.id.delete);
    deleteButton.setVisibility(View.GONE);
    deleteButton.setEnabled(false);
    deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Deletes each selected path through Utils.deleteFiles, then rebuilds the groups from disk
        // so removed files and emptied folders drop out, returns to normal mode and announces the
        // change by broadcast.
        for (FileInfo f : selectedFiles) {
          Utils.deleteFiles(new File(f.path));
        }
        selectedFiles.clear();
        reloadGroups();
        editMode = false;
        updateButtons();
        adapter.notifyDataSetChanged();
        sendBroadcast(new Intent("com.zalsaro.anim_broadcast.update_material"));
      }
    });
    
    listView.setGroupIndicator(null);
    listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
      @Override
      public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        FileInfo f = adapter.getFileInfo(groupPosition, childPosition);
        if (editMode) {
          // In edit mode a tap clicks the row's checkbox, whose listener updates selectedFiles.
          CheckBox checkBox = (CheckBox)v.findViewById(R.id.check);
          checkBox.performClick();
        } else {
          // In normal mode an existing file is opened by the app that handles its MIME type; a
          // missing file does nothing.
          if (Utils.fileExists(f.path)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(f.path);
            String type = Utils.getMimeType(f.path);
            intent.setDataAndType(Uri.fromFile(file), type);
            startActivityForResult(intent, 0);
          }
        }
        updateButtons();
        return true;
      }
    });
    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // only a long press on a file row switches to edit mode
        boolean isChild = (Boolean)view.getTag();
        if (isChild) {
          editMode = true;
          updateButtons();
          adapter.notifyDataSetChanged();
        }
        return true;
      }
    });
    
    // Both lists must exist before initAdapter, since reloadGroups clears them and the adapter
    // reads groups.
    groups = new ArrayList<>();
    selectedFiles = new ArrayList<>();
    initAdapter();
  }

  public class CustomExpandAdapter extends BaseExpandableListAdapter {
    @Override
    public Object getChild(int groupPosition, int childPosition) {
      return getFileInfo(groupPosition, childPosition);
    }

    public FileInfo getFileInfo(int groupPosition, int childPosition) {
      // The unchecked cast relies on reloadGroups storing a List of FileInfo under list for every
      // group.
      List<FileInfo> items = (List<FileInfo>)getGroupItem(groupPosition).get("list");
      return items.get(childPosition);
    }
    
    public Map<String, Object> getGroupItem(int groupPosition) {
      return groups.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
      return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = getInflater().inflate(R.layout.list_line_file_child, parent, false);
      }
      convertView.setTag(true);
      final FileInfo item = getFileInfo(groupPosition, childPosition);
      CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.check);
      if (editMode) {
        checkBox.setVisibility(View.VISIBLE);
      } else {
        checkBox.setVisibility(View.GONE);
      }
      // The listener is set before setChecked: a recycled view may still be checked for another
      // item, and setting the state first would run that item's old listener and change its
      // selection. Here setChecked reports the current item's own state, which the listener
      // already agrees with.
      checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          if (isChecked) {
            if (!selectedFiles.contains(item)) {
              selectedFiles.add(item);
            }
          } else {
            selectedFiles.remove(item);
          }
          updateButtons();
        }
      });
      ((TextView)convertView.findViewById(R.id.name)).setText(item.name);
      ((TextView)convertView.findViewById(R.id.size)).setText(item.size);
      ((TextView)convertView.findViewById(R.id.time)).setText(Utils.getTimeAgo(item.modifiedTime));
      checkBox.setChecked(selectedFiles.contains(item));
      // Keeping the checkbox unfocusable lets taps on the row reach the list's child-click
      // listener.
      checkBox.setFocusable(false);
      return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
      List<FileInfo> items = (List<FileInfo>)getGroupItem(groupPosition).get("list");
      return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
      return getGroupItem(groupPosition);
    }

    @Override
    public int getGroupCount() {
      return (groups == null) ? 0 : groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
      return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = getInflater().inflate(R.layout.list_line_file, parent, false);
      }
      TextView title = (TextView)convertView.findViewById(R.id.title);
      ImageView expanded = (ImageView)convertView.findViewById(R.id.expanded);
      convertView.setTag(false);
      title.setText(Utils.toSafeString(getGroupItem(groupPosition).get("title")));
      // The arrow image flips with the expanded state, standing in for the group indicator cleared
      // in onCreate.
      expanded.setBackgroundResource((isExpanded) ? R.drawable.arrow_close_blue : R.drawable.arrow_open_blue);
      return convertView;
    }

    @Override
    public boolean hasStableIds() {
      return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
      return true;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result;
    // The first back press in edit mode only leaves edit mode and is consumed; held-key repeats
    // and presses outside edit mode go to the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && editMode) {
      editMode = false;
      updateButtons();
      adapter.notifyDataSetChanged();
      result = true;
    } else {
      result = super.onKeyDown(keyCode, event);
    }
    return result;
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd("FileManageActivity");
    MobclickAgent.onPause(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onPageStart("FileManageActivity");
    MobclickAgent.onResume(this);
  }

  private List<Map<String, Object>> groups;
}
