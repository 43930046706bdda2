/*
 * Rewarded ad that requests Google Mobile Ads rewarded ads through RewardedAdLoader and serves
 * them from the base class's pool. doLoad builds an AdManagerAdRequest from the type and config.
 * Load results also drive the block timer. show takes a valid pooled ad, removes it from the pool
 * and keeps it as the current ad, whose impressed flag isShowing reads.
 */
package ads5;

import android.app.Activity;
import android.content.Context;

import com.torvitec.monetize.v2.Reason;
import com.torvitec.monetize.v2.nativead.internal.LoadedAd;

import org.json.JSONObject;

import ads.core2.AdMobRequestFactory;

import app.ads5.BlockTimer;
import app.ads5.MainExecutor;
import app.navigation2.DeepLink2;

import ads.sdk.AdController;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;

public class DfpRewardedAd extends BaseRewardedAd {
	private final RewardedAdLoader loader;
	private LoadedAd nativeAd;
	private Context context;
	private JSONObject jsonConfig;
	private MainExecutor handler = MainExecutor.getInstance();

	private DfpRewardedAd(Context context, RewardedAdProvider parent, String id, JSONObject placementConfig,
	                      DeepLink2 request) {
		super(id,parent.getType(), request);
		this.context = context;
		this.jsonConfig = placementConfig;
		loader = new RewardedAdLoader(context, id);

	}

	/**
	 * Marks the previously shown ad impressed when a new load ends, whether it succeeded or
	 * failed.
	 */
	private void releaseCurrentAd() {
		if ( nativeAd != null ) {
			nativeAd.setImpressed(true);
		}
	}
	public static RewardedAd create(Context context, RewardedAdProvider parent, String id,
	                                JSONObject extrasJson, DeepLink2 request){
		return new DfpRewardedAd(context, parent, id,extrasJson,request);
	}


	@Override
	public JSONObject getExtrasJson() {
		return jsonConfig;
	}

	@Override
	public void doLoad() {
		AdManagerAdRequest request = AdMobRequestFactory.getInstance().createRequest(type, params).build();
		loader.load(request, this);
	}

	@Override
	public void failWith(Reason reason) {
		super.failWith(reason);
		releaseAd(nativeAd);
		nativeAd = null;
	}

	@Override
	public boolean isLoaded() {
		// Only this cache id's own list counts here, while show also falls back to the default
		// list.
		return hasCachedAd() && (LoadedAd.findFirstValid(getCachedAds(true)) != null);
	}

	/**
	 * Shows the cached rewarded ad over the activity; it shows once, and the reward the viewer
	 * earns reaches the rewarded listener.
	 */
	@Override
	public boolean show(Activity activity) {
		LoadedAd cached = LoadedAd.findFirstValid(getCachedAds(false));
		if (cached == null || !(cached.getAd() instanceof com.google.android.gms.ads.rewarded.RewardedAd)) {
			return false;
		}
		nativeAd = cached;
		// Removed from the pool before showing, so a later show cannot take the same ad.
		releaseAd(cached);
		((com.google.android.gms.ads.rewarded.RewardedAd) cached.getAd()).show(activity, this::onRewarded);
		return true;
	}

	@Override
	public boolean isShowing() {
		return nativeAd != null && nativeAd.isImpressed();
	}

	@Override
	public BlockTimer getTimeout() {
		if ( timeout == null ) {
			// Built once from the placement's noFillTimeoutInSec, falling back to the controller's
			// value when the key is absent.
			int timeoutInterval = jsonConfig.optInt("noFillTimeoutInSec", AdController.getInstance().getNoFillTimeoutInSec());
			timeout = BlockTimer.create(getId(),timeoutInterval);
		}
		return timeout;
	}

	@Override
	protected void onLoadFailed(int reason) {
		releaseCurrentAd();
		switch (reason){
			// Only codes 3 and 9 arm the block timer; other failures leave it as it was.
			case 3:
			case 9:
				getTimeout().block();
		}
		super.onLoadFailed(reason);
	}

	@Override
	protected void onLoadSuccess(Object preparedAd,boolean cached) {
		releaseCurrentAd();
		getTimeout().reset();
		// The cached argument is ignored: every success is stored in the pool, and the timer is
		// reset first.
		super.onLoadSuccess(preparedAd,false);
	}
}
