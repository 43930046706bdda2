/*
 * Side navigation menu whose width animates between hidden (0), normal and expanded sizes, with
 * row labels faded in only when expanded. setFlows must run first, after the listener is set: it
 * builds the views, one menu item and one icon pair per flow, attaches the adapter, reports the
 * initial page and collapses after 200 ms. Focus entering the list expands the menu and focus
 * leaving it collapses it. Clicking a row either selects it and reports the new page through
 * MenuListener, or reports a click on the current page. Expand, collapse and hide do nothing while
 * an animation runs, and state changes only when an animation ends.
 */
package com.torvonex.videoplayer.tv.home.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.svod.data.user.subscription.local.SubscriptionStore;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceFlow;
import com.torvonex.videoplayer.tv.layout.LayoutUtils;
import com.torvonex.videoplayer.tv.layout.TVFrameLayout;
import com.torvonex.videoplayer.tv.layout.TVTextView;
import com.torvonex.videoplayer.tv.preferences.PlayerSettings;
import app.subscription.groups.ConfigManager;
import com.torvonex.videoplayer.tv.subscriptions.viewmodels.ActiveSubscriptionBean;
import com.torvonex.videoplayer.tv.tracking.EventTracker;
import com.torvonex.videoplayer.tv.util.MenuFlags;
import com.torvonex.videoplayer.tv.util.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class LeftMenuView extends TVFrameLayout implements MenuRecyclerView.FocusLostListener, MenuRecyclerView.GainFocusListener {


    /**
     * Target widths per animateWidth: MIN is 0, NORMAL is normalWidth and MAX is maxWidth.
     */
    public enum MenuState {MAX, NORMAL, MIN}

    /**
     * Canonical titles that setFlows writes back over case-insensitive matches; setFlows indexes
     * into this array by position, so the order matters.
     */
    public static final String[] MENU_TITLES = new String[]{"Home", "Web Series", "TV Shows", "Movies", "Live TV", "News"};
    /**
     * Index into menuItems of the selected row; set by setFlows and selectItem, and returned as
     * the index to focus.
     */
    private int selectedIndex = 0;
    private ImageView logoView;
    private MenuRecyclerView menuList;
    private List<MenuItem> menuItems;
    private LinearLayoutManager layoutManager;
    private MenuListener listener;
    private MenuItemDecoration itemDecoration;
    private View focusedView;
    /**
     * Both widths are read once, when the view is constructed.
     */
    int normalWidth = LayoutUtils.getDimensionPixelSize(getContext(), R.dimen.menu_normal_width);
    int maxWidth = LayoutUtils.getDimensionPixelSize(getContext(), R.dimen.menu_max_width);
    /**
     * RUNNING from animation start until it ends or is cancelled; expandMenu, collapseMenu and
     * hide return early while it is RUNNING.
     */
    public AnimationState animatorState = AnimationState.STOP;
    /**
     * Updated only in onAnimationEnd, so during an animation it still holds the state being left.
     */
    private MenuState state = MenuState.NORMAL;
    public static boolean isMenuNormal = true;
    private MenuAdapter menuAdapter;
    private ImageView mxLogoView;
    /**
     * Kept for the string resource lookups that match flow names.
     */
    private Context context;

    public AnimationState getAnimatorstate() {
        return animatorState;
    }

    public LeftMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Lets focus re-entering the list aim at the selected row rather than the last focused one.
     */
    @Override
    public int getNeedFocusIndex() {
        return selectedIndex;
    }

    public MenuState getState() {
        return state;
    }

    /**
     * Collapses to NORMAL from either MAX or MIN when focus leaves the list.
     */
    @Override
    public void onFocusLost(View newFocus, int direction) {
        Log.e("LeftMenuView", "focus lost");
        if (state != MenuState.NORMAL)
            collapseMenu();
    }

    /**
     * Expands whenever focus enters the list, unless the menu is already MAX.
     */
    @Override
    public void onGainFocus(View oldFocus, View newFocus) {
        Log.e("LeftMenuView", "focus gain");
        focusedView = newFocus;
        if (state != MenuState.MAX)
            expandMenu();
    }

    /**
     * Items in left menu
     */
    private static class MenuItem {
        /**
         * Chooses between the focused and normal icon and sets the row view's selected state when
         * bound.
         */
        boolean selected;
        /**
         * Makes the row's arrow visible when bound.
         */
        boolean showNewLabel;
        final ResourceFlow flow;

        public MenuItem(ResourceFlow flow) {
            this.flow = flow;
        }

    }

    /**
     * Besides binding rows, keeps every label and icon view it has bound, so menu-wide effects
     * (fade, dim, icon reset) can reach all rows at once.
     */
    class MenuAdapter extends RecyclerView.Adapter<MenuViewHolder> {
        private List<TVTextView> labelViews = new ArrayList<>();
        private List<ImageView> iconViews = new ArrayList<>();
        /**
         * Captured only when the kids mode row is bound while kids mode is unseen; while null, the
         * show and hide methods below do nothing.
         */
        private TVTextView kidsLabel;
        private ImageView kidsRedDot;

        /**
         * Overwritten with each newly created holder, so it refers to the last one created.
         */
        private MenuViewHolder selectedHolder;

        public void fadeLabels() {
            for (TVTextView tv : labelViews)
                fadeLabel(LabelAnimation.ALPHA, tv);
        }

        public void showKidsLabel() {
            if (kidsLabel != null && !PlayerSettings.isKidsModeSeen()) {
                kidsLabel.setVisibility(VISIBLE);
            }
        }

        public void hideKidsLabel() {
            if (kidsLabel != null)
                kidsLabel.setVisibility(GONE);
        }

        public void showKidsRedDot() {
            if (kidsRedDot != null && !PlayerSettings.isKidsModeSeen()) {
                kidsRedDot.setVisibility(VISIBLE);
            }
        }

        public void hideKidsRedDot() {
            if (kidsRedDot != null)
                kidsRedDot.setVisibility(GONE);
        }

        public void hideAllLabels() {
            for (TVTextView tv : labelViews) {
                tv.setVisibility(GONE);
            }
        }

        /**
         * Pairs iconViews by insertion order with normalIcons by position, so it relies on rows
         * having first been bound in position order.
         */
        public void resetIcons() {
            for (int i = 0; i < iconViews.size(); i++) {
                iconViews.get(i).setBackgroundResource(normalIcons.get(i));
            }
        }

        /**
         * Resets every icon first so only one row shows a focused icon; index must be below
         * iconViews.size().
         */
        public void selectIcon(int index) {
            resetIcons();
            if (iconViews.size() > 0)
                iconViews.get(index).setBackgroundResource(focusedIcons.get(index));
        }

        @Override
        public void onBindViewHolder(MenuViewHolder holder, int position) {
            // Stored so the focus listener can pick this row's icon from focusedIcons.
            holder.position = position;
            // focusedIcons gets one entry per flow, 0 for an unrecognised one, so every row
            // position has an icon entry.
            if (position >= focusedIcons.size()) return;
            final MenuItem item = menuItems.get(position);
            holder.item = item;
            holder.labelView.setText(item.flow.getName());
            // A recycled holder is rebound many times; the contains check stops its views from
            // being added twice.
            if (!labelViews.contains(holder.labelView)) {
                labelViews.add(holder.labelView);
            }
            if (!iconViews.contains(holder.iconView)) {
                iconViews.add(holder.iconView);
            }
            if (item.showNewLabel) {
                holder.arrow.setVisibility(VISIBLE);
            }
            holder.iconView.setVisibility(VISIBLE);
            if (item.selected) {
                holder.iconView.setBackgroundResource(focusedIcons.get(position));
            } else {
                holder.iconView.setBackgroundResource(normalIcons.get(position));
            }
            holder.itemView.setSelected(item.selected);
            // The kids row is found by its display text, so the match follows the localized
            // string; the red dot appears on bind only while kids mode is unseen.
            if (item.flow.getName().equals(context.getResources().getString(R.string.kids_mode))) {
                if (!PlayerSettings.isKidsModeSeen()) {
                    kidsLabel = holder.newLabel;
                    kidsRedDot = holder.redDot;

                    kidsRedDot.setVisibility(VISIBLE);
                }
            }
        }

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu, parent, false);
            selectedHolder = new MenuViewHolder(v);
            return selectedHolder;
        }

        @Override
        public int getItemCount() {
            return menuItems.size();
        }

        public void setLabelsRegular() {
            for (TVTextView tv : labelViews) {
                tv.setTypeface("Regular");
            }
        }

        public void dimLabels() {
            for (TextView tv : labelViews) {
                tv.setTextColor(getResources().getColor(R.color.common_white_transparent_60));
            }
        }

        /**
         * Labels become visible at once and then fade alpha from 0 to 1.
         */
        public void showLabels() {
            for (TVTextView tv : labelViews) {
                tv.setVisibility(VISIBLE);
                fadeLabel(LabelAnimation.SHOW, tv);
            }
        }
    }

    public class MenuViewHolder extends RecyclerView.ViewHolder {
        public TVTextView labelView;
        public ImageView iconView;
        public int position;
        private ImageView arrow;
        public TVTextView newLabel;
        public ImageView redDot;
        private MenuItem item;

        public MenuViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.tv_lable);
            this.iconView = itemView.findViewById(R.id.iv_menu_icon);
            this.newLabel = itemView.findViewById(R.id.tv_new);
            this.redDot = itemView.findViewById(R.id.red_point);
            arrow = itemView.findViewById(R.id.arrow);
            // A click on the selected row only notifies the listener; any other row goes through
            // selectItem.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.selected) {
                        listener.onSelectedItemClicked();
                    } else {
                        selectItem(item);
                    }
                }
            });
            // Each reset call comes before this row's own styling (regular then bold, dimmed then
            // white, normal icons then focused icon), otherwise the reset would undo it.
            itemView.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        if (state == MenuState.NORMAL)
                            expandMenu();
                        menuAdapter.setLabelsRegular();
                        labelView.setTypeface("Bold");
                        menuAdapter.dimLabels();
                        labelView.setTextColor(getResources().getColor(R.color.white));
                        menuAdapter.resetIcons();
                        iconView.setBackgroundResource(focusedIcons.get(position));
                    }
                }
            });
        }
    }

    /**
     * Example: with row 2 selected and row 4 clicked, row 2 is cleared and row 4 marked. Both
     * indexes go to the adapter while selectedIndex still holds 2, then selectedIndex becomes 4
     * and the listener gets 4. Selecting the already-selected row still reports it again.
     */
    private void selectItem(MenuItem item) {
        int index = menuItems.indexOf(item);
        menuItems.get(selectedIndex).selected = false;
        item.selected = true;
        menuAdapter.i(index);
        menuAdapter.i(selectedIndex);
        selectedIndex = index;
        listener.onPageSelected(index);
        // The click is tracked only when the row has a flow, using its name and type.
        if (item.flow != null)
            EventTracker.trackMenuClick(item.flow.getName(), item.flow.getType().typeName());
    }

    public enum AnimationState {RUNNING, STOP}

    public enum LabelAnimation {ALPHA, SHOW}

    /**
     * Animates only alpha over 200 ms (SHOW from 0 to 1, ALPHA from 1 to 0); visibility is
     * untouched, so a faded label stays VISIBLE but transparent.
     */
    private void fadeLabel(final LabelAnimation animation, final TextView label) {
        ValueAnimator animator;
        if (animation == LabelAnimation.SHOW) {
            animator = ValueAnimator.ofFloat(0, 1);
        } else {
            animator = ValueAnimator.ofFloat(1, 0);
        }
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                label.setAlpha(value);
            }
        });
        animator.start();
    }

    /**
     * Runs on every setFlows call and creates a fresh adapter each time.
     */
    private void initViews() {
        logoView = findViewById(R.id.tv_logo);
        updateLogo();

        menuList = findViewById(R.id.menu_list);
        menuList.setCanFocusOutVertical(false);
        menuList.setFocusLostListener(this);
        menuList.setGainFocusListener(this);

        mxLogoView = findViewById(R.id.iv_mxplayer);
        menuAdapter = new MenuAdapter();

        // The spacing decoration is added only when the list has none, so repeated setFlows calls
        // do not stack spacing.
        if (menuList.getItemDecorationCount() == 0) {
            int marginTopHeight = (int) getResources().getDimension(R.dimen.common_dimens_20px);
            SpacingItemDecoration decoration = new SpacingItemDecoration(0, 0, 0, marginTopHeight);
            menuList.i(decoration);
        }
    }

    /**
     * Parallel to menuItems and filled in setFlows, with one drawable per flow (0 if unrecognised).
     */
    private List<Integer> focusedIcons = new ArrayList<>();
    /**
     * Same indexes as focusedIcons, holding the unfocused drawable of each flow.
     */
    private List<Integer> normalIcons = new ArrayList<>();

    /**
     * A null subscription counts as not subscribed; the alternate logo needs both an active
     * subscription and ConfigManager enabled, and logoView is null until initViews.
     */
    private void updateLogo() {
        ActiveSubscriptionBean bean = SubscriptionStore.getActiveSubscription();
        boolean isActiveSubscriber = bean == null ? false : bean.isActiveSubscriber();
        if (isActiveSubscriber && ConfigManager.getInstance().isEnabled()) {
            if (logoView != null)
                logoView.setImageResource(R.drawable.ic_mx_svod);
            return;
        }
        if (logoView != null)
            logoView.setImageResource(R.drawable.icon_bound);
    }

    /**
     * Example with normalWidth 100 and maxWidth 300: NORMAL from MAX animates 300 to 100, NORMAL
     * from MIN animates 0 to 100, and NORMAL from NORMAL returns without animating. MAX always
     * starts at normalWidth whatever the current state. MIN starts at normalWidth and is skipped
     * when already MIN.
     */
    public void animateWidth(final MenuState to) {
        ValueAnimator animator;
        if (to == MenuState.NORMAL) {
            if (state == MenuState.MIN) {
                animator = ValueAnimator.ofInt(0, normalWidth);
            } else if (state == MenuState.MAX) {
                animator = ValueAnimator.ofInt(maxWidth, normalWidth);
            } else return;
        } else if (to == MenuState.MAX) {
            animator = ValueAnimator.ofInt(normalWidth, maxWidth);
        } else {
            if (state == MenuState.MIN)
                return;
            animator = ValueAnimator.ofInt(normalWidth, 0);
        }
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                // The cast requires the parent to be a RelativeLayout; any other parent throws
                // ClassCastException on the first frame.
                RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) getLayoutParams();
                lps.width = value;
                setLayoutParams(lps);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.e("LeftMenuView", "onAnimationStart");
                animatorState = AnimationState.RUNNING;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.e("LeftMenuView", "onAnimationEnd");
                // Only a finished animation commits the target state; a cancel leaves state as it
                // was.
                state = to;
                animatorState = AnimationState.STOP;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animatorState = AnimationState.STOP;
                Log.e("LeftMenuView", "onAnimationCancel\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                animatorState = AnimationState.STOP;
                Log.e("LeftMenuView", "onAnimationRepeat\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
            }
        });
        animator.start();
    }

    /**
     * Hides the menu completely
     */
    public void hide() {
        // Does nothing while an animation runs or before setFlows has built the adapter; labels
        // are hidden at once while the width shrinks.
        if (animatorState == AnimationState.RUNNING) return;
        if (menuAdapter == null) return;
        Log.e("LeftMenuView", "hide");
        animateWidth(MenuState.MIN);
        menuAdapter.hideAllLabels();
        menuAdapter.hideKidsLabel();
    }

    public void hideKidsRedDot() {
        if (menuAdapter != null)
            menuAdapter.hideKidsRedDot();
    }

    /**
     * Requires the listener to be set and index to lie within flows. Names matching a canonical
     * title in any case are rewritten, for example "movies" becomes "Movies". Icons are then
     * matched by name, except Login, which is matched by flow id. Flows that match nothing get a 0
     * placeholder so both icon lists stay aligned with menuItems.
     */
    public void setFlows(List<ResourceFlow> flows, int index) {
        initViews();
        selectedIndex = index;
        menuItems = new ArrayList<>();
        focusedIcons.clear();
        normalIcons.clear();

        for (ResourceFlow flow : flows) {
            // Snapshot used after the checks to tell whether any icon was added for this flow.
            int iconCount = focusedIcons.size();
            if (flow.getName().equalsIgnoreCase("Home")) {
                flow.setName(MENU_TITLES[0]);
            }
            if (flow.getName().equalsIgnoreCase("Movies")) {
                flow.setName(MENU_TITLES[3]);
            }
            if (flow.getName().equalsIgnoreCase("Web Series")) {
                flow.setName(MENU_TITLES[1]);
            }
            if (flow.getName().equalsIgnoreCase("TV Shows")) {
                flow.setName(MENU_TITLES[2]);
            }
            if (flow.getName().equalsIgnoreCase("Live TV")) {
                flow.setName(MENU_TITLES[4]);
            }
            if (flow.getName().equalsIgnoreCase("News")) {
                flow.setName(MENU_TITLES[5]);
            }
            if (flow.getId().equalsIgnoreCase("Login")) {
                focusedIcons.add(R.drawable.login_nav_icon_focus);
                normalIcons.add(R.drawable.login_nav_icon);
            }
            // These names are compared with string resources, so the match depends on the current
            // locale's text.
            if (flow.getName().equalsIgnoreCase(context.getResources().getString(R.string.search))) {
                focusedIcons.add(R.drawable.icon_search_focused);
                normalIcons.add(R.drawable.icon_search);
            }
            if (flow.getName().equalsIgnoreCase("Home")) {
                focusedIcons.add(R.drawable.icon_home_focused);
                normalIcons.add(R.drawable.icon_home);
            }
            if (flow.getName().equalsIgnoreCase("Movies")) {
                focusedIcons.add(R.drawable.icon_movies_focused);
                normalIcons.add(R.drawable.icon_movies);
            }
            if (flow.getName().equalsIgnoreCase("Web Series")) {
                focusedIcons.add(R.drawable.icon_webseries_focused);
                normalIcons.add(R.drawable.icon_webseries);
            }
            if (flow.getName().equalsIgnoreCase("TV Shows")) {
                focusedIcons.add(R.drawable.icon_tv_focused);
                normalIcons.add(R.drawable.icon_tv);
            }
            // Live TV and News share one icon pair.
            if (flow.getName().equalsIgnoreCase("Live TV") || flow.getName().equalsIgnoreCase("News")) {
                focusedIcons.add(R.drawable.icon_livetv_focused);
                normalIcons.add(R.drawable.icon_livetv);
            }
            if (flow.getName().equalsIgnoreCase(context.getResources().getString(R.string.my_watchlist))) {
                focusedIcons.add(R.drawable.icon_watchlist_focused);
                normalIcons.add(R.drawable.icon_watchlist);
            }
            if (flow.getName().equalsIgnoreCase(context.getResources().getString(R.string.settings))) {
                focusedIcons.add(R.drawable.icon_setting_focused);
                normalIcons.add(R.drawable.icon_setting);
            }
            if (flow.getName().equalsIgnoreCase(context.getResources().getString(R.string.kids_mode))) {
                focusedIcons.add(R.drawable.icon_kids_mode_focused);
                normalIcons.add(R.drawable.icon_kids_mode);
            }
            if (flow.getName().equalsIgnoreCase(context.getResources().getString(R.string.exit_mx_player))) {
                focusedIcons.add(R.drawable.icon_exit);
                normalIcons.add(R.drawable.icon_exit);
            }
            if (focusedIcons.size() == iconCount) {
                focusedIcons.add(0);
                normalIcons.add(0);
            }
            menuItems.add(new MenuItem(flow));
        }

        // An index outside flows throws here, after the lists are already rebuilt.
        menuItems.get(index).selected = true;
        if (MenuFlags.INSTANCE.shouldMarkFirstItem()) {
            menuItems.get(0).showNewLabel = true;
        }

        // The adapter is attached only after menuItems and both icon lists are complete, so the
        // first bind sees full data.
        menuList.setAdapter(menuAdapter);


        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        menuList.setLayoutManager(layoutManager);

        // The field survives repeated calls, so this decoration is added only once.
        if (itemDecoration == null) {
            itemDecoration = new MenuItemDecoration();
            menuList.i(itemDecoration);
        }
        // The initial page is reported before the delayed collapse starts.
        listener.onPageSelected(index);
        // The no-argument Handler uses the calling thread's Looper, so setFlows must run on a
        // thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                collapseMenu();
            }
        }, 200);
    }

    /**
     * Guarded by menuAdapter because mxLogoView and the adapter are both set in initViews, so both
     * exist only after setFlows.
     */
    public void expandMenu() {
        if (animatorState == AnimationState.RUNNING) return;
        if (menuAdapter == null) return;
        Log.e("LeftMenuView", "max");
        isMenuNormal = false;
        animateWidth(MenuState.MAX);
        menuAdapter.showLabels();
        menuAdapter.showKidsLabel();
        menuAdapter.hideKidsRedDot();
        mxLogoView.setVisibility(VISIBLE);
        // The open background differs from the one collapseMenu restores.
        setBackground(getResources().getDrawable(R.drawable.shape_leftmenu_open_bg));
        EventTracker.trackMenuOpen();
    }

    public void collapseMenu() {
        if (animatorState == AnimationState.RUNNING) return;
        if (menuAdapter == null) return;
        Log.e("LeftMenuView", "normalize");
        animateWidth(MenuState.NORMAL);
        menuAdapter.fadeLabels();
        mxLogoView.setVisibility(GONE);
        // Restores the focused icon on the selected row rather than on the last focused row.
        menuAdapter.selectIcon(selectedIndex);
        // The red dot shows only while collapsed, since expandMenu hides it and shows the kids
        // label instead.
        menuAdapter.showKidsRedDot();
        setBackground(getResources().getDrawable(R.drawable.shape_leftmenu_bg));
    }

    /**
     * Must be called before setFlows, which reports the initial page through this listener.
     */
    public void setOnItemChagnedListener(MenuListener listener) {
        this.listener = listener;
    }

    public interface MenuListener {
        void onPageSelected(int index);

        void onSelectedItemClicked();
    }

    /**
     * Does nothing before setFlows; otherwise reports the page through selectItem even if it is
     * already selected.
     */
    public void setPageIndex(int index) {
        if (menuItems != null)
            selectItem(menuItems.get(index));
    }

    /**
     * Requires setFlows to have run, since menuAdapter is dereferenced without a check.
     */
    public void refresh() {
        MenuFlags.refresh();
        updateLogo();
        menuAdapter.i(0);
    }

    public void resetSelection() {
        menuAdapter.i(0);
        updateLogo();
    }

    public void refreshLogo() {
        updateLogo();
    }

    /**
     * RecyclerView Item Decoration
     */
    public class MenuItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Offsets are left as super sets them.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            parent.f0(view);
            parent.getAdapter().getItemCount();
        }
    }

    /**
     * Hides only the kids mode label; the red dot is handled separately.
     */
    public void hideNewLabel() {
        if (menuAdapter != null)
            menuAdapter.hideKidsLabel();
    }
}
