package dtv.pricing2;

import java.util.function.Predicate;

/**
 * An item field predicate.
 */
public interface IFieldTest extends Predicate<Item> {

}
