/*
 * Checks letter-of-credit application bills before save, branching on business type. Amendment,
 * repeal and close applications must name a credit, need an amount when a credit limit is set, and
 * are rejected when the stored credit is closed or repealed, or when other unaudited applications
 * exist on it while its status is not registered. Opening applications go through
 * LetterCreditHelper.checkCreditlimit instead. Every bill then gets either the margin-linking
 * error or the margin and amount-ceiling checks against Constants.MAX_AMOUNT. Errors are added per
 * entity without stopping, so one bill can collect several messages.
 */
package kd.tmc.lc.business.validate.apply;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.property.AmountProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.resource.TmcBizResource;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.enums.LetterBizTypeEnum;
import kd.tmc.lc.common.enums.LetterCreditStatusEnum;
import kd.tmc.lc.common.helper.LetterCreditHelper;

/**
 * @description: 信用证申请保存校验器
 */
public class LetterCreditApplySaveValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        // Adds the fields validate and the helper checks read, including margin entry currency,
        // credit limit and tolerance upper limit.
        List<String> selector = super.getSelector();
        selector.add("biztype");
        selector.add("creditlimit");
        selector.add("amount");
        selector.add("amountscaleupper");
        selector.add("lettercredit");
        selector.add("bank");
        selector.add("credittype");
        selector.add("org");
        selector.add("currency");
        selector.add("entry_surety");
        selector.add("entry_surety.suretycurrency");
        selector.add("suretycur");
        selector.add("suretymoney");
        selector.add("guarantee");
        selector.add("promisrate");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : extendedDataEntities) {
            DynamicObject applyBill = dataEntity.getDataEntity();
            String bizType = applyBill.getString("biztype");

            // 改证、销证、撤证流程：校验信用证状态
            if (LetterBizTypeEnum.EDIT_CARD.getValue().equals(bizType)
                    || LetterBizTypeEnum.REPEAL_CARD.getValue().equals(bizType)
                    || LetterBizTypeEnum.CLOSE_CARD.getValue().equals(bizType)) {
                DynamicObject letterCredit = applyBill.getDynamicObject("lettercredit");
                // A missing credit only adds an error; validation continues, and the status check
                // below is skipped because it needs the credit.
                if (EmptyUtil.isEmpty(letterCredit)) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("请填写“信用证号”。", "LetterCreditApplySaveValidator_3", "tmc-lc-business", new Object[0]));
                }
                DynamicObject creditLimit = applyBill.getDynamicObject("creditlimit");
                // Without a credit limit, an empty amount passes this check.
                if (EmptyUtil.isNoEmpty(creditLimit) && EmptyUtil.isEmpty(applyBill.getBigDecimal("amount"))) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("请填写“金额”。", "LetterCreditApplySaveValidator_1", "tmc-lc-business", new Object[0]));
                }
                // 校验信用证状态：状态不是已登记则不让销证、改证、撤证
                if (EmptyUtil.isNoEmpty(letterCredit)) {
                    Object pkId = letterCredit.getPkValue();
                    // Re-reads only creditstatus from the stored lc_lettercredit record by primary
                    // key, so the check uses the status as currently stored.
                    letterCredit = QueryServiceHelper.queryOne("lc_lettercredit", "creditstatus",
                            new QFilter[]{new QFilter("id", "=", pkId)});
                    // Loads other lc_bizapply bills on the same credit, excluding this bill by id
                    // and excluding audited bills, selecting only their lettercredit reference.
                    DynamicObject[] bizApplyArr = TmcDataServiceHelper.load("lc_bizapply", "lettercredit",
                            new QFilter[]{new QFilter("lettercredit", "=", pkId).and("id", "!=", applyBill.getPkValue()),
                                    new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue())});
                    // All pending bills point at the same credit, so the second condition fails
                    // whenever any other unaudited application exists and the credit is not
                    // registered; for example, one unaudited amendment on a closed-pending credit
                    // blocks this save.
                    if (Arrays.asList(LetterCreditStatusEnum.DONE_CLOSE.getValue(), LetterCreditStatusEnum.DONE_REPEAL.getValue())
                            .contains(letterCredit.getString("creditstatus"))
                            || ((EmptyUtil.isNoEmpty(bizApplyArr)
                            && Arrays.stream(bizApplyArr).filter(bizApply -> !LetterCreditStatusEnum.DONE_REGISTER.getValue()
                            .equals(bizApply.getDynamicObject("lettercredit")
                                    .getString("creditstatus"))).count() > 0))) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("信用证状态不为已登记。", "LetterCreditApplySaveValidator_4", "tmc-lc-business", new Object[0]));
                    }
                }
            } else if (LetterBizTypeEnum.OPEN_CARD.getValue().equals(bizType)) {
                // 开证流程：校验授信额度
                String checkMsg = LetterCreditHelper.checkCreditlimit(dataEntity);
                // checkCreditlimit returns a message that is empty when the limit check passes;
                // only a non-empty message is reported.
                if (EmptyUtil.isNoEmpty(checkMsg)) {
                    addErrorMessage(dataEntity, checkMsg);
                }
            }

            // 校验保证金关联：仅“开证”流程，可以填写保证金流水；否则提示“非开证申请不能关联保证金”
            if (EmptyUtil.isNoEmpty(applyBill.getDynamicObjectCollection("entry_surety")) && !LetterBizTypeEnum.OPEN_CARD.getValue().equals(bizType)) {
                // Margin rows on a non-opening bill give only this error; the margin content and
                // amount-ceiling checks in the other branch are skipped for that bill.
                addErrorMessage(dataEntity, ResManager.loadKDString("非开证申请不能关联保证金。", "LetterCreditApplySaveValidator_0", "tmc-lc-business", new Object[0]));
            } else {
                // Reached by opening bills and by any bill with no margin rows;
                // checkContainsSurety's message is reported only when non-empty.
                String checkMsg = LetterCreditHelper.checkContainsSurety(applyBill);
                if (EmptyUtil.isNoEmpty(checkMsg)) {
                    addErrorMessage(dataEntity, checkMsg);
                }
                // 金额限制：信用证金额*(1+溢短装上限)不超过最大金额
                if (LetterCreditHelper.getAmount(applyBill).compareTo(Constants.MAX_AMOUNT) > 0) {
                    // The message labels the compared value as the credit amount times one plus
                    // the tolerance upper limit.
                    addErrorMessage(dataEntity, new TmcBizResource().checkAmountMaxValue(
                            ResManager.loadKDString("信用证金额*（1+溢短装上限）", "LetterCreditApplySaveValidator_2", "tmc-lc-business", new Object[0])));
                }
                // Scans every property of the bill's entity type and checks each AmountProp
                // against the same ceiling, so amount fields are covered without being listed
                // here.
                for (IDataEntityProperty prop : applyBill.getDataEntityType().getProperties()) {
                    if (prop instanceof AmountProp && applyBill.getBigDecimal(prop.getName()).compareTo(Constants.MAX_AMOUNT) > 0) {
                        // Each oversized amount field adds its own error, named by its localized
                        // display name.
                        addErrorMessage(dataEntity, new TmcBizResource().checkAmountMaxValue(prop.getDisplayName().getLocaleValue()));
                    }
                }
            }
        }
    }
}
