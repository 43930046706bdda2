// Stand-in for the IAB Open Measurement SDK's adsession.CreativeType (not served by any registry).
package com.iab.omid.library.partner.adsession;

public enum CreativeType { DEFINED_BY_JAVASCRIPT, HTML_DISPLAY, NATIVE_DISPLAY, VIDEO, AUDIO }
