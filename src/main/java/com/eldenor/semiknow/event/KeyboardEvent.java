/*
 * Event object with a keyboard state code and the keyboard height, both set in the constructor;
 * RELEASE is the only state code defined here.
 */
package com.eldenor.semiknow.event;

public class KeyboardEvent {

  public static final int RELEASE = 1;
  //键盘高度
  private int keyboardHeight;
  //键盘状态
  private int type;

  public KeyboardEvent(int type, int keyboardHeight) {
    this.type = type;
    this.keyboardHeight = keyboardHeight;
  }

  public int getKeyboardHeight() {
    return keyboardHeight;
  }

  public int getType() {
    return type;
  }

  public void setKeyboardHeight(int keyboardHeight) {
    this.keyboardHeight = keyboardHeight;
  }

  public void setType(int type) {
    this.type = type;
  }
}
