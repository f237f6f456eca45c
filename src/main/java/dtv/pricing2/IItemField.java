/*
 * Reads keyed values and parameter names from items of type I, and parses keys.
 */
package dtv.pricing2;

import java.util.List;

public interface IItemField<I> {
    
    Object get(I argItem, String argKey);
    
    List<String> getParameters(I argItem);
    
    Object parse(String argKey);
    
}
