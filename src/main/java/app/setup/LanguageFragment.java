/*
 * Builds the language picker used during splash: one selectable card per language in a six-column
 * grid, with a skip button and an apply button. The card titles come from resource ids, and the
 * language codes come from a parallel array read by the same index. Each click toggles that item's
 * flag, adds or removes its code in selectedLanguages, and restyles the card and the apply button.
 * Skip finishes the hosting activity with RESULT_OK. Apply saves the chosen codes locally and then
 * posts them. The activity finishes when the post succeeds; when it fails, the loading overlay is
 * hidden and a toast is shown.
 */
package app.setup;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.setting.model.LanguageUtil;
import com.torvonex.videoplayer.tv.splash.SplashActivity;
import com.torvonex.videoplayer.tv.splash.view.LanguageRecyclerView;

import java.util.ArrayList;
import java.util.List;

import api.ApiRequest;
import app.analytics2.AnalyticsEvents;
import app.base.BaseFragment;
import app.language.LanguageAdapter;
import app.language.model.LanguageItem;
import app.resource2.LanguageCodes;
import app.util3.ToastUtils;

public class LanguageFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = LanguageFragment.class.getSimpleName();
    private LanguageAdapter adapter;
    /**
     * Item i holds the title for idTags[i], and the click handler relies on that pairing by
     * position.
     */
    private List<LanguageItem> languageItems;
    /**
     * Codes are kept in the order the user picked them: add appends, and remove drops the first
     * equal code.
     */
    private List<String> selectedLanguages;
    private RelativeLayout loadingView;
    private TextView skipView;
    private TextView applyView;
    /**
     * Set in onCreate by casting the host, so hosting this fragment in any other activity throws
     * ClassCastException there.
     */
    private SplashActivity activity;
    private String[] idTags;
    private LanguageRecyclerView languageList;

    /**
     * Attaches an empty arguments bundle, because the fragment reads no arguments.
     */
    public static Fragment newInstance() {
        Fragment fragment = new LanguageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_language, container, false);

        skipView = (TextView) rootView.findViewById(R.id.tv_skip);
        applyView = (TextView) rootView.findViewById(R.id.tv_apply);
        loadingView = (RelativeLayout) rootView.findViewById(R.id.rl_loding);
        skipView.setOnClickListener(this);
        applyView.setOnClickListener(this);

        languageList = (LanguageRecyclerView) rootView.findViewById(R.id.recyclerView);
        languageList.setFocusDownView(skipView);
        selectedLanguages = new ArrayList<>();
        // idTags and the ids from getIdTagsUpper are indexed together, so both arrays must have
        // the same length and order; if there are more titles than tags, clicking an extra card
        // throws ArrayIndexOutOfBoundsException.
        idTags = LanguageUtil.getIdTags();
        int[] langs = LanguageUtil.getIdTagsUpper();

        languageItems = new ArrayList<>();
        for (int i = 0; i < langs.length; i++) {
            LanguageItem item = new LanguageItem();
            item.setTitle(getString(langs[i]));
            item.setSelected(false);
            languageItems.add(item);
        }

        // Six cards per row, so twelve languages fill exactly two rows.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 6);
        languageList.setLayoutManager(manager);
        adapter = new LanguageAdapter(getActivity(), languageItems);
        languageList.setAdapter(adapter);
        adapter.setListener(new LanguageAdapter.OnLanguageClickListener() {
            @Override
            public void onItemClick(LanguageAdapter.LanguageViewHolder holder, int pos) {

                // toggle the clicked language and restyle its card
                if (languageItems.get(pos).isSelected()) {
                    languageItems.get(pos).setSelected(false);
                    // Removing one code leaves the remaining codes in their original selection
                    // order.
                    selectedLanguages.remove(idTags[pos]);
                    // Depends on activity, which is assigned in onCreate.
                    holder.itemView.setBackground(activity.getDrawable(R.drawable.selector_language));
                    holder.titleView.setTextColor(activity.getResources().getColor(R.color.white));
                } else {
                    languageItems.get(pos).setSelected(true);
                    selectedLanguages.add(idTags[pos]);
                    holder.itemView.setBackground(activity.getDrawable(R.drawable.selector_language_chooes));
                    holder.titleView.setTextColor(activity.getResources().getColor(R.color.blu_button_color));
                }
                // the apply button is only focusable while at least one language is selected
                if (hasSelectedLanguage()) {
                    applyView.setBackground(getActivity().getDrawable(R.drawable.selector_language_button_focused));
                    applyView.setTextColor(getActivity().getResources().getColor(R.color.white));
                    applyView.setFocusable(true);
                    applyView.setFocusableInTouchMode(true);
                } else {
                    applyView.setBackground(getActivity().getDrawable(R.drawable.shape_language_unselect));
                    applyView.setTextColor(getActivity().getResources().getColor(R.color.common_white_transparent_50));
                    applyView.setFocusable(false);
                    applyView.setFocusableInTouchMode(false);
                }
            }
        });
        // Sent every time the view is created, so a recreated view reports the screen again.
        AnalyticsEvents.sendLanguageScreenViewed();
        return rootView;
    }

    /**
     * Reads the isSelected flags instead of the code list; an empty item list gives false.
     */
    private boolean hasSelectedLanguage() {
        for (int i = 0; i < languageItems.size(); i++) {
            if (languageItems.get(i).isSelected()) return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the skip and apply ids are handled, and clicks from any other view fall through
        // with no effect.
        switch (v.getId()) {
            case R.id.tv_skip:
                AnalyticsEvents.sendLanguageCardSkip();
                // Skip reports RESULT_OK, the same code a successful apply reports, so the caller
                // cannot tell them apart by result code alone.
                activity.setResult(Activity.RESULT_OK);
                getActivity().overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
                activity.finish();
                break;
            case R.id.tv_apply:
                // The array keeps the order in which the languages were selected.
                String[] languageCodes = selectedLanguages.toArray(new String[selectedLanguages.size()]);
                // Saved before the request starts, so the local choice remains even if the post
                // later fails.
                LanguageUtil.saveDefaultLanguage(selectedLanguages);
                saveAndPostConfig(languageCodes);
                break;
        }
    }

    // posts the chosen languages to the server and closes the screen on success
    public void saveAndPostConfig(final String[] lang) {
        // Only the error path hides this overlay, because the success path finishes the activity
        // instead.
        showLoading();
        String url = "https://androidapi.tvapp.example/v1/user/config";
        new ApiRequest.ApiRequestBuilder()
                .usePost()
                .setUrl(url)
                .setJsonBody(
                        new LanguageCodes(lang)
                )
                .build()
                .start(new ApiRequest.ApiCallback() {
                    @Override
                    public Object onAPILoadAsync(String jsonString) {
                        // Passes the raw response text through unchanged.
                        Log.d(TAG, "onAPILoadAsync post: " + jsonString);
                        return jsonString;
                    }

                    @Override
                    public void onAPISuccessful(ApiRequest apiRequest, Object objectRequest) {
                        Log.d(TAG, "onAPISuccessful post: " + objectRequest);
                        // Reports the posted codes, their count and a fixed source label.
                        AnalyticsEvents.sendLanguageSelection(lang, lang.length, "AppOpen");
                        activity.setResult(Activity.RESULT_OK);
                        activity.overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
                        activity.finish();
                    }

                    @Override
                    public void onAPIError(ApiRequest apiRequest, Throwable error) {
                        Log.d(TAG, "onAPIError post: ");
                        hideLoading();
                        // getString needs an attached fragment, so if the fragment was removed
                        // while the request ran, the toast is skipped.
                        if (isAdded())
                            ToastUtils.show(getString(R.string.no_network_connection));
                    }
                });
    }

    public void showLoading() {
        // Acts only when the view is GONE, so an INVISIBLE overlay stays as it is; the null check
        // covers calls made before onCreateView.
        if (loadingView != null && loadingView.getVisibility() == View.GONE) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        // Mirrors showLoading: acts only when the view is VISIBLE, and a null view is ignored.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so this field is already set by the time any click
        // listener can read it.
        activity = (SplashActivity) getActivity();
    }
}
