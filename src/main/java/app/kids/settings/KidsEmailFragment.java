/*
 * Collects an email address on an on-screen keyboard and asks PasswordReset to send a reset
 * message built from that address and the stored PIN. Keys from EmailNumberKeyboardView arrive in
 * onKeyPressed and either switch the keyboard layout or append to the input; the clear and okay
 * buttons arrive in onClick. PasswordReset reports back through the ResetListener callbacks:
 * onSendStart shows a progress dialog, and onResult or onError hides it. PinFragment opens this
 * dialog from its forgot-PIN button.
 */
package app.kids.settings;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.kids.view.EmailNumberKeyboardView;
import com.torvonex.videoplayer.tv.kids.view.PinPassWordView;

import app.util3.AppInfo;
import app.util3.EmailValidator;
import app.util3.ToastUtils;

import parentalcontrol.PasswordReset;
import parentalcontrol.PasswordResetBase;

/**
 * Enter email when forgot password
 */

public class KidsEmailFragment extends DialogFragment implements EmailNumberKeyboardView.InputTextListener, View.OnClickListener, PasswordResetBase.ResetListener {

    private EmailNumberKeyboardView keyboard;
    private PinPassWordView emailInput;
    private TextView incorrectLabel;
    private TextView clearButton;
    private TextView okayButton;
    /**
     * Created in onViewCreated, so sending from onClick and the listener callbacks rely on that
     * method having run past its window check.
     */
    private PasswordReset passwordReset;
    private ProgressDialog progressDialog;

    public static KidsEmailFragment newInstance(){
        return new KidsEmailFragment();
    }

    @Override
    public void onResult(boolean success, String info) {
        // The toast and dismissal happen whatever the success flag and info hold.
        progressDialog.dismiss();
        ToastUtils.showToast(getString(R.string.check_email));

        this.dismiss();
    }

    @Override
    public void onError(int errorCode, Throwable t) {
        progressDialog.dismiss();
        // The dialog stays open after an error so the user can retry; a null error or one with an
        // empty message produces no toast.
        if (t != null && !TextUtils.isEmpty(t.getMessage())) {
            ToastUtils.showToast(t.getMessage());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Window window = requireDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.RIGHT;
        window.setAttributes(layoutParams);

        passwordReset = new PasswordReset();
        passwordReset.setListener(this);

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.send_email_dialog_text));
    }

    @Override
    public void onKeyPressed(String key) {
        // The four layout keys only change the keyboard and never reach the input; "ABC" flips
        // between upper and lower case based on the keyboard's current upperCase flag.
        if (key.equals("&123")){
            keyboard.setLayout(EmailNumberKeyboardView.SYMBOL_LAYOUT);
        } else if (key.equals("ABC")){
            if (keyboard.upperCase){
                keyboard.setLayout(EmailNumberKeyboardView.LOWER_CASE_LAYOUT);
            } else {
                keyboard.setLayout(EmailNumberKeyboardView.UPPER_CASE_LAYOUT);
            }
        } else if (key.equals("AB")){
            keyboard.setLayout(EmailNumberKeyboardView.UPPER_CASE_LAYOUT);
        } else if (key.equals("ab")){
            keyboard.setLayout(EmailNumberKeyboardView.LOWER_CASE_LAYOUT);
        }else {
            // The first key typed after a failed validation hides the error label and resets the
            // input's error look.
            if (incorrectLabel.getVisibility() == View.VISIBLE){
                incorrectLabel.setVisibility(View.INVISIBLE);
                emailInput.setIncorrect(false);
            }
            // The current text is trimmed before the key is appended, so stray spaces at either
            // end are dropped on each keystroke.
            StringBuilder build = new StringBuilder(emailInput.getText().toString().trim()).append(key);
            emailInput.setText(build.toString());
        }
    }

    @Override
    public void onSendStart() {
        progressDialog.show();
    }

    @Override
    public void onClick(View v) {
        String emailText = emailInput.getText().toString();
        int id = v.getId();
        if (id == R.id.clear){
            // remove last char
            if (!TextUtils.isEmpty(emailText)){
                // Removes one character per click; on empty text nothing happens.
                emailInput.setText(emailText.substring(0, emailText.length() - 1));
            }
        } else if (id == R.id.okay){

            if (!TextUtils.isEmpty(emailText)){
                // Empty input is ignored without showing the error label; only non-empty text that
                // fails validation marks the field incorrect.
                boolean valid = EmailValidator.isValid(emailText);
                if (valid){
                    // get pin
                    String pin = AppInfo.getPin();
                    // With no stored PIN no request is sent and the user gets no feedback.
                    if (!TextUtils.isEmpty(pin)){
                        passwordReset.sendResetCode(emailText, pin);
                    }


                } else {
                    // invalid email
                    incorrectLabel.setVisibility(View.VISIBLE);
                    emailInput.setIncorrect(true);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_kids_email_enter, container, false);
        keyboard = view.findViewById(R.id.keyboard);
        emailInput = view.findViewById(R.id.input_email);
        incorrectLabel = view.findViewById(R.id.incorrect_email);
        clearButton = view.findViewById(R.id.clear);
        okayButton = view.findViewById(R.id.okay);

        // Typing starts on the lower-case layout.
        keyboard.setLayout(EmailNumberKeyboardView.LOWER_CASE_LAYOUT);
        keyboard.setInputTextListener(this);
        clearButton.setOnClickListener(this);
        okayButton.setOnClickListener(this);



        return view;
    }
}
