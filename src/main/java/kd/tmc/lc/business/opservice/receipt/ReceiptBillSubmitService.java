/*
 * On submit of a receipt bill, repeats the save-time steps of backfilling blank source entry ids
 * and recomputing the not-yet-accrued amount, then calls LetterCreditHelper.writeBackChildCredit
 * for the same bill. getSelector adds the entry, currency and back-credit fields to the parent's
 * list, so the bills handed to process include them.
 */
package kd.tmc.lc.business.opservice.receipt;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.helper.LetterCreditHelper;
import kd.tmc.lc.common.property.LetterCreditHistoryProp;

/**
 * @description: 来往清单提交后置服务
 */
public class ReceiptBillSubmitService extends AbstractTmcBizOppService {
    @Override
    public List<String> getSelector() {
        // Extends the parent's field list with the detail entries, source entry id, currency and
        // the back-credit entry's mother and child credit references.
        List<String> selector = super.getSelector();
        selector.add("entrys");
        selector.add(LetterCreditHistoryProp.SOURCEENTRYID);
        selector.add("currency");
        selector.add("isbackcredit");
        selector.add("backcredittype");
        selector.add("entry_backcredit");
        selector.add("entry_backcredit.b_mothercredit");
        selector.add("entry_backcredit.b_childcredit");
        return selector;
    }

    @Override
    public void process(DynamicObject[] receiptBills) throws KDException {
        // Unlike the save service, initial-migration bills are not skipped here, so every
        // submitted bill is backfilled, recomputed and written back.
        for (DynamicObject receiptBill : receiptBills) {
            // 清单明细id为空，则取明细表行id填充
            for (DynamicObject entry : receiptBill.getDynamicObjectCollection("entrys")) {
                if (EmptyUtil.isEmpty(entry.getLong(LetterCreditHistoryProp.SOURCEENTRYID))) {
                    entry.set(LetterCreditHistoryProp.SOURCEENTRYID, entry.getLong("id"));
                }
            }
            // 修改未预提=清单金额-累计预提
            BigDecimal totalPreAmount = receiptBill.getBigDecimal("totalarramount");
            // The amount is recomputed per bill before that bill's child-credit write-back, after
            // its entries have their source ids filled.
            receiptBill.set("notarramount", LetterCreditHelper.getAmount(receiptBill).subtract(totalPreAmount));

            // 子信用证逆回冲回写
            LetterCreditHelper.writeBackChildCredit(receiptBill);
        }
    }
}
