package dtv.pricing2.match;

import dtv.pricing2.IFieldTest;
import dtv.pricing2.Item;
import dtv.pricing2.MatchRule;

/**
 * Checker used to test an item's field value against a match rule. It uses:
 * <ul>
 * <li>Item field
 * <li>Optional field parameter
 * <li>Match rule
 * </ul>
 */
public class SimpleFieldTest
    implements IFieldTest {

    protected String _field;
    /**
     * This is optional and passed to getField with the field name; null means no parameter.
     */
    protected String parameter;
    protected MatchRule _matchRule;

    /**
     * Gets the field.
     * @return the field
     */
    public String getField() {
        return _field;
    }

    /**
     * Gets the match rule.
     * @return the match rule
     */
    public MatchRule getMatchRule() {
        return _matchRule;
    }

    /**
     * Gets the parameter.
     *
     * @return the parameter
     */
    public String getParameter() {
        return parameter;
    }

    /**
     * Sets the field.
     * @param argField the field
     */
    public void setField(String argField) {
        _field = argField;
    }

    /**
     * Sets the match rule.
     * @param argMatchRule the match rule
     */
    public void setMatchRule(MatchRule argMatchRule) {
        _matchRule = argMatchRule;
    }

    /**
     * Sets the parameter.
     *
     * @param argParameter the parameter
     */
    public void setParameter(String argParameter) {
        parameter = argParameter;
    }

    @Override public boolean test(Item argT) {
        // The match rule must be set, or this throws a NullPointerException. The field value is
        // passed as-is, so the rule decides how null is handled.
        return getMatchRule().test(argT.getField(getField(), getParameter()));
    }
    
    @Override public String toString() {
        // Example: field "F", parameter "P" and an equality rule on 5 render as "F:P == 5".
        // Without a parameter the ":P" part is left out.
        String value = getField();
        if (getParameter() != null) {
            value += ":"+getParameter();
        }
        value += " "+getMatchRule();
        return value;
    }
}
