package dtv.pricing2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Cache key of one calculation: the deals and the items in their order. Two snapshots are equal
 * when their deals and items are equal in the same order.
 */
public class Snapshot {

  public final List<Deal> deals = new ArrayList<>();
  public final List<SItem> items = new ArrayList<>();

  @Override
  public boolean equals(Object argOther) {
    return argOther instanceof Snapshot other && deals.equals(other.deals) && items.equals(other.items);
  }

  @Override
  public int hashCode() {
    return 31 * deals.hashCode() + items.hashCode();
  }

  @Override
  public String toString() {
    return "Snapshot[deals=" + deals + ", items=" + items + "]";
  }

  /**
   * A deal, by its id.
   */
  public record Deal(String id) {
  }

  /**
   * An item: its SKU, price, quantity, native item and fields.
   */
  public record SItem(String sku, BigDecimal price, BigDecimal quantity, Object nativeItem,
      Map<String, Map<String, Object>> fields) {
  }
}
