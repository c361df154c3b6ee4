/*
 * Mutable holder that pairs an integer id with a free-form material string and an integer type.
 * The public constants give the type codes 1 through 5 that the type field can carry, but setType
 * accepts any int.
 */
package com.eldenor.semiknow.db.bean;

/**
 * User data information bean
 */

public class AppUserDataBean {

    private int id;
    private String material;
    private int type;

    // Emoji history
    public final static int EMOJI_HISTORY = 1;
    // Search history
    public final static int SEARCH_HISTORY = 2;
    // Recently contacted
    public final static int CONTACTS_HISTORY =3;
    // Circle remind
    public final static int CIRCLE_REMIND = 4;
    // QR code
    public final static int QR_CODE = 5;

    public int getId() {
        return id;
    }

    public String getMaterial() {
        return material;
    }

    public int getType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public void setType(int type) {
        this.type = type;
    }
}
