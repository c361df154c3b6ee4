/*
 * Wraps a page of top-level comments. The outer object holds one Content, and Content holds the
 * CommentParentBean list, a name and a total. The outer getData and setData read and write that
 * Content, not the list.
 */
package com.eldenor.semiknow.bean;

import java.util.List;

public class CommentBean {

    private Content content;

    public Content getData() {
        return content;
    }

    public void setData(Content content) {
        this.content = content;
    }

    public static class Content {

        private List<CommentParentBean> data;
        private String name;
        /**
         * Stored separately from data; nothing here keeps it equal to the list's size.
         */
        private int total;

        public List<CommentParentBean> getData() {
            return data;
        }

        public void setData(List<CommentParentBean> data) {
            this.data = data;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }


}
