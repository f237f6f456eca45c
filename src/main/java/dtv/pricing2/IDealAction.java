/*
 * An action a deal applies to the current StackFrame through apply.
 */
package dtv.pricing2;

public interface IDealAction {
    public void apply(StackFrame argCurrent);
}
