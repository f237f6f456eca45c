/*
 * Generic accessor for one item field: read per parameter, list parameters, parse text.
 */
package dtv.pricing2;

import java.util.List;

public interface ItemField<I> {

    Object get(I item, String parameter);

    List<String> getParameters(I item);

    Object parse(String value);
}
