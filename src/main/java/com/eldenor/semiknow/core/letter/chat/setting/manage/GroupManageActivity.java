/*
 * Shows and edits a chat group's management settings: the invite-way choice and a list of up to
 * three managers. Every onResume posts the group id to the group info endpoint. A 200 reply fills
 * identity, banInvite and managers, and message 0 then makes handleMessage attach click listeners
 * and redraw. The invite items post the chosen banInvite value and flip the two check icons on
 * success, the add button opens GroupUserChangeActivity, and each remove button kicks the manager
 * in its slot. A successful kick drops that manager from the list, and message 1 redraws only the
 * member rows through refreshMembers.
 */
package com.eldenor.semiknow.core.letter.chat.setting.manage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.GroupManageBean;
import com.eldenor.semiknow.core.letter.chat.setting.user.GroupUserChangeActivity;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.TopBar;

import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupManageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set from data.identity on each load; 0 shows the manager section in handleMessage and any
     * other value hides it.
     */
    public int identity;
    /**
     * Set from data.banInvite on each load and read only when message 0 is handled; the invite
     * taps change the icons but not this field.
     */
    public int banInvite;
    public String groupId;
    /**
     * Managers in display order: indexes 0, 1 and 2 feed the one, two and three slots drawn by
     * refreshMembers.
     */
    public final List<GroupManageBean> managers = new ArrayList<>();
    /**
     * One-element array reused by every removal to carry the target imId as the imIds parameter,
     * so each kick sends exactly one id.
     */
    public final String[] imIds = new String[1];

    public LinearLayout inviteHaveItem;
    public AppCompatImageView inviteHaveIcon;
    public LinearLayout inviteNoneItem;
    public AppCompatImageView inviteNoneIcon;

    public AppCompatTextView userItemTop;
    public LinearLayout userItemBottom;

    /**
     * Each manager has a small head at the top and a bottom row holding a head, a name and a
     * remove button; refreshMembers shows as many of each as there are managers.
     */
    public AppCompatImageView headOneTop;
    public AppCompatImageView headTwoTop;
    public AppCompatImageView headThreeTop;

    public LinearLayout userOneLin;
    public LinearLayout userTwoLin;
    public LinearLayout userThreeLin;

    public AppCompatImageView headOneBottom;
    public AppCompatImageView headTwoBottom;
    public AppCompatImageView headThreeBottom;

    public AppCompatTextView nameOneBottom;
    public AppCompatTextView nameTwoBottom;
    public AppCompatTextView nameThreeBottom;

    public AppCompatImageView manageAdd;

    public AppCompatTextView removeOneBottom;
    public AppCompatTextView removeTwoBottom;
    public AppCompatTextView removeThreeBottom;

    public AppCompatTextView lineOne;
    public AppCompatTextView lineTwoText;
    public AppCompatTextView lineThreeText;

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_group_manage);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_group_manage, topBar, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume covers the first showing, since onCreate does not load. It
        // also refreshes the list after returning from GroupUserChangeActivity.
        loadGroupManage();
    }

    private void loadGroupManage() {
        // The loading dialog is dismissed in onFinish.
        LoadingManager.show(this, null);

        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();

        Map<String, Object> params = new HashMap<>();

        params.put("groupId", groupId);

        RequestHelper.post(this, holder, params, ServerUrls.chatGroupInfoUrl, "CXC_GroupManage");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    int code = jsonObject.optInt("code");
                    // A non-200 code, or a missing content or data object, sends no message. The
                    // screen then keeps its previous state, and on the first load no listeners get
                    // attached.
                    if (code == 200) {
                        JSONObject content = jsonObject.optJSONObject("content");
                        if (content != null) {
                            JSONObject data = content.optJSONObject("data");
                            if (data != null) {
                                // optInt gives 0 when a key is absent, which handleMessage treats
                                // the same as identity 0 and banInvite 0.
                                identity = data.optInt("identity");
                                banInvite = data.optInt("banInvite");

                                JSONArray managerMembers = data.optJSONArray("managerMembers");
                                // A missing managerMembers array leaves the list as it was. It is
                                // cleared and rebuilt whenever the server sends an array, even an
                                // empty one.
                                if (managerMembers != null) {
                                    managers.clear();

                                    for (int i = 0; i < managerMembers.length(); i++) {
                                        GroupManageBean groupManageBean = new GroupManageBean();

                                        // Each entry's username, avatar and imId go into a new
                                        // bean; optString yields an empty string for a missing
                                        // key.
                                        groupManageBean.setUsername(managerMembers.optJSONObject(i).optString("username"));
                                        groupManageBean.setAvatar(managerMembers.optJSONObject(i).optString("avatar"));
                                        groupManageBean.setImId(managerMembers.optJSONObject(i).optString("imId"));

                                        managers.add(groupManageBean);
                                    }
                                }

                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_GroupManage", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    private void initViews() {
        inviteHaveItem = findViewById(R.id.inviteHaveItem_group_manage);
        inviteHaveIcon = findViewById(R.id.inviteHaveIcon_group_manage);
        inviteNoneItem = findViewById(R.id.inviteNoneItem_group_manage);
        inviteNoneIcon = findViewById(R.id.inviteNoneIcon_group_manage);

        userItemTop = findViewById(R.id.userItemTop_group_manage);
        userItemBottom = findViewById(R.id.userItemBottom_group_manage);

        headOneTop = findViewById(R.id.headOneTop_group_manage);
        headTwoTop = findViewById(R.id.headTwoTop_group_manage);
        headThreeTop = findViewById(R.id.headThreeTop_group_manage);

        userOneLin = findViewById(R.id.userOneLin_group_manage);
        userTwoLin = findViewById(R.id.userTwoLin_group_manage);
        userThreeLin = findViewById(R.id.userThreeLin_group_manage);

        headOneBottom = findViewById(R.id.headOneBottom_group_manage);
        headTwoBottom = findViewById(R.id.headTwoBottom_group_manage);
        headThreeBottom = findViewById(R.id.headThreeBottom_group_manage);

        nameOneBottom = findViewById(R.id.nameOneBottom_group_manage);
        nameTwoBottom = findViewById(R.id.nameTwoBottom_group_manage);
        nameThreeBottom = findViewById(R.id.nameThreeBottom_group_manage);

        manageAdd = findViewById(R.id.manageAdd_group_manage);

        removeOneBottom = findViewById(R.id.removeOneBottom_group_manage);
        removeTwoBottom = findViewById(R.id.removeTwoBottom_group_manage);
        removeThreeBottom = findViewById(R.id.removeThreeBottom_group_manage);

        lineOne = findViewById(R.id.lineOne_group_manage);
        lineTwoText = findViewById(R.id.lineTwo_group_manage);
        lineThreeText = findViewById(R.id.lineThree_group_manage);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_manage);

        edgeToEdge();

        // The group id comes from the toUserImId extra. onCreate runs before onResume, so both it
        // and the views are set by the time loadGroupManage first runs.
        groupId = getIntent().getStringExtra("toUserImId");

        initViews();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 0: group data loaded, 1: a manager was removed
        switch (msg.what) {
            // Listeners are attached only after data arrives, so the items do nothing before the
            // first successful load; later loads just set the same listener again.
            case 0: {
                refreshMembers();

                inviteHaveItem.setOnClickListener(this);
                inviteNoneItem.setOnClickListener(this);

                manageAdd.setOnClickListener(this);

                removeOneBottom.setOnClickListener(this);
                removeTwoBottom.setOnClickListener(this);
                removeThreeBottom.setOnClickListener(this);

                // banInvite 0 checks the none item and any other value checks the have item; for
                // example, a reply with banInvite 1 makes inviteHaveIcon visible.
                if (banInvite == 0) {
                    inviteHaveIcon.setVisibility(View.INVISIBLE);
                    inviteNoneIcon.setVisibility(View.VISIBLE);
                } else {
                    inviteHaveIcon.setVisibility(View.VISIBLE);
                    inviteNoneIcon.setVisibility(View.INVISIBLE);
                }

                if (identity == 0) {
                    userItemTop.setVisibility(View.VISIBLE);
                    userItemBottom.setVisibility(View.VISIBLE);
                } else {
                    userItemTop.setVisibility(View.GONE);
                    userItemBottom.setVisibility(View.GONE);
                }

                break;
            }

            // A removal changes only the manager list, so the invite icons and the section's
            // visibility are left as they are.
            case 1: {
                refreshMembers();

                break;
            }
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The two invite items send banInvite 1 and 0 respectively, with no loading dialog and an
        // empty onFinish. The icons switch only on a 200 reply, so any other result leaves the
        // previous choice displayed.
        if (id == R.id.inviteHaveItem_group_manage) {
            RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();

            Map<String, Object> params = new HashMap<>();

            params.put("groupId", groupId);
            params.put("banInvite", 1);

            RequestHelper.post(this, holder, params, ServerUrls.chatSetInviteWayUrl, "CXC_GroupManage");
            holder.callback = new BaseCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        int code = jsonObject.optInt("code");

                        if (code == 200) {
                            inviteHaveIcon.setVisibility(View.VISIBLE);
                            inviteNoneIcon.setVisibility(View.INVISIBLE);
                        }
                    } catch (JSONException e) {
                        LogUtils.e("CXC_GroupManage", "JSONException: " + e.getMessage());
                    }
                }

                @Override
                public void onFinish() {}
            };
        }

        else if (id == R.id.inviteNoneItem_group_manage) {
            // Mirrors the branch above, but sends banInvite 0 and checks the none item on success.
            RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();

            Map<String, Object> params = new HashMap<>();

            params.put("groupId", groupId);
            params.put("banInvite", 0);

            RequestHelper.post(this, holder, params, ServerUrls.chatSetInviteWayUrl, "CXC_GroupManage");
            holder.callback = new BaseCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        int code = jsonObject.optInt("code");

                        if (code == 200) {
                            inviteHaveIcon.setVisibility(View.INVISIBLE);
                            inviteNoneIcon.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        LogUtils.e("CXC_GroupManage", "JSONException: " + e.getMessage());
                    }
                }

                @Override
                public void onFinish() {}
            };
        }

        else if (id == R.id.manageAdd_group_manage) {
            // change 2 is passed to GroupUserChangeActivity as is; any change made there shows up
            // when onResume reloads on return.
            Intent intent = new Intent(GroupManageActivity.this, GroupUserChangeActivity.class);
            intent.putExtra("toUserImId", groupId);
            intent.putExtra("change", 2);
            startActivity(intent);
        }

        else if (id == R.id.removeOneBottom_group_manage) {
            // Each remove button is tied to a fixed index, and the kick is sent only when
            // BaseUtils.isNotifyItem accepts that list and index.
            if (BaseUtils.isNotifyItem(managers, 0)) {
                removeMember(0);
            }
        }

        else if (id == R.id.removeTwoBottom_group_manage) {
            if (BaseUtils.isNotifyItem(managers, 1)) {
                removeMember(1);
            }
        }

        else if (id == R.id.removeThreeBottom_group_manage) {
            if (BaseUtils.isNotifyItem(managers, 2)) {
                removeMember(2);
            }
        }
    }

    /**
     * Kicks the manager at position by posting the group id and a one-element imIds array to the
     * kick endpoint. position must be a valid index, which the click handlers check first. The
     * target is held as an object, so the success handler removes that same manager. A non-200
     * reply shows the server message and leaves the list unchanged, and no loading dialog is
     * shown.
     */
    public final void removeMember(int position) {
        final GroupManageBean target = managers.get(position);
        imIds[0] = target.getImId();

        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();

        Map<String, Object> params = new HashMap<>();

        params.put("groupId", groupId);
        // The same imIds array goes into params on every call, and its single slot is overwritten
        // by the next removal.
        params.put("imIds", imIds);

        RequestHelper.post(this, holder, params, ServerUrls.chatKickOutGroupManagerUrl, "CXC_GroupManage");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");

                    if (code == 200) {
                        // Removing the tapped manager shifts later managers down one slot, and
                        // refreshMembers redraws them. For example, removing slot 0 of three moves
                        // the second manager into slot 0 and the third into slot 1.
                        managers.remove(target);

                        handler.sendEmptyMessage(1);
                    } else {
                        ToastUtils.shortMessage(GroupManageActivity.this, message, false);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_GroupManage", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {

            }
        };
    }

    /**
     * Redraws the manager slots from managers.size(). Slots up to the size are shown and filled
     * with avatar and name, and the rest are hidden. The add button shows for 0 to 2 managers and
     * hides at 3. A size above three matches no case and leaves every view as it was.
     */
    public final void refreshMembers() {
        switch (managers.size()) {
            case 0: {
                headOneTop.setVisibility(View.GONE);
                headTwoTop.setVisibility(View.GONE);
                headThreeTop.setVisibility(View.GONE);
                manageAdd.setVisibility(View.VISIBLE);
                userOneLin.setVisibility(View.GONE);
                userTwoLin.setVisibility(View.GONE);
                userThreeLin.setVisibility(View.GONE);
                lineOne.setVisibility(View.GONE);
                lineTwoText.setVisibility(View.GONE);
                lineThreeText.setVisibility(View.GONE);

                break;
            }
            case 1: {
                headOneTop.setVisibility(View.VISIBLE);
                headTwoTop.setVisibility(View.GONE);
                headThreeTop.setVisibility(View.GONE);
                manageAdd.setVisibility(View.VISIBLE);
                userOneLin.setVisibility(View.VISIBLE);
                userTwoLin.setVisibility(View.GONE);
                userThreeLin.setVisibility(View.GONE);
                lineOne.setVisibility(View.VISIBLE);
                lineTwoText.setVisibility(View.GONE);
                lineThreeText.setVisibility(View.GONE);

                // An empty avatar skips both loads, so the two image views keep whatever they
                // showed before. When present, the same avatar goes into the top head and the
                // bottom-row head.
                if (!TextUtils.isEmpty(managers.get(0).getAvatar())) {
                    Glide.with(getApplicationContext()).load(managers.get(0).getAvatar())
                            .apply(GlideOptionsUtils.CircleImageOptions())
                            .into(headOneTop);

                    Glide.with(getApplicationContext()).load(managers.get(0).getAvatar())
                            .apply(GlideOptionsUtils.CircleImageOptions())
                            .into(headOneBottom);
                }

                nameOneBottom.setText(managers.get(0).getUsername());

                break;
            }
            case 2: {
                headOneTop.setVisibility(View.VISIBLE);
                headTwoTop.setVisibility(View.VISIBLE);
                headThreeTop.setVisibility(View.GONE);
                manageAdd.setVisibility(View.VISIBLE);
                userOneLin.setVisibility(View.VISIBLE);
                userTwoLin.setVisibility(View.VISIBLE);
                userThreeLin.setVisibility(View.GONE);
                lineOne.setVisibility(View.VISIBLE);
                lineTwoText.setVisibility(View.VISIBLE);
                lineThreeText.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(managers.get(0).getAvatar())) {
                    Glide.with(getApplicationContext()).load(managers.get(0).getAvatar())
                            .apply(GlideOptionsUtils.CircleImageOptions())
                            .into(headOneTop);

                    Glide.with(getApplicationContext()).load(managers.get(0).getAvatar())
                            .apply(GlideOptionsUtils.CircleImageOptions())
                            .into(headOneBottom);
                }

                if (!TextUtils.isEmpty(managers.get(1).getAvatar())) {
                    Glide.with(getApplicationContext()).load(managers.get(1).getAvatar())
                            .apply(GlideOptionsUtils.CircleImageOptions())
                            .into(headTwoTop);

                    Glide.with(getApplicationContext()).load(managers.get(1).getAvatar())
                            .apply(GlideOptionsUtils.CircleImageOptions())
                            .into(headTwoBottom);
                }

                nameOneBottom.setText(managers.get(0).getUsername());
                nameTwoBottom.setText(managers.get(1).getUsername());

                break;
            }
            // With three managers every slot is used and manageAdd is hidden; removing one from
            // here drops back to case 2, which shows the add button again.
            case 3: {
                headOneTop.setVisibility(View.VISIBLE);
                headTwoTop.setVisibility(View.VISIBLE);
                headThreeTop.setVisibility(View.VISIBLE);
                manageAdd.setVisibility(View.GONE);
                userOneLin.setVisibility(View.VISIBLE);
                userTwoLin.setVisibility(View.VISIBLE);
                userThreeLin.setVisibility(View.VISIBLE);
                lineOne.setVisibility(View.VISIBLE);
                lineTwoText.setVisibility(View.VISIBLE);
                lineThreeText.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(managers.get(0).getAvatar())) {
                    Glide.with(getApplicationContext()).load(managers.get(0).getAvatar())
                            .apply(GlideOptionsUtils.CircleImageOptions())
                            .into(headOneTop);

                    Glide.with(getApplicationContext()).load(managers.get(0).getAvatar())
                            .apply(GlideOptionsUtils.CircleImageOptions())
                            .into(headOneBottom);
                }

                if (!TextUtils.isEmpty(managers.get(1).getAvatar())) {
                    Glide.with(getApplicationContext()).load(managers.get(1).getAvatar())
                            .apply(GlideOptionsUtils.CircleImageOptions())
                            .into(headTwoTop);

                    Glide.with(getApplicationContext()).load(managers.get(1).getAvatar())
                            .apply(GlideOptionsUtils.CircleImageOptions())
                            .into(headTwoBottom);
                }

                if (!TextUtils.isEmpty(managers.get(2).getAvatar())) {
                    Glide.with(getApplicationContext()).load(managers.get(2).getAvatar())
                            .apply(GlideOptionsUtils.CircleImageOptions())
                            .into(headThreeTop);

                    Glide.with(getApplicationContext()).load(managers.get(2).getAvatar())
                            .apply(GlideOptionsUtils.CircleImageOptions())
                            .into(headThreeBottom);
                }

                nameOneBottom.setText(managers.get(0).getUsername());
                nameTwoBottom.setText(managers.get(1).getUsername());
                nameThreeBottom.setText(managers.get(2).getUsername());

                break;
            }
        }
    }
}
