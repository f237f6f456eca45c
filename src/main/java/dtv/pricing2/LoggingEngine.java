/*
 * Wraps another IExtendedEngine. calculate logs its deals, items and eligibility matrix at debug
 * level, then hands the same arguments to the delegate and returns the delegate's result
 * unchanged.
 */
package dtv.pricing2;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class LoggingEngine 
    implements
        IExtendedEngine
{
    private static Logger _logger = Logger.getLogger(LoggingEngine.class);
    
    protected final IExtendedEngine _delegate;

    /**
     * Constructor
     * 
     * @param argDelegate
     */
    public LoggingEngine(IExtendedEngine argDelegate) {
        _delegate = argDelegate;
    }

    /* 
     * @see dtv.pricing2.IExtendedEngine#calculate(java.util.List, java.util.List, dtv.pricing2.EligibilityMatrix)
     */
    @Override
    public Result calculate(List<PricingDeal> argDeals, List<Item> argItems, EligibilityMatrix argEligibilityMatrix) {
        // The whole dump is skipped unless debug is on, so a null deal or item list only throws
        // here when debug is enabled.
        if (_logger.isDebugEnabled()) {
            _logger.debug("Called with following arguments");
            
            StringBuilder l_deals = new StringBuilder("  Deals:");
            for (PricingDeal deal : argDeals) {
                l_deals.append(" {{").append(deal.getId()).append("}}");
            }
            _logger.debug(l_deals);
            
            StringBuilder l_items = new StringBuilder("  Items:");
            for (Item item : argItems) {
                // Each item prints as quantity, id hash and price, e.g. {{2 x 1234 @ 9.99}}; the
                // id's hashCode is shown, not the id itself.
                l_items.append(" {{").append(item.getQuantity()).append(" x ").append(item.getId().hashCode()).append(" @ ").append(item.getPrice()).append("}}");
            }
            _logger.debug(l_items);
            // deepToString also expands any nested arrays inside the matrix's _perDealMatcherItem
            // field.
            _logger.debug(Arrays.deepToString(argEligibilityMatrix._perDealMatcherItem));
        }
        
        return _delegate.calculate(argDeals, argItems, argEligibilityMatrix);
    }

}
