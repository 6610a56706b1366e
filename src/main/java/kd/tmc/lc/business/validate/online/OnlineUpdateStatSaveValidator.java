/*
 * Validates saving a bill that updates bank status, whose entry rows point through srcid to source
 * bills of the type named in billtype. For each bill it first checks letter-of-credit sources
 * only: every row marked trade-success must carry a credit number that no other letter of credit
 * in force already uses. It then checks that every source bill is still in the unconfirmed (NC)
 * bank status. Both checks read fields that getSelector adds, and both can add errors to the same
 * bill.
 */
package kd.tmc.lc.business.validate.online;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BeBillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.enums.ArrivalWayEnum;
import kd.tmc.lc.common.enums.TradeChannelEnum;

public class OnlineUpdateStatSaveValidator extends AbstractTmcBizOppValidator {

    /**
     * Adds the header and entry fields that the two checks read, so they are loaded with each
     * bill.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("billtype");
        selector.add("entryentity");
        selector.add("statusnew");
        selector.add("creditno");
        selector.add("srcid");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        // The two checks run in order and do not depend on each other, so one bill can collect
        // errors from both.
        for (ExtendedDataEntity extData : dataEntity) {
            DynamicObject modifyBill = extData.getDataEntity();
            validateCreditNo(extData, modifyBill);
            validateSrcBeBankStatus(extData, modifyBill);
        }
    }

    private void validateCreditNo(ExtendedDataEntity extData, DynamicObject modifyBill) {
        if (!"lc_lettercredit".equals(modifyBill.getString("billtype"))) {
            return;
        }
        DynamicObjectCollection entry = modifyBill.getDynamicObjectCollection("entryentity");
        if (EmptyUtil.isEmpty(entry)) {
            return;
        }
        // Set when a trade-success row has no credit number; the loop then stops and the duplicate
        // query is skipped.
        boolean creditNoMissing = false;
        List<String> creditNoList = new ArrayList<>(entry.size());
        List<Long> idList = new ArrayList<>(entry.size());
        // 只对成功的校验信用证号非空
        for (DynamicObject row : entry) {
            // Rows in any other status are ignored, so their credit numbers and source ids never
            // reach the duplicate query.
            if (!BeBillStatusEnum.isTS(row.getString("statusnew"))) {
                continue;
            }
            String creditNo = row.getString("creditno");
            if (EmptyUtil.isEmpty(creditNo)) {
                creditNoMissing = true;
                break;
            }
            creditNoList.add(creditNo);
            idList.add(row.getLong("srcid"));
        }
        if (creditNoMissing) {
            addErrorMessage(extData, ResManager.loadKDString("修改交易成功需要输入信用证号。", "OnlineUpdateStatSaveValidator_1", "tmc-lc-business", new Object[0]));
            return;
        }
        // Example: rows (TS, credit X, srcid 1) and (TS, credit Y, srcid 2) look for letters with
        // credit X or Y whose id is not 1 or 2. An offline letter 5 with credit X then raises an
        // error naming X.
        QFilter baseFilter = new QFilter("creditno", "in", creditNoList);
        // 排除本次修改的原单
        baseFilter.and(new QFilter("id", "not in", idList));
        // 线下的开证处理单，或线上且非交易失败的开证处理单
        QFilter offLineFilter = new QFilter("tradechannel", "=", TradeChannelEnum.OFFLINE.getValue());
        QFilter onlineFilter = new QFilter("tradechannel", "=", TradeChannelEnum.ONLINE.getValue())
                .and(new QFilter("bebankstatus", "!=", BeBillStatusEnum.TF.getValue()));
        // Matches offline letters, or online letters not in trade failure, so a failed online
        // letter does not block reuse of its number.
        QFilter tradeChannelFilter = offLineFilter.or(onlineFilter);
        DynamicObjectCollection dbLcBills = QueryServiceHelper.query("lc_lettercredit", "id,creditno",
                new QFilter[]{ baseFilter, tradeChannelFilter });
        if (EmptyUtil.isNoEmpty(dbLcBills)) {
            // A credit number shared by several existing letters appears once for each letter in
            // the joined message.
            List<String> dbCreditList = dbLcBills.stream().map(r -> r.getString("creditno")).collect(Collectors.toList());
            addErrorMessage(extData, ResManager.loadKDString("信用证号“%s”的开证处理单已存在，请检查。", "OnlineUpdateStatSaveValidator_2", "tmc-lc-business", String.join(",",dbCreditList)));
        }
    }

    /**
     * 同步银企联原单状态必须是“交易未确认”
     * @param extData   dataEntity
     * @param modifyBill    更新银企联状态单据
     */
    private void validateSrcBeBankStatus(ExtendedDataEntity extData, DynamicObject modifyBill) {
        DynamicObjectCollection entry = modifyBill.getDynamicObjectCollection("entryentity");
        if (EmptyUtil.isEmpty(entry)) {
            return;
        }
        // Every entry row's source id is checked, whatever its new status.
        List<Long> billIdList  = entry.stream().map(r -> r.getLong("srcid")).collect(Collectors.toList());
        String entityName = modifyBill.getString("billtype");
        // Arrival bills also need acceptbebankstatus and opetype, because arrivals of the accept
        // type keep their bank status in a separate field.
        String selectProp = "lc_arrival".equals(entityName) ? "id,bebankstatus,acceptbebankstatus,opetype" : "id,bebankstatus";
        DynamicObjectCollection billCols = QueryServiceHelper.query(entityName, selectProp,
                new QFilter[]{ new QFilter("id", "in", billIdList) });
        // If no source bill is found, for example because all were deleted, no error is raised.
        if (EmptyUtil.isEmpty(billCols)) {
            return;
        }
        Set<Long> notNcIdSet = new HashSet<>(billCols.size());
        for (DynamicObject bizBill : billCols) {
            // For lc_arrival with an accept operation type the accept bank status is checked;
            // every other bill uses bebankstatus.
            if ("lc_arrival".equals(entityName) && ArrivalWayEnum.isAccept(bizBill.getString("opetype"))) {
                if (!BeBillStatusEnum.isNC(bizBill.getString("acceptbebankstatus"))) {
                    notNcIdSet.add(bizBill.getLong("id"));
                }
            } else {
                if (!BeBillStatusEnum.isNC(bizBill.getString("bebankstatus"))) {
                    notNcIdSet.add(bizBill.getLong("id"));
                }
            }
        }
        // One error covers the whole bill, however many source bills failed, and the collected ids
        // are not named in it.
        if (EmptyUtil.isNoEmpty(notNcIdSet)) {
            addErrorMessage(extData, ResManager.loadKDString("操作状态已不再是“交易未确认”，请检查原单的提交银企状态。",
                    "OnlineUpdateStatSaveValidator_3", "tmc-lc-business", new Object[0]));
        }
    }
}
