package com.torvitec.monetize.v2.placement;

/** Where on screen a requested ad is shown. */
public enum AdPlacement {
    HOME_BANNER
}
