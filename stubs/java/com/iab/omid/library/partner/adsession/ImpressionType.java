// Stand-in for the IAB Open Measurement SDK's adsession.ImpressionType (not served by any registry).
package com.iab.omid.library.partner.adsession;

public enum ImpressionType { DEFINED_BY_JAVASCRIPT, UNSPECIFIED, LOADED, BEGIN_TO_RENDER, ONE_PIXEL, VIEWABLE, AUDIBLE, OTHER }
