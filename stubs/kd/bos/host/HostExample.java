/*
 * Host example: plays the platform's operation engine for one operation. Arguments:
 *   <jdbc url> <sql script[,script...] or -> <entity> <operation> <bill ids, comma separated, or new:<ids>
 *   for new bills> <validator classes, comma separated, or -> <op service class or -> [variable=value ...]
 * It opens the H2 database (creating the schema), runs the scripts, loads the bills, runs the
 * validators and prints their messages, runs the service's steps on the bills that passed in one
 * transaction and prints the operation result.
 */
package kd.bos.host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataStore;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

public class HostExample {

    public static void main(String[] args) throws Exception {
        System.setProperty("kd.db.url", args[0]);
        if (!"-".equals(args[1])) {
            for (String script : args[1].split(",")) {
                try (Statement st = DataStore.getConnection().createStatement()) {
                    st.execute(Files.readString(Path.of(script)));
                }
            }
        }
        List<Object> instances = new ArrayList<>();
        for (String names : Arrays.asList(args[5], args[6])) {
            for (String name : names.split(",")) {
                if (!"-".equals(name)) {
                    instances.add(Class.forName(name).getDeclaredConstructor().newInstance());
                }
            }
        }
        OperateOption option = OperateOption.create();
        for (int i = 7; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            option.setVariableValue(pair[0], pair[1]);
        }
        Object[] bills = args[4].split(",");
        if (args[4].startsWith("new:")) {
            // New bills: read as the scripts inserted them, taken out of the store and handed in unsaved
            DynamicObjectType type = EntityMetadataCache.getDataEntityType(args[2]);
            DynamicObject[] stored = DataStore.load(Arrays.stream(args[4].substring(4).split(",")).map(Long::valueOf).toArray(), type);
            bills = Arrays.stream(stored).map(TmcDataServiceHelper::clone).toArray();
            DataStore.delete(type, Arrays.stream(stored).map(DynamicObject::getPkValue).toArray());
        }
        OperationResult result = OperationEngine.execute(args[3], args[2], bills, option, instances);
        result.getErrors().forEach(System.out::println);
        System.out.println(result);
        DataStore.getConnection().close();
    }
}
