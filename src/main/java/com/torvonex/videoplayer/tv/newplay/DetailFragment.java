package com.torvonex.videoplayer.tv.newplay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource;
import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvShow;
import com.torvonex.videoplayer.tv.util.AnimHelper;

import org.greenrobot.eventbus.EventBus;

import app.media.info.ResourceTypes;
import app.resource2.MessageEvent;
import app.resource2.VideoResource;
import app.tv.bean.ResourceDetail;

/**
 * NewPlayActivity's detail page: the title, the show's first episode ("S1 E1") or the video's
 * description, and a Play button (focusView) that hands over to the player
 * (NewPlayActivity.resumePlayback).
 */
public class DetailFragment extends Fragment {
    public interface HideListener {
        void onHidden();
    }

    public View focusView;

    private OnlineResource detail;
    private VideoResource video;
    private TextView titleView;
    private TextView infoView;

    public static DetailFragment newInstance(OnlineResource detail, VideoResource video) {
        DetailFragment fragment = new DetailFragment();
        fragment.detail = detail;
        fragment.video = video;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(requireContext());
        infoView = new TextView(requireContext());
        Button play = new Button(requireContext());
        play.setOnClickListener(v -> ((NewPlayActivity) requireActivity()).resumePlayback());
        focusView = play;
        root.addView(titleView);
        root.addView(infoView);
        root.addView(play);
        refresh();
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        focusView.requestFocus();
    }

    /** The video the Play button plays next (the one the player came back from). */
    public void setVideo(VideoResource video) {
        this.video = video;
        refresh();
    }

    public void refresh() {
        if (titleView == null) return;
        TvShow show = detail instanceof ResourceDetail ? ((ResourceDetail) detail).getTvShow() : null;
        titleView.setText(show != null ? show.getName() : video != null ? video.getName() : null);
        infoView.setText(show != null ? show.getSeasonEpisode() : video != null ? video.getDescription() : null);
        ((Button) focusView).setText(video != null && ResourceTypes.isMovie(video.getType()) ? R.string.play_movie : R.string.play_full_episode);
    }

    /** Shown again after the player: full opacity, current texts. */
    public void onShown() {
        if (getView() != null) getView().setAlpha(1f);
        refresh();
    }

    /** Fades the page out, then tells the listener. */
    public void hideWithAnimation(HideListener listener) {
        if (getView() == null) {
            listener.onHidden();
            return;
        }
        AnimHelper.fadeWithCallback(getView(), listener::onHidden, 1, 0);
    }

    /** Leaves the screen: the home screen hears code 2 (as from the other players) and the activity closes. */
    public void exit() {
        EventBus.getDefault().post(new MessageEvent(2));
        if (getActivity() != null && !getActivity().isFinishing()) getActivity().finish();
    }
}
