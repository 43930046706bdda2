package app.net;

import ni.e_2;
import ni.f_2;

public class HttpCall {

  private e_2 call;
  private f_2 callback;

  public HttpCall(e_2 call, f_2 callback) {
    this.call = call;
    this.callback = callback;
  }

  /**
   * Skipped when isCanceled() or isExecuted() reports true.
   */
  public void execute() {
    if(isCanceled() || isExecuted()) {
      return;
    }
    call.a0(callback);
  }

  public boolean isExecuted() {
    return call.c0();
  }

  public boolean isCanceled() {
    return call.Y();
  }

}
