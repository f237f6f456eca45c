/*
 * Remembers the delegate's results, keyed by a Snapshot built from the deal ids and the SKU,
 * price, quantity, native item and fields of every item. Entries sit in an insertion-ordered map
 * that drops its eldest entry whenever the size limit is passed. With the default size of 1, only
 * the most recent key is kept.
 */
package dtv.pricing2.engine;

import dtv.pricing2.IBasicEngine;
import dtv.pricing2.Item;
import dtv.pricing2.ItemFields;
import dtv.pricing2.PricingDeal;
import dtv.pricing2.Result;
import dtv.pricing2.Snapshot;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CachingEngine
  implements IBasicEngine {
  private final static Logger LOG = LogManager.getLogger(CachingEngine.class);

  protected static final int MAX_CACHE_SIZE = 100;

  protected static final int DEFAULT_CACHE_SIZE = 1;

  protected final Map<Snapshot, Result> _cache = Collections.synchronizedMap(new LinkedHashMap<Snapshot, Result>() {
    private static final long serialVersionUID = 1L;

    @Override
    protected boolean removeEldestEntry(
      Map.Entry<Snapshot, Result> eldest) {
      // Checked after each new entry; with _cacheSize 0 every new entry is dropped at once, so
      // nothing is cached.
      return size() > _cacheSize;
    }
  });

  protected int _cacheSize = DEFAULT_CACHE_SIZE;

  protected final IBasicEngine _delegate;

  public CachingEngine(
    IBasicEngine argDelegate) {
    this._delegate = argDelegate;
  }

  @Override
  public Result calculate(
    List<PricingDeal> argDeals,
    List<Item> argItems) {

    // The synchronized map holds its lock for the whole compute, delegate call included, so
    // concurrent calls run one at a time. A null from the delegate stores nothing and is returned
    // as is.
    return
      _cache.compute(
        // create & check cache key
        computeKey(argDeals, argItems),
        // engine computational logic on cache miss, short circuit on hit
        (k, v) -> {
          if (v == null) {
            LOG.debug("Cache miss.");
            return _delegate.calculate(argDeals, argItems);
          } else {
            LOG.debug("Cache hit.");
            return v;
          }
        });
  }

  public void setCacheSize(int value) {
    // Clamps to the range 0 to MAX_CACHE_SIZE: -5 becomes 0 and 250 becomes 100. A lower size only
    // takes effect on the next insertion.
    this._cacheSize = Math.min(Math.max(value, 0), MAX_CACHE_SIZE);
  }

  protected Snapshot computeKey(
    List<PricingDeal> argDeals,
    List<Item> argItems) {

    Snapshot key = new Snapshot();
    for (PricingDeal deal : argDeals) {
      Snapshot.Deal sdeal = new Snapshot.Deal(deal.getId());
      key.deals.add(sdeal);
    }
    for (Item item : argItems) {
      // The casts expect these field types and fail with ClassCastException on any other type.
      String sku = (String) item.getField(ItemFields.SKU.name());
      BigDecimal price = (BigDecimal) item.getField(ItemFields.PRICE.name());
      BigDecimal quantity = (BigDecimal) item.getField(ItemFields.QUANTITY.name());
      Snapshot.SItem sitem =
        new Snapshot.SItem(
          sku, price,
          quantity,
          item.getNativeItem(),
          item.getFields());
      key.items.add(sitem);
    }
    if (LOG.isDebugEnabled()) {
      LOG.debug("Checking key {} cache.", key);
    }
    return key;
  }
}
