/*
 * Shows a list of circle invite codes, each row with its code, time limit and a formatted count,
 * and reports clicks to one external callback. The adapter inflates a row layout whose views
 * CircleViewHolder looks up once; bindCircle then fills them and attaches click listeners for the
 * given position. Each listener copies that row's bean values and the current editMode when the
 * row is bound, so setEditMode and refreshItem rebind rows to keep those copies current. Edit mode
 * switches which row controls are visible.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.CircleBaseBean;
import com.eldenor.semiknow.utils.NumberFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class CircleInviteAdapter extends RecyclerView.Adapter<CircleInviteAdapter.CircleViewHolder> {

    /**
     * Read at bind time to decide whether to attach click listeners, and read again by
     * CircleClickListener when a click happens.
     */
    public OnCircleItemClickListener listener;
    public final List<CircleBaseBean> circles;
    /**
     * Copied into every click listener at bind time, so a change only reaches a row once that row
     * is rebound.
     */
    public boolean editMode;

    /**
     * A null list becomes an empty list; otherwise the caller's list is kept by reference, so
     * later changes to it appear after one of the notify methods is called.
     */
    public CircleInviteAdapter(List<CircleBaseBean> circles) {
        if (circles == null) {
            this.circles = new ArrayList<>();
        } else {
            this.circles = circles;
        }
    }

    /**
     * Rebinds every row, so both the visibility switch and the editMode copied into each click
     * listener follow the new mode.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Redraws one row after its bean changes, for example a toggled state, and rebuilds that row's
     * listeners with the new values.
     */
    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return circles.size();
    }

    @NonNull
    @Override
    public CircleInviteAdapter.CircleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circle_manage_invite, parent, false);
        return new CircleInviteAdapter.CircleViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull CircleInviteAdapter.CircleViewHolder holder, int position) {
        bindCircle(holder, position);
    }

    public void bindCircle(@NonNull CircleInviteAdapter.CircleViewHolder holder, int position) {
        // listener
        if (listener != null) {
            // The row, copy and edit views get listeners with identical values; the callback can
            // only tell them apart by the view it receives.
            holder.itemView.setOnClickListener(new CircleInviteAdapter.CircleClickListener(
                    position, circles.get(position).getCode(), circles.get(position).getTime(), circles.get(position).getCount(), circles.get(position).isState(), editMode));
            holder.copyView.setOnClickListener(new CircleInviteAdapter.CircleClickListener(
                    position, circles.get(position).getCode(), circles.get(position).getTime(), circles.get(position).getCount(), circles.get(position).isState(), editMode));
            holder.editView.setOnClickListener(new CircleInviteAdapter.CircleClickListener(
                    position, circles.get(position).getCode(), circles.get(position).getTime(), circles.get(position).getCount(), circles.get(position).isState(), editMode));
        }
        // ui
        holder.codeView.setText(circles.get(position).getCode());
        // An empty or null time is shown as a fixed label, while the click callback still gets the
        // raw time value.
        holder.timeView.setText(TextUtils.isEmpty(circles.get(position).getTime()) ? "不限制" : circles.get(position).getTime());
        holder.countView.setText(NumberFormatUtils.getTenThousandOfANumber(circles.get(position).getCount()));
        // Both branches set all three views because holders are recycled and may still carry the
        // other mode's visibility.
        if (editMode) {
            holder.stateView.setVisibility(View.VISIBLE);
            holder.copyView.setVisibility(View.GONE);
            holder.editView.setVisibility(View.GONE);
        } else {
            holder.stateView.setVisibility(View.GONE);
            holder.copyView.setVisibility(View.VISIBLE);
            holder.editView.setVisibility(View.VISIBLE);
        }
        // The background follows the bean's state in both modes, so the indicator is already
        // correct when edit mode makes it visible.
        if (circles.get(position).isState()) {
            holder.stateView.setBackgroundResource(R.drawable.png_generic_item_remind_pressed2);
        } else {
            holder.stateView.setBackgroundResource(R.drawable.png_generic_item_remind_normal2);
        }
    }

    public void setOnItemClickListener(CircleInviteAdapter.OnCircleItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnCircleItemClickListener {
        void onCircleItemClick(View view, int position, String code, String time, int count, boolean state, boolean editMode);
    }

    /**
     * A non-static inner class: the values are a snapshot from bind time, but the adapter's
     * listener field is read on each click.
     */
    public class CircleClickListener implements View.OnClickListener {

        public final int position;
        public final String code;
        public final String time;
        public final int count;
        public final boolean state;
        public final boolean editMode;

        public CircleClickListener(int position, String code, String time, int count, boolean state, boolean editMode) {
            this.position = position;
            this.code = code;
            this.time = time;
            this.count = count;
            this.state = state;
            this.editMode = editMode;
        }

        @Override
        public void onClick(View v) {
            listener.onCircleItemClick(v, position, code, time, count, state, editMode);
        }
    }

    /**
     * Looks the row views up once per inflated layout, so binding a recycled row does no further
     * lookups.
     */
    public static class CircleViewHolder extends RecyclerView.ViewHolder {

        public final AppCompatTextView codeView;
        public final AppCompatTextView timeView;
        public final AppCompatTextView countView;
        public final View stateView;
        public final View copyView;
        public final View editView;

        public CircleViewHolder(View root) {
            super(root);
            codeView = root.findViewById(R.id.code_item_invite_manage_circle);
            timeView = root.findViewById(R.id.time_item_invite_manage_circle);
            countView = root.findViewById(R.id.number_item_invite_manage_circle);
            stateView = root.findViewById(R.id.state_item_invite_manage_circle);
            copyView = root.findViewById(R.id.copy_item_invite_manage_circle);
            editView = root.findViewById(R.id.edit_item_invite_manage_circle);
        }

    }

}
