/*
 * Reverses the audit of letter-of-credit business applications, choosing the work by each
 * application's business type. Opening applications only cancel their credit limit. Online edit
 * applications only reset their bank submission fields. Offline edit applications copy a
 * change-history snapshot back onto the letter, recompute its arrived and not-arrived amounts, and
 * restore the credit limit and surety. Repeal applications put the letter back into the repealing
 * status and return the limit. Every letter changed is gathered into one list; its guarantee use
 * is saved and confirmed before all the letters are updated in a single batch.
 */
package kd.tmc.lc.business.opservice.apply;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.BillChangeHistoryHelper;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.enums.ArrivalStatusEnum;
import kd.tmc.lc.common.enums.LetterBizTypeEnum;
import kd.tmc.lc.common.enums.LetterCreditStatusEnum;
import kd.tmc.lc.common.enums.TradeChannelEnum;
import kd.tmc.lc.common.helper.LetterCreditHelper;

public class LetterCreditApplyUnAuditService extends AbstractTmcBizOppService {

    /**
     * Property names that copyValue never copies from the snapshot and setSelectorByEntity never
     * selects. Any name ending in "_id" is skipped as well. The two entry collections are listed
     * here because clearEntryInfo rebuilds them row by row instead.
     */
    private static final String[] NO_SAVE_PROPERTYS = {
            "entrys", "id", 
            "seq", "billno", "billstatus", "billhead_lk",
            "creator","createtime", "modifier", "modifytime", "auditor", "auditdate", 
            "multilanguagetext","feedetail","entry_gcontract",
            "bebankstatus","submittime", "returnmsg", "totalsuretymoney", "issurety"
    };
    
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        // Selects every lc_bizapply property that is not excluded. The three bank fields added
        // next are in the exclusion list, but process writes them for online edits, so they must
        // still be loaded.
        setSelectorByEntity(selector);
        selector.add("bebankstatus");
        selector.add("submittime");
        selector.add("returnmsg");
        return selector;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {

        // Holds only letters changed in this run. Opening and online edit applications add
        // nothing, so a batch made only of those skips the final save block.
        List<DynamicObject> letterCreditLists = new ArrayList<>(16);
        for (DynamicObject applyBill: dataEntities) {
            String bizType = applyBill.getString("biztype");
            if (LetterBizTypeEnum.OPEN_CARD.getValue().equals(bizType)) {
                // Only applications with a credit limit are touched; the ratio is cleared after
                // the cancel so the application no longer refers to the released limit.
                if (EmptyUtil.isNoEmpty(applyBill.getDynamicObject("creditlimit"))) {
                    CreditLimitServiceHelper.cancelCreditLimit(applyBill, null, true);
                    applyBill.set("creditgratio", null);
                }
            } else if (LetterBizTypeEnum.EDIT_CARD.getValue().equals(bizType)) {
                // For online edits the letter is left as it is. Only the application's bank state
                // is reset, and the blank status written here is the one the commit-to-bank update
                // requires before it will submit the bill.
                if (TradeChannelEnum.isOnline(applyBill.getString("tradechannel"))) {
                    applyBill.set("bebankstatus", " ");
                    applyBill.set("submittime", null);
                    applyBill.set("returnmsg", " ");
                } else {
                    DynamicObject letterCredit = applyBill.getDynamicObject("lettercredit");
                    // An offline edit application must reference a letter; if it does not, this
                    // line throws a NullPointerException.
                    Long letterCreditId = (Long) letterCredit.getPkValue();

                    DynamicObject nowLetterCredit = LetterCreditHelper.getLetterInfo(letterCreditId, false);
                    // The snapshot supplies the values restored onto the freshly loaded letter,
                    // and later the surety state passed to changeSuretyBill.
                    DynamicObject oldLetterCredit = BillChangeHistoryHelper.genDelChangeHistory(letterCreditId, "lc_lettercredit");
                    copyValue(oldLetterCredit, nowLetterCredit); // 将审核后的转换为审核前

                    // Set after copyValue, because creditstatus is not excluded and would
                    // otherwise be overwritten by the snapshot's value.
                    nowLetterCredit.set("creditstatus", LetterCreditStatusEnum.CHANGE_ING.getValue());

                    // 计算当前已提货金额
                    QFilter qf = new QFilter("lettercredit", "=", letterCreditId);
                    // Only arrivals in the confirmed or paid status count as goods already taken.
                    qf.and("arrivalstatus", "in", new String[]{ArrivalStatusEnum.ARRIVAL_CONFIRM.getValue(),
                            ArrivalStatusEnum.ARRIVAL_PAY.getValue()});
                    DynamicObjectCollection arrCol = QueryServiceHelper.query("lc_arrival",
                            "arrivalamount", qf.toArray());
                    // The sum starts from ZERO, so a letter with no arrivals gets 0. Example:
                    // arrivals of 300 and 200 give 500; if getAmount returns 1000, notarramount
                    // becomes 500.
                    BigDecimal totalArrAmount = arrCol.stream()
                            .map(o -> o.getBigDecimal("arrivalamount"))
                            .reduce(BigDecimal.ZERO, BigDecimal::add);
                    // Both amounts are recomputed after the copy, so the current arrival records
                    // win over whatever the snapshot held.
                    nowLetterCredit.set("totalarramount", totalArrAmount);

                    // 通过总金额和已提货金额来计算未提货金额
                    nowLetterCredit.set("notarramount",
                            LetterCreditHelper.getAmount(nowLetterCredit).subtract(totalArrAmount));

                    letterCreditLists.add(nowLetterCredit);
                    // Runs on the restored letter, so the limit is rebuilt from the pre-change
                    // figures. The application's ratio is then cleared so its earlier limit use is
                    // not kept.
                    LetterCreditHelper.changeUnAuditCreditLimit(nowLetterCredit, applyBill); //恢复额度占用，释放冻结的额度

                    // 释放上次的占用
                    applyBill.set("creditgratio", null);

                    // Takes the letter referenced by the application together with the snapshot,
                    // not the reloaded nowLetterCredit.
                    LetterCreditHelper.changeSuretyBill(letterCredit, oldLetterCredit);// 恢复保证金占用情况
                }
            } else if (LetterBizTypeEnum.REPEAL_CARD.getValue().equals(bizType)) {
                DynamicObject letterCredit = applyBill.getDynamicObject("lettercredit");
                Long letterCreditId = (Long) letterCredit.getPkValue();

                DynamicObject nowLetterCredit = LetterCreditHelper.getLetterInfo(letterCreditId, false);
                nowLetterCredit.set("creditstatus", LetterCreditStatusEnum.REPEAL_ING.getValue());
                // The repeal date is cleared along with the status, so the letter no longer looks
                // finally repealed.
                nowLetterCredit.set("repealdate" , null);
                BigDecimal notArrAmount = nowLetterCredit.getBigDecimal("notarramount");
                // The limit is returned only when the letter has one and its not-arrived amount is
                // non-zero. For example, a letter with notarramount 0 has nothing to restore and
                // is only saved.
                if (EmptyUtil.isNoEmpty(nowLetterCredit.getDynamicObject("creditlimit")) && 
                        BigDecimal.ZERO.compareTo(notArrAmount) != 0) {
                    CreditLimitServiceHelper.cancelReturnCreditLimit(nowLetterCredit, nowLetterCredit, false,
                            notArrAmount, (Long)nowLetterCredit.getPkValue());
                }
                letterCreditLists.add(nowLetterCredit);
            }
        }
        if (letterCreditLists.size() > 0) {
            // Guarantee use is saved and confirmed for the changed letters before the letters
            // themselves are written back.
            GuaranteeUseHelper.saveGuaranteeUse(letterCreditLists.toArray(new DynamicObject[0]), new String[0]);
            List<Long> bizIdList = letterCreditLists.stream().map(o -> o.getLong("id")).collect(Collectors.toList());
            GuaranteeUseHelper.confirmGuaranteeUse(bizIdList);
            // A single batch update persists every letter changed by any branch above.
            SaveServiceHelper.update(letterCreditLists.toArray(new DynamicObject[0]));

        }
    }

