/*
 * Declares an empty public class with no fields or methods.
 */
package dtv.pricing2.test;

public class FakePricingItemAdapter {
}
