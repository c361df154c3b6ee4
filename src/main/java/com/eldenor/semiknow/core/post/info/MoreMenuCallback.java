/*
 * Bottom popup of actions for the post on the post page: share to a WeChat chat or timeline, copy
 * a share code, report, and delete for the post's author. onCreate looks up the views of
 * pop_post_info_tool and wires one click listener per action. Each action first drops fast repeat
 * clicks, then closes this popup, then reads the post's data from the owning PostInfoActivity:
 * postId, title, remark, postType, authorUserId and wxApi. Deleting asks for confirmation in a
 * second popup before the delete request is posted.
 */
package com.eldenor.semiknow.core.post.info;

import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.RequestHelper;
import app.dialog.LoadingManager;
import app.nav.NavUtils;
import com.lxj.xpopup.XPopup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.ClickUtils;
import com.eldenor.semiknow.utils.ClipboardUtils;
import com.eldenor.semiknow.utils.PasswordUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.PopupBottomPaddingView;
import com.eldenor.semiknow.view.PopupCenterConfirmView;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 操作帖子弹窗
 */
class MoreMenuCallback extends PopupBottomPaddingView {

    /**
     * The activity is kept because every action reads the post from it and uses it as the Context
     * for toasts, the clipboard and the follow-up popups.
     */
    public MoreMenuCallback(PostInfoActivity owner, Context context) {
        super(context);
        this.owner = owner;
    }

    public final PostInfoActivity owner;

    @Override
    public int getImplLayoutId() {
        // Every id that onCreate looks up must exist in this layout.
        return R.layout.pop_post_info_tool;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatImageView exit_popup = findViewById(R.id.exit_post_info_tool_pop);
        AppCompatTextView wxFriendShare_popup = findViewById(R.id.wxFriend_post_info_tool_pop);
        AppCompatTextView wxCircleShare_popup = findViewById(R.id.wxCircle_post_info_tool_pop);
        AppCompatTextView password_popup = findViewById(R.id.password_post_info_tool_pop);
        AppCompatTextView report_popup = findViewById(R.id.report_post_info_tool_pop);
        // Delete starts out not visible in the layout unless the author check below shows it.
        AppCompatTextView delete_popup = findViewById(R.id.delete_post_info_tool_pop);

        // Delete becomes visible only here. TextUtils.equals treats two nulls as equal, so a null
        // userId with a null authorUserId also shows it.
        if(TextUtils.equals(UserSession.userId, owner.authorUserId)) {
            delete_popup.setVisibility(View.VISIBLE);
        }

        wxFriendShare_popup.setOnClickListener(view -> {
            // A true result from isFastClick(true) means the click is ignored. Every action below
            // uses the same guard.
            if(ClickUtils.isFastClick(true)){
                return;
            }
            // Each share action closes this popup before it builds the request, so a slow bitmap
            // decode or SDK call does not keep the menu on screen.
            dismiss();
            //创建一个WXWebpageObject对象，用于封装要分享的Url网页的url地址。
            WXWebpageObject webpage = new WXWebpageObject();
            // Only postId goes into the link. The title, description and thumbnail travel in the
            // message itself.
            webpage.webpageUrl = "https://share.example/#/postDetail?postId=" + owner.postId;
            //用WXWebpageObject对象初始化一个WXMediaMessage对象。
            WXMediaMessage msg = new WXMediaMessage(webpage);
            //设置Title
            msg.title = owner.title;
            // For postType 2 no description is set, so the shared card shows only the title and
            // thumbnail.
            if (owner.postType != 2) {
                msg.description = owner.remark;
            }
            // The thumbnail is the same app resource for every post and is decoded again on each
            // click.
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.indeep_desktop);
            msg.setThumbImage(thumb);
            //构造一个Req发送消息。
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = BaseUtils.buildTransaction("webpage");
            //填入上面所构造的WXMediaMessage对象。
            req.message = msg;
            //SendMessageToWX.Req.WXSceneSession——分享到微信好友。SendMessageToWX.Req.WXSceneTimeline——分享到微信朋友圈。
            req.scene = SendMessageToWX.Req.WXSceneSession;
            //调用api接口发送数据到微信。
            owner.wxApi.sendReq(req);
        });

