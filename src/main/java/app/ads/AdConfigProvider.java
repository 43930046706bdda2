/*
 * Supplies the PanelNative instance through one accessor for whatever code needs it.
 */
package app.ads;

import app.navigation2.PanelNative;

public interface AdConfigProvider {
    PanelNative getPanelNative();
}
