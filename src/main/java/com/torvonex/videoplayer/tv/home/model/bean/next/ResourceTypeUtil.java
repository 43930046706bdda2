/*
 * Fixed-answer type helpers: every type counts as supported, no parent and child type pair counts
 * as mixed, and titles and subtitles are returned unchanged.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next;

public final class ResourceTypeUtil {
	
	public static boolean isTypeSupported(ResourceType resourceType){
		return true;
	}
	
	
	public static boolean isMixedType(ResourceType resourceType,ResourceType childResourceType){
		return false;
	}

	public static String resolveTitle(ResourceType type, String title) { return title;}
	public static String resolveSubtitle(ResourceType type, String subtitle) { return subtitle;}
}
