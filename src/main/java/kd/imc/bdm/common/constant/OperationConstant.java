/*
 * Turns an operation result into one error text.
 */
package kd.imc.bdm.common.constant;

import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidationErrorInfo;

/**
 * 操作相关常量
 */
public class OperationConstant {

    /**
     * 取操作结果的错误信息（多条以分号分隔）
     */
    public static String getErrorMsg(OperationResult result) {
        // A null result yields a localized generic failure text. Otherwise every validation
        // message is joined with ";", and a result with no errors yields an empty string.
        if (result == null) {
            return ResManager.loadKDString("操作失败", "OperationConstant_0", "imc-bdm-common");
        }
        return result.getAllErrorInfo().stream().map(ValidationErrorInfo::getMessage).collect(Collectors.joining(";"));
    }
}
