/*
 * Callback that receives either a targeting config or an error code and message.
 */
package app.ads3;

public interface AdRequestCallback {

    void onSuccess(TargetingConfig config);

    void onError(int code, String message);

}
