package dtv.pricing2.match;

import dtv.pricing2.IMatchingRule;

/**
 * Base matching rule holding the two targets
 *
 */
public abstract class AbstractMatchingRule
    implements
        IMatchingRule
{
    /** first matching target */
    private Object _target1;
    
    /** second matching target */
    private Object _target2;


    /**
     * Constructor
     */
    public AbstractMatchingRule() {
        super();
    }


    /**
     * @return the target1
     */
    public Object getTarget1() {
        // Null until setTarget1 is called; subclasses read the target through this getter.
        return _target1;
    }


    /**
     * @return the target2
     */
    public Object getTarget2() {
        // Null until setTarget2 is called; the field is private to this class.
        return _target2;
    }


    /**
     * @param argObject the target1 to set
     */
    @Override
    public void setTarget1(Object argObject) {
        _target1 = argObject;
    }


    /**
     * @param argTarget2 the target2 to set
     */
    @Override
    public void setTarget2(Object argTarget2) {
        _target2 = argTarget2;
    }

}
