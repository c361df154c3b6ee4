package com.eldenor.semiknow.core.controller;

import app.endpoints.ServerUrls;
import app.http.RequestHelper;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;
import com.lxj.xpopup.core.BubbleAttachPopupView;

import java.util.HashMap;

/**
 * page must be set before the popup is shown, because both click handlers dereference it.
 */
class LetterPage$2 extends BubbleAttachPopupView {
     public LetterPage page;

     @Override
     public boolean isShowUpToTarget() {
            return false;
        }

        @Override
        public int getImplLayoutId() {
            return R.layout.pop_letter_tool;
        }

        protected LetterPage$2() {
            super(null);
        }

        @Override
        public void onCreate() {
            super.onCreate();
            AppCompatTextView group = findViewById(R.id.group_letter_tool_pop);
            AppCompatTextView scan = findViewById(R.id.scan_letter_tool_pop);

            group.setVisibility(View.GONE);
            group.setOnClickListener(v -> {
                RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
                // Posts an empty form. The reply goes to CreateGroupCallback, whose onFinish
                // dismisses this popup.
                RequestHelper.post(this, holder, new HashMap<>(), ServerUrls.chatMaxNumUrl, LetterPage.TAG);
                holder.callback = new CreateGroupCallback(this);
            });
            scan.setOnClickListener(v -> {
                // The permission request is bound to the fragment, not to the popup, so the popup
                // can close straight away.
                LetterPage.openScan(page);
                dismiss();
            });
        }
    }
