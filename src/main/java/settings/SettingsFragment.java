/*
 * Builds a TV settings screen where a column of tabs switches the content shown beside it; gaining
 * focus on a tab hides every content panel and then reveals that tab's own panel, so D-pad
 * movement alone changes the content. Language choices come from LanguageUtil and are pushed
 * through the shared PrefManager. Genre preferences are fetched through PrefManager, after a retry
 * screen when offline, and are rendered when the manager calls back onGetRet. The fragment
 * registers itself as a PrefManager callback while building its view and unregisters in onDestroy.
 * Bug-report log collection needs write-storage permission on API 23 and later, requested with
 * code 100 and resolved in onRequestPermissionsResult.
 */
package settings;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tv.setting.DebugCountryAdapter;
import app.tv.setting.LanguageAdapter;
import app.analytics2.AnalyticsEvents;
import app.base.BaseFragment2;
import app.device.LogCollector;
import app.navigation.BackPressListener;
import app.util3.FileUtils;
import util.crypto.NetworkUtil;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.retry.RetryActivity;
import com.torvonex.videoplayer.tv.setting.model.Genre;
import com.torvonex.videoplayer.tv.setting.model.GenreUtil;
import com.torvonex.videoplayer.tv.setting.model.GenreWrappers;
import com.torvonex.videoplayer.tv.setting.model.LanguageUtil;
import com.torvonex.videoplayer.tv.setting.model.OnGenreClickListener;
import com.torvonex.videoplayer.tv.setting.model.PrefGenreWrapperBinder;
import com.torvonex.videoplayer.tv.setting.model.PrefManager;
import com.torvonex.videoplayer.tv.setting.view.SettingTootLayout;

import me.drakeet.multitype.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * a {@link Fragment} subclass which features the settings.
 */
