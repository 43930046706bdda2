/*
 * Shows the static splash layout and does nothing else; unlike LanguageFragment, newInstance
 * attaches no arguments bundle.
 */
package app.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torvonex.videoplayer.television.R;

import app.base.BaseFragment;

public class SplashFragment extends BaseFragment {

    private static final String TAG = SplashFragment.class.getSimpleName();


    public static Fragment newInstance() {
        return new SplashFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_splash, container, false);

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
