package kd.tmc.lc.common.property;

/** Field names of letter-of-credit history rows. */
public class LetterCreditHistoryProp {
    public static final String SOURCEENTRYID = "sourceentryid";

    private LetterCreditHistoryProp() {
    }
}
