package parentalcontrol;

public abstract class PasswordResetBase {

    protected ResetListener listener;

    /**
     * Callbacks for a reset request; onSendStart always comes before the request is sent.
     */
    public interface ResetListener {
        void onSendStart();
        void onError(int code, Throwable throwable);
        void onResult(boolean ret, String msg);
    }
}
