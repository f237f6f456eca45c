/*
 * Collects deal applications in a flat list and, when each one is added, indexes it by deal id and
 * its causes by line item. The total discount and the text summary are recomputed on every call.
 */
package dtv.pricing2;

import dtv.util.NumberUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Default result implementation. Stores the deal results indexed by deal and by line item.
 */
public class Result_Impl implements Result {
	protected Collection<ResultApplication> dealSet = new ArrayList<>();
	protected Map<String, Collection<ResultApplication>> idxByDeal = new HashMap<>();
	protected Map<Item, Collection<ResultAppPredication>> idxByLineItem = new HashMap<>();

	/**
	 * Adds a result into the collection and updates indices.
	 *
	 * @param dealResultApp the deal application to add
	 */
	public void addResult(ResultApplication dealResultApp) {
		dealSet.add(dealResultApp);
		// Applications sharing a deal id share one list, kept in insertion order; getDeal() must
		// be non-null because its id is read here.
		idxByDeal.computeIfAbsent(dealResultApp.getDeal().getId(), k -> new ArrayList<>()).add(dealResultApp);
		// Each cause goes under its own line item, so an item touched by several deals gathers
		// causes from all of them.
		for (ResultAppPredication pred : dealResultApp.getCauses()) {
			idxByLineItem.computeIfAbsent(pred.getLineItem(), k -> new ArrayList<>()).add(pred);
		}
	}

	@Override
	public Collection<ResultApplication> getDealResults() {
		// Returns the live collection, so changes made through it alter this result and its
		// indexes.
		return dealSet;
	}

	@Override
	public Map<String, Collection<ResultApplication>> getDealResultsForDeal() {
		return idxByDeal;
	}

	@Override
	public Map<Item, Collection<ResultAppPredication>> getDealResultsForLineItem() {
		return idxByLineItem;
	}

	@Override
	public BigDecimal getTotalDiscountBrokered() {
		// Only cause amounts are summed, not transaction amounts: causes of 1.00 and 0.50 plus
		// 2.00 elsewhere give 3.50.
		BigDecimal total = BigDecimal.ZERO;
		for (ResultApplication app : dealSet) {
			for (ResultAppPredication p : app.getCauses()) {
				total = total.add(p.getAmountBrokered());
			}
		}
		return total;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(dealSet.size());
		sb.append(" deal applications result in $");
		sb.append(getTotalDiscountBrokered());
		sb.append(" total discount.\n");
		for (ResultApplication app : dealSet) {
			sb.append(" * Applied deal [");
			sb.append(app.getDeal().getId());
			sb.append("].\n");
			for (ResultAppPredication cause : app.getCauses()) {
				sb.append(" - item ");
				sb.append(cause.getLineItem());
				sb.append(" receives discount of ");
				sb.append(cause.getQuantityMatched());
				sb.append(" * $");
				sb.append(cause.getAmountBrokered());
				// The prorated note appears only when the deal's wanted amount differs from the
				// amount applied.
				if (!NumberUtils.equivalent(cause.getDealAmount(), cause.getAmountBrokered())) {
					sb.append(" (prorated $");
					sb.append(cause.getDealAmount());
					sb.append(").");
				}
				sb.append('\n');
			}
		}
		return sb.toString();
	}
}
