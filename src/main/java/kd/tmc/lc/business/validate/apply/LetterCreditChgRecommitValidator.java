/*
 * Checks amendment bills before they are resubmitted to bank-enterprise direct connection after a
 * failed transaction. validate runs three independent checks on each entity, and each adds its own
 * error message. One bill can therefore collect up to three messages: audited status, amendment
 * business type, and an online channel whose direct-connection status is the failed value TF.
 */
package kd.tmc.lc.business.validate.apply;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BeBillStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.lc.common.enums.LetterBizTypeEnum;
import kd.tmc.lc.common.enums.TradeChannelEnum;

/**
 * @Description: 信用证改证变更重新提交交易
 */
public class LetterCreditChgRecommitValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("tradechannel");
        selector.add("bebankstatus");
        selector.add("billstatus");
        selector.add("biztype");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity extData : dataEntity) {
            DynamicObject lcDyn = extData.getDataEntity();
            if (!BillStatusEnum.isAudit(lcDyn.getString("billstatus"))) {
                addErrorMessage(extData,
                    ResManager.loadKDString("请选择已审核的单据。", "LetterCreditCommitBeValidator_1",
                        "tmc-lc-business", new Object[0]));
            }
            if (!LetterBizTypeEnum.EDIT_CARD.getValue().equals(lcDyn.getString("biztype"))) {
                addErrorMessage(extData,
                    ResManager.loadKDString("请选择业务类型为改证的单据。", "LetterCreditChgCommitBeValidator_2",
                        "tmc-lc-business", new Object[0]));
            }
            // Fails unless both conditions hold. For example, an online bill with an empty
            // bebankstatus gets the error, and so does an offline bill with bebankstatus TF,
            // because resubmission is only for online bills whose last transaction failed.
            if (!TradeChannelEnum.isOnline(lcDyn.getString("tradechannel"))
                || !BeBillStatusEnum.TF.getValue().equals(lcDyn.getString("bebankstatus"))) {
                addErrorMessage(extData, ResManager.loadKDString("请选择交易渠道为银企直联且直联提交状态为交易失败的单据。", "LetterCreditChgRecommitValidator_1",
                    "tmc-lc-business", new Object[0]));
            }

        }
    }
}
