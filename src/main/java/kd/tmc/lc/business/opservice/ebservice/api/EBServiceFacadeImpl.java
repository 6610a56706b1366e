/*
 * Sends letter-of-credit bills over the bank-enterprise channel. commit picks the data source by
 * type ("openCredit", "modifyCredit", others such as arrival types and "downloadBankFile" use the
 * query source), builds the request and sends it; syncStatus asks the bank for each bill's status
 * and writes it to bebankstatus (acceptbebankstatus for an lc_arrival whose opetype is accept) unless
 * that is blank (never submitted) or the bill is an arrival already at TS. An lc_bizapply amendment that
 * this sync moves to TS is applied to its letter, and such an arrival is accepted, paid or protested by
 * its opetype. One SyncStatusResult is returned per bill.
 */
package kd.tmc.lc.business.opservice.ebservice.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.BeBillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusResult;
import kd.tmc.fbp.service.ebservice.data.EBResultStatusCode;
import kd.tmc.fbp.webapi.bank.BankChannelStandIn;
import kd.tmc.fbp.webapi.ebentity.EBRequest;
import kd.tmc.fbp.webapi.ebentity.biz.paystatus.PayStatusBody;
import kd.tmc.lc.business.opservice.ebservice.request.OpenCreditRequestBuilder;
import kd.tmc.lc.business.opservice.ebservice.request.datasource.IEBRequestDataSource;
import kd.tmc.lc.business.opservice.ebservice.request.datasource.lettercredit.ModifyCreditDataSource;
import kd.tmc.lc.business.opservice.ebservice.request.datasource.lettercredit.OpenCreditDataSource;
import kd.tmc.lc.business.opservice.ebservice.request.datasource.lettercredit.OpenCreditQueryDataSource;
import kd.tmc.lc.common.enums.ArrivalWayEnum;
import kd.tmc.lc.common.helper.OnlineServiceHelper;
import kd.tmc.lc.common.service.LetterCreditChangeService;

public class EBServiceFacadeImpl {

    public List<SyncStatusResult> commit(String type, String entityName, List<Long> ids) {
        List<SyncStatusResult> results = new ArrayList<>();
        for (DynamicObject bill : loadBills(entityName, ids)) {
            try {
                IEBRequestDataSource dataSource;
                if ("openCredit".equals(type)) {
                    dataSource = new OpenCreditDataSource(bill);
                } else if ("modifyCredit".equals(type)) {
                    dataSource = new ModifyCreditDataSource(bill);
                } else {
                    dataSource = new NoNullDetail(new OpenCreditQueryDataSource(bill));
                }
                EBRequest request = new OpenCreditRequestBuilder(dataSource, type, type).buildRequest();
                BankChannelStandIn.Answer answer = BankChannelStandIn.send(request);
                results.add(result(BeBillStatusEnum.isTS(answer.getStatus())
                        ? EBResultStatusCode.SUCCESS : EBResultStatusCode.ERROR, answer.getMessage()));
            } catch (RuntimeException e) {
                // The request could not be built or sent: nothing reached the bank.
                results.add(result(EBResultStatusCode.ROLLBACK, e.getMessage()));
            }
        }
        return results;
    }

    public List<SyncStatusResult> syncStatus(String entityName, List<Long> ids) {
        List<SyncStatusResult> results = new ArrayList<>();
        for (DynamicObject bill : loadBills(entityName, ids)) {
            try {
                IEBRequestDataSource dataSource = new NoNullDetail(new OpenCreditQueryDataSource(bill));
                EBRequest request = new OpenCreditRequestBuilder(dataSource, "queryCredit", "queryCredit").buildRequest();
                BankChannelStandIn.Answer answer = BankChannelStandIn.query(request);
                String status = answer.getStatus();
                if (!BeBillStatusEnum.isTS(status) && !BeBillStatusEnum.TF.getValue().equals(status)) {
                    status = BeBillStatusEnum.NC.getValue();
                }
                boolean isArrival = "lc_arrival".equals(entityName);
                String statusProp = isArrival && ArrivalWayEnum.isAccept(bill.getString("opetype"))
                        ? "acceptbebankstatus" : "bebankstatus";
                boolean wasTS = BeBillStatusEnum.isTS(bill.getString(statusProp));
                // An arrival at TS is rolled up already: moved back, it could be rolled up again.
                if (EmptyUtil.isNoEmpty(bill.getString(statusProp)) && !(isArrival && wasTS)) {
                    bill.set(statusProp, status);
                    SaveServiceHelper.save(new DynamicObject[]{bill});
                    // An amendment the bank has just confirmed is applied to its letter, once.
                    if (!wasTS && BeBillStatusEnum.isTS(status) && "lc_bizapply".equals(entityName)) {
                        new LetterCreditChangeService(bill.getLong("id")).execute();
                    } else if (isArrival && BeBillStatusEnum.isTS(status)) {
                        dealArrivalSuccess(bill);
                    }
                }
                results.add(result(BeBillStatusEnum.isNC(status)
                        ? EBResultStatusCode.ERROR : EBResultStatusCode.SUCCESS, answer.getMessage()));
            } catch (RuntimeException e) {
                results.add(result(EBResultStatusCode.ROLLBACK, e.getMessage()));
            }
        }
        return results;
    }

    /** What OnlineUpdateStatSaveService gives an arrival on TS; a payment is accepted first where no acceptance was sent. */
    private static void dealArrivalSuccess(DynamicObject arrival) {
        String opeType = arrival.getString("opetype");
        if (ArrivalWayEnum.isPayment(opeType)) {
            if (EmptyUtil.isEmpty(arrival.getString("acceptbebankstatus"))) {
                OnlineServiceHelper.dealAcceptSuccessScene(arrival, false);
            }
            OnlineServiceHelper.dealPaySuccessScene(arrival);
        } else if (ArrivalWayEnum.isAccept(opeType) || ArrivalWayEnum.isProtest(opeType)) {
            OnlineServiceHelper.dealAcceptSuccessScene(arrival, ArrivalWayEnum.isProtest(opeType));
        }
    }

    private static DynamicObject[] loadBills(String entityName, List<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return new DynamicObject[0];
        }
        return DataStore.load(ids.toArray(), EntityMetadataCache.getDataEntityType(entityName));
    }

    private static SyncStatusResult result(EBResultStatusCode code, String message) {
        SyncStatusResult result = new SyncStatusResult();
        result.setStatusCode(code);
        result.setErrMsg(message);
        return result;
    }

    /** Query sources give no detail (null); the builder needs a list, so an empty one is given. */
    private static class NoNullDetail implements IEBRequestDataSource {
        private final IEBRequestDataSource inner;

        NoNullDetail(IEBRequestDataSource inner) {
            this.inner = inner;
        }

        @Override
        public PayStatusBody getUpdateBody() {
            return inner.getUpdateBody();
        }

        @Override
        public String getAcctNo() {
            return inner.getAcctNo();
        }

        @Override
        public String getCurrency() {
            return inner.getCurrency();
        }

        @Override
        public String getBatchSeqId() {
            return inner.getBatchSeqId();
        }

        @Override
        public String getBatchBizNo() {
            return inner.getBatchBizNo();
        }

        @Override
        public String getExtData() {
            return inner.getExtData();
        }

        @Override
        public List getDetail() {
            List detail = inner.getDetail();
            return detail == null ? Collections.emptyList() : detail;
        }
    }
}
