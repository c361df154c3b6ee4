package com.eldenor.semiknow.socket;

/**
 * One frame sent over the chat WebSocket, serialised with Gson. The field names are the JSON keys
 * the server reads: id (client message id), type (frame type), destid (receiver: a user or group
 * IM id) and msg (the payload: plain text, or one of the message bodies below).
 */
public class SocketBean<T> {
    private String id;
    private int type;
    private String destid;
    private T msg;

    public void setId(String id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDestid(String destid) {
        this.destid = destid;
    }

    public void setMsg(T msg) {
        this.msg = msg;
    }

    /**
     * Body of an image or video message.
     */
    public static class MediaMsg {
        private String url;
        private int width;
        private int height;

        public MediaMsg(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * Body of a voice message; duration in seconds.
     */
    public static class SoundMsg {
        private String url;
        private int duration;

        public SoundMsg(String url, int duration) {
            this.url = url;
            this.duration = duration;
        }

        public String getUrl() {
            return url;
        }

        public int getDuration() {
            return duration;
        }
    }

    /**
     * Body of a call record: status 0 answered, 1 interrupted, 2 not answered, 3 refused, 4
     * cancelled; duration in seconds.
     */
    public static class CallMsg {
        private int status;
        private long duration;
        private int type;

        public CallMsg(int status, long duration, int type) {
            this.status = status;
            this.duration = duration;
            this.type = type;
        }

        public int getStatus() {
            return status;
        }

        public long getDuration() {
            return duration;
        }
    }

    /**
     * Body of a shared post card.
     */
    public static class ShareMsg {
        private String id;
        private int type;
        private String title;
        private String imageUrl;
        private String username;
        private String avatar;

        public String getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    /**
     * Body of a quote message: the text and the id of the quoted message.
     */
    public static class QuoteMsg {
        private String msg;
        private String quoteId;

        public QuoteMsg(String msg, String quoteId) {
            this.msg = msg;
            this.quoteId = quoteId;
        }
    }
}
