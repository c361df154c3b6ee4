/*
 * Declares an empty abstract class with no members.
 */
package com.eldenor.semiknow.utils;

public abstract class UtilsBase {
}
