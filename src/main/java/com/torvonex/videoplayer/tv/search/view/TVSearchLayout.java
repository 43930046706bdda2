/*
 * Routes D-pad focus on a search screen. onFinishInflate looks up the child views by id, and
 * focusSearch chooses the next view for each direction by checking which child holds focus. That
 * covers the keyboard grid, the space, clear and back buttons, the speech icon, the hot lists, the
 * result cards, the offline retry text and an overlay container. The layout starts focusable with
 * its descendants blocked. Gaining focus unblocks them and restores lastFocusedView, or backButton
 * if none is saved. Moving left from a view without a rule saves focus and blocks the descendants
 * again. setKeyEventListener must be called before any BACK key arrives.
 */
package com.torvonex.videoplayer.tv.search.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvonex.videoplayer.television.R;

public class TVSearchLayout extends RelativeLayout {

    /**
     * Read back on focus gain and in onRequestFocusInDescendants. It is written by saveFocus,
     * setLastFocusedView and the left-exit path of focusSearch.
     */
    private View lastFocusedView;
    private TVKeyboardView keyboardView;
    private RecyclerView topSearchList, genresList, languagesList, cardList, recommendCardList, matchStrList;
    private LinearLayout offlineLayout;
    private TextView retryText ,backText,rootBackText ;
    /**
     * These views, with backText and rootBackText, are looked up again on every focusSearch while
     * the container holds focus, so they match whatever the container shows at that moment.
     */
    private RecyclerView rootRecycler,listRecycler;
    private Button spaceButton,clearButton;
    private ImageView backButton,speechIcon;
    private BackKeyListener keyEventListener;

    private FrameLayout container;
    private RelativeLayout rootLayout;
    private EditText inputText;

    public interface BackKeyListener {
        void onBack();
    }

