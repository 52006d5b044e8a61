/*
 * Plain mutable holder for a result: a finished flag, an int ret, and a nested VersionBean
 * carrying one response_delay value, all set and read through getters and setters.
 */
package com.fenratia.gkid.audio;

public class WsResult {
  private boolean finished;  // true表示上传结束、有结果，false表示还在上传中
  private int ret;
  /**
   * Stays null until setVersion is called, so callers must null-check getVersion.
   */
  private VersionBean version;

  public boolean isFinished() {
    return finished;
  }

  public void setFinished(boolean finished) {
    this.finished = finished;
  }

  public int getRet() {
    return ret;
  }

  public void setRet(int ret) {
    this.ret = ret;
  }

  public VersionBean getVersion() {
    return version;
  }

  public void setVersion(VersionBean version) {
    this.version = version;
  }

  /**
   * Static, so it can be created without an enclosing WsResult.
   */
  public static class VersionBean {
    private double response_delay;

    public double getResponse_delay() {
      return response_delay;
    }

    public void setResponse_delay(double response_delay) {
      this.response_delay = response_delay;
    }
  }
}
