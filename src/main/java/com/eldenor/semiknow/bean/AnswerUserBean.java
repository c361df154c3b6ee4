/*
 * Holds a user's imId, name, head value, an expiry time and a connection flag, and is parceled for
 * Android. Equality and hashing use only imId. Two instances with the same imId therefore count as
 * one in sets and map keys even when their other fields differ.
 */
package com.eldenor.semiknow.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class AnswerUserBean implements Parcelable {
    public static final Creator<AnswerUserBean> CREATOR = new Creator<AnswerUserBean>() {
        @Override
        public AnswerUserBean createFromParcel(Parcel in) {
            return new AnswerUserBean(in);
        }


        @Override
        public AnswerUserBean[] newArray(int size) {
            return new AnswerUserBean[size];
        }
    };

    private String imId;

    private String name;

    private String head;

    private long expTime;

    /**
     * Stored as an inverted int: 0 means connected and 1 means not connected. isConnect and
     * setIsConnect translate between this int and a boolean.
     */
    private int isConnect;

    public AnswerUserBean() {

    }

    public String getImId() {
        return imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public long getExpTime() {
        return expTime;
    }

    public void setExpTime(long expTime) {
        this.expTime = expTime;
    }

    /**
     * Returns true only when the stored int is 0.
     */
    public boolean isConnect() {
        return isConnect == 0;
    }


    public void setIsConnect(boolean isConnect) {
        this.isConnect = isConnect ? 0 : 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imId);
        dest.writeString(name);
        dest.writeString(head);
        dest.writeLong(expTime);
        dest.writeInt(isConnect);
    }

    /**
     * Compares imId alone, and requires the exact same class, so a subclass instance never equals
     * a base instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AnswerUserBean user = (AnswerUserBean) o;
        return imId.equals(user.imId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(imId);
    }

    /**
     * Reads the fields in writeToParcel's order: imId, name, head, expTime, isConnect.
     */
    public AnswerUserBean(Parcel in) {
        imId = in.readString();
        name = in.readString();
        head = in.readString();
        expTime = in.readLong();
        isConnect = in.readInt();
    }

    /**
     * Sets all five fields in one call. The boolean goes through setIsConnect so that the inverted
     * int encoding holds.
     */
    public void setData(String imId, String name, String head, long exp, boolean isConnect) {
        setImId(imId);
        setName(name);
        setHead(head);
        setExpTime(exp);
        setIsConnect(isConnect);
    }
}
