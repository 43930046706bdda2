/*
 * Kids mode settings screen that shows either a first-time panel with a single turn-on button or,
 * once setup is done, rows to switch the mode, pick ages and change the PIN. Each row opens
 * ChooseAgeFragment or PinFragment with a from code that decides which flow that dialog runs. The
 * fragment is registered on the EventBus from onCreate to onDestroy so that ChooseAgeFragment's
 * code 20 event refreshes the age label while the screen is visible.
 */
package app.kids.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.FocusFinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.leanback.widget.BrowseFrameLayout;

import com.torvonex.videoplayer.television.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import app.analytics2.AnalyticsEvents;
import app.resource2.MessageEvent;
import app.util3.AppInfo;
import app.base.BaseFragment2;

/**
 * The settings page
 */

public class KidsModeFragment extends BaseFragment2 implements View.OnClickListener {


    private TextView turnOnButton;
    private RelativeLayout firstKidsLayout;
    private RelativeLayout changeModeRow;
    private TextView ageText;
    private RelativeLayout chooseAgeRow;
    private Switch kidsModeSwitch;
    private RelativeLayout changePinRow;
    private BrowseFrameLayout rootLayout;
    private LinearLayout settingsLayout;

    public static KidsModeFragment newInstance(){
        return new KidsModeFragment();
    }

    /**
     * Both helpers show their dialog under the tag "dialog" through the activity's fragment
     * manager, so getActivity must be non-null when a row is clicked.
     */
    private void showChooseAgeDialog(int from){
        DialogFragment ageFragment = ChooseAgeFragment.newInstance(from);
        ageFragment.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    private void showPinDialog(int from){
        DialogFragment pinFragment = PinFragment.newInstance(from);
        pinFragment.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Turns the stored letters into a label: exactly "A,B,C" shows the all-ages string, otherwise
     * A, B and C map to 0-4, 5-7 and 8-12. For example "A,B" builds "0-4,5-7,", loses the trailing
     * comma and becomes "0-4,5-7 years"; "A,C" gives "0-4,8-12 years". An empty value leaves the
     * label unchanged.
     */
    public void refreshAgeText(){
        String ageRange = AppInfo.getAgeRange();
        if (!TextUtils.isEmpty(ageRange)){
            if (ageRange.equals("A,B,C")){
                ageText.setText(getString(R.string.all_age_group));
            } else {
                StringBuilder builder = new StringBuilder();
                if (ageRange.contains("A")){
                    builder.append("0-4,");
                }
                if (ageRange.contains("B")){
                    builder.append("5-7,");
                }
                if (ageRange.contains("C")){
                    builder.append("8-12");
                }

                String ageLabel = builder.toString();
                // remove trail comma if existing
                if (ageLabel.endsWith(",")){
                    ageLabel = ageLabel.substring(0,ageLabel.length() - 1);
                }

                ageLabel += " " + getString(R.string.years);

                this.ageText.setText(ageLabel);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventMessage(MessageEvent event){
        if (event.code == 20){
            // Events arriving while the fragment is hidden are dropped; onCreateView calls
            // refreshAgeText again when the view is rebuilt.
            if (isVisible()){
                refreshAgeText();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // from 1 makes ChooseAgeFragment continue into PIN creation, which also turns kids mode
        // on.
        if (id == R.id.turn_on_kids_mode){
            showChooseAgeDialog(1);
            AnalyticsEvents.sendKidsModeSwitchClicked("on");
        } else if (id == R.id.change_kids_mode) {
            // from 3 makes PinFragment verify the PIN and then flip kids mode; the analytics label
            // names the direction the switch is heading.
            showPinDialog(3);
            if (AppInfo.isKidsModeOn()){
                AnalyticsEvents.sendKidsModeSwitchClicked("off");
            } else {
                AnalyticsEvents.sendKidsModeSwitchClicked("on");
            }
        } else if (id == R.id.chooes_age) {
            // from 2 runs the settings flow, which saves ages without asking for a PIN.
            showChooseAgeDialog(2);
        } else if (id == R.id.change_pin) {
            // from 2 runs PinFragment's two-step change: verify the current PIN, then enter a new
            // one.
            showPinDialog(2);
            AnalyticsEvents.sendChangePINClicked();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; registering twice would throw in EventBus, so it is
        // done once per instance here rather than per view.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kids_mode, container, false);
        turnOnButton = view.findViewById(R.id.turn_on_kids_mode);
        settingsLayout = view.findViewById(R.id.setting_kids);
        firstKidsLayout = view.findViewById(R.id.first_kids);
        changeModeRow = view.findViewById(R.id.change_kids_mode);
        chooseAgeRow = view.findViewById(R.id.chooes_age);
        ageText = view.findViewById(R.id.age);
        kidsModeSwitch = view.findViewById(R.id.kids_mode_switch);
        changePinRow = view.findViewById(R.id.change_pin);

        turnOnButton.setOnClickListener(this);
        changeModeRow.setOnClickListener(this);
        chooseAgeRow.setOnClickListener(this);
        changePinRow.setOnClickListener(this);

        rootLayout = view.findViewById(R.id.rootLayout);
        // Overrides every focus search inside the root so D-pad focus cannot leave the visible
        // panel.
        rootLayout.setOnFocusSearchListener(new BrowseFrameLayout.OnFocusSearchListener() {
            @Override
            public View onFocusSearch(View focused, int direction) {
                // before setup only the turn-on button takes focus
                if (firstKidsLayout.getVisibility() == View.VISIBLE){
                    return turnOnButton;
                }
                // otherwise keep focus inside the settings layout
                return FocusFinder.getInstance().findNextFocus(settingsLayout, focused, direction);
            }
        });


        // The switch reflects the saved state only when the view is built; it is not updated here
        // after PinFragment flips the mode.
        if(AppInfo.isKidsSetupDone()){
            // setup done
            kidsModeSwitch.setChecked(AppInfo.isKidsModeOn());
            settingsLayout.setVisibility(View.VISIBLE);
            firstKidsLayout.setVisibility(View.GONE);
            changeModeRow.requestFocus();
        } else {
            settingsLayout.setVisibility(View.GONE);
            firstKidsLayout.setVisibility(View.VISIBLE);
        }
        refreshAgeText();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
