/*
 * Bottom popup for picking a region one level at a time from server lists. Three fields hold the
 * state: dataPath is the breadcrumb of picked levels and may hold a NoSelectCity placeholder with
 * code 0. selectedPosition is the breadcrumb entry whose children are listed, and lastCityBean is
 * a picked entry with no children. onCreate wires both adapters, seeds the path and fires the
 * first requests. Taps on a breadcrumb, a listed region or a common city rewrite these fields,
 * reload the list and report through onCitySelectChanged, which sends the path without code-0
 * entries, plus the leaf, to the listener.
 */
package com.eldenor.semiknow.view;

import app.http.BaseCallback;
import app.http.RequestHelper;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AddressCityAdapter;
import app.adapter.AddressPathAdapter;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;

import com.google.gson.Gson;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.AddressCityBean;
import com.eldenor.semiknow.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址城市选择弹窗
 */
public class PopupAddressSelect extends PopupBottomPaddingView {
    public static final String TAG = "CXC_AddressSelectPopup";
    /**
     * Index into dataPath of the entry whose children fill the list; it has to stay below
     * dataPath's size, since getCurrentCode reads dataPath at this index.
     */
    private int selectedPosition = 0; // 当前选中的路径位置
    private OnAddressSelectedListener onAddressSelectedListener;
    /**
     * A picked region with no children. It is kept out of dataPath and is only appended when the
     * selection is reported.
     */
    private AddressCityBean lastCityBean; // 记录当前 成功 选中的城市, 如有
    private List<AddressCityBean> dataPath; // 记录当前选择的路径
    private AddressPathAdapter adapterPath;
    private AddressCityAdapter adapterCity;

    public PopupAddressSelect(Context context) {
        super(context);
        dataPath = new ArrayList<>();
    }

    /**
     * A non-null path is used as is, not copied, so the add and remove calls in initData change
     * the caller's list. Later taps replace dataPath with new lists and no longer touch it.
     */
    public PopupAddressSelect(Context context, List<AddressCityBean> path) {
        super(context);
        if (path != null) {
            dataPath = path;
        } else {
            dataPath = new ArrayList<>();
        }
    }

    /**
     * Code that marks the current entry in the city list: the leaf pick if there is one, else the
     * selected breadcrumb entry, else 0.
     */
    private int getCurrentCode() {
        if (lastCityBean != null) {
            return lastCityBean.getCode();
        }
        if (!dataPath.isEmpty()) {
            return dataPath.get(selectedPosition).getCode();
        }
        return 0;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.pop_address_city_select;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // initView has to come first: initData calls adapterPath.updateItems, and adapterPath is
        // only created in initView.
        initView();
        initData();
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.onAddressSelectedListener = listener;
    }

