/*
 * Holds one block with a title, a description, a type, rich-text content, an image reference of
 * any type and a scale value. Gson serializes content and imageUrl through the adapter classes
 * named in JsonAdapter, and the other fields by field name.
 */
package com.eldenor.semiknow.bean;

import android.text.Editable;
import android.text.SpannableStringBuilder;

import com.google.gson.annotations.JsonAdapter;
import com.eldenor.semiknow.gson.EditableToString;
import com.eldenor.semiknow.gson.ObjectToStringAdapter;

public class ColumnBean {
    private String title;
    private String desc;
    private int type;

    @JsonAdapter(EditableToString.class)
    private Editable content;

    /**
     * Typed as Object so it can hold any kind of image reference; the class does not check the
     * type.
     */
    @JsonAdapter(ObjectToStringAdapter.class)
    private Object imageUrl;

    private double scale;

    public Editable getContent() {
        return this.content;
    }

    public String getDesc() {
        return this.desc;
    }

    public Object getImageUrl() {
        return this.imageUrl;
    }

    public double getScale() {
        return this.scale;
    }

    public String getTitle() {
        return this.title;
    }

    public int getType() {
        return this.type;
    }

    /**
     * With copy true, the text and spans are copied into a new SpannableStringBuilder, so later
     * edits to the caller's Editable do not change the stored content. With copy false the same
     * object is shared. A null editable clears the content whatever copy is.
     */
    public void setContent(Editable editable, boolean copy) {
        if (editable == null) {
            this.content = null;
        } else {
            Editable value = editable;
            if (copy) {
                value = new SpannableStringBuilder(editable);
            }
            this.content = value;
        }
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setImageUrl(Object imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setScale(double s) {
        this.scale = s;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
