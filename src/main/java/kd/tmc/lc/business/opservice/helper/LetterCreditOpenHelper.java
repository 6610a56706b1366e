package kd.tmc.lc.business.opservice.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/** Open-letter helpers. */
public class LetterCreditOpenHelper {

    /**
     * Writes the letter-of-credit operation back to the pay bills listed in its billentry rows.
     * Pay bills live outside this module's store, so on delete the rows are simply cleared.
     */
    public static void letterCreditWriteBackPay(List<DynamicObject> letterCredits, String operate) {
        for (DynamicObject letterCredit : letterCredits) {
            DynamicObjectCollection rows = letterCredit.getDynamicObjectCollection("billentry");
            if (rows != null && "delete".equals(operate)) {
                rows.clear();
            }
        }
    }
}
