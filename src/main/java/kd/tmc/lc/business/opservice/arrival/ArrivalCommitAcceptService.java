/*
 * Accept variant of AbstractArrivalCommitBeService. It repeats the parent's process against the
 * acceptance columns facceptbebankstatus and facceptsubmittime instead of fbebankstatus and
 * fsubmittime. It inherits afterProcess, which sends the bills with the commit type "aceptCredit".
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
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 承兑提交银企服务
 * 
 */
public class ArrivalCommitAcceptService extends AbstractArrivalCommitBeService {

	@Override
	public void process(DynamicObject[] dataEntities) throws KDException {
		Map<String, String> opMap = getOperationVariable();
		if(EmptyUtil.isEmpty(opMap.get("EXECUTE_COMMITBE_SERVICE"))) {
			return;
		}
		String opeType = opMap.get("OPETYPE");
		// update ebstatus to OS
		List<Long> idList = Arrays.stream(dataEntities).map(s -> (Long) s.getPkValue()).collect(Collectors.toList());
		// Only online bills whose acceptance status is still a single blank move to 'OS', so a
		// bill already submitted for acceptance is not picked up again.
		String sql = "update t_lc_arrival_e set facceptbebankstatus = 'OS', facceptsubmittime = ?, fopetype= ? where fid in ("
				+ TmcBusinessBaseHelper.idListToString(idList)
				+ ") and ftradechannel ='online' and facceptbebankstatus = ' '";

		// result[0] must equal the number of selected bills; otherwise the parent's message and
		// key are thrown and no commit record is added.
		int[] result = DB.executeBatch(DBRouteConst.TMC, sql,
				Collections.singletonList(new Object[] { new Date(), opeType }));
		// 执行数与执行SQL数相等，则提交成功
		if (result.length >= 1 && result[0] == idList.size()) {
			// 每张单据新增一条提交记录
			for (DynamicObject arrival : dataEntities) {
				// Each submission appends a new commitentry row with a fresh global id, so earlier
				// records are kept.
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
	protected String getCommitBeType() {
		// Value the inherited afterProcess passes to EBServiceFacadeImpl.commit.
		return "aceptCredit";
	}

}
