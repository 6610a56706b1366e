/*
 * Sends arrival bills to the bank-enterprise channel in two steps: process marks each bill's row
 * as submitting ('OS') and appends a commit record, and afterProcess then calls
 * EBServiceFacadeImpl.commit with the type a subclass gives. Both steps do nothing unless the
 * operation variable EXECUTE_COMMITBE_SERVICE is non-empty.
 */
package kd.tmc.lc.business.opservice.arrival;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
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
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusResult;
import kd.tmc.fbp.service.ebservice.data.EBResultStatusCode;
import kd.tmc.lc.business.opservice.ebservice.api.EBServiceFacadeImpl;

/**
 * @Description 银企提交公共服务
 * 
 */
public abstract class AbstractArrivalCommitBeService extends AbstractTmcBizOppService {

	/**
	 * Adds the status field and the commit entry with its columns so that process can append rows
	 * to commitentry and save them.
	 */
	@Override
	public List<String> getSelector() {
		List<String> selector = super.getSelector();
		selector.add("bebankstatus");
		selector.add("commitentry");
		selector.add("batchseqid");
		selector.add("committime");
		return selector;
	}

	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		Map<String, String> opMap = getOperationVariable();
		if (EmptyUtil.isEmpty(opMap.get("EXECUTE_COMMITBE_SERVICE"))) {
			return;
		}
		String opeType = opMap.get("OPETYPE");
		// update ebstatus to OS
		List<Long> idList = Arrays.stream(dataEntities).map(s -> (Long) s.getPkValue()).collect(Collectors.toList());
		// Only online bills whose fbebankstatus is still a single blank move to 'OS'; the time and
		// OPETYPE are bound as parameters.
		String sql = "update t_lc_arrival_e set fbebankstatus = 'OS', fsubmittime = ?,fopetype= ? where fid in ("
				+ TmcBusinessBaseHelper.idListToString(idList)
				+ ") and ftradechannel = 'online'  and fbebankstatus = ' '";

		// One parameter set is sent, so result[0] counts the updated rows: for three selected
		// bills it must be 3, and one offline or already-submitted bill makes it 2 and raises the
		// exception.
		int[] result = DB.executeBatch(DBRouteConst.TMC, sql, Collections.singletonList(new Object[] {new Date(), opeType }));
		// 执行数与执行SQL数相等，则提交成功
		if (result.length >= 1 && result[0] == idList.size()) {
			// 每张单据新增一条提交记录
			for (DynamicObject arrival : dataEntities) {
				DynamicObjectCollection entry = arrival.getDynamicObjectCollection("commitentry");
				DynamicObject row = entry.addNew();
				row.set("batchseqid", DBServiceHelper.genGlobalLongId());
				row.set("committime", new Date());
			}
			SaveServiceHelper.save(dataEntities);
		} else {
			throw new KDBizException(ResManager.loadKDString("存在未处理完成的“到单”业务单据，不允许操作“提交银企”。",
					"AbstractArrivalCommitBeService_0", "tmc-lc-business", new Object[0]));
		}

	}

	@Override
	public void afterProcess(DynamicObject[] dataEntities) throws KDException {
		Map<String, String> opMap = getOperationVariable();
		if (EmptyUtil.isEmpty(opMap.get("EXECUTE_COMMITBE_SERVICE"))) {
			return;
		}
		super.afterProcess(dataEntities);
		List<Long> billIdList = Arrays.stream(dataEntities).map(o->(Long)o.getPkValue()).collect(Collectors.toList());
		 // The entity name comes from the first bill, so at least one bill is expected; all ids go
		 // in a single commit call.
		 List<SyncStatusResult> result = new EBServiceFacadeImpl().commit(getCommitBeType(), dataEntities[0].getDataEntityType().getName(), billIdList);
		 // ERROR and ROLLBACK results both count as failures; their messages are joined with
		 // spaces and thrown as one KDBizException, so afterProcess returns normally only when
		 // none failed.
		 List<SyncStatusResult> errList = result.stream().filter(o->o.getStatusCode()==EBResultStatusCode.ERROR||o.getStatusCode()==EBResultStatusCode.ROLLBACK).collect(Collectors.toList());
		 StringBuilder errMsg = new StringBuilder();
		 for(SyncStatusResult errResult : errList) {
			 errMsg.append(errResult.getErrMsg()).append(' ');
		 }
		 if(errMsg.length()>0) {throw new KDBizException(errMsg.toString());}
	}
	
	
	/**
	 * Commit type passed to EBServiceFacadeImpl.commit; ArrivalCommitAcceptService, for one,
	 * returns "aceptCredit".
	 */
	protected abstract String getCommitBeType();
	

}
