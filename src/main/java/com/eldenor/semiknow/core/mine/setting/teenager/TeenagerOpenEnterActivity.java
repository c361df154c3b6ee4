/*
 * Entry page for turning on teenager mode. After the layout is set, it fits the top bar to the
 * window insets and wires the confirm button, whose click opens TeenagerOpenPasswordActivity,
 * where the password is chosen.
 */
package com.eldenor.semiknow.core.mine.setting.teenager;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.view.TopBar;

import app.nav.NavUtils;

public class TeenagerOpenEnterActivity extends BaseActivity implements View.OnClickListener
{
    private void bindConfirmButton()
    {
        AppCompatButton confirmButton = findViewById(R.id.confirm_enter_open_teenager);
        confirmButton.setOnClickListener(this);
    }

    public void edgeToEdge()
    {
        TopBar topBar = findViewById(R.id.topBar_enter_open_teenager);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_enter_open_teenager, topBar, false);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.confirm_enter_open_teenager)
        {
            NavUtils.openActivity(this, TeenagerOpenPasswordActivity.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teenager_open_enter);
        // Both helpers call findViewById, so they must follow setContentView.
        edgeToEdge();

        bindConfirmButton();
    }
}
