/*
 * Event object that pairs a user id and a numeric apply id with a state code. The constructor sets
 * all three fields, and the setters can change them later.
 */
package com.eldenor.semiknow.event;

public class CircleApplyEvent {

  /**
   * Codes for the state field; the constructor accepts any int.
   */
  public static final int DISAGREE = 0;
  public static final int AGREE = 1;
  public static final int WAIT = 2;
  public static final int OTHER = 3;

  private int state;
  private String userId;
  private int applyId;

  public CircleApplyEvent(int state, String userId, int applyId) {
    this.state = state;
    this.userId = userId;
    this.applyId = applyId;
  }

  public int getApplyId() {
    return applyId;
  }

  public int getState() {
    return state;
  }

  public String getUserId() {
    return userId;
  }

  public void setApplyId(int applyId) {
    this.applyId = applyId;
  }

  public void setState(int state) {
    this.state = state;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }
}
