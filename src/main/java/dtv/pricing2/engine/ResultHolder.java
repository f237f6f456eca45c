package dtv.pricing2.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the discount totals and the per-item application and proration lists of a deal calculation.
 */
public class ResultHolder {
    public long discount;
    public long deferredDiscount;
    public List<List<long[]>> prorated;
    public List<List<long[]>> applications;

    /**
     * Pre-fills one empty list per position, so callers can get(i) for any i below argSize without
     * a null check.
     */
    public ResultHolder(int argSize) {
        applications = new ArrayList<>(argSize);
        prorated = new ArrayList<>(argSize);

        for (int i = 0; i < argSize; i++) {
            applications.add(new ArrayList<>());
            prorated.add(new ArrayList<>());
        }
    }
}
