/*
 * Shows the confirmation screen after a help release is paid and closes when its confirm button is
 * pressed. Each time it is destroyed, it posts a type 0 PayEvent on the default EventBus.
 */
package com.eldenor.semiknow.core.circle.tools.help;

import android.os.Bundle;
import android.view.View;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatButton;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.event.PayEvent;

import org.greenrobot.eventbus.EventBus;

import app.ui.ClickEventTracker;

public class CircleHelpReleaseResultActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_tools_help_release_result);
        edgeToEdge();
        bindConfirmButton();
    }
    public void edgeToEdge(){
        Space space = findViewById(R.id.space_result_release_help_circle);
        applyInsetsWithAssist(R.id.edgeToEdge_result_release_help_circle, space, false);
    }
    private void bindConfirmButton(){
        AppCompatButton confirm = findViewById(R.id.confirm_result_release_help_circle);
        confirm.setOnClickListener(new ClickEventTracker(this));
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is handled; finishing leads to onDestroy, which posts the event.
        if (v.getId() == R.id.confirm_result_release_help_circle){
            finish();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posted after super.onDestroy on every destroy, not only after confirm; type 0 is the
        // value CircleHelpReleasePayActivity.onPayEvent acts on.
        EventBus.getDefault().post(new PayEvent(0));
    }
}
