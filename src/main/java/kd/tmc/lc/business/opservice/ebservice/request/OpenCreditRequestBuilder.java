/*
 * Builds the request sent for opening letters of credit. The header is the base header plus the
 * business type and subtype given at construction and the current user as operator. The body takes
 * the batch ids and detail rows from the data source, then adds the record count and a total
 * amount computed from the rows' string amounts. Call buildRequest to get the finished header and
 * body together.
 */
package kd.tmc.lc.business.opservice.ebservice.request;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.webapi.ebentity.EBHeader;
import kd.tmc.fbp.webapi.ebentity.EBRequest;
import kd.tmc.fbp.webapi.ebentity.biz.lettercredit.OpenCreditRequest;
import kd.tmc.fbp.webapi.ebentity.biz.lettercredit.OpenCreditRequestBody;
import kd.tmc.fbp.webapi.ebentity.biz.lettercredit.OpenCreditRequestDetail;
import kd.tmc.lc.business.opservice.ebservice.request.datasource.IEBRequestDataSource;

/**
 * The data source is passed to the base builder and read back through getDataSource when the body
 * is built.
 */
public class OpenCreditRequestBuilder extends AbstractRequestBuilder {

    private final String bizType;

    private final String subBizType;

    public OpenCreditRequestBuilder(IEBRequestDataSource dataSource, String bizType, String subBizType) {
        super(dataSource);
        this.bizType = bizType;
        this.subBizType = subBizType;
    }

    public EBRequest buildRequest() {
        OpenCreditRequest letterCreditRequest = new OpenCreditRequest();
        //报文头
        letterCreditRequest.setHeader(buildHeader());
        //报文体
        letterCreditRequest.setBody(buildBody());
        return letterCreditRequest;
    }

    @Override
    protected EBHeader buildHeader() {
        EBHeader header = super.buildHeader();
        header.setBizType(bizType);
        header.setSubBizType(subBizType);
        // The operator is read from the request context at build time, not when the builder is
        // constructed.
        header.setOperatorId(RequestContext.get().getUserId());
        return header;
    }

    protected OpenCreditRequestBody buildBody() {
        OpenCreditRequestBody body = new OpenCreditRequestBody();
        IEBRequestDataSource dataSource = getDataSource();
        body.setBatchSeqID(dataSource.getBatchSeqId());
        body.setBatchBizNo(dataSource.getBatchBizNo());
        List<OpenCreditRequestDetail> detailList = dataSource.getDetail();
        //总记录数
        body.setTotalCount(detailList.size());
        //总金额
        BigDecimal totalAmt = detailList.stream().map(r -> {
            // Empty amounts count as zero, so rows without an amount do not stop the sum.
            return EmptyUtil.isNoEmpty(r.getAmount()) ? r.getAmount() : "0";
        }).map(r -> new BigDecimal(r))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        // The total is truncated, not rounded, to two decimals. Example: 10.005 + 2.1 = 12.105,
        // which is sent as "12.10".
        body.setTotalAmount(totalAmt.setScale(2, BigDecimal.ROUND_DOWN).toString());

        body.setDetails(detailList);
        return body;
    }
}
