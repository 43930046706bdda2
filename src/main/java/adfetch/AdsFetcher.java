package adfetch;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the requests a native ad type adds for one fetch: AdMob requests and Ad Manager (DFP)
 * requests are kept apart, in the order they were added.
 */
public class AdsFetcher {
    private final List<AdRequest> admobRequests = new ArrayList<>();
    private final List<AdManagerAdRequest> dfpRequests = new ArrayList<>();

    public void addAdmobLoader(AdRequest request) {
        admobRequests.add(request);
    }

    public void addDfpLoader(AdManagerAdRequest request) {
        dfpRequests.add(request);
    }
}
