/*
 * Stand-in for the treasury base's operation service base: the steps the operation engine calls,
 * and the operation's name, option and result.
 */
package kd.tmc.fbp.business.opservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;

public abstract class AbstractTmcBizOppService {

    private String operationName;
    private OperateOption option = OperateOption.create();
    private OperationResult operationResult = new OperationResult();
    protected Map<String, String> operationVariable = option.getVariables();

    /** Called by the engine before the steps. */
    public void initialize(String operationName, OperateOption option, OperationResult operationResult) {
        this.operationName = operationName;
        this.option = option;
        this.operationResult = operationResult;
        this.operationVariable = option.getVariables();
    }

    public List<String> getSelector() {
        return new ArrayList<>();
    }

    public void onPreparePropertys(List<String> fieldKeys) {
        fieldKeys.addAll(getSelector());
    }

    public abstract void process(DynamicObject[] dataEntities) throws KDException;

    public void beforeCommit(DynamicObject[] dataEntities) throws KDException {
    }

    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
    }

    public String getOperationName() {
        return operationName;
    }

    public OperateOption getOption() {
        return option;
    }

    public Map<String, String> getOperationVariable() {
        return operationVariable;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }
}
