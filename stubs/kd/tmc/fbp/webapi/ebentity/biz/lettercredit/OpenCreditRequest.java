// Stand-in for the treasury base's letter-of-credit opening request: a bank-service request whose body is an OpenCreditRequestBody.
package kd.tmc.fbp.webapi.ebentity.biz.lettercredit;

import kd.tmc.fbp.webapi.ebentity.EBRequest;

public class OpenCreditRequest extends EBRequest {
    private static final long serialVersionUID = 1L;
}
