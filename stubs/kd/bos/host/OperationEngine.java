/*
 * Stand-in for the platform's operation engine (host platform, not served by any registry): runs
 * an operation of an entity on bills. The validators and op service of each operation are listed
 * in operations.txt ("<entity> <operation> <class>..."); the engine runs the validators, then the
 * service's steps on the bills that passed, inside one transaction, and the platform's own part of
 * the operation (save with the credit-limit use, audit and unaudit with the bill's status, delete,
 * the push to a letter of credit, the bank status sync).
 */
package kd.bos.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.orm.DataStore;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.lc.business.opservice.ebservice.api.EBServiceFacadeImpl;
import kd.tmc.lc.common.helper.LetterCreditHelper;

public class OperationEngine {

    /** The classes configured for an operation of an entity. */
    public static List<String> configuredClasses(String entityName, String opKey) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                OperationEngine.class.getResourceAsStream("/operations.txt"), StandardCharsets.UTF_8))) {
            List<String> classes = new ArrayList<>();
            for (String line : reader.lines().collect(Collectors.toList())) {
                String[] words = line.trim().split("\\s+");
                if (words.length > 2 && words[0].equals(entityName) && words[1].equals(opKey)) {
                    classes.addAll(Arrays.asList(words).subList(2, words.length));
                }
            }
            return classes;
        } catch (Exception e) {
            throw new KDException(e);
        }
    }

    public static OperationResult execute(String opKey, String entityName, Object[] billsOrIds, OperateOption option) {
        List<Object> instances = new ArrayList<>();
        try {
            for (String name : configuredClasses(entityName, opKey)) {
                instances.add(Class.forName(name).getDeclaredConstructor().newInstance());
            }
        } catch (ReflectiveOperationException e) {
            throw new KDException(e);
        }
        return execute(opKey, entityName, billsOrIds, option, instances);
    }

    /** Runs the given validators and op service (instances) as the named operation. */
    public static OperationResult execute(String opKey, String entityName, Object[] billsOrIds, OperateOption option,
            List<Object> instances) {
        OperationResult result = new OperationResult();
        DynamicObject[] bills = billsOrIds.length > 0 && billsOrIds[0] instanceof DynamicObject
                ? Arrays.stream(billsOrIds).map(b -> (DynamicObject) b).toArray(DynamicObject[]::new)
                : DataStore.load(Arrays.stream(billsOrIds).map(id -> Long.valueOf(id.toString())).toArray(),
                        EntityMetadataCache.getDataEntityType(entityName));
        List<ExtendedDataEntity> passed = Arrays.stream(bills).map(ExtendedDataEntity::new).collect(Collectors.toList());
        for (Object instance : instances) {
            if (instance instanceof AbstractTmcBizOppValidator && !passed.isEmpty()) {
                AbstractTmcBizOppValidator validator = (AbstractTmcBizOppValidator) instance;
                validator.setOption(option);
                validator.setOperationName(opKey);
                validator.validate(passed.toArray(new ExtendedDataEntity[0]));
                validator.getErrors().forEach((e, msgs) -> msgs.forEach(m -> result.getErrors().add(e.getDataEntity().getPkValue() + ": " + m)));
                validator.getWarnings().forEach((e, msgs) -> msgs.forEach(m -> result.getErrors().add(e.getDataEntity().getPkValue() + ": " + m)));
                passed.removeAll(validator.getErrors().keySet());
                passed.removeAll(validator.getWarnings().keySet());
            }
        }
        DynamicObject[] dataEntities = passed.stream().map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
        if (dataEntities.length == 0) {
            result.setSuccess(bills.length == 0);
            return result;
        }
        Connection conn = DataStore.getConnection();
        try {
            boolean ownTransaction = conn.getAutoCommit();
            conn.setAutoCommit(false);
            try {
                runSteps(opKey, entityName, dataEntities, option, instances, result);
                if (ownTransaction) {
                    conn.commit();
                }
            } catch (RuntimeException e) {
                if (ownTransaction) {
                    conn.rollback();
                }
                result.setSuccess(false);
                result.getErrors().add(String.valueOf(e.getMessage()));
            } finally {
                conn.setAutoCommit(ownTransaction);
            }
        } catch (SQLException e) {
            throw new KDException(e);
        }
        if (result.isSuccess()) {
            Arrays.stream(dataEntities).forEach(b -> result.getSuccessPkIds().add(b.getPkValue()));
        }
        return result;
    }

    private static void runSteps(String opKey, String entityName, DynamicObject[] dataEntities, OperateOption option,
            List<Object> instances, OperationResult result) {
        List<AbstractTmcBizOppService> services = instances.stream().filter(i -> i instanceof AbstractTmcBizOppService)
                .map(i -> (AbstractTmcBizOppService) i).collect(Collectors.toList());
        for (AbstractTmcBizOppService service : services) {
            service.initialize(opKey, option, result);
            service.onPreparePropertys(new ArrayList<>());
            service.process(dataEntities);
        }
        platformPart(opKey, entityName, dataEntities);
        for (AbstractTmcBizOppService service : services) {
            service.beforeCommit(dataEntities);
        }
        for (AbstractTmcBizOppService service : services) {
            service.afterProcess(dataEntities);
        }
    }

    private static void platformPart(String opKey, String entityName, DynamicObject[] dataEntities) {
        switch (opKey) {
            case "save":
            case "submit":
                DataStore.save(dataEntities);
                useCreditLimit(entityName, dataEntities);
                break;
            case "audit":
            case "unaudit":
                String status = ("audit".equals(opKey) ? BillStatusEnum.AUDIT : BillStatusEnum.SAVE).getValue();
                Arrays.stream(dataEntities).forEach(b -> b.set("billstatus", status));
                DataStore.save(dataEntities);
                break;
            case "delete":
                DataStore.delete(EntityMetadataCache.getDataEntityType(entityName),
                        Arrays.stream(dataEntities).map(DynamicObject::getPkValue).toArray());
                break;
            case "pushregister":
                for (DynamicObject apply : dataEntities) {
                    DynamicObject credit = new DynamicObject(EntityMetadataCache.getDataEntityType("lc_lettercredit"));
                    for (IDataEntityProperty prop : credit.getDataEntityType().getProperties()) {
                        if (!Arrays.asList("id", "billno", "billstatus").contains(prop.getName())
                                && apply.getDataEntityType().getProperties().containsKey(prop.getName())) {
                            credit.set(prop.getName(), apply.get(prop.getName()));
                        }
                    }
                    credit.set("billstatus", BillStatusEnum.SAVE.getValue());
                    credit.set("creditapplyno", apply.getString("billno"));
                    DataStore.save(new DynamicObject[]{credit});
                    useCreditLimit("lc_lettercredit", new DynamicObject[]{credit});
                    if (apply.getDynamicObject("creditlimit") != null) {
                        CreditLimitServiceHelper.returnCreditLimit(credit, apply, true, LetterCreditHelper.getAmount(apply),
                                (Long) apply.getPkValue(), true, new Date());
                    }
                    DataStore.execute("INSERT INTO t_bos_botp_link (fsrcentity, fsrcid, ftgtentity, ftgtid) VALUES (?, ?, ?, ?)",
                            entityName, apply.getPkValue(), "lc_lettercredit", credit.getPkValue());
                }
                break;
            case "syncstatus":
                new EBServiceFacadeImpl().syncStatus(entityName, Arrays.stream(dataEntities)
                        .map(b -> ((Number) b.getPkValue()).longValue()).collect(Collectors.toList()));
                break;
            default:
                break;
        }
    }

    /**
     * Like the suite on save, a letter of credit occupies its credit limit and an application pre-occupies it;
     * a bill without a limit drops its earlier use.
     */
    private static void useCreditLimit(String entityName, DynamicObject[] bills) {
        if (Arrays.asList("lc_lettercredit", "lc_bizapply").contains(entityName)) {
            for (DynamicObject b : bills) {
                if (b.getDynamicObject("creditlimit") == null) {
                    CreditLimitServiceHelper.cancelCreditLimit(b, null, false);
                } else {
                    LetterCreditHelper.autoUseCreditLimit(b, "lc_bizapply".equals(entityName), false, null);
                }
            }
        }
    }
}
