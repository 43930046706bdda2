// Stand-in for the IAB Open Measurement SDK's adsession.AdSessionConfiguration (not served by any registry).
package com.iab.omid.library.partner.adsession;

public final class AdSessionConfiguration {
    private final CreativeType creativeType;
    private final ImpressionType impressionType;
    private final Owner impressionOwner;
    private final Owner mediaEventsOwner;
    private final boolean isolateVerificationScripts;

    private AdSessionConfiguration(CreativeType c, ImpressionType i, Owner io, Owner mo, boolean isolate) {
        creativeType = c;
        impressionType = i;
        impressionOwner = io;
        mediaEventsOwner = mo;
        isolateVerificationScripts = isolate;
    }

    public static AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType, ImpressionType impressionType,
            Owner impressionOwner, Owner mediaEventsOwner, boolean isolateVerificationScripts) {
        if (creativeType == null) throw new IllegalArgumentException("CreativeType is null");
        if (impressionType == null) throw new IllegalArgumentException("ImpressionType is null");
        if (impressionOwner == null || impressionOwner == Owner.NONE) throw new IllegalArgumentException("Impression owner is none");
        // Only the creative type is checked against a native impression owner here; the OM SDK
        // also refuses an impression type of DEFINED_BY_JAVASCRIPT with a native impression owner,
        // which this stub accepts.
        if (creativeType == CreativeType.DEFINED_BY_JAVASCRIPT && impressionOwner == Owner.NATIVE) {
            throw new IllegalArgumentException("ImpressionType/CreativeType can only be defined as DEFINED_BY_JAVASCRIPT if Impression Owner is JavaScript");
        }
        if (mediaEventsOwner == Owner.NONE && (creativeType == CreativeType.VIDEO || creativeType == CreativeType.AUDIO)) {
            throw new IllegalArgumentException("Media events owner is none for a video or audio creative");
        }
        return new AdSessionConfiguration(creativeType, impressionType, impressionOwner, mediaEventsOwner == null ? Owner.NONE : mediaEventsOwner,
                isolateVerificationScripts);
    }

    public CreativeType getCreativeType() { return creativeType; }

    public ImpressionType getImpressionType() { return impressionType; }

    public Owner getImpressionOwner() { return impressionOwner; }

    public Owner getMediaEventsOwner() { return mediaEventsOwner; }

    public boolean isIsolateVerificationScripts() { return isolateVerificationScripts; }
}
