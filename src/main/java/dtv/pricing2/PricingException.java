package dtv.pricing2;

/**
 * Checked exception for pricing failures.
 */
public class PricingException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Checked, so callers must handle or declare it. Each constructor only forwards to Exception.
   */
  public PricingException() {
    super();
  }

  public PricingException(String message) {
    super(message);
  }

  public PricingException(String message, Throwable cause) {
    super(message, cause);
  }

  public PricingException(Throwable cause) {
    super(cause);
  }
}
