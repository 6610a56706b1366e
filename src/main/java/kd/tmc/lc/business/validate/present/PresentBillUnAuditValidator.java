/*
 * Allows un-audit of a presentation bill only when it is audited, its arrivalstatus is
 * present-registered, and it was not created by initialization. The two rules are checked
 * separately, so one bill can get both errors.
 */
package kd.tmc.lc.business.validate.present;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.lc.common.enums.PresentStatusEnum;

/**
 * 交单反审核校验器
 */
public class PresentBillUnAuditValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Loads the status and init-flag fields that validate reads from each bill.
        List<String> sic = super.getSelector();
        sic.add("billstatus");
        sic.add("arrivalstatus");
        sic.add("arrivalno");
        sic.add("isinit");
        return sic;
    }


    @Override
    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : extendedDataEntities) {
            DynamicObject presentBill = dataEntity.getDataEntity();
            String billStatus = presentBill.getString("billstatus");
            String presentStatus = presentBill.getString("arrivalstatus");
            // Both conditions must hold. Example: an audited bill whose arrival status is
            // present-confirmed fails, and so does a registered bill that is not yet audited.
            if (!BillStatusEnum.AUDIT.getValue().equals(billStatus) || !PresentStatusEnum.PRESENT_REGISTER.getValue().equals(presentStatus)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("单据状态应为已审核&交单状态应为交单已登记才能反审核。", "PresentBillUnAuditValidator_0", "tmc-lc-business", new Object[0]));
            }
            // Runs even when the status check above has already failed, so an initialized bill in
            // the wrong state collects two messages.
            if (presentBill.getBoolean("isinit")) {
                addErrorMessage(dataEntity, ResManager.loadKDString("初始化生成的交单单据，不允许反审核。", "PresentBillUnAuditValidator_1", "tmc-lc-business", new Object[0]));
            }
        }

    }
}
