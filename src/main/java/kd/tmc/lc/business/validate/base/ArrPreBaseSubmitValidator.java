/*
 * Checks, on submit, that a bill has the fields its arrival type requires, and adds one error per
 * blank field instead of throwing. The selector loads the fields that validate reads. validate
 * picks a set of required keys from the arrival type and hands them to validateMustInput, which
 * tests each key with isValNull and builds the message from that property's display name.
 */
package kd.tmc.lc.business.validate.base;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.enums.ArrivalTypeEnum;

public class ArrPreBaseSubmitValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        // Extends the parent's field list so these properties are loaded before validate reads
        // them.
        List<String> selector = super.getSelector();
        selector.add("arrivaltype");
        selector.add("lettercredit");
        selector.add("currency");
        selector.add("amount");
        selector.add("credittype");
        selector.add("forwarddays");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            String arrivalType = (String) dataEntity.getValue("arrivaltype");
            // Calling equals on the constant keeps a null arrival type from throwing; a null or
            // unmatched type fits neither branch and adds no errors.
            if (ArrivalTypeEnum.CREDIT.getValue().equals(arrivalType)) {
                validateMustInput(dataEntity, "lettercredit","currency","amount","credittype");
            }
            if (ArrivalTypeEnum.DA.getValue().equals(arrivalType)) {
                validateMustInput(dataEntity, "forwarddays");
            }
        }
    }

    /**
     * 校验电子到单必填字段
     */
    private void validateMustInput(ExtendedDataEntity dataEntity, String... columnKeys){
        //校验电子到单字段
        for (String columnKey : columnKeys) {
            // Each blank field adds its own message, so a CREDIT bill missing two fields gets two
            // errors.
            if (isValNull(dataEntity, columnKey)) {
                // The display name is looked up from the entity type's property with the same key,
                // so every key passed in must be a property of that entity.
                this.addErrorMessage(dataEntity, ResManager.loadResFormat(ResManager.loadKDString("请填写“%s”。", "ArrPreBaseSubmitValidator_1", "tmc-lc-business", new Object[0]), "ArrPreBaseSubmitValidator_0", "tmc-lc-business", new Object[]{((IDataEntityProperty)dataEntity.getDataEntity().getDataEntityType().getProperties().get(columnKey)).getDisplayName()}));
            }
        }
    }

    /**
     * 判断是否为空
     */
    private boolean isValNull(ExtendedDataEntity dataEntity, String columnKey) {
        Object value = dataEntity.getValue(columnKey);
        return EmptyUtil.isEmpty(value);
    }

}
