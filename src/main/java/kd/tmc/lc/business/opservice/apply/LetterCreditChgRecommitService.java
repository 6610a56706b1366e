/*
 * Resubmits online letter-of-credit edit applications to the bank. The flow is the same as the
 * first submission, except that the update only matches bills whose bank status is 'TF'. process
 * sets every matched bill to the submitted status and, only if all selected bills matched, logs a
 * commit row on each and saves them; otherwise it throws. afterProcess then sends the ids to the
 * bank service as "modifyCredit" and gathers error or rollback results into one exception.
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

public class LetterCreditChgRecommitService extends AbstractTmcBizOppService{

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
        // The table comes from the first bill's alias, so the array must be non-empty and of a
        // single entity type.
        String tableName = dataEntities[0].getDataEntityType().getAlias();
        // Ids are inlined into the statement. Only bills on the "online" channel with status 'TF'
        // are updated, to the submitted status with the current time.
        String sql = "update " + tableName + "_e set fbebankstatus = ?, fsubmittime = ? where fid in ("
                + TmcBusinessBaseHelper.idListToString(idList) + ") and ftradechannel = ?  and fbebankstatus = 'TF' ";

        // One parameter set yields one count. Example: four bills with only three in 'TF' gives a
        // count of 3, not 4, so nothing is logged and an exception is thrown.
        int[] result = DB.executeBatch(DBRouteConst.TMC, sql, Collections.singletonList(
                new Object[]{BeBillStatusEnum.OS.getValue(), new Date(), "online"}));
        if (result.length >= 1 && result[0] == idList.size()) {
            for (DynamicObject lcBill : dataEntities) {
                DynamicObjectCollection entry = lcBill.getDynamicObjectCollection("commitentry");
                // The log row records a fresh global batch id, the edit type and the commit time
                // for this resubmission.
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

        // Any failure here is reported after process has already saved the new status and the log
        // rows.
        List<Long> billIdList = Arrays.stream(dataEntities).map(o -> (Long) o.getPkValue()).collect(Collectors.toList());
        List<SyncStatusResult> result = new EBServiceFacadeImpl().commit("modifyCredit", dataEntities[0].getDataEntityType().getName(), billIdList);
        List<SyncStatusResult> errList = result.stream().filter(o -> o.getStatusCode() == EBResultStatusCode.ERROR
                || o.getStatusCode() == EBResultStatusCode.ROLLBACK).collect(Collectors.toList());
        StringBuilder errMsg = new StringBuilder();
        // Error texts are joined with spaces; successful results add nothing, so an empty message
        // means no exception.
        for (SyncStatusResult errResult : errList) {
            errMsg.append(errResult.getErrMsg()).append(' ');
        }
        if (errMsg.length() > 0) {
            throw new KDBizException(errMsg.toString());
        }
    }
}
