/*
 * Lets the user pick interest tags from fourteen check boxes and saves them to the server. Each
 * check box reports to onCheckedChanged, which adds or removes its fixed tag string in
 * selectedTags and then calls updateConfirmButton. Confirm is enabled only at two or more tags.
 * Confirm joins the tags with ";" and posts them with UserSession.userId. A 200 response sends
 * message 0 to the handler, and handleMessage then routes by the entryCode read from the launching
 * Intent.
 */
package com.eldenor.semiknow.core.login.addinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;

import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.BaseCallback;
import app.http.RequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTagActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {
    /**
     * Holds tag strings in the order they were checked; an unchecked tag is removed by value, not
     * by position.
     */
    public List selectedTags;
    public AppCompatButton confirmButton;

    /**
     * Taken from the "code" extra with 1 as the default; AddInfoActivity passes 1 explicitly.
     */
    public int entryCode;

    public void edgeToEdge() {
        applyInsetsOnly(R.id.edgeToEdge_addtag, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tag);
        edgeToEdge();
        // Read before initViews so the value is in place before any confirm can happen.
        entryCode = getIntent().getIntExtra("code", 1);
        initViews();
    }

    private void updateConfirmButton() {
        // With one tag the button stays disabled, a second tag enables it, and unchecking either
        // one disables it again.
        if (selectedTags.size() >= 2) {
            confirmButton.setClickable(true);
            confirmButton.setBackgroundResource(R.drawable.button_generic_big);
            return;
        }
        confirmButton.setClickable(false);
        confirmButton.setBackgroundResource(R.drawable.button_generic_big_none_clicked);
    }

    private void initViews() {
        final AppCompatCheckBox aaCheck = findViewById(R.id.aa_addtag);
        final AppCompatCheckBox bbCheck = findViewById(R.id.bb_addtag);
        final AppCompatCheckBox ccCheck = findViewById(R.id.cc_addtag);
        final AppCompatCheckBox ddCheck = findViewById(R.id.dd_addtag);
        final AppCompatCheckBox eeCheck = findViewById(R.id.ee_addtag);
        final AppCompatCheckBox ffCheck = findViewById(R.id.ff_addtag);
        final AppCompatCheckBox ggCheck = findViewById(R.id.gg_addtag);
        final AppCompatCheckBox hhCheck = findViewById(R.id.hh_addtag);
        final AppCompatCheckBox iiCheck = findViewById(R.id.ii_addtag);
        final AppCompatCheckBox jjCheck = findViewById(R.id.jj_addtag);
        final AppCompatCheckBox kkCheck = findViewById(R.id.kk_addtag);
        final AppCompatCheckBox llCheck = findViewById(R.id.ll_addtag);
        final AppCompatCheckBox mmCheck = findViewById(R.id.mm_addtag);
        final AppCompatCheckBox nnCheck = findViewById(R.id.nn_addtag);
        confirmButton = findViewById(R.id.confirm_addtag);

        aaCheck.setOnCheckedChangeListener(this);
        bbCheck.setOnCheckedChangeListener(this);
        ccCheck.setOnCheckedChangeListener(this);
        ddCheck.setOnCheckedChangeListener(this);
        eeCheck.setOnCheckedChangeListener(this);
        ffCheck.setOnCheckedChangeListener(this);
        ggCheck.setOnCheckedChangeListener(this);
        hhCheck.setOnCheckedChangeListener(this);
        iiCheck.setOnCheckedChangeListener(this);
        jjCheck.setOnCheckedChangeListener(this);
        kkCheck.setOnCheckedChangeListener(this);
        llCheck.setOnCheckedChangeListener(this);
        mmCheck.setOnCheckedChangeListener(this);
        nnCheck.setOnCheckedChangeListener(this);
        confirmButton.setOnClickListener(this);

        // The list has to exist before updateConfirmButton reads its size just below.
        selectedTags = new ArrayList();

        updateConfirmButton();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            // Code 1 opens ControllerActivity in a new task and clears the existing one, so this
            // screen and the earlier setup screens are removed. Code 2 only finishes and returns
            // to the caller. Any other code leaves the activity open.
            switch (entryCode) {
                case 1:
                    Intent intent = new Intent(this, ControllerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    break;
                case 2:
                    finish();
                    break;
            }
        }
        // Returns false for every message, including the handled one.
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // Each branch ties one check box id to one tag string. Adding a tag needs both a check box
        // wired in initViews and a matching branch here.
        if (id == R.id.aa_addtag) {
            if (isChecked) {
                selectedTags.add("二次元");
            } else {
                selectedTags.remove("二次元");
            }
        } else if (id == R.id.bb_addtag) {
            if (isChecked) {
                selectedTags.add("游戏");
            } else {
                selectedTags.remove("游戏");
            }
        } else if (id == R.id.cc_addtag) {
            if (isChecked) {
                selectedTags.add("影视");
            } else {
                selectedTags.remove("影视");
            }
        } else if (id == R.id.dd_addtag) {
            if (isChecked) {
                selectedTags.add("国漫");
            } else {
                selectedTags.remove("国漫");
            }
        } else if (id == R.id.ee_addtag) {
            if (isChecked) {
                selectedTags.add("偶像");
            } else {
                selectedTags.remove("偶像");
            }
        } else if (id == R.id.ff_addtag) {
            if (isChecked) {
                selectedTags.add("文学");
            } else {
                selectedTags.remove("文学");
            }
        } else if (id == R.id.gg_addtag) {
            if (isChecked) {
                selectedTags.add("学习");
            } else {
                selectedTags.remove("学习");
            }
        } else if (id == R.id.hh_addtag) {
            if (isChecked) {
                selectedTags.add("声音");
            } else {
                selectedTags.remove("声音");
            }
        } else if (id == R.id.ii_addtag) {
            if (isChecked) {
                selectedTags.add("新时代");
            } else {
                selectedTags.remove("新时代");
            }
        } else if (id == R.id.jj_addtag) {
            if (isChecked) {
                selectedTags.add("美食");
            } else {
                selectedTags.remove("美食");
            }
        } else if (id == R.id.kk_addtag) {
            if (isChecked) {
                selectedTags.add("体育");
            } else {
                selectedTags.remove("体育");
            }
        } else if (id == R.id.ll_addtag) {
            if (isChecked) {
                selectedTags.add("公益");
            } else {
                selectedTags.remove("公益");
            }
        } else if (id == R.id.mm_addtag) {
            if (isChecked) {
                selectedTags.add("校园");
            } else {
                selectedTags.remove("校园");
            }
        } else if (id == R.id.nn_addtag) {
            if (isChecked) {
                selectedTags.add("专业");
            } else {
                selectedTags.remove("专业");
            }
        }
        // Runs after every change so the button state always tracks the current count.
        updateConfirmButton();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_addtag) {
            LoadingManager.show(this, null);
            // Checking 游戏 and then 影视 gives "游戏;影视", in checking order.
            final String tags = String.join(";", selectedTags);
            final RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
            final Map params = new HashMap<>();
            params.put("id", UserSession.userId);
            params.put("tag", tags);
            RequestHelper.post(this, callbackHolder, params, ServerUrls.updateTagsUrl, "CXC_AddTag");
            callbackHolder.callback = new BaseCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        final int code = jsonObject.optInt("code");
                        // Navigation goes through handler message 0 rather than starting
                        // activities here. Any other code only ends in the loading dialog being
                        // dismissed.
                        if (code == 200) {
                            handler.sendEmptyMessage(0);
                        }
                    } catch (JSONException e) {
                        LogUtils.e("CXC_AddTag", "JSONException: " + e.getMessage());
                    }
                }

                @Override
                public void onFinish() {
                    LoadingManager.dismiss();
                }
            };
            return;
        }
        // Reached for any click whose view is not the confirm button.
        ToastUtils.shortMessage(this, "至少选择两项", false);
    }
}
