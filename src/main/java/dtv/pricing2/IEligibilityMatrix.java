/*
 * Index-based lookups of deal-item and deal-matcher-item eligibility, plus table dimensions.
 */
package dtv.pricing2;

public interface IEligibilityMatrix {
    boolean check(int dealIdx, int itemIdx);
    boolean check(int dealIdx, int matcherIdx, int itemIdx);
    int getDealCount();
    int getItemCount();
}
