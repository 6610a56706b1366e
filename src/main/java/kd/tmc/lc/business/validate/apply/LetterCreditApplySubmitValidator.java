/*
 * Validates a letter-of-credit business application when it is submitted, with checks that depend
 * on the business type. Amendment applications get the arrival-amount, mandatory-field,
 * credit-limit, guarantee-way and pending-amendment checks. Cancellation and closing applications
 * get the mandatory-field and status checks, and opening applications get only the credit-limit
 * check. Every bill then goes through the beneficiary, forward-days, margin-entry and
 * maximum-amount checks. Problems are recorded with addErrorMessage, except the margin-plus-credit
 * overrun in validateAmt, which is only a warning; getSelector lists the fields all of these
 * checks read.
 */
package kd.tmc.lc.business.validate.apply;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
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
import kd.tmc.fbp.common.enums.GuaranteeWayEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.resource.TmcBizResource;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.business.validate.resource.LcBusResourceEnum;
import kd.tmc.lc.common.enums.LetterBizTypeEnum;
import kd.tmc.lc.common.enums.LetterCreditStatusEnum;
import kd.tmc.lc.common.helper.LetterCreditHelper;

/**
 * @Description 信用证类业务申请单-提交校验器
 */
public class LetterCreditApplySubmitValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Extends the parent's field list with every field read by validate and the private
        // checks; entry_surety.suretycurrency adds a sub-field of the margin entry rows.
        List<String> selector = super.getSelector();
        selector.add("biztype");
        selector.add("applyreason");
        selector.add("lettercredit");
        selector.add("benefiterother");
        selector.add("isforward");
        selector.add("forwarddays");
        selector.add("entry_surety");
        selector.add("creditlimit");
        selector.add("currency");
        selector.add("org");
        selector.add("applydate");
        selector.add("amount");
        selector.add("amountscaleupper");
        selector.add("entry_surety.suretycurrency");
        selector.add("suretycur");
        selector.add("guarantee");
        selector.add("promisrate");
        selector.add("suretymoney");
        selector.add("creditamount");
        return selector;
    }

    /**
     * Each entity is checked on its own and no failed check stops the loop, so one bill can
     * collect several error messages.
     */
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject applyBill = dataEntity.getDataEntity();
            String bizType = applyBill.getString("biztype");
            if (LetterBizTypeEnum.EDIT_CARD.getValue().equals(bizType)) {
                // 获取关联信用证 校验金额是否大于已经到单金额
                checkAmount(dataEntity, applyBill);
                checkMustInputInfo(dataEntity, applyBill);
                checkCreditLimit(dataEntity, applyBill);
                // Queries only the guarantee field of the linked letter of credit from
                // lc_lettercredit by primary key, so the comparison uses the stored value; the
                // result is null when no letter of credit is linked.
                DynamicObject letterCredit = EmptyUtil.isEmpty(applyBill.getDynamicObject("lettercredit")) ? null
                        : QueryServiceHelper.queryOne("lc_lettercredit", "guarantee",
                        new QFilter[]{new QFilter("id", "=", applyBill.getDynamicObject("lettercredit").getPkValue())});
                // Guarantee ways are stored as one comma-separated string, so ",A,B," becomes [A,
                // B] once empty pieces are filtered out; when no letter of credit is linked, a
                // one-element array is used instead of a stored value.
                List<String> oldGuaWayList = Arrays.stream(EmptyUtil.isEmpty(letterCredit) ? new String[1] : letterCredit.getString("guarantee").split(",")).filter(r -> EmptyUtil.isNoEmpty(r)).collect(Collectors.toList());
                List<String> newGuaWayList = Arrays.stream(applyBill.getString("guarantee").split(",")).filter(r -> EmptyUtil.isNoEmpty(r)).collect(Collectors.toList());
                // Works as an exclusive-or on the ENSUAMT guarantee way: the error appears when
                // only one of the old and new lists contains it. If both contain it, or neither
                // does, the check passes.
                if ((oldGuaWayList.contains(GuaranteeWayEnum.ENSUAMT.getNumberValue()) && !newGuaWayList.contains(GuaranteeWayEnum.ENSUAMT.getNumberValue())) || (!oldGuaWayList.contains(GuaranteeWayEnum.ENSUAMT.getNumberValue()) && newGuaWayList.contains(GuaranteeWayEnum.ENSUAMT.getNumberValue()))) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("改证申请前后担保方式应同时包含（不包含）保证金。",
                            "LetterCreditApplySubmitValidator_14", "tmc-lc-business", new Object[0]));
                }

                // 同一信用证存在其他未审核的改证申请，且其信用证状态不为已登记时报错
                if(EmptyUtil.isNoEmpty(applyBill.getDynamicObject("lettercredit"))){
                    // Loads the other amendment applications (the id filter excludes this bill) on
                    // the same letter of credit that are not yet audited.
                    DynamicObject[] bizApplyArr = TmcDataServiceHelper.load("lc_bizapply", "lettercredit",
                            new QFilter[]{new QFilter("lettercredit", "=", applyBill.getDynamicObject("lettercredit").getPkValue()),
                                    new QFilter("id", "!=", applyBill.getPkValue()),
                                    new QFilter("biztype", "=", LetterBizTypeEnum.EDIT_CARD.getValue()),
                                    new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue())
                            });
                    // Errors when at least one such pending amendment exists and its referenced
                    // letter of credit does not have the registered status.
                    if(EmptyUtil.isNoEmpty(bizApplyArr) &&
                            Arrays.stream(bizApplyArr).filter(e -> !LetterCreditStatusEnum.DONE_REGISTER.getValue().equals(e.getDynamicObject("lettercredit").getString("creditstatus"))).count() > 0){
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("信用证状态不为已登记。",
                                "LetterCreditApplySaveValidator_4", "tmc-lc-business", new Object[0]));
                    }
                }

            } else if (LetterBizTypeEnum.REPEAL_CARD.getValue().equals(bizType) || LetterBizTypeEnum.CLOSE_CARD.getValue().equals(bizType)) {
                // 判断撤证申请关闭证申请状态的信用证要求状态必须为已登记状态
                checkMustInputInfo(dataEntity, applyBill);
                DynamicObject letterCreditF7 = applyBill.getDynamicObject("lettercredit");
                if(EmptyUtil.isNoEmpty(letterCreditF7)){
                    // Replaces the bill's reference with a fresh query that holds only
                    // creditstatus, so the status test below reads the stored status.
                    letterCreditF7 = QueryServiceHelper.queryOne("lc_lettercredit", "creditstatus", new QFilter[]{new QFilter("id", "=", letterCreditF7.getPkValue())});
                    // 除了改证业务的单据，还有没有其他业务的申请单关联该笔信用证，若有且未审核通过，也报错
                    DynamicObject[] bizApplyArr = TmcDataServiceHelper.load("lc_bizapply", "lettercredit",
                            new QFilter[]{new QFilter("lettercredit", "=", applyBill.getDynamicObject("lettercredit").getPkValue()),
                                    new QFilter("id", "!=", applyBill.getPkValue()),
                                    new QFilter("biztype", "!=", LetterBizTypeEnum.EDIT_CARD.getValue()),
                                    new QFilter("billstatus", "!=", BillStatusEnum.AUDIT.getValue())
                            });
                    // Errors if the letter of credit is already closed or cancelled, or if an
                    // unaudited application of another non-amendment type references it while its
                    // status is not registered.
                    if(Arrays.asList(LetterCreditStatusEnum.DONE_CLOSE.getValue(), LetterCreditStatusEnum.DONE_REPEAL.getValue()).contains(letterCreditF7.getString("creditstatus"))
                            || (EmptyUtil.isNoEmpty(bizApplyArr) &&
                            Arrays.stream(bizApplyArr).filter(e -> !LetterCreditStatusEnum.DONE_REGISTER.getValue().equals(e.getDynamicObject("lettercredit").getString("creditstatus"))).count() > 0)
                    ) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("信用证状态不为已登记。",
                                "LetterCreditApplySaveValidator_4", "tmc-lc-business", new Object[0]));
                    }
                }
            } else if (LetterBizTypeEnum.OPEN_CARD.getValue().equals(bizType)) {
                // Opening applications skip the mandatory-field and status checks; only the
                // credit-amount limit applies to them.
                checkCreditLimit(dataEntity, applyBill);
            }

            // The beneficiary is required for every business type.
            if(EmptyUtil.isEmpty(applyBill.getString("benefiterother"))){
                this.addErrorMessage(dataEntity, ResManager.loadKDString("请填写“受益人”。", "LetterCreditApplySubmitValidator_9", "tmc-lc-business", new Object[0]));
            }
            // Opening applications are exempt; for the other types,
            // LetterCreditHelper.checkIsforward decides whether the forward-days input is missing.
            if (!LetterBizTypeEnum.OPEN_CARD.getValue().equals(bizType) && LetterCreditHelper.checkIsforward(applyBill)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("请填写“远期天数”。",
                        "LetterCreditApplySubmitValidator_10", "tmc-lc-business", new Object[0]));
            }
            DynamicObjectCollection suretyEntry = applyBill.getDynamicObjectCollection("entry_surety");
            // Margin entries are allowed only on opening applications. When this rule fails, the
            // margin, warning and maximum-amount checks in the else branch are skipped for this
            // bill.
            if(EmptyUtil.isNoEmpty(suretyEntry) && !LetterBizTypeEnum.OPEN_CARD.getValue().equals(bizType)){
                this.addErrorMessage(dataEntity, ResManager.loadKDString("非开证申请不能关联保证金。", "LetterCreditApplySubmitValidator_6", "tmc-lc-business", new Object[0]));
            }else{
                String checkMsg = LetterCreditHelper.checkContainsSurety(applyBill);
                if(EmptyUtil.isNoEmpty(checkMsg)){
                    this.addErrorMessage(dataEntity, checkMsg);
                }

                // Adds a warning rather than an error, so this result alone lets the user confirm
                // and continue.
                validateAmt(applyBill, dataEntity);

                // 信用证金额*（1+溢短装上限）及各金额字段不得超过最大金额
                if(LetterCreditHelper.getAmount(applyBill).compareTo(Constants.MAX_AMOUNT)>0){
                    this.addErrorMessage(dataEntity,
                            new TmcBizResource().checkAmountMaxValue(ResManager.loadKDString("信用证金额*（1+溢短装上限）。","LetterCreditApplySubmitValidator_11", "tmc-lc-business",new Object[0])));
                }
                // Checks every amount-typed property of the bill type against the same maximum and
                // adds one message per oversized field, named by its display name.
                for (IDataEntityProperty prop : applyBill.getDataEntityType().getProperties()) {
                    if (prop instanceof AmountProp) {
                        if(applyBill.getBigDecimal(prop.getName()).compareTo(Constants.MAX_AMOUNT)>0){
                            this.addErrorMessage(dataEntity,
                                    new TmcBizResource().checkAmountMaxValue(prop.getDisplayName().getLocaleValue()));
                        }
                    }
                }
            }
        }
    }

    /**
     *  改证申请时，申请金额 >= 已到单累计金额
     */
    private void checkAmount(ExtendedDataEntity dataEntity, DynamicObject applyBill) {
        // Sums arrivalamount over all arrival records of the linked letter of credit. Example:
        // arrivals of 300 and 500 give 800; a scaled amount of 750 fails, while 800 passes because
        // equality is allowed. A zero sum never fails.
        DynamicObject[] arrivalInfo = LetterCreditHelper.queryArrivalInfo(applyBill.getDynamicObject("lettercredit"));
        if(EmptyUtil.isNoEmpty(arrivalInfo)){
            BigDecimal arrivalTotal = Arrays.stream(arrivalInfo).map(s -> s.getBigDecimal("arrivalamount")).reduce(BigDecimal.ZERO, BigDecimal::add);
            if(arrivalTotal.compareTo(BigDecimal.ZERO) > 0 && arrivalTotal.compareTo(LetterCreditHelper.getAmount(applyBill)) > 0){
                // The reported arrival total is rounded to 4 decimals with HALF_UP.
                this.addErrorMessage(dataEntity, ResManager.loadKDString("“金额*（1+溢短装上限）”必须大于等于已到单金额%s。",
                                "LetterCreditApplySubmitValidator_5", "tmc-lc-business", new Object[] { arrivalTotal.setScale(4, RoundingMode.HALF_UP) }));
            }
        }
    }

    /**
     * Used for amendment, cancellation and closing applications; lettercredit is read as a string
     * only to test whether it is empty.
     */
    private void checkMustInputInfo(ExtendedDataEntity dataEntity, DynamicObject applyBill){
        // 校验必录字段：申请原因、信用证
        if (EmptyUtil.isEmpty(applyBill.getString("applyreason"))) {
            this.addErrorMessage(dataEntity, ResManager.loadKDString("请填写[申请原因]。",
                    "LetterCreditApplySubmitValidator_1", "tmc-lc-business", new Object[0]));
        }
        if (EmptyUtil.isEmpty(applyBill.getString("lettercredit"))) {
            this.addErrorMessage(dataEntity, ResManager.loadKDString("请填写[信用证号]。",
                    "LetterCreditApplySubmitValidator_2", "tmc-lc-business", new Object[0]));
        }
    }

    /**
     * 本次占用授信金额不得大于信用证金额*（1+溢短装上限）
     */
    private void checkCreditLimit(ExtendedDataEntity dataEntity, DynamicObject applyBill) {
        // Errors when the credit amount is larger than the scaled amount. Example: if getAmount
        // gives 1100, a credit amount of 1200 fails and 1100 passes.
        BigDecimal letterAmount = LetterCreditHelper.getAmount(applyBill);
        BigDecimal creditAmount = applyBill.getBigDecimal("creditamount");//本次占用授信金额
        if (letterAmount.compareTo(creditAmount) < 0) {
            addErrorMessage(dataEntity, LcBusResourceEnum.LetterCreditChangeSaveValidator_9.loadKDString());
        }

        //占用授信额度必录校验
        DynamicObject creditLimit = applyBill.getDynamicObject("creditlimit");
        // The credit amount is required only when a credit limit is selected.
        if (EmptyUtil.isEmpty(creditAmount) && EmptyUtil.isNoEmpty(creditLimit)){
            addErrorMessage(dataEntity, LcBusResourceEnum.LetterCreditSubmitValidator_0.loadKDString());
        }
    }

    /**
     * Runs only when amount, credit limit and margin are all non-empty. The margin is multiplied
     * by LetterCreditHelper.getRate before the credit amount is added. Example: margin 100 at rate
     * 6.5 plus credit 400 gives 1050, which exceeds a scaled amount of 1000 and raises the
     * warning.
     */
    public void validateAmt(DynamicObject bizBill, ExtendedDataEntity dataEntity) {
        if (EmptyUtil.isNoEmpty(bizBill.getBigDecimal("amount"))
                && EmptyUtil.isNoEmpty(bizBill.getDynamicObject("creditlimit"))
                && EmptyUtil.isNoEmpty(bizBill.getBigDecimal("suretymoney"))) {
            BigDecimal creditAmount = bizBill.getBigDecimal("creditamount");
            BigDecimal letterAmount = LetterCreditHelper.getAmount(bizBill);
            if (bizBill.getBigDecimal("suretymoney").multiply(LetterCreditHelper.getRate(bizBill))
                    .add(creditAmount).compareTo(letterAmount) > 0) {
                this.addWarningMessage(dataEntity,
                        ResManager.loadKDString("授信预占金额 + 保证金金额已超出开证申请金额，是否继续？",
                                "LetterCreditApplySubmitValidator_7", "tmc-lc-business", new Object[0]));
            }
        }
    }

}
