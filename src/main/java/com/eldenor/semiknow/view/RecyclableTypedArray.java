/*
 * Wraps a TypedArray so that a try-with-resources block recycles it on exit. getTypedArray must
 * not be used after close, because the array is then back in the system pool.
 */
package com.eldenor.semiknow.view;

import android.content.res.TypedArray;

/**
 * TypedArray 包装：try-with-resources 结束时回收
 */
public class RecyclableTypedArray implements AutoCloseable {

    private final TypedArray typedArray;

    public RecyclableTypedArray(TypedArray typedArray) {
        this.typedArray = typedArray;
    }

    public TypedArray getTypedArray() {
        return typedArray;
    }

    @Override
    public void close() {
        typedArray.recycle();
    }
}
