/*
 * Marker interface for deal spaces; it declares no methods at all.
 */
package dtv.pricing2;

public interface IDealSpace {
    
}
