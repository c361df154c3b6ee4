/*
 * Shows the user's saved addresses in a list loaded from the server. The user can add or edit an
 * address in AddressEditActivity, delete several at once, or copy one by long press. When opened
 * with the "isOrder" extra, tapping an address returns it to the caller. loadAddresses rebuilds
 * the shared addresses list that the adapter draws, and the edit launcher reloads it when the edit
 * screen asks. In edit mode, row clicks add or remove ids in selectedIds; the delete dialog posts
 * those ids, and ResponseCallback passes the list and ids to ListDeleteUtils.removeById after a
 * 200 reply and then refreshes the screen.
 */
package com.eldenor.semiknow.core.mine.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Space;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.AddressBean;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.ClipboardUtils;
import com.eldenor.semiknow.utils.ListDeleteUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.NoneMode;
import com.eldenor.semiknow.view.PopupCenterConfirmView;
import com.lxj.xpopup.core.BasePopupView;

import app.adapter.AddressAdapter;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import com.lzy.okgo.model.Response;
import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the click listener for the toolbar buttons and for both row click and row
 * long-click callbacks from AddressAdapter.
 */
public class AddressListActivity extends BaseActivity
        implements View.OnClickListener, AddressAdapter.OnAddressClickListener, AddressAdapter.OnAddressLongClickListener {
    private static final String TAG = "CXC_AddressList";

    /**
     * Final, so it is cleared and refilled in place rather than reassigned; this same object is
     * the one handed to AddressAdapter, and row positions from the adapter index into it.
     */
    public final List<AddressBean> addresses = new ArrayList<>();
    /**
     * Ids of the rows picked in edit mode; every setEditMode call clears it, and the delete
     * request sends it as the "ids" parameter.
     */
    public final List<Integer> selectedIds = new ArrayList<>();

    /**
     * Current edit mode; updateEmptyState feeds it back into setEditMode, and resets it to false
     * when the list becomes empty.
     */
    public boolean edit = false;
    /**
     * When true, a plain row click outside edit mode returns that address to the caller instead of
     * doing nothing.
     */
    public boolean isOrder = false;
    public ActivityResultLauncher<Intent> addressEditLauncher;

    public NoneMode noneModeView;
    public AppCompatTextView moreNormalText;
    public AppCompatTextView morePressedText;
    public View shadowView;
    public AppCompatButton deleteButton;
    public AppCompatButton addButton;

    public RecyclerView recyclerView;
    public AddressAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        edgeToEdge();
        // Defaults to false when the caller omits the extra, so the screen then only manages
        // addresses.
        isOrder = getIntent().getBooleanExtra("isOrder", false);
        // The views must be found before loadAddresses runs, because its callbacks change their
        // visibility.
        initNoneMode();
        initViews();
        loadAddresses();
    }

    private void initViews() {
        AppCompatImageView backImageView = findViewById(R.id.back_list_address);
        moreNormalText = findViewById(R.id.moreNormal_list_address);
        morePressedText = findViewById(R.id.morePressed_list_address);
        deleteButton = findViewById(R.id.delete_list_address);
        addButton = findViewById(R.id.add_list_address);
        shadowView = findViewById(R.id.shadow_list_address);

        recyclerView = findViewById(R.id.recyclerView_list_address);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new AddressAdapter(addresses);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);

        backImageView.setOnClickListener(this);
        moreNormalText.setOnClickListener(this);
        morePressedText.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        // The edit screen returns result code 1 with "isRefresh" when the list must be reloaded
        addressEditLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == 1 && result.getData() != null && result.getData().getBooleanExtra("isRefresh", false)) {
                        loadAddresses();
                    }
                }
        );
    }

    private void initNoneMode() {
        noneModeView = findViewById(R.id.noneMode_list_address);
        noneModeView.setNoneDataMode(R.drawable.png_none_mode_address, "\u8fd8\u6ca1\u6709\u5730\u5740\u5662\uff5e");
        // The empty-data button opens the add screen, while the retry click of the error state
        // reloads the list.
        noneModeView.setNoneDataClick("\u6dfb\u52a0\u5730\u5740", view -> openAddAddress());
        noneModeView.setNoneIntentClick(view -> loadAddresses());
    }

    private void loadAddresses() {
        // Paired with LoadingManager.dismiss in onFinish, so the spinner closes after success and
        // after error alike.
        LoadingManager.show(this, null);
        String url = ServerUrls.getUserAddressUrl;
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        // No parameters are sent with the list request.
        Map<String, Object> params = new HashMap<>();
        RequestHelper.post(this, callbackHolder, params, url, TAG);
        callbackHolder.callback = new BaseCallback() {

            @Override
            public void onError(Response error) {
                super.onError(error);
                recyclerView.setVisibility(View.GONE);
                noneModeView.showIntentNoneMode();
                shadowView.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // optInt yields 0 when "code" is missing, so such a reply falls through to the
                    // retry state below.
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        // The list is cleared only on code 200; any other code keeps the current
                        // rows and shows the retry state below.
                        addresses.clear();
                        JSONArray content = jsonObject.optJSONArray("content");
                        // A missing or empty "content" array shows the no-data state with its add
                        // button instead of the list.
                        if (content != null && content.length() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            noneModeView.hindNoneMode();
                            moreNormalText.setVisibility(View.VISIBLE);
                            morePressedText.setVisibility(View.GONE);
                            shadowView.setVisibility(View.VISIBLE);
                            addButton.setVisibility(View.VISIBLE);
                            deleteButton.setVisibility(View.GONE);
                            for (int i = 0; i < content.length(); i++) {
                                // Each element is turned back into JSON text and parsed by Gson
                                // into an AddressBean, and each new bean starts unselected and out
                                // of edit mode.
                                String text = content.optJSONObject(i).toString();
                                AddressBean addressBean = new Gson().fromJson(text, AddressBean.class);
                                addressBean.setEdit(false);
                                addressBean.setSelect(false);
                                addresses.add(addressBean);
                            }
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            noneModeView.showDataNoneMode();
                            moreNormalText.setVisibility(View.GONE);
                            morePressedText.setVisibility(View.GONE);
                            shadowView.setVisibility(View.GONE);
                            addButton.setVisibility(View.GONE);
                            deleteButton.setVisibility(View.GONE);
                        }
                        // Runs in both branches so the adapter redraws after the list is cleared
                        // or refilled.
                        adapter.refresh();
                        return;
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
                // A reply that is not a valid list shows the retry state, as onError does.
                recyclerView.setVisibility(View.GONE);
                noneModeView.showIntentNoneMode();
                shadowView.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
            }
        };
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_list_address) {
            finish();
        } else if (id == R.id.moreNormal_list_address) {
            // Edit mode can only be entered while at least one address is shown.
            if (!addresses.isEmpty()) {
                setEditMode(true);
            }
        } else if (id == R.id.morePressed_list_address) {
            setEditMode(false);
        } else if (id == R.id.add_list_address) {
            openAddAddress();
        } else if (id == R.id.delete_list_address) {
            // With nothing selected, a toast is shown instead of the confirm dialog.
            if (selectedIds.isEmpty()) {
                ToastUtils.shortMessage(this, "\u672a\u9009\u4e2d\u8981\u5220\u9664\u7684\u5185\u5bb9", false);
            } else {
                showDeleteConfirm();
            }
        }
    }

    @Override
    public void onItemClick(View view, int position, int id, boolean marked, boolean itemEdit) {
        // The click is acted on only when BaseUtils.isNotifyItem accepts the position for this
        // list.
        if (BaseUtils.isNotifyItem(addresses, position)) {
            // In edit mode a click toggles the selection of the item
            if (itemEdit) {
                // marked is the row's current selection state; tapping a selected row with id 7
                // removes 7 from selectedIds and clears its flag.
                if (marked) {
                    // The cast to Integer makes this call remove(Object) and not remove(int
                    // index), so the id is removed by value.
                    selectedIds.remove((Integer) addresses.get(position).getId());
                    addresses.get(position).setSelect(false);
                } else {
                    selectedIds.add((Integer) addresses.get(position).getId());
                    addresses.get(position).setSelect(true);
                }
                adapter.refreshItem(position);
                updateDeleteButtonState();
            } else if (view.getId() == R.id.edit_item_address) {
                openEditAddress(position);
            } else if (isOrder) {
                returnSelectedAddress(position);
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position, int id, boolean marked, boolean itemEdit) {
        AddressBean addressBean = addresses.get(position);
        // Copies the city value and detail address joined directly, then the consignee and phone,
        // each preceded by a space.
        String content = addressBean.getAddressCityValue() + addressBean.getDetailAddress() + " " + addressBean.getConsignee() + " " + addressBean.getPhone();
        boolean copy = ClipboardUtils.copyToClipboard(this, content);
        // copyToClipboard returns false when copying fails, and then a different warning toast is
        // shown.
        if (copy) {
            ToastUtils.shortMessage(this, "\u5df2\u590d\u5236\u5230\u526a\u5207\u677f", true);
        } else {
            ToastUtils.shortMessage(this, "\u6743\u9650\u5df2\u7981\u6b62\uff0c\u53ef\u5728\u8bbe\u7f6e\u4e2d\u5f00\u542f\u526a\u5207\u677f\u6743\u9650", false);
        }
    }

    /**
     * Handles the reply to the delete request and works on the activity through the reference
     * passed in.
     */
    public static class ResponseCallback extends BaseCallback {

        private final AddressListActivity activity;

        public ResponseCallback(AddressListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onFinish() {
            LoadingManager.dismiss();
        }

        @Override
        public void onSuccess(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                int code = jsonObject.optInt("code");
                // Only a 200 reply removes rows; any other code leaves the list and selection
                // unchanged.
                if (code == 200) {
                    ListDeleteUtils.removeById(activity.addresses,
                            activity.selectedIds, AddressBean::getId);
                    activity.adapter.refresh();
                    activity.updateEmptyState();
                    // Runs last so the button reflects selectedIds after updateEmptyState, which
                    // may have cleared them through setEditMode.
                    activity.updateDeleteButtonState();
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, "JSONException: " + e.getMessage());
            }
        }
    }

    private void returnSelectedAddress(int position) {
        // Repeats the position check because this method is public to callers in the class beyond
        // onItemClick.
        if (!BaseUtils.isNotifyItem(addresses, position)) return;
        AddressBean addressBean = addresses.get(position);
        Intent intent = new Intent();
        intent.putExtra("addressId", addressBean.getId());
        intent.putExtra("addressTitle", addressBean.getAddressCityValue2());
        intent.putExtra("addressName", addressBean.getConsignee());
        intent.putExtra("addressPhone", addressBean.getPhone());
        // Result code 1 with these extras hands the picked address id, title, consignee and phone
        // back to the launching screen.
        setResult(1, intent);
        finish();
    }

    /**
     * Clears the selection in both directions, so entering or leaving edit mode always starts with
     * no rows picked.
     */
    public final void setEditMode(boolean edit) {
        selectedIds.clear();
        this.edit = edit;
        if (edit) {
            // INVISIBLE, unlike GONE, keeps the view's space in the layout while the other text is
            // shown.
            moreNormalText.setVisibility(View.INVISIBLE);
            morePressedText.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
            // Each bean carries its own edit and select flags, which the adapter reads when
            // redrawing.
            for (AddressBean addressBean : addresses) {
                addressBean.setEdit(true);
                addressBean.setSelect(false);
            }
        } else {
            moreNormalText.setVisibility(View.VISIBLE);
            morePressedText.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
            for (AddressBean addressBean : addresses) {
                addressBean.setEdit(false);
                addressBean.setSelect(false);
            }
        }
        adapter.refresh();
        updateDeleteButtonState();
    }

    public final void updateDeleteButtonState() {
        // With no selection, the button is disabled and dimmed to 0.8 alpha; any selection
        // restores full alpha.
        if (selectedIds.isEmpty()) {
            deleteButton.setEnabled(false);
            deleteButton.setAlpha(0.8f);
        } else {
            deleteButton.setEnabled(true);
            deleteButton.setAlpha(1f);
        }
    }

    public final void showDeleteConfirm() {
        BasePopupView popupView = new XPopup.Builder(this)
                .asCustom(new PopupCenterConfirmView(this, "\u786e\u8ba4\u5220\u9664", "\u786e\u8ba4\u5220\u9664\u9009\u4e2d\u7684\u5730\u5740\u5417\uff1f")
                        .addStartItemClickListener("\u5220\u9664", basePopupView -> {
                            basePopupView.dismiss();
                            LoadingManager.show(this, null);
                            String url = ServerUrls.deleteUserAddressUrl;
                            RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
                            Map<String, Object> params = new HashMap<>();
                            // The selectedIds list object itself is put into the params rather
                            // than a copy of its contents.
                            params.put("ids", selectedIds);
                            RequestHelper.post(this, callbackHolder, params, url, TAG);
                            callbackHolder.callback = new ResponseCallback(AddressListActivity.this);
                        })
                        .addEndItemClickListener("\u518d\u60f3\u60f3", BasePopupView::dismiss));
        popupView.show();
    }

    public final void openAddAddress() {
        AddressBean addressBean = new AddressBean();
        Intent intent = new Intent(this, AddressEditActivity.class);
        // showDefault is false only when adding the first address; with one or more addresses it
        // is true.
        intent.putExtra("showDefault", !addresses.isEmpty());
        intent.putExtra("isEdit", false);
        // An empty AddressBean is sent with isEdit false, so the edit screen starts blank.
        intent.putExtra("data_address", addressBean);
        addressEditLauncher.launch(intent);
    }

    public final void openEditAddress(int position) {
        AddressBean addressBean = addresses.get(position);
        Intent intent = new Intent(this, AddressEditActivity.class);
        // Editing the only address sends showDefault false; with two or more addresses it is true.
        intent.putExtra("showDefault", addresses.size() != 1);
        intent.putExtra("isEdit", true);
        intent.putExtra("data_address", addressBean);
        addressEditLauncher.launch(intent);
    }

    public final void updateEmptyState() {
        // An empty list resets edit to false and hides every toolbar control, leaving only the
        // no-data state.
        if (addresses.isEmpty()) {
            edit = false;
            noneModeView.showDataNoneMode();
            moreNormalText.setVisibility(View.GONE);
            morePressedText.setVisibility(View.GONE);
            shadowView.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
        } else {
            shadowView.setVisibility(View.VISIBLE);
            noneModeView.hindNoneMode();
            // Reapplies the current mode, which also resets each row's flags and clears
            // selectedIds.
            setEditMode(edit);
        }
    }

    public void edgeToEdge() {
        final Space statusbarSpace = findViewById(R.id.space_list_address);
        // Passes the root view id and the status bar Space, with the flag set to false, to the
        // BaseActivity inset helper.
        applyInsetsWithAssist(R.id.edgeToEdge_list_address, statusbarSpace, false);
    }
}
