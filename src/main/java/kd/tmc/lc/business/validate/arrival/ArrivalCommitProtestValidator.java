/*
 * Validates arrival bills before a protest, meaning a refusal to pay, is submitted over the bank
 * direct connection. For each bill, validate checks that it is audited on the online channel,
 * registered, not yet submitted, handled by protest, and covered by a direct-connection setting.
 * Each failed condition adds one error message, and checking does not stop early. getSelector
 * supplies the fields these checks read.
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
 * @Description 到单提交直联
 */
public class ArrivalCommitProtestValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        // Unlike the two payment validators, this list does not load acceptbebankstatus, because
        // no acceptance step is checked here.
        List<String> selector = super.getSelector();
        selector.add("billstatus");
        selector.add("tradechannel");
        selector.add("arrivalstatus");
        selector.add("bebankstatus");
        selector.add("arrivalway");
        selector.add("org");
        selector.add("arrivalbank");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity extData : dataEntity) {
            DynamicObject arrival = extData.getDataEntity();
            if (!BillStatusEnum.isAudit(arrival.getString("billstatus")) || !TradeChannelEnum.ONLINE.getValue().equals(arrival.getString("tradechannel"))){
                addErrorMessage(extData, ResManager.loadKDString("请选择已审核且交易渠道是银企直联的单据。", "ArrivalCommitAcceptValidator_1", "tmc-lc-business", new Object[0]));
            }
            // Protest, like plain payment, is submitted from the registered state rather than the
            // confirmed state.
            if (!ArrivalStatusEnum.isArrivalRegister(arrival.getString("arrivalstatus"))){
                addErrorMessage(extData, ResManager.loadKDString("请选择到单状态为到单已登记的单据。", "ArrivalCommitAcceptValidator_2", "tmc-lc-business", new Object[0]));
            }
            if (EmptyUtil.isNoEmpty(arrival.getString("bebankstatus"))){
                addErrorMessage(extData, ResManager.loadKDString("单据已提交银企直联，不能重复提交。", "ArrivalCommitAcceptValidator_3", "tmc-lc-business", new Object[0]));
            }
            // arrivalway must be protest, so a bill registered for payment or acceptance fails
            // here even if every other check passes.
            if (!ArrivalWayEnum.isProtest(arrival.getString("arrivalway"))){
                addErrorMessage(extData, ResManager.loadKDString("请选择到单处理方式为拒付的单据。", "ArrivalCommitProtestValidator_1", "tmc-lc-business", new Object[0]));
            }
            // An empty lookup result means the bill cannot go over the direct connection; the bill
            // number fills the %s in the message.
            DynamicObject directConnSet = OnlineServiceHelper.getDirectConnSetForArrival(arrival);
            if (EmptyUtil.isEmpty(directConnSet)){
                addErrorMessage(extData, ResManager.loadKDString("单据“%s”不支持提交银企直联。", "ArrivalCommitAcceptValidator_5", "tmc-lc-business", new Object[]{arrival.getString("billno")}));
            }
        }

    }
}
