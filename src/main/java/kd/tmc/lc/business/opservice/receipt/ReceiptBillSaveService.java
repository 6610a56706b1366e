/*
 * After a receipt bill is saved, fills blank source entry ids on each detail row from the row's
 * own id and sets the not-yet-accrued amount to the bill amount from LetterCreditHelper.getAmount
 * minus the accumulated accrual, leaving initial-migration bills untouched.
 */
package kd.tmc.lc.business.opservice.receipt;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.helper.LetterCreditHelper;
import kd.tmc.lc.common.property.LetterCreditHistoryProp;

/**
 * @description: 来往清单保存后置服务
 */
public class ReceiptBillSaveService extends AbstractTmcBizOppService {
    @Override
    public void process(DynamicObject[] receiptBills) throws KDException {
        for (DynamicObject receiptBill : receiptBills) {
            // 跳过初始化迁移单据：不需要数据处理
            if (receiptBill.getBoolean("isinit")) {
                continue;
            }
            // 清单明细id为空，则取明细表行id填充
            for (DynamicObject entry : receiptBill.getDynamicObjectCollection("entrys")) {
                // A source entry id that EmptyUtil reports as empty counts as unset, so the row's
                // own id becomes its source link.
                if (EmptyUtil.isEmpty(entry.getLong(LetterCreditHistoryProp.SOURCEENTRYID))) {
                    entry.set(LetterCreditHistoryProp.SOURCEENTRYID, entry.getLong("id"));
                }
            }
            // 修改未预提=清单金额-累计预提
            BigDecimal totalPreAmount = receiptBill.getBigDecimal("totalarramount");
            // Example: getAmount 1000 and totalarramount 300 store notarramount 700.
            receiptBill.set("notarramount", LetterCreditHelper.getAmount(receiptBill).subtract(totalPreAmount));
        }
    }
}
