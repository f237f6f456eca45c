/*
 * Decides whether a deal's trigger group matches a transaction's triggers by splitting the group
 * into inclusive and exclusive sets and checking each. The inclusive set passes if at least one of
 * its triggers is on the transaction. The exclusive set passes if none of its triggers are. An
 * empty or null group always passes.
 */
package dtv.pricing2.triggers;

import java.util.HashSet;
import java.util.Set;

/**
 * Evaluates deal trigger groups against the triggers present on a transaction. Triggers carrying the
 * exclusive hallmark must be absent from the transaction; all others must be present.
 */
@SuppressWarnings("javadoc")
public class DealTriggerEvaluator {

  public static final char TRIGGER_SEPARATOR = ':';
  public static final String TRIGGER_SEPARATOR_STR = ":";
  public static final String EXCLUSIVE_TRIGGER_HALLMARK = "~";

  /**
   * Removes every "~" in the string, not just a leading one: "~A~B" becomes "AB".
   */
  public static String stripExclusiveHallmark(String argExclusiveTrigger) {
    return argExclusiveTrigger.replace(EXCLUSIVE_TRIGGER_HALLMARK, "");
  }

  public boolean evaluateTriggerGroup(Set<String> argDealTriggerGroup, Set<String> argTransTriggerSet) {
    boolean retVal;
    // A null or empty group matches any transaction, even one with no triggers.
    if (argDealTriggerGroup == null || argDealTriggerGroup.isEmpty()) {
      retVal = true;
    } else {
      // A null transaction set counts as empty, so any inclusive trigger then fails the group.
      Set<String> transTriggerSet = (argTransTriggerSet == null ? new HashSet<String>() : argTransTriggerSet);
      DealTriggerEvaluator.DivviedUpTriggers divviedUpDealTriggers = divvyUpDealTriggers(argDealTriggerGroup);
      Set<String> inclusiveDealTriggers = divviedUpDealTriggers.inclusiveTriggers;
      Set<String> exclusiveDealTriggers = divviedUpDealTriggers.exclusiveTriggers;

      // Both checks must pass, and the exclusive check is skipped once the inclusive one fails.
      retVal =
          evaluateInclusiveTriggerGroup(inclusiveDealTriggers, transTriggerSet)
              && evaluateExclusiveTriggerGroup(exclusiveDealTriggers, transTriggerSet);
    }
    return retVal;
  }

  //pull out the dealTriggers into inclusive and exclusive
  protected DivviedUpTriggers divvyUpDealTriggers(Set<String> argDealTriggers) {
    Set<String> inclusive = new HashSet<String>();
    Set<String> exclusive = new HashSet<String>();

    for (String dealTrigger : argDealTriggers) {
      // A "~" anywhere in the trigger, not only at the start, marks it exclusive.
      if (isExclusiveDealTrigger(dealTrigger)) {
        exclusive.add(stripExclusiveHallmark(dealTrigger)); //strip off the '~'
      } else {
        inclusive.add(dealTrigger);
      }
    }
    return new DivviedUpTriggers(inclusive, exclusive);
  }

  protected boolean evaluateExclusiveTriggerGroup(Set<String> argExclusiveTriggerSet, Set<String> argTransTriggerSet) {
    return evaluateTriggerGroup(true, argExclusiveTriggerSet, argTransTriggerSet);
  }

  protected boolean evaluateInclusiveTriggerGroup(Set<String> argInclusiveTriggerSet, Set<String> argTransTriggerSet) {
    return evaluateTriggerGroup(false, argInclusiveTriggerSet, argTransTriggerSet);
  }

  /**
   * One loop serves both kinds; only the starting value differs.
   */
  protected boolean evaluateTriggerGroup(boolean argIsExclusive,
                                         Set<String> argTriggerSet,
                                         Set<String> argTransTriggerSet) {
    // An empty set passes, so a group with only exclusive triggers is decided by the exclusive
    // check alone.
    if (argTriggerSet.isEmpty()) {
      return true;
    } else {
      // the first trigger found on the transaction flips the default result
      boolean result = argIsExclusive;
      // Inclusive {A,B} with transaction {B} starts false and flips to true. Exclusive {C} with
      // transaction {C} starts true and flips to false.
      for (String trigger : argTriggerSet) {
        if (argTransTriggerSet.contains(trigger)) {
          result = !result;
          break;
        }
      }
      return result;
    }
  }

  protected boolean isExclusiveDealTrigger(String argDealTrigger) {
    return argDealTrigger.contains(EXCLUSIVE_TRIGGER_HALLMARK);
  }

  /**
   * Holds the two sets built by divvyUpDealTriggers; the exclusive set has its hallmarks already
   * stripped.
   */
  protected class DivviedUpTriggers {

    public Set<String> inclusiveTriggers;
    public Set<String> exclusiveTriggers;

    public DivviedUpTriggers(Set<String> argInclusiveTriggers, Set<String> argExclusiveTriggers) {
      inclusiveTriggers = argInclusiveTriggers;
      exclusiveTriggers = argExclusiveTriggers;
    }
  }
}
