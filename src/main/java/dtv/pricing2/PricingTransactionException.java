package dtv.pricing2;

/**
 * Exception for exceptional situations when handling pricing transactions. Note it is a child of
 * PricingException
 */
public class PricingTransactionException extends PricingException {

  private static final long serialVersionUID = 1L;

  /**
   * Each constructor passes its arguments unchanged to the PricingException constructor of the
   * same shape and adds no state of its own.
   */
  public PricingTransactionException() {
    super();
  }

  public PricingTransactionException(String message) {
    super(message);
  }

  public PricingTransactionException(String message, Throwable cause) {
    super(message, cause);
  }

  public PricingTransactionException(Throwable cause) {
    super(cause);
  }

}
