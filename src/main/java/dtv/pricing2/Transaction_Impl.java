/*
 * Keeps a transaction's items in sorted order and prices them by passing the main deal space's
 * deals to the engine. reestablishPricingAdapter chains four deal spaces (global, on-demand,
 * starting, main) and also rebuilds the result cache. The item adapter, engine and spaces must be
 * installed through the setters before that. getBestDeals sends the non-transaction deals and
 * getThresholdDeals the transaction deals, and each returns an empty Result_Impl when there are no
 * items. Native items are converted on add and found again on removal by the identity of their
 * native object.
 */
package dtv.pricing2;

import dtv.util.CompositeObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Transaction_Impl<I>
    implements
        Transaction<I>
{

    /**
     * Level checks around each log call keep the message strings from being built when that level
     * is off.
     */
    protected static final Logger _logger  = LogManager.getLogger(Transaction_Impl.class);

    protected static final Logger _tLogger = LogManager.getLogger(Transaction.class);

    protected static final int DEALS_LINE_ITEM = 0;

    protected static final int DEALS_THRESHOLD = 1;
    
    /**
     * Both pricing methods call this without a null check, so setEngine must run before pricing a
     * transaction that has items.
     */
    private   transient IBasicEngine                          _engine;

    protected transient PricingAdapter<I, ?>                  _adapter;
    /** the item adapter must be explicitly installed before items are added */ 
    private   transient IPricingItemAdapter<I>                _itemAdapter;
    
    /**
     * Kept sorted by Item.ItemComparator through addItem(Item), with each Item object held at most
     * once.
     */
    protected transient List<Item>                            _items = new ArrayList<Item>();

    /**
     * reestablishPricingAdapter dereferences all four spaces, so each setter must be called before
     * it.
     */
    protected transient DealSpaceGlobal                       _globalDealSpace;

    protected transient DealSpaceTransactionBegin             _startingDealSpace;

    protected transient DealSpaceTransactionInProgress        _mainDealSpace;
    
    /**
     * Notified on add and remove through the native-item methods only; calling addItem(Item)
     * directly does not notify it.
     */
    protected transient DealSpaceOnDemand                     _onDemandDealSpace;

    /** result cache keyed by snapshot */
    protected transient Map<Snapshot, CompositeObject.TwoPiece<Snapshot, IResult>[]> _cache;
    
    /** maximum number of entries kept in the cache */ 
    protected int _cacheSize = 1;
    
    
    /* 
     * @see dtv.pricing2.Transaction#addItem(java.lang.Object)
     */
    @Override
    public boolean addItem(I argItem) {
        // Non-priceable items are rejected before conversion, so neither the on-demand space nor
        // _items sees them.
        if (!_itemAdapter.isPriceable(argItem)) {
            return false;
        }
        
        // The item is converted once so the on-demand space and _items hold the same Item object,
        // which removeItem later passes back to the space.
        Item l_item = _itemAdapter.convert(argItem);
        _onDemandDealSpace.addItem(l_item);

        if (_logger.isInfoEnabled()) {
            _logger.info("Adding item: " + l_item.getId());
        }
        // l_item is statically an Item, so this resolves to the protected addItem(Item) overload
        // rather than recursing, and returns its true.
        return addItem(l_item);
    }


    /* 
     * @see dtv.pricing2.Transaction#addTarget(java.lang.String)
     */
    @Override
    public void addTarget(String argTarget) {
        // Targets, triggers and transaction deals all live in the main deal space; these methods
        // only forward to it.
        _mainDealSpace.addTarget(argTarget);
    }


    /* 
     * @see dtv.pricing2.Transaction#addTransactionDeal(java.lang.Object, dtv.pricing2.PricingDeal)
     */
    @Override
    public void addTransactionDeal(Object argDealKey, PricingDeal argDeal) {
        _mainDealSpace.addTransactionDeal(argDealKey, argDeal);
    }


    /* 
     * @see dtv.pricing2.Transaction#addTrigger(java.lang.String)
     */
    @Override
    public void addTrigger(String argTrigger) {
        _mainDealSpace.addTrigger(argTrigger);
    }


    /* 
     * @see dtv.pricing2.Transaction#clearTargets()
     */
    @Override
    public void clearTargets() {
        _mainDealSpace.clearTargets();
    }


    /* 
     * @see dtv.pricing2.Transaction#clearTriggers()
     */
    @Override
    public void clearTriggers() {
        _mainDealSpace.clearTriggers();
    }


    /* 
     * @see dtv.pricing2.Transaction#getBestDeals()
     */
    @Override
    public IResult getBestDeals() {
        IResult l_result = null;
        if (!_items.isEmpty()) {
            Item[] l_items = _items.toArray(new Item[_items.size()]);
            // Only non-transaction deals are priced, against the full sorted item list; with no
            // items the engine is skipped.
            l_result = getEngine().calculate(filterItemDeals(_mainDealSpace.getDealSpace()), _items);
        }
        
        // Both the no-item case and a null engine result become a new empty Result_Impl, so null
        // is never returned.
        if (l_result == null) {
            l_result = new Result_Impl();
        }
        
        return l_result;
    }


    /**
     * @return the engine
     */
    public IBasicEngine getEngine() {
        return _engine;
    }


    /**
     * @return the itemAdapter
     */
    public IPricingItemAdapter<I> getItemAdapter() {
        return _itemAdapter;
    }


    /* 
     * @see dtv.pricing2.Transaction#getPossibleDeals()
     */
    @Override
    public List<PricingDeal> getPossibleDeals() {
        return _mainDealSpace.getDealSpace();
    }


    /* 
     * @see dtv.pricing2.Transaction#getThresholdDeals()
     */
    @Override
    public IResult getThresholdDeals() {
        IResult l_result = null;
        if (!_items.isEmpty()) {            
            // Same flow as getBestDeals, except that only transaction deals are priced.
            l_result = getEngine().calculate(filterThresholdDeals(_mainDealSpace.getDealSpace()), _items);
        }
        
        if (l_result == null) {
            l_result = new Result_Impl();
        }
        
        return l_result;
    }


    /* 
     * @see dtv.pricing2.Transaction#reestablishPricingAdapter(dtv.pricing2.PricingAdapter, java.time.LocalDateTime)
     */
    @Override
    public void reestablishPricingAdapter(PricingAdapter<I, ?> argPricingAdapter, LocalDateTime argNow) {
        // Spaces are linked from the bottom up, all at argNow: on-demand takes the global deals,
        // starting is parented on on-demand, and main on starting.
        _adapter = argPricingAdapter;
        _onDemandDealSpace.setDeals(_globalDealSpace.getDeals(), argNow);
        _startingDealSpace.setParentDealSpace(_onDemandDealSpace, argNow);
        _mainDealSpace.setParentDealSpace(_startingDealSpace, argNow);
        
        if (_logger.isDebugEnabled()) {
            _logger.debug("NUMBER OF ITEMS RESURRECTED: " + _items.size());
        }
        
        // LRU-style cache bounded by _cacheSize
        _cache = new LinkedHashMap<Snapshot, CompositeObject.TwoPiece<Snapshot, IResult>[]>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Snapshot, CompositeObject.TwoPiece<Snapshot, IResult>[]> eldest) {
                // This runs after each put: once size passes _cacheSize the eldest entry is
                // removed, so with the default of 1 a second snapshot evicts the first. The no-arg
                // constructor keeps insertion order, and each call here starts with an empty
                // cache.
                return size() > _cacheSize;
            }
        };
    }


    /* 
     * @see dtv.pricing2.Transaction#refreshItem(java.lang.Object)
     */
    @Override
    public boolean refreshItem(I argItem) {
        // Refresh is remove then add, so the item is reconverted and resorted. An item not held
        // returns false and is not added, and true is still returned if the re-add rejects the
        // item as non-priceable.
        if (removeItem(argItem)) {
            addItem(argItem);
            return true;
        }
        
        return false;
    }


    /* 
     * @see dtv.pricing2.Transaction#removeItem(java.lang.Object)
     */
    @Override
    public boolean removeItem(I argItem) {
        // Matches by reference on the native object and removes only the first hit, through the
        // iterator so the loop stays valid.
        Iterator<Item> l_iterator = _items.iterator();
        while (l_iterator.hasNext()) {
            Item item = l_iterator.next();
            if (item.getNativeItem() == argItem) {
                l_iterator.remove();
                _onDemandDealSpace.removeItem(item);
                if (_logger.isInfoEnabled()) {
                    _logger.info("Removing item: " + item.getId());
                }
                return true;
            }
        }
        
        return false;
    }


    /* 
     * @see dtv.pricing2.Transaction#removeTarget(java.lang.String)
     */
    @Override
    public void removeTarget(String argTarget) {
        _mainDealSpace.removeTarget(argTarget);
    }


    /* 
     * @see dtv.pricing2.Transaction#removeTransactionDeal(java.lang.Object)
     */
    @Override
    public void removeTransactionDeal(Object argDealKey) {
        _mainDealSpace.removeTransactionDeal(argDealKey);
    }


    /* 
     * @see dtv.pricing2.Transaction#removeTrigger(java.lang.String)
     */
    @Override
    public void removeTrigger(String argTrigger) {
        _mainDealSpace.removeTrigger(argTrigger);
    }


    /**
     * @param argDealSpace the dealSpaceInProgress to set
     */
    public void setDealSpaceInProgress(DealSpaceTransactionInProgress argDealSpace) {
        _mainDealSpace = argDealSpace;
    }


    /**
     * @param argDealSpace the dealSpaceOnDemand to set
     */
    public void setDealSpaceOnDemand(DealSpaceOnDemand argDealSpace) {
        _onDemandDealSpace = argDealSpace;
    }


    /**
     * @param argDealSpace the dealSpaceStarting to set
     */
    public void setDealSpaceStarting(DealSpaceTransactionBegin argDealSpace) {
        _startingDealSpace = argDealSpace;
    }


    /**
     * @param argEngine the engine to set
     */
    @Override
    public void setEngine(IBasicEngine argEngine) {
        _engine = argEngine;
    }


    /**
     * @param argGlobalDealSpace the globalDealSpace to set
     */
    public void setGlobalDealSpace(DealSpaceGlobal argGlobalDealSpace) {
        _globalDealSpace = argGlobalDealSpace;
    }


    /**
     * @param argItemAdapter the itemAdapter to set
     */
    public void setItemAdapter(IPricingItemAdapter<I> argItemAdapter) {
        _itemAdapter = argItemAdapter;
    }


    /**
     * Actually adding the item. The same item object is present in the
     * transaction only once: if it is already there it is removed first, then
     * it is inserted at its sorted position.
     * 
     * @param argItem
     * @return
     */
    protected boolean addItem(Item argItem) {
        // If this exact object is already held it is taken out first, so re-adding it repositions
        // it rather than duplicating it.
        for (Item item : _items) {
            if (item == argItem) {
                // List.remove(Object) drops the first element that equals argItem; the break then
                // stops the for-each before it can throw ConcurrentModificationException.
                _items.remove(argItem);
                break;
            }
        }

        // binarySearch gives the index of an equal element, or -(insertion point)-1. Adding 1 and
        // taking abs yields the insertion point when absent (-3 becomes 2) and the slot after the
        // match when present (1 becomes 2), so order holds; an empty list gives -1, hence 0.
        int l_index = Collections.binarySearch(_items, argItem, new Item.ItemComparator()) + 1;
        l_index = Math.abs(l_index);

        _items.add(l_index, argItem);

        return true;
    }


    /**
     * Returns the deals that are not transaction deals.
     * 
     * @param argDealSpace
     * @return
     */
    protected List<PricingDeal> filterItemDeals(List<PricingDeal> argDealSpace) {
        // Builds a new list and leaves the deal space's list untouched.
        return argDealSpace.stream().filter(d -> !d.isTransactionDeal()).collect(Collectors.toList());
    }


    /**
     * Returns the transaction deals only.
     * 
     * @param argDealSpace
     * @return
     */
    protected List<PricingDeal> filterThresholdDeals(List<PricingDeal> argDealSpace) {
        // Complement of filterItemDeals: every deal goes to exactly one of the two lists.
        return argDealSpace.stream().filter(d -> d.isTransactionDeal()).collect(Collectors.toList());
    }
}
