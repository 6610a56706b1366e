/*
 * Validates arrival bills before submission over the bank direct connection and serves two
 * operations, chosen by the OPERATE_NUMBER option variable. validate first applies three shared
 * checks to every bill: it must be audited on the online channel, not yet submitted, and covered
 * by a direct-connection setting. It then branches. For acptpay it requires acceptance handling,
 * confirmed arrival and a successful acceptance submission; for any other operation it requires
 * registered arrival and payment handling. Each failing condition adds its own error message, so
 * one bill may report several. getSelector supplies the fields these checks read.
 */
package kd.tmc.lc.business.validate.arrival;

import java.util.List;
import java.util.Map;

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

/**
 * @Description 到单提交直联
 */
public class ArrivalCommitPayValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        // acceptbebankstatus is needed only by the acptpay branch, but it is loaded for both
        // operations because this list does not depend on the operation.
        List<String> selector = super.getSelector();
        selector.add("billstatus");
        selector.add("tradechannel");
        selector.add("arrivalstatus");
        selector.add("bebankstatus");
        selector.add("arrivalway");
        selector.add("org");
        selector.add("arrivalbank");
        selector.add("acceptbebankstatus");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity extData : dataEntity) {
            DynamicObject arrival = extData.getDataEntity();
            // Constant-first equals makes an empty tradechannel fail this check instead of
            // throwing.
            if (!BillStatusEnum.isAudit(arrival.getString("billstatus")) || !TradeChannelEnum.ONLINE.getValue().equals(arrival.getString("tradechannel"))){
                addErrorMessage(extData, ResManager.loadKDString("请选择已审核且交易渠道是银企直联的单据。", "ArrivalCommitAcceptValidator_1", "tmc-lc-business", new Object[0]));
            }
            // A non-empty bebankstatus marks an earlier submission, so the bill is rejected for
            // either operation.
            if (EmptyUtil.isNoEmpty(arrival.getString("bebankstatus"))){
                addErrorMessage(extData, ResManager.loadKDString("单据已提交银企直联，不能重复提交。", "ArrivalCommitAcceptValidator_3", "tmc-lc-business", new Object[0]));
            }
            DynamicObject directConnSet = OnlineServiceHelper.getDirectConnSetForArrival(arrival);
            if (EmptyUtil.isEmpty(directConnSet)){
                addErrorMessage(extData, ResManager.loadKDString("单据“%s”不支持提交银企直联。", "ArrivalCommitAcceptValidator_5", "tmc-lc-business", new Object[]{arrival.getString("billno")}));
            }
            // The option variables belong to the operation rather than to the bill, so every bill
            // in the batch takes the same branch.
            Map<String, String> opMap = this.getOption().getVariables();
            // Because the constant is the receiver of equals, a missing OPERATE_NUMBER gives null
            // here and the bill falls into the payment branch.
            if ("acptpay".equals(opMap.get("OPERATE_NUMBER"))) {
                // These three checks match ArrivalCommitAcptPayValidator condition for condition
                // and use the same message keys.
                if (!ArrivalWayEnum.isAccept(arrival.getString("arrivalway"))) {
                    addErrorMessage(extData, ResManager.loadKDString("请选择到单处理方式为承兑的单据。", "ArrivalCommitAcceptValidator_4", "tmc-lc-business", new Object[0]));
                }
                if (!ArrivalStatusEnum.isArrivalConfirm(arrival.getString("arrivalstatus"))){
                    addErrorMessage(extData, ResManager.loadKDString("请选择到单状态为到单已确认的单据。", "ArrivalCommitAcptPayValidator_1", "tmc-lc-business", new Object[0]));
                }
                if (!BeBillStatusEnum.isTS(arrival.getString("acceptbebankstatus"))){
                    addErrorMessage(extData, ResManager.loadKDString("请选择承兑直联提交状态为交易成功的单据。", "ArrivalCommitAcptPayValidator_2", "tmc-lc-business", new Object[0]));
                }
            }else {
                // Plain payment is submitted from the registered state, while the acceptance
                // payment branch above requires the confirmed state.
                if (!ArrivalStatusEnum.isArrivalRegister(arrival.getString("arrivalstatus"))){
                    addErrorMessage(extData, ResManager.loadKDString("请选择到单状态为到单已登记的单据。", "ArrivalCommitAcceptValidator_2", "tmc-lc-business", new Object[0]));
                }
                if (!ArrivalWayEnum.isPayment(arrival.getString("arrivalway"))){
                    addErrorMessage(extData, ResManager.loadKDString("请选择到单处理方式为付款的单据。", "ArrivalCommitPayValidator_1", "tmc-lc-business", new Object[0]));
                }

            }
        }

    }
}
