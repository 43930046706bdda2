// Stand-in for the IAB Open Measurement SDK's adsession.Owner (not served by any registry).
package com.iab.omid.library.partner.adsession;

public enum Owner { NATIVE, JAVASCRIPT, NONE }
