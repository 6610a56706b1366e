/*
 * Checks receipt bills on submit. It requires the benefiterother text, leaves the forward-days
 * rule to LetterCreditHelper.checkIsforward, recomputes and stores notarramount, and checks every
 * amount field against a shared cap. Errors are collected per bill with addErrorMessage instead of
 * being thrown, so every check runs for every bill.
 */
package kd.tmc.lc.business.validate.receipt;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.property.AmountProp;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.resource.TmcBizResource;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.helper.LetterCreditHelper;

/**
 * 回单录入提交期校验
 */
public class ReceiptBillSubmitValidator extends AbstractTmcBizOppValidator {
	
	@Override
	public List<String> getSelector() {
		List<String> sic = super.getSelector();
		sic.add("benefiterother");
		sic.add("isforward");
		sic.add("currency");
		sic.add("forwarddays");
		sic.add("benefiter");
		sic.add("notarramount");
		sic.add("totalarramount");
		sic.add("amountscaleupper");
		return sic;
	}

	@Override
	public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject receiptBill = dataEntity.getDataEntity();
			// Only the free-text benefiterother field is tested here; benefiter is listed in the
			// selector but is not checked.
			if(EmptyUtil.isEmpty(receiptBill.getString("benefiterother"))) {
				this.addErrorMessage(dataEntity, ResManager.loadKDString("请填写“开证人”。", "ReceiptBillSubmitValidator_2", "tmc-lc-business", new Object[0]));
			}
			
			boolean forwardDaysMissing = LetterCreditHelper.checkIsforward(receiptBill);
			// A true result from the helper counts as missing forward days and adds the error.
			if(forwardDaysMissing) {
				this.addErrorMessage(dataEntity, ResManager.loadKDString("请填写“远期天数”。", "ReceiptBillSubmitValidator_3", "tmc-lc-business", new Object[0]));
			}
			
			BigDecimal totalPreAmount = receiptBill.getBigDecimal("totalarramount");
			// Uses the same recomputation as on save, e.g. a helper amount of 500 with
			// totalarramount 500 leaves 0. It is written before the cap loop, so that loop sees
			// the new value.
			receiptBill.set("notarramount", LetterCreditHelper.getAmount(receiptBill).subtract(totalPreAmount));
			
			// Every AmountProp on the entity type is compared with Constants.MAX_AMOUNT. Each
			// field above it adds its own message, named by that field's localized display name.
			for (IDataEntityProperty prop : receiptBill.getDataEntityType().getProperties()) {
				if (prop instanceof AmountProp) {
					if (receiptBill.getBigDecimal(prop.getName()).compareTo(Constants.MAX_AMOUNT) > 0) {
						this.addErrorMessage(dataEntity, new TmcBizResource().checkAmountMaxValue(prop.getDisplayName().getLocaleValue()));
					}
				}
			}
		}
	}

}
