/*
 * Contract for an in-progress pricing transaction over native items of type I: add, refresh and
 * remove items; manage targets, triggers and transaction deals; attach an engine and pricing
 * adapter; and compute best line-item deals and threshold deals as IResult.
 */
package dtv.pricing2;

import java.time.LocalDateTime;
import java.util.List;

/**
 * Memento which stores the in-progress transaction's states
 */
public interface Transaction<I> {

    boolean addItem(I argItem);

    void addTarget(String argTarget);

    void addTransactionDeal(Object argDealKey, PricingDeal argDeal);

    void addTrigger(String argTrigger);

    void clearTargets();

    void clearTriggers();

    IResult getBestDeals();

    List<PricingDeal> getPossibleDeals();

    IResult getThresholdDeals();

    void reestablishPricingAdapter(PricingAdapter argAdapter, LocalDateTime argNow);
    
    boolean refreshItem(I argItem);

    boolean removeItem(I argItem);

    void removeTarget(String argTarget);

    void removeTransactionDeal(Object argDealKey);

    void removeTrigger(String argTrigger);

    void setEngine(IBasicEngine argEngine);
}
