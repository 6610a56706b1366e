/*
 * Holds string constants for letter-of-credit field and variable names, so that code refers to a
 * letter's entity, change-history key, amounts and credit-limit fields through one set of names.
 */
package kd.tmc.lc.common.property;

/** Field and variable names of the letter-of-credit bill. */
public class LetterCreditProp {
    public static final String ENTITY = "entity";
    public static final String OP_HISTORY_KEY = "op_history_key";
    public static final String SURPLUSAMOUNT = "surplusamount";
    public static final String SRCCREDITLIMIT = "srccreditlimit";
    public static final String CHANGECREDITLIMIT = "changecreditlimit";
    public static final String CHANGECREDITTYPE = "changecredittype";
    public static final String ARRIVEAMOUNT = "arriveamount";

    private LetterCreditProp() {
    }
}
