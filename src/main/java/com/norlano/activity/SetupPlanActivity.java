/*
 * Builds one radio button per allowed plan size and checks the one matching the stored
 * plan_number. On submit it writes the checked size back. The heading text comes from the
 * kill_text extra, or from RememberActivity.sharedKillText when the extra is empty.
 */
package com.norlano.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norlano.R;
import com.norlano.common.CommonActivity;
import com.norlano.util.PrefHelper;
import com.norlano.widget.CustomToast;

/**
 * Chooses how many new words a day the word plan takes and stores it in the plan_number pref
 * that RememberActivity and RememberWordActivity read. RESULT_OK once chosen.
 */
public class SetupPlanActivity extends CommonActivity {

    /**
     * Each value serves both as a button id and as the stored value, so the values must stay
     * positive and distinct.
     */
    private static final int[] PLAN_NUMBERS = {10, 20, 30, 50, 100};

    private RadioGroup planGroup;

    @Override
    public int getLayoutId() {
        return R.layout.setup_plan_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("制定计划");
        String killText = getIntent().getStringExtra("kill_text");
        if (TextUtils.isEmpty(killText)) {
            killText = RememberActivity.sharedKillText;
        }
        ((TextView) findViewById(R.id.kill_text)).setText(killText);

        planGroup = (RadioGroup) findViewById(R.id.plan);
        int current = PrefHelper.getInt("plan_number");
        for (int number : PLAN_NUMBERS) {
            RadioButton button = new RadioButton(this);
            // The id is the plan size itself.
            button.setId(number);
            button.setText(number + "个/天");
            planGroup.addView(button);
            // If the stored value matches none of these sizes, no button starts checked.
            if (number == current) {
                button.setChecked(true);
            }
        }
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int number = planGroup.getCheckedRadioButtonId();
                // RadioGroup reports -1 when nothing is checked, which this test catches. Choosing
                // 30 gives id 30, and 30 is stored.
                if (number <= 0) {
                    CustomToast.show("请选择每天的单词数");
                    return;
                }
                PrefHelper.putInt("plan_number", number);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
