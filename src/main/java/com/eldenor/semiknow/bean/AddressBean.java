/*
 * Holds one address record that Gson maps from JSON through the SerializedName keys and that
 * Android passes between components as a Parcelable. Its ordered list of AddressCityBean entries
 * feeds two display strings. One joins the region names with spaces; the other runs them together
 * and appends the detail text. writeToParcel and the Parcel constructor must keep the same field
 * order, because Parcel reads are positional.
 */
package com.eldenor.semiknow.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AddressBean implements Parcelable {

    @SerializedName("id")
    private int id = 0;

    @SerializedName("consignee")
    private String consignee = "";

    @SerializedName("userId")
    private int userId = 0;

    @SerializedName("phone")
    private String phone = "";

    /**
     * Ordered region entries whose names both display builders read. The setter can replace the
     * list with null, and both builders treat null as empty.
     */
    @SerializedName("regionalRecords")
    private List<AddressCityBean> regionalRecords = new ArrayList<>();

    @SerializedName("detailAddress")
    private String detailAddress = "";

    /**
     * Stored as an int flag, 1 for default and 0 otherwise, which isDefaultAddress and
     * setDefaultAddress convert to and from a boolean. Any value other than 1 that arrives from
     * JSON counts as not default.
     */
    @SerializedName("defaultAddress")
    private int defaultAddress = 0;

    /**
     * Has no SerializedName key, so Gson uses the field name. The select and edit flags each
     * travel through the Parcel as one byte.
     */
    private boolean select;

    private boolean edit;

    public AddressBean() {
    }

    /**
     * Joins the region names with single spaces and adds no trailing space, so names A, B, C give
     * "A B C". A null or empty list gives an empty string.
     */
    public String getAddressCityValue() {
        if (regionalRecords == null || regionalRecords.isEmpty()) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < regionalRecords.size(); i++) {
                sb.append(regionalRecords.get(i).getName());
                // Skips the separator after the last entry.
                if (i < regionalRecords.size() - 1) {
                    sb.append(" ");
                }
            }

            return sb.toString();
        }
    }

    /**
     * Concatenates the region names with no separator, then appends detailAddress, so names A, B
     * and detail D give "ABD". When the region list is null or empty the result is empty and the
     * detail text is not included.
     */
    public String getAddressCityValue2() {
        if (regionalRecords == null || regionalRecords.isEmpty()) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < regionalRecords.size(); i++) {
                sb.append(regionalRecords.get(i).getName());
            }
            sb.append(getDetailAddress());
            return sb.toString();
        }
    }

    public String getConsignee() {
        return consignee;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public int getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public List<AddressCityBean> getRegionalRecords() {
        return regionalRecords;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isDefaultAddress() {
        return defaultAddress == 1;
    }

    public boolean isEdit() {
        return edit;
    }

    public boolean isSelect() {
        return select;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public void setDefaultAddress(boolean isDefault) {
        this.defaultAddress = isDefault ? 1 : 0;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRegionalRecords(List<AddressCityBean> regionalRecords) {
        this.regionalRecords = regionalRecords;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // The label reads AddressModel rather than the class name, and the city value is
        // recomputed on every call.
        return "AddressModel{" +
                "id=" + id +
                ", consignee='" + consignee + '\'' +
                ", userId=" + userId +
                ", phone='" + phone + '\'' +
                ", regionalRecords=" + regionalRecords +
                ", detailAddress='" + detailAddress + '\'' +
                ", defaultAddress=" + defaultAddress +
                ", addressCityValue='" + getAddressCityValue() + '\'' +
                '}';
    }

    public static final Creator<AddressBean> CREATOR = new Creator<AddressBean>() {
        @Override
        public AddressBean createFromParcel(Parcel in) {
            return new AddressBean(in);
        }

        @Override
        public AddressBean[] newArray(int size) {
            return new AddressBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the Parcel constructor exactly: id, consignee, userId,
        // phone, regions, detail, default flag, select, edit.
        dest.writeInt(id);
        dest.writeString(consignee);
        dest.writeInt(userId);
        dest.writeString(phone);
        // Writes the list element by element through each AddressCityBean's writeToParcel.
        dest.writeTypedList(regionalRecords);
        dest.writeString(detailAddress);
        dest.writeInt(defaultAddress);
        dest.writeByte((byte) (select ? 1 : 0));
        dest.writeByte((byte) (edit ? 1 : 0));
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; any mismatch would shift every later
     * value.
     */
    public AddressBean(Parcel in) {
        id = in.readInt();
        consignee = in.readString();
        userId = in.readInt();
        phone = in.readString();
        // Rebuilds the list through AddressCityBean.CREATOR, so the entries are new objects.
        regionalRecords = in.createTypedArrayList(AddressCityBean.CREATOR);
        detailAddress = in.readString();
        defaultAddress = in.readInt();
        select = in.readByte() != 0;
        edit = in.readByte() != 0;
    }
}
