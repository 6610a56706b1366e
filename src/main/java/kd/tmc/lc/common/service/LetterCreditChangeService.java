/*
 * Applies an audited amendment application to the letter of credit it references, and does nothing
 * if either bill is missing. A change-history snapshot of the letter is saved before any field is
 * overwritten. Every field the two bill types share is then copied from the application to the
 * letter, except skipped names and `_id` columns, together with the two entry collections. The
 * letter's not-arrived amount is recomputed, its status is set and it is saved. After the save,
 * its credit-limit use is moved, and guarantee use is updated last.
 */
package kd.tmc.lc.common.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.BillChangeHistoryHelper;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.lc.common.enums.LetterCreditStatusEnum;
import kd.tmc.lc.common.helper.LetterCreditHelper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Applies an audited amendment (lc_bizapply, biztype edit) to its letter of credit, keeping its snapshot for unaudit. */
public class LetterCreditChangeService {

    /**
     * These entry collections are rebuilt row by row through copyEntry. Any other collection
     * property on the application is not copied.
     */
    private static final List<String> ENTRIES = Arrays.asList("entrys", "entry_gcontract");

    /**
     * Id of the lc_bizapply bill. execute reloads the application and its letter from the store on
     * each call.
     */
    private final Long applyId;

    public LetterCreditChangeService(Long applyId) {
        this.applyId = applyId;
    }

    public void execute() {
        DynamicObject apply = TmcDataServiceHelper.loadSingle(applyId, "lc_bizapply");
        DynamicObject ref = apply == null ? null : apply.getDynamicObject("lettercredit");
        if (ref == null) {
            return;
        }
        DynamicObject letter = TmcDataServiceHelper.loadSingle(ref.getPkValue(), "lc_lettercredit");
        // Computed before the history save and the field copy, so it reflects the letter's
        // credit-use bill as it stood before the amendment.
        BigDecimal givenBack = givenBack(letter);
        // The snapshot has to precede the copy below; the unaudit test restores the letter's old
        // amount, beneficiary and entry row from it.
        BillChangeHistoryHelper.saveChangeHistory(letter, applyId);
        List<String> skip = Arrays.asList(LetterCreditHelper.NO_SAVE_PROPERTYS);
        for (IDataEntityProperty p : apply.getDataEntityType().getProperties()) {
            String name = p.getName();
            // Only properties that exist on both bill types are copied. Names in NO_SAVE_PROPERTYS
            // and names ending in `_id` are skipped even when they are shared.
            if (skip.contains(name) || name.endsWith("_id") || !letter.getDataEntityType().getProperties().containsKey(name)) {
                continue;
            }
            if (ENTRIES.contains(name)) {
                copyEntry(apply.getDynamicObjectCollection(name), letter.getDynamicObjectCollection(name));
            } else if (!(apply.get(name) instanceof DynamicObjectCollection)) {
                letter.set(name, apply.get(name));
            }
        }
        BigDecimal total = letter.getBigDecimal("totalarramount");
        // A null total counts as zero. For example, an amount of 1200 with 300 already arrived
        // gives 900 not arrived.
        letter.set("notarramount", LetterCreditHelper.getAmount(letter).subtract(total == null ? BigDecimal.ZERO : total));
        letter.set("creditstatus", LetterCreditStatusEnum.DONE_REGISTER.getValue());
        LetterCreditHelper.setIsSurety(letter);
        // The letter is saved before any of the credit-limit calls below run.
        SaveServiceHelper.save(new DynamicObject[]{letter});
        // This reads the credit limit just copied from the application. When the application has
        // none, the letter's existing use is cancelled in the else branch.
        if (letter.getDynamicObject("creditlimit") != null) {
            LetterCreditHelper.autoUseCreditLimit(letter, false, false, null);
            // Returns again, against the letter, the amount it had given back before the
            // amendment. In the credit-move test, letter 19001 ends at its new 600 less that
            // earlier 200, which is 400.
            CreditLimitServiceHelper.returnCreditLimit(letter, letter, false, givenBack, applyId, false, new Date());
            // Releases what the application itself occupied, using the application's own amount.
            CreditLimitServiceHelper.returnCreditLimit(letter, apply, true, LetterCreditHelper.getAmount(apply), applyId, true, new Date());
        } else {
            CreditLimitServiceHelper.cancelCreditLimit(letter, null, false);
        }
        LetterCreditHelper.updateGuaranteeUse(letter, false);
    }

    /** What the letter has given back of its credit-limit use so far (its credit figure less what it still uses). */
    private static BigDecimal givenBack(DynamicObject letter) {
        // No credit limit on the letter means no use bill is looked up, and nothing is given back.
        DynamicObject use = letter.getDynamicObject("creditlimit") == null ? null
                : CreditLimitServiceHelper.getCreditUseBill(letter.getLong("id"), "lc_lettercredit");
        // The amount given back is the letter's use-info business amount less the use bill's
        // bizcreditamount. With no use bill the result is zero.
        return use == null ? BigDecimal.ZERO : LetterCreditHelper.getCreditLimitUseInfo(letter, null, BigDecimal.ZERO)
                .getBizAmt().subtract(use.getBigDecimal("bizcreditamount"));
    }

    /**
     * Replaces every row of `to` with copies of the rows in `from`. The id and seq fields are left
     * for the new rows to set, and properties the target row type lacks are ignored. If either
     * collection is null, nothing is changed and existing rows stay.
     */
    private void copyEntry(DynamicObjectCollection from, DynamicObjectCollection to) {
        if (from == null || to == null) {
            return;
        }
        // Clearing first means rows dropped from the amendment also disappear from the letter.
        to.clear();
        for (DynamicObject row : from) {
            DynamicObject target = to.addNew();
            for (IDataEntityProperty p : row.getDataEntityType().getProperties()) {
                if (!"id".equals(p.getName()) && !"seq".equals(p.getName())
                        && target.getDataEntityType().getProperties().containsKey(p.getName())) {
                    target.set(p.getName(), row.get(p.getName()));
                }
            }
        }
    }
}
