package app.player.ui;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.playback.live.view.LiveVideoPlayerBottomView;

import app.media.info.AppContextHolder;

/**
 * Shows and hides player panels with animations, except on devices whose model is exactly
 * "SMART_TV", where visibility changes at once.
 */
public class AnimationHelper {
    public static void showOperatePanel(View view){
        // Only VISIBLE counts as shown, so a GONE or INVISIBLE view gets the enter animation.
        if(view.getVisibility() == View.VISIBLE){
            return;
        }
        try {
            // This is a case-sensitive match on the model string; every other device takes the
            // animated path.
            if(Build.MODEL.equals("SMART_TV")){
                view.setVisibility(View.VISIBLE);
            }else {
                // The animation is loaded with the application context, not the view's context.
                Animation anim = AnimationUtils.loadAnimation(AppContextHolder.getAppContext(), R.anim.player_operate_panel_enter);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Visibility switches when the enter animation starts, so the view is
                        // drawn for the whole animation.
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                view.startAnimation(anim);
            }
        }catch (Exception e){
            // Failures in loading or starting the animation are only logged at debug level.
            Log.d("play.AnimationHelper",  "animTopExit", e);
        }
    }

    public static void hideOperatePanel(View view){
        // Only GONE counts as hidden, so an INVISIBLE view still runs the exit animation and ends
        // up GONE.
        if(view.getVisibility() == View.GONE){
            return;
        }
        try {
            if(Build.MODEL.equals("SMART_TV")){
                view.setVisibility(View.GONE);
            }else {
                Animation anim = AnimationUtils.loadAnimation(AppContextHolder.getAppContext(), R.anim.player_operate_panel_exit);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // GONE is set only when the exit animation ends, so the view stays VISIBLE
                        // until then. A show call made in that window returns early, and the panel
                        // still ends up hidden.
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                view.startAnimation(anim);
            }
        }catch (Exception e){
            Log.d("play.AnimationHelper", "animTopExit", e);
        }
    }

    public static void showBottomView(LiveVideoPlayerBottomView view){
        if(view.getVisibility() == View.VISIBLE){
            return;
        }
        try {
            if(Build.MODEL.equals("SMART_TV")){
                view.setVisibility(View.VISIBLE);
                // Controls are shown right after the view becomes visible, on both paths.
                view.showControls();
            }else {
                Animation anim = AnimationUtils.loadAnimation(AppContextHolder.getAppContext(), R.anim.player_operate_panel_enter);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        view.setVisibility(View.VISIBLE);
                        view.showControls();
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                view.startAnimation(anim);
            }
        }catch (Exception e){
            Log.d("play.AnimationHelper",  "animTopExit", e);
        }
    }

    public static void hideBottomView(LiveVideoPlayerBottomView view){
        if(view.getVisibility() == View.GONE){
            return;
        }
        try {
            if(Build.MODEL.equals("SMART_TV")){
                // The order is the same on both paths: hide the view, restore its position, then
                // allow the panel view again.
                view.setVisibility(View.GONE);
                view.restoreBottomPosition();
                view.setCanShowedPanelView(true);
            }else {
                Animation anim = AnimationUtils.loadAnimation(AppContextHolder.getAppContext(), R.anim.player_operate_panel_exit);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Position and the panel flag change only after the exit animation has
                        // finished.
                        view.setVisibility(View.GONE);
                        view.restoreBottomPosition();
                        view.setCanShowedPanelView(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                view.startAnimation(anim);
            }
        }catch (Exception e){
            Log.d("play.AnimationHelper", "animTopExit", e);
        }
    }

    public static void showTopPanel(View view, View titleView){
        if(view.getVisibility() == View.VISIBLE){
            return;
        }
        try {
            if(Build.MODEL.equals("SMART_TV")){
                view.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
            }else {
                Animation anim = AnimationUtils.loadAnimation(AppContextHolder.getAppContext(), R.anim.player_top_enter);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                view.startAnimation(anim);
            }
        }catch (Exception e){
            Log.d("play.AnimationHelper", "animEnter", e);
        }
    }

    public static void hideTopPanel(View view, View titleView){
        if(view.getVisibility() == View.GONE){
            return;
        }
        try {
            if(Build.MODEL.equals("SMART_TV")){
                view.setVisibility(View.GONE);
            }else{
                Animation anim = AnimationUtils.loadAnimation(AppContextHolder.getAppContext(), R.anim.player_top_exit);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                view.startAnimation(anim);
            }
        }catch (Exception e){
            Log.d("play.AnimationHelper", "animTopExit", e);
        }
    }
}
