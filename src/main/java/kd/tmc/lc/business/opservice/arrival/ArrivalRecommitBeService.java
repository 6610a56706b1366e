/*
 * Resubmits arrival bills whose earlier bank-enterprise submission ended in 'TF'. process resets
 * each bill's row to 'OS' with the resubmit flag set and the return message cleared, choosing the
 * acceptance or the general status columns by opetype. It then appends a commit record to every
 * bill and saves them. afterProcess sends each bill on its own, with the commit type derived from
 * its opetype.
 */
package kd.tmc.lc.business.opservice.arrival;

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
import kd.tmc.fbp.service.ebservice.bean.SyncStatusResult;
import kd.tmc.fbp.service.ebservice.data.EBResultStatusCode;
import kd.tmc.lc.business.opservice.ebservice.api.EBServiceFacadeImpl;
import kd.tmc.lc.common.enums.ArrivalWayEnum;

/**
 * @Description 到单-修改重新提交
 * 
 */
public class ArrivalRecommitBeService extends AbstractTmcBizOppService {

	@Override
	public List<String> getSelector() {
		List<String> selector = super.getSelector();
		selector.add("opetype");
		selector.add("commitentry");
		selector.add("batchseqid");
		selector.add("committime");
		return selector;
	}

	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		String sql;
		for (DynamicObject arrival : dataEntities) {
			// 更新状态为提交中，承兑与其他操作类型更新不同的状态字段
			if(ArrivalWayEnum.isAccept(arrival.getString("opetype"))) {
				sql = "update t_lc_arrival_e set fisresubmit='1', facceptbebankstatus = 'OS', facceptsubmittime = ?,facceptreturnmsg=' ' where fid = ? and ftradechannel ='online' and facceptbebankstatus = 'TF'";
			}else {
				sql = "update t_lc_arrival_e set fisresubmit='1', fbebankstatus = 'OS', fsubmittime = ?,freturnmsg=' ' where fid = ? and ftradechannel ='online'  and fbebankstatus = 'TF'";
			}
			// Each bill is updated in its own statement, bound to the current time and that bill's
			// id.
			int[] result = DB.executeBatch(DBRouteConst.TMC, sql, Collections.singletonList(new Object[] { new Date(), arrival.getPkValue()}));
			if(result[0] == 1) {
				continue;
			}else {
				throw new KDBizException(
						ResManager.loadKDString("存在未处理完成的“到单”业务单据，不允许操作“提交银企”。", "AbstractArrivalCommitBeService_0", "tmc-lc-business", new Object[0]));
			}
		}
		// 每张单据新增一条提交记录
		for (DynamicObject arrival : dataEntities) {
			// Records are added only after every bill's status update has run, so an exception in
			// the loop above stops any record from being appended.
			DynamicObjectCollection entry = arrival.getDynamicObjectCollection("commitentry");
			DynamicObject row = entry.addNew();
			row.set("batchseqid", DBServiceHelper.genGlobalLongId());
			row.set("committime", new Date());
		}
		SaveServiceHelper.save(dataEntities);
	}
	
	
	@Override
	public void afterProcess(DynamicObject[] dataEntities) throws KDException {
		for (DynamicObject arrival : dataEntities) {
			// One commit call per bill; the first bill with an ERROR or ROLLBACK result throws,
			// and the bills after it are not sent.
			List<SyncStatusResult> result = new EBServiceFacadeImpl().commit(getCommitBeType(arrival.getString("opetype")),
					dataEntities[0].getDataEntityType().getName(), Collections.singletonList(arrival.getLong("id")));
			List<SyncStatusResult> errList = result.stream()
					.filter(o -> o.getStatusCode() == EBResultStatusCode.ERROR
							|| o.getStatusCode() == EBResultStatusCode.ROLLBACK)
					.collect(Collectors.toList());
			StringBuilder errMsg = new StringBuilder();
			for (SyncStatusResult errResult : errList) {
				errMsg.append(errResult.getErrMsg()).append(' ');
			}
			if (errMsg.length() > 0) {
				throw new KDBizException(errMsg.toString());
			}
		}
	}

	private String getCommitBeType(String opeType) {
		String result = "";
		// Maps opetype to a commit type: "accept" gives "aceptCredit", "payment" gives
		// "paymentCredit" and "protest" gives "refuseCredit". Any other value returns an empty
		// string, and a null opetype makes the switch throw NullPointerException.
		switch (opeType) {
		case "accept":
			result = "aceptCredit";
			break;
		case "payment":
			result = "paymentCredit";
			break;
		case "protest":
			result = "refuseCredit";
			break;

		default:
			break;
		}
		return result;
	}
}
