/*
 * Shows the outcome of a payment from the payCode extra, and lets the pay flow close once this
 * screen goes away. onCreate sets up the top bar, reads payCode, finds the views and sends message
 * 0. Message 0 picks the title and layout and reveals the confirm button.
 */
package com.eldenor.semiknow.core.pay;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.event.PayEvent;
import com.eldenor.semiknow.view.TopBar;

import org.greenrobot.eventbus.EventBus;

public class PayResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 0 shows the success layout and 1 the failure layout; getIntExtra falls back to 0, so a
     * missing extra shows success.
     */
    public int payCode;

    public TopBar topBar;
    public LinearLayout paySuccessLayout;
    public LinearLayout payFailLayout;
    public AppCompatButton confirmButton;

    private void initViews() {
        topBar = findViewById(R.id.topBar_pay_result);
        paySuccessLayout = findViewById(R.id.paySuccess_pay_result);
        payFailLayout = findViewById(R.id.payFail_pay_result);
        confirmButton = findViewById(R.id.confirm_pay_result);

        // Sent only after every view field is assigned, because the message 0 branch uses all of
        // them.
        handler.sendEmptyMessage(0);
    }

    public void edgeToEdge() {
        topBar = findViewById(R.id.topBar_pay_result);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_pay_result, topBar, false);
    }

    @Override
    public boolean handleMessage(@NonNull Message message) {
        if (message.what == 0) {
            if (payCode == 0) {
                topBar.setTitleContent("支付成功");
                paySuccessLayout.setVisibility(View.VISIBLE);
            } else if (payCode == 1) {
                topBar.setTitleContent("支付遇到问题");
                payFailLayout.setVisibility(View.VISIBLE);
            }
            // Runs for any payCode, so a value other than 0 or 1 shows the button with neither
            // layout.
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(this);
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.confirm_pay_result) {
            // Finishing leads to onDestroy, where the close event for the pay screen is posted.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        edgeToEdge();

        payCode = getIntent().getIntExtra("payCode", 0);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the pay screen know it can close
        EventBus.getDefault().post(new PayEvent(0));
    }
}
