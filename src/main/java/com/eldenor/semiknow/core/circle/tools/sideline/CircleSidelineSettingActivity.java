/*
 * Shows a sideline settings screen with an emergency contacts entry and a timetable entry, both
 * routed to one click handler. For now, tapping either entry only shows a toast naming it, and the
 * top bar's back arrow is registered to the same listener.
 */
package com.eldenor.semiknow.core.circle.tools.sideline;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.TopBar;

public class CircleSidelineSettingActivity extends BaseActivity implements View.OnClickListener {
    // 绑定控件
    private void bindViews(){
        LinearLayout emergencyContacts = this.findViewById(R.id.contactsItem_setting_sideline_circle);
        LinearLayout timeTable = this.findViewById(R.id.timeItem_setting_sideline_circle);
        emergencyContacts.setOnClickListener(this);
        timeTable.setOnClickListener(this);
    }

    // 初始化控件
    public void edgeToEdge(){
        TopBar top = this.findViewById(R.id.topBar_setting_sideline_circle);
        top.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_setting_sideline_circle, top, false);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by their id; a click from any other view, such as the top bar arrow,
        // reaches neither branch and does nothing here.
        if (v.getId() == R.id.contactsItem_setting_sideline_circle){
            ToastUtils.shortMessage(this, "紧急联系人", true);
        } else if (v.getId() == R.id.timeItem_setting_sideline_circle){
            ToastUtils.shortMessage(this, "修改时间表", true);
        }
    }


    // 类初始化入口
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_circle_tools_sideline_setting);
        edgeToEdge();
        // Runs after the layout is set, since it looks up the two entry rows.
        bindViews();
    }
}
