/*
 * Stops an operation on a letter credit bill from the online channel unless its bank status equals
 * BeBillStatusEnum.TS. The current operation's name is put into the error text, so one validator
 * can serve several operations.
 */
package kd.tmc.lc.business.validate.lettercredit;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BeBillStatusEnum;
import kd.tmc.lc.common.enums.TradeChannelEnum;

/**
 * @description: 信用证银企互联交易校验器
 *
 */
public class LetterCreditOnlineTradeValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selectors = super.getSelector();
        selectors.add("tradechannel");
        selectors.add("bebankstatus");
        return selectors;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        String operationName = this.getOperationName();
        for (ExtendedDataEntity data : dataEntity) {
            DynamicObject letterCredit = data.getDataEntity();
            // All three conditions must hold to raise the error. Other entity types, and letter
            // credits on a different channel, pass without any check.
            if ("lc_lettercredit".equals(letterCredit.getDynamicObjectType().getName())
                    && TradeChannelEnum.ONLINE.getValue().equals(letterCredit.getString("tradechannel"))
                    && !BeBillStatusEnum.TS.getValue().equals(letterCredit.getString("bebankstatus"))) {
                String msg = ResManager.loadKDString("交易渠道为银企互联时，只有“直联提交状态”为成功的才能操作“%s”。", "LetterCreditOnlineTradeValidator_1", "tmc-lc-business", operationName);
                this.addErrorMessage(data, msg);
            }
        }
    }
}
