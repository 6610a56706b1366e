/*
 * Stand-in for the treasury base's validator base: the engine hands it the bills and option and
 * reads back the error and warning messages per bill.
 */
package kd.tmc.fbp.business.validate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;

public abstract class AbstractTmcBizOppValidator {

    private OperateOption option = OperateOption.create();
    private String operationName;
    private final Map<ExtendedDataEntity, List<String>> errors = new LinkedHashMap<>();
    private final Map<ExtendedDataEntity, List<String>> warnings = new LinkedHashMap<>();

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public String getOperationName() {
        return operationName;
    }

    public OperateOption getOption() {
        return option;
    }

    public List<String> getSelector() {
        return new ArrayList<>();
    }

    public abstract void validate(ExtendedDataEntity[] dataEntities) throws KDBizException;

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.computeIfAbsent(dataEntity, k -> new ArrayList<>()).add(message);
    }

    public void addWarningMessage(ExtendedDataEntity dataEntity, String message) {
        warnings.computeIfAbsent(dataEntity, k -> new ArrayList<>()).add(message);
    }

    public Map<ExtendedDataEntity, List<String>> getErrors() {
        return errors;
    }

    public Map<ExtendedDataEntity, List<String>> getWarnings() {
        return warnings;
    }
}
