/*
 * Keeps one shared history of Navigation targets in a LinkedList, with depth counting the entries.
 * pushIfChanged appends a target unless the top entry has the same class and resource id.
 * PopNavigation, returned by createDefault, goes back by removing the current entry and the one
 * below it, then calling navigate on that earlier target.
 */
package navigation;

import android.app.Activity;

import app.tracking.PlaybackParams;

import java.util.LinkedList;

public class NavigationStack {

    private static NavigationStack instance = new NavigationStack();
    private int depth;

    private LinkedList<Navigation> stack = new LinkedList<>();

    public static Navigation createDefault() {
        return new PopNavigation();
    }

    public static NavigationStack getInstance() {
        return instance;
    }

    private void push(Navigation navigation) {
        depth++;
        stack.add(navigation);
    }

    /**
     * The stack must not be empty here, because removeLast throws NoSuchElementException when it
     * is.
     */
    public Navigation pop() {
        depth--;
        return stack.removeLast();
    }

    public void pushIfChanged(Navigation navigation) {
        if (depth == 0) {
            push(navigation);
        } else {
            Navigation last = stack.getLast();
            // isInstance also matches a subclass of the top entry's class. If both targets have
            // the same class, two null infos count as equal, one null info counts as a change, and
            // otherwise ids are compared. For example, two SimpleNavigations for the same id push
            // only once.
            if (!last.getClass().isInstance(navigation)) {
                push(navigation);
            } else if (navigation.info == null || last.info == null ? navigation.info == last.info
                    : navigation.info.getId().equals(last.info.getId())) {
                //nothing change
            } else {
                push(navigation);
            }
        }
    }

    public int getDepth() {
        return depth;
    }

    public static class PopNavigation extends Navigation {

        protected PopNavigation() {
            super(null);
        }

        @Override
        public void navigate(Activity activity, PlaybackParams tracker) {
            NavigationStack stack = NavigationStack.getInstance();

            // At least two entries are needed: the current one to drop and one to return to.
            if (stack.depth < 2) {
                return;
            }

            //pop current navigation
            stack.pop();
            //navigate to last navigation.
            Navigation last = stack.pop();
            last.navigate(activity, tracker);
        }


    }

}
