/*
 * Runs when a letter-of-credit application bill is audited and applies the bill's business type to
 * the linked letter of credit. For an edit-card bill that is not on an online trade channel,
 * process hands the bill to LetterCreditChangeService. Repeal-card and close-card bills go through
 * setLetterCreditStatus, which reloads the letter of credit, releases its backing credit and
 * guarantee occupation, stamps the matching date and saves it. getSelector widens the loaded
 * fields to every saveable property of lc_bizapply plus the fee, entry and guarantee fields. Other
 * business types pass through unchanged.
 */
package kd.tmc.lc.business.opservice.apply;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.enums.LetterBizTypeEnum;
import kd.tmc.lc.common.enums.LetterCreditStatusEnum;
import kd.tmc.lc.common.enums.TradeChannelEnum;
import kd.tmc.lc.common.helper.LetterCreditHelper;
import kd.tmc.lc.common.service.LetterCreditChangeService;

public class LetterCreditApplyAuditService extends AbstractTmcBizOppService {
	@Override
	public List<String> getSelector() {
		final List<String> sic = super.getSelector();
		setSelectorByEntity(sic);
		sic.add("feedetail");
		sic.add("applydate");
		sic.add("entrys");
		sic.add("tradechannel");
		sic.add("gcontract");
		sic.add("gamount");
		sic.add("gratio");
		sic.add("gcomment");
		sic.add("gexchrate");
		return sic;
	}
	/**
	 * @Description: 获取实体下所有不在不保存字段列表中且不以_id结尾的字段
	 */
	private void setSelectorByEntity(List<String> sic) {
		// A blank lc_bizapply object is built only to read its metadata, and its property list
		// decides which field names are selected.
		final DynamicObject entityObj = TmcDataServiceHelper.newDynamicObject("lc_bizapply");
		for (IDataEntityProperty property : entityObj.getDataEntityType().getProperties()) {
			// Properties listed in LetterCreditHelper.NO_SAVE_PROPERTYS and names ending in _id
			// are skipped; the array is wrapped as a list again for each property.
			if (!Arrays.asList(LetterCreditHelper.NO_SAVE_PROPERTYS).contains(property.getName())
					&& !property.getName().endsWith("_id")) {
				sic.add(property.getName());
			}
		}
	}

	public void process(DynamicObject[] dataEntities) throws KDException {
		for (DynamicObject applyBill : dataEntities) {
			String bizType = applyBill.getString("biztype");
			// 信用证信息
			if (LetterBizTypeEnum.EDIT_CARD.getValue().equals(bizType)) {		// 改证 , 执行变更
				// 银企后台不变更，直接走审核流程
				if(!TradeChannelEnum.isOnline(applyBill.getString("tradechannel"))) {
					// The change service is keyed by the application bill id, not by the in-memory
					// object.
					LetterCreditChangeService changeService = new LetterCreditChangeService(applyBill.getLong("id"));
					changeService.execute();
				}
			} else if (LetterBizTypeEnum.REPEAL_CARD.getValue().equals(bizType)) {	//撤证 , 修改信用证状态为已撤证，撤证日期
				setLetterCreditStatus(applyBill, LetterCreditStatusEnum.DONE_REPEAL.getValue());
			} else if (LetterBizTypeEnum.CLOSE_CARD.getValue().equals(bizType)) {	// 结证 , 修改信用证状态为已结证，结证日期
				setLetterCreditStatus(applyBill, LetterCreditStatusEnum.DONE_CLOSE.getValue());
			}
		}


	}

	private void setLetterCreditStatus(DynamicObject applyBill, String creditStatus) {
		// Reloads the full letter of credit instead of using the reference held on the bill, so
		// every field is present for the single save at the end.
		DynamicObject letterCredit = TmcDataServiceHelper.loadSingle(applyBill.getDynamicObject("lettercredit").getPkValue(), "lc_lettercredit");
		letterCredit.set("creditstatus", creditStatus);
		// 释放后台受信 (占用金额）
		if (EmptyUtil.isNoEmpty(letterCredit.getDynamicObject("creditlimit"))) {
			if (LetterCreditStatusEnum.DONE_CLOSE.getValue().equals(creditStatus)){
				letterCredit.set("isclosed",true);
			}
			// 未到单金额为负时，加上总到单金额后再释放
			BigDecimal notArrAmount = letterCredit.getBigDecimal("notarramount");
			// Example: notarramount -200 with totalarramount 1000 gives 800 to release; a positive
			// 300 is released as is; exactly zero releases nothing.
			if(BigDecimal.ZERO.compareTo(notArrAmount) > 0){
				notArrAmount = notArrAmount.add(letterCredit.getBigDecimal("totalarramount"));
			}
			if (BigDecimal.ZERO.compareTo(notArrAmount) != 0) {
				// Releases notArrAmount against the letter of credit itself as both source and
				// target bill, dated now.
				CreditLimitServiceHelper.returnCreditLimit(letterCredit, letterCredit, false, notArrAmount, (Long) letterCredit.getPkValue(), true, new Date());
			}
		}
		// Repeal and close exclude each other, so each branch sets its own date and clears the
		// other's.
		if (LetterCreditStatusEnum.DONE_REPEAL.getValue().equals(creditStatus)){
			letterCredit.set("closecarddate",null);
			letterCredit.set("repealdate", DateUtils.getCurrentDate());
			// 释放担保合同占用金额
			GuaranteeUseHelper.liftGuaranteeUse(Collections.singletonList(letterCredit.getLong("id")), false);
		}else if (LetterCreditStatusEnum.DONE_CLOSE.getValue().equals(creditStatus)) {

			letterCredit.set("closecarddate", DateUtils.getCurrentDate());
			letterCredit.set("repealdate",null);
			// 担保合同占用金额
			LetterCreditHelper.updateGuaranteeUse(letterCredit,true);
		}
		// Status, isclosed flag and dates are persisted in one save, and the surety update then
		// runs with the same creditStatus.
		SaveServiceHelper.save(new DynamicObject[] {letterCredit});
		// 更新信用证关联的保证金状态
		LetterCreditHelper.updateSuretyStatus(letterCredit, creditStatus);
	}
}
