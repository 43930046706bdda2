package com.torvitec.monetize.v2;

/** Why a loaded ad was dropped or failed; its name is reported with not-shown events. */
public enum Reason {
    UN_KNOWN,
    IMPRESSED,
    EXPIRED,
    RESET_ADS,
    COMPONENT_DESTROY,
    ATTACHED_NOT_IMPRESSED,
    NO_SUCH_ID
}
