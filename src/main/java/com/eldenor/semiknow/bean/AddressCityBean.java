/*
 * Represents one region entry with a name, a numeric code, an optional parent code, a level, a
 * first letter and a child count. Gson loads it from JSON, and it is parceled for Android.
 * AddressBean keeps an ordered list of these entries and joins their names for display. When
 * parceling, a presence byte goes before the nullable parent code so that null survives the round
 * trip.
 */
package com.eldenor.semiknow.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AddressCityBean implements Parcelable {

    @SerializedName("name")
    private String name = "";

    @SerializedName("code")
    private int code = 0;

    /**
     * Boxed so it can be null; null stays distinct from 0 in both JSON and the Parcel.
     */
    @SerializedName("parentCode")
    private Integer parentCode = null;

    @SerializedName("level")
    private int level = 0;

    @SerializedName("firstLetter")
    private String firstLetter = "";

    @SerializedName("childCount")
    private int childCount = 0;

    public AddressCityBean() {
    }

    /**
     * Builds a placeholder entry with a fixed prompt as its name and code 0. All other fields keep
     * their defaults.
     */
    public static AddressCityBean NoSelectCity() {
        AddressCityBean bean = new AddressCityBean();
        bean.setName("请选择");
        bean.setCode(0);
        return bean;
    }

    public int getChildCount() {
        return childCount;
    }

    public int getCode() {
        return code;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public Integer getParentCode() {
        return parentCode;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentCode(Integer parentCode) {
        this.parentCode = parentCode;
    }

    @Override
    public String toString() {
        return "AddressCityBean{" +
                "name='" + name + '\'' +
                ", code=" + code +
                ", parentCode=" + parentCode +
                ", level=" + level +
                ", firstLetter='" + firstLetter + '\'' +
                ", childCount=" + childCount +
                '}';
    }

    public static final Creator<AddressCityBean> CREATOR = new Creator<AddressCityBean>() {
        @Override
        public AddressCityBean createFromParcel(Parcel in) {
            return new AddressCityBean(in);
        }

        @Override
        public AddressCityBean[] newArray(int size) {
            return new AddressCityBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(code);
        // Writes a marker byte before the value, 0 for null and 1 for present. The Parcel
        // constructor checks this byte to decide whether an int follows.
        if (parentCode == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(parentCode);
        }
        dest.writeInt(level);
        dest.writeString(firstLetter);
        dest.writeInt(childCount);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them.
     */
    public AddressCityBean(Parcel in) {
        name = in.readString();
        code = in.readInt();
        // A marker of 0 means no int follows, so nothing is read for the parent code.
        if (in.readByte() == 0) {
            parentCode = null;
        } else {
            parentCode = in.readInt();
        }
        level = in.readInt();
        firstLetter = in.readString();
        childCount = in.readInt();
    }
}
