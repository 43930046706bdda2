/*
 * Pairs a country code with a chosen flag; because it is Serializable, it can be put into an
 * Intent or Bundle.
 */
package com.torvonex.videoplayer.tv.setting.model;

import java.io.Serializable;

public class DebugCountryBean implements Serializable{
    public String code;
    public boolean hasChooes;

    public DebugCountryBean(String code, boolean hasChooes) {
        this.code = code;
        this.hasChooes = hasChooes;
    }

}
