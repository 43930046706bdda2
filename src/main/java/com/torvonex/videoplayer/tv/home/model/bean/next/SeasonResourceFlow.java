/*
 * Season flow that adds a sequence, a reversed value and a count read from JSON to the parent
 * flow, plus a current-season flag and current feed that only callers set.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next;

import app.resource2.VideoResource;
import app.media.info.JsonUtil;

import org.json.JSONObject;

public class SeasonResourceFlow extends MoreStyleResourceFlow {
	private int sequence;
	private int reversed;
	private boolean currentSeason; //当前季
	private int count;
	
	private VideoResource currentFeed;
	
	
	public int getCount() {
		return count;
	}

	public VideoResource getCurrentFeed() {
		return currentFeed;
	}

	public int getReversed() {
		return reversed;
	}

	public int getSequence() {
		return sequence;
	}
	
	@Override
	public void initFromJson(JSONObject json) {
		// The parent parses first, then the three season numbers are read; currentSeason and
		// currentFeed are untouched here and stay false and null until their setters run.
		super.initFromJson(json);
		sequence = JsonUtil.optIntOrMinusOne(json, "sequence");
		reversed = JsonUtil.optIntOrMinusOne(json, "reversed");
		count = JsonUtil.optIntOrMinusOne(json, "count");
		
	}
	
	public boolean isCurrentSeason() {
		return currentSeason;
	}

	public void setCurrentFeed(VideoResource currentFeed) {
		this.currentFeed = currentFeed;
	}

	public void setCurrentSeason(boolean currentSeason) {
		this.currentSeason = currentSeason;
	}

	
}
