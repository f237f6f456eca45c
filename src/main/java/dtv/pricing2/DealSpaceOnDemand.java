/*
 * A DealSpace backed by a String-keyed TreeMap. getTemporaryDeals copies the map's values into a
 * new list in key order, and passDeal accepts every deal whatever the time.
 */
package dtv.pricing2;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class DealSpaceOnDemand 
    extends DealSpace
{
    
    protected Map<String, PricingDeal> _deals;

    
    /**
     * Constructor
     */
    public DealSpaceOnDemand() {
        // The TreeMap keeps deals sorted by key, which fixes the order getTemporaryDeals returns;
        // the map starts empty.
        _deals = new TreeMap<>();
    }


    /* 
     * @see dtv.pricing2.DealSpace#getTemporaryDeals()
     */
    @Override
    protected Collection<PricingDeal> getTemporaryDeals() {
        // A fresh ArrayList is built on each call, so callers can change it without touching the
        // map.
        return new ArrayList<>(_deals.values());
    }


    /* 
     * @see dtv.pricing2.DealSpace#passDeal(dtv.pricing2.PricingDeal, java.time.LocalDateTime)
     */
    @Override
    protected boolean passDeal(PricingDeal argDeal, LocalDateTime argNow) {
        return true;
    }


    /**
     * Adding an item
     * 
     * @param argItem
     */
    public void addItem(Item argItem) {
    }


    /**
     * Removing an item
     * 
     * @param argItem
     */
    public void removeItem(Item argItem) {
    }
    
}
