/*
 * Handles the server's reply to a draft-deletion request started from the confirmation popup in
 * DraftsActivity. On code 200 it removes the selected drafts from the activity's shared list and
 * refreshes the adapter. It then sets the list, the empty view and the edit buttons according to
 * whether any drafts remain.
 */
package com.eldenor.semiknow.core.mine.drawer.drafts;

import app.http.BaseCallback;

import android.view.View;

import com.eldenor.semiknow.bean.DraftsBean;
import com.eldenor.semiknow.utils.ListDeleteUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.view.PopupCenterConfirmView;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteCallback extends BaseCallback {
    public final DraftsActivity activity;
    public final PopupCenterConfirmView view;

    public DeleteCallback(DraftsActivity activity, PopupCenterConfirmView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            int code = obj.optInt("code");

            // The popup closes before the code check, so a parsed reply with any code closes it,
            // and only code 200 changes the list.
            view.dismiss();

            if (code == 200) {
                // Each draft's string id is parsed to an Integer so it can be matched against the
                // Integer values held in selectedIds.
                ListDeleteUtils.removeById(activity.drafts, activity.selectedIds, (DraftsBean bean) -> Integer.valueOf(bean.getId()));
                activity.adapter.refresh();
                // With no drafts left, the screen leaves edit mode; otherwise it stays in edit
                // mode with the delete button shown.
                if (activity.drafts.isEmpty()) {
                    activity.recyclerView.setVisibility(View.GONE);
                    activity.noneMode.showDataNoneMode();
                    activity.moreNormal.setVisibility(View.VISIBLE);
                    activity.morePressed.setVisibility(View.INVISIBLE);
                    activity.delete.setVisibility(View.GONE);
                } else {
                    activity.recyclerView.setVisibility(View.VISIBLE);
                    activity.noneMode.hindNoneMode();
                    activity.moreNormal.setVisibility(View.INVISIBLE);
                    activity.morePressed.setVisibility(View.VISIBLE);
                    activity.delete.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            LogUtils.e("CXC_Drafts", "JSONException: " + e.getMessage());
        }
    }

    @Override
    public void onFinish() {

    }
}
