/*
 * Validates arrival bills before their acceptance is submitted to bank-enterprise direct
 * connection. validate runs five independent checks on each entity, and each adds its own message,
 * so failures accumulate instead of stopping the check. The checks require an audited online bill,
 * a registered arrival status, no earlier acceptance submission, acceptance as the arrival way,
 * and a direct-connection setting found by OnlineServiceHelper.
 */
package kd.tmc.lc.business.validate.arrival;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.enums.ArrivalStatusEnum;
import kd.tmc.lc.common.enums.ArrivalWayEnum;
import kd.tmc.lc.common.enums.TradeChannelEnum;
import kd.tmc.lc.common.helper.OnlineServiceHelper;

/**
 * @Descirption 到单提交承兑操作校验
 */
public class ArrivalCommitAcceptValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Extends the parent's selector list rather than replacing it.
        List<String> selector = super.getSelector();
        selector.add("billstatus");
        selector.add("tradechannel");
        selector.add("arrivalstatus");
        selector.add("acceptbebankstatus");
        selector.add("arrivalway");
        selector.add("org");
        selector.add("arrivalbank");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {

        for (ExtendedDataEntity extData : dataEntity) {
            DynamicObject arrival = extData.getDataEntity();
            // Audit status and online channel share one message, which is added once whether one
            // or both of them fail.
            if (!BillStatusEnum.isAudit(arrival.getString("billstatus"))
                || !TradeChannelEnum.ONLINE.getValue().equals(arrival.getString("tradechannel"))) {
                this.addErrorMessage(extData,
                    ResManager.loadKDString("请选择已审核且交易渠道是银企直联的单据。",
                        "ArrivalCommitAcceptValidator_1",
                        "tmc-lc-business", new Object[0]));
            }
            if (!ArrivalStatusEnum.isArrivalRegister(arrival.getString("arrivalstatus"))) {
                this.addErrorMessage(extData, ResManager.loadKDString("请选择到单状态为到单已登记的单据。",
                    "ArrivalCommitAcceptValidator_2", "tmc-lc-business", new Object[0]));
            }
            // Any non-empty acceptance status, including a failure, counts as already submitted.
            if (EmptyUtil.isNoEmpty(arrival.getString("acceptbebankstatus"))) {
                this.addErrorMessage(extData, ResManager.loadKDString("单据已提交银企直联，不能重复提交。",
                    "ArrivalCommitAcceptValidator_3", "tmc-lc-business", new Object[0]));
            }
            if (!ArrivalWayEnum.isAccept(arrival.getString("arrivalway"))) {
                this.addErrorMessage(extData, ResManager.loadKDString("请选择到单处理方式为承兑的单据。",
                    "ArrivalCommitAcceptValidator_4","tmc-lc-business", new Object[0]));
            }

            // Looked up even when earlier checks failed. An empty result means the bill is not
            // supported for direct-connection submission, and the message inserts the bill number
            // into its %s placeholder.
            DynamicObject directConnSet = OnlineServiceHelper.getDirectConnSetForArrival(arrival);
            if (EmptyUtil.isEmpty(directConnSet)) {
                this.addErrorMessage(extData, ResManager.loadKDString("单据“%s”不支持提交银企直联。",
                    "ArrivalCommitAcceptValidator_5","tmc-lc-business", new Object[] {
                        arrival.getString("billno")
                    }));
            }
        }
    }
}
