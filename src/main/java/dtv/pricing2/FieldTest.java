package dtv.pricing2;

import java.util.List;

/**
 * Used for creating item filters that define the contents of the item set
 * that qualify fo a deal. These expression are build using a fluent style:<br>
 * <br>
 * and(gt(ItemField.PRICE, BigDecimal.valueOf(56)), eq(ItemField.STYLE, "new"));
 *
 */
public class FieldTest {

   /**
    * Only this class and its package can create instances, through the static factory methods.
    */
   protected FieldTest[]  _internals;

   /**
    * <p>and.</p>
    *
    * @param argConditions a {@link dtv.pricing2.FieldTest} object.
    */
   public static FieldTest and(FieldTest... argConditions) {
      return new FieldTest();
   }

   /**
    * <p>any.</p>
    *
    * @param argConditions a {@link dtv.pricing2.FieldTest} object.
    */
   public static FieldTest any(FieldTest... argConditions) {
      return new FieldTest();
   }

   /**
    * <p>between.</p>
    *
    * @param argField a {@link dtv.pricing2.ItemField} object.
    * @param argFloor a {@link java.lang.Object} object.
    * @param argCeiling a {@link java.lang.Object} object.
    */
   public static FieldTest between(ItemField argField, Object argFloor, Object argCeiling) {
      return new FieldTest();
   }

   /**
    * <p>eq.</p>
    *
    * @param argField a {@link dtv.pricing2.ItemField} object.
    * @param argComparison a {@link java.lang.Object} object.
    */
   public static FieldTest eq(ItemField argField, Object argComparison) {
      return null;
   }

   /**
    * <p>gt.</p>
    *
    * @param argField a {@link dtv.pricing2.ItemField} object.
    * @param argComparison a {@link java.lang.Object} object.
    */
   public static FieldTest gt(ItemField argField, Object argComparison) {
      return new FieldTest();
   }

   /**
    * <p>lt.</p>
    *
    * @param argField a {@link dtv.pricing2.ItemField} object.
    * @param argComparison a {@link java.lang.Object} object.
    */
   public static FieldTest lt(ItemField argField, Object argComparison) {
      return new FieldTest();
   }

   /**
    * <p>ne.</p>
    *
    * @param argField a {@link dtv.pricing2.ItemField} object.
    * @param argComparison a {@link java.lang.Object} object.
    * @return a {@link dtv.pricing2.FieldTest} object.
    */
   public static FieldTest ne(ItemField argField, Object argComparison) {
      // ne is built as not(eq(...)) on the same field and value, so it follows any change to eq or
      // not.
      return not(eq(argField, argComparison));
   }

   /**
    * <p>not.</p>
    *
    * @param argCondition a {@link dtv.pricing2.FieldTest} object.
    */
   public static FieldTest not(FieldTest argCondition) {
      return new FieldTest();
   }

   /**
    * <p>or.</p>
    *
    * @param argConditions a {@link dtv.pricing2.FieldTest} object.
    */
   public static FieldTest or(FieldTest... argConditions) {
      return new FieldTest();
   }

   /** Construct via above utility methods. */
   protected FieldTest ()
   {
   }

   /**
    * <p>build.</p>
    */
   public List<List<ItemMatch.FieldMatch[]>> build() {
      return null;
   }
}
