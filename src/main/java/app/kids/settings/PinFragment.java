/*
 * Four-digit PIN dialog driven by an on-screen keyboard, used in three flows chosen by the from
 * argument. With 2 it checks the current PIN and then takes a new one in the same dialog; with 3
 * it checks the PIN and flips kids mode; with 1 or any other value it stores the entered PIN and
 * flips kids mode without a check. Digits fill four boxes left to right and clear empties them
 * right to left; next joins them and dispatches on fromMode and newPinPhase. A mode flip updates
 * AppInfo, marks HomeActivity pending and posts event code 17 before closing.
 */
package app.kids.settings;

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
import com.torvonex.videoplayer.tv.home.HomeActivity;
import com.torvonex.videoplayer.tv.kids.view.EmailNumberKeyboardView;
import com.torvonex.videoplayer.tv.kids.view.PinPassWordView;

import app.analytics2.AnalyticsEvents;
import app.resource2.MessageEvent;
import app.util3.AppInfo;
import app.util3.DeviceUtils;
import app.util3.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Enter password dialog fragment
 *
 */

public class PinFragment extends DialogFragment implements EmailNumberKeyboardView.InputTextListener,View.OnClickListener {

    private EmailNumberKeyboardView keyboard;
    private PinPassWordView pinBox1;
    private PinPassWordView pinBox2;
    private PinPassWordView pinBox3;
    private PinPassWordView pinBox4;
    private TextView clearButton;
    private TextView nextButton;
    private TextView forgotPinButton;
    private TextView incorrectText;
    private TextView introText;
    private TextView titleText;
    private HomeActivity homeActivity;
    /**
     * Label passed to the forgot-PIN analytics event; set in onCreateView.
     */
    private String pageName;

    /**
     * Drives the error label and all four boxes together so their error state never disagrees.
     */
    private void showIncorrect(boolean show){
        incorrectText.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        pinBox1.setIncorrect(show);
        pinBox2.setIncorrect(show);
        pinBox3.setIncorrect(show);
        pinBox4.setIncorrect(show);
    }


    private int fromMode = 1;
    /**
     * Only used with fromMode 2: false while checking the current PIN, true once it matched and
     * the next four digits are the new PIN.
     */
    private boolean newPinPhase = false;

