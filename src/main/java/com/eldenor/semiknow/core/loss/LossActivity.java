/*
 * Inflates the loss screen, then makes its top bar's left arrow report to this activity and hands
 * the top bar to the base class helper that applies window insets for edge-to-edge display.
 */
package com.eldenor.semiknow.core.loss;

import android.os.Bundle;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.view.TopBar;

public class LossActivity extends BaseActivity {

    /**
     * 全面屏适配
     */
    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_loss);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_loss, topBar, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loss);
        edgeToEdge();
    }

}
