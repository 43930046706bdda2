/*
 * Tab flow that stores its refreshPath as the refresh URL and, on tabs other than shows, movies
 * and music, drops view-all items from the parsed list.
 */
package com.torvonex.videoplayer.tv.home.model.bean.next;

import app.media.info.JsonUtil;
import app.media.info.ResourceTypes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TabResourceFlow extends ResourceFlow {
	
	private String refreshTabUrl;
	
	@Override
	public void initFromJson(JSONObject json) {
		super.initFromJson(json);
		refreshTabUrl = JsonUtil.optStringOrNull(json, "refreshPath");
		setRefreshUrl(refreshTabUrl);
		
		if (!ResourceTypes.isShowsType(getId()) &&
				!ResourceTypes.isMoviesType(getId()) &&
				!ResourceTypes.isMusicType(getId())){//Shows Page OR Movies Page OR Music Page 不需要过滤
			// Builds a new list and swaps it in, so the loop never edits the list it iterates; A,
			// view-all, B becomes A, B.
			List<OnlineResource> filterViewAllresourceList = new ArrayList<OnlineResource>();
			for (OnlineResource resource : getResourceList()) {
				if (!ResourceTypes.isViewAll(resource.getType())){
					filterViewAllresourceList.add(resource);
				}
			}
			setResourceList(filterViewAllresourceList);
		}
	}
}
