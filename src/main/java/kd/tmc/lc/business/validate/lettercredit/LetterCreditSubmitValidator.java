/*
 * Runs the server-side checks for submitting a letter of credit. Each bill is checked on its own,
 * and every failed rule adds a message instead of stopping the loop, so one submit can report
 * several problems. The checks cover required fields, the linked opening application, uniqueness
 * of the application and credit numbers, amount limits, the credit-occupation plus deposit total,
 * and the order of dates. One step also writes the derived not-arrived amount back onto the bill
 * before the amount-limit loop reads it.
 */
package kd.tmc.lc.business.validate.lettercredit;

import java.math.BigDecimal;
import java.util.Date;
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
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.resource.TmcBizResource;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.business.validate.resource.LcBusResourceEnum;
import kd.tmc.lc.common.enums.TradeChannelEnum;
import kd.tmc.lc.common.helper.LetterCreditHelper;
import kd.tmc.lc.common.property.LetterCreditProp;

/**
 * @Description   信用证开证服务端提交校验器
 */
public class LetterCreditSubmitValidator extends AbstractTmcBizOppValidator {
    /**
     * Extends the parent's field list with the fields the checks below read, so they are loaded on
     * the bill passed to validate.
     */
    @Override
    public List<String> getSelector() {
        List<String> fields = super.getSelector();
        fields.add("totalarramount");
        fields.add("notarramount");
        fields.add("amountscaleupper");
        fields.add("benefiterother");
        fields.add("isforward");
        fields.add("forwarddays");

        //保函相关
        fields.add("entry_surety");
        fields.add("entry_surety.suretybill");
        fields.add("entry_surety.suretycurrency");

        //授信占用相关
        fields.add("creditlimit");
        fields.add("currency");
        fields.add("suretycur");
        fields.add("suretymoney");
        fields.add("org");
        fields.add("amount");
        fields.add("creditno");
        fields.add("tradechannel");
        fields.add("bizdate");
        fields.add("applydate");
        fields.add("validdate");
        fields.add("guarantee");
        fields.add("promisrate");
        fields.add("creditamount");
        return fields;
    }

    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {

        // Each entity is judged separately, and errors on one bill do not block the others.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject letterCredit = dataEntity.getDataEntity();

            // 线下交易，信用证号码必填
            if (TradeChannelEnum.OFFLINE.getValue().equals(letterCredit.getString("tradechannel"))
                    && EmptyUtil.isEmpty(letterCredit.getString("creditno"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请按要求填写“信用证号”。", "LetterCreditSubmitValidator_6", "tmc-lc-business", new Object[0]));
            }

            // 受益人其他必填
            if (EmptyUtil.isEmpty(letterCredit.getString("benefiterother"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请填写“受益人”。", "LetterCreditSubmitValidator_4", "tmc-lc-business", new Object[0]));
            }

            //远期  远期天数必填
            boolean forwardDaysMissing =  LetterCreditHelper.checkIsforward(letterCredit);
            // Fails whenever the helper reports true; the helper's result alone decides whether
            // the forward-days message is raised.
            if (forwardDaysMissing) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请填写“远期天数”。", "LetterCreditSubmitValidator_5", "tmc-lc-business", new Object[0]));
            }

            //校验开证申请单状态及开证申请是否已存在
            String creditApplyNo = letterCredit.getString("creditapplyno");
            // The application checks run only when the bill names an opening application number.
            if (EmptyUtil.isNoEmpty(creditApplyNo)) {
                QFilter filterById = new QFilter("billno", "=", creditApplyNo);
                DynamicObject applyBill = QueryServiceHelper.queryOne("lc_bizapply", "id,billstatus", filterById.toArray());
                // Fails both when no application with that number exists and when one exists but
                // is not in the audited status.
                if (EmptyUtil.isEmpty(applyBill) || !BillStatusEnum.AUDIT.getValue().equals(applyBill.getString("billstatus"))) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("开证处理单对应的开证申请单状态异常，请检查。", "LetterCreditSubmitValidator_8", "tmc-lc-business", new Object[0]));
                }

                if (LetterCreditHelper.isExistsLcApply(letterCredit)) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("开证申请值“%s”已存在，请输入其他值。", "LetterCreditChangeSaveValidator_7", "tmc-lc-business", new Object[]{creditApplyNo}));
                }
            }

            //存在保函单据时，信用证，变更单， 保函承诺函额度校验
            if (!"true".equals(getOption().getVariables().get(LetterCreditProp.OP_HISTORY_KEY))) {
                String checkMsg = LetterCreditHelper.checkContainsSurety(letterCredit);
                if (EmptyUtil.isNoEmpty(checkMsg)) {
                    addErrorMessage(dataEntity, checkMsg);
                }
            }

