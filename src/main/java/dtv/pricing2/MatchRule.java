/*
 * Abstract item-matching predicate with two settable target values; subclasses implement test on
 * the object passed in and can read the targets through the getters.
 */
package dtv.pricing2;

abstract public class MatchRule {

    private Object _target1;

    private Object _target2;

    public MatchRule() {
        super();
    }

    public Object getTarget1() {
        return _target1;
    }

    public Object getTarget2() {
        return _target2;
    }

    public void setTarget1(Object argTarget1) {
        this._target1 = argTarget1;
    }

    public void setTarget2(Object argTarget2) {
        this._target2 = argTarget2;
    }

    abstract public boolean test(Object argTarget1);
}
