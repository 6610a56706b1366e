/*
 * Confirms or unconfirms non-initial present bills, linking or unlinking their lc_receipt bill. It
 * totals confirmed arrival amounts per receipt so that one updateLetterArr call can apply them at
 * the end. The branch is chosen by whether the operation variables contain a confirm key, not by
 * that key's value.
 */
package kd.tmc.lc.business.opservice.present;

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
import kd.tmc.lc.common.enums.PresentStatusEnum;
import kd.tmc.lc.common.helper.LetterCreditHelper;

public class PresentBillSaveService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("arrivalstatus");
        sic.add("lettercredit");
        sic.add("isinit");
        return sic;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        Map<Long, BigDecimal> receiptArrMap = new HashMap<>();
        Map<Long,Date> letterDateArrMap =new HashMap<>();
        for (DynamicObject presentBill : dataEntities) {
            // Initial bills are skipped entirely, so they add no amount and get no link change.
            if (!presentBill.getBoolean("isinit")) {
                DynamicObject receipt = presentBill.getDynamicObject("lettercredit");
                if (this.getOperationVariable().containsKey("confirm")) {
                    presentBill.set("arrivalstatus", PresentStatusEnum.PRESENT_CONFIRM.getValue());//收单状态为已签收
                    presentBill.set("configtime", DateUtils.getCurrentTime());
                    if (EmptyUtil.isNoEmpty(receipt)) {
                        BigDecimal arrAmt = receiptArrMap.getOrDefault(receipt.getLong("id"), BigDecimal.ZERO);
                        // Amounts add up per receipt id: two confirmed bills of 100 and 50 on one
                        // receipt give 150.
                        receiptArrMap.put(receipt.getLong("id"), arrAmt.add(presentBill.getBigDecimal("arrivalamount")));
                        if(receipt.getBoolean("isnegotiating")){
                            // For a negotiating receipt, the end pay date of the last bill
                            // processed for it wins.
                            letterDateArrMap.put(receipt.getLong("id"),presentBill.getDate("endpaydate"));
                        }
                    }
                } else {
                    // 反签收则去掉关联链路
                    LetterCreditHelper.deleteBotpRation("lc_present", presentBill.getLong("id"), "lc_receipt", EmptyUtil.isEmpty(receipt) ? 0L : receipt.getLong("id"));
                }

                // 建立关联关系
                if (EmptyUtil.isNoEmpty(receipt) && this.getOperationVariable().containsKey("confirm")) {
                    TmcBotpHelper.saveRelation("lc_receipt",(Long)receipt.getPkValue(),"lc_present",(Long)presentBill.getPkValue());
                }
            }
        }
        // Called even when both maps are empty, as happens when every bill is unconfirmed or
        // initial.
        LetterCreditHelper.updateLetterArr("lc_receipt", receiptArrMap,letterDateArrMap);
    }
}
