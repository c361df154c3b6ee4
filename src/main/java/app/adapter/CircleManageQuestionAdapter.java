/*
 * Binds a list of CircleQuestionBean entries into expandable rows, each holding a question with an
 * open flag, a problem text and four answers; the answer block shows only while the question is
 * open. Every clickable part of a row gets its own QuestionClickListener carrying the row's
 * position, question id and open flag. The outside OnItemClickListener tells those parts apart by
 * the clicked view. The adapter never edits the list itself: the caller changes the shared list or
 * its beans and then calls refresh, updateItem or removeItem so the rows are rebound.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.CircleQuestionBean;

import java.util.ArrayList;
import java.util.List;

public class CircleManageQuestionAdapter extends RecyclerView.Adapter<CircleManageQuestionAdapter.QuestionViewHolder> {
    /**
     * Kept rather than copied when non-null, so the caller's edits to it are what the notify
     * methods report. A null argument becomes an empty list, so getItemCount can always call size.
     */
    public final List mQuestionList;
    public OnItemClickListener mListener;

    @NonNull
    @Override
    public QuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circle_manage_question, parent, false);
        return new QuestionViewHolder(itemView);
    }

    public interface OnItemClickListener {
        /**
         * Receives the clicked view so the handler can tell apart the open toggle, the problem
         * text, the delete button and each of the four answer backgrounds. It also gets the
         * question's id and its open flag as they were at bind time.
         */
        void onItemClick(View clickView, int position, int questionId, boolean isOpen);
    }

    public CircleManageQuestionAdapter(List questionList) {
        mQuestionList = questionList == null ? new ArrayList() : questionList;
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionViewHolder holder, int position) {
        onBindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return mQuestionList.size();
    }

    public void onBindItem(@NonNull QuestionViewHolder holder, int position){
        final CircleQuestionBean questionBean = (CircleQuestionBean) mQuestionList.get(position);
        final List answers = questionBean.getAnswers();

        // Listeners are attached only if one is registered when the row is bound, so setting it
        // later affects only rows bound afterwards. Each of the seven views gets a separate
        // listener object holding the same three values.
        if(mListener != null){
            holder.problemState.setOnClickListener(new QuestionClickListener(position, questionBean.getId(), questionBean.isOpen()));
            holder.problemContent.setOnClickListener(new QuestionClickListener(position, questionBean.getId(), questionBean.isOpen()));
            holder.deleteButton.setOnClickListener(new QuestionClickListener(position, questionBean.getId(), questionBean.isOpen()));
            holder.answerBg1.setOnClickListener(new QuestionClickListener(position, questionBean.getId(), questionBean.isOpen()));
            holder.answerBg2.setOnClickListener(new QuestionClickListener(position, questionBean.getId(), questionBean.isOpen()));
            holder.answerBg3.setOnClickListener(new QuestionClickListener(position, questionBean.getId(), questionBean.isOpen()));
            holder.answerBg4.setOnClickListener(new QuestionClickListener(position, questionBean.getId(), questionBean.isOpen()));
        }

        // The last remaining question cannot be deleted
        holder.deleteButton.setVisibility(getItemCount() == 1 ? View.INVISIBLE : View.VISIBLE);

        // Open questions show the answer block with the open image. Closed ones set it to GONE, so
        // the collapsed row takes no space for the answers.
        if(questionBean.isOpen()){
            holder.problemState.setBackgroundResource(R.drawable.png_circle_manage_question_open);
            holder.answerItem.setVisibility(View.VISIBLE);
        }else{
            holder.problemState.setBackgroundResource(R.drawable.png_circle_manage_question_close);
            holder.answerItem.setVisibility(View.GONE);
        }
        holder.problemContent.setText(questionBean.getProblem());
        // Answers are bound only when there are exactly four, one per answer slot in the layout;
        // other counts skip answer binding.
        if(answers.size() == 4){
            bindAnswer(holder.answerContent1, holder.answerBg1, holder.answerState1, (CircleQuestionBean.Answer) answers.get(0));
            bindAnswer(holder.answerContent2, holder.answerBg2, holder.answerState2, (CircleQuestionBean.Answer) answers.get(1));
            bindAnswer(holder.answerContent3, holder.answerBg3, holder.answerState3, (CircleQuestionBean.Answer) answers.get(2));
            bindAnswer(holder.answerContent4, holder.answerBg4, holder.answerState4, (CircleQuestionBean.Answer) answers.get(3));
        }
    }

    /**
     * Sets the answer text and uses the answer's select flag to choose the pressed or normal
     * drawable for both its background and its state marker.
     */
    public final void bindAnswer(AppCompatTextView textView, View answerContentBg, View answerState, CircleQuestionBean.Answer answer){
        textView.setText(answer.getContent());
        if(answer.isSelect()){
            answerContentBg.setBackgroundResource(R.drawable.shape_circle_manage_question_answer_pressed);
            answerState.setBackgroundResource(R.drawable.png_circle_manage_question_answer_pressed);
        }else{
            answerContentBg.setBackgroundResource(R.drawable.shape_circle_manage_question_answer_normal);
            answerState.setBackgroundResource(R.drawable.png_circle_manage_question_answer_normal);
        }
    }

    /**
     * Rebinds every row, which also refreshes each row's delete-button visibility and listener
     * snapshots after a bulk change to the list.
     */
    public void refresh(){
        notifyDataSetChanged();
    }

    /**
     * Only schedules a rebind of one row. The bean at that position must already hold its new open
     * or select state, and this rebind is also what refreshes the open flag the row's listeners
     * report.
     */
    public void updateItem(int position){
        notifyItemChanged(position);
    }

    // Also rebinds the items after the removed one so their positions stay current
    public void removeItem(int position){
        // The entry must already be gone from the list, because the range and the check below use
        // getItemCount. Example: with three rows, removing position 1 leaves size 2, so
        // notifyItemRangeChanged(1, 1) rebinds the former third row under its new position.
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);
        // A single remaining row must be rebound so its delete button is hidden
        if(getItemCount() == 1 && position > 0){
            notifyItemChanged(0);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public static class QuestionViewHolder extends RecyclerView.ViewHolder{
        public final AppCompatTextView problemContent;
        public final View problemState;
        public final View deleteButton;
        public final ConstraintLayout answerItem;
        public final View answerBg1;
        public final View answerBg2;
        public final View answerBg3;
        public final View answerBg4;
        public final AppCompatTextView answerContent1;
        public final AppCompatTextView answerContent2;
        public final AppCompatTextView answerContent3;
        public final AppCompatTextView answerContent4;
        public final View answerState1;
        public final View answerState2;
        public final View answerState3;
        public final View answerState4;

        public QuestionViewHolder(@NonNull View itemView) {
            super(itemView);
            problemContent = itemView.findViewById(R.id.problemContent_item_question_manage_circle);
            problemState = itemView.findViewById(R.id.problemState_item_question_manage_circle);
            deleteButton = itemView.findViewById(R.id.problemDelete_item_question_manage_circle);
            answerItem = itemView.findViewById(R.id.answerItem_item_question_manage_circle);
            answerBg1 = itemView.findViewById(R.id.answerBg1_item_question_manage_circle);
            answerBg2 = itemView.findViewById(R.id.answerBg2_item_question_manage_circle);
            answerBg3 = itemView.findViewById(R.id.answerBg3_item_question_manage_circle);
            answerBg4 = itemView.findViewById(R.id.answerBg4_item_question_manage_circle);
            answerContent1 = itemView.findViewById(R.id.answerContent1_item_question_manage_circle);
            answerContent2 = itemView.findViewById(R.id.answerContent2_item_question_manage_circle);
            answerContent3 = itemView.findViewById(R.id.answerContent3_item_question_manage_circle);
            answerContent4 = itemView.findViewById(R.id.answerContent4_item_question_manage_circle);
            answerState1 = itemView.findViewById(R.id.answerState1_item_question_manage_circle);
            answerState2 = itemView.findViewById(R.id.answerState2_item_question_manage_circle);
            answerState3 = itemView.findViewById(R.id.answerState3_item_question_manage_circle);
            answerState4 = itemView.findViewById(R.id.answerState4_item_question_manage_circle);
        }
    }

    /**
     * Non-static so it can call the adapter's mListener. Its three values are fixed when the row
     * is bound, so a click before the next rebind reports the position and open flag from that
     * bind.
     */
    public class QuestionClickListener implements View.OnClickListener{

        public final int position;
        public final int questionId;
        public final boolean open;

        public QuestionClickListener(int position, int questionId, boolean open) {
            this.position = position;
            this.questionId = questionId;
            this.open = open;
        }

        @Override
        public void onClick(View view) {
            mListener.onItemClick(view, position, questionId, open);
        }
    }
}
