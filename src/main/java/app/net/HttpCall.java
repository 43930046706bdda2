/*
 * Wraps an OkHttp call with its response callback so that execute enqueues it at most once, and
 * does nothing after cancellation or a previous execution.
 */
package app.net;

import okhttp3.Call;
import okhttp3.Callback;

public class HttpCall {

  private Call call;
  private Callback callback;

  public HttpCall(Call call, Callback callback) {
    this.call = call;
    this.callback = callback;
  }

  public void execute() {
    if(isCanceled() || isExecuted()) {
      return;
    }
    call.enqueue(callback);
  }

  public boolean isExecuted() {
    return call.isExecuted();
  }

  public boolean isCanceled() {
    return call.isCanceled();
  }

}
