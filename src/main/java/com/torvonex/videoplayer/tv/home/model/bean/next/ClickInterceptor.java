/*
 * Click-interception check for resource listeners: isClickIntercepted returns false for every
 * listener, so no click is treated as intercepted.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next;

public final class ClickInterceptor {
    public static boolean isClickIntercepted(OnlineResource.ClickListener clickListener) {
        return false;
    }

    @Deprecated
    public static void dispatchResourceClick(OnlineResource.ClickListener clickListener, OnlineResource onlineResource, int position) {}
}
