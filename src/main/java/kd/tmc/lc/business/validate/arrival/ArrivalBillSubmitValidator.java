/*
 * Validates an arrival bill on submit and adds one error message for each broken rule on each
 * entity. The rules cover the beneficiary, the linked letter of credit, the transaction code and
 * the fields required by each channel. The letter-of-credit rule queries lc_lettercredit for the
 * stored creditstatus, so each bill with a linked credit costs one query inside the loop.
 */
package kd.tmc.lc.business.validate.arrival;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.enums.ArrivalTypeEnum;
import kd.tmc.lc.common.enums.LetterCreditStatusEnum;
import kd.tmc.lc.common.enums.TradeChannelEnum;
import kd.tmc.lc.common.helper.OnlineServiceHelper;

/**
 * @Descirption 到单提交操作校验
 */
public class ArrivalBillSubmitValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("benefiterother");
        sic.add("lettercredit");
        sic.add("arrivaltype");
        sic.add("trancode");
        sic.add("tradechannel");
        sic.add("arrivalbank");
        sic.add("endpaydate");
        return sic;
    }

    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject arrivalBill = dataEntity.getDataEntity();
            // 受益人
            if (EmptyUtil.isEmpty(arrivalBill.getString("benefiterother"))) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("请填写“受益人”。",
                		"ArrivalBillSubmitValidator_0",  "tmc-lc-business",  new Object[] {}));
            }
            DynamicObject lcBill = arrivalBill.getDynamicObject("lettercredit");
            // 信用证存在在途改证时不允许提交
            if (EmptyUtil.isNoEmpty(lcBill)) {
                // Reads creditstatus from lc_lettercredit by the reference's primary key, so the
                // check uses the stored status. If no row matches, the result is empty and the
                // check is skipped.
                DynamicObject letterCreditDy =
                    QueryServiceHelper.queryOne("lc_lettercredit", "creditstatus", new QFilter[] {new QFilter("id", "=", lcBill.getPkValue())});
                if (EmptyUtil.isNoEmpty(letterCreditDy) && LetterCreditStatusEnum.CHANGE_ING.getValue().equals(letterCreditDy.getString("creditstatus"))) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("存在在途的改证申请单，不允许提交。",
                            "ArrivalBillSubmitValidator_1", "tmc-lc-business", new Object[0]));
                }
            }
            // 来单为信用证时
            if (ArrivalTypeEnum.CREDIT.getValue().equals(arrivalBill.getString("arrivaltype")) && EmptyUtil.isEmpty(lcBill)) {
                // Reached only when the arrival type is CREDIT and no letter of credit is linked;
                // other arrival types may leave the link empty.
                this.addErrorMessage(dataEntity, ResManager.loadKDString("请填写“信用证号”。",
                		"ArrivalBillSubmitValidator_2",  "tmc-lc-business",  new Object[] {}));
            }
            // 交易编码
            String tranCode = arrivalBill.getString("trancode");
            // An empty transaction code skips this check, so the field stays optional.
            if (EmptyUtil.isNoEmpty(tranCode)) {
                // Requires exactly six characters that pass OnlineServiceHelper.isNumeric. For
                // example, "12345" and "1234567" both fail on length alone.
                if (!OnlineServiceHelper.isNumeric(tranCode) || 6 != tranCode.length()) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("交易编码应为6位数字。",
                    		"ArrivalBillSubmitValidator_3",  "tmc-lc-business",  new Object[] {}));
                }
            }
            // 交易渠道为银企直联时，到单银行不能为空
            boolean isOnline = TradeChannelEnum.isOnline(arrivalBill.getString("tradechannel"));
            // Exactly one of the next two rules applies to any bill: online bills need an arrival
            // bank, and all others need a latest payment date.
            if (isOnline && EmptyUtil.isEmpty(arrivalBill.getDynamicObject("arrivalbank"))) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("银企渠道时，到单银行不能为空。",
                		"ArrivalBillSubmitValidator_4",  "tmc-lc-business",  new Object[] {}));
            }
            // 交易渠道非银企直联时，最迟付款日期不能为空
            if (!isOnline && EmptyUtil.isEmpty(arrivalBill.getDate("endpaydate"))) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("线下渠道时，最迟付款日期不能为空。",
                		"ArrivalBillSubmitValidator_5",  "tmc-lc-business",  new Object[] {}));
            }

        }
    }

}
