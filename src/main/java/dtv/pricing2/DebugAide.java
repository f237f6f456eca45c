package dtv.pricing2;

import dtv.util.CompositeObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Formatter;

/**
 * In-lab use miscellaneous methods to help with debugging.
 */
public class DebugAide {

   /**
    * Dumps into of a deal-space onto a nicely formatted string.
    * @param space DealSpace
    * @return String nicely formatted deal space
    */
   public static String dealSpaceToString (DealSpace<?> space) {
      StringBuilder b = new StringBuilder();
      b.append("--ACTIVE DEALS--\n");
      for (PricingDeal<?> deal : space.dealSpace_)
         b.append(printFullDeal(deal));
      b.append("\n--COLLISION GROUPS--\n");
      for (boolean[] col : space.collisionGroups_)
         b.append(Arrays.toString(col)).append('\n');
      return b.toString();
   }

   /**
    * Dump brief deal description to a string.
    * @param deal PricingDeal to print.
    */
   public static String printDeal (PricingDeal<?> deal) {
      StringBuffer b = new StringBuffer();
      b.append('"').append(deal._nativeDeal.toString()).append("\" \n");
      b.append(deal.getClass().getName()).append('@').append(deal.hashCode()).append("::");
      b.append("[App:").append(deal.deferred ? 'D':'I').append(']');
      b.append("(x").append(deal._iterationCap == Integer.MAX_VALUE ? "inf": Integer.toString(deal._iterationCap)).append(")");
      // The cap is stored negated, so it is negated back for display; the Long.MIN_VALUE "no cap"
      // value prints as "inf".
      b.append("(<$").append(deal.generosityCap == Long.MIN_VALUE ? "inf": Long.toString(-deal.generosityCap)).append(")");
      b.append("(").append (deal._effectiveDate == null ? "*" : (Object) deal._effectiveDate)
         .append(" - ").append (deal._endDate == null ? "*" : (Object) deal._endDate).append(")");
      // If there are accessory times add them all.
      if (deal.effectiveTimes != null) {
         for (CompositeObject.TwoPiece<Date, Date> effectiveTime : deal.effectiveTimes) {
            b.append("(")
                  .append(effectiveTime.a() == null ? "*" : (Object) effectiveTime.a())
                  .append(" - ").append(effectiveTime.b() == null ? "*" : (Object) effectiveTime.b())
                  .append(")");
         }
      }
      b.append('(').append(deal.triggers == null ? "" : (Object) deal.triggers).append(')');
      // Packed amounts are shown with two decimal places, so 1250 prints as 12.50.
      b.append("(").append(new BigDecimal(deal._subtotalMin).movePointLeft(2))
            .append(" - ").append(deal._subtotalMax == Long.MAX_VALUE ? "max" : new BigDecimal(deal._subtotalMax).movePointLeft(2).toString()).append(")");
      b.append('\n');
      return b.toString();
   }

   /**
    * Dump complete deal description to a string.
    * @param deal PricingDeal to print.
    */
   public static String printFullDeal (PricingDeal<?> deal) {
      StringBuffer b = new StringBuffer();
      b.append(printDeal(deal));

      // print the stuff that is item dealt
      if (deal._itemSet != null) {
         for (ItemMatch mat : deal._itemSet) {
            // '-' marks a consumable matcher and '#' a non-consumable one. A quantity range is
            // shown only when minimum and maximum differ.
            b.append("   ::").append(mat._consumable?'-':'#').append(' ').append(mat).append("(x").append(mat._minQty);
            if (mat._minQty != mat._maxQty) {
               b.append('-');
               if (mat._maxQty == Long.MAX_VALUE)
                  b.append("max");
               else
                  b.append(mat._maxQty);
            }
            b.append(") (>$").append(mat._minTotal).append(')');
            b.append("\n");
         }
      }

      // print item actions
      if (deal._itemActions != null) {
         int i = 0;
         for (DealAction act : deal._itemActions) {
            if (act != null)
               b.append("   >>[").append(i).append("] ").append(act).append('\n');
            // The index also advances past null actions, so each printed index matches its
            // matcher's position.
            i++;
         }
      }

      // transaction action
      if (deal._transactionAction != null)
         b.append("   >>[T] ").append(deal._transactionAction).append('\n');

      return b.toString();
   }

   /**
    * After processing has been performed and your deal dealing you feel happy, you may pass the modified
    * transaction here to be spewed forth as a formatted table.
    * @param trans Transaction
    */
   public static String printTransactionItems (Transaction_Impl<?,?,?> trans) {
      Collection<ItemField> consts = trans._adapter._itemFields;

      // Build the appropriate format strings to suitably spew forth the data
      // with the correct justified fields and justifications
      Formatter format = new Formatter();
      format.format(getEnumFormat(consts), consts.toArray());
      for (Item<?> item : trans._items) {
         Long[] values = new Long[consts.size()];
         // Values are placed by ordinal, so the adapter's item fields must cover ordinals 0 to
         // size-1; otherwise this throws ArrayIndexOutOfBoundsException.
         for (ItemField field : consts)
            values[field.ordinal()] = item.fields[field.ordinal()];
         format.format(getItemFormat(consts), (Object[])values);
      }
      return format.toString();
   }

   /** Builds the header format used by {@link #printTransactionItems}. */
   protected static String getEnumFormat (Collection<ItemField> values) {
      // get each item formatted for the output
      StringBuilder enumFormB = new StringBuilder();
      int longest = 0;
      for (ItemField field : values)
         if (field.name().length() > longest)
            longest = field.name().length();
      longest += 4;
      for (ItemField field : values) {
         // The separator goes before every field except ordinal 0, so the field with ordinal 0
         // must come first.
         if (field.ordinal() != 0)
            enumFormB.append(" | ");
         enumFormB.append("%-").append(longest).append('s');
      }
      // The divider covers n columns plus n-1 three-character separators. With 3 fields and a
      // width of 12, that is 3*15-3 = 42 dashes.
      int divSize = values.size() * (longest+3) - 3;
      char[] div = new char[divSize];
      Arrays.fill(div, '-');
      return enumFormB.append('\n').append(div).toString();
   }

   /** Builds the per-item row format used by {@link #printTransactionItems}. */
   protected static String getItemFormat (Collection<ItemField> values) {
      // The leading newline puts each row on its own line below the header divider.
      StringBuilder itemFormB = new StringBuilder("\n");
      int longest = 0;
      for (ItemField field : values)
         if (field.toString().length() > longest)
            longest = field.toString().length();
      longest += 4;
      for (ItemField field : values) {
         if (field.ordinal() != 0)
            itemFormB.append(" | ");
         itemFormB.append("%-").append(longest).append('d');
      }
      int divSize = values.size() * (longest+3) - 3;
      char[] div = new char[divSize];
      Arrays.fill(div, '-');
      return itemFormB.toString();
   }

}
