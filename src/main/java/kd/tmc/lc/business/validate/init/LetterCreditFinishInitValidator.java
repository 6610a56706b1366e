/*
 * Checks each historical letter-of-credit initialization bill before initialization is finished.
 * The checks cover forward days for forward credits, the credit number against live letters of
 * credit and audited init bills, the scaled amount against a ceiling, the margin fields when the
 * guarantee ways include margin, and each arrival entry number against live arrivals, audited init
 * bills and earlier rows. All failures go through addErrorMessage, so the checks run
 * independently. The selector loads every field and entry column these checks read.
 */
package kd.tmc.lc.business.validate.init;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.GuaranteeWayEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.helper.LetterCreditHelper;

/**
 * @description 信用证历史数据结束初始化校验器
 */
public class LetterCreditFinishInitValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("isforward");
        selector.add("forwarddays");
        selector.add("creditno");
        selector.add("amount");
        selector.add("currency");
        selector.add("amountscaleupper");
        selector.add("guarantee");
        selector.add("promisrate");
        selector.add("suretycur");
        selector.add("suretymoney");
        selector.add("totalsuretymoney");
        selector.add("creditamount");
        selector.add("arrivalentry");
        selector.add("arrivalentry.a_arrivalno");
        selector.add("entry_surety");
        selector.add("entry_surety.suretybill");
        selector.add("entry_surety.suretycurrency");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : extendedDataEntities) {
            DynamicObject letterCreditInit = dataEntity.getDataEntity();
            // 远期打开时，远期天数不能为空
            boolean isForward = letterCreditInit.getBoolean("isforward");
            // Only forward bills need forward days; a bill with isforward off passes with the
            // field blank.
            if(isForward && EmptyUtil.isEmpty(letterCreditInit.getLong("forwarddays"))){
                addErrorMessage(dataEntity, ResManager.loadKDString("远期打开，远期天数不能为空。", "LetterCreditFinishInitValidator_0", "tmc-lc-business", new Object[]{}));
            }
            // 信用证号重复性校验
            String creditNo = letterCreditInit.getString("creditno");
            // A blank credit number skips both uniqueness queries.
            if(EmptyUtil.isNoEmpty(creditNo)){
                QFilter cqFilter = new QFilter("creditno", "=", creditNo);
                //信用证单据里不能有数据
                boolean creditExists = TmcDataServiceHelper.exists("lc_lettercredit", cqFilter.toArray());
                if(creditExists){
                    addErrorMessage(dataEntity, String.format(ResManager.loadKDString("信用证号“%s”已存在数据。", "LetterCreditFinishInitValidator_1", "tmc-lc-business", new Object[]{}), creditNo));
                }
                // 信用证号在已审核的初始化单据中也不能重复
                cqFilter = new QFilter("creditno", "=", creditNo);
                cqFilter.and(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
                creditExists = TmcDataServiceHelper.exists("lc_lettercredit_init", cqFilter.toArray());
                if(creditExists){
                    addErrorMessage(dataEntity, String.format(ResManager.loadKDString("信用证号“%s”有重复数据。", "LetterCreditFinishInitValidator_2", "tmc-lc-business", new Object[]{}), creditNo));
                }
            }

            // The helper's result is compared with Constants.MAX_AMOUNT. Per the message, it
            // stands for amount times (1 + upper overfill percent), so 1000 with a 10% upper limit
            // gives 1100.
            BigDecimal calAmount = LetterCreditHelper.getAmount(letterCreditInit);
            if(calAmount.compareTo(Constants.MAX_AMOUNT)>0){
                addErrorMessage(dataEntity, ResManager.loadKDString("“金额*（1+短溢装上限%）”的计算值应小于或等于9,999,999,999,999.9999。", "LetterCreditFinishInitValidator_3", "tmc-lc-business", new Object[]{}));
            }

            //保证方式
            String guaWay = letterCreditInit.getString("guarantee");
            // The guarantee field holds comma-separated ways, and dropping blank pieces turns
            // "a,,b" into [a, b], so stray commas add no empty entries.
            List<String> guaWayList = Arrays.stream(guaWay.split(",")).filter(r ->EmptyUtil.isNoEmpty(r)).collect(Collectors.toList());

            //当“保证方式”包含“保证金”时
            //“保证金比例（%）”不能为空
            //“保证金币种”不能为空
            //“保证金初始金额”不能为空
            //“保证金累计金额”不能为空
            if(guaWayList.contains(GuaranteeWayEnum.ENSUAMT.getNumberValue())){
                if(
                        EmptyUtil.isEmpty(letterCreditInit.getBigDecimal("promisrate"))
                ){
                    addErrorMessage(dataEntity, ResManager.loadKDString("“保证金比例（%）”不能为空，请检查。", "LetterCreditFinishInitValidator_6", "tmc-lc-business", new Object[]{}));
                }
                if(EmptyUtil.isEmpty(letterCreditInit.get("suretycur"))){
                    addErrorMessage(dataEntity, ResManager.loadKDString("“保证金币种”不能为空，请检查。", "LetterCreditFinishInitValidator_7", "tmc-lc-business", new Object[]{}));
                }
                if(EmptyUtil.isEmpty(letterCreditInit.getBigDecimal("suretymoney"))){
                    addErrorMessage(dataEntity, ResManager.loadKDString("“保证金初始金额”不能为空，请检查。", "LetterCreditFinishInitValidator_8", "tmc-lc-business", new Object[]{}));
                }
                if(EmptyUtil.isEmpty(letterCreditInit.getBigDecimal("totalsuretymoney"))){
                    addErrorMessage(dataEntity, ResManager.loadKDString("“保证金累计金额”不能为空，请检查。", "LetterCreditFinishInitValidator_9", "tmc-lc-business", new Object[]{}));
                }
            }
            //保证方式和保证金的关系校验
            String checkMsg = LetterCreditHelper.checkContainsSurety(letterCreditInit);
            // Any non-empty message the helper returns is added as is; an empty or null result
            // adds nothing.
            if (EmptyUtil.isNoEmpty(checkMsg)) {
                addErrorMessage(dataEntity, checkMsg);
            }

            //到单分录重复性校验
            DynamicObjectCollection arrivalEntryList = letterCreditInit.getDynamicObjectCollection("arrivalentry");
            // An empty or absent arrival entry list skips the whole duplicate check.
            if(!EmptyUtil.isEmpty(arrivalEntryList)){
                // Holds numbers from earlier rows of this bill, so duplicates within the bill are
                // caught without a query.
                Set<String> arrivalNoSet = new HashSet<>(arrivalEntryList.size());
                for (DynamicObject arrivalEntry : arrivalEntryList) {
                    String arrivalNo = arrivalEntry.getString("a_arrivalno");
                    QFilter qFilter = new QFilter("arrivalno", "=", arrivalNo);
                    // 到单编号在到单单据里不能有数据
                    boolean exists = TmcDataServiceHelper.exists("lc_arrival", qFilter.toArray());
                    if(exists){
                        addErrorMessage(dataEntity, String.format(ResManager.loadKDString("到单编号“%s”已存在数据。", "LetterCreditFinishInitValidator_4", "tmc-lc-business", new Object[]{}), arrivalNo));
                        // Stops at the first failing entry, so at most one arrival-number error is
                        // reported per bill and later rows go unchecked.
                        break;
                    }
                    // 到单编号在当前分录及已审核的初始化单据中也不能重复
                    qFilter = new QFilter("arrivalentry.a_arrivalno", "=", arrivalNo);
                    qFilter.and(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
                    exists = TmcDataServiceHelper.exists("lc_lettercredit_init", qFilter.toArray());
                    // If rows 1 and 2 share a number, row 1 passes and enters the set, and row 2
                    // then finds it there and fails.
                    if(arrivalNoSet.contains(arrivalNo) || exists){
                        addErrorMessage(dataEntity, String.format(ResManager.loadKDString("到单编号“%s”有重复数据。", "LetterCreditFinishInitValidator_5", "tmc-lc-business", new Object[]{}), arrivalNo));
                        break;
                    }
                    // A number is added only after both checks pass, so a row is never compared
                    // with itself.
                    arrivalNoSet.add(arrivalNo);
                }
            }

        }
    }

}
