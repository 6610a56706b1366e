/*
 * Supplies the header fields for a status query on a letter-of-credit request. How the account and
 * batch id are found depends on the record's entity type name: lc_arrival uses the
 * arrival-specific direct-connection lookup, and lc_arrival and lc_bizapply take the batch id from
 * the committed batch sequence id. The query carries no detail rows, update body or extra data, so
 * those getters return null.
 */
package kd.tmc.lc.business.opservice.ebservice.request.datasource.lettercredit;

import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.webapi.ebentity.biz.paystatus.PayStatusBody;
import kd.tmc.lc.business.opservice.ebservice.request.datasource.IEBRequestDataSource;
import kd.tmc.lc.common.helper.OnlineServiceHelper;

public class OpenCreditQueryDataSource implements IEBRequestDataSource {

    private final DynamicObject letterCredit;

    public OpenCreditQueryDataSource(DynamicObject letterCredit) {
        this.letterCredit = letterCredit;
    }

    @Override
    public PayStatusBody getUpdateBody() {
        return null;
    }

    @Override
    public String getAcctNo() {
        DynamicObject directConnSet;
        String entityName = letterCredit.getDynamicObjectType().getName();
        // lc_arrival records find their direct-connection setting through
        // getDirectConnSetForArrival; every other type uses getDirectConnSet.
        if("lc_arrival".equals(entityName)){
            directConnSet = OnlineServiceHelper.getDirectConnSetForArrival(letterCredit);
        }else{
            directConnSet = OnlineServiceHelper.getDirectConnSet(letterCredit);
        }
        return Optional.ofNullable(directConnSet).map(r -> r.getDynamicObject("defaultaccount"))
                .map(r -> r.getString("number")).orElse("");
    }

    @Override
    public String getCurrency() {
        return Optional.ofNullable(letterCredit.getDynamicObject("currency"))
                .map(r -> r.getString("number")).orElse("");
    }

    @Override
    public String getBatchSeqId() {
        String entityName = letterCredit.getDynamicObjectType().getName();
        // These two types get their batch id from OnlineServiceHelper.getCommitBatchSeqId; any
        // other type uses its primary key, as OpenCreditDataSource does.
        if("lc_arrival".equals(entityName) || "lc_bizapply".equals(entityName)){
            return OnlineServiceHelper.getCommitBatchSeqId(letterCredit);
        }else{
            return letterCredit.getPkValue().toString();
        }
    }

    @Override
    public String getBatchBizNo() {
        return letterCredit.getString("billno");
    }

    @Override
    public String getExtData() {
        return null;
    }

    @Override
    public List getDetail() {
        // Returns null rather than an empty list, so callers get no detail rows for a query.
        return null;
    }
}
