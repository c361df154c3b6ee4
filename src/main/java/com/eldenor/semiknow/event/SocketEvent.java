/*
 * Event object with a refresh flag and an optional message; the one-argument constructor leaves
 * msg null until setMsg is called.
 */
package com.eldenor.semiknow.event;

public class SocketEvent {

  private boolean refresh;
  private String msg;


  public SocketEvent(boolean refresh) {
    this.refresh = refresh;

  }

  public String getMsg() {
    return msg;
  }

  public boolean isRefresh() {
    return refresh;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public void setRefresh(boolean refresh) {
    this.refresh = refresh;
  }

  public SocketEvent(boolean refresh, String msg) {
    this.refresh = refresh;
    this.msg = msg;
  }
}
