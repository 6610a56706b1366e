/*
 * Maps each letter-of-credit state to the string stored in creditstatus, which getValue returns.
 */
package kd.tmc.lc.common.enums;

/** Status of a letter of credit (creditstatus field). */
public enum LetterCreditStatusEnum {
    DONE_REGISTER("registered"),
    CHANGE_ING("changing"),
    REPEAL_ING("repealing"),
    DONE_REPEAL("repealed"),
    DONE_CLOSE("closed");

    private final String value;

    LetterCreditStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
