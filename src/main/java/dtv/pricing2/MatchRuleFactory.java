/*
 * Builds a MatchRule for a rule identifier string.
 */
package dtv.pricing2;

public interface MatchRuleFactory {

    public MatchRule createRule(String argRuleId);
}
