/*
 * Creates DfpRewardedAd instances; the type each ad records comes from the parent passed to
 * createAd, which need not be this factory.
 */
package ads5;

import android.content.Context;

import org.json.JSONObject;

import app.navigation2.DeepLink2;

/**
 * Factory class to create {@link DfpRewardedAd}
 */
public class DfpRewardedAdFactory extends RewardedAdProvider {
	@Override
	public RewardedAd createAd(Context context, RewardedAdProvider parent,String placement,JSONObject extrasJson,DeepLink2 request) {
		return DfpRewardedAd.create(context,parent,placement,extrasJson,request);
	}

	@Override
	public String getType() {
		return "DFPRewardedVideo";
	}
}
