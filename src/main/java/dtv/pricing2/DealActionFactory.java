/*
 * Makes a DealAction from the action name a deal names.
 */
package dtv.pricing2;

public interface DealActionFactory {

  DealAction createAction(String argActionName);

}
