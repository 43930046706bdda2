/*
 * Flow holding two caller-set profile references, a VideoResource and an OnlineResource; no
 * parsing is added, so both stay null until set.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next;

import app.resource2.VideoResource;

public class SelfProfileResourceFlow extends MoreStyleResourceFlow {
	
	private VideoResource profile;
	private OnlineResource  selfProfile;

	public VideoResource getProfile() {
		return profile;
	}

	public OnlineResource getSelfProfile() {
		return selfProfile;
	}

	public void setProfile(VideoResource profile) {
		this.profile = profile;
	}

	public void setSelfProfile(OnlineResource selfProfile) {
		this.selfProfile = selfProfile;
	}
	
}
