/*
 * Hosts a splash fragment and, after a confirm key, a language fragment added on top of it in the
 * same container. onCreate reuses fragments the manager already holds under their tags or makes
 * new ones, and adds the splash only if it is not yet added. onKeyUp then uses the number of
 * fragments in the manager to tell the two states apart. The caller of start launches it with
 * request code 0 and receives RESULT_OK.
 */
package com.torvonex.videoplayer.tv.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.base.BaseActivity;
import app.setup.LanguageFragment;
import app.setup.SplashFragment;

import com.torvonex.videoplayer.television.R;

public class SplashActivity extends BaseActivity {
    private SplashFragment splashFragment;
    private LanguageFragment languageFragment;
    private String languageTag = "language";
    private ViewGroup container;
    private FragmentManager fragmentManager;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity,SplashActivity.class);
        activity.startActivityForResult(intent,0);
    }

    /**
     * Two guards keep the language fragment from being added twice: the check for a fragment
     * already registered under the tag, and the check that the held instance is not yet added.
     */
    public void showLanguageScreen() {
        Fragment fragment = fragmentManager.findFragmentByTag(languageTag);
        if (fragment != null)
            return;

        if(!languageFragment.isAdded()){
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.fade_out, R.anim.fade_in)
                    .add(R.id.container, languageFragment, languageTag)
                    .commit();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        setResult(RESULT_OK);

        // When the activity is recreated, the fragment manager restores its fragments, so these
        // tag lookups reuse them instead of stacking new copies.
        splashFragment = (SplashFragment) getSupportFragmentManager().findFragmentByTag("splash");
        if (splashFragment == null)
            splashFragment = (SplashFragment) SplashFragment.newInstance();
        Fragment restoredLanguage = getSupportFragmentManager().findFragmentByTag(languageTag);
        languageFragment = restoredLanguage != null ? (LanguageFragment) restoredLanguage
                : (LanguageFragment) LanguageFragment.newInstance();

        container = findViewById(R.id.container);

        fragmentManager = getSupportFragmentManager();
        if(!splashFragment.isAdded()){
            fragmentManager.beginTransaction()
                    .add(R.id.container, splashFragment, "splash")
                    .commit();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(RESULT_OK);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // With only the splash added the count is 1, so confirm opens the language screen and back
        // finishes. With the language fragment also added the count is 2, so back removes it.
        int count = fragmentManager.getFragments().size();

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (count == 1) {
                    showLanguageScreen();
                }

                break;
            case KeyEvent.KEYCODE_BACK:
                if (count == 1) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.fade_out, R.anim.fade_in)
                            .remove(languageFragment)
                            .commit();
                    // Returning false skips super.onKeyUp, so this back press only removes the
                    // language fragment and the activity stays open.
                    return false;
                }
        }
        return super.onKeyUp(keyCode, event);
    }
}