    public TVSearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFocusability();
    }

    /**
     * Returns true only when the list exists, holds focus and is dragging or settling rather than
     * idle.
     */
    private boolean isFocusedAndScrolling(RecyclerView recyclerView){
        if(recyclerView != null && recyclerView.hasFocus() && recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE){
            return true;
        }
        return false;
    }

    /**
     * The same id bt_back is searched in two scopes. backText is the first match anywhere in the
     * container, and rootBackText is searched only inside rootLayout, so both can be the same
     * view.
     */
    private void findContainerViews() {
        listRecycler = container.findViewById(R.id.rv_list);
        backText = container.findViewById(R.id.bt_back);

        rootLayout = container.findViewById(R.id.rootlayout);
        if(rootLayout != null) {
            rootBackText = rootLayout.findViewById(R.id.bt_back);
            rootRecycler = rootLayout.findViewById(R.id.recycler_view);
        }
    }


    private void initFocusability() {
        setFocusable(true);
        // With descendants blocked, the layout itself takes focus first, and onFocusChanged then
        // hands focus on to a child.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void saveFocus() {
        // Holds null if no descendant is focused, and the default backButton is then used on the
        // next focus gain.
        lastFocusedView = this.findFocus();
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // BACK is consumed on both down and up, but the listener runs only on up, so one press
            // fires onBack exactly once. A null listener would throw here.
            if (action==KeyEvent.ACTION_UP) {
                keyEventListener.onBack();
            }
            return true;
        } else if(action == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)){
            // D-pad presses are dropped while one of these lists is focused and still scrolling,
            // so no focus search runs mid-scroll.
            if(isFocusedAndScrolling(topSearchList) || isFocusedAndScrolling(genresList) || isFocusedAndScrolling(languagesList)
                    || isFocusedAndScrolling(cardList) || isFocusedAndScrolling(recommendCardList)){
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }


    public void setLastFocusedView(View view) {
        this.lastFocusedView = view;
    }

    @Override
    public View focusSearch(int direction) {
        Log.e("TVSearchLayout", "focusSearch 1---direction" + direction);
        return super.focusSearch(direction);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        speechIcon = findViewById(R.id.iv_icon_speech);
        keyboardView = findViewById(R.id.rv_keyboard);
        cardList = findViewById(R.id.rv_cardlist);
        matchStrList = findViewById(R.id.rv_match_str);
        recommendCardList = findViewById(R.id.rv_recommend_cardlist);
        offlineLayout = findViewById(R.id.ll_offline);
        spaceButton = findViewById(R.id.bt_space);
        clearButton = findViewById(R.id.bt_clear);
        backButton = findViewById(R.id.bt_back);
        retryText = findViewById(R.id.tv_retry);

        topSearchList = findViewById(R.id.rv_top_search);
        genresList = findViewById(R.id.rv_genres);
        languagesList = findViewById(R.id.rv_languages);
        inputText = findViewById(R.id.et_input_text);
        container = findViewById(R.id.container);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        Log.e("TVSearchLayout", "onFocusChanged：" + gainFocus);

        if (gainFocus) {
            // Descendants are unblocked before the saved view is asked for focus, otherwise its
            // requestFocus would be refused.
            setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
            if (lastFocusedView != null)
                lastFocusedView.requestFocus();
            else backButton.requestFocus();
        }
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction,
                                                  Rect previouslyFocusedRect) {
        // Restores the saved view instead of letting the default pick the first focusable child.
        if (lastFocusedView != null)
            return lastFocusedView.requestFocus();
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
    }

    public void setKeyEventListener(BackKeyListener listener) {
        keyEventListener =listener;
    }

    @Override
    public View focusSearch(View view, int direction) {
        // The default candidate is computed first and used only where no rule below applies.
        View nextFocus = super.focusSearch(view, direction);
        Log.e("TVSearchLayout","focusSearch_view"+nextFocus);
        Log.e("TVSearchLayout","focusSearch_direction"+direction);
        //child item focus
        if (container != null && container.hasFocus()){
            findContainerViews();
           if(direction == FOCUS_UP){
                if(rootRecycler != null && rootRecycler.hasFocus()){
                    if(rootBackText != null) {
                        rootBackText.requestFocus();
                        return null;
                    }
                }
                if (listRecycler != null && listRecycler.hasFocus()){
                    if(backText != null){
                        backText.requestFocus();
                        return null;
                    }
                }
            }else if(direction == FOCUS_DOWN){
                if(rootBackText != null && rootBackText.hasFocus()){
                    if(rootRecycler != null){
                        rootRecycler.requestFocus();
                        return null;
                    }
                }
                if (backText != null && backText.hasFocus()){
                    if(listRecycler != null){
                        listRecycler.requestFocus();
                        return null;
                    }
                }
            }
            // The screens in the container cover the search views, which stay focusable behind
            // them, so only a default result inside the container is taken.
            for (View v = nextFocus; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v == container) return nextFocus;
            }
            // Returning null keeps focus on the current view.
            return null;
        }

        if (view == null) return nextFocus;

        // Going left, the result and hot lists go to backButton, then back goes to clear and clear
        // goes to space. Any other view saves focus, blocks descendants and clears focus, so the
        // default candidate at the end can take focus outside this layout.
        if (direction == FOCUS_LEFT) {
            if (cardList.hasFocus() || recommendCardList .hasFocus()
                    || retryText.hasFocus() || topSearchList.hasFocus()
                    || genresList.hasFocus() || languagesList.hasFocus()) {
                return backButton;
            } else if (backButton.hasFocus()) {
                return clearButton;
            } else if (clearButton.hasFocus()) {
                return spaceButton;
            } else {
                lastFocusedView = this.findFocus();
                setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
                clearFocus();
            }
        } else if (direction == FOCUS_DOWN) {
            if(speechIcon != null && speechIcon.hasFocus()) {
                keyboardView.requestFocus();
                // Focuses the first key the layout manager has attached, that is, the first
                // visible key. Null is returned because focus was already set.
                keyboardView.getChildViewHolder(keyboardView.getLayoutManager().getChildAt(0)).itemView.requestFocus();
                return null;
            }

            if (keyboardView != null && keyboardView.hasFocus())
            {
                // Inside the keyboard grid, the default search moves between keys.
                return nextFocus;
            }
            else if(spaceButton.hasFocus() || clearButton.hasFocus() || backButton.hasFocus()) {
                // From the bottom buttons, the match suggestions win if shown and non-empty,
                // otherwise the recommended cards are chosen under the same test. If neither
                // applies, focus stays.
                if (matchStrList != null && matchStrList.isShown() && matchStrList.getAdapter().getItemCount() != 0) {
                    return matchStrList;
                } else if (recommendCardList != null && recommendCardList.isShown() && recommendCardList.getAdapter().getItemCount() != 0) {
                    return recommendCardList;
                }
            } else if (topSearchList != null && topSearchList.hasFocus()) {
                if (genresList != null && genresList.isShown())
                    return genresList;
            } else if (genresList != null && genresList.hasFocus()) {
                if (languagesList != null && languagesList.isShown())
                    return languagesList;
            }
            // Returning the focused view itself leaves focus where it is.
            return view;

        } else if (direction == FOCUS_UP) {
            // Going up, languages go to genres, genres go to top searches, and top searches go to
            // the speech icon. Each list is taken only if shown and, for the first two, non-empty.
            if (languagesList != null && languagesList.hasFocus()) {
                if (genresList != null && genresList.isShown() && (genresList.getAdapter().getItemCount() != 0))
                    return genresList;
            } else if (genresList != null && genresList.hasFocus()) {
                if (topSearchList != null && topSearchList.isShown() && (topSearchList.getAdapter().getItemCount() != 0))
                    return topSearchList;
            } else if (topSearchList != null && topSearchList.hasFocus()) {
                return speechIcon;
            } else if (matchStrList != null && matchStrList.hasFocus() || recommendCardList.hasFocus()) {
                return backButton;
            }else if(backButton.hasFocus()){
                // Each bottom button goes up to a fixed adapter position of the keyboard grid. If
                // that key is not laid out, findViewByPosition returns null and focus stays where
                // keyboardView.requestFocus put it.
                keyboardView.requestFocus();
                return keyboardView.getLayoutManager().findViewByPosition(41);
            }else if(clearButton.hasFocus()){
                keyboardView.requestFocus();
                return keyboardView.getLayoutManager().findViewByPosition(39);
            }else if(spaceButton.hasFocus()) {
                keyboardView.requestFocus();
                return keyboardView.getLayoutManager().findViewByPosition(37);
            }else if (keyboardView != null && keyboardView.hasFocus()) {
                return speechIcon;
            }
            return view;
        } else if(direction == FOCUS_RIGHT){
            // Going right from back, the first shown, non-empty list wins, in this order: top
            // searches, genres, languages, cards, then the retry text if the offline layout is
            // shown, then recommended cards. For example, with top searches hidden and genres
            // shown holding five items, genresList is returned.
            if(backButton != null && backButton.hasFocus()){
                if(topSearchList !=null && topSearchList.isShown() && topSearchList.getAdapter().getItemCount() != 0){
                    return topSearchList;
                }else if(genresList != null && genresList.isShown() && genresList.getAdapter().getItemCount() != 0){
                    return genresList;
                }else if(languagesList!= null && languagesList.isShown() && languagesList.getAdapter().getItemCount() != 0){
                    return languagesList;
                }else if(cardList != null && cardList.isShown() && cardList.getAdapter().getItemCount() != 0){
                    return cardList;
                }else if(offlineLayout != null && offlineLayout.isShown()){
                    return retryText;
                }else if(recommendCardList !=null && recommendCardList .isShown() && recommendCardList.getAdapter().getItemCount() !=0 ){
                    return recommendCardList;
                }
            }else if(clearButton !=null && clearButton.hasFocus()){
                return backButton;
            }else if(spaceButton != null && spaceButton.hasFocus()){
                return  clearButton;
            }else if(speechIcon != null && speechIcon.hasFocus() || matchStrList != null && matchStrList.hasFocus() || keyboardView != null && keyboardView.hasFocus() || backButton != null && backButton.hasFocus()){
                if(topSearchList !=null && topSearchList.isShown() && topSearchList.getAdapter().getItemCount() != 0){
                    return topSearchList;
                }else if(genresList != null && genresList.isShown() && genresList.getAdapter().getItemCount() != 0){
                    return genresList;
                }else if(languagesList!= null && languagesList.isShown() && languagesList.getAdapter().getItemCount() != 0){
                    return languagesList;
                }else if(cardList != null && cardList.isShown() && cardList.getAdapter().getItemCount() != 0){
                    return cardList;
                }else if(offlineLayout != null && offlineLayout.isShown()){
                    return retryText;
                }else if(recommendCardList !=null && recommendCardList .isShown() && recommendCardList.getAdapter().getItemCount() !=0 ){
                    return recommendCardList;
                }
            }
            return view;
        }
        // Directions other than the four arrows get the default candidate.
        return nextFocus;
    }
}
