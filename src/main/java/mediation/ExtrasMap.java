package mediation;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.ads.mediation.NetworkExtras;

import java.util.HashMap;

@Deprecated
public final class ExtrasMap implements NetworkExtras {
  private final HashMap<String, Object> extras = new HashMap<>();

  /**
   * Returns null both for a missing key and for a key mapped to null.
   */
  @RecentlyNullable
  public Object getExtra(@RecentlyNonNull String key) {
    return this.extras.get(key);
  }
}
