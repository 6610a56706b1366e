/*
 * Checks letter-of-credit bills before an amendment is submitted through bank-enterprise direct
 * connection. Each failed rule adds its own error message rather than stopping the check.
 * getSelector names the four fields that validate reads, and validate then checks each entity in
 * turn. The channel check gates the rest: a bill not on the online channel gets only that one
 * message. An online bill is tested separately for audit status, amendment business type and an
 * empty bank status.
 */
package kd.tmc.lc.business.validate.apply;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.enums.LetterBizTypeEnum;
import kd.tmc.lc.common.enums.TradeChannelEnum;

/**
 * @Description: 信用证改证变更提交银企直联校验
 */
public class LetterCreditChgCommitBeValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Adds to the list returned by the parent instead of building a new one, so the parent's
        // selected fields stay in place.
        List<String> selector = super.getSelector();
        selector.add("tradechannel");
        selector.add("billstatus");
        selector.add("biztype");
        selector.add("bebankstatus");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity extData : dataEntity) {
            DynamicObject lcBill = extData.getDataEntity();
            if (!TradeChannelEnum.ONLINE.getValue().equals(lcBill.getString("tradechannel"))) {
                this.addErrorMessage(extData, ResManager.loadKDString("请选择交易渠道为银企直联的单据。",
                        "LetterCreditChgCommitBeValidator_1", "tmc-lc-business", new Object[0]));
            } else {
                if (!BillStatusEnum.isAudit(lcBill.getString("billstatus"))) {
                    this.addErrorMessage(extData, ResManager.loadKDString("请选择已审核的单据。",
                            "LetterCreditCommitBeValidator_1", "tmc-lc-business", new Object[0]));
                }

                if (!LetterBizTypeEnum.EDIT_CARD.getValue().equals(lcBill.getString("biztype"))) {
                    this.addErrorMessage(extData, ResManager.loadKDString("请选择业务类型为改证的单据。",
                            "LetterCreditChgCommitBeValidator_2", "tmc-lc-business", new Object[0]));
                }

                // Any non-empty bebankstatus counts as already submitted, whether the earlier
                // result was success or failure, so it blocks resubmission.
                if (EmptyUtil.isNoEmpty(lcBill.getString("bebankstatus"))) {
                    this.addErrorMessage(extData, ResManager.loadKDString("单据已提交银企直联，不能重复提交。",
                            "LetterCreditCommitBeValidator_2", "tmc-lc-business", new Object[0]));
                }
            }
        }
    }
}
