/*
 * An unchecked exception for pricing failures; its four constructors pass an optional message and
 * cause straight to RuntimeException, so callers need not declare it.
 */
package dtv.pricing2;

/**
 * Unchecked exception for pricing failures.
 */
public class PricingRuntimeException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public PricingRuntimeException() {
    super();
  }

  public PricingRuntimeException(String message) {
    super(message);
  }

  public PricingRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }

  public PricingRuntimeException(Throwable cause) {
    super(cause);
  }
}
