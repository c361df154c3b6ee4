/*
 * Lets the user pick one of four private-message options, saves the pick, and returns it to the
 * caller; the chosen row is marked by a visible icon. The starting value comes from the
 * "letterSet" intent extra. bindViews wires the four rows and queues message 0, and handleMessage
 * shows the icon for the current letterSet. A row click posts privateMessageSet, and only a 200
 * response updates letterSet and repaints. The top bar arrow and system back both go through
 * setResultAndFinish, which hands letterSet back with result code 3.
 */
package com.eldenor.semiknow.core.mine.setting.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.view.TopBar;

import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyLetterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Icon n is shown for letterSet n; the others are set INVISIBLE, so the rows keep their
     * layout.
     */
    public View icon0, icon1, icon2, icon3;

    /**
     * Assigned only from the intent extra or after a 200 save response, so it holds the incoming
     * value or the last confirmed pick.
     */
    public int letterSet = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_letter);

        edgeToEdge();

        // A missing extra gives 0, the first row. The extra is read before bindViews queues the
        // first repaint, which paints from this field.
        letterSet = getIntent().getIntExtra("letterSet", 0);
        bindViews();
    }

    public void edgeToEdge() {
        TopBar topbar = findViewById(R.id.topBar_letter_privacy);

        // Routed through setResultAndFinish so the chosen value reaches the caller.
        topbar.setLeftCustomListener(v -> setResultAndFinish());
        applyInsetsToTopBarAssist(R.id.edgeToEdge_letter_privacy, topbar, false);
    }

    private void bindViews() {
        LinearLayout item0 = findViewById(R.id.stateItem0_letter_privacy);
        LinearLayout item1 = findViewById(R.id.stateItem1_letter_privacy);
        LinearLayout item2 = findViewById(R.id.stateItem2_letter_privacy);
        LinearLayout item3 = findViewById(R.id.stateItem3_letter_privacy);

        icon0 = findViewById(R.id.stateIcon0_letter_privacy);
        icon1 = findViewById(R.id.stateIcon1_letter_privacy);
        icon2 = findViewById(R.id.stateIcon2_letter_privacy);
        icon3 = findViewById(R.id.stateIcon3_letter_privacy);

        item0.setOnClickListener(this);
        item1.setOnClickListener(this);
        item2.setOnClickListener(this);
        item3.setOnClickListener(this);

        // Registered with this activity as owner, so system back also returns the result instead
        // of just closing.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                setResultAndFinish();
            }
        };

        getOnBackPressedDispatcher().addCallback(this, callback);

        // First paint of the marker from the incoming value.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.stateItem0_letter_privacy) saveLetterSetting(0);
        else if (id == R.id.stateItem1_letter_privacy) saveLetterSetting(1);
        else if (id == R.id.stateItem2_letter_privacy) saveLetterSetting(2);
        else if (id == R.id.stateItem3_letter_privacy) saveLetterSetting(3);
    }

    /**
     * Example: tapping row 2 posts privateMessageSet=2; on code 200, letterSet becomes 2 and only
     * icon2 is visible. Any other code, or a body that is not JSON, leaves letterSet and the icons
     * unchanged.
     */
    private void saveLetterSetting(int letterSetting) {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("privateMessageSet", letterSetting);
        RequestHelper.post(this, holder, params, ServerUrls.updatePrivacyUrl, "CXC_PrivacyLetter");

        holder.callback = new BaseCallback() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String responseText) {
                try {
                    JSONObject responseJson = new JSONObject(responseText);
                    if (responseJson.optInt("code") == 200) {
                        letterSet = letterSetting;
                        handler.sendEmptyMessage(0);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_PrivacyLetter", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    private void setResultAndFinish() {
        Intent result = new Intent();
        result.putExtra("letterSet", letterSet);
        // The caller reads result code 3 and the "letterSet" extra.
        setResult(3, result);
        finish();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            // A value outside 0–3 can come only from the intent extra. It matches no case, so the
            // icons keep the visibility set in the layout.
            switch (letterSet) {
                case 0:
                    icon0.setVisibility(View.VISIBLE);
                    icon1.setVisibility(View.INVISIBLE);
                    icon2.setVisibility(View.INVISIBLE);
                    icon3.setVisibility(View.INVISIBLE);
                    break;

                case 1:
                    icon0.setVisibility(View.INVISIBLE);
                    icon1.setVisibility(View.VISIBLE);
                    icon2.setVisibility(View.INVISIBLE);
                    icon3.setVisibility(View.INVISIBLE);
                    break;

                case 2:
                    icon0.setVisibility(View.INVISIBLE);
                    icon1.setVisibility(View.INVISIBLE);
                    icon2.setVisibility(View.VISIBLE);
                    icon3.setVisibility(View.INVISIBLE);
                    break;

                case 3:
                    icon0.setVisibility(View.INVISIBLE);
                    icon1.setVisibility(View.INVISIBLE);
                    icon2.setVisibility(View.INVISIBLE);
                    icon3.setVisibility(View.VISIBLE);
                    break;
            }
        }

        return false;
    }
}
