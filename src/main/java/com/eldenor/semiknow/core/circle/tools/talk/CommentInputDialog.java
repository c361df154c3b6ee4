/*
 * Bottom popup with a text field that posts a new comment or reply on activity.talkId and passes
 * the server's answer to CommentSendCallback. The positions are read from activity.commentList
 * only when send is tapped, so they index the list as it is at that moment. A loading indicator is
 * shown before each request and the callback hides it when the request finishes; the popup closes
 * only when the callback sees a successful post.
 */
package com.eldenor.semiknow.core.circle.tools.talk;

import app.http.RequestHelper;

import android.content.Context;
import android.text.Editable;

import androidx.appcompat.widget.AppCompatImageView;

import app.endpoints.ServerUrls;

import app.dialog.LoadingManager;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.StringUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.PopupBottomPaddingView;

import java.util.HashMap;
import java.util.Map;

class CommentInputDialog extends PopupBottomPaddingView {
    public final int type;//1:发布一级评论 2:回复一级评论 3:回复二级评论
    public final CircleTalkInfoActivity activity;
    public final int groupPosition, childPosition;

    public CommentInputDialog(CircleTalkInfoActivity activity, Context context, int type, int groupPosition, int childPosition) {
        super(context);
        this.activity = activity;
        this.type = type;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.pop_comment_circle_talk_dialog;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FixedLineHeightEditText input = findViewById(R.id.input_dialog_comment_circle_talk_pop);
        AppCompatImageView send = findViewById(R.id.send_dialog_comment_circle_talk_pop);
        EditTextUtils.setEditTextInputSpace(input, 273);
        send.setOnClickListener(v -> {
            Editable editable = input.getText();
            // A null Editable ignores the tap without any message.
            if (editable == null) {
                return;
            }
            //获取输入框的文本
            String content = editable.toString();
            //输入内容去掉空白后不为空就发送评论
            if (!StringUtils.isNullOrTrimEmpty(content)) {
                //发布评论
                LoadingManager.show(activity, null);
                // 创建回调对象
                RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
                // 构造请求参数
                Map<String, Object> map = new HashMap<>();
                // 请求体中添加参数
                map.put("slipId", activity.talkId);//动态id
                map.put("content", content);//评论内容
                // Type 1 adds no commentId; only types 2 and 3 name the comment or reply being
                // answered.
                switch (type) {
                    case 1:
                        //默认是发布一级评论
                        break;
                    case 2:
                        //是一级评论回复
                        map.put("commentId", activity.commentList.get(groupPosition).getId());//回复评论id
                        break;
                    case 3:
                        //是二级评论回复
                        map.put("commentId", activity.commentList.get(groupPosition).getReplyList().get(childPosition).getId());//回复评论id
                        break;
                }
                // 发送请求
                RequestHelper.post(CommentInputDialog.this, holder, map, ServerUrls.slipCommentAddUrl, "CXC_CircleTalkInfo");
                // 设置回调处理
                holder.callback = new CommentSendCallback(this,type,content,groupPosition,childPosition);
            } else {
                // Empty or whitespace-only input shows a toast and sends nothing, and the loading
                // indicator is never shown.
                ToastUtils.shortMessage(activity, "评论内容不能为空", false);
            }
        });
    }

}
