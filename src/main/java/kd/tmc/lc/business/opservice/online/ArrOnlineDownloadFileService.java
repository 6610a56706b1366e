/*
 * Locks each selected bill's file status with one SQL update before a bank file download, then
 * submits the download through the bank-enterprise facade in afterProcess. process must succeed
 * first, because its status lock is what stops a second download from running over the same bills.
 * afterProcess turns every ERROR or ROLLBACK result into a single business exception.
 */
package kd.tmc.lc.business.opservice.online;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusResult;
import kd.tmc.fbp.service.ebservice.data.EBResultStatusCode;
import kd.tmc.lc.business.opservice.ebservice.api.EBServiceFacadeImpl;
import kd.tmc.lc.common.enums.FileDownloadStatusEnum;

public class ArrOnlineDownloadFileService extends AbstractTmcBizOppService {

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        List<Long> idList = Arrays.stream(dataEntities).map(s -> (Long) s.getPkValue()).collect(Collectors.toList());
        // The table alias of the first entity is used for the whole batch, so all entities are
        // expected to share one type and the array must not be empty.
        String tableName = dataEntities[0].getDataEntityType().getAlias();
        String sql = "update " + tableName + " set ffilestatus = ? where fid in ("
                + TmcBusinessBaseHelper.idListToString(idList) + ") and ffilestatus = ' ' ";
        // 主要用于锁定状态，防止重复下载
        int[] result = DB.executeBatch(DBRouteConst.TMC, sql, Collections.singletonList(
                new Object[] {FileDownloadStatusEnum.DONING.getValue()}));
        // Only rows whose status is still blank are updated, so the count equals the id count only
        // when none was already downloading. For example, three ids with one already DONING update
        // two rows, and the call fails.
        if (result.length >= 1 && result[0] == idList.size()) {
            return;
        }
        throw new KDBizException(ResManager.loadKDString("有未完成的文件下载服务，不允许再次下载文件。", "ArrOnlineDownloadFileService_1", "tmc-lc-business", new Object[0]));
    }

    @Override
    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
        super.afterProcess(dataEntities);
        List<Long> billIdList = Arrays.stream(dataEntities).map(o -> (Long)o.getPkValue()).collect(Collectors.toList());
        List<SyncStatusResult> result = new EBServiceFacadeImpl().commit("downloadBankFile", dataEntities[0].getDataEntityType().getName(), billIdList);
        List<SyncStatusResult> errList = result.stream().filter(o->o.getStatusCode() == EBResultStatusCode.ERROR || o.getStatusCode() == EBResultStatusCode.ROLLBACK).collect(Collectors.toList());
        StringBuilder errMsg = new StringBuilder();
        for (SyncStatusResult errResult : errList){
            // Messages are joined with a space so that every failed bill shows in one exception.
            errMsg.append(errResult.getErrMsg()).append(' ');
        }
        if (errMsg.length() > 0){
            throw new KDBizException(errMsg.toString());
        }
    }
}