    public static PinFragment newInstance(int from){
        PinFragment fragment = new PinFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("from",from);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void clearPins(){
        pinBox1.setText("");
        pinBox2.setText("");
        pinBox3.setText("");
        pinBox4.setText("");
    }

    private void savePin(String pass){
        // Reset before dismissing so the field does not keep the new-PIN state.
        newPinPhase = false;
        AppInfo.setPin(pass);
        ToastUtils.showToast(getString(R.string.pin_changed_successfully));

        // analytics
        AnalyticsEvents.sendChangePinSucceed();
        this.dismiss();

    }

    /**
     * Reads the current state once and writes its inverse, so entering sets message code 1 and
     * marks setup done, and leaving sets code 2. The enter analytics reads the age range that
     * ChooseAgeFragment saved before this dialog opened.
     */
    private void toggleKidsMode(){
        boolean current = AppInfo.isKidsModeOn();
        if (current){
            homeActivity.setKidsMessageCode(2);
            AnalyticsEvents.sendKidsModeExitSucceed();
        } else {
            homeActivity.setKidsMessageCode(1);
            AppInfo.setKidsSetupDone(true);

            // analytics
            AnalyticsEvents.sendKidsModeEnterSucceed(AppInfo.getAgeRange());
        }
        // HomeActivity is flagged pending and refreshNeeded is set after the flip, so the reload
        // that follows sees the new state.
        AppInfo.setKidsModeOn(!current);
        // set circular loading bar
        homeActivity.setLoadingVisible(false);
        // set pending
        homeActivity.setKidsPending(true);
        // set refresh needed
        DeviceUtils.refreshNeeded = true;
        // broadcast

        EventBus.getDefault().post(new MessageEvent(17));

        this.dismiss();
    }

    private void showEmailDialog(){
        KidsEmailFragment emailFragment = KidsEmailFragment.newInstance();
        emailFragment.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    // input password
    private boolean verifyPin(String pass){
        // An empty stored PIN never matches, so with no PIN saved the check flows always fail; a
        // mismatch also shows the error state as a side effect.
        String savedPin = AppInfo.getPin();
        if ((!TextUtils.isEmpty(savedPin)) && (savedPin.equals(pass))){
            return true;
        } else {
            showIncorrect(true);
            return false;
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
    }

    @Override
    public void onKeyPressed(String key) {

        // Any key press clears a previous error before the digit is placed.
        if (incorrectText.getVisibility() == View.VISIBLE){
            showIncorrect(false);
        }

        // Fills the first empty box; once all four hold a digit, further keys are ignored.
        if (TextUtils.isEmpty(pinBox1.getText().toString())){
            pinBox1.setText(key);
        } else if (TextUtils.isEmpty(pinBox2.getText().toString())){
            pinBox2.setText(key);
        } else if (TextUtils.isEmpty(pinBox3.getText().toString())){
            pinBox3.setText(key);
        } else if (TextUtils.isEmpty(pinBox4.getText().toString())){
            pinBox4.setText(key);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.clear){
            // Clears the last filled box, mirroring the fill order of onKeyPressed.
            if (!TextUtils.isEmpty(pinBox4.getText().toString())){
                pinBox4.setText("");
            }else if (!TextUtils.isEmpty(pinBox3.getText().toString())){
                pinBox3.setText("");
            }else if (!TextUtils.isEmpty(pinBox2.getText().toString())){
                pinBox2.setText("");
            } else if (!TextUtils.isEmpty(pinBox1.getText().toString())){
                pinBox1.setText("");
            }
        } else if (id == R.id.forgot_pin){
            showEmailDialog();
            AnalyticsEvents.sendForgetPinClicked(pageName);
        } else if (id == R.id.next){

            String p1 = pinBox1.getText().toString();
            String p2 = pinBox2.getText().toString();
            String p3 = pinBox3.getText().toString();
            String p4 = pinBox4.getText().toString();
            // Next does nothing until all four boxes are filled.
            if (TextUtils.isEmpty(p1) || TextUtils.isEmpty(p2) || TextUtils.isEmpty(p3) || TextUtils.isEmpty(p4)){
                return ;
            }

            // Concatenated in box order, e.g. boxes 1, 2, 3, 4 give "1234", the same form stored
            // by AppInfo.setPin.
            String passCode = p1 + p2 + p3 + p4;

            if (fromMode == 2){
                if (newPinPhase){
                    savePin(passCode);
                } else {
                    // On a match the dialog stays open and switches to new-PIN wording with empty
                    // boxes; the next confirm goes to savePin.
                    if (verifyPin(passCode)){
                        // go to new pin password phase
                        titleText.setText(getString(R.string.enter_new_pin));
                        introText.setText(getString(R.string.kids_enter_new_pin));
                        clearPins();
                        newPinPhase = true;
                    } else {
                        // analytics
                        AnalyticsEvents.sendChangePinFail();
                    }
                }
            } else if (fromMode == 3){
                if (verifyPin(passCode)){
                    toggleKidsMode();
                } else {
                    if (AppInfo.isKidsModeOn()){
                        // analytics
                        AnalyticsEvents.sendKidsModeExitFail();
                    } else {
                        // analytics
                        AnalyticsEvents.sendKidsModeEnterFail();
                    }
                }
            } else {
                // save this pin and toggle kids mode
                AppInfo.setPin(passCode);
                // toggle mode
                toggleKidsMode();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null){
            // nothing
        } else {
            // Stays 1 when no arguments were given, which selects the set-PIN flow.
            fromMode = getArguments().getInt("from");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must precede inflation because window features cannot be requested after content is
        // added.
        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_kids_pass, container, false);
        keyboard = view.findViewById(R.id.keyboard);
        pinBox1 = view.findViewById(R.id.pass_1);
        pinBox2 = view.findViewById(R.id.pass_2);
        pinBox3 = view.findViewById(R.id.pass_3);
        pinBox4 = view.findViewById(R.id.pass_4);
        clearButton = view.findViewById(R.id.clear);
        nextButton = view.findViewById(R.id.next);
        forgotPinButton = view.findViewById(R.id.forgot_pin);
        incorrectText = view.findViewById(R.id.incorrect);
        introText = view.findViewById(R.id.pin_introduction);
        titleText = view.findViewById(R.id.set_or_enter);

        clearButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        forgotPinButton.setOnClickListener(this);

        // The PIN layout is set once and never switched here, unlike the email dialog.
        keyboard.setLayout(EmailNumberKeyboardView.PIN_LAYOUT);
        keyboard.setInputTextListener(this);

        forgotPinButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    // The forgot-PIN text changes color with focus because on a TV the focused
                    // control has no other highlight here.
                    forgotPinButton.setTextColor(getResources().getColor(R.color.blu_button_color));
                } else {
                    forgotPinButton.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });


        // Modes 2 and 3 replace the layout's default text with enter-PIN wording and show the
        // forgot-PIN button; mode 1 keeps the layout defaults.
        if (fromMode == 2 || fromMode == 3){
            titleText.setText(getString(R.string.enter_pin));
            if (fromMode == 2){
                introText.setText(getString(R.string.kids_enter_current_pin));
            } else {
                introText.setText(getString(R.string.kids_enter_pin_introduction));
            }

            nextButton.setText(getString(R.string.okay));
            forgotPinButton.setVisibility(View.VISIBLE);
        }

        // Every mode other than 2, including the first-time set-PIN flow, reports as the enter
        // page.
        if (fromMode == 2){
            // Pin change
            pageName = "ChangePinPage";
        } else {
            // enter kids mode
            pageName = "enterPinPage";
        }

        // The cast requires the host to be HomeActivity; toggleKidsMode uses this reference.
        homeActivity = (HomeActivity) getActivity();

        return view;
    }
}
