/*
 * Validates an arrival bill before un-audit and adds an error message for each failed rule without
 * stopping at the first. validate first checks the general rules for every bill, which are the
 * status and the init flag. It then hands the entity to validateOnlineScene, which applies only to
 * the online channel. That method branches on opetype and examines the direct-connection status of
 * the accept, payment or protest step. A bill may collect messages from both stages.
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
import kd.tmc.lc.common.enums.TradeChannelEnum;

/**
 * @Descirption 到单反审核操作校验
 */
public class ArrivalBillUnAuditValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("billstatus");
        sic.add("arrivalstatus");
        sic.add("arrivalno");
        sic.add("isinit");
        sic.add("tradechannel");
        sic.add("opetype");
        sic.add("acceptbebankstatus");
        sic.add("bebankstatus");
        return sic;
    }

    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject arrivalBill = dataEntity.getDataEntity();
            // 单据状态为已审核，到单状态为到单已登记
            String billStatus = arrivalBill.getString("billstatus");
            String arrivalStatus = arrivalBill.getString("arrivalstatus");
            // Uses exact equality with AUDIT rather than BillStatusEnum.isAudit, and both
            // conditions must hold, so an audited bill whose arrival status is anything other than
            // ARRIVAL_REGISTER still fails.
            if (!BillStatusEnum.AUDIT.getValue().equals(billStatus)
                || !ArrivalStatusEnum.ARRIVAL_REGISTER.getValue().equals(arrivalStatus)) {
                this.addErrorMessage(dataEntity,
                    ResManager.loadKDString("单据状态应为已审核&到单状态应为到单已登记才能反审核。",
                    		"ArrivalBillUnAuditValidator_0",  "tmc-lc-business",  new Object[] {}));
            }
            // 初始化生成的到单单据不允许反审核
            if (arrivalBill.getBoolean("isinit")) {
                this.addErrorMessage(dataEntity,
                    ResManager.loadKDString("初始化生成的到单单据，不允许反审核。",
                    		"ArrivalBillUnAuditValidator_1",  "tmc-lc-business",  new Object[] {}));
            }
            // 交易渠道为银企直联时，特殊场景校验
            validateOnlineScene(dataEntity, arrivalBill);

        }
    }

    /**
     * Returns without checks for any channel other than ONLINE. For online bills, an empty status
     * on the relevant step passes because nothing has been submitted yet, and TF passes as a
     * failed transaction. Other values block the un-audit.
     */
    private void validateOnlineScene(ExtendedDataEntity extData, DynamicObject arrivalBill) {
        if (!TradeChannelEnum.ONLINE.getValue().equals(arrivalBill.getString("tradechannel"))) {
            return;
        }

        String opeType = arrivalBill.getString("opetype");
        String beStat = arrivalBill.getString("bebankstatus");
        // 按操作类型校验承兑失败、付款失败、拒付失败
        switch (opeType) {
            // For the accept operation type only acceptbebankstatus matters: an empty value or TF
            // passes, and any other status fails.
            case "accept":
                String acceptBeStat = arrivalBill.getString("acceptbebankstatus");
                if (EmptyUtil.isNoEmpty(acceptBeStat) && !BeBillStatusEnum.TF.getValue().equals(acceptBeStat)) {
                    this.addErrorMessage(extData,
                        ResManager.loadKDString("请选择承兑失败的单据进行反审核。",
                        		"ArrivalBillUnAuditValidator_2",  "tmc-lc-business",  new Object[] {}));
                }
                break;
            case "payment":
                // A successful acceptance (TS) always blocks. The payment status in bebankstatus
                // is checked only when no acceptance status exists. For example, an empty
                // acceptance with bebankstatus TF passes, and an acceptance of TF passes both
                // tests whatever bebankstatus holds.
                String acceptBeStat1 = arrivalBill.getString("acceptbebankstatus");
                if (BeBillStatusEnum.TS.getValue().equals(acceptBeStat1)) {
                    this.addErrorMessage(extData,
                        ResManager.loadKDString("单据已承兑成功，不允许反审核。",
                        		"ArrivalBillUnAuditValidator_3",  "tmc-lc-business",  new Object[] {}));
                }
                if (EmptyUtil.isEmpty(acceptBeStat1) && EmptyUtil.isNoEmpty(beStat)
                    && !BeBillStatusEnum.TF.getValue().equals(beStat)) {
                    this.addErrorMessage(extData,
                        ResManager.loadKDString("请选择付款失败的单据进行反审核。",
                        		"ArrivalBillUnAuditValidator_4",  "tmc-lc-business",  new Object[] {}));
                }
                break;
            case "protest":
                // For protest, the shared bebankstatus must be empty or TF.
                if (EmptyUtil.isNoEmpty(beStat) && !BeBillStatusEnum.TF.getValue().equals(beStat)) {
                    this.addErrorMessage(extData,
                        ResManager.loadKDString("请选择拒付失败的单据进行反审核。",
                        		"ArrivalBillUnAuditValidator_5",  "tmc-lc-business",  new Object[] {}));
                }
                break;
            // Any other opetype gets no extra check.
            default:
                break;
        }
    }

}
