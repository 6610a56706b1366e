/*
 * Decides whether an audited letter-of-credit business application may be unaudited. For every
 * type, the linked letter of credit must be registered or cancelled, unless
 * LetterCreditHelper.isOnlineChgAllowUnaudit allows an exception. An amendment must also be the
 * latest recorded change, have no saved or submitted application on the same letter of credit,
 * have no arrivals and meet the online-channel rule. Its pre-amendment letter-of-credit snapshot
 * must also still pass the credit-limit service. A cancellation needs the cancelled status, and a
 * closing application can never be unaudited.
 */
package kd.tmc.lc.business.validate.apply;

import java.math.RoundingMode;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.BillChangeHistoryHelper;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.model.CreditLimitF7ResBean;
import kd.tmc.fbp.common.model.CreditLimitUseBean;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.enums.LetterBizTypeEnum;
import kd.tmc.lc.common.enums.LetterCreditStatusEnum;
import kd.tmc.lc.common.enums.TradeChannelEnum;
import kd.tmc.lc.common.helper.LetterCreditHelper;

/**
 * @Description 信用证业务申请单·反审核校验器
 */
public class LetterCreditApplyUnAuditValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Adds the status, bill number and bank-channel fields that the checks below read from the
        // application.
        List<String> selector = super.getSelector();
        selector.add("biztype");
        selector.add("billstatus");
        selector.add("billno");
        selector.add("tradechannel");
        selector.add("bebankstatus");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntities) {

            DynamicObject applyBill = dataEntity.getDataEntity();
            String bizType = applyBill.getString("biztype");
            DynamicObject letterCredit = applyBill.getDynamicObject("lettercredit");
            // Blocks any type unless the letter of credit is registered or cancelled, or the
            // online exception from LetterCreditHelper.isOnlineChgAllowUnaudit applies.
            if(EmptyUtil.isNoEmpty(letterCredit) && !LetterCreditStatusEnum.DONE_REGISTER.getValue().equals(letterCredit.getString("creditstatus"))
                && !LetterCreditStatusEnum.DONE_REPEAL.getValue().equals(letterCredit.getString("creditstatus")) && !LetterCreditHelper.isOnlineChgAllowUnaudit(applyBill)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("信用证状态非已登记，不能反审核。", "LetterCreditApplyUnAuditValidator_5", "tmc-lc-business", new Object[0]));
            }
            if(LetterBizTypeEnum.EDIT_CARD.getValue().equals(bizType)){
                // Fetches the last lc_lettercredit change-history record tied to this application
                // id. An empty result means this is not the latest amendment, unless the online
                // exception applies. The record is reused for the credit-limit check below.
                DynamicObject history = BillChangeHistoryHelper.getLastChangeHistoryByApplyId((Long) applyBill.getPkValue(), "lc_lettercredit");
                if(EmptyUtil.isEmpty(history) && !LetterCreditHelper.isOnlineChgAllowUnaudit(applyBill)){
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("不是最后改证申请,不允许反审核。", "LetterCreditApplyUnAuditValidator_1", "tmc-lc-business", new Object[0]));
                }
                // Any saved or submitted application of any business type on the same letter of
                // credit blocks unauditing; only the first bill number found is reported.
                QFilter qFilter = new QFilter("billstatus", "in", new String[]{BillStatusEnum.SAVE.getValue(), BillStatusEnum.SUBMIT.getValue()});
                qFilter.and("lettercredit", "=", letterCredit.getPkValue());
                DynamicObjectCollection submitApply = QueryServiceHelper.query("lc_bizapply", "billno", qFilter.toArray());
                if(EmptyUtil.isNoEmpty(submitApply)){
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("存在在途的改证申请[%s],不允许反审核。", "LetterCreditApplyUnAuditValidator_4", "tmc-lc-business", new Object[]{submitApply.get(0).getString("billno")}));
                }
                // An amendment cannot be unaudited once the letter of credit has arrival records.
                boolean haveArrival = LetterCreditHelper.isHaveArrival(letterCredit);
                if(haveArrival) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("信用证已经存在到单信息，不允许反审核改证申请单。",
                            "LetterCreditApplyUnAuditValidator_3", "tmc-lc-business", new Object[0]));
                }
                // Online-channel amendments pass only when isOnlineChgAllowUnaudit allows it; the
                // message describes this as an empty or failed bank status.
                if(TradeChannelEnum.isOnline(applyBill.getString("tradechannel")) && !LetterCreditHelper.isOnlineChgAllowUnaudit(applyBill)) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("只有改证提交银企状态为空或者交易失败才允许反审核。",
                            "LetterCreditApplyUnAuditValidator_7", "tmc-lc-business", new Object[0]));
                }
                if (EmptyUtil.isNoEmpty(history)) {
                    // Deserializes the letter-of-credit snapshot stored in the history and sends
                    // it to the credit-limit check.
                    DynamicObject oldCreditObj = BillChangeHistoryHelper.deserializeBillInfo(history);
                    checkCreditLimit(dataEntity, oldCreditObj);
                }

            }else if(LetterBizTypeEnum.REPEAL_CARD.getValue().equals(bizType) && !LetterCreditStatusEnum.DONE_REPEAL.getValue().equals(letterCredit.getString("creditstatus"))) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("信用证状态应为已撤证。", "LetterCreditApplyUnAuditValidator_6", "tmc-lc-business", new Object[]{LetterBizTypeEnum.REPEAL_CARD.getName()}));
            }else if(LetterBizTypeEnum.CLOSE_CARD.getValue().equals(bizType)) {
                // Closing applications always get this error, whatever their status.
                addErrorMessage(dataEntity, ResManager.loadKDString("%s的业务申请，不允许再做反审核。", "LetterCreditApplyUnAuditValidator_2", "tmc-lc-business", new Object[]{LetterBizTypeEnum.CLOSE_CARD.getName()}));
            }
        }
    }

    /**
     * Builds a CreditLimitUseBean from the given letter of credit and asks
     * CreditLimitServiceHelper to validate it. Returns without a check when there is no snapshot,
     * no credit limit or no credit amount.
     */
    private void checkCreditLimit(ExtendedDataEntity dataEntity, DynamicObject letterCredit){
        if (EmptyUtil.isEmpty(letterCredit)) return;
        DynamicObject creditLimit = letterCredit.getDynamicObject("creditlimit");
        if (EmptyUtil.isEmpty(creditLimit) || EmptyUtil.isEmpty(letterCredit.getBigDecimal("creditamount"))) return;
        CreditLimitUseBean bean = new CreditLimitUseBean();
        bean.setSourceType(letterCredit.getDynamicObjectType().getName());
        bean.setPkId(letterCredit.getLong("id"));
        DynamicObject creditType = letterCredit.getDynamicObject("credittype");
        DynamicObject applyOrg = letterCredit.getDynamicObject("org");
        bean.setSourceBillId(EmptyUtil.isEmpty(letterCredit) ? null : letterCredit.getLong("id"));
        DynamicObject limitType = creditType.getDynamicObject("creditlimittype");
        if(EmptyUtil.isNoEmpty(limitType)){
            bean.setCreditTypeId(limitType.getLong("id"));
        }
        bean.setOrgId(applyOrg.getLong("id"));
        bean.setCurrencyId(letterCredit.getDynamicObject("currency").getLong("id"));
        bean.setCreditLimitId(creditLimit.getLong("id"));
        bean.setBizAmt(LetterCreditHelper.getAmount(letterCredit));
        // The ratio is the credit amount as a percentage of the scaled amount, at 10 decimals with
        // HALF_UP. Example: credit 600 against 1000 gives 60.0000000000. The division needs a
        // non-zero bizAmt.
        bean.setCreditRatio(letterCredit.getBigDecimal("creditamount").multiply(Constants.ONE_HUNDRED).divide(bean.getBizAmt(), 10, RoundingMode.HALF_UP));
        // When the service reports failure, its own message becomes the error text.
        CreditLimitF7ResBean result = CreditLimitServiceHelper.validataCreditLimitAmt(bean);
        if (!result.getSuccess()) {
            addErrorMessage(dataEntity, result.getMsg());
        }
    }

}
