/*
 * Supplies the header fields and detail rows of one request sent over the bank-enterprise channel.
 */
package kd.tmc.lc.business.opservice.ebservice.request.datasource;

import java.util.List;

import kd.tmc.fbp.webapi.ebentity.biz.paystatus.PayStatusBody;

public interface IEBRequestDataSource {

    PayStatusBody getUpdateBody();

    String getAcctNo();

    String getCurrency();

    String getBatchSeqId();

    String getBatchBizNo();

    String getExtData();

    List getDetail();
}
