/*
 * Lets the user pick any of three age groups with checkboxes and stores the picks through AppInfo
 * as the letters A, B and C joined by commas. KidsModeFragment opens it with from 1 for first-time
 * setup, where confirming saves the ages and opens PinFragment(1) to create a PIN. It opens it
 * with from 2 from settings, where confirming saves and, only if the value changed, posts event
 * code 20 and, when kids mode is on, flags HomeActivity for a reload. onCreate reads the mode,
 * onCreateView binds views, and onViewCreated sizes the window and restores the saved ticks.
 */
package app.kids.settings;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.HomeActivity;

import app.analytics2.AnalyticsEvents;
import app.resource2.MessageEvent;
import app.util3.AppInfo;
import app.util3.DeviceUtils;
import app.util3.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * In first time enter the kids mode or in settings
 */

public class ChooseAgeFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Each row is the click and focus target for its group; a click toggles the paired checkbox
     * below rather than the checkbox taking clicks itself.
     */
    private RelativeLayout rowAgeA;
    private RelativeLayout rowAgeB;
    private RelativeLayout rowAgeC;
    private CheckBox checkAgeA;
    private CheckBox checkAgeB;
    private CheckBox checkAgeC;
    private TextView confirmButton;
    private HomeActivity homeActivity;
    /**
     * Stays 1 when no arguments were given, so a bare instance behaves as first-time setup; any
     * other value takes the settings path in onClick.
     */
    private int fromMode = 1;

    /**
     * On a D-pad screen a non-focusable confirm button cannot be reached, so the user must tick at
     * least one group before confirming.
     */
    private void updateConfirmState(){
        if ((!checkAgeA.isChecked()) && (!checkAgeB.isChecked()) && (!checkAgeC.isChecked())) {
            confirmButton.setFocusable(false);
        } else {
            confirmButton.setFocusable(true);
        }
    }

    /**
     * The from value survives re-creation because it travels in the arguments Bundle and is read
     * back in onCreate.
     */
    public static ChooseAgeFragment newInstance(int from){
        ChooseAgeFragment fragment = new ChooseAgeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("from",from);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * @return whether any change was made
     */
    private boolean saveAges(){
        // Letters are appended in fixed A, B, C order, so ticking C then A still yields "A,C",
        // which keeps equal selections comparable as strings.
        StringBuilder builder = new StringBuilder();
        if (checkAgeA.isChecked()){
            builder.append("A,");
        }
        if (checkAgeB.isChecked()){
            builder.append("B,");
        }
        if (checkAgeC.isChecked()){
            builder.append("C,");
        }
        String ageRange = builder.toString();
        // remove trail comma if existing
        if (ageRange.endsWith(",")){
            ageRange = ageRange.substring(0,ageRange.length() - 1);
        }

        // NOT the same
        String oldAgeRange = AppInfo.getAgeRange();
        boolean changed;
        // An empty stored value always counts as a change, so the first save reports true even if
        // nothing is ticked; otherwise an exact string match means unchanged.
        if (TextUtils.isEmpty(oldAgeRange) || !ageRange.equals(oldAgeRange)){
            changed = true;
            AppInfo.setAgeRange(ageRange);
        } else {
            // the same as old value
            changed = false;
        }
        Log.d("setKidsModeAge:", AppInfo.getAgeRange());

        return changed;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Window window = requireDialog().getWindow();
        if (window == null) {
            return;
        }
        // Transparent background, zero decor padding and full-size right-gravity layout make the
        // dialog fill the screen with its own layout drawn on top.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.RIGHT;
        window.setAttributes(layoutParams);
        // Focus starts on the first row so remote navigation has a starting point.
        rowAgeA.requestFocus();
        String ageRange = AppInfo.getAgeRange();

        // contains works here because the stored string only ever holds the single letters written
        // by saveAges, e.g. "B,C" ticks B and C.
        if (!TextUtils.isEmpty(ageRange)){
            if (ageRange.contains("A")){
                checkAgeA.setChecked(true);
            }
            if (ageRange.contains("B")){
                checkAgeB.setChecked(true);
            }
            if (ageRange.contains("C")){
                checkAgeC.setChecked(true);
            }
        }
        // Recomputed after restoring, since onCreateView left confirm non-focusable regardless of
        // the saved value.
        updateConfirmState();

    }

    @Override
    public void onClick(View v){
        int id = v.getId();
        if (id == R.id.confirm){
            if (fromMode == 1){
                // enter first time, goto password page
                saveAges();
                DialogFragment pinFragment = PinFragment.newInstance(1);
                pinFragment.show(getActivity().getSupportFragmentManager(), "dialog");
            } else {
                // from settings page
                if (!saveAges()){
                    // the saved age range is the same as we got
                    this.dismiss();
                    // Nothing changed, so no event is posted and no reload is flagged.
                    return;
                }

                // post message
                EventBus.getDefault().post(new MessageEvent(20));

                // A running kids mode must reload content for the new ages, so HomeActivity is
                // marked pending and refreshNeeded is set before event 18 is posted.
                if (AppInfo.isKidsModeOn()){
                    DeviceUtils.refreshNeeded = true;
                    // set circular loading bar
                    homeActivity.setLoadingVisible(false);
                    // set message code
                    homeActivity.setKidsMessageCode(3);
                    // set pending
                    homeActivity.setKidsPending(true);
                    EventBus.getDefault().post(new MessageEvent(18));
                } else {
                    ToastUtils.showToast(getString(R.string.age_range_updated));
                }
            }
            // Closes this dialog in both modes; in mode 1 the PinFragment shown just before stays
            // on screen.
            this.dismiss();
        } else if (id == R.id.age_a) {
            checkAgeA.setChecked(!checkAgeA.isChecked());
            AnalyticsEvents.sendAgeSelectClicked();
            updateConfirmState();
        } else if (id == R.id.age_b) {
            checkAgeB.setChecked(!checkAgeB.isChecked());
            AnalyticsEvents.sendAgeSelectClicked();
            updateConfirmState();
        } else if (id == R.id.age_c) {
            checkAgeC.setChecked(!checkAgeC.isChecked());
            AnalyticsEvents.sendAgeSelectClicked();
            updateConfirmState();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null){
            // nothing
        } else {
            fromMode = getArguments().getInt("from");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this runs before inflating
        // the layout.
        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_choose_age, container, false);


        rowAgeA = view.findViewById(R.id.age_a);
        rowAgeB = view.findViewById(R.id.age_b);
        rowAgeC = view.findViewById(R.id.age_c);
        checkAgeA = view.findViewById(R.id.checkBox_a);
        checkAgeB = view.findViewById(R.id.checkBox_b);
        checkAgeC = view.findViewById(R.id.checkBox_c);
        confirmButton = view.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
        confirmButton.setFocusable(false);
        rowAgeA.setOnClickListener(this);
        rowAgeB.setOnClickListener(this);
        rowAgeC.setOnClickListener(this);

        // The cast requires the host activity to be HomeActivity; the reference is used only in
        // the settings path of onClick.
        homeActivity = (HomeActivity) getActivity();

        return view;
    }
}