public class SettingsFragment extends BaseFragment2 implements View.OnClickListener, PrefManager.PrefCallback, OnGenreClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Tag for every Log call in this fragment.
     */
    private static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Root panel shown and hidden by showPanel and hidePanel; its visibility is checked in onPause
     * and onResume to avoid redundant toggles.
     */
    private SettingTootLayout settingPanel;

    private RecyclerView languageList, genreList;
    private RelativeLayout languageLayout;
    private TextView languageLabel;

    private LinearLayout preferencesLayout;
    private TextView languagesTab, genreTab, privacyTab, helpMenuTab, saveBugReportTab, aboutTab;
    private TextView deviceDetails, appVersion;
    private LinearLayout bugReportLayout, privacyLayout, aboutLayout;
    /**
     * Focused descendant saved by hidePanel so showPanel can restore focus after a resume; stays
     * null until the panel has been hidden once.
     */
    private View lastFocusedView;

    /**
     * Shared instance from PrefManager.obtain(); genre fetches, posts and their result callbacks
     * all go through it.
     */
    private PrefManager prefManager;

    private LanguageUtil languageUtil;
    /**
     * Set in initPrefManager and handed to LanguageAdapter with the display names, so
     * initPrefManager must run before initContent.
     */
    private String[] languageIdTags;
    private MultiTypeAdapter genreAdapter;

    private ArrayList<String> languageNames;

    private TextView debugCountryTab;
    private RecyclerView debugCountryList;

    /**
     * Each binder is created lazily with this fragment as its click listener, so genre clicks
     * arrive in onGenreItemClick and onGenreItemChanged.
     */
    private PrefGenreWrapperBinder movieGenreBinder;
    private PrefGenreWrapperBinder tvShowGenreBinder;

    private PrefGenreWrapperBinder getMovieGenreBinder()
    {
        if (movieGenreBinder == null)
        {
            movieGenreBinder = new PrefGenreWrapperBinder(this);
        }
        return movieGenreBinder;
    }

    private PrefGenreWrapperBinder getTvShowGenreBinder()
    {
        if (tvShowGenreBinder == null)
        {
            tvShowGenreBinder = new PrefGenreWrapperBinder(this);
        }
        return tvShowGenreBinder;
    }

    /**
     * Picks the binder for a wrapper class; any class other than the movie and TV show wrappers
     * yields null.
     */
    private PrefGenreWrapperBinder getGenreBinder(Class<? extends GenreWrappers.GenreWrapper> type)
    {
        PrefGenreWrapperBinder binder = null;
        if (GenreWrappers.TvShowGenre.class.equals(type))
        {
            binder = getTvShowGenreBinder();
        }
        else if (GenreWrappers.MovieGenre.class.equals(type))
        {
            binder = getMovieGenreBinder();
        }
        return binder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        // The order matters: bindViews fills the view fields that initContent uses, and
        // initPrefManager sets prefManager and languageIdTags, which initContent reads.
        bindViews(view);
        initPrefManager();
        initContent();

        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Hiding on pause also records the focused view, so the next onResume can put focus back
        // where it was.
        if (settingPanel.isShown())
        {
            hidePanel();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // showPanel makes the panel visible and refocuses the view saved by the last hidePanel, if
        // any.
        if (!settingPanel.isShown())
        {
            showPanel();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // prefManager is still null if onCreateView never ran; removing the callback keeps the
        // shared manager from calling into a destroyed fragment.
        if (prefManager != null)
        {
            prefManager.removeCallback(this);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * Resets every content panel to GONE; each tab's focus listener calls this first and then
     * shows one panel, so only one panel is visible at a time. languageLabel is not touched here;
     * the non-language tabs hide it themselves.
     */
    private void hideAllPanels()
    {
        languageLayout.setVisibility(View.GONE);
        languageList.setVisibility(View.GONE);
        debugCountryList.setVisibility(View.GONE);

        genreList.setVisibility(View.GONE);
        bugReportLayout.setVisibility(View.GONE);
        privacyLayout.setVisibility(View.GONE);
        aboutLayout.setVisibility(View.GONE);

    }

    private void initContent()
    {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        languageList.setLayoutManager(layoutManager);

        // Display names are built before the adapter and passed alongside languageIdTags.
        languageNames = buildLanguageNames();
        LanguageAdapter langAdapter = new LanguageAdapter(getActivity(), languageNames, languageIdTags);
        langAdapter.setOnChangeListener(new LanguageAdapter.OnChangeListener()
        {
            @Override
            public void onChanged()
            {
                // Pushes the stored language selection to PrefManager, then reads it again to
                // report the selection and its count to analytics with "Settings" as the source.
                prefManager.postLangInternal(LanguageUtil.readLanguages());

                String[] langList = LanguageUtil.readLanguages();
                if (langList != null)
                {
                    AnalyticsEvents.sendLanguageSelection(langList, langList.length, "Settings");
                }
                // Only this listener makes languageLabel visible again after the other tabs have
                // hidden it.
                languageLabel.setVisibility(View.VISIBLE);
            }
        });

        languageList.setAdapter(langAdapter);

        genreList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // MultiTypeAdapter binds each item by its class, so every wrapper class that loadGenres
        // can produce needs a binder registered here before setItems runs.
        genreAdapter = new MultiTypeAdapter();
        genreAdapter.register(GenreWrappers.MovieGenre.class, getGenreBinder(GenreWrappers.MovieGenre.class));
        genreAdapter.register(GenreWrappers.TvShowGenre.class, getGenreBinder(GenreWrappers.TvShowGenre.class));

        genreList.setAdapter(genreAdapter);

        // When offline, RetryActivity is opened, and both its action and its back press call
        // prefManager.get(), so the genre fetch is made either way; when online it is made at
        // once. The result arrives through onGetRet, which fills the genre list.
        if (!NetworkUtil.isConnected(getActivity()))
        {
            RetryActivity.start(getActivity(), new BackPressListener()
            {
                @Override
                public void onAction()
                {
                    prefManager.get();
                }

                @Override
                public void onBackPressed()
                {
                    prefManager.get();
                }
            });
        }
        else
        {
            prefManager.get();
        }

        // The debug country list is given its adapter even though it only becomes visible when the
        // debug country tab gets focus.
        setupDebugCountryList();
    }

    private void initPrefManager()
    {
        prefManager = PrefManager.obtain();
        Log.d(TAG, "onCreate prefManager: " + prefManager);
        // Registers this fragment so the manager's result callbacks (onGetRet, onPostRet,
        // onLangChanged) reach it; onDestroy removes it.
        prefManager.addCallback(this);
        languageUtil = new LanguageUtil();
        languageIdTags = LanguageUtil.getIdTags();
    }

    /**
     * Public so the host can show the panel too; focus goes back to the view that hidePanel saved.
     */
    public void showPanel()
    {
        settingPanel.setVisibility(View.VISIBLE);
        if (lastFocusedView != null)
        {
            lastFocusedView.requestFocus();
        }
    }

    public void hidePanel()
    {
        // Focus is read before hiding, because a view set to GONE gives up focus; findFocus
        // returns null if nothing inside has focus.
        lastFocusedView = settingPanel.findFocus();
        settingPanel.setVisibility(View.GONE);
    }

    private void setupDebugCountryList()
    {
        // Vertical, non-reversed list of countries from DebugCountryAdapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        debugCountryList.setLayoutManager(layoutManager);
        DebugCountryAdapter adapter = new DebugCountryAdapter(getActivity());
        debugCountryList.setAdapter(adapter);
    }

    private void bindViews(View view)
    {
        settingPanel = view.findViewById(R.id.page);
        languageList = view.findViewById(R.id.rv_languages);
        languageLayout = view.findViewById(R.id.rl_language);
        languageLabel = view.findViewById(R.id.tv_setting_language);
        genreList = view.findViewById(R.id.rv_genre);
        bugReportLayout = view.findViewById(R.id.ll_bug_report);
        privacyLayout = view.findViewById(R.id.ll_privacy);
        aboutLayout = view.findViewById(R.id.ll_about);
        preferencesLayout = view.findViewById(R.id.ll_preferences);
        // Alpha 200 out of 255 makes the background drawable about 78 percent opaque.
        preferencesLayout.getBackground().setAlpha(200);

        languagesTab = view.findViewById(R.id.tv_languages);
        genreTab = view.findViewById(R.id.tv_genre);
        privacyTab = view.findViewById(R.id.tv_privacy);
        helpMenuTab = view.findViewById(R.id.tv_help_menu);
        saveBugReportTab = view.findViewById(R.id.tv_save_bug_report);
        aboutTab = view.findViewById(R.id.tv_about);
        deviceDetails = view.findViewById(R.id.tv_device_details);
        // Brand appears alone unless the manufacturer differs ignoring case, as in "b(m)" for
        // brand "b" and manufacturer "m"; device and product merge the same way as "d/p". The full
        // label is then "b(m) - MODEL(d/p)", or "b - MODEL(d)" when both pairs match.
        String manufacturer = android.os.Build.MANUFACTURER;
        String brand = android.os.Build.BRAND;
        String manufacturerBrand = brand;
        if (!manufacturer.equalsIgnoreCase(brand))
        {
            manufacturerBrand = String.format("%s(%s)", brand, manufacturer);
        }
        String device = android.os.Build.DEVICE;
        String product = android.os.Build.PRODUCT;
        String deviceProduct = device;
        if (!device.equalsIgnoreCase(product))
        {
            deviceProduct = String.format("%s/%s", device, product);
        }
        deviceDetails.setText(String.format("%s - %s(%s)", manufacturerBrand, android.os.Build.MODEL, deviceProduct));
        appVersion = view.findViewById(R.id.tv_app_version);
        appVersion.setText("Version 1.15.9G");

        debugCountryTab = view.findViewById(R.id.tv_debug_country);
        debugCountryList = view.findViewById(R.id.rv_debug_country);

        // Six tabs get click handling; the debug country tab responds only to focus.
        languagesTab.setOnClickListener(this);
        genreTab.setOnClickListener(this);
        helpMenuTab.setOnClickListener(this);
        saveBugReportTab.setOnClickListener(this);
        privacyTab.setOnClickListener(this);
        aboutTab.setOnClickListener(this);

        // On a TV remote, moving focus onto a tab switches the content at once, without a click.
        languagesTab.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    hideAllPanels();
                    AnalyticsEvents.sendLangTabFocused();
                    languageLayout.setVisibility(View.VISIBLE);
                    languageList.setVisibility(View.VISIBLE);
                }
            }
        });

        genreTab.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {

                // The genre list is rendered from the last loadGenres call; focus only changes its
                // visibility.
                if (hasFocus)
                {
                    hideAllPanels();
                    AnalyticsEvents.sendGenreTabFocused();
                    languageLabel.setVisibility(View.GONE);
                    genreList.setVisibility(View.VISIBLE);
                }
            }
        });

        helpMenuTab.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    hideAllPanels();
                    AnalyticsEvents.sendHelpTabFocused();
                    languageLabel.setVisibility(View.GONE);
                    bugReportLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        privacyTab.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    hideAllPanels();
                    AnalyticsEvents.sendLegalTabFocused();
                    languageLabel.setVisibility(View.GONE);
                    privacyLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        aboutTab.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    hideAllPanels();
                    AnalyticsEvents.sendAboutTabFocused();
                    languageLabel.setVisibility(View.GONE);
                    aboutLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        debugCountryTab.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    hideAllPanels();
                    languageLabel.setVisibility(View.GONE);
                    debugCountryList.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Collection is skipped if the activity is gone or finishing. On API 23 and later the storage
     * permission is a runtime grant, so when it is missing the LogCollector is created later in
     * onRequestPermissionsResult; below API 23 it is granted at install, so collection starts
     * directly.
     */
    public void collectLogs()
    {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing())
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                {
                    new LogCollector(activity);
                }
                else
                {
                    // Requesting through the fragment sends the result to this fragment's
                    // onRequestPermissionsResult with code 100.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                }
            }
            else
            {
                new LogCollector(activity);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Click handlers mirror the focus handlers by setting visibility directly; the
            // save-bug-report tab shows nothing and only starts log collection.
            case (R.id.tv_languages):
                languageList.setVisibility(View.VISIBLE);
                genreList.setVisibility(View.GONE);
                bugReportLayout.setVisibility(View.GONE);
                privacyLayout.setVisibility(View.GONE);
                aboutLayout.setVisibility(View.GONE);
                debugCountryList.setVisibility(View.GONE);
                break;

            case (R.id.tv_genre):
                languageList.setVisibility(View.GONE);
                genreList.setVisibility(View.VISIBLE);
                bugReportLayout.setVisibility(View.GONE);
                privacyLayout.setVisibility(View.GONE);
                aboutLayout.setVisibility(View.GONE);
                debugCountryList.setVisibility(View.GONE);
                break;

            case (R.id.tv_help_menu):
                languageList.setVisibility(View.GONE);
                genreList.setVisibility(View.GONE);
                bugReportLayout.setVisibility(View.VISIBLE);
                privacyLayout.setVisibility(View.GONE);
                aboutLayout.setVisibility(View.GONE);
                debugCountryList.setVisibility(View.GONE);
                break;

            case (R.id.tv_about):
                languageList.setVisibility(View.GONE);
                genreList.setVisibility(View.GONE);
                bugReportLayout.setVisibility(View.GONE);
                privacyLayout.setVisibility(View.GONE);
                aboutLayout.setVisibility(View.VISIBLE);
                debugCountryList.setVisibility(View.GONE);
                break;

            case (R.id.tv_privacy):
                languageList.setVisibility(View.GONE);
                genreList.setVisibility(View.GONE);
                bugReportLayout.setVisibility(View.GONE);
                privacyLayout.setVisibility(View.VISIBLE);
                aboutLayout.setVisibility(View.GONE);
                debugCountryList.setVisibility(View.GONE);
                break;

            case (R.id.tv_save_bug_report):
                collectLogs();
                break;
        }
    }

    public static Fragment newInstance()
    {
        return new SettingsFragment();
    }

    private ArrayList<String> buildLanguageNames()
    {
        // Each name is passed through FileUtils.capitalize, keeping the order and count that
        // readLanguageList returns.
        ArrayList<String> languages = LanguageUtil.readLanguageList();
        ArrayList<String> array = new ArrayList<>();
        for (int i = 0; i < languages.size(); i++)
        {
            array.add(FileUtils.capitalize(languages.get(i)));
        }

        return array;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 100, used by every storage request here, is handled.
        if (requestCode == 100)
        {
            FragmentActivity activity = getActivity();
            if (activity != null)
            {
                // Success needs exactly one result and it must be granted, since a single
                // permission was requested.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    new LogCollector(activity);
                }
                else
                {
                    // A rationale flag of true means the user can still be asked again, so mode 1
                    // offers a retry; false after a denial usually means the system will no longer
                    // show the prompt, so mode 2 sends the user to the app's system settings.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        showPermissionDialog(activity, 1);
                    }
                    else
                    {
                        showPermissionDialog(activity, 2);
                    }
                }
            }
        }
    }

    private void onGrantPermissionClick(DialogInterface dialog, int which)
    {
        // Re-requests with code 100, so the outcome goes back through onRequestPermissionsResult
        // and may show this dialog again.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
    }

    private void onRetryPermissionClick(DialogInterface dialog, int which)
    {
        // Same request as the grant button; only the button label differs.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
    }

    // mode 0 offers to grant, 1 to retry, anything else opens the app's system settings
    public void showPermissionDialog(final Activity activity, int mode)
    {
        // The device-default dialog theme without an action bar is used.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        alertDialogBuilder.setTitle("Nimbus Log Collector");
        alertDialogBuilder.setMessage(R.string.request_storage_permission);
        if (mode == 0)
        {
            alertDialogBuilder.setPositiveButton("GRANT", this::onGrantPermissionClick);
        }
        else if (mode == 1)
        {
            alertDialogBuilder.setPositiveButton("RETRY", this::onRetryPermissionClick);
        }
        else
        {
            // Opens the system details page for this app's package; FLAG_ACTIVITY_NEW_TASK starts
            // it in its own task. Any failure, such as no activity handling the intent, is only
            // logged.
            alertDialogBuilder.setPositiveButton("Open Settings", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    try
                    {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivity(intent);
                    }
                    catch (Exception ex)
                    {
                        Log.e(TAG, "onClick: ", ex);
                    }
                }
            });
        }

        // A null listener means Cancel simply dismisses the dialog.
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);

        // Back press or a touch outside also dismisses without requesting again.
        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.show();

    }

    @Override
    public void onLangChanged()
    {
        Log.d(TAG, "onLangChanged: ");
    }

    @Override
    public void onGetRet(int status)
    {
        // Genres are reloaded after every fetch, whatever the status value.
        loadGenres();
    }

    @Override
    public void onPostRet(int status)
    {
        Log.d(TAG, "onPostRet: ");
    }

    @Override
    public void onGenreItemClick(int prefIndex, int index)
    {
        Log.d(TAG, "genreIndex: " + prefIndex + "index: " + index);
        // The preference is updated first, so the genres read next for analytics already include
        // this change.
        prefManager.updateGenreItem(prefIndex, index);
        String[] genreList = GenreUtil.readGenres();
        if (genreList != null)
        {
            AnalyticsEvents.sendGenreSelection(genreList, genreList.length, "Settings");
        }
    }

    @Override
    public void onGenreItemChanged(int genreIndex, int index)
    {
        // Sends the changed genre selection through PrefManager.
        prefManager.postGenre(genreIndex, index);
    }

    private void loadGenres()
    {
        // The list is rebuilt from scratch each time; a null or empty genre array gives an empty
        // list, clearing what was shown before.
        List<Object> items = new ArrayList<>();
        Genre[] prefGenreItems = prefManager.getGenre();
        if (prefGenreItems != null && prefGenreItems.length > 0)
        {
            for (Genre prefGenreItem : prefGenreItems)
            {
                GenreWrappers.GenreWrapper item = GenreWrappers.buildGenreWrapper(prefGenreItem);
                // Genres with no matching wrapper are skipped rather than added as null items.
                if (item != null)
                {
                    items.add(item);
                }
            }
        }

        genreAdapter.setItems(items);
        // A full rebind is needed because the whole item list was replaced.
        genreAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScrollListTop()
    {
        // Jumps the genre list back to its first item.
        genreList.scrollToPosition(0);
    }
}