    /**
     * Copies each top-level property found on both entity types, except excluded names and those
     * ending in "_id", then replaces both entry collections from the snapshot.
     */
    private void copyValue(DynamicObject oldLetterCredit, DynamicObject nowLetterCredit) {
        DataEntityPropertyCollection applyProperties = oldLetterCredit.getDataEntityType().getProperties();
        for (IDataEntityProperty property: applyProperties) {
            String prop = property.getName();
            DataEntityPropertyCollection properties = nowLetterCredit.getDataEntityType().getProperties();
            if (properties.containsKey(prop) && !Arrays.asList(NO_SAVE_PROPERTYS).contains(prop) && !prop.endsWith("_id")) {
                nowLetterCredit.set(prop, oldLetterCredit.get(prop));
            }
        }
        clearEntryInfo("entrys", oldLetterCredit, nowLetterCredit);
        clearEntryInfo("entry_gcontract", oldLetterCredit, nowLetterCredit);
    }

    /**
     * Empties the letter's entry collection and adds one new row per snapshot row, copying only
     * properties both row types share.
     */
    private void clearEntryInfo(String entryName, DynamicObject oldLetterCredit, DynamicObject nowLetterCredit) {
        nowLetterCredit.getDynamicObjectCollection(entryName).clear();
        for(DynamicObject entry_a : oldLetterCredit.getDynamicObjectCollection(entryName)) {
            DynamicObject entry_l = nowLetterCredit.getDynamicObjectCollection(entryName).addNew();
            for (IDataEntityProperty property : entry_a.getDataEntityType().getProperties()) {
                if (entry_l.getDataEntityType().getProperties().containsKey(property.getName())) {
                    entry_l.set(property, entry_a.get(property));
                }
            }
            // The id is set last, so each rebuilt row carries the snapshot row's id.
            entry_l.set("id", entry_a.get("id"));
        }
    }

    private void setSelectorByEntity(List<String> selector) {
        // A blank lc_bizapply object is created only to read its property list.
        DynamicObject entityObj = TmcDataServiceHelper.newDynamicObject("lc_bizapply");
        for (IDataEntityProperty property : entityObj.getDataEntityType().getProperties()) {
            if (!Arrays.asList(NO_SAVE_PROPERTYS).contains(property.getName()) && !property.getName().endsWith("_id")) {
                selector.add(property.getName());
            }
        }
    }
}
