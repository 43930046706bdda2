/*
 * Keeps native ad nodes in a linked list appended at the tail and exposes a load priority derived
 * from the latest accepted bid. Callers append nodes, ask for a showable ad or a panel ad still
 * preloading, and clear the chain, which fails every ad and detaches its node.
 */
package app.ads4;

import com.torvitec.monetize.v2.Reason;

import ad.loader.LoadPriority;
import ad.loader.PriorityProvider;
import ads.extras.ChainElement;
import ads.nativead.NativeAd;
import app.navigation2.PanelAd;

public class AdNodeChain<T extends NativeAd> implements ChainElement, PriorityProvider {
    private AdNode<T> head, tail;
    private LoadPriority bid;

    /**
     * With no bid the priority is 5; with the floor disabled it is raised to at least 5, so a bid
     * of 3 yields 5, while with the default floor enabled a bid of 3 yields 3.
     */
    @Override
    public int getPriority() {
        if (bid == null) {
            return 5;
        }
        if (!isFloorEnabled()) {
            return Math.max(5, bid.getPriority());
        } else {
            return bid.getPriority();
        }
    }

    protected boolean isFloorEnabled() {
        return true;
    }


    /**
     * A new bid is ignored only when an ad is ready and the current bid is at least as high; with
     * current 8, new 6 and a ready ad, 8 stays. A null bid is accepted and makes getPriority
     * return 5.
     */
    public void updateBid(LoadPriority bid) {
        if (hasReadyAd() && this.bid != null && bid != null
                && this.bid.getPriority() >= bid.getPriority()) {
            return;
        }
        this.bid = bid;
    }

    public void clear() {
        AdNode<T> node = head;
        while (node != null) {
            node.setListener(null);
            if (node.ad != null) {
                node.ad.failWith(Reason.UN_KNOWN);
            }
            node = node.next;
        }
        head = tail = null;
    }

    /**
     * Returns the first node whose ad is a PanelAd not yet preload-ready; nodes holding any other
     * ad type are skipped, and null means none qualify.
     */
    protected AdNode<T> findUnfilledNode() {
        AdNode<T> node = getHead();
        while (node != null) {
            if (node.ad instanceof PanelAd) {
                PanelAd panelAd = (PanelAd) node.ad;
                if (!panelAd.isPreloadReady()) {
                    return node;
                }
            }
            node = node.next;
        }
        return null;
    }

    public AdNode<T> getHead() {
        return head;
    }

    public boolean hasReadyAd() {
        boolean hasReadyAd = false;
        AdNode<T> node = head;
        while (node != null) {
            // Every node's ad must be non-null here, as canShow is called without a check.
            if (node.ad.canShow()) {
                hasReadyAd = true;
                break;
            }
            node = node.next;
        }
        return hasReadyAd;
    }

    protected void append(AdNode<T> node) {
        // Cleared so a node that was linked elsewhere does not drag its old successors into this
        // chain.
        node.next = null;
        if (head == null) {
            head = tail = node;
        } else {
            tail.next = node;
            tail = node;
        }
    }

    @Override
    public String toString() {
        return (head == null ? "ERROR: " : "INFO: ")
                + "head: " + (head == null ? "null" : head.toString());
    }
}
