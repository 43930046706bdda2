/*
 * Checked exception offering the standard empty, message and cause constructors.
 */
package app.writer;

public final class CodeException extends Exception {

  public CodeException() {
    // do nothing
  }

  public CodeException(String message) {
    super(message);
  }

  public CodeException(Throwable cause) {
    super(cause);
  }

}
