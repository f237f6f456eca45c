/*
 * Mutable value object that IPriceProvider lookups return, holding a price, a property code, a
 * pricing quantity and an effective and end date. Every field starts null and changes only through
 * its setter.
 */
package dtv.pricing2;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Price lookup value object: price, property code, pricing quantity and effective date range.
 */
public class PriceContext {
    private BigDecimal _price;
    private String _propertyCode;
    private BigDecimal _pricingQuantity;

    /**
     * Date values are kept and returned as the same references, so changing a Date from a getter
     * changes this object.
     */
    private Date _effectiveDate;
    private Date _endDate;

    public Date getEffectiveDate() {
        return _effectiveDate;
    }

    public Date getEndDate() {
        return _endDate;
    }

    public BigDecimal getPrice() {
        return _price;
    }

    public BigDecimal getPricingQuantity() {
        return _pricingQuantity;
    }

    public String getPropertyCode() {
        return _propertyCode;
    }

    public void setEffectiveDate(Date argEffectiveDate) {
        this._effectiveDate = argEffectiveDate;
    }

    public void setEndDate(Date argEndDate) {
        this._endDate = argEndDate;
    }

    public void setPrice(BigDecimal argPrice) {
        this._price = argPrice;
    }

    public void setPricingQuantity(BigDecimal argPricingQuantity) {
        this._pricingQuantity = argPricingQuantity;
    }

    public void setPropertyCode(String argPropertyCode) {
        this._propertyCode = argPropertyCode;
    }
}
