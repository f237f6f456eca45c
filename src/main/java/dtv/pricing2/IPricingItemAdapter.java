package dtv.pricing2;

/**
 * A generic interface to convert the members of any arbitrary item 
 * collection to {@link Item}
 *
 * @param <I> the native item type
 */
public interface IPricingItemAdapter<I> {

    Item convert(I argItem);    
    
    /**
     * Transaction_Impl calls this first and converts only items for which it returns true.
     */
    boolean isPriceable(I argItem);   
}