            // 未到单金额
            BigDecimal totalArrAmount = letterCredit.getBigDecimal("totalarramount");
            // The not-arrived amount is recomputed on every submit as the opening amount minus the
            // arrived total, for example 1000 minus 300 gives 700. This runs before the limit loop
            // so the new value is also checked against the maximum.
            letterCredit.set("notarramount", LetterCreditHelper.getAmount(letterCredit).subtract(totalArrAmount));

            //判断数据是否超长
            for (IDataEntityProperty prop : letterCredit.getDataEntityType().getProperties()) {
                // Only amount-typed properties are compared with the platform maximum, and each
                // one that is too large gets its own message.
                if (prop instanceof AmountProp) {
                    // A value equal to the maximum passes, because only a strictly greater value
                    // fails.
                    if (letterCredit.getBigDecimal(prop.getName()).compareTo(Constants.MAX_AMOUNT) > 0) {//超过金额最大值
                        addErrorMessage(dataEntity, new TmcBizResource().checkAmountMaxValue(prop.getDisplayName().getLocaleValue()));
                    }
                }
            }

            //开证金额不能小于授信占用金额
            BigDecimal letterAmount = LetterCreditHelper.getAmount(letterCredit);
            BigDecimal creditAmount = letterCredit.getBigDecimal("creditamount");
            // Equal amounts pass; only an occupied credit amount above the opening amount is an
            // error.
            if (letterAmount.compareTo(creditAmount) < 0) {
                addErrorMessage(dataEntity, LcBusResourceEnum.LetterCreditChangeSaveValidator_9.loadKDString());
            }

            //授信占用金额 + 保证金金额是否超出开证金额
            validateAmt(letterCredit, dataEntity);

            //开证日期不能晚于有效期
            validateDueDate(letterCredit, dataEntity);

            // 信用证号码是否唯一
            if (LetterCreditHelper.isExistsCreditNo(letterCredit)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("信用证号值“%s”已存在，请输入其他值。", "LetterCreditChangeSaveValidator_8", "tmc-lc-business", new Object[]{letterCredit.getString("creditno")}));
            }
        }

    }

    /**
     * 授信占用金额 + 保证金金额已超出开证金额，是否继续？
     *
     * @param bizBill       --bill
     * @param dataEntity
     */
    public void validateAmt(DynamicObject bizBill, ExtendedDataEntity dataEntity) {
        // Runs only when the amount, the credit limit and the deposit are all present.
        if(EmptyUtil.isNoEmpty(bizBill.getBigDecimal("amount")) && EmptyUtil.isNoEmpty(bizBill.getDynamicObject("creditlimit"))
                && EmptyUtil.isNoEmpty(bizBill.getBigDecimal("suretymoney"))){
            // Once the operation carries the confirmation variable, the check and its warning are
            // skipped.
            if(EmptyUtil.isEmpty(getOption().getVariableValue("after_credit_surety_amt_confirm", null))){
                // The occupied amount comes from the credit-use record found by this bill's id and
                // entity name; a bill without one (not saved yet) gives its own credit amount.
                DynamicObject creditUseBill = CreditLimitServiceHelper.getCreditUseBill(bizBill.getLong("id"),
                        bizBill.getDataEntityType().getName());
                //直接取占用的开证金额
                BigDecimal creditAmount = creditUseBill == null ? bizBill.getBigDecimal("creditamount")
                        : creditUseBill.getBigDecimal("bizcreditamount");
                BigDecimal letterAmount = LetterCreditHelper.getAmount(bizBill);
                // The deposit is multiplied by the helper's rate before being added. For example,
                // deposit 100 at rate 6.5 gives 650; plus occupied 500 gives 1150, which is above
                // an opening amount of 1000, so the warning is raised.
                if (bizBill.getBigDecimal("suretymoney").multiply(LetterCreditHelper.getRate(
                        bizBill)).add(creditAmount).compareTo(letterAmount) > 0) {
                    addWarningMessage(dataEntity,ResManager.loadKDString("授信占用金额 + 保证金金额已超出开证金额，是否继续？", "LetterCreditSubmitValidator_2", "tmc-lc-business", new Object[0]));

                }
            }
        }
    }

    /**
     * Checks that the validity date is not before the opening date.
     */
    private void validateDueDate(DynamicObject bizBill, ExtendedDataEntity dataEntity) {
        Date openDate = bizBill.getDate("bizdate");

        //有效期
        Date validDate = bizBill.getDate("validdate");

        // If either date is missing, the bill passes this check.
        if (EmptyUtil.isAnyoneEmpty(new Object[]{openDate, validDate})) {
            return;
        }

        // A validity date equal to the opening date passes.
        if (validDate.compareTo(openDate) < 0) {
            addErrorMessage(dataEntity, ResManager.loadKDString("有效期应晚于开证日期。", "LetterCreditSubmitValidator_7", "tmc-lc-business", new Object[0]));
        }
    }

}
