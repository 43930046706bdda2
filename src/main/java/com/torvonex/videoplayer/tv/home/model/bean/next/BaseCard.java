/*
 * Declares no members, so it serves only as a marker type.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next;

public interface BaseCard {
}
