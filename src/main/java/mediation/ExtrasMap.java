/*
 * Implements NetworkExtras over a private map that starts empty and that no method here writes to;
 * getExtra gives null for missing keys.
 */
package mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.ads.mediation.NetworkExtras;

import java.util.HashMap;

@Deprecated
public final class ExtrasMap implements NetworkExtras {
  private final HashMap<String, Object> extras = new HashMap<>();

  @Nullable
  public Object getExtra(@NonNull String key) {
    return this.extras.get(key);
  }
}
