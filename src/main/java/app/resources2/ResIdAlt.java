/*
 * Holds one fixed resource identifier constant under two names.
 */
package app.resources2;

public final class ResIdAlt {
  public static final int value=0x7f0e0074;
  public static final int overlayLayout=value;

  public ResIdAlt() {
  }
}