        // Built the same way as the friend share above. Only the scene differs: WXSceneTimeline
        // instead of WXSceneSession.
        wxCircleShare_popup.setOnClickListener(view -> {
            if(ClickUtils.isFastClick(true)){
                return;
            }
            dismiss();
            //创建一个WXWebpageObject对象，用于封装要分享的Url网页的url地址。
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "https://share.example/#/postDetail?postId=" + owner.postId;
            //用WXWebpageObject对象初始化一个WXMediaMessage对象。
            WXMediaMessage msg = new WXMediaMessage(webpage);
            //设置Title
            msg.title = owner.title;
            if (owner.postType != 2) {
                msg.description = owner.remark;
            }
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.indeep_desktop);
            msg.setThumbImage(thumb);
            //构造一个Req发送消息。
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = BaseUtils.buildTransaction("webpage");
            //填入上面所构造的WXMediaMessage对象。
            req.message = msg;
            //SendMessageToWX.Req.WXSceneSession——分享到微信好友。SendMessageToWX.Req.WXSceneTimeline——分享到微信朋友圈。
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            //调用api接口发送数据到微信。
            owner.wxApi.sendReq(req);
        });

        password_popup.setOnClickListener(view -> {
            if(ClickUtils.isFastClick(true)){
                return;
            }
            dismiss();
            // The same password value goes into both the clipboard text and the popup's content,
            // wrapped in the same fixed markers, so the text the user sees matches the text that
            // was copied.
            String password = PasswordUtils.sendPassword(owner.postId);
            String title = owner.title;
            boolean allow = ClipboardUtils.copyToClipboard(owner, "复制口令：" + "@#zhiban./[" + password + "]" + "在知半APP中查看内容【" + title + "】");
            // A false result means the copy was refused. The user gets a toast pointing to the
            // clipboard permission, and no popup opens.
            if (!allow) {
                ToastUtils.shortMessage(owner, "权限已禁止，可在设置中开启剪切板权限", false);
            } else {
                // The popup opens only after a successful copy. Both its close icon and its
                // confirm button just dismiss it.
                new XPopup.Builder(owner).asCustom(
                        new CenterPopupView(owner) {
                            @Override
                            public int getImplLayoutId() {
                                return R.layout.pop_password_send;
                            }

                            @Override
                            public void onCreate() {
                                super.onCreate();
                                AppCompatImageView exit_popup = findViewById(R.id.exit_password_send_pop);
                                AppCompatTextView content_popup = findViewById(R.id.content_password_send_pop);
                                AppCompatButton confirm_popup = findViewById(R.id.confirm_password_send_pop);
                                // Shows the bare code with its markers, without the surrounding
                                // prompt text and title that went to the clipboard.
                                content_popup.setText("@#zhiban./[" + password + "]");
                                exit_popup.setOnClickListener(view -> dismiss());
                                confirm_popup.setOnClickListener(view -> dismiss());
                            }
                        }).show();
            }
        });

        //举报
        report_popup.setOnClickListener(view -> {
            if(ClickUtils.isFastClick(true)){
                return;
            }
            dismiss();
            // Passes postId and authorUserId with both middle arguments null.
            NavUtils.openReport(owner, owner.postId, owner.authorUserId, null,  null, 2);
        });

        //删除
        delete_popup.setOnClickListener(view -> {
            if(ClickUtils.isFastClick(true)){
                return;
            }
            dismiss();
            // 确定 starts the delete request. 取消 only closes the confirmation, so nothing is sent.
            new XPopup.Builder(owner).asCustom(new PopupCenterConfirmView(owner,"提示", "确认要删除吗？").addStartItemClickListener("确定",view2 -> {
                // The loading dialog is shown before the request starts. It stays up until the
                // callback's onFinish dismisses it.
                LoadingManager.show(owner, null);
                //删除帖子请求参数
                RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
                Map<String, Object> params = new HashMap<>();
                params.put("id", owner.postId);
                // Lambdas keep the enclosing this, so the request receives this MoreMenuCallback
                // popup (already dismissed), not the activity. The only parameter is the post id
                // under the key "id".
                RequestHelper.post(this, holder, params, ServerUrls.deletePostContentUrl, "CXC_PostInfo");
                // DeletePostCallback reaches the activity through owner and dismisses
                // the loading dialog in onFinish.
                holder.callback = new DeletePostCallback(owner);
            }).addEndItemClickListener("取消", BasePopupView::dismiss)).show();
        });

        // The close icon only dismisses the popup. It has no fast-click guard.
        exit_popup.setOnClickListener(view -> dismiss());

    }
}
