/*
 * Renders a list of verification questions, one per row, each with a zero-padded "NN / total"
 * counter, the question text and four answer slots. bindItem writes the counter and text, then
 * calls bindAnswer once per slot. bindAnswer switches the text box background, letter marker and
 * end marker between selected and normal styles according to the Answer's isSelect flag. Taps on
 * the number area or any answer slot go through AnswerClickListener to OnAnswerClickListener with
 * the row position and question id. After the caller changes selection flags in the beans,
 * refreshItem or refresh redraws the rows.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.CircleQuestionBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 圈子验证问题适配器
 */
public class CircleQuestionAdapter extends RecyclerView.Adapter {
    /**
     * Holds CircleQuestionBean elements by the caller's reference; a null list becomes an empty
     * ArrayList.
     */
    public final List items;
    /**
     * Must be set before rows bind for the number area and answers to respond to taps.
     */
    public OnAnswerClickListener itemClickListener;

    public CircleQuestionAdapter(List items) {
        // 初始化数据源
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Redraws one question, for example after its answer selection changed, without rebinding the
     * other rows.
     */
    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 创建 View，并确定作用的容器
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_circle_verify_question, parent, false);
        return new QuestionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder is the only source of holders here and there
        // is a single view type.
        // 数据绑定
        bindItem((QuestionViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(QuestionViewHolder holder, int position) {
        CircleQuestionBean bean = (CircleQuestionBean) items.get(position);
        // answers.size() is called below without a null check, so getAnswers must return a list.
        List<CircleQuestionBean.Answer> answers = bean.getAnswers();

        // Attaches five separate handler objects, all carrying the same position and question id.
        // The receiver can tell which slot was tapped only from the View passed to onAnswerClick.
        if (itemClickListener != null) {
            // 题号与答案的点击
            holder.getNumItemView().setOnClickListener(new AnswerClickListener(position, bean.getId()));
            holder.getAnswer1View().setOnClickListener(new AnswerClickListener(position, bean.getId()));
            holder.getAnswer2View().setOnClickListener(new AnswerClickListener(position, bean.getId()));
            holder.getAnswer3View().setOnClickListener(new AnswerClickListener(position, bean.getId()));
            holder.getAnswer4View().setOnClickListener(new AnswerClickListener(position, bean.getId()));
        }

        // 显示当前题号
        holder.getNumCountView().setText(String.format(Locale.getDefault(), "%02d", (position + 1)));

        // 显示总共多少道题
        holder.getNumAllView().setText(String.format(" / %s", getItemCount()));

        // 显示当前问题
        holder.getProblemView().setText(bean.getProblem());

        // 只有四个答案时才填充
        if (answers.size() == 4) {
            // List order maps to slots 0 to 3, and bindAnswer turns each slot index into the a, b,
            // c or d marker drawable.
            bindAnswer(holder.getAnswer1View(), holder.getStart1View(), holder.getEnd1View(), answers.get(0), 0);
            bindAnswer(holder.getAnswer2View(), holder.getStart2View(), holder.getEnd2View(), answers.get(1), 1);
            bindAnswer(holder.getAnswer3View(), holder.getStart3View(), holder.getEnd3View(), answers.get(2), 2);
            bindAnswer(holder.getAnswer4View(), holder.getStart4View(), holder.getEnd4View(), answers.get(3), 3);
        }
    }

    // 绑定答案
    public final void bindAnswer(AppCompatTextView answerView, View startView, View endView, CircleQuestionBean.Answer answer, int answerIndex) {
        // answerIndex is the answer slot, 0 to 3, not the list row. Any other value leaves
        // startView's background unchanged. Each branch sets the text box, the letter marker and
        // the end marker, so a recycled holder carries nothing over from its previous question.
        answerView.setText(answer.getContent());
        // 根据是否被选中绑定相关界面
        if (answer.isSelect()) {
            answerView.setBackgroundResource(R.drawable.shape_circle_verify_question_answer_pressed);
            switch (answerIndex) {
                case 0:
                    startView.setBackgroundResource(R.drawable.png_circle_verify_question_a_pressed);
                    break;
                case 1:
                    startView.setBackgroundResource(R.drawable.png_circle_verify_question_b_pressed);
                    break;
                case 2:
                    startView.setBackgroundResource(R.drawable.png_circle_verify_question_c_pressed);
                    break;
                case 3:
                    startView.setBackgroundResource(R.drawable.png_circle_verify_question_d_pressed);
                    break;
            }
            // The end marker is shown only for a selected answer.
            endView.setVisibility(View.VISIBLE);
        } else {
            answerView.setBackgroundResource(R.drawable.shape_circle_verify_question_answer_normal);
            switch (answerIndex) {
                case 0:
                    startView.setBackgroundResource(R.drawable.png_circle_verify_question_a_normal);
                    break;
                case 1:
                    startView.setBackgroundResource(R.drawable.png_circle_verify_question_b_normal);
                    break;
                case 2:
                    startView.setBackgroundResource(R.drawable.png_circle_verify_question_c_normal);
                    break;
                case 3:
                    startView.setBackgroundResource(R.drawable.png_circle_verify_question_d_normal);
                    break;
            }
            // INVISIBLE rather than GONE keeps the end marker's space, so the row layout does not
            // shift when a selection toggles.
            endView.setVisibility(View.INVISIBLE);
        }
    }

    public void setOnItemClickListener(OnAnswerClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnAnswerClickListener {
        void onAnswerClick(View view, int position, int itemId);  // 点击事件接口函数
    }

    /**
     * A non-static inner class, so onClick can reach the adapter's itemClickListener field at tap
     * time.
     */
    public class AnswerClickListener implements View.OnClickListener {
        public final int position;
        public final int itemId;

        public AnswerClickListener(int position, int itemId) {
            this.position = position;
            this.itemId = itemId;
        }

        @Override
        public void onClick(View view) {
            // itemId is the question's id from bean.getId(), not an answer id; position is the row
            // index captured when the row was bound.
            itemClickListener.onAnswerClick(view, position, itemId);
        }
    }

    /**
     * Looks up all sixteen child views once at creation. The answer, start and end views come in
     * four parallel sets numbered 1 to 4, which bindItem pairs with answer slots 0 to 3.
     */
    public static class QuestionViewHolder extends RecyclerView.ViewHolder {
        /**
         * The tappable number area, which receives a click handler in bindItem. The counter text
         * itself is written to numCountView and numAllView.
         */
        public final View numItemView;
        public final AppCompatTextView numCountView;  // 显示当前题号
        public final AppCompatTextView numAllView;  // 总道题数
        public final AppCompatTextView problemView;  // 问题内容

        public final AppCompatTextView answer1View;  // 答案一
        public final AppCompatTextView answer2View;  // 答案二
        public final AppCompatTextView answer3View;  // 答案三
        public final AppCompatTextView answer4View;  // 答案四

        public final View start1View;  // 起始点一
        public final View start2View;  // 起始点二
        public final View start3View;  // 起始点三
        public final View start4View;  // 起始点四

        public final View end1View;  // 完成点一
        public final View end2View;  // 完成点二
        public final View end3View;  // 完成点三
        public final View end4View;  // 完成点四

        public QuestionViewHolder(View view) {
            super(view);

            // 当前题号按钮
            numItemView = view.findViewById(R.id.numItem_item_question_verify_circle);
            // 显示当前题号
            numCountView = view.findViewById(R.id.numCount_item_question_verify_circle);
            // 显示总共的题目数量
            numAllView = view.findViewById(R.id.numAll_item_question_verify_circle);

            // 问题内容
            problemView = view.findViewById(R.id.problemContent_item_question_verify_circle);

            // 答案显示
            answer1View = view.findViewById(R.id.answerContent1_item_question_verify_circle);
            answer2View = view.findViewById(R.id.answerContent2_item_question_verify_circle);
            answer3View = view.findViewById(R.id.answerContent3_item_question_verify_circle);
            answer4View = view.findViewById(R.id.answerContent4_item_question_verify_circle);

            // 起始点
            start1View = view.findViewById(R.id.answerStart1_item_question_verify_circle);
            start2View = view.findViewById(R.id.answerStart2_item_question_verify_circle);
            start3View = view.findViewById(R.id.answerStart3_item_question_verify_circle);
            start4View = view.findViewById(R.id.answerStart4_item_question_verify_circle);

            // 完成点
            end1View = view.findViewById(R.id.answerEnd1_item_question_verify_circle);
            end2View = view.findViewById(R.id.answerEnd2_item_question_verify_circle);
            end3View = view.findViewById(R.id.answerEnd3_item_question_verify_circle);
            end4View = view.findViewById(R.id.answerEnd4_item_question_verify_circle);
        }

        public View getNumItemView() {
            return numItemView;
        }

        public AppCompatTextView getNumCountView() {
            return numCountView;
        }

        public AppCompatTextView getNumAllView() {
            return numAllView;
        }

        public AppCompatTextView getProblemView() {
            return problemView;
        }

        public AppCompatTextView getAnswer1View() {
            return answer1View;
        }

        public AppCompatTextView getAnswer2View() {
            return answer2View;
        }

        public AppCompatTextView getAnswer3View() {
            return answer3View;
        }

        public AppCompatTextView getAnswer4View() {
            return answer4View;
        }

        public View getStart1View() {
            return start1View;
        }

        public View getStart2View() {
            return start2View;
        }

        public View getStart3View() {
            return start3View;
        }

        public View getStart4View() {
            return start4View;
        }

        public View getEnd1View() {
            return end1View;
        }

        public View getEnd2View() {
            return end2View;
        }

        public View getEnd3View() {
            return end3View;
        }

        public View getEnd4View() {
            return end4View;
        }
    }
}
