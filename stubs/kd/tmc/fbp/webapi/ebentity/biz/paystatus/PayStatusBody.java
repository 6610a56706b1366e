// Stand-in for the treasury base's payment-status body: the status-update body a request data source may supply (the lc code only returns null).
package kd.tmc.fbp.webapi.ebentity.biz.paystatus;

import java.io.Serializable;

public class PayStatusBody implements Serializable {
    private static final long serialVersionUID = 1L;
}
