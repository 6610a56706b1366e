/*
 * Applies status-change rows to the bills they point at. Each change bill is marked audited, and
 * its entry rows are matched by srcid to the source bills of the type named in billtype. Each
 * source bill then gets the new bank status, a cleared return message and any follow-up work for
 * that type. Changed source bills are gathered across the whole batch and saved in a single call
 * at the end.
 */
package kd.tmc.lc.business.opservice.online;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BeBillStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.enums.ArrivalWayEnum;
import kd.tmc.lc.common.helper.OnlineServiceHelper;
import kd.tmc.lc.common.service.LetterCreditChangeService;

public class OnlineUpdateStatSaveService extends AbstractTmcBizOppService {

    /**
     * Arrival fields loaded for the status update and for the accept and pay success handling,
     * including the entry amounts and dates.
     */
    private static final String ARRIVAL_PROPS = "id,"
            + "bebankstatus,returnmsg,"
            + "acceptbebankstatus,acceptreturnmsg,"
            + "opetype,arrivalstatus,configtime,submittime,lettercredit,"
            + "arrivalamount,arrivalcurrency,endpaydate,doneamount,todoamount,ispayconfig,"
            // 保存银企信息
            + "entrys.arrpayamount,entrys.arrpaycurrency,entrys.realpaydate,entrys.isdiffcur,entrys.arrpaycurrency"
            ;

    private static final String CREDIT_PROPS = "id,"
            + "bebankstatus,returnmsg,"
            + "creditno"
            ;

    private static final String MODIFY_PROPS = "id,"
                    + "bebankstatus,returnmsg"
                    ;


    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("billtype");
        selector.add("entryentity");
        selector.add("srcid");
        selector.add("statusnew");
        selector.add("billstatus");
        selector.add("creditno");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        List<DynamicObject> srcBillList = new ArrayList<>(dataEntities.length);

        for (DynamicObject bill : dataEntities) {

            // This is set on every bill, even one without entry rows that is skipped next.
            bill.set("billstatus", BillStatusEnum.AUDIT.getValue());

            DynamicObjectCollection entry = bill.getDynamicObjectCollection("entryentity");

            if (EmptyUtil.isEmpty(entry)){
                continue;
            }
            // 根据修改状态的单据id来将单据的entryentity转化成map，value保留同步状态，修改状态字段值
            Map<Long, DynamicObject> srcMap = entry.stream().collect(Collectors.toMap(
                    e -> e.getLong("srcid"), e -> e));


            // 根据单据类型来查询原单据
            String entityName = bill.getString("billtype");
            String selectProp = "";
            switch (entityName){
                case "lc_arrival":
                    selectProp = ARRIVAL_PROPS;
                    break;
                case "lc_lettercredit":
                    selectProp = CREDIT_PROPS;
                    break;
                case "lc_bizapply":
                    selectProp = MODIFY_PROPS;
                    break;
                default:
                    break;
            }

            // Only ids taken from the map keys are loaded, so every loaded bill has a matching row
            // below.
            DynamicObject[] srcBills = TmcDataServiceHelper.load(entityName, selectProp,
                    new QFilter[]{new QFilter("id", "in", srcMap.keySet())}, "");


            for (DynamicObject srcBill : srcBills) {
                // 修改状态行
                DynamicObject row = srcMap.get(srcBill.getLong("id"));
                // The row's statusnew value is what the status field below receives.
                String modifiedStat = row.getString("statusnew");

                // 到单承兑行，修改承兑状态
                if ("lc_arrival".equals(entityName) && ArrivalWayEnum.isAccept(srcBill.getString("opetype"))) {
                    srcBill.set("acceptbebankstatus", modifiedStat);
                    srcBill.set("acceptreturnmsg", null);
                }
                else {
                    srcBill.set("bebankstatus", modifiedStat);
                    srcBill.set("returnmsg", null);
                }

                // 修改开证编码
                if ("lc_lettercredit".equals(entityName)) {
                    srcBill.set("creditno", row.getString("creditno"));
                }
                // 同步成功则刷新流水
                else if (BeBillStatusEnum.isTS(modifiedStat) && "lc_bizapply".equals(entityName)){
                    LetterCreditChangeService changeService = new LetterCreditChangeService(srcBill.getLong("id"));
                    changeService.execute();
                } else if (BeBillStatusEnum.isTS(modifiedStat) && "lc_arrival".equals(entityName)) {
                    String opeType = srcBill.getString("opetype");
                    if (ArrivalWayEnum.isAccept(opeType)) {
                        OnlineServiceHelper.dealAcceptSuccessScene(srcBill, false);
                    }
                    else if (ArrivalWayEnum.isPayment(opeType)) {
                        // 同步付款时，若承兑状态为空，代表承兑未上送，此时做承兑，再做付款
                        if (EmptyUtil.isEmpty(srcBill.getString("acceptbebankstatus"))) {
                            OnlineServiceHelper.dealAcceptSuccessScene(srcBill, false);
                        }
                        OnlineServiceHelper.dealPaySuccessScene(srcBill);
                    }
                    else if (ArrivalWayEnum.isProtest(opeType)) {
                        OnlineServiceHelper.dealAcceptSuccessScene(srcBill, true);
                    }

                }
                srcBillList.add(srcBill);
            }
        }

        // Saving once after the loop writes every source bill together; nothing is saved when no
        // bill had entry rows.
        if (EmptyUtil.isNoEmpty(srcBillList)) {
            SaveServiceHelper.save(srcBillList.toArray(new DynamicObject[0]));
        }
    }
}
