/*
 * Drives a banner carousel from the D-pad instead of swipes. On each key, dispatchKeyEvent
 * re-reads the current page's text button and play-full layout from the adapter's itemViews. Left
 * and right animate the page out and dim the background, then switch page without smooth scroll.
 * Up and down move focus between the two controls. setAdapter must receive a
 * TVBannerView.BannerPagerAdapter whose itemViews already hold at least the current page, and the
 * itemCount taken from it decides where right wraps.
 */
package com.torvonex.videoplayer.tv.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.layout.TVLinearLayout;
import com.torvonex.videoplayer.tv.util.AnimHelper;

public class TVBannerViewPager extends ViewPager {

    private TVBannerView.BannerPagerAdapter bannerAdapter;
    private TVLinearLayout playFullLayout;
    private Context context;
    private TextButton textButton;
    private ImageView backgroundImage;
    private int itemCount;
    private MenuOpenListener menuOpenListener;

    public TVBannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setBackgroundImage(ImageView backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Focuses the current page's play-full layout and refreshes itemCount from the adapter's
     * resource count.
     */
    public void focusPlayFull() {
        View view = bannerAdapter.itemViews.get(getCurrentItem());
        playFullLayout = view.findViewById(R.id.ll_playfull);
        playFullLayout.requestFocus();
        itemCount = bannerAdapter.getResourceCount();
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With no adapter or no page views, keys get plain ViewPager handling.
        if (bannerAdapter == null) return super.dispatchKeyEvent(event);
        if (bannerAdapter.itemViews == null || bannerAdapter.itemViews.size() == 0) {
            return super.dispatchKeyEvent(event);
        }
        int currentSelected = getCurrentItem();
        View itemView = bannerAdapter.itemViews.get(currentSelected);
        playFullLayout = itemView.findViewById(R.id.ll_playfull);
        textButton = itemView.findViewById(R.id.textButton);
        // Only non-up actions are acted on, so each press moves once; the matching key-up falls
        // through to ViewPager.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    Log.d("TVBannerViewPager", "left--->");
                    // Swallowing the press while any AnimHelper animation runs stops repeated
                    // presses from skipping pages mid-transition.
                    if (AnimHelper.isAnimating) {
                        return true;
                    }
                    // On the first page left does not wrap. If the button holds focus, the menu
                    // listener (which must be set) is told to open, and the key still goes to
                    // ViewPager for default handling.
                    if (getCurrentItem() == 0) {
                        if (textButton.hasFocus()) {
                            menuOpenListener.onMenuOpen();
                        }
                        return super.dispatchKeyEvent(event);
                    }
                    // The background fades from 1.0 to 0.5 while the page animates out; the page
                    // switch and the fade back to 1.0 happen only in the end callback.
                    AnimHelper.animateAlpha(backgroundImage, null, 1.0f, 0.5f);
                    AnimHelper.animateItemOut(itemView, new AnimHelper.AnimEndListener() {
                        @Override
                        public void onAnimEnd() {
                            setCurrentItem(getCurrentItem() - 1, false);
                            AnimHelper.animateAlpha(backgroundImage, null, 0.5f, 1.0f);
                        }
                    });
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    Log.d("TVBannerViewPager", "right--->");
                    // A single page has nowhere to move, so right is consumed with no animation.
                    if (itemCount == 1) {
                        return true;
                    }
                    if (AnimHelper.isAnimating) {
                        return true;
                    }
                    AnimHelper.animateAlpha(backgroundImage, null, 1.0f, 0.5f);
                    AnimHelper.animateItemOut(itemView, new AnimHelper.AnimEndListener() {
                        @Override
                        public void onAnimEnd() {
                            // Example: with itemCount 3, right on page 2 wraps to page 0, and
                            // right on page 0 goes to page 1.
                            if (getCurrentItem() == itemCount - 1) {
                                setCurrentItem(0, false);
                            } else {
                                setCurrentItem(getCurrentItem() + 1, false);
                            }

                            AnimHelper.animateAlpha(backgroundImage, null, 0.5f, 1.0f);
                        }
                    });

                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    Log.d("TVBannerViewPager", "up--->");
                    // Up is always consumed, so the key never moves focus out of the pager; it
                    // only moves focus from the play-full layout to the button.
                    if (playFullLayout.hasFocus()) {
                        textButton.requestButtonFocus();
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    Log.d("TVBannerViewPager", "down--->");
                    // Down is consumed only when the button has focus; otherwise it falls out of
                    // the switch to ViewPager.
                    if (textButton.hasFocus()) {
                        playFullLayout.requestFocus();
                        return true;
                    }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // The cast throws ClassCastException for any other adapter type, and the lookup below
        // needs the current page's view to exist already.
        this.bannerAdapter = (TVBannerView.BannerPagerAdapter) adapter;
        View view = bannerAdapter.itemViews.get(getCurrentItem());
        playFullLayout = view.findViewById(R.id.ll_playfull);
        textButton = view.findViewById(R.id.textButton);
        itemCount = bannerAdapter.getResourceCount();
    }

    public interface MenuOpenListener {
        public void onMenuOpen();
    }

    public void setMenuOpenListener(MenuOpenListener menuOpenListener) {
        this.menuOpenListener = menuOpenListener;
    }
}
