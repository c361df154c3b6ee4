/*
 * Carries one draft through Android's Parcel: writeToParcel writes the fields in a fixed order and
 * the Parcel constructor, reached through CREATOR, reads them back in that same order. The two
 * orders must match field for field, so a new field has to go at the same spot in both. Lists and
 * the mention map keep the difference between null and empty across the round trip.
 */
package com.eldenor.semiknow.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 草稿：草稿箱列表项，也作为 "data_post" 传给发布页继续编辑
 */
public class DraftsBean implements Parcelable {
    private String id;
    private int type;
    private String imageUrl;
    private int privacyType;
    private String time;
    private String title;
    private String remark;
    private String summary;
    private String videoUrl;
    private String videoCover;
    /**
     * Starts at -1 rather than 0, and the parcel round trip carries that value unchanged.
     */
    private int topicId = -1;
    private int communityId;
    private int sync;
    private Map<String, String> atUserMap;
    private List<String> tags;
    private List<String> urlList;
    // 列表状态
    private boolean edit;
    private boolean select;

    public DraftsBean() {
    }

    protected DraftsBean(Parcel in) {
        id = in.readString();
        type = in.readInt();
        imageUrl = in.readString();
        privacyType = in.readInt();
        time = in.readString();
        title = in.readString();
        remark = in.readString();
        summary = in.readString();
        videoUrl = in.readString();
        videoCover = in.readString();
        topicId = in.readInt();
        communityId = in.readInt();
        sync = in.readInt();
        // The count written by writeToParcel; -1 stands for a null map, so that case skips the
        // loop and leaves atUserMap null.
        int mapSize = in.readInt();
        if (mapSize >= 0) {
            atUserMap = new HashMap<>();
            for (int i = 0; i < mapSize; i++) {
                // Key is read before value, matching the write order; rebuilding into a HashMap
                // does not keep the original map type or entry order.
                atUserMap.put(in.readString(), in.readString());
            }
        }
        // createStringArrayList returns null for a list written as null, so tags and urlList come
        // back either null or as new ArrayLists.
        tags = in.createStringArrayList();
        urlList = in.createStringArrayList();
        // Booleans travel as ints, 1 for true and 0 for false; any nonzero value reads as true.
        edit = in.readInt() != 0;
        select = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeString(imageUrl);
        dest.writeInt(privacyType);
        dest.writeString(time);
        dest.writeString(title);
        dest.writeString(remark);
        dest.writeString(summary);
        dest.writeString(videoUrl);
        dest.writeString(videoCover);
        dest.writeInt(topicId);
        dest.writeInt(communityId);
        dest.writeInt(sync);
        // A null map is written as size -1 so the reader can tell it from an empty map, which
        // writes 0 and no entries.
        if (atUserMap == null) {
            dest.writeInt(-1);
        } else {
            // For a map with entries a=b and c=d this writes 2, then the key and value of each
            // entry in entry-set order.
            dest.writeInt(atUserMap.size());
            for (Map.Entry<String, String> entry : atUserMap.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
        dest.writeStringList(tags);
        dest.writeStringList(urlList);
        dest.writeInt(edit ? 1 : 0);
        dest.writeInt(select ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    /**
     * Android rebuilds drafts from a parcel through this field, which must stay public, static and
     * named CREATOR.
     */
    public static final Creator<DraftsBean> CREATOR = new Creator<DraftsBean>() {
        @Override
        public DraftsBean createFromParcel(Parcel in) {
            return new DraftsBean(in);
        }

        @Override
        public DraftsBean[] newArray(int size) {
            return new DraftsBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getPrivacyType() {
        return privacyType;
    }

    public void setPrivacyType(int privacyType) {
        this.privacyType = privacyType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getCommunityId() {
        return communityId;
    }

    public void setCommunityId(int communityId) {
        this.communityId = communityId;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public Map<String, String> getAtUserMap() {
        return atUserMap;
    }

    public void setAtUserMap(Map<String, String> atUserMap) {
        this.atUserMap = atUserMap;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter this draft.
     */
    public List<String> getUrlList() {
        return urlList;
    }

    public void setUrlList(List<String> urlList) {
        // Copies the given list, so later changes to the caller's list do not reach this draft;
        // null stays null.
        this.urlList = urlList == null ? null : new ArrayList<>(urlList);
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