    private void initView() {
        AppCompatImageView exitView = findViewById(R.id.exit_select_address_pop);
        exitView.setOnClickListener(view -> dismiss());

        RecyclerView pathRecyclerView = findViewById(R.id.recyclerviewPath_select_address_pop);
        adapterPath = new AddressPathAdapter(dataPath, getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        pathRecyclerView.setLayoutManager(layoutManager);
        pathRecyclerView.setAdapter(adapterPath);
        // Breadcrumb tap. Example with path [A, B, C] and index 1: C, the entry after the tapped
        // one, becomes lastCityBean, selectedPosition becomes 1, B's children are requested and
        // the path is cut to [A, B]. Tapping the last entry clears lastCityBean. Tapping index 0
        // while index 0 is already selected requests the list with no code.
        adapterPath.setOnPathClickListener(index -> {
            int dataIndex = index - 1;
            lastCityBean = dataPath.size() > index + 1 ? dataPath.get(index + 1) : null;
            if (dataIndex < 0 && selectedPosition == 0) {
                selectedPosition = index;
                loadProvinceData(0);
            } else {
                selectedPosition = index;
                loadProvinceData(dataPath.get(index).getCode());
            }
            // subList is a view of the old list, so it is copied into a new ArrayList before it
            // becomes dataPath.
            List<AddressCityBean> subDataPath = dataPath.subList(0, index + 1);
            dataPath = new ArrayList<>(subDataPath);
            adapterPath.updateItems(dataPath, selectedPosition);
            onCitySelectChanged();
        });

        RecyclerView cityRecyclerView = findViewById(R.id.recyclerviewCity_select_address_pop);
        adapterCity = new AddressCityAdapter(getContext());
        cityRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        cityRecyclerView.setAdapter(adapterCity);
        adapterCity.setOnCityCommonClickListener(item -> loadTitleData(item.getCode()));
        // City tap. Both branches first drop code-0 placeholders from the path, and they start
        // from an empty path when a level-0 region is tapped. A region with no children becomes
        // lastCityBean and the popup is dismissed; any other region is appended to the path and
        // its children are requested.
        adapterCity.setOnCityClickListener(item -> {
            if (item.getChildCount() == 0) {
                List<AddressCityBean> removeZeroData = new ArrayList<>();
                for (AddressCityBean item1 : dataPath) {
                    if (item1.getCode() != 0) {
                        removeZeroData.add(item1);
                    }
                }
                if (item.getLevel() == 0) {
                    removeZeroData.clear();
                }
                lastCityBean = item;
                dataPath = removeZeroData;
                // dismiss does not return from the handler, so the path adapter and the listener
                // below still get the final pick.
                dismiss();
            } else {
                lastCityBean = null;
                List<AddressCityBean> removeZeroData = new ArrayList<>();
                for (AddressCityBean item1 : dataPath) {
                    if (item1.getCode() != 0) {
                        removeZeroData.add(item1);
                    }
                }
                if (item.getLevel() == 0) {
                    removeZeroData.clear();
                }
                removeZeroData.add(item);
                dataPath = removeZeroData;
                // The region's level doubles as its index in the path: a level-0 region sits at
                // index 0, a level-1 region at index 1, and so on.
                selectedPosition = item.getLevel();
                loadProvinceData(item.getCode());
            }
            adapterPath.updateItems(dataPath, selectedPosition);
            onCitySelectChanged();
        });
    }

    /**
     * Seeds the path. Example with [P, C, D] where D has no children: D moves to lastCityBean, C's
     * children are requested and selectedPosition becomes 1. An empty path, or one left empty
     * after the leaf is removed, gets a placeholder and a request with no code. Nothing is
     * reported to the listener here.
     */
    private void initData() {
        if (dataPath.isEmpty()) {
            dataPath.add(AddressCityBean.NoSelectCity());
            loadProvinceData(0);
        } else {
            AddressCityBean lastCityBean = dataPath.get(dataPath.size() - 1);
            if (lastCityBean != null && lastCityBean.getChildCount() == 0) {
                this.lastCityBean = dataPath.remove(dataPath.size() - 1);
            }
            if (!dataPath.isEmpty()) {
                loadProvinceData(dataPath.get(dataPath.size() - 1).getCode());
                selectedPosition = dataPath.size() - 1;
                adapterPath.updateItems(dataPath, selectedPosition);
            } else {
                dataPath.add(AddressCityBean.NoSelectCity());
                loadProvinceData(0);
                selectedPosition = 0;
                adapterPath.updateItems(dataPath, selectedPosition);
            }
        }
        loadCommonCityData();
    }

    /**
     * Fetches the common-city list. Only a status of 200 with a non-empty content array replaces
     * the adapter's common cities; any other response leaves them as they were. The loading dialog
     * shown first is closed in onFinish.
     */
    private void loadCommonCityData() {
        LoadingManager.show(getContext(), null);
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> param = new HashMap<>();
        RequestHelper.post(this, holder, param, ServerUrls.commonlyUseCitiesUrl, TAG);
        holder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        JSONArray listArray = jsonObject.optJSONArray("content");
                        if (listArray != null && listArray.length() > 0) {
                            List<AddressCityBean> list = new ArrayList<>();
                            for (int i = 0; i < listArray.length(); i++) {
                                JSONObject jsonItem = listArray.optJSONObject(i);
                                String item = jsonItem.toString();
                                // Each array element is turned back into a JSON string and parsed
                                // by Gson into an AddressCityBean.
                                AddressCityBean data = new Gson().fromJson(item, AddressCityBean.class);
                                list.add(data);
                            }
                            adapterCity.setCommonCities(list);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
            }
        };
    }

