/*
 * Checks the item model. It covers how the item adapter turns priceable items into Items with
 * scaled price and quantity and copied fields, and the errors when price or quantity is missing.
 * It also checks the ItemComparator order and that a copied Item has fields of its own. item
 * builds an Item directly from already scaled values, a SKU, a sequence number and an optional
 * unit sequence number.
 */
package dtv.pricing2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dtv.pricing2.test.IntItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ItemsTest extends PricingJobTest {

    @Test
    void theModelConvertsItsPriceableItemsAndSortsThem() {
        start();
        IntItem shirt = new IntItem("SHIRT", "20.00", 2);
        shirt.setMerchLevel1("MEN");
        shirt.getItemProperties().put("COLOR", "RED");
        shirt.getItemProperties().put("SIZE", "L");
        addItem("SOCKS", "5.00", 3);
        addItem(shirt);
        // A returned line is not priceable.
        addItem("RETURN", "-5.00", 1);

        // The return line is not in the list, and SHIRT at 20.00 sorts ahead of SOCKS at 5.00 by
        // price.
        List<Item> items = transaction.getPricingItems();

        assertEquals(List.of("SHIRT", "SOCKS"),
                items.stream().map(argItem -> argItem.getField(ItemFields.SKU.name())).toList());
        Item converted = items.get(0);
        // Price is held in cents and quantity in thousandths: 20.00 becomes 2000, and 2 becomes
        // 2000.
        assertEquals(2000, converted.getPrice());
        assertEquals(2000, converted.getQuantity());
        // The PRICE field keeps the original BigDecimal beside the scaled price.
        assertEquals(new BigDecimal("20.00"), converted.getField(ItemFields.PRICE.name()));
        assertEquals("MEN", converted.getField(ItemFields.MERCHLEVEL1.name()));
        // ITEM_PROPERTY takes a key. Read without one, it gives null.
        assertEquals("RED", converted.getField(ItemFields.ITEM_PROPERTY.name(), "COLOR"));
        assertEquals("L", converted.getField(ItemFields.ITEM_PROPERTY.name(), "SIZE"));
        assertNull(converted.getField(ItemFields.ITEM_PROPERTY.name()));
        // ALLOW_DEAL is true when the item does not turn it off.
        assertEquals(Boolean.TRUE, converted.getField(ItemFields.ALLOW_DEAL.name()));
    }

    @Test
    void conversionNeedsAPriceAndAQuantity() {
        // The pricing adapter is set by hand because this case calls convert without start.
        itemAdapter.setPricingAdapter(pricingAdapter);
        IllegalStateException noPrice = assertThrows(IllegalStateException.class,
                () -> itemAdapter.convert(new IntItem("A", null, BigDecimal.ONE)));
        // The message names the missing field.
        assertEquals("Item field 'PRICE' has no value.", noPrice.getMessage());
        IllegalStateException noQuantity = assertThrows(IllegalStateException.class,
                () -> itemAdapter.convert(new IntItem("A", BigDecimal.ONE, null)));
        assertEquals("Item field 'QUANTITY' has no value.", noQuantity.getMessage());
    }

    private static Item item(String argSku, long argPrice, long argQuantity, long argSeq, Integer argUnitSeq) {
        // The id joins SKU and sequence number, for example "A1".
        Item item = new Item(argSku + argSeq, argSku);
        item.setPrice(argPrice);
        item.setQuantity(argQuantity);
        item.setField(ItemFields.SKU.name(), argSku);
        item.setField(ItemFields.SEQ_NUMBER.name(), argSeq);
        if (argUnitSeq != null) {
            item.setField(ItemFields.UNIT_SEQ_NUMBER.name(), argUnitSeq);
        }
        return item;
    }

    @Test
    void itemsSortByPriceDescendingThenQuantitySkuSequenceAndUnit() {
        Item unit2 = item("A", 100, 1000, 1, 2);
        Item unit1 = item("A", 100, 1000, 1, 1);
        Item wholeLine = item("A", 100, 1000, 1, null);
        Item laterLine = item("A", 100, 1000, 2, null);
        Item skuB = item("B", 100, 1000, 0, null);
        Item moreUnits = item("A", 100, 2000, 0, null);
        Item dearer = item("Z", 200, 5000, 9, null);
        List<Item> items = new ArrayList<>(List.of(unit2, moreUnits, skuB, laterLine, unit1, dearer, wholeLine));

        items.sort(new Item.ItemComparator());

        // Items sort by price descending, so dearer comes first. Then quantity ascending puts
        // moreUnits last, and SKU puts skuB after every A line of quantity 1000. Then sequence
        // puts laterLine after the sequence-1 lines. Last, a line without a unit number comes
        // before units 1 and 2.
        assertEquals(List.of(dearer, wholeLine, unit1, unit2, laterLine, skuB, moreUnits), items);
    }

    @Test
    void aCopiedItemHasFieldsOfItsOwn() {
        Item original = item("A", 100, 1000, 1, null);
        Item copy = new Item(original);
        // Changing the copy's SKU and price must leave the original untouched.
        copy.setField(ItemFields.SKU.name(), "B");
        copy.setPrice(50);

        assertEquals("A", original.getField(ItemFields.SKU.name()));
        assertEquals(100, original.getPrice());
        // The copy keeps the other fields. The sequence number was stored as a long, so it reads
        // back as Long 1.
        assertEquals(1L, copy.getField(ItemFields.SEQ_NUMBER.name()));
    }

}
