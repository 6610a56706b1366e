/*
 * Submits online letter-of-credit edit applications to the bank. process uses one SQL update to
 * move every selected bill from the blank bank status to the submitted status. Only when every
 * bill matched does it append a commit log row to each bill and save them; otherwise it throws.
 * afterProcess then sends the bill ids to the bank service as "modifyCredit" and gathers any error
 * or rollback results into a single exception.
 */
package kd.tmc.lc.business.opservice.apply;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.enums.BeBillStatusEnum;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusResult;
import kd.tmc.fbp.service.ebservice.data.EBResultStatusCode;
import kd.tmc.lc.business.opservice.ebservice.api.EBServiceFacadeImpl;
import kd.tmc.lc.common.enums.LetterBizTypeEnum;

public class LetterCreditChgCommitBeService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("commitentry");
        selector.add("batchseqid");
        selector.add("optype");
        selector.add("committime");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        List<Long> idList = Arrays.stream(dataEntities).map(s -> (Long) s.getPkValue()).collect(Collectors.toList());
        // The first bill's alias names the table, so the array must be non-empty and hold bills of
        // one entity type; the status columns are in the alias + "_e" table.
        String tableName = dataEntities[0].getDataEntityType().getAlias();
        // Ids are written into the statement itself; the three parameters fill the status, time
        // and channel placeholders in that order.
        String sql = "update " + tableName + "_e set fbebankstatus = ?, fsubmittime = ? where fid in ("
                + TmcBusinessBaseHelper.idListToString(idList) + ") and ftradechannel = ?  and fbebankstatus = ' ' ";

        // With one parameter set, result holds a single affected-row count. Example: three bills,
        // one already submitted or offline, gives a count of 2, not 3, so the whole batch is
        // rejected.
        int[] result = DB.executeBatch(DBRouteConst.TMC, sql, Collections.singletonList(
                new Object[]{BeBillStatusEnum.OS.getValue(), new Date(), "online"}));
        if (result.length >= 1 && result[0] == idList.size()) {
            for (DynamicObject lcBill : dataEntities) {
                DynamicObjectCollection entry = lcBill.getDynamicObjectCollection("commitentry");
                // Each successful submission adds a log row with a new global batch id, the edit
                // type and the current time.
                DynamicObject row = entry.addNew();
                row.set("batchseqid", DBServiceHelper.genGlobalLongId());
                row.set("optype", LetterBizTypeEnum.EDIT_CARD.getValue());
                row.set("committime", new Date());
            }
            SaveServiceHelper.save(dataEntities);
        } else {
            throw new KDBizException(ResManager.loadKDString("存在未处理完成的“改证”业务单据，不允许操作“提交银企”。",
                    "LetterCreditChgCommitBeService_0", "tmc-lc-business"));
        }
    }

    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        super.afterProcess(dataEntities);

        // Errors from the bank call are thrown after process has already saved the submitted
        // status and the log rows.
        List<Long> billIdList = Arrays.stream(dataEntities).map(o -> (Long) o.getPkValue()).collect(Collectors.toList());
        List<SyncStatusResult> result = new EBServiceFacadeImpl().commit("modifyCredit", dataEntities[0].getDataEntityType().getName(), billIdList);
        List<SyncStatusResult> errList = result.stream().filter(o -> o.getStatusCode() == EBResultStatusCode.ERROR
                || o.getStatusCode() == EBResultStatusCode.ROLLBACK).collect(Collectors.toList());
        StringBuilder errMsg = new StringBuilder();
        // Messages are joined with single spaces; results that are neither error nor rollback are
        // ignored.
        for (SyncStatusResult errResult : errList) {
            errMsg.append(errResult.getErrMsg()).append(' ');
        }
        if (errMsg.length() > 0) {
            throw new KDBizException(errMsg.toString());
        }
    }
}