    private void loadProvinceData(int code) {
        LoadingManager.show(getContext(), null);
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> param = new HashMap<>();
        // A code of 0 or less sends no code parameter; this happens when the path holds only the
        // placeholder.
        if (code > 0) {
            param.put("code", code);
        }
        RequestHelper.post(this, holder, param, ServerUrls.childCityOfAssignCityUrl, TAG);
        holder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Inside the callback this code is the response status, and it shadows the
                    // method's code parameter.
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        JSONArray listArray = jsonObject.optJSONArray("content");
                        if (listArray != null) {
                            int count = listArray.length();
                            List<AddressCityBean> addressList = new ArrayList<>();
                            if (count > 0) {
                                for (int i = 0; i < listArray.length(); i++) {
                                    JSONObject jsonItem = listArray.optJSONObject(i);
                                    String item = jsonItem.toString();
                                    AddressCityBean data = new Gson().fromJson(item, AddressCityBean.class);
                                    addressList.add(data);
                                }
                                // An empty content array leaves the previous list on screen.
                                // getCurrentCode is read when the response arrives, so it reflects
                                // the fields at that moment.
                                adapterCity.updateCities(addressList, getCurrentCode(), selectedPosition);
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
            }
        };
    }

    /**
     * Rebuilds the path from the chain returned for a tapped common city. Example with the
     * response [P, C, D] where D has no children: D becomes lastCityBean, the path becomes [P, C],
     * selectedPosition is 1 and C's children are requested. A response holding a single childless
     * entry leaves a placeholder path and sends a request with no code.
     */
    private void loadTitleData(int code) {
        LoadingManager.show(getContext(), null);
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> param = new HashMap<>();
        if (code > 0) {
            param.put("code", code);
        }
        RequestHelper.post(this, holder, param, ServerUrls.assignCityUrl, TAG);
        holder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        JSONArray listArray = jsonObject.optJSONArray("content");
                        if (listArray != null) {
                            int count = listArray.length();
                            List<AddressCityBean> addressList = new ArrayList<>();
                            if (count > 0) {
                                for (int i = 0; i < listArray.length(); i++) {
                                    JSONObject jsonItem = listArray.optJSONObject(i);
                                    String item = jsonItem.toString();
                                    AddressCityBean data = new Gson().fromJson(item, AddressCityBean.class);
                                    addressList.add(data);
                                }
                                // Cleared first so that a leaf from an earlier pick does not carry
                                // over when the new chain ends in a region with children.
                                lastCityBean = null;
                                if (addressList.isEmpty()) {
                                    dataPath.add(AddressCityBean.NoSelectCity());
                                    loadProvinceData(0);
                                } else {
                                    AddressCityBean lastEntry = addressList.get(addressList.size() - 1);
                                    if (lastEntry != null && lastEntry.getChildCount() == 0) {
                                        lastCityBean = addressList.remove(addressList.size() - 1);
                                        if (addressList.isEmpty()) {
                                            addressList.add(AddressCityBean.NoSelectCity());
                                        }
                                    }
                                    AddressCityBean deepestEntry = addressList.get(addressList.size() - 1);
                                    loadProvinceData(deepestEntry.getCode());
                                    selectedPosition = addressList.size() - 1;
                                    dataPath = addressList;
                                    adapterPath.updateItems(dataPath, selectedPosition);
                                }
                                onCitySelectChanged();
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
            }
        };
    }

    /**
     * Example: after a common-city response of a single childless entry P, the path is
     * [placeholder] and lastCityBean is P, so the listener gets [P]. A new list is built on each
     * call.
     */
    private void onCitySelectChanged() {
        List<AddressCityBean> data = new ArrayList<>();
        for (AddressCityBean item : dataPath) {
            if (item.getCode() != 0) {
                data.add(item);
            }
        }
        if (lastCityBean != null) {
            data.add(lastCityBean);
        }
        if (onAddressSelectedListener != null) {
            onAddressSelectedListener.onAddressSelectChanged(data);
        }
    }

    /**
     * Receives the picked chain with the top level first and no placeholders; it is called on
     * every reported change, not only on the final pick.
     */
    public interface OnAddressSelectedListener {
        void onAddressSelectChanged(List<AddressCityBean> data);
    }
}
