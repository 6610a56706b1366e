/*
 * Blocks submission of a presentation bill whose benefiterother field is empty, adding one error
 * for each bill that fails.
 */
package kd.tmc.lc.business.validate.present;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 交单提交校验器
 */
public class PresentBillSubmitValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        // Adds benefiterother to the loaded fields so that validate can read it from each bill.
        List<String> sic = super.getSelector();
        sic.add("benefiterother");
        return sic;
    }


    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject presentBill = dataEntity.getDataEntity();
            // Each bill is judged on its own, so one failing bill does not stop the others from
            // being checked.
            if (EmptyUtil.isEmpty(presentBill.getString("benefiterother"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("请填写“开证人”。", "PresentBillSubmitValidator_0", "tmc-lc-business", new Object[0]));
            }
        }
    }
}
