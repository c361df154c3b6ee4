/*
 * Shows identity beans as rows of item_identity with a title, an icon, a status text and a state
 * marker. bindIdentity reads the IdentityBean at each index, and its integer state picks the icon
 * (the bean's none or have resource) and which of the status text and state marker is shown. Taps
 * go through IdentityItemClickListener built at bind time, passing position, id and state to the
 * adapter's OnIdentityClickListener. It is attached only if that listener is set when the row
 * binds.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.IdentityBean;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;

/**
 * 身份列表适配器
 */
public class IdentityAdapter extends RecyclerView.Adapter {
    /**
     * Kept by reference, so the caller's changes show after refresh; each element is cast to
     * IdentityBean.
     */
    public final List identities;
    /**
     * Used only to resolve text colours through ContextCompat.
     */
    public final Context context;

    public IdentityAdapter(Context context, List identities) {
        // A null list becomes an empty one, giving zero rows.
        if (identities != null) this.identities = identities;
        else this.identities = new ArrayList<IdentityBean>();
        this.context = context;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindIdentity((IdentityViewHolder) holder, position);
    }

    /**
     * id and state are captured at bind time, so a click reports the state the row was drawn with,
     * even if the bean changed since.
     */
    public void bindIdentity(IdentityViewHolder holder, int position) {
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new IdentityItemClickListener(position, ((IdentityBean) identities.get(position)).getId(), ((IdentityBean) identities.get(position)).getState()));
        }

        IdentityViewHolder.getTitleView(holder).setText(((IdentityBean) identities.get(position)).getTitle());

        // Only states 0, 1 and 2 are handled. For any other value this method sets only the click
        // handler and title, and leaves the icon, status text and marker as the holder last had
        // them.
        switch (((IdentityBean) identities.get(position)).getState()) {
            // State 0 uses the bean's none icon and shows the status text in fontColor_black3,
            // with the marker hidden.
            case 0:
                IdentityViewHolder.getIconView(holder).setBackgroundResource(((IdentityBean) identities.get(position)).getNoneResId());
                // Visibility is set in each handled case because a recycled holder may come from a
                // state-2 row where the status text was hidden.
                IdentityViewHolder.getContentView(holder).setVisibility(View.VISIBLE);
                IdentityViewHolder.getContentView(holder).setTextColor(ContextCompat.getColor(context, R.color.fontColor_black3));
                IdentityViewHolder.getContentView(holder).setText("未获得");
                IdentityViewHolder.getStateView(holder).setVisibility(View.INVISIBLE);
                break;
            // State 1 uses the have icon and shows the status text in identity_content, with the
            // marker hidden.
            case 1:
                IdentityViewHolder.getIconView(holder).setBackgroundResource(((IdentityBean) identities.get(position)).getHaveResId());
                IdentityViewHolder.getContentView(holder).setVisibility(View.VISIBLE);
                IdentityViewHolder.getContentView(holder).setTextColor(ContextCompat.getColor(context, R.color.identity_content));
                IdentityViewHolder.getContentView(holder).setText("可佩戴");
                IdentityViewHolder.getStateView(holder).setVisibility(View.INVISIBLE);
                break;
            // State 2 also uses the have icon but hides the status text and shows the marker
            // instead. The text's colour and content are still written while hidden.
            case 2:
                IdentityViewHolder.getIconView(holder).setBackgroundResource(((IdentityBean) identities.get(position)).getHaveResId());
                IdentityViewHolder.getContentView(holder).setVisibility(View.INVISIBLE);
                IdentityViewHolder.getContentView(holder).setTextColor(ContextCompat.getColor(context, R.color.identity_content));
                IdentityViewHolder.getContentView(holder).setText("可佩戴");
                IdentityViewHolder.getStateView(holder).setVisibility(View.VISIBLE);;
                break;
        }
    }

    @NonNull
    @Override
    public IdentityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_identity, parent, false);
        return new IdentityViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return identities.size();
    }

    /**
     * Caches the four child views once per inflated row.
     */
    public static class IdentityViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatTextView titleView;
        public final AppCompatImageView iconView;
        public final AppCompatTextView contentView;
        public final AppCompatTextView stateView;
        public IdentityViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon_item_identity);
            titleView = itemView.findViewById(R.id.title_item_identity);
            contentView = itemView.findViewById(R.id.content_item_identity);
            stateView = itemView.findViewById(R.id.state_item_identity);
        }

        public static AppCompatTextView getTitleView(IdentityViewHolder holder) {
            return holder.titleView;
        }

        public static AppCompatImageView getIconView(IdentityViewHolder holder) {
            return holder.iconView;
        }

        public static AppCompatTextView getContentView(IdentityViewHolder holder) {
            return holder.contentView;
        }

        public static AppCompatTextView getStateView(IdentityViewHolder holder) {
            return holder.stateView;
        }
    }

    /**
     * Checked when rows bind and read again by IdentityItemClickListener on each tap.
     */
    public OnIdentityClickListener clickListener;

    public static OnIdentityClickListener getClickListener(IdentityAdapter adapter) {
        return adapter.clickListener;
    }

    public interface OnIdentityClickListener {
        void onItemClick(View view, int position, int identityId, int state);
    }

    public void setOnItemClickListener(OnIdentityClickListener listener) {
        clickListener = listener;
    }

    /**
     * As an inner class it reads the adapter's current listener when clicked.
     */
    public class IdentityItemClickListener implements View.OnClickListener {
        public final int position;

        public final int id;

        public final int state;

        public IdentityItemClickListener(int position, int id, int state) {
            this.position = position;
            this.id = id;
            this.state = state;
        }

        @Override
        public void onClick(View v) {
            IdentityAdapter.getClickListener(IdentityAdapter.this).onItemClick(v, position, id, state);
        }
    }
}
