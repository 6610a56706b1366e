// Stand-in for the treasury base's database route constants: the routes of the treasury databases.
package kd.tmc.fbp.common.constant;

import kd.bos.db.DBRoute;

public class DBRouteConst {
    public static final DBRoute TMC = new DBRoute("tmc");

    private DBRouteConst() {
    }
}
