/*
 * Event object with a type code and one payload, text or number. Each constructor fills one
 * payload and leaves the other at its default (null or 0).
 */
package com.eldenor.semiknow.event;

public class ChatEvent {

  /**
   * Type codes; NotificationService posts COUNT_POST with the follow count in messageInt.
   */
  public static final int COUNT_POST = 0;
  public static final int CLICK_LETTER = 1;
  public static final int NOTIFICATION_CHANGE = 2;
  public static final int SWITCH_IP = 3;

  private int type;
  private String messageString;
  private int messageInt;

  public int getMessageInt() {
    return messageInt;
  }

  public String getMessageString() {
    return messageString;
  }

  public int getType() {
    return type;
  }

  public void setMessageInt(int messageInt) {
    this.messageInt = messageInt;
  }

  public void setMessageString(String messageString) {
    this.messageString = messageString;
  }

  public void setType(int type) {
    this.type = type;
  }

  public ChatEvent(int type, String messageString) {
    this.type = type;
    setMessageString(messageString);
  }

  public ChatEvent(int type, int num) {
    this.type = type;
    setMessageInt(num);
  }
}
