/*
 * Bottom popup showing a titled list of PopBottomBean rows. When a select id is given, onCreate
 * marks the row with that id as selected before handing the list to the adapter. Tapping a row
 * passes its position and text to the listener and closes the popup; the exit icon also closes it.
 */
package com.eldenor.semiknow.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PopBottomAdapter;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.PopBottomBean;

import java.util.List;

public class PopupBottomGenericView extends PopupBottomPaddingView {
    private String title;
    /**
     * -1000 means no row is preselected; the four-argument constructor sets that value.
     */
    private int selectId;
    private List<PopBottomBean> data;
    private OnItemClickListener onItemClickListener;

    public PopupBottomGenericView(Context context) {
        super(context);
    }

    public PopupBottomGenericView(Context context, String title, int selectId, List<PopBottomBean> data, OnItemClickListener onItemClickListener) {
        super(context);
        this.title = title;
        this.selectId = selectId;
        this.data = data;
        this.onItemClickListener = onItemClickListener;
    }

    public PopupBottomGenericView(Context context, String title, List<PopBottomBean> data, OnItemClickListener onItemClickListener) {
        super(context);
        this.title = title;
        this.selectId = -1000;
        this.data = data;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.view_pop_bottom;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatImageView exitView = findViewById(R.id.exit_bottom_pop_view);
        AppCompatTextView titleView = findViewById(R.id.title_bottom_pop_view);
        RecyclerView recyclerView = findViewById(R.id.recyclerView_bottom_pop_view);
        titleView.setText(title);

        // 有消息选中的id
        if (this.selectId != -1000) {
            // Every bean's flag is rewritten, so only rows whose id matches end up selected. The
            // beans are the caller's objects, so the flags stay set on them after the popup
            // closes.
            for (PopBottomBean listItem : this.data) {
                listItem.setSelect(listItem.getItemId() == this.selectId);
            }
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        PopBottomAdapter adapterCity = new PopBottomAdapter(this.data);
        // NoItemAnimator makes row changes apply at once, without animation.
        recyclerView.setItemAnimator(new NoItemAnimator()); // 禁用默认 RecyclerView Item 播放动画
        recyclerView.setAdapter(adapterCity);
        adapterCity.setOnItemClickListener((position, text) -> {
            // Without a listener, a row tap does nothing and the popup stays open.
            if (this.onItemClickListener != null) {
                this.onItemClickListener.onItemClick(position, text);
                dismiss();
            }
        });
        exitView.setOnClickListener(view -> dismiss());
    }

    public interface OnItemClickListener {
        void onItemClick(int position, String text);
    }
}
