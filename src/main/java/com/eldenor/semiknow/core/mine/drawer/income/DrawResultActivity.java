/*
 * Shows a result screen whose only action is to close it. onCreate inflates the layout, then
 * edgeToEdge registers this activity as the top bar's left-arrow listener and applies insets to
 * the top bar, and then the confirm button is bound to the same click handler.
 */
package com.eldenor.semiknow.core.mine.drawer.income;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.view.TopBar;

public class DrawResultActivity extends BaseActivity implements View.OnClickListener {

    private void initConfirmButton() {
        final AppCompatButton confirm = findViewById(R.id.confirm_money_result);
        confirm.setOnClickListener(this);
    }

    public void edgeToEdge() {
        final TopBar topBar = findViewById(R.id.topBar_money_result);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_money_result, topBar, false);
    }

    @Override
    public void onClick(View view) {
        // Only the confirm button's id is matched here, and it finishes the activity, which
        // returns to the screen below it in the back stack.
        switch (view.getId()) {
            case R.id.confirm_money_result:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_result);
        edgeToEdge();
        initConfirmButton();
    }

}
