/*
 * Holds one fixed resource identifier constant under two names.
 */
package app.resources2;

public final class ResIdSingle {
  public static final int value=0x7f060087;
  public static final int separatorColor=value;

  public ResIdSingle() {
  }
}
