/*
 * Lets the user edit a course table name of up to maxLength characters, shows a live counter and
 * returns the name to the caller. The current name arrives in the content extra. initViews
 * registers a watcher that mirrors every edit into content and the counter, then message 0 puts
 * the starting name into the field. The top bar's confirm button calls submit, which rejects a
 * blank name and otherwise sends message 1 to finish with content in the result.
 */
package com.eldenor.semiknow.core.circle.tools.course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.StringUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.TopBar;
import androidx.core.content.ContextCompat;

public class CircleCourseTitleActivity extends BaseActivity {

    /**
     * Mirrors the edit field after each change. It is null when the starting intent has no content
     * extra, and TextUtils.isEmpty in case 0 and in updateCount treats that as empty.
     */
    public String content = "";  // 数据
    public final int maxLength = 20;  // 最大字符数

    public FixedLineHeightEditText titleEditText;  // 文本编辑框
    public AppCompatTextView countText;  // 字符计数

    // 初始化有关布局控件
    private void initViews(){
        // 初始化控件
        titleEditText = findViewById(R.id.editText_title_course_circle);
        countText = findViewById(R.id.number_title_course_circle);

        EditTextUtils.setEditTextInputSpace(titleEditText,maxLength);  // 使用工具类限制输入空格

        // 设置 EditText 监听器来获取输入内容，并实时显示字数
        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                content = s.toString();  // 更新内容变量

                // 更新字数
                updateCount();
            }
        });

        // 初始化字数与内容
        handler.sendEmptyMessage(0);
    }

    // 更新字数
    private void updateCount() {
        String text = String.format("0/%s",maxLength);  // 字数文本

        if(TextUtils.isEmpty(content)){  // 内容为空
            countText.setTextColor(ContextCompat.getColor(this,R.color.fontColor_black3));
            countText.setText(text);
        }else{  // 内容不为空
            int length = content.length();  // 获取字符长度
            text = String.format("%s/%s",length,maxLength);  // 更新字数文本

            // Counts the UTF-16 characters of content; from 15 out of 20 upward the counter
            // switches to the warning color, e.g. "15/20".
            if(length >= 15){  // 超过一定长度
                countText.setTextColor(ContextCompat.getColor(this,R.color.warn));
            } else{
                countText.setTextColor(ContextCompat.getColor(this,R.color.fontColor_black3));
            }

            countText.setText(text);  // 显示字数
        }
    }

    public void edgeToEdge() {
        // 初始化顶部栏
        TopBar topBar = findViewById(R.id.topBar_title_course_circle);
        topBar.setLeftArrowListener(this);
        topBar.setRightCustomListener("确定",R.dimen.fixedSize_title,R.color.generic_theme,view -> {
            submit();
        });

        // 边到边布局
        applyInsetsToTopBarAssist(R.id.edgeToEdge_title_course_circle,topBar,false);
    }

    // 处理消息
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what){
            // 0 初始化显示intent传递的数据
            case 0 :
                countText.setText(String.format("0/%s",maxLength));  // 设置字数文本

                // Setting the text also fires afterTextChanged, which copies it back into content
                // and updates the counter.
                if(!TextUtils.isEmpty(content)){  // 内容不为空则更新字符计数
                    titleEditText.setText(content);

                    updateCount();
                }
                break;

            // 1 返回结果
            case 1 :
                finishWithResult();
                break;
        }
        return false;
    }

    public final void submit() {
        // A name made only of whitespace counts as empty and shows a toast instead of returning.
        if(StringUtils.isNullOrTrimEmpty(content)){  // 警告不能为空
            ToastUtils.shortMessage(this,"课表名称不能为空",false);
            return;
        }
        handler.sendEmptyMessage(1);
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("content", content); // 返回内容变量
        // Uses result code 1 with the name in the content extra, so the caller has to check for
        // code 1.
        setResult(1, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_tools_course_title);

        // 边到边布局
        edgeToEdge();

        // 获取传递的数据
        Intent intent = getIntent();
        // Read before initViews, so message 0 finds the starting name.
        content = intent.getStringExtra("content");  // 内容赋值

        initViews();
    }
}
