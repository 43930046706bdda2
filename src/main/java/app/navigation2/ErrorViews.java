package app.navigation2;

/**
 * The owner of a panel's ads (PanelNative): each ad that implements ResultCallback is handed it,
 * and it is told when a node's ad leaves the chain.
 */
public interface ErrorViews {
    void onAdRemoved(Object node);
}
