/*
 * Sends a PIN-reset request to the backend. sendResetCode stores the account name and PIN, packs
 * them with a fixed message into JSON, encrypts that JSON into the content parameter and starts a
 * POST. The async step cuts the response down to a status string. The listener from
 * PasswordResetBase then gets onSendStart, followed by onResult or onError. Each failure also
 * sends a change-PIN-fail analytics event, and callbacks are skipped while the listener is null.
 */
package parentalcontrol;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;
import api.TypedApiCallback;
import app.analytics2.AnalyticsEvents;
import crypto.TokenEncryptor;

public class PasswordReset extends PasswordResetBase{


    private String mail;

    private String code;

    private static final String tag = "b";



    private ApiRequest request;


    public void sendResetCode(String accountName, String pin){
        this.mail = accountName;
        this.code = pin;


        // If a put throws, the exception is only printed and the request still goes out with the
        // fields already added.
        JSONObject object = new JSONObject();
        try {
            object.put("mail", mail);
            object.put("code", code);
            object.put("msg", "tv_kidmode");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request = new ApiRequest.ApiRequestBuilder()
                .usePost()
                .setUrl("https://backend.example/mail/pwd")
                .addParam("key", "1")
                .addParam("content", TokenEncryptor.encrypt(object.toString()))
                .build();

        // onSendStart fires before the request starts, so it precedes any result or error callback.
        if(listener!= null){
            listener.onSendStart();
        }

        request.start(new TypedApiCallback<String>() {
            // Returns just "success" when the status says so; unparsable JSON, a missing status
            // key or any other status hands the raw body on unchanged.
            @Override
            public String onAPILoadAsync(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.getString("status");
                    if(!TextUtils.isEmpty(status) && status.equals("success")){
                        return status;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            public void onAPISuccessful(ApiRequest request, String response) {
                Log.d(tag, "onAPISuccessful: "+response);

                if(listener != null){
                    // Any other body, e.g. {"status":"fail"}, becomes the message of the exception
                    // passed to onError with code 5.
                    if(!TextUtils.isEmpty(response) && response.equals("success")){
                        listener.onResult(false, response);
                    }else{
                        listener.onError(5, new Exception(response));
                        AnalyticsEvents.sendChangePinFail();
                    }

                }
            }

            @Override
            public void onAPIError(ApiRequest request, Throwable e) {
                if(listener != null){
                    listener.onError(5, e);
                    AnalyticsEvents.sendChangePinFail();
                }
            }
        });
    }


    public void setListener(ResetListener listener) {
        this.listener = listener;
    }
}
