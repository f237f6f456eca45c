package dtv.pricing2;

/**
 * Common pricing mechanism constants.
 */
public final class Pricing2Constants {

    /**
     * The TYPE_ and DIRECTION_ codes are separate sets that reuse the same numbers, so a value is
     * meaningful only with its own prefix.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_BASE_PRICE = 1;
    public static final int TYPE_DISCOUNT_PRICE = 2;
    public static final int DIRECTION_SUBTRACT = 1;
    public static final int DIRECTION_ADD = 2;
    public static final int DIRECTION_REPLACE = 3;

    /**
     * Class not meant to be instantiated
     */
    private Pricing2Constants() {
        // Throws even when invoked through reflection.
        throw new IllegalAccessError();
    }
}
