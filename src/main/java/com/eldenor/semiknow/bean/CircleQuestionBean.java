/*
 * Holds a question with an id, its text, a list of answer choices and an open flag. Each nested
 * Answer pairs its text with its own select flag.
 */
package com.eldenor.semiknow.bean;

import java.util.List;

public class CircleQuestionBean {
    private int id;
    private String problem;
    /**
     * Null until setAnswers is called; the caller's list is kept as given.
     */
    private List<Answer> answers;
    private boolean open;

    public List<Answer> getAnswers() {
        return answers;
    }

    public int getId() {
        return id;
    }

    public String getProblem() {
        return problem;
    }

    public boolean isOpen() {
        return open;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setProblem(String problem) {
        this.problem = problem;
    }

    /**
     * Each answer choice keeps its own selection flag, so nothing in this class limits how many
     * choices are selected at once.
     */
    public static class Answer {
        private String content;
        private boolean select;

        public Answer(String content, boolean select) {
            this.content = content;
            this.select = select;
        }

        /**
         * Leaves content null and select false.
         */
        public Answer() {
        }

        public String getContent() {
            return content;
        }

        public boolean isSelect() {
            return select;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
