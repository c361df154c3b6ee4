/*
 * Shows each AnswerUserBean from the caller's list as an avatar with a Lottie voice animation, and
 * refreshData redraws the rows after that list changes. A bind either loads the user's head image
 * and toggles the animation by the connect flag, or falls back to the default head with the
 * animation hidden.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.AnswerUserBean;

import java.util.ArrayList;

public class VoiceUserAdapter extends RecyclerView.Adapter<VoiceUserAdapter.VoiceUserViewHolder>{
    public static final class VoiceUserViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatImageView headImage;
        private final LottieAnimationView voiceAnimation;

        public VoiceUserViewHolder(View view) {
            super(view);
            headImage = view.findViewById(R.id.head_user_voice);
            voiceAnimation = view.findViewById(R.id.lottie_user_voice);
        }
    }

    /**
     * Shared with the caller; a null argument becomes an empty list so getItemCount returns 0.
     */
    private final ArrayList<AnswerUserBean> users;

    private final RequestManager glide;

    public VoiceUserAdapter(Context context, ArrayList<AnswerUserBean> users) {
        if (users != null) {
            this.users = users;
        } else {
            this.users = new ArrayList<>();
        }
        this.glide = Glide.with(context);
    }

    public void refreshData() {
        notifyDataSetChanged();
    }

    private void bindUser(VoiceUserViewHolder holder, int position) {
        // Only a user with a non-empty head gets the avatar loaded and the animation updated;
        // otherwise the avatar is reset to the default head and the animation hidden.
        if (!TextUtils.isEmpty(users.get(position).getHead())) {
            glide.load(users.get(position).getHead()).centerCrop().into(holder.headImage);
            // A connected user has the animation hidden and paused, while an unconnected one has
            // it shown and resumed. Both calls run on every bind because a recycled holder may
            // carry either state.
            if (users.get(position).isConnect()) {
                holder.voiceAnimation.setVisibility(View.GONE);
                holder.voiceAnimation.pauseAnimation();
            } else {
                holder.voiceAnimation.setVisibility(View.VISIBLE);
                holder.voiceAnimation.resumeAnimation();
            }
        } else {
            // Clearing first cancels any earlier Glide load into this recycled view, so it cannot
            // replace the default head after it is set.
            glide.clear(holder.headImage);
            holder.headImage.setImageResource(R.drawable.png_generic_head_defalts);
            holder.voiceAnimation.setVisibility(View.GONE);
            holder.voiceAnimation.pauseAnimation();
        }
    }

    @NonNull
    @Override
    public VoiceUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voice_user, parent, false);
        return new VoiceUserViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VoiceUserViewHolder holder, int position) {
        bindUser(holder, position);
    }

}
