/*
 * Lets the user pick one of three text sizes on a three-step seek bar, previewing each choice by
 * showing one group of three sample texts and hiding the other two groups. onCreate reads the
 * stored size into savedSize, then initViews wires the views and posts message 0. handleMessage
 * loads the avatar and moves the bar and previews to the stored size. Confirm saves a changed size
 * only after a restart prompt, then relaunches ControllerActivity in a fresh task.
 */
package com.eldenor.semiknow.core.mine.setting.font;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.core.ControllerActivity;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.SharedPreferenceUtils;
import com.eldenor.semiknow.view.PopupCenterConfirmView;

import app.endpoints.UserSession;
import com.lxj.xpopup.XPopup;

public class FontActivity extends BaseActivity implements View.OnClickListener {
    private AppCompatImageView headImage;
    private AppCompatTextView msgOne1Text;
    private AppCompatTextView msgTwo1Text;
    private AppCompatTextView msgThree1Text;
    private AppCompatTextView msgOne2Text;
    private AppCompatTextView msgTwo2Text;
    private AppCompatTextView msgThree2Text;

    private AppCompatTextView msgOne3Text;
    private AppCompatTextView msgTwo3Text;
    private AppCompatTextView msgThree3Text;


    private AppCompatSeekBar seekBar;

    //字号：0 为默认；进度0对应1，进度1对应0，进度2对应2
    private int currentSize;
    /**
     * Size stored when the page opened; confirm compares currentSize with it to decide whether
     * anything needs saving and a restart.
     */
    private int savedSize;


