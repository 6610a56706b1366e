// Stand-in for the treasury base's shared message texts: builds common validation messages.
package kd.tmc.fbp.common.resource;

import kd.bos.dataentity.resource.ResManager;

public class TmcBizResource {

    /** Message saying the named amount field exceeds the largest allowed amount. */
    public String checkAmountMaxValue(String fieldName) {
        return ResManager.loadKDString("“%s”应小于或等于9,999,999,999,999.9999。",
                "TmcBizResource_checkAmountMaxValue", "tmc-fbp-common", fieldName);
    }
}
