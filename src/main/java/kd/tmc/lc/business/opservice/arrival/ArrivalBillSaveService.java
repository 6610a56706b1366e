/*
 * Saves arrival bills and, on confirmation, rolls their amounts up to the linked letters of
 * credit. Bills flagged isinit are skipped. For the rest, the operation variable "confirm" decides
 * between confirming the bill and clearing its letter-of-credit relation, and the relation is then
 * saved whenever a letter of credit is set. The amounts and dates gathered in the loop are written
 * by one LetterCreditHelper.updateLetterArr call at the end.
 */
package kd.tmc.lc.business.opservice.arrival;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.enums.ArrivalStatusEnum;
import kd.tmc.lc.common.enums.ArrivalWayEnum;
import kd.tmc.lc.common.helper.LetterCreditHelper;

/**
 * @description 到单保存服务
 */
public class ArrivalBillSaveService extends AbstractTmcBizOppService {

	@Override
	public List<String> getSelector() {
		List<String> sic = super.getSelector();
		sic.add("arrivalstatus");
		sic.add("lettercredit");
		sic.add("arrivalamount");
		sic.add("arrivalway");
		sic.add("isinit");
		return sic;
	}

	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {

		Map<Long, BigDecimal> letterArrMap = new HashMap<>(dataEntities.length);
		Map<Long, Date> letterDateArrMap = new HashMap<>(dataEntities.length);
		for (DynamicObject arrivalBill : dataEntities) {
			if (arrivalBill.getBoolean("isinit")) {
				continue;
			}
			DynamicObject letterCredit = arrivalBill.getDynamicObject("lettercredit");
			boolean isLetterCredit = EmptyUtil.isNoEmpty(letterCredit);
			if (getOperationVariable().containsKey("confirm")) {
				arrivalBill.set("arrivalstatus", ArrivalStatusEnum.ARRIVAL_CONFIRM.getValue());
				arrivalBill.set("configtime", DateUtils.getCurrentTime());
				if (isLetterCredit) {
					BigDecimal arrAmt = letterArrMap.getOrDefault(letterCredit.getLong("id"), BigDecimal.ZERO);
					// Amounts add up per letter-of-credit id: bills of 100 and 50 on the same one
					// give 150.
					letterArrMap.put(letterCredit.getLong("id"), arrAmt.add(arrivalBill.getBigDecimal("arrivalamount")));
					if (letterCredit.getBoolean("isnegotiating")) {
						// Only negotiating letters of credit get a date; when several bills share
						// one, the last bill's endpaydate is kept.
						letterDateArrMap.put(letterCredit.getLong("id"), arrivalBill.getDate("endpaydate"));
					}
					if (ArrivalWayEnum.PROTEST.getValue().equals(arrivalBill.getString("arrivalway"))) {
						LetterCreditHelper.updateLetterCreditLimit("lc_lettercredit",
								letterCredit.getLong("id"), arrivalBill, Boolean.TRUE);
					}
				}
			} else {
				// Without "confirm" both maps stay empty, so the final update call receives no
				// amounts.
				LetterCreditHelper.deleteBotpRation("lc_arrival", arrivalBill.getLong("id"), "lc_lettercredit",
						EmptyUtil.isEmpty(letterCredit) ? 0 : letterCredit.getLong("id"));
			}
			if (isLetterCredit) {
				TmcBotpHelper.saveRelation("lc_lettercredit", (Long) letterCredit.getPkValue(), "lc_arrival",
						(Long) arrivalBill.getPkValue());
			}
		}
		LetterCreditHelper.updateLetterArr("lc_lettercredit", letterArrMap, letterDateArrMap);
	}

}