    /**
     * Must run after setContentView because every field here comes from findViewById; the avatar
     * load and the restore of savedSize are posted as message 0 and happen in handleMessage.
     */
    private void initViews() {

        AppCompatTextView confirmText = findViewById(R.id.confirm_font);
        AppCompatImageView backImage = findViewById(R.id.back_font);
        headImage = findViewById(R.id.head_font);

        msgOne1Text=findViewById(R.id.msgOne1_font);
        msgTwo1Text=findViewById(R.id.msgTwo1_font);
        msgThree1Text=findViewById(R.id.msgThree1_font);
        msgOne2Text=findViewById(R.id.msgOne2_font);
        msgTwo2Text=findViewById(R.id.msgTwo2_font);
        msgThree2Text=findViewById(R.id.msgThree2_font);
        msgOne3Text=findViewById(R.id.msgOne3_font);
        msgTwo3Text=findViewById(R.id.msgTwo3_font);
        msgThree3Text=findViewById(R.id.msgThree3_font);

        seekBar = findViewById(R.id.seekBar_font);

        confirmText.setOnClickListener(this);
        backImage.setOnClickListener(this);

        // Maps bar position to stored size: progress 0 gives size 1 and progress 1 gives the
        // default 0, so the default is the middle of the three steps.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Each case shows one preview group and hides the others with GONE; progress
                // outside 0 to 2 changes nothing. fromUser is ignored, so setProgress calls in
                // code also land here.
                switch (progress){
                    case 0:
                        currentSize=1;
                        msgOne1Text.setVisibility(View.VISIBLE);
                        msgTwo1Text.setVisibility(View.VISIBLE);
                        msgThree1Text.setVisibility(View.VISIBLE);

                        msgOne2Text.setVisibility(View.GONE);
                        msgTwo2Text.setVisibility(View.GONE);
                        msgThree2Text.setVisibility(View.GONE);

                        msgOne3Text.setVisibility(View.GONE);
                        msgTwo3Text.setVisibility(View.GONE);
                        msgThree3Text.setVisibility(View.GONE);
                        break;
                    case 1:
                        currentSize=0;
                        msgOne1Text.setVisibility(View.GONE);
                        msgTwo1Text.setVisibility(View.GONE);
                        msgThree1Text.setVisibility(View.GONE);

                        msgOne2Text.setVisibility(View.VISIBLE);
                        msgTwo2Text.setVisibility(View.VISIBLE);
                        msgThree2Text.setVisibility(View.VISIBLE);

                        msgOne3Text.setVisibility(View.GONE);
                        msgTwo3Text.setVisibility(View.GONE);
                        msgThree3Text.setVisibility(View.GONE);
                        break;
                    case 2:
                        currentSize=2;
                        msgOne1Text.setVisibility(View.GONE);
                        msgTwo1Text.setVisibility(View.GONE);
                        msgThree1Text.setVisibility(View.GONE);

                        msgOne2Text.setVisibility(View.GONE);
                        msgTwo2Text.setVisibility(View.GONE);
                        msgThree2Text.setVisibility(View.GONE);

                        msgOne3Text.setVisibility(View.VISIBLE);
                        msgTwo3Text.setVisibility(View.VISIBLE);
                        msgThree3Text.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        handler.sendEmptyMessage(0);

    }

    /**
     * Hands the root layout and the status-bar space view to the BaseActivity inset helper.
     */
    public void edgeToEdge(){
        Space statusBarHeightSpace = findViewById(R.id.space_font);
        applyInsetsWithAssist(R.id.edgeToEdge_font,statusBarHeightSpace,false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case 0:
                // An empty or null avatar skips the load; a failed load shows the default head
                // drawable, cropped to a circle by the shared Glide options.
                if (!TextUtils.isEmpty(UserSession.userAvatar)){
                    Glide.with(getApplicationContext())
                            .load(UserSession.userAvatar)
                            .error(R.drawable.png_generic_head_defalts)
                            .apply(GlideOptionsUtils.CircleImageOptions())
                            .into(headImage);
                }

                // Starting from the stored value means confirming without touching the bar counts
                // as no change.
                currentSize=savedSize;
                // Inverse of the listener mapping: size 0 goes to progress 1 and size 1 to
                // progress 0. A stored value outside 0 to 2 matches no case, so bar and previews
                // keep their layout state.
                switch (currentSize){
                    case 0:
                        // setProgress calls the listener only when the progress really changes, so
                        // visibility is also set here directly for a bar that already sits on this
                        // step.
                        seekBar.setProgress(1);
                        msgOne1Text.setVisibility(View.GONE);
                        msgTwo1Text.setVisibility(View.GONE);
                        msgThree1Text.setVisibility(View.GONE);

                        msgOne2Text.setVisibility(View.VISIBLE);
                        msgTwo2Text.setVisibility(View.VISIBLE);
                        msgThree2Text.setVisibility(View.VISIBLE);

                        msgOne3Text.setVisibility(View.GONE);
                        msgTwo3Text.setVisibility(View.GONE);
                        msgThree3Text.setVisibility(View.GONE);
                        break;
                    case 1:
                        seekBar.setProgress(0);
                        msgOne1Text.setVisibility(View.VISIBLE);
                        msgTwo1Text.setVisibility(View.VISIBLE);
                        msgThree1Text.setVisibility(View.VISIBLE);

                        msgOne2Text.setVisibility(View.GONE);
                        msgTwo2Text.setVisibility(View.GONE);
                        msgThree2Text.setVisibility(View.GONE);

                        msgOne3Text.setVisibility(View.GONE);
                        msgTwo3Text.setVisibility(View.GONE);
                        msgThree3Text.setVisibility(View.GONE);
                        break;
                    case 2:
                        seekBar.setProgress(2);
                        msgOne1Text.setVisibility(View.GONE);
                        msgTwo1Text.setVisibility(View.GONE);
                        msgThree1Text.setVisibility(View.GONE);

                        msgOne2Text.setVisibility(View.GONE);
                        msgTwo2Text.setVisibility(View.GONE);
                        msgThree2Text.setVisibility(View.GONE);

                        msgOne3Text.setVisibility(View.VISIBLE);
                        msgTwo3Text.setVisibility(View.VISIBLE);
                        msgThree3Text.setVisibility(View.VISIBLE);
                        break;
                }

                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // back_font leaves without saving whatever was selected; confirm_font saves only through
        // the restart prompt.
        int vid=v.getId();
        if (vid==R.id.back_font){
            finish();
        }else if (vid==R.id.confirm_font){
            // Example: stored size 0, bar dragged to progress 2, so currentSize is 2; the values
            // differ and the prompt opens. Dragging back to progress 1 gives 0 again and just
            // finishes.
            if (currentSize==savedSize){
                finish();
            }else {
                //提示 字号设置需要重启生效
                new XPopup.Builder(FontActivity.this).asCustom(
                        new PopupCenterConfirmView(FontActivity.this,"提示","字号设置需要重启生效")
                                .addStartItemClickListener("取消", popup -> {
                                    // Cancel only closes the prompt; the page stays open with the
                                    // chosen size selected and unsaved.
                                    popup.dismiss();
                                })
                                .addEndItemClickListener("确定",popup->{
                                    // The new size goes into both the stored preference and
                                    // UserSession before the relaunch.
                                    popup.dismiss();
                                    //保存至本地
                                    SharedPreferenceUtils.putInt(this,"word_size",currentSize);
                                    //保存至用户常量
                                    UserSession.wordSize=currentSize;
                                    //重启app 跳至首页
                                    Intent intent = new Intent(this, ControllerActivity.class);
                                    // NEW_TASK with CLEAR_TASK finishes every activity in the
                                    // current task and starts ControllerActivity as the root of a
                                    // new one, so no earlier screen stays on the back stack.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                })
                ).show();
            }
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font);
        // edgeToEdge and initViews both look up views, so they must follow setContentView.
        edgeToEdge();

        // Read before initViews so savedSize is set when the posted message is handled; with
        // nothing stored it is 0.
        savedSize= SharedPreferenceUtils.getInt(this,"word_size",0);

        initViews();
    }
}
