// Stand-in for the IAB Open Measurement SDK's adsession.AdSessionContext (not served by any registry).
package com.iab.omid.library.partner.adsession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdSessionContext {
    private final Partner partner;
    private final String omidJsScriptContent;
    private final List<VerificationScriptResource> resources;
    private final String contentUrl;
    private final String customReferenceData;

    private AdSessionContext(Partner partner, String js, List<VerificationScriptResource> resources, String contentUrl, String customReferenceData) {
        this.partner = partner;
        this.omidJsScriptContent = js;
        this.resources = Collections.unmodifiableList(new ArrayList<>(resources));
        this.contentUrl = contentUrl;
        this.customReferenceData = customReferenceData;
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent,
            List<VerificationScriptResource> verificationScriptResources, String contentUrl, String customReferenceData) {
        if (partner == null) throw new IllegalArgumentException("Partner is null");
        if (omidJsScriptContent == null) throw new IllegalArgumentException("OM SDK JS script content is null");
        if (verificationScriptResources == null) throw new IllegalArgumentException("VerificationScriptResources is null");
        if (customReferenceData != null && customReferenceData.length() > 256) throw new IllegalArgumentException("CustomReferenceData is greater than 256 characters");
        return new AdSessionContext(partner, omidJsScriptContent, verificationScriptResources, contentUrl, customReferenceData);
    }

    public Partner getPartner() { return partner; }

    public List<VerificationScriptResource> getVerificationScriptResources() { return resources; }

    public String getOmidJsScriptContent() { return omidJsScriptContent; }

    public String getContentUrl() { return contentUrl; }

    public String getCustomReferenceData() { return customReferenceData; }
}
