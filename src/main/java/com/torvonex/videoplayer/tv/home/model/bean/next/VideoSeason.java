/*
 * Deprecated season flow adding header image URLs, an episode count and an optional TvShow, parsed
 * from JSON after the parent, plus a listener for season and icon clicks.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next;

import com.torvonex.videoplayer.tv.home.model.bean.next.tvshow.TvShow;

import com.google.gson.annotations.SerializedName;
import app.media.info.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Deprecated
public class VideoSeason extends ResourceFlow {

	@SerializedName("headPic")
	private List<String> images;//多个图片

	@SerializedName("ecount")
	private int videoCount;

	@SerializedName("tvshow")
	private TvShow tvShow;

	@Override
	public void initFromJson(JSONObject json) {
		super.initFromJson(json);
		// A fresh list per parse, so images from any earlier parse are dropped.
		images = new ArrayList<String>(1);
		JsonUtil.addStringsTo(images, json, "headPic");

		JSONObject tvshow = json.optJSONObject("tvshow");
		if (tvshow != null) {
			// The tvshow object must parse to a TvShow, since the result of OnlineResource.from is
			// cast.
			tvShow = (TvShow) OnlineResource.from(tvshow);
		}
		videoCount = json.optInt("ecount");
	}

	@Override
	public ResourceFlow copySlightly() {
		VideoSeason season = new VideoSeason();
		season.setName(getName());
		season.setId(getId());
		season.setType(getType());
		// The copy shares this images list and leaves tvShow null, so edits to one list show in
		// both.
		season.images = images;
		season.videoCount = videoCount;
		return season;
	}

	public List<String> getImages() {
		return images;
	}

	public TvShow getTvShow() {
		return tvShow;
	}

	public int getVideoCount() {
		return videoCount;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public void setVideoCount(int videoCount) {
		this.videoCount = videoCount;
	}

	public interface OnSeasonClickedListener {
		void onSeasonClicked(VideoSeason season, int position);
		void onIconClicked(VideoSeason season, int position);
	}
}
