/*
 * Checks letter-of-credit receipt bills entered as opening balances before initialization is
 * closed, adding an error to each failing bill. A bill with forwarding switched on needs forward
 * days. A credit number already on a receipt, or on an audited opening-balance receipt, is
 * rejected. The computed amount is capped at the platform maximum. Presentation numbers must not
 * clash with presentation bills, audited opening-balance receipts, or earlier rows of the same
 * bill.
 */
package kd.tmc.lc.business.validate.init;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.helper.LetterCreditHelper;

/**
 * <p>
 * 收证期初录入，结束初始化校验器
 * </p>
 */
public class ReceiptBillFinishInitValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Adds the header and presentation-entry fields read below to the base selector, so they
        // are loaded for the bills being checked.
        List<String> sic = super.getSelector();
        sic.add("isforward");
        sic.add("forwarddays");
        sic.add("amount");
        sic.add("currency");
        sic.add("amountscaleupper");
        sic.add("presententry");
        sic.add("presententry.p_presentno");
        return sic;
    }

    @Override
    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : extendedDataEntities) {
            DynamicObject receiptBillInit = dataEntity.getDataEntity();
            boolean isForward = receiptBillInit.getBoolean("isforward");
            if (isForward && EmptyUtil.isEmpty(receiptBillInit.getLong("forwarddays"))) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("远期打开，远期天数不能为空。", "ReceiptBillFinishInitValidator_4", "tmc-lc-business", new Object[0]));
                continue;
            }
            // A blank credit number skips both uniqueness queries.
            String creditNo = receiptBillInit.getString("creditno");
            if (EmptyUtil.isNoEmpty(creditNo)) {
                QFilter cqFilter = new QFilter("creditno", "=", creditNo);
                // First lookup: any receipt bill in lc_receipt with the same credit number,
                // whatever its status.
                boolean creditExists = TmcDataServiceHelper.exists("lc_receipt", cqFilter.toArray());
                if (creditExists) {
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("%s信用证号已存在数据。", "ReceiptBillFinishInitValidator_0", "tmc-lc-business", new Object[0]), creditNo));
                }

                // A fresh filter is built so the audit-status condition applies only to the
                // opening-balance query and not to the lookup above.
                cqFilter = new QFilter("creditno", "=", creditNo);
                // Only audited opening-balance bills count as duplicates, so drafts with the same
                // credit number do not block each other.
                cqFilter.and(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
                creditExists = TmcDataServiceHelper.exists("lc_receipt_init", cqFilter.toArray());
                if (creditExists) {
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("信用证号“%s”有重复数据。", "ReceiptBillFinishInitValidator_1", "tmc-lc-business", new Object[0]), creditNo));
                }
            }

            // 期初录入单据 金额上限校验
            BigDecimal calAmount = LetterCreditHelper.getAmount(receiptBillInit);
            // The check is strictly greater-than, so a figure exactly equal to
            // Constants.MAX_AMOUNT passes.
            if(calAmount.compareTo(Constants.MAX_AMOUNT) > 0) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("“金额*（1+短溢装上限%）”的计算值应小于或等于9,999,999,999,999.9999。",
                    "ReceiptBillFinishInitValidator_5", "tmc-lc-business", new Object[0]));
            }

            DynamicObjectCollection presentEntryList = receiptBillInit.getDynamicObjectCollection("presententry");
            if (!EmptyUtil.isEmpty(presentEntryList)) {
                // Holds the presentation numbers already accepted from earlier rows of this bill.
                // With rows A, B, A, the third row finds A here and is reported as a duplicate.
                Set<String> presentNoSet = new HashSet<>(presentEntryList.size());
                for (DynamicObject presentEntry : presentEntryList) {
                    String presentNo = presentEntry.getString("p_presentno");
                    // Presentation bills store the number in arrivalno, so a presentation number
                    // already used there is rejected.
                    QFilter qFilter = new QFilter("arrivalno", "=", presentNo);
                    boolean exists = TmcDataServiceHelper.exists("lc_present", qFilter.toArray());
                    if (exists) {
                        this.addErrorMessage(dataEntity, String.format(
                                ResManager.loadKDString("交单编号“%s”已存在数据。", "ReceiptBillFinishInitValidator_2", "tmc-lc-business", new Object[0]), presentNo));
                        // The first conflict stops scanning this bill's rows, so at most one
                        // presentation-number error is added per bill.
                        break;
                    }

                    // Matches audited opening-balance bills whose presentation entries carry the
                    // same number.
                    qFilter = new QFilter("presententry.p_presentno", "=", presentNo);
                    qFilter.and(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
                    exists = TmcDataServiceHelper.exists("lc_receipt_init", qFilter.toArray());
                    // A repeat within this bill and a match on an audited opening-balance bill
                    // give the same message.
                    if (presentNoSet.contains(presentNo) || exists) {
                        this.addErrorMessage(dataEntity, String.format(
                                ResManager.loadKDString("交单编号“%s”有重复数据。", "ReceiptBillFinishInitValidator_3", "tmc-lc-business", new Object[0]), presentNo));
                        break;
                    }
                    // The number is recorded only after both checks pass. A rejected row ends the
                    // loop anyway.
                    presentNoSet.add(presentNo);
                }
            }

        }
    }

}
