package com.eldenor.semiknow.core.post.info;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FriendShareAdapter;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.FriendBean;
import com.eldenor.semiknow.utils.ClickUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.PopupBottomPaddingView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Share popup of the post page. It lists the users the signed-in user follows (loaded once, then
 * taken from the page's cache); tapping a user picks or unpicks them. Send delivers the post card
 * (id, type, title, image, author) as a chat message to every picked user through the chat
 * service, then forwards the post, which closes this popup.
 */
class ShareMenuCallback extends PopupBottomPaddingView {

    public final PostInfoActivity owner;

    public ShareMenuCallback(PostInfoActivity owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.pop_post_share;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatImageView exitView = findViewById(R.id.exit_post_share_pop);
        RecyclerView recyclerView = findViewById(R.id.recyclerView_post_share_pop);
        AppCompatTextView sendView = findViewById(R.id.send_post_share_pop);

        // Messages go out through the chat service, which is bound the first time sharing opens.
        PostInfoActivity.bindGrayServiceFor(owner);

        recyclerView.setLayoutManager(new LinearLayoutManager(owner, RecyclerView.HORIZONTAL, false));
        FriendShareAdapter adapter = new FriendShareAdapter(owner, owner.selectedFriends);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((view, position, id, isSelect) -> {
            ((FriendBean) owner.selectedFriends.get(position)).setSelect(!isSelect);
            adapter.refreshItem(position);
        });
        // Type 1 clears earlier picks and refills the list from the follow list.
        owner.loadFriends(adapter, null, 1);

        sendView.setOnClickListener(view -> {
            if (ClickUtils.isFastClick(true)) {
                return;
            }
            String postInfo = buildPostCard();
            int sent = 0;
            for (Object o : owner.selectedFriends) {
                FriendBean friend = (FriendBean) o;
                if (friend.isSelect()) {
                    // Chat ids of single chats are the user id with the "APP" prefix.
                    owner.sendSharePostMessage("APP" + friend.getId(), friend.getName(), friend.getHead(), postInfo);
                    sent++;
                }
            }
            if (sent == 0) {
                ToastUtils.shortMessage(owner, "请选择要分享的好友", false);
                return;
            }
            owner.forwardPost();
        });
        exitView.setOnClickListener(view -> dismiss());
    }

    /**
     * The message body read by the chat list as a shared post.
     */
    private String buildPostCard() {
        JSONObject card = new JSONObject();
        try {
            card.put("id", owner.postId);
            card.put("type", owner.postType);
            card.put("title", TextUtils.isEmpty(owner.title) ? owner.remark : owner.title);
            String image = owner.imageUrls.isEmpty() ? owner.videoCover : (String) owner.imageUrls.get(0);
            card.put("imageUrl", image == null ? "" : image);
            card.put("username", owner.userName);
            card.put("avatar", owner.avatarUrl);
        } catch (JSONException e) {
            LogUtils.e("CXC_PostInfo", "JSONException: " + e.getMessage());
        }
        return card.toString();
    }
}
