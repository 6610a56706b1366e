/*
 * Base of the request builders: keeps the data source and fills the common header fields
 * (batch seq id, business number, account and currency) from it.
 */
package kd.tmc.lc.business.opservice.ebservice.request;

import kd.tmc.fbp.webapi.ebentity.EBHeader;
import kd.tmc.lc.business.opservice.ebservice.request.datasource.IEBRequestDataSource;

public abstract class AbstractRequestBuilder {

    private final IEBRequestDataSource dataSource;

    protected AbstractRequestBuilder(IEBRequestDataSource dataSource) {
        this.dataSource = dataSource;
    }

    protected IEBRequestDataSource getDataSource() {
        return dataSource;
    }

    protected EBHeader buildHeader() {
        EBHeader header = new EBHeader();
        header.setBatchSeqId(dataSource.getBatchSeqId());
        header.setBizNo(dataSource.getBatchBizNo());
        header.setAcctNo(dataSource.getAcctNo());
        header.setCurrency(dataSource.getCurrency());
        return header;
    }
}
