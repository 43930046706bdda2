/*
 * Mutable settings bag holding keywords, a sample rate, enabled and test mode flags, custom tab
 * color scheme params and a pluggable timeout source. The defaults are sample rate 0.0, enabled
 * true, test mode false and no keywords.
 */
package ads.core;

import java.util.List;

import androidx.browser.customtabs.CustomTabColorSchemeParams;

public class AdsSettings {
  private List<String> keywords;
  private double sampleRate = 0.0;
  private boolean enabled = true;
  private boolean testMode = false;
  private CustomTabColorSchemeParams colorSchemeParams = null;

  /**
   * The timeout is read through a method, so a source can return a different value on each call
   * instead of fixing one when the settings are built.
   */
  public interface TimeoutSource {
    long getTimeoutMs();
  }

  /**
   * The default source always reports 250000 ms, which is 250 seconds.
   */
  private TimeoutSource timeoutSource = new TimeoutSource() {
    @Override
    public long getTimeoutMs() {
      return 250000L;
    }
  };

  public TimeoutSource getTimeoutSource() { return timeoutSource; }
  public CustomTabColorSchemeParams getColorSchemeParams() { return colorSchemeParams; }
  public boolean isTestMode() { return testMode; }
  public List<String> getKeywords() { return keywords; }
  public double getSampleRate() { return sampleRate; }

  public void setTimeoutSource(TimeoutSource timeoutSource) {
    this.timeoutSource = timeoutSource;
  }

  public void setTestMode(boolean isTestMode) { this.testMode = isTestMode; }
  public void setEnabled(boolean isEnabled) { this.enabled = isEnabled; }
  public void setKeywords(List<String> keywords) { this.keywords = keywords; }
  public void setSampleRate(double sampleRate) { this.sampleRate = sampleRate; }
}
