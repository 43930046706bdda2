package nativead;

import app.ads5.BlockTimer;

/**
 * An ad that is blocked from loading for a while after repeated failures; its timer says
 * whether it still is.
 */
public interface Blockable {
  BlockTimer getTimeout();
}
