/*
 * Validates arrival bills before they are sent over the bank direct connection for acceptance
 * payment. getSelector lists the fields the framework must load, and validate reads those fields
 * on each bill. Every condition that fails adds its own error message, and checking does not stop
 * at the first failure. A bill passes only if all of these hold: it is audited, it uses the online
 * trade channel, it has no bank submission status yet, it is handled by acceptance, it is
 * arrival-confirmed, its acceptance submission succeeded, and a direct-connection setting covers
 * it.
 */
package kd.tmc.lc.business.validate.arrival;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BeBillStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.enums.ArrivalStatusEnum;
import kd.tmc.lc.common.enums.ArrivalWayEnum;
import kd.tmc.lc.common.enums.TradeChannelEnum;
import kd.tmc.lc.common.helper.OnlineServiceHelper;

public class ArrivalCommitAcptPayValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        // Adds to the base selector list, since a field left out here is not loaded for validate
        // to read. org and arrivalbank are not read directly below; they reach OnlineServiceHelper
        // inside the arrival object.
        List<String> selector = super.getSelector();
        selector.add("billstatus");
        selector.add("tradechannel");
        selector.add("bebankstatus");
        selector.add("arrivalway");
        selector.add("arrivalstatus");
        selector.add("acceptbebankstatus");
        selector.add("org");
        selector.add("arrivalbank");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity extData : dataEntity) {
            DynamicObject arrival = extData.getDataEntity();
            // The constant is the receiver of equals, so an empty tradechannel yields false and
            // this error rather than a null pointer failure.
            if (!BillStatusEnum.isAudit(arrival.getString("billstatus")) || !TradeChannelEnum.ONLINE.getValue().equals(arrival.getString("tradechannel"))){
                addErrorMessage(extData, ResManager.loadKDString("请选择已审核且交易渠道是银企直联的单据。", "ArrivalCommitAcceptValidator_1", "tmc-lc-business", new Object[0]));
            }
            // Any non-empty bebankstatus means the bill was already submitted, so a second
            // submission is refused.
            if (EmptyUtil.isNoEmpty(arrival.getString("bebankstatus"))){
                addErrorMessage(extData, ResManager.loadKDString("单据已提交银企直联，不能重复提交。", "ArrivalCommitAcceptValidator_3", "tmc-lc-business", new Object[0]));
            }
            if (!ArrivalWayEnum.isAccept(arrival.getString("arrivalway"))) {
                addErrorMessage(extData, ResManager.loadKDString("请选择到单处理方式为承兑的单据。", "ArrivalCommitAcceptValidator_4", "tmc-lc-business", new Object[0]));
            }
            if (!ArrivalStatusEnum.isArrivalConfirm(arrival.getString("arrivalstatus"))){
                addErrorMessage(extData, ResManager.loadKDString("请选择到单状态为到单已确认的单据。", "ArrivalCommitAcptPayValidator_1", "tmc-lc-business", new Object[0]));
            }
            // The earlier acceptance submission is tracked in acceptbebankstatus, separately from
            // bebankstatus, and it must show transaction success.
            if (!BeBillStatusEnum.isTS(arrival.getString("acceptbebankstatus"))){
                addErrorMessage(extData, ResManager.loadKDString("请选择承兑直联提交状态为交易成功的单据。", "ArrivalCommitAcptPayValidator_2", "tmc-lc-business", new Object[0]));
            }
            // This lookup runs even when earlier checks failed, so a bill can collect this message
            // alongside others. An empty result means no direct-connection setting covers this
            // arrival.
            DynamicObject directConnSet = OnlineServiceHelper.getDirectConnSetForArrival(arrival);
            if (EmptyUtil.isEmpty(directConnSet)){
                addErrorMessage(extData, ResManager.loadKDString("单据“%s”不支持提交银企直联。", "ArrivalCommitAcceptValidator_5", "tmc-lc-business", new Object[]{arrival.getString("billno")}));
            }
        }

    }
}
