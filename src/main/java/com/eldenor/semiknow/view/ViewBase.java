/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.eldenor.semiknow.view;

public abstract class ViewBase {
}
