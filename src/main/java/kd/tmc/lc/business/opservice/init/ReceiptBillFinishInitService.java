/*
 * Turns initialisation letter-of-credit receipt records into audited receipt bills of type
 * lc_receipt, plus one set of pushed arrival bills (lc_present) per presentation entry. process
 * marks each init record audited and builds a receipt bill from it. It computes presented and
 * not-yet-presented totals from the presententry rows. It updates the init records, runs the save
 * operation on all receipt bills at once, then indexes them by creditno. savePresentBillList
 * pushes arrival bills from those receipt bills, fills them from the matching entries, records the
 * push relation and saves them in one batch.
 */
package kd.tmc.lc.business.opservice.init;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.enums.PresentStatusEnum;

/**
 * @Description: 收证单据初始化完成服务类，生成收证单及已到单
 */
public class ReceiptBillFinishInitService extends AbstractTmcBizOppService {

    /**
     * Extends the base selector so that the header fields later copied into the receipt bill are
     * loaded with each init record, along with every presententry column read when building
     * arrival bills.
     */
    @SuppressWarnings("unchecked")
    @Override
	public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("creditno");
        selector.add("creditstatus");
        selector.add("bizcontactor");
        selector.add("bizcontactinfo");
        selector.add("applyaddress");
        selector.add("benefitertype");
        selector.add("benefiter");
        selector.add("benefiterother");
        selector.add("benefitcountry");
        selector.add("benefitaddress");
        selector.add("bankaddress");
        selector.add("reimbursingbank");
        selector.add("confirmingbank");
        selector.add("negotiatingbank");
        selector.add("validdate");
        selector.add("dealbillterm");
        selector.add("dealbilltermstart");
        selector.add("validaddress");
        selector.add("dealbilltermend");
        selector.add("lastdate");
        selector.add("cargocountry");
        selector.add("lowstr");
        selector.add("upperstr");
        selector.add("transportway");
        selector.add("startplace");
        selector.add("destination");
        selector.add("unloadplace");
        selector.add("isbatch");
        selector.add("istransfer");
        selector.add("remark");
        selector.add("creator");
        selector.add("createtime");
        selector.add("modifier");
        selector.add("modifytime");
        selector.add("noticebank");
        selector.add("basenoticebank");
        selector.add("iscancel");
        selector.add("ismakeover");
        selector.add("isnegotiating");
        selector.add("presententry");
        selector.add("presententry.p_presentno");
        selector.add("presententry.p_presentdate");
        selector.add("presententry.p_presentamount");
        selector.add("presententry.p_arrivalway");
        selector.add("presententry.p_endacceptdate");
        selector.add("presententry.p_endpaydate");
        selector.add("presententry.p_doneamount");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        List<DynamicObject> receiptBillList = new ArrayList<>(dataEntities.length);
        for (DynamicObject receiptBillInit : dataEntities) {
            // The init record itself becomes audited and is stamped with the current user and
            // time; these changes are written by the update call after the loop.
            receiptBillInit.set("billstatus", BillStatusEnum.AUDIT.getValue());
            receiptBillInit.set("modifier", RequestContext.get().getCurrUserId());
            receiptBillInit.set("modifytime", new Date());

            DynamicObject receiptBill = TmcDataServiceHelper.newDynamicObject("lc_receipt");
            // Copying happens before the explicit sets below, so billstatus, applydate and isinit
            // on the receipt bill always override whatever value was copied from the init record.
            copyProperties(receiptBillInit, receiptBill);
            receiptBill.set("billstatus", BillStatusEnum.AUDIT.getValue());
            receiptBill.set("applydate", new Date());
            receiptBill.set("isinit", true);
            // 已到单总金额
            DynamicObjectCollection receiptEntryList = receiptBillInit.getDynamicObjectCollection("presententry");
            // An empty or missing presententry collection leaves the total at the starting zero,
            // so the whole raised amount counts as not yet presented.
            BigDecimal presentAmountSum = Constants.ZERO;
            if (EmptyUtil.isNoEmpty(receiptEntryList)) {
                for (DynamicObject receiptEntry : receiptEntryList) {
                    presentAmountSum = presentAmountSum.add(receiptEntry.getBigDecimal("p_presentamount"));
                }
            }
            receiptBill.set("totalarramount", presentAmountSum);
            // 未到单金额
            BigDecimal amount = receiptBill.getBigDecimal("amount");
            BigDecimal amountUpper = receiptBill.getBigDecimal("amountscaleupper");
            // The upper tolerance is a percentage, divided by 100 at scale 4, rounded half up. For
            // example, amount 1000 with upper 10 gives 10/100 = 0.1000, and 1000 × 1.1000 = 1100.
            BigDecimal actualAmount = amount.multiply(BigDecimal.ONE.add(amountUpper.divide(Constants.ONE_HUNDRED, 4, RoundingMode.HALF_UP)));
            // Continuing the example, presented entries totalling 300 leave 1100 − 300 = 800 as
            // notarramount; presentations above the raised amount give a negative value.
            receiptBill.set("notarramount", actualAmount.subtract(presentAmountSum));
            receiptBillList.add(receiptBill);
        }
        // 更新收证初始化业务单
        SaveServiceHelper.update(dataEntities);
        // 保存收证单
        TmcOperateServiceHelper.execOperate("save", "lc_receipt", receiptBillList.toArray(new DynamicObject[0]), OperateOption.create());
        // 保存已到单
        Map<String, DynamicObject> receiptBillMap = new HashMap<>(dataEntities.length);
        // Keyed by creditno so each init record can find its own receipt bill; if two records
        // share a creditno, the later receipt bill replaces the earlier one in the map.
        for (DynamicObject receiptBill: receiptBillList) {
            receiptBillMap.put(receiptBill.getString("creditno"), receiptBill);
        }
        // Arrival bills are built only after the receipt bills have gone through the save
        // operation, and they are pushed from the same objects passed to it.
        savePresentBillList(dataEntities, receiptBillMap);
    }

    /**
     * For every init record with entries and a matching receipt bill, this builds audited arrival
     * bills from that receipt bill. All of them are saved in one save operation at the end; push
     * relations are saved one by one as each bill is filled.
     */
    private void savePresentBillList(DynamicObject[] dataEntities, Map<String, DynamicObject> receiptBillMap) {
        List<DynamicObject> presentBillList = new ArrayList<>(dataEntities.length);
        for (DynamicObject receiptBillInit : dataEntities) {
            DynamicObjectCollection receiptEntryList = receiptBillInit.getDynamicObjectCollection("presententry");
            if (EmptyUtil.isEmpty(receiptEntryList)) {
                continue;
            }
            DynamicObject receiptBill = receiptBillMap.get(receiptBillInit.getString("creditno"));
            // An init record whose creditno found no receipt bill in the map gets no arrival
            // bills.
            if (EmptyUtil.isEmpty(receiptBill)) {
                continue;
            }
            for (DynamicObject receiptEntry : receiptEntryList) {
                // The push is repeated for each entry from the same receipt bill, and each bill it
                // returns is overwritten with that single entry's arrival number, date, amounts
                // and dates.
                DynamicObject[] presentBills = TmcBotpHelper.push(receiptBill, "lc_present");
                if (EmptyUtil.isEmpty(presentBills)) {
                    continue;
                }
                for (DynamicObject presentBill: presentBills) {
                    presentBill.set("billstatus", BillStatusEnum.AUDIT.getValue());
                    presentBill.set("arrivalno", receiptEntry.get("p_presentno"));
                    presentBill.set("arrivaldate", receiptEntry.get("p_presentdate"));
                    BigDecimal presentAmt = receiptEntry.getBigDecimal("p_presentamount");
                    presentBill.set("arrivalamount", presentAmt);
                    presentBill.set("arrivalway", receiptEntry.get("p_arrivalway"));
                    presentBill.set("endacceptdate", receiptEntry.get("p_endacceptdate"));
                    presentBill.set("endpaydate", receiptEntry.get("p_endpaydate"));
                    BigDecimal doneAmt = receiptEntry.getBigDecimal("p_doneamount");
                    presentBill.set("doneamount", doneAmt);
                    // The amount still to handle is presented minus done; for example, 500
                    // presented with 200 done leaves 300.
                    presentBill.set("todoamount", presentAmt.subtract(doneAmt));
                    presentBill.set("isinit", true);
                    // Equal amounts give PRESENT_RECIECT, and presented above done gives
                    // PRESENT_CONFIRM. When done exceeds presented, arrivalstatus keeps whatever
                    // the push produced.
                    if (presentAmt.compareTo(doneAmt) == 0) {
                        presentBill.set("arrivalstatus", PresentStatusEnum.PRESENT_RECIECT.getValue());
                    } else if (presentAmt.compareTo(doneAmt) > 0) {
                        presentBill.set("arrivalstatus", PresentStatusEnum.PRESENT_CONFIRM.getValue());
                    }
                    // The relation is written right away for each bill, while the bills themselves
                    // are only saved by the batch call after all loops.
                    presentBillList.add(presentBill);
                    // 保存收证单和已到单的下推关联关系
                    TmcBotpHelper.saveRelation(receiptBill, presentBill);
                }
            }
        }
        // 保存已到单
        TmcOperateServiceHelper.execOperate("save", "lc_present", presentBillList.toArray(new DynamicObject[0]), OperateOption.create());
    }

    /**
     * Copies values by property name from the source to the target for each property the target
     * type declares that the source type also has. Localised properties and the id, seq and billno
     * keys are skipped, so the new bill keeps its own identity and numbering.
     */
    private void copyProperties(DynamicObject srcObj, DynamicObject targetObj) {
        DataEntityPropertyCollection properties = targetObj.getDynamicObjectType().getProperties();
        List<String> srcObjProps = srcObj.getDynamicObjectType().getProperties().stream().map(IMetadata::getName).collect(Collectors.toList());
        for (IDataEntityProperty property: properties) {
            if (property instanceof DynamicLocaleProperty) {
                continue;
            }
            String propName = property.getName();
            if (Arrays.asList("id", "seq", "billno").contains(propName)) {
                continue;
            }
            // Names found only on the target are left at their defaults, and source-only names are
            // ignored.
            if (srcObjProps.contains(propName)) {
                targetObj.set(propName, srcObj.get(propName));
            }
        }
    }
}
