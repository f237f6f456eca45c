package dtv.pricing2;

/**
 * 
 *
 *@param <I> Item type to adapt.
 */
public interface PricingItemAdapter<I> {

    /**
     * If this returns {@code false}, the item should not be fed into the promotion engine.
     * @param argItem Native item.
     **/
    boolean isPriceable(I argItem);
    
    /** Convert the argument in an item suitable for the promotion engine.<p>
     * Expected fields:<ul>
     * <li>{@link ItemFields#SKU}</li>
     * <li>{@link ItemFields#QUANTITY}</li>
     * <li>{@link ItemFields#PRICE}</li>
     * </ul>
     * and when available, to allow the use of fields in the deal eligibility check filters:<ul>
     * <li>{@link ItemFields#MERCHLEVEL1}</li>
     * <li>{@link ItemFields#MERCHLEVEL2}</li>
     * <li>{@link ItemFields#MERCHLEVEL3}</li>
     * <li>{@link ItemFields#MERCHLEVEL4}</li>
     * <li>{@link ItemFields#VENDOR}</li>
     * <li>{@link ItemFields#MANUFACTURER}</li>
     * <li>{@link ItemFields#SEASON}</li>
     * <li>{@link ItemFields#DIMENSION1}</li>
     * <li>{@link ItemFields#DIMENSION2}</li>
     * <li>{@link ItemFields#DIMENSION3}</li>
     * <li>{@link ItemFields#EMPLOYEE}</li>
     * </ul>
     * 
     * @param argItem Native item.
     * @return Internal equivalent to pass to the promotion engine.
     */
    Item convert(I argItem);
}
