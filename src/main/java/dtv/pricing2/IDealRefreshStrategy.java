package dtv.pricing2;

import java.util.List;

/**
 * Supplies the current active deal list and reloads it on request.
 */
public interface IDealRefreshStrategy {

    /**
     * Gets a view of the current active deals.
     * 
     * @return the active deals.
     */
    List<PricingDeal> getDeals();

    /**
     * Reloads the active deals.
     */
    void refresh();
}
