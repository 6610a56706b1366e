/*
 * Submits letter-of-credit opening bills to the bank-enterprise channel in two steps. process
 * writes the submitted status and submit time straight into the bills' _b table with one SQL
 * update. It rejects the whole batch unless every id was updated. afterProcess then calls the
 * bank-enterprise commit for openCredit and throws the combined messages of any results reported
 * as ERROR or ROLLBACK.
 */
package kd.tmc.lc.business.opservice.lettercredit;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.enums.BeBillStatusEnum;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusResult;
import kd.tmc.fbp.service.ebservice.data.EBResultStatusCode;
import kd.tmc.lc.business.opservice.ebservice.api.EBServiceFacadeImpl;

public class LetterCreditCommitBeService extends AbstractTmcBizOppService {

    @SuppressWarnings("unchecked")
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("bebankstatus");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // The ids are collected here and inlined into the IN list of the SQL below.
        List<Long> idList = Arrays.stream(dataEntities).map(s -> (Long)s.getPkValue()).collect(Collectors.toList());
        // The table name comes from the first bill's type alias with _b appended, so every bill in
        // the batch is treated as that same type.
        String tableName = dataEntities[0].getDataEntityType().getAlias();
        String sql = "update " + tableName + "_b set fbebankstatus = ?, fsubmittime = ? where fid in (" + TmcBusinessBaseHelper.idListToString(idList)
                + ") and ftradechannel = ?  and fbebankstatus = ' ' ";
        int[] result = DB.executeBatch(DBRouteConst.TMC, sql, Collections.singletonList(new Object[]{BeBillStatusEnum.OS.getValue(), new Date(), "online"}));
        // The count of updated rows must equal the number of bills. For example, if 3 bills are
        // passed but only 2 rows match, result[0] is 2 and the whole operation fails with the
        // unfinished-bill message.
        if (result.length < 1 || result[0] != idList.size()) {
            throw new KDBizException(ResManager.loadKDString("存在未处理完成的“开证”业务单据，不允许操作“提交银企”。", "LetterCreditCommitBeService_0", "tmc-lc-business", new Object[0]));
        }
    }

    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        super.afterProcess(dataEntities);
        List<Long> billIdList = Arrays.stream(dataEntities).map(o -> (Long) o.getPkValue()).collect(Collectors.toList());
        // This runs only after process succeeded, passing the form name of the first bill and all
        // bill ids in one commit call.
        List<SyncStatusResult> result = new EBServiceFacadeImpl().commit("openCredit", dataEntities[0].getDataEntityType().getName(), billIdList);
        List<SyncStatusResult> errList = result.stream().filter(o -> o.getStatusCode() == EBResultStatusCode.ERROR || o.getStatusCode() == EBResultStatusCode.ROLLBACK).collect(Collectors.toList());
        StringBuilder errMsg = new StringBuilder();
        for (SyncStatusResult errResult : errList) {
            errMsg.append(errResult.getErrMsg()).append(' ');
        }
        // Every ERROR or ROLLBACK message is joined with a space, and any non-empty text aborts
        // with that text.
        if (errMsg.length() > 0) {
            throw new KDBizException(errMsg.toString());
        }
    }
}
