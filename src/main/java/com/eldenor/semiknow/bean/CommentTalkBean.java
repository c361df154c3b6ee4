package com.eldenor.semiknow.bean;

import java.util.List;

/**
 * One page of comments on a talk, read by Gson from the whole response
 * ({"code", "message", "content": {"data": [...]}}). getData() returns the content object.
 */
public class CommentTalkBean {
    private Content content;

    public Content getData() {
        return content;
    }

    public static class Content {
        private List<CommentTalkParentBean> data;

        public List<CommentTalkParentBean> getData() {
            return data;
        }
    }
}
