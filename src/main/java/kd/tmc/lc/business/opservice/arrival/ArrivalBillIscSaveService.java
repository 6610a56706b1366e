/*
 * Keeps letter-of-credit totals in line with their arrival bills when bills are saved, doing all
 * the work in beforeCommit because process is empty. For each bill it rebuilds the link from its
 * letter of credit. Then updateLetterArr sums the confirmed and paid arrival amounts per letter of
 * credit and writes the arrived and not-yet-arrived amounts back.
 */
package kd.tmc.lc.business.opservice.arrival;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.enums.ArrivalStatusEnum;
import kd.tmc.lc.common.helper.LetterCreditHelper;

public class ArrivalBillIscSaveService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("arrivalstatus");
        sic.add("lettercredit");
        sic.add("arrivalamount");
        return sic;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException { }

    @Override
    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
        super.beforeCommit(dataEntities);
        // Collects each letter of credit once, however many bills in the batch point to it.
        Set<Long> lcIds = new HashSet<>(16);
        for (DynamicObject arrivalBill : dataEntities) {
            DynamicObject letterCredit = arrivalBill.getDynamicObject("lettercredit");
            // A bill without a letter of credit (da type) adds no letter id and gets no letter link.
            if (EmptyUtil.isEmpty(letterCredit)) {
                continue;
            }
            lcIds.add(letterCredit.getLong("id"));
            LetterCreditHelper.deleteBotpRation("lc_arrival", arrivalBill.getLong("id"), "lc_lettercredit",
                    EmptyUtil.isEmpty(letterCredit) ? 0 : letterCredit.getLong("id"));
            TmcBotpHelper.saveRelation("lc_lettercredit", (Long)letterCredit.getPkValue(), "lc_arrival", (Long)arrivalBill.getPkValue());
        }
        updateLetterArr(lcIds);
    }

    private void updateLetterArr(Set<Long> lcIds) {
        // With no letters of credit there is nothing to query or save.
        if (lcIds.size() == 0) {
            return;
        }
        QFilter qf = new QFilter("lettercredit", "in", lcIds);
        // Only arrivals in confirm or pay status count towards the arrived total.
        qf.and("arrivalstatus", "in",
                new String[]{
                        ArrivalStatusEnum.ARRIVAL_CONFIRM.getValue(),
                        ArrivalStatusEnum.ARRIVAL_PAY.getValue()
                });
        DynamicObjectCollection arrs = QueryServiceHelper.query("lc_arrival",
                String.join(",", "lettercredit", "arrivalamount"), qf.toArray());
        Map<Long, BigDecimal> lc2ArrAmt = new HashMap<>(16);
        for (DynamicObject o : arrs) {
            Long lcId = o.getLong("lettercredit");
            BigDecimal arrAmt = o.getBigDecimal("arrivalamount");
            BigDecimal amt = lc2ArrAmt.getOrDefault(lcId, BigDecimal.ZERO);
            // Running sum per letter of credit: arrivals of 300 and 200 on the same one give 500.
            lc2ArrAmt.put(lcId, amt.add(arrAmt));
        }
        DynamicObject[] letterBills = TmcDataServiceHelper.load(
                "lc_lettercredit",
                "amount,currency,amountscaleupper,totalarramount,notarramount",
                new QFilter[]{new QFilter("id", "in", lcIds)});
        for (DynamicObject letterBill : letterBills) {
            BigDecimal totalArrAmount = lc2ArrAmt.getOrDefault(letterBill.getLong("id"), BigDecimal.ZERO);
            // A letter of credit with no counted arrivals gets 0, and a negative sum is stored as
            // 0.
            letterBill.set("totalarramount", totalArrAmount.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : totalArrAmount);
            BigDecimal notArrAmount = LetterCreditHelper.getAmount(letterBill);
            // The unclamped sum is subtracted from the LetterCreditHelper.getAmount value and the
            // result is floored at 0: with 1000 and 500 arrived it stores 500, and with 1200
            // arrived it stores 0.
            notArrAmount = notArrAmount.subtract(totalArrAmount);
            letterBill.set("notarramount", notArrAmount.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : notArrAmount);
        }
        SaveServiceHelper.update(letterBills);
    }
}
