package ads5;

import android.content.Context;

import org.json.JSONObject;

import navigation.DeepLink;

/**
 * Factory class to create {@link DfpRewardedAd}
 */
public class DfpRewardedAdFactory extends RewardedAdProvider {
	@Override
	public RewardedAd createAd(Context context, RewardedAdProvider parent,String placement,JSONObject extrasJson,DeepLink request) {
		// The extras JSON becomes the ad's placement config, which is where the no-fill timeout is
		// read.
		return DfpRewardedAd.create(context,parent,placement,extrasJson,request);
	}

	@Override
	public String getType() {
		// Every ad this factory creates takes this type through parent.getType().
		return "DFPRewardedVideo";
	}
}
