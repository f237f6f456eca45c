/*
 * One frame in a chain of StackFrames: it exposes the deals, items and eligibility matrix, the
 * current deal and its index, a settable long subtotal, and the next frame via hasNext and
 * getNext.
 */
package dtv.pricing2;

import java.util.List;

public interface IStackFrame {
    
    public void clone_2();
    
    public PricingDeal getCurrentDeal();
    
    public int getCurrentIndex();
    
    public List<PricingDeal> getDeals();
    
    public EligibilityMatrix getEligibilityMatrix();
    
    public List<Item> getItems();
    
    public StackFrame getNext();
    
    public long getSubtotal();
    
    public boolean hasNext();
    
    public void setSubtotal(long argSubtotal);
}
