/*
 * Shows a set of questions loaded as JSON in a ViewPager, one page per node: a description, a
 * single question or a question group, plus an index grid that jumps to any question.
 * bindQuestions rebuilds the parallel adapters and fragments lists and one QuestionInfo state per
 * question from the JSON and the answers stored in QuestionAnswerDBHelper. refreshIndex then draws
 * the grid from questionTypes and questionInfos. Pages report answers through OnClickItemToNext
 * into answerMap and the saved position preference, and all page jumps go through Handler messages
 * 1, 2 and 3. Submitting sets submitted and reloads, so the next bind grades every state against
 * the correct answer.
 */
package com.norlano.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlano.R;
import com.norlano.adapter.BaseComplexTextAdapter;
import com.norlano.adapter.ComplexContentAdapter;
import com.norlano.adapter.ContentAdapter;
import com.norlano.adapter.CustomFragmentStateAdapter;
import com.norlano.adapter.GridViewAdapter;
import com.norlano.common.CommonActivity;
import com.norlano.common.CommonFragment;
import com.norlano.common.LocalJsonCache;
import com.norlano.database.QuestionAnswerDBHelper;
import com.norlano.fragment.QuestionDescirbeFragment;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.PrefHelper;
import com.norlano.util.Utils;
import com.norlano.widget.CustomDialog;
import com.norlano.widget.CustomToast;
import com.norlano.widget.NoScrollGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QuestionShowActivity extends CommonActivity implements View.OnClickListener,
        HttpHelper.HttpListener {

    private ViewPager pager;
    private boolean loaded = false;
    /**
     * adapters and fragments are filled together, so index i in both belongs to pager page i;
     * loadNearbyPages and setZoomLevel index adapters by the pager position.
     */
    private List<BaseComplexTextAdapter> adapters = new ArrayList<BaseComplexTextAdapter>();
    private List<CommonFragment> fragments = new ArrayList<CommonFragment>();
    private TextView showAnswerTab, exerciseTab;
    private LinearLayout gridLayout;
    /**
     * Uids of the questions in node types 1 and 2, in node order; used to query and delete stored
     * answers and as the full count in the back-key check.
     */
    private String[] answerIds;
    /**
     * Same order as answerIds, so entry k is the uid of the k-th collected question; loadAnswerAt
     * and appendPages map a 0-based question number to its uid through it.
     */
    private ArrayList<String> uidList;
    /**
     * One index-grid section. The constructor stores its second argument as endIndex, and
     * bindQuestions later raises it to the count of questions placed when the section closes, so
     * it ends as the 1-based number of the section's last question.
     */
    class QuestionType {
        public QuestionType(String title, int startIndex){
            this.title = title;
            this.endIndex = startIndex;
        }
        public String title;
        public int endIndex;
    }
    /**
     * One section per description node, plus an untitled first section when the first node is a
     * question or group.
     */
    private List<QuestionType> questionTypes = new ArrayList<QuestionType>();
    /**
     * One entry per question in page order; entry i holds question number i+1.
     */
    private List<QuestionInfo> questionInfos = new ArrayList<QuestionInfo>();
    /**
     * Pager page saved before a reload or submit and restored by bindQuestions once the new
     * adapter is set.
     */
    private int currentPage;
    private View submitButton;
    public QuestionAnswerDBHelper answerDb;
    private String userId;
    private UrlHelper urlHelper;
    private View deleteButton, bottomView;
    private View refreshButton;
    /**
     * Read from the JSON as question_index and partition_index; either being -1 disables the
     * automatic jump in onJsonLoaded.
     */
    private int partitionIndex, questionIndex;
    /**
     * Maps uid to the user's answer; loadAnswers rebuilds it from the database on every bind and
     * itemNextListener updates it as questions are answered.
     */
    public Map<String, String> answerMap;
    private ScrollView indexScroll;
    /**
     * Switches QuestionInfo.updateState from answered/unanswered marking to graded marking.
     */
    private boolean submitted;
    /**
     * Makes the jump to a JSON or saved position happen at most once per activity instance, so
     * later reloads keep the current page.
     */
    private boolean autoJumped;
    private int loadedCount, loadedTotal;
    private int pageScrollState = ViewPager.SCROLL_STATE_IDLE;
    private boolean pendingScroll = false;
    
    /**
     * Builds one index section: an optional title row and a 4-column grid with a cell for each
     * 1-based question number from min to max inclusive. Each cell's JSON carries the number, the
     * QuestionInfo id ("page||question"), its state and its uid field, which bindQuestions fills
     * with the stored answer. With min greater than max the grid stays empty.
     */
    private LinearLayout createIndexSection(Context context, String title, int min, int max){
        LinearLayout linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(context);
        textView.setBackgroundResource(R.color.common_white_bg);
        textView.setPadding(20, 15, 0, 15);
        // The same params object is given to the title and the grid, so both span the full width
        // with 15 px top and bottom margins.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.setMargins(0, 15, 0, 15);
        textView.setLayoutParams(linearLayoutParams);
        textView.setText(title);
        NoScrollGridView gridView = new NoScrollGridView(context);
        gridView.setNumColumns(4);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setLayoutParams(linearLayoutParams);
        ArrayList<JsonObject> jsons = new ArrayList<JsonObject>();
        // i-1 turns the 1-based question number into a questionInfos index.
        for (int i = min; i <= max; i++) {
            JsonObject object = new JsonObject();
            object.put("name", Utils.toSafeString(i));
            object.put("value", questionInfos.get(i-1).id);
            object.put("type", questionInfos.get(i-1).state);
            object.put("uid", questionInfos.get(i-1).uid);
            jsons.add(object);
        }
        GridViewAdapter gridViewAdapter = new GridViewAdapter(getHostContext(), jsons);
        gridView.setAdapter(gridViewAdapter);
        gridView.setSelector(R.drawable.dialog_button_bg_selector);
        gridView.setGravity(Gravity.CENTER);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hides the index and shows the pager before the jump, matching the toggle in the
                // index button.
                showLoading();
                indexScroll.setVisibility(View.GONE);
                Animation disappear = AnimationUtils.loadAnimation(getHostContext(), 
                        R.anim.index_disappear);
                indexScroll.startAnimation(disappear);
                pager.setVisibility(View.VISIBLE);
                String info = ((TextView)view.findViewById(R.id.position)).getText().toString();
                // The cell text holds "page||question"; the parts become arg1 and arg2 of message
                // 1, which moves without animation and shows the question after a delay.
                String[] infoSplit = info.split("\\|\\|");
                Message message = handler.obtainMessage(1, Utils.toInt(infoSplit[0]), Utils.toInt(infoSplit[1]));
                message.sendToTarget();
            }
        });
        if (!TextUtils.isEmpty(title))
            linear.addView(textView);
        linear.addView(gridView);
        return linear;
    }
    
    @SuppressLint("InflateParams")
    private void showTextSizePopup(View root){
        LayoutInflater inflater = LayoutInflater.from(this);
        View popupView = inflater.inflate(R.layout.text_size_popup, null);
        SeekBar seekBar = (SeekBar) popupView.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is the zoom level offset by 3, so a stored level of 0 shows progress 3
                // and dropping the thumb at 5 stores level 2.
                setZoomLevel(seekBar.getProgress() - 3);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
        });
        seekBar.setProgress(PrefHelper.getInt("key_question_zoom_level", 0) + 3);
        PopupWindow popupWindow = new PopupWindow(popupView, 
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_menu_bg));
        // Returning false leaves every touch to the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.showAsDropDown(root);
    }
    
    /**
     * Active tab gets the white background with header-coloured text; the inactive tab gets the
     * reverse.
     */
    private void applyTabStyle(TextView view, boolean isTabActive) {
        if(isTabActive){
            view.setBackgroundColor(getResources().getColor(R.color.common_white_bg)); 
            view.setTextColor(getResources().getColor(R.color.common_header_bg));
        }else{
            view.setBackgroundColor(getResources().getColor(R.color.common_header_bg)); 
            view.setTextColor(getResources().getColor(R.color.common_white_bg));
        }
    }
    
    /**
     * Called by the pages when a question is answered; position is "page||question" for the
     * answered question.
     */
    private OnClickItemToNext itemNextListener = new OnClickItemToNext() {
        @Override
        public void onItemNext(String uid, String answerValue, boolean toNext, String position) {
            if (!TextUtils.isEmpty(userId)) {
                // The position is saved under the user id key; onJsonLoaded later offers to resume
                // from it.
                PrefHelper.putString(userId, position);
            }
            // Only the in-memory map is updated here, which the back-key check and delete button
            // read.
            answerMap.put(uid, answerValue);
            if (toNext) {
                String[] posArray = position.split("\\|\\|");
                Message message = handler.obtainMessage(2, Utils.toInt(posArray[0]), 
                        Utils.toInt(posArray[1]));
                // The 300 ms delay lets the answer show before message 2 moves on with animation.
                handler.sendMessageDelayed(message, 300);
            }
        }
    };

    public interface OnClickItemToNext {
        public void onItemNext(String uid, String answerValue, boolean toNext, String position);
    }

    /**
     * Message 1 jumps without animation and defers showQuestion by message 3; message 2 moves with
     * animation and shows the question at once; message 3 shows the question and stops loading.
     * arg1 is always a pager page and arg2 a question within it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                pager.setCurrentItem(msg.arg1, false);
                loadNearbyPages(msg.arg1);
                // The second before message 3 gives the jumped-to page and its neighbours time to
                // load before showQuestion runs and the loading indicator stops.
                Message message = handler.obtainMessage(3, msg.arg1, msg.arg2);
                handler.sendMessageDelayed(message, 1000);
            }else if (msg.what == 2){
                pager.setCurrentItem(msg.arg1, true);
                loadNearbyPages(msg.arg1);
                fragments.get(msg.arg1).showQuestion(msg.arg2);
            }else if (msg.what == 3){
                fragments.get(msg.arg1).showQuestion(msg.arg2);
                stopLoading();
            }
        }
    };
    
    /**
     * Adds one page for a single question. index is the 1-based question number just assigned, and
     * total is the question count or -1 in index mode 1.
     */
    private void addContentPage(JsonObject json, int index, int total){
        // questionInfos.get(index) reads the entry after this question; when index equals the
        // count it falls back to the last entry so get stays in range.
        int position = index == questionInfos.size() ? questionInfos.size()-1 : index;
        ContentAdapter adapter = new ContentAdapter(getHostActivity(), 
                itemNextListener, json, index, total, 1, questionInfos.get(position).id);
        fragments.add(adapter.getFragment());
        adapters.add(adapter);
        // index-1 converts to the 0-based number used by uidList and questionInfos.
        loadAnswerAt(index-1);
    }

    /**
     * Cancel only closes the dialog; confirm finishes the activity, so back still leaves after
     * asking.
     */
    private void showConfirmDialog(String message) {
        CustomDialog.Builder confirmDialog = new CustomDialog.Builder(this);
        confirmDialog.setMessage(message);
        confirmDialog.setCancelable(false);
        confirmDialog.setNegativeButton("取消", null);
        confirmDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }  
        });
        confirmDialog.create().show();
    }
    
    /**
     * Collects the uids first, since answerIds and uidList must exist before any answer can be
     * looked up.
     */
    private void loadAnswers(List<JsonObject> list){
        answerIds = collectUids(list);
        Cursor cursor = answerDb.queryAnswers(answerIds);
        answerMap = new ArrayMap<String, String>();
        // A null cursor leaves answerMap empty rather than null, so later lookups still work.
        while (cursor != null && cursor.moveToNext()) {
            String answerId = cursor.getString(cursor.getColumnIndex("questionId"));
            String answerValue = cursor.getString(cursor.getColumnIndex("userAnswer"));
            answerMap.put(answerId, answerValue);
        }   
        if(cursor!=null){
            cursor.close();
        }
    }
    
    /**
     * One fragment holds every question of the group. startIndex is the 1-based number of its first
     * question. appendPages then sets the answer state of each question in the group.
     */
    private void addComplexPage(List<JsonObject> list, String title, int startIndex, int total){
        // The group title is wrapped in question tags and prefixed with "#" before going to the
        // adapter.
        String titleStr = "#" + Utils.wrapTag("question", true) + title + Utils.wrapTag("question", false);
        String testName = getIntent().getStringExtra("title");
        
        ComplexContentAdapter complexAdapter = new ComplexContentAdapter(getHostActivity(), 
                itemNextListener, 0, titleStr, list, startIndex, total, testName, questionInfos);
        fragments.add(complexAdapter.getFragment());
        adapters.add(complexAdapter);
        appendPages(list);
    }

    /**
     * Encodes which of A–D appear so that order and repeats don't matter: A, B, C and D add 1, 11,
     * 111 and 1111, and no digit passes 4, so each set has its own sum. "AC" and "CA" both give
     * 112, "BD" gives 1122. Only upper-case A–D count.
     */
    private int encodeOptions(String option) {
        boolean optionA = option.contains("A");
        boolean optionB = option.contains("B");
        boolean optionC = option.contains("C");
        boolean optionD = option.contains("D");
        int numA = optionA ? 1 : 0;
        int numB = optionB ? 11 : 0;
        int numC = optionC ? 111 : 0;
        int numD = optionD ? 1111 : 0;
        return numA + numB + numC + numD;
    }
    
    /**
     * 重新计算题号、题型、试题信息和页面
     */
    private void bindQuestions(JsonObject jsonObject) {
        // Values of -1 from the JSON disable the automatic jump in onJsonLoaded.
        questionIndex = jsonObject.getInt("question_index");
        partitionIndex = jsonObject.getInt("partition_index");
        // Index mode 1 replaces the total passed to each page with -1.
        int indexMode = getIntent().getIntExtra("index_mode", -1);
        List<JsonObject> list = jsonObject.getList();
        if (list.size() > 0) {
            // Read the answers from db.
            setContentVisible(true);
            loadAnswers(list);
            // All four lists are cleared before rebuilding so a reload does not append a second
            // copy of every page.
            fragments.clear();
            questionInfos.clear();
            questionTypes.clear();
            adapters.clear();
            int totalQuestion = 0, typeIndex = 0;
            // First pass: numbers the questions, builds QuestionInfo states and closes index
            // sections; the second pass creates the pages.
            for (int i = 0; i < list.size(); i++) {
                int typeQuestions = 0;
                JsonObject singleObject = list.get(i);
                int type = singleObject.getInt("node_type");
                List<JsonObject> questionList = singleObject.getList();
                if (questionList == null || questionList.size() == 0) {
                    continue;
                }
                // Description and single-question nodes contribute one item; group nodes
                // contribute every item.
                int questionSize = type > 1 ? questionList.size() : 1;
                for (int j = 0; j < questionSize; j++) {
                    singleObject = questionList.get(j);
                    if (i == 0 && j == 0 && type == 0) {
                        questionTypes.add(new QuestionType(questionList.get(0).getString("title"), totalQuestion));
                    } else if (type == 0) {
                        // A new description closes the previous section at the questions placed so
                        // far.
                        if (i > 0 && questionTypes.size() > 0 && questionTypes != null) {
                            questionTypes.get(questionTypes.size() - 1).endIndex = totalQuestion;
                        }
                        questionTypes.add(new QuestionType(questionList.get(0).getString("title"), totalQuestion));
                    } else {
                        if (i == 0 && j == 0) {
                            questionTypes.add(new QuestionType("", totalQuestion));
                        }
                        // The id is "node||n", where node counts every list node with items,
                        // including descriptions, and n numbers questions within the node.
                        // The third argument is the stored user answer for this uid.
                        QuestionInfo questionInfo = new QuestionInfo(typeIndex + "||" + typeQuestions++, 
                                singleObject.getString("answer"), answerMap.get(singleObject.getString("uid")));
                        questionInfos.add(questionInfo);
                        totalQuestion++;
                    }
                    // After a node's last item the open section is extended to the questions so
                    // far. Description A, a group of 3, description B, then one single question
                    // give sections A covering 1–3 and B covering 4–4.
                    if (j == questionSize - 1 && questionTypes.size() > 0) {
                        questionTypes.get(questionTypes.size() - 1).endIndex = totalQuestion;
                    }
                }
                typeIndex++;
            }
            
            // position counts the questions already given pages, so a single question gets number
            // position+1 and a group starts at position+1.
            int position = 0;
            for (int i = 0; i < list.size(); i++) {
                JsonObject singleObject = list.get(i);
                int type = singleObject.getInt("node_type");
                String fraTitle = singleObject.getString("content");
                List<JsonObject> listJson = singleObject.getList();
                if (listJson == null || listJson.size() == 0) {
                    continue;
                }
                if (type == 0) {
                    BaseComplexTextAdapter textAdapter = new BaseComplexTextAdapter();
                    adapters.add(textAdapter);
                    fragments.add(QuestionDescirbeFragment.newInstance(
                            listJson.get(0).getString("title"), listJson.get(0).getString("question")));
                } else if(type == 1) {
                    if(indexMode == 1){ 
                        totalQuestion = -1;
                    }
                    // Each question JSON carries its stored answer to the page as DBAnswer_id.
                    listJson.get(0).put("DBAnswer_id",answerMap.get(listJson.get(0).getString("uid")));
                    addContentPage(listJson.get(0), ++position, totalQuestion);
                } else if(type > 1) {
                    if(indexMode == 1){
                        totalQuestion = -1;
                    }
                    List<JsonObject > questionList = new ArrayList<JsonObject>();
                    for (int j = 0; j < listJson.size(); j++) {
                        listJson.get(j).put("DBAnswer_id",answerMap.get(listJson.get(j).getString("uid")));
                        questionList.add(listJson.get(j));
                    }
                    // The group's answer states start after the questions already placed.
                    loadedCount = loadedTotal = position;
                    addComplexPage(questionList, fraTitle, position+1, totalQuestion);
                    position += listJson.size(); 
                }
            }
            // refreshIndex rebuilds the grid and makes it visible, so it is hidden again right
            // after to show the pager.
            refreshIndex();
            indexScroll.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
            // A new adapter is set on every bind because the fragments list was rebuilt.
            pager.setAdapter(new CustomFragmentStateAdapter(getSupportFragmentManager(), fragments));
            pager.setCurrentItem(currentPage);
            hideLoading();
            // Only the current page and up to two on each side load their content here.
            loadNearbyPages(pager.getCurrentItem());
        } else {
            // An empty node list shows the refresh button instead of the pager.
            setContentVisible(false);
        }
    }
    
    private void setContentVisible(boolean isContent) {
        if (isContent) {
            refreshButton.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
        } else {
            stopLoading();
            refreshButton.setVisibility(View.VISIBLE);
            pager.setVisibility(View.GONE);
        }
    }
    
    /**
     * 收集各题目的UID，用于初始化后解析答案
     */
    private String[] collectUids(List<JsonObject> questionList) {
        uidList = new ArrayList<String>();
        for (int i = 0; i < questionList.size(); i++) {
            JsonObject questionType = questionList.get(i);
            int type = questionType.getInt("node_type");
            List<JsonObject> list = questionType.getList();
            if (list == null || list.size() == 0)
                continue;
            String uid = list.get(0).getString("uid");
            if (type == 1) {
                uidList.add(uid);
            } else if(type == 2){
                for (int j = 0; j < list.size(); j++) {
                    uid = list.get(j).getString("uid");
                    uidList.add(uid);
                }
            }
        } 
        String [] uidArray = new String[uidList.size()];
        for (int k = 0; k < uidList.size(); k++) {
            uidArray[k] = uidList.get(k);
        }
        return uidArray;
    }
    
    /**
     * index is a 0-based question number into both uidList and questionInfos; nothing happens
     * before loadAnswers has built answerMap.
     */
    private void loadAnswerAt(int index) {
        if (answerMap != null) {
            setAnswer(index, answerMap.get(uidList.get(index)));
        }
    }
    
    /**
     * Deletes the cached zip named after each item's uid in the LaTeX directory, for every item in
     * every node, descriptions included.
     */
    private void deleteCachedZips(JsonObject jsonObject){
        List<JsonObject> list = jsonObject.getList();
        for (int i = 0; i < list.size(); i++) {
            JsonObject questionType = list.get(i);
            List<JsonObject> questionList = questionType.getList();
            if (questionList==null || questionList.size() == 0) 
                continue;
            for (int j = 0; j < questionList.size(); j++) {
                String uid = questionList.get(j).getString("uid");
                String latexZipPath = Utils.getLatexDir() + uid + ".zip";
                Utils.deleteFiles(new File(latexZipPath));
            }
        }
    }
    
    /**
     * loadedCount and loadedTotal are running counters that bindQuestions sets to the questions
     * placed before each group. Each group adds its size. A single question, then groups of 3 and
     * 4 set states for questions 1–3, then 4–7.
     */
    private void appendPages(List<JsonObject> list){
        //delta: the pages to append to adapters in this time;
        int delta = list.size();
        // The answer states from the old loadedTotal up to the new one are set here, one per
        // question of this group.
        loadedTotal += delta;
        if(answerMap!=null){
            while(loadedCount < loadedTotal){
                String optionStr = answerMap.get(uidList.get(loadedCount));
                setAnswer(loadedCount, optionStr);
                loadedCount ++;
            }
        }
    }
    
    /**
     * Stores the level, then applies it to every single-question page, and to group pages only
     * near the current page.
     */
    private void setZoomLevel(int level) {
        PrefHelper.putInt("key_question_zoom_level", level);
        for (BaseComplexTextAdapter adapter : adapters) {
            if (adapter instanceof ContentAdapter) {
                adapter.setTextZoom(level);
            }
        }
        // When the current page is a group, pages from currentItem-2 to currentItem+2 are updated,
        // but the lower ones only when their index is above 0: for current page 1 only pages 1, 2
        // and 3 change.
        if (adapters.get(pager.getCurrentItem()) instanceof ComplexContentAdapter) {
            int currentItem = pager.getCurrentItem();
            adapters.get(currentItem).setTextZoom(level);
            if (currentItem - 1 > 0)
                adapters.get(currentItem - 1).setTextZoom(level);
            if (currentItem - 2 > 0)
                adapters.get(currentItem - 2).setTextZoom(level);
            if (currentItem + 1 < adapters.size())
                adapters.get(currentItem + 1).setTextZoom(level);
            if (currentItem + 2 < adapters.size())
                adapters.get(currentItem + 2).setTextZoom(level);
        }
    }
    
    /**
     * Rebuilds the index grid from the current states, so it shows answers given since the last
     * bind.
     */
    private void refreshIndex(){
        indexScroll.setVisibility(View.VISIBLE);
        // Removing all children also detaches the reused bottomView, so adding it back at the end
        // does not fail on a view that already has a parent.
        gridLayout.removeAllViews();
        // With no sections, one untitled section covers every question.
        if (questionTypes.size() == 0) {
            LinearLayout gridHaveNotTitle = createIndexSection(getHostContext(),
                    "", 1, questionInfos.size());
            gridLayout.addView(gridHaveNotTitle);
        } else {
            int sectionStart = 1;
            for (int k = 0; k < questionTypes.size(); k++) {
                LinearLayout singleGrid = createIndexSection(getHostContext(), 
                        questionTypes.get(k).title, sectionStart, questionTypes.get(k).endIndex);
                gridLayout.addView(singleGrid);
                // Sections are contiguous: each starts one after the previous section's end.
                sectionStart = questionTypes.get(k).endIndex + 1;
            }
            // The delete and submit bar is inflated once and reused, and each button gets its
            // listener only the first time.
            if(answerIds.length>0){
                if(bottomView==null){
                    bottomView = LayoutInflater.from(this).inflate(R.layout.answer_card_buttom_view, null);
                }
                if(deleteButton == null){
                    deleteButton = bottomView.findViewById(R.id.delete_answer);
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deleting needs a database helper and at least one recorded answer;
                            // with none, a toast says there is nothing to delete.
                            if (answerDb != null && answerMap.size() > 0) {
                                CustomDialog.Builder builderDelete = new CustomDialog.Builder(QuestionShowActivity.this);
                                builderDelete.setMessage("是否清除答题记录？");
                                builderDelete.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Clears the saved resume position and every stored answer
                                        // for the loaded uids, keeps the current page, then
                                        // reloads so the states are rebuilt.
                                        PrefHelper.remove(userId);
                                        answerDb.deleteAnswers(answerIds);
                                        currentPage = pager.getCurrentItem();
                                        loadJson(urlHelper, false);
                                        answerMap.clear();
                                    }
                                });
                                builderDelete.setCancelable(false);
                                builderDelete.setNegativeButton("否", null);
                                builderDelete.create().show();
                            } else if(answerMap.size() == 0){
                                CustomToast.show("还没有答题记录，快去做题吧");
                            }
                        }
                    });
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    bottomView.setLayoutParams(layoutParams);
                }
                if(submitButton == null){
                    submitButton = bottomView.findViewById(R.id.submit_answer);
                    submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomDialog.Builder builderSubmit = new CustomDialog.Builder(QuestionShowActivity.this);
                            builderSubmit.setMessage("是否要提交答案？");
                            builderSubmit.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Submitting keeps the page and sets submitted before
                                    // reloading, so the following bind grades every question.
                                    currentPage = pager.getCurrentItem();
                                    submitted = true;
                                    setLoading(true);
                                    // Switches to the answer tab when answers are hidden, so the
                                    // graded result is visible.
                                    if(!PrefHelper.getBoolean("show_answer", false)){
                                        QuestionShowActivity.this.onClick(showAnswerTab);
                                    }
                                }
                            });
                            builderSubmit.setCancelable(false);
                            builderSubmit.setNegativeButton("否", null);
                            builderSubmit.create().show();
                        }
                    });
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    bottomView.setLayoutParams(layoutParams);
                }
                gridLayout.addView(bottomView);
                gridLayout.setGravity(Gravity.CENTER);
            } 
        }
    }

    /**
     * Answer state of one question: "0" unanswered, "2" answered before submit, "1" right and "-1"
     * wrong after submit. answer is the correct answer; uid receives the stored user answer from
     * bindQuestions.
     */
    public class QuestionInfo {
        public QuestionInfo(String id, String answer, String uid) {
            this.id = id;
            this.answer = answer;
            this.state = "0";
            this.uid = uid;
        }
        public String id;
        public String answer;
        public String state;
        public String uid;
        /**
         * The result depends on submitted at call time, so states change only when setAnswer runs
         * again, as it does on each bind.
         */
        public void updateState(String newAnswer){
            if(submitted){
                if(TextUtils.isEmpty(newAnswer)){
                    state = "0";
                }else if(newAnswer.length() == 1) {
                    // A one-letter answer is compared ignoring case; "A" against a correct "AB" is
                    // wrong.
                    if (answer.equalsIgnoreCase(newAnswer)) {
                        state = "1";
                    } else {
                        state = "-1";
                    }
                }else {
                    // Longer answers are compared as letter sets, so "CA" matches a correct "AC".
                    if(encodeOptions(newAnswer) == encodeOptions(answer)){
                        state = "1";
                    } else {
                        state = "-1";
                    }
                }
            }else{
                if(TextUtils.isEmpty(newAnswer)){
                    state = "0";
                }else{
                    state = "2";
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.question_view;
    }
    
    /**
     * index is a 0-based question number into questionInfos.
     */
    public void setAnswer(int index, String answer){
        questionInfos.get(index).updateState(answer);
    }
    
    @Override
    public void onJsonLoaded(JsonObject jsonObject) {
        if (jsonObject != null) {
            showLoading();
            bindQuestions(jsonObject);
            // Saved by itemNextListener as "page||question" under the user id.
            final String key = PrefHelper.getString(userId);
            if(partitionIndex != -1 && questionIndex != -1 && !autoJumped){
                autoJumped = true;
                showLoading();
                Message message = handler.obtainMessage(1, partitionIndex, questionIndex);
                handler.sendMessageDelayed(message, 300);
            }else{
                if (!TextUtils.isEmpty(key) && !autoJumped) {
                    // autoJumped is set before the dialog, so declining also stops later reloads
                    // from asking again.
                    autoJumped = true;
                    CustomDialog.Builder confirmDialog = new CustomDialog.Builder(this);
                    confirmDialog.setMessage("检测到本题的答题记录，是否根据记录继续做题？");
                    confirmDialog.setCancelable(false);
                    confirmDialog.setNegativeButton("取消", null);
                    confirmDialog.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showLoading();
                            String[] posArray = key.split("\\|\\|");
                            Message message = handler.obtainMessage(1, 
                                    Utils.toInt(posArray[0]), Utils.toInt(posArray[1]));
                            handler.sendMessageDelayed(message, 300);
                        }
                    });
                    confirmDialog.create().show();
                }
            }
        }
    }

    @Override
    public void onSucceed(JsonObject json, int requestId) {
        if (requestId == 1) {
            deleteCachedZips(json);
        }
        onJsonLoaded(json);
    }

    @Override
    public void setLoading(boolean showLoading) {
        if (Utils.isNetworkConnected()) {
            super.setLoading(showLoading);
            // The current page is kept for bindQuestions to restore, and the group counters start
            // from zero.
            currentPage = pager.getCurrentItem();
            loadedCount = 0; loadedTotal = 0;
            if (showLoading) {
                // Sends data_ver 0 when the loading indicator is shown.
                urlHelper.putIntParam("data_ver", 0);
            }
            new HttpHelper(1, this).postJson(urlHelper, this);
        } else {
            new CustomDialog.Builder(this).setMessage("亲，没网就别刷了^..^").setGravity(Gravity.CENTER)
                    .setPositiveButton("确定", null).create().show();
        }
    }

    @Override
    public boolean onFinish(int requestId) {
        stopLoading();
        return false;
    }

    @Override
    public boolean onFailed(JsonObject json, int requestId, boolean hasCache) {
        // With a cache the content stays; other failures of request 1 show the refresh button.
        if (requestId ==  1 && !hasCache) {
            setContentVisible(false);
        }
        return false;
    }
    
    /**
     * Load the two pages behind and front the current page.
     */
    public void loadNearbyPages(int index) {
        if(index < adapters.size()){
            adapters.get(index).loadContent();
            if (index + 1 < adapters.size())
                adapters.get(index + 1).loadContent();
            if (index > 0){
                adapters.get(index - 1).loadContent();
            }
            // index-1 > 0 means index is at least 2, so the page two back exists.
            if (index - 1 > 0)
                adapters.get(index -2).loadContent();
            if (index + 2 < adapters.size())
                adapters.get(index + 2).loadContent();
        }
    }
    
    /**
     * Each fragment re-reads its data, so switching tabs shows or hides answers on pages already
     * built.
     */
    public void refreshFragments(){
        for(CommonFragment fragment : fragments){
            if(fragment!=null){
                fragment.onDataRefresh();
            }
        }
    }
    
    /**
     * Removes the cached JSON for this activity's URL.
     */
    public void clearCache(){
        LocalJsonCache.removeCache(urlHelper);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The answer tab stores true and the exercise tab false; the fragments read the setting on
        // refresh.
        case R.id.showanswer:
            PrefHelper.putBoolean("show_answer", true);
            applyTabStyle(showAnswerTab, true);
            applyTabStyle(exerciseTab, false);
            showAnswerTab.setBackgroundColor(getResources().getColor(R.color.common_white_bg));
            refreshFragments();
            break;
        case R.id.exercise:
            PrefHelper.putBoolean("show_answer", false);
            applyTabStyle(showAnswerTab, false);
            applyTabStyle(exerciseTab, true);
            refreshFragments();
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getStringExtra("uid");
        answerDb = QuestionAnswerDBHelper.getInstance(this);
        indexScroll = (ScrollView) findViewById(R.id.scroll);
        indexScroll.setBackgroundColor(getResources().getColor(R.color.activity_main_bg));
        gridLayout = (LinearLayout) this.findViewById(R.id.gridview);
        pager = (ViewPager) this.findViewById(R.id.pager);
        // Keeps two pages on each side alive, the same window loadNearbyPages fills.
        pager.setOffscreenPageLimit(2);
        refreshButton = this.findViewById(R.id.refresh_btn);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLoading(true);
            }
        });
        showAnswerTab = (TextView) this.findViewById(R.id.showanswer);
        exerciseTab = (TextView) this.findViewById(R.id.exercise);
        showAnswerTab.setOnClickListener(this);
        exerciseTab.setOnClickListener(this);
        // With no stored choice the answer tab starts active.
        boolean show = PrefHelper.getBoolean("show_answer", true);
        applyTabStyle(showAnswerTab, show);
        applyTabStyle(exerciseTab, !show);
        String url = getIntent().getStringExtra("url");
        urlHelper = new UrlHelper(url);
        this.loadJsonCached(urlHelper);
        ImageView indexImage = (ImageView) findViewById(R.id.index_image);
            indexImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the index rebuilds it first so it shows the latest states.
                if (gridLayout != null) {
                    if (indexScroll.getVisibility() == View.GONE) {
                        refreshIndex();
                        Animation appear = AnimationUtils.loadAnimation(getHostContext(), 
                                R.anim.index_appear);
                        indexScroll.setVisibility(View.VISIBLE);
                        indexScroll.startAnimation(appear);
                    } else {
                        indexScroll.setVisibility(View.GONE);
                        Animation disappear = AnimationUtils.loadAnimation(getHostContext(), 
                                R.anim.index_disappear);
                        indexScroll.startAnimation(disappear);
                    }
                }
                if (pager != null) {
                    // The pager is toggled the opposite way, so only one of the index and the
                    // pager shows.
                    int visibility = (pager.getVisibility() != View.VISIBLE) ? View.VISIBLE : View.GONE;
                    pager.setVisibility(visibility);
                }
            }
        });
        ImageView reloadImage = (ImageView) this.findViewById(R.id.reload_image);
        reloadImage.setOnClickListener(new View.OnClickListener() {  
            @Override
            public void onClick(View v) {
                setLoading(true);
            }
        });
        // The menu image opens the text size popup under itself.
        setMenuImage(R.drawable.menu_image_sizeset, 
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTextSizePopup(v);
                    }
        });
        // A settle marks a pending load. Once idle, the check runs after 800 ms on the main
        // thread, and only if the pager is still idle, so a swipe resumed in that time skips it.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {}
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int state) {
                pageScrollState = state;
                if(pageScrollState==ViewPager.SCROLL_STATE_SETTLING){
                    pendingScroll = true;
                }
                if(pageScrollState == ViewPager.SCROLL_STATE_IDLE){
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(pageScrollState == ViewPager.SCROLL_STATE_IDLE && pendingScroll){
                                pendingScroll = false;
                                loadNearbyPages(pager.getCurrentItem());
                            }
                        }
                    }, 800);
                }
            }
        });
    }
    
    @Override
    protected void onDestroy(){
        // Removing the pending jump messages stops them from touching the pager or fragments after
        // the activity is gone.
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        super.onDestroy();
    }
    
    /**
     * Back first closes an open index grid. Otherwise, with some but not all uids answered, a
     * dialog asks before finishing. When every uid has an entry, the dialog appears once if any
     * entry is empty, and back finishes if none is.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Until answers are loaded and the views exist, back keeps its default handling.
        if(answerMap == null || indexScroll == null || pager == null){
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 
                && indexScroll.getVisibility() == View.VISIBLE) {
            indexScroll.setVisibility(View.GONE);
            Animation disappear = AnimationUtils.loadAnimation(getHostContext(), 
                    R.anim.index_disappear);
            indexScroll.startAnimation(disappear);
            pager.setVisibility(View.VISIBLE);
            return true;
        } else if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 
                && indexScroll.getVisibility() == View.GONE){
            if(answerMap.size()<answerIds.length && answerMap.size()>0){
                showConfirmDialog("还有题目未答完，答题情况将保存至答题记录");
                return true;
            }else if(answerMap.size() == answerIds.length){
                Iterator<?> itr = answerMap.keySet().iterator();
                while (itr.hasNext()) {
                    String uid = itr.next().toString();
                    if(TextUtils.isEmpty(answerMap.get(uid))){
                      showConfirmDialog("还有题目未答完，答题情况将保存至答题记录");  
                      return true;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends analytics page tracking under the same name started in onResume.
        MobclickAgent.onPageEnd("QuestionShowActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts analytics page tracking; paired with onPause.
        MobclickAgent.onPageStart("QuestionShowActivity");
        MobclickAgent.onResume(this);
    }
}
