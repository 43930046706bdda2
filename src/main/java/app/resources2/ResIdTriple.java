/*
 * Holds three fixed resource identifier constants for lookup elsewhere.
 */
package app.resources2;

public final class ResIdTriple {
  public static final int firstId=0x7f070054;

  public static final int secondId=0x7f070057;

  public static final int thirdId=0x7f070058;

  public ResIdTriple() {
  }
}
