/*
 * Lists privacy permission groups, one item_permission row per PermissionBean, and shows whether
 * all of each group's runtime permissions are currently granted. bindItem colors a keyword in the
 * title, chosen by the bean's type. It then checks every permission string against the stored
 * Context with ContextCompat.checkSelfPermission, so the state text reflects the grants at bind
 * time. Taps on the state and content views go to the OnItemClickListener with the row's position
 * and type. refreshItem and refresh rebind rows, which runs the grant check again.
 */
package app.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.PermissionBean;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 隐私设置权限Adapter
 */
public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder> {

    /**
     * Used only for the permission checks during binding.
     */
    private final Context context;
    /**
     * The caller's list is kept, not copied; null becomes an empty list.
     */
    private final List<PermissionBean> items;

    /**
     * 构造方法
     */
    public PermissionAdapter(Context context, List<PermissionBean> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
        this.context = context;
    }

    /**
     * 刷新指定item数据
     */
    public void refreshItem(int position) {
        // Rebinds just this row, which re-evaluates its grant state.
        notifyItemChanged(position);
    }

    public void refresh() {
        this.notifyDataSetChanged();
    }

    /**
     * item-点击事件
     */
    private class PermissionClickListener implements View.OnClickListener, View.OnLongClickListener {
        private final int position;
        private final int type;

        /**
         * Position and type are fixed when the row is bound.
         */
        PermissionClickListener(int position, int type) {
            this.position = position;
            this.type = type;
        }

        @Override
        public void onClick(View view) {
            // Reads the adapter's listener field when the click happens.
            clickListener.onItemClick(view, position, type);
        }

        @Override
        public boolean onLongClick(View v) {
            // 当前未开启长按事件
            throw new NullPointerException();
        }
    }

    /**
     * item-点击事件-接口
     */
    private OnItemClickListener clickListener;

    public interface OnItemClickListener {

        /**
         * 点击事件-接口
         */
        void onItemClick(View view, int position, int type);
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 当前未开启长按事件
     */

    /**
     * item-长按事件-接口
     */
    public interface OnItemLongClickListener {
    }

    /**
     * Stores nothing, and bindItem gives no view a long-click listener.
     */
    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
    }

    /**
     * 绑定Item
     */
    private void bindItem(@NonNull PermissionViewHolder holder, int position) {

        // Handlers are set only when a listener exists at bind time. The type lets the receiver
        // know which permission group was tapped without reading the list.
        if (clickListener != null) {
            holder.getStateView().setOnClickListener
                    (new PermissionClickListener(position, items.get(position).getType()));

            holder.getContentView().setOnClickListener
                    (new PermissionClickListener(position, items.get(position).getType()));
        }

        String titleStr = items.get(position).getTitle();

        SpannableString spannableTitle = new SpannableString(titleStr);

        String key = null;

        // Types 0 to 3 each choose a keyword to color. Any other type leaves key null, so the
        // title is shown plain.
        switch (items.get(position).getType()) {
            case 0:
                key = "位置";
                break;
            case 1:
                key = "相机";
                break;
            case 2:
                key = "麦克风";
                break;
            case 3:
                key = "相册";
                break;
            default:
                break;
        }

        // indexOf finds only the first occurrence. Example: type 1 with title "允许访问相机" gives index
        // 4 and length 2, so characters 4 and 5 are colored.
        int index = key != null ? titleStr.indexOf(key) : -1;
        int length = 0;

        if (index != -1) {
            length = key.length();
        }

        if (index == -1) {
            holder.getTitleView().setText(titleStr);
        } else {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                    Color.parseColor("#007BFF"));

            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the color from spreading to text inserted at either
            // edge of the keyword.
            spannableTitle.setSpan(colorSpan, index, index + length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.getTitleView().setText(spannableTitle);
        }

        holder.getContentView().setText(items.get(position).getContent());

        // Starts at 1 and drops to 0 at the first permission that is not granted, so an empty
        // permission array counts as granted. getPermission() must not return null, or the loop
        // throws.
        int allGranted = 1;

        for (String permission : items.get(position).getPermission()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = 0;
            }
        }

        // Example: two permissions with one denied give allGranted 0, so the state reads "去设置" in
        // light grey. If both are granted it reads "已授权" in black.
        if (allGranted != 0) {
            holder.getStateView().setTextColor(Color.parseColor("#000000"));
            holder.getStateView().setText("已授权");
        } else {
            holder.getStateView().setTextColor(Color.parseColor("#CFCFCF"));
            holder.getStateView().setText("去设置");
        }
    }

    /**
     * 构造ViewHolder
     */
    @NonNull
    @Override
    public PermissionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_permission, parent, false);
        return new PermissionViewHolder(rootView);
    }

    /**
     * 获取Item数量
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 绑定ViewHolder
     */
    @Override
    public void onBindViewHolder(@NonNull PermissionViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * 用于View复用的ViewHolder
     */
    static class PermissionViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView titleView, contentView, stateView;

        /**
         * Looks up the three text views once per inflated row.
         */
        private PermissionViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title_item_permission);
            contentView = itemView.findViewById(R.id.content_item_permission);
            stateView = itemView.findViewById(R.id.state_item_permission);
        }

        private AppCompatTextView getStateView() {
            return stateView;
        }

        private AppCompatTextView getContentView() {
            return contentView;
        }

        private AppCompatTextView getTitleView() {
            return titleView;
        }
    }
}
