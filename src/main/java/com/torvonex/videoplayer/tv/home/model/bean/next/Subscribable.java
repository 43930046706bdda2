/*
 * Contract for items with a subscribed flag and a subscriber count.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next;

public interface Subscribable {
    boolean isSubscribed();

    void setSubscribers(int count);

    int getSubscribers();

    void setSubscribed(boolean isSub);
}
