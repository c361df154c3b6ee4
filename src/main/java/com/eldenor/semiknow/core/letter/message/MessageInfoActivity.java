/*
 * Shows the details of one message: a round avatar image, a title and the message text, all taken
 * from intent extras. onCreate reads the "image", "title" and "content" extras and then calls
 * initViews, which posts message 0; handleMessage then fills the views from those fields.
 */
package com.eldenor.semiknow.core.letter.message;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.view.TopBar;

public class MessageInfoActivity extends BaseActivity {
    public AppCompatImageView imageView;
    public AppCompatTextView titleView, contentView;

    public String imageUrl, title, content;

    public void edgeToEdge() {
        TopBar topBar = findViewById( R.id.topBar_message_info );
        topBar.setLeftArrowListener( this );
        applyInsetsToTopBarAssist( R.id.edgeToEdge_message_info, topBar, false );
    }

    private void initViews() {
        imageView = findViewById(R.id.image_message_info);
        titleView = findViewById(R.id.title_message_info);
        contentView = findViewById(R.id.content_message_info);
        // The views are filled in handleMessage, after the extras have already been stored in
        // onCreate.
        handler.sendEmptyMessage(0);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if(msg.what == 0) {
            // An empty or missing content leaves the text view as the layout defines it.
            if(!TextUtils.isEmpty(content)) {
                contentView.setText(content);
            }
            // The given title and image are used only when both are present; if either one is
            // missing, both are replaced by the system notice title and a fixed icon.
            if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(imageUrl)) {
                titleView.setText(title);
                Glide.with(getApplicationContext())
                        .load(imageUrl)
                        .apply(GlideOptionsUtils.CircleImageOptions())
                        .into(imageView);
            }
            else {
                titleView.setText("系统通知");
                Glide.with(getApplicationContext())
                        .load("https://assets.example/appAssets/system_icon.png")
                        .apply(GlideOptionsUtils.CircleImageOptions())
                        .into(imageView);
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_info);
        edgeToEdge();
        imageUrl = getIntent().getStringExtra("image");
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        initViews();
    }
}
