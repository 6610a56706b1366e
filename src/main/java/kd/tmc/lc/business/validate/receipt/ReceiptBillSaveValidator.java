/*
 * Checks receipt bills on save: an audited bill must have a non-zero amount, notarramount is
 * recomputed and written back onto the bill, and every amount field is compared against a shared
 * cap. getSelector lists the fields that validate reads. Each problem is recorded with
 * addErrorMessage instead of being thrown, so one bill can collect several messages and the loop
 * still goes on to the next bill.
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
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.resource.TmcBizResource;
import kd.tmc.lc.common.helper.LetterCreditHelper;

/**
 * 回单录入保存期校验
 */
public class ReceiptBillSaveValidator extends AbstractTmcBizOppValidator {

	@Override
	public List<String> getSelector() {
		List<String> sic = super.getSelector();
		sic.add("amount");
		sic.add("currency");
		sic.add("billstatus");
		sic.add("notarramount");
		sic.add("totalarramount");
		sic.add("amountscaleupper");
		sic.add("isinit");
		return sic;
	}

	@Override
	public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject receiptBill = dataEntity.getDataEntity();
			BigDecimal amount = receiptBill.getBigDecimal("amount");
			String billStatus = receiptBill.getString("billstatus");
			// The zero-amount rule applies only when the status equals the audit value; a bill in
			// any other status can be saved with a zero amount.
			if(BillStatusEnum.AUDIT.getValue().equals(billStatus) && BigDecimal.ZERO.compareTo(amount) == 0) {
				this.addErrorMessage(dataEntity, ResManager.loadKDString("请填写“金额”。", "ReceiptBillSaveValidator_0", "tmc-lc-business", new Object[0]));
			}
			
			BigDecimal totalPreAmount = receiptBill.getBigDecimal("totalarramount");
			// Recomputed on every save as the helper amount minus the accumulated total, e.g. 1000
			// − 300 gives 700. This runs even when the error above was already added.
			receiptBill.set("notarramount", LetterCreditHelper.getAmount(receiptBill).subtract(totalPreAmount));
			
			// This loop runs after the recomputation, so the new notarramount is checked against
			// the cap along with every other amount property.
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
