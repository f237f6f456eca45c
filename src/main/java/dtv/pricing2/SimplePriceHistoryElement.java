package dtv.pricing2;

import dtv.util.DateRange;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Simple implementation of a price history element.
 */
public class SimplePriceHistoryElement implements IHistoricalPrice {

	private final String _itemId;
	private final DateRange _dateRange;
	/**
	 * The only mutable field. It is null until setPrice is called, and getPrice returns it as is.
	 */
	private BigDecimal _price;

	/**
	 * Constructor.
	 * 
	 * @param argItemId the item id
	 * @param argStartDate the start of the effective range
	 * @param argEndDate the end of the effective range
	 */
	public SimplePriceHistoryElement(String argItemId, Date argStartDate, Date argEndDate) {
		_itemId = argItemId;
		// The range is built once here, and the item id is stored without checks.
		_dateRange = new DateRange(argStartDate, argEndDate);
	}

	@Override
	public DateRange getEffectiveRange() {
		return _dateRange;
	}

	@Override
	public String getItemId() {
		return _itemId;
	}

	@Override
	public BigDecimal getPrice() {
		return _price;
	}

	/**
	 * Price setter.
	 * 
	 * @param argPrice the price
	 */
	@Override
	public void setPrice(BigDecimal argPrice) {
		_price = argPrice;
	}

}
