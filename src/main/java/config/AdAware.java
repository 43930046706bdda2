package config;

import adconfig.AdConfig2;

/**
 * An ad or placement that takes an {@link AdConfig2}. Implementations override the one setter
 * they have; a config applied through any of the names above it reaches that setter
 * (applyConfig -> setAdListener -> setConfig -> setAdConfig).
 */
public interface AdAware {
  default void applyConfig(AdConfig2 config) {
    setAdListener(config);
  }

  default void setAdListener(AdConfig2 config) {
    setConfig(config);
  }

  default void setConfig(AdConfig2 config) {
    setAdConfig(config);
  }

  default void setAdConfig(AdConfig2 config) {
  }
}
