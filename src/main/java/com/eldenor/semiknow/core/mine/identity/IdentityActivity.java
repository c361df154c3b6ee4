/*
 * Shows the user's profile header and a three-column grid of three fixed identity badges, and lets
 * the user wear or remove one. The profile values and the currently worn id come from the
 * launching intent. The header is filled through a handler message. The grid is built from local
 * beans whose id and state are then overwritten, position by position, from the server list. The
 * wornId field drives the small badge beside the name through updateIcon and is reset on each
 * successful fetch. Tapping a badge opens a full-screen popup whose button posts a wear or remove
 * request and, on a 200 reply, fetches the list again.
 */
package com.eldenor.semiknow.core.mine.identity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.IdentityBean;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.NoneMode;
import com.eldenor.semiknow.view.TopBar;
import com.lxj.xpopup.impl.FullScreenPopupView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.IdentityAdapter;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import com.lzy.okgo.model.Response;
import com.lxj.xpopup.XPopup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份页面
 */
public class IdentityActivity extends BaseActivity implements IdentityAdapter.OnIdentityClickListener {

    public NoneMode noneModeView;               // 无数据/无网布局
    public AppCompatImageView headImage;        // 头像
    public RecyclerView recyclerView;           // 身份RecyclerView
    public AppCompatImageView identityIcon;     // 当前身份icon
    public AppCompatTextView nameText;          // 用户名
    public AppCompatTextView signText;          // 个性签名
    public IdentityAdapter adapter;             // 身份适配器
    /**
     * This same list is passed to the adapter, and onSuccess edits its entries in place before
     * calling adapter.refresh(). Position i here is matched to entry i of the server's data array,
     * so the order of the three beans must follow the server's order.
     */
    public final List<IdentityBean> identities = new ArrayList<>();    // 身份数据
    public String headUrl, userName, userSign;  // 从上一个Activity传来的数据
    /**
     * -1 means nothing is worn and selects the "none" branch of updateIcon. The values 1 to 3
     * select the three badge icons.
     */
    public int wornId = -1;                     // 正在佩戴哪个身份

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity);

        edgeToEdge();

        headUrl = getIntent().getStringExtra("userHead");
        userName = getIntent().getStringExtra("userName");
        userSign = getIntent().getStringExtra("userSign");
        // If the extra is absent, the default of -1 shows the empty badge until the fetch reports
        // otherwise.
        wornId = getIntent().getIntExtra("identity", -1);

        // The retry view must exist before the fetch starts, because both failure paths of
        // fetchIdentities call into noneModeView.
        initNoneView();

        initIdentityViews();

        // Started last, so that recyclerView, adapter and identityIcon are all assigned before any
        // callback touches them.
        fetchIdentities();
    }

    /**
     * 初始化无数据/无网布局
     */
    private void initNoneView() {
        noneModeView = findViewById(R.id.noneMode_identity);
        noneModeView.setNoneDataMode(R.drawable.png_none_mode_base, "什么都没有…");
        // Retry reruns the whole fetch, including the loading dialog and the success or failure
        // handling.
        noneModeView.setNoneIntentClick(v -> fetchIdentities()); // 重新请求数据
    }

    /**
     * 初始化资料头像，身份
     */
    private void initIdentityViews() {
        headImage = findViewById(R.id.head_identity);
        identityIcon = findViewById(R.id.identityIcon_identity);
        nameText = findViewById(R.id.name_identity);
        signText = findViewById(R.id.sign_identity);

        // The first two arguments are placeholders. The fetch overwrites each bean's id and state
        // through setId and setState, and only the title, the acquisition text and the two
        // drawables stay fixed.
        IdentityBean bean1 = new IdentityBean(1, 0, "知者", "获取方式：内测阶段连续登录三天。", R.drawable.png_identity_big_one_have, R.drawable.png_identity_big_one_none);
        IdentityBean bean2 = new IdentityBean(2, 0, "风笛", "获取方式：发表的评论有三条收获帖子作者点赞。", R.drawable.png_identity_big_two_have, R.drawable.png_identity_big_two_none);
        IdentityBean bean3 = new IdentityBean(2, 0, "灯塔", "获取方式：坚持每天发一篇帖子，连续七天。断更头衔消失，需重新获取。", R.drawable.png_identity_big_three_have, R.drawable.png_identity_big_three_none);
        identities.add(bean1);
        identities.add(bean2);
        identities.add(bean3);

        // 初始化RecyclerView
        recyclerView = findViewById(R.id.recyclerView_identity);
        // A span count of 3 lays the three badges out in a single row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        adapter = new IdentityAdapter(this, identities);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.setAdapter(adapter);
        // Clicks come back to onItemClick, which forwards the position, id and state to
        // showIdentityPopup.
        adapter.setOnItemClickListener(this);

        // 刷新数据
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onItemClick(View v, int position, int id, int state) {
        // The id and state come from the adapter's item, so they reflect the last successful fetch
        // rather than the values the beans were built with.
        showIdentityPopup(position, id, state);
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_identity);
        topBar.setLeftArrowListener(this);
        // The top bar's back arrow is wired to this activity, and insets are applied to the given
        // container through the base class helper.
        applyInsetsToTopBarAssist(R.id.edgeToEdge_identity, topBar, false);
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Only message 0 is handled: it fills the header from the intent values. It is sent once
        // at the end of initIdentityViews.
        if (msg.what == 0) {
            // An empty name leaves whatever text the layout already shows.
            if (!TextUtils.isEmpty(userName)) {
                nameText.setText(userName);
            }
            // An empty or missing signature is replaced with a placeholder line.
            signText.setText(TextUtils.isEmpty(userSign) ? "这个人很懒，什么也没留下" : userSign);
            // Without a URL no load is started and the layout's default image stays. A failed load
            // falls back to the generic head drawable, cropped to a circle.
            if (!TextUtils.isEmpty(headUrl)) {
                Glide.with(getApplicationContext())
                        .load(headUrl)
                        .error(R.drawable.png_generic_head_defalts)
                        .apply(GlideOptionsUtils.CircleImageOptions())
                        .into(headImage);
            }
        }
        // Returning false reports the message as not consumed by this callback.
        return false;
    }

    /**
     * 获取身份数据
     */
    private void fetchIdentities() {
        // The dialog is closed only in onFinish, so every outcome of the request must end there.
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        RequestHelper.get(this, holder, ServerUrls.appellationUrl, "CXC_Identity");
        // The callback is stored on the holder that was passed to RequestHelper.get, and the
        // replies are delivered through it.
        holder.callback = new BaseCallback() {
            @Override
            public void onError(@NonNull Response error) {
                super.onError(error);
                // 隐藏 recyclerView
                recyclerView.setVisibility(View.INVISIBLE);
                // 显示无网模式，点击重试请求
                noneModeView.showIntentNoneMode();
                // On a network error the icon is redrawn from the last known wornId: the intent
                // value at first, or the result of an earlier successful fetch.
                updateIcon(wornId);
            }

            @Override
            public void onSuccess(@NonNull String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    // A non-200 code, or a missing content object, hides the list and shows the
                    // retry view, as onError does. The loading dialog is still closed in onFinish.
                    if (code == 200) {
                        JSONObject content = json.optJSONObject("content");
                        if (content != null) {
                            JSONArray data = content.optJSONArray("data");
                            if (data != null && data.length() > 0) {
                                // 显示 recyclerView
                                recyclerView.setVisibility(View.VISIBLE);
                                // 隐藏 无网/无数据 模式
                                noneModeView.hindNoneMode();
                                // Tracks whether any entry reports status 2. Without it, a wornId
                                // left over from the intent would survive a reply in which nothing
                                // is worn.
                                boolean foundWorn = false;
                                for (int i = 0; i < data.length(); i++) {
                                    // Whether each index is applied is decided by
                                    // BaseUtils.isNotifyItem for this list and index. Indices that
                                    // it rejects leave their bean unchanged.
                                    if (BaseUtils.isNotifyItem(identities, i)) {
                                        int id = data.optJSONObject(i).optInt("id");
                                        int status = data.optJSONObject(i).optInt("status");
                                        // 更新Adapter数据
                                        identities.get(i).setId(id);
                                        identities.get(i).setState(status);
                                        // If several entries report status 2, the last one wins.
                                        // For example, with the entries {1,1}, {2,2} and {3,0},
                                        // wornId becomes 2 and the icon switches to
                                        // png_identity_small_two.
                                        if (status == 2) {
                                            foundWorn = true;
                                            wornId = id;
                                        }
                                    }
                                }
                                // If no entry had status 2, wornId drops to -1 and the empty badge
                                // is shown.
                                wornId = foundWorn ? wornId : -1;
                                // The server id picks the icon. An id other than -1, 1, 2 or 3
                                // matches no case and leaves the icon as it was.
                                updateIcon(wornId);
                                // 通知Adapter 更新数据
                                adapter.refresh();
                            } else {
                                // 隐藏 recyclerView
                                recyclerView.setVisibility(View.INVISIBLE);
                                // 显示 无数据
                                noneModeView.showDataNoneMode();
                            }
                            // Returning here skips the shared failure block below. An empty data
                            // array therefore shows the "no data" view without redrawing the icon.
                            return;
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response is logged, then falls through to the retry view below.
                    LogUtils.e("CXC_Identity", "JSONException: " + e.getMessage());
                }
                // 隐藏 recyclerView
                recyclerView.setVisibility(View.INVISIBLE);
                // 显示无网模式，点击重试请求
                noneModeView.showIntentNoneMode();
                // A non-200 code, a missing content object or a parse error all end here, with the
                // same handling as onError.
                updateIcon(wornId);
            }

            @Override
            public void onFinish() {
                // Runs for both success and error, so the dialog opened in fetchIdentities is
                // always closed.
                LoadingManager.dismiss();
            }
        };
    }

    /**
     * 刷新当前正在佩戴身份的icon
     */
    public final void updateIcon(int mark) {
        // The existing layout params are edited and reassigned, because the empty badge uses
        // different width and height dimensions from the earned badges.
        ViewGroup.LayoutParams params = identityIcon.getLayoutParams();
        switch (mark) {
            case -1: {  // 无身份
                // 宽度
                params.width = getResources().getDimensionPixelSize(R.dimen.identity_home_none_width);
                // 高度
                params.height = getResources().getDimensionPixelSize(R.dimen.identity_home_none_height);
                identityIcon.setLayoutParams(params);
                // 背景图片
                identityIcon.setBackgroundResource(R.drawable.png_identity_small_none);
                break;
            }
            // Cases 1 to 3 share one size and differ only in the background drawable.
            case 1: { // 知者
                // 宽度
                params.width = getResources().getDimensionPixelSize(R.dimen.identity_home_width);
                // 高度
                params.height = getResources().getDimensionPixelSize(R.dimen.identity_home_height);
                identityIcon.setLayoutParams(params);
                // 背景图片
                identityIcon.setBackgroundResource(R.drawable.png_identity_small_one);
                break;
            }
            case 2: { // 风笛
                // 宽度
                params.width = getResources().getDimensionPixelSize(R.dimen.identity_home_width);
                // 高度
                params.height = getResources().getDimensionPixelSize(R.dimen.identity_home_height);
                identityIcon.setLayoutParams(params);
                // 背景图片
                identityIcon.setBackgroundResource(R.drawable.png_identity_small_two);
                break;
            }
            case 3: { // 灯塔
                // 宽度
                params.width = getResources().getDimensionPixelSize(R.dimen.identity_home_width);
                // 高度
                params.height = getResources().getDimensionPixelSize(R.dimen.identity_home_height);
                identityIcon.setLayoutParams(params);
                // 背景图片
                identityIcon.setBackgroundResource(R.drawable.png_identity_small_three);
                break;
            }
        }
    }

    /**
     * 显示 Popup 弹窗
     */
    public final void showIdentityPopup(int position, int id, int state) {
        // Touching outside the popup does not close it. Only the close button, or a reply to the
        // confirm request, dismisses it.
        new XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .asCustom(new FullScreenPopupView(this) {
                    @Override
                    public int getImplLayoutId() {
                        return R.layout.pop_identity;
                    }

                    @Override
                    public void onCreate() {
                        super.onCreate();
                        // 关闭按钮
                        AppCompatImageView close = findViewById(R.id.close_identity_pop);
                        // 身份icon
                        AppCompatImageView icon = findViewById(R.id.icon_identity_pop);
                        // 身份title
                        AppCompatTextView title = findViewById(R.id.title_identity_pop);
                        // 身份content
                        AppCompatTextView content = findViewById(R.id.content_identity_pop);
                        // 确认按钮
                        AppCompatButton confirm = findViewById(R.id.confirm_identity_pop);

                        // 设置数据
                        title.setText(identities.get(position).getTitle());
                        // The position must be a valid index into identities, since the title,
                        // text and drawables are all read from it.
                        content.setText(identities.get(position).getContent());
                        // The state selects the artwork and the button. A value other than 0, 1 or
                        // 2 leaves the icon and button as the layout defines them, and the button
                        // stays clickable.
                        switch (state) {
                            case 1: { // 可以佩戴
                                icon.setBackgroundResource(identities.get(position).getHaveResId());
                                confirm.setBackgroundResource(R.drawable.button_identity_wear);
                                confirm.setText("佩戴");
                                break;
                            }
                            case 2: { // 已经佩戴
                                icon.setBackgroundResource(identities.get(position).getHaveResId());
                                confirm.setBackgroundResource(R.drawable.button_identity_remove);
                                confirm.setText("卸下");
                                break;
                            }
                            case 0: { // 未获得
                                icon.setBackgroundResource(identities.get(position).getNoneResId());
                                confirm.setBackgroundResource(R.drawable.button_identity_none);
                                confirm.setText("未获得");
                                break;
                            }
                        }

                        confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // state==1 戴上，state==2 卸下，否则属于未获得
                                if (state == 0) return;
                                // No loading dialog is shown for this request, which is why its
                                // onFinish is empty.
                                RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
                                Map<String, Object> params = new HashMap<>();
                                params.put("id", id);
                                // A type of 1 means wear (state 1). Every other non-zero state
                                // sends 0, meaning remove, which is the state 2 case.
                                params.put("type", state == 1 ? 1 : 0);
                                RequestHelper.post(this, holder, params, ServerUrls.appellationWearUrl, "CXC_Identity");
                                holder.callback = new BaseCallback() {
                                    @Override
                                    public void onSuccess(@NonNull String response) {
                                        try {
                                            JSONObject json = new JSONObject(response);
                                            int code = json.optInt("code");
                                            String message = json.optString("message");
                                            // The popup closes for any parsed reply, whether or
                                            // not the code is 200. If parsing fails, this line is
                                            // skipped and the popup stays open.
                                            dismiss();
                                            // A success reloads the whole list, so the new worn
                                            // state and the header icon both come from the server
                                            // rather than being set locally.
                                            if (code == 200) {
                                                //刷新已戴身份状态
                                                fetchIdentities();
                                            } else {
                                                // 显示错误消息
                                                ToastUtils.shortMessage(IdentityActivity.this, message, false);
                                            }
                                        } catch (JSONException e) {
                                            // A malformed reply is only logged. The user sees no
                                            // toast and the popup remains open.
                                            LogUtils.e("CXC_Identity", "JSONException: " + e.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onFinish() {
                                    }
                                };
                            }
                        });
                        // 退出Popup
                        close.setOnClickListener(v -> dismiss());
                    }
                }).show();
    }
}
