/*
 * Shows address beans as rows of item_address, each with city, detail address, consignee, phone, a
 * default tag, and either an edit button or a selection box. onBindViewHolder hands each row to
 * bindAddress, which reads the bean at that index and fills the holder's cached views. Clicks and
 * long clicks go through AddressItemClickListener objects built at bind time. These pass the row's
 * position, id and select and edit flags to the adapter's OnAddressClickListener or
 * OnAddressLongClickListener. Handlers are attached only if a listener is already set when the row
 * binds, so setting one later needs a refresh to take effect.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.AddressBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址列表适配器
 */
public class AddressAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list is kept by reference, so changes to it show only after refresh or
     * refreshItem; every element is cast to AddressBean when bound.
     */
    public final List addresses;

    /**
     * A null list becomes an empty one, so getItemCount returns 0 rather than failing.
     */
    public AddressAdapter(List addresses) {
        if (addresses != null) this.addresses = addresses;
        else this.addresses = new ArrayList<AddressBean>();
    }

    /**
     * Rebinds every visible row, which also rebuilds their click handlers with the beans' current
     * flags.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Rebinds one row, for example after toggling a single bean's select flag in edit mode.
     */
    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    /**
     * The item and its edit button share one click path, and the view argument tells them apart.
     * Each handler snapshots id, select and edit at bind time, so a click reports the values from
     * the last bind.
     */
    public void bindAddress (AddressViewHolder holder, int position) {
        AddressBean bean = (AddressBean) addresses.get(position);
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new AddressItemClickListener(position, bean.getId(), bean.isSelect(), bean.isEdit()));
            AddressViewHolder.getEditView(holder).setOnClickListener(new AddressItemClickListener(position, bean.getId(), bean.isSelect(), bean.isEdit()));
        }

        if (longClickListener != null) {
            holder.itemView.setOnLongClickListener(new AddressItemClickListener(position, bean.getId(), bean.isSelect(), bean.isEdit()));
        }

        AddressViewHolder.getTitleView(holder).setText(bean.getAddressCityValue());
        AddressViewHolder.getContentView(holder).setText(bean.getDetailAddress());
        AddressViewHolder.getNameView(holder).setText(bean.getConsignee());
        AddressViewHolder.getPhoneView(holder).setText(bean.getPhone());
        AddressViewHolder.getTipView(holder).setVisibility(bean.isDefaultAddress() ? View.VISIBLE : View.GONE);
        // 编辑状态下显示选择框，隐藏编辑按钮
        if (bean.isEdit()) {
            // INVISIBLE keeps the edit button's space in the layout, while the select box uses
            // GONE outside edit mode and takes no space.
            AddressViewHolder.getEditView(holder).setVisibility(View.INVISIBLE);
            AddressViewHolder.getSelectView(holder).setVisibility(View.VISIBLE);
            // The background is set in both branches, so a recycled row never keeps the other
            // state's drawable.
            if (bean.isSelect()) AddressViewHolder.getSelectView(holder).setBackgroundResource(R.drawable.png_generic_item_remind_pressed2);
            else AddressViewHolder.getSelectView(holder).setBackgroundResource(R.drawable.png_generic_item_remind_normal2);
        } else {
            AddressViewHolder.getEditView(holder).setVisibility(View.VISIBLE);
            AddressViewHolder.getSelectView(holder).setVisibility(View.GONE);
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    @NonNull
    @Override
    public AddressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address, parent, false);
            return new AddressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates AddressViewHolder instances.
        bindAddress((AddressViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    /**
     * Looks up the seven child views once per inflated row, so binding does no view searches.
     */
    public static class AddressViewHolder extends RecyclerView.ViewHolder {
        public final View selectView;
        public final AppCompatTextView titleView;
        public final AppCompatTextView contentView;
        public final AppCompatTextView nameView;
        public final AppCompatTextView phoneView;
        public final AppCompatTextView tipView;
        public final View editView;
        public AddressViewHolder(View itemView) {
            super(itemView);
            selectView = itemView.findViewById(R.id.select_item_address);
            titleView = itemView.findViewById(R.id.title_item_address);
            contentView = itemView.findViewById(R.id.content_item_address);
            nameView = itemView.findViewById(R.id.name_item_address);
            phoneView = itemView.findViewById(R.id.phone_item_address);
            tipView = itemView.findViewById(R.id.tip_item_address);
            editView = itemView.findViewById(R.id.edit_item_address);
        }

        public static View getEditView(AddressViewHolder holder) {
            return holder.editView;
        }

        public static AppCompatTextView getTitleView(AddressViewHolder holder) {
            return holder.titleView;
        }

        public static AppCompatTextView getContentView(AddressViewHolder holder) {
            return holder.contentView;
        }

        public static AppCompatTextView getNameView(AddressViewHolder holder) {
            return holder.nameView;
        }

        public static AppCompatTextView getPhoneView(AddressViewHolder holder) {
            return holder.phoneView;
        }

        public static AppCompatTextView getTipView(AddressViewHolder holder) {
            return holder.tipView;
        }

        public static View getSelectView(AddressViewHolder holder) {
            return holder.selectView;
        }
    }

    /**
     * Checked at bind time to decide whether to attach handlers, and read again by
     * AddressItemClickListener on each click.
     */
    public OnAddressClickListener clickListener;

    public static OnAddressClickListener getClickListener(AddressAdapter adapter) {
        return adapter.clickListener;
    }

    public interface OnAddressClickListener {
        void onItemClick(View view, int position, int id, boolean isSelect, boolean isEdit);
    }

    public void setOnItemClickListener(OnAddressClickListener listener) {
        clickListener = listener;
    }

    public OnAddressLongClickListener longClickListener;

    public static OnAddressLongClickListener getLongClickListener(AddressAdapter adapter) {
        return adapter.longClickListener;
    }

    public interface OnAddressLongClickListener {
        void onItemLongClick(View view, int position, int id, boolean isSelect, boolean isEdit);
    }

    public void setOnItemLongClickListener(AddressAdapter.OnAddressLongClickListener listener) {
        longClickListener = listener;
    }

    /**
     * A new instance is made per handler on every bind. As an inner class it reads the adapter's
     * listener when clicked, not when built.
     */
    public class AddressItemClickListener implements View.OnClickListener, View.OnLongClickListener {
        public final int position;

        public final int id;

        public final boolean isSelect;

        public final boolean isEdit;

        public AddressItemClickListener(int position, int id, boolean isSelect, boolean isEdit) {
            this.position = position;
            this.id = id;
            this.isSelect = isSelect;
            this.isEdit = isEdit;
        }

        @Override
        public void onClick(View v) {
            AddressAdapter.getClickListener(AddressAdapter.this).onItemClick(v, position, id, isSelect, isEdit);
        }

        @Override
        public boolean onLongClick(View v) {
            AddressAdapter.getLongClickListener(AddressAdapter.this).onItemLongClick(v, position, id, isSelect, isEdit);
            // Returning true marks the long press as handled, so Android does not also deliver a
            // click for the same touch.
            return true;
        }
    }
}
