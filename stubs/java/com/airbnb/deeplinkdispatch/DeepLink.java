// Stand-in for DeepLinkDispatch's com.airbnb.deeplinkdispatch.DeepLink (not served by any registry).
// Kept at run time, because the stand-in registry (app.deeplink.AppDeepLinkRegistry) reads it by reflection
// where the real library generates code at build time.
package com.airbnb.deeplinkdispatch;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DeepLink {
    String IS_DEEP_LINK = "is_deep_link_flag";
    String URI = "deep_link_uri";
    String REFERRER_URI = "android.intent.extra.REFERRER";

    String[] value();
}
