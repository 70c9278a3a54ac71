/*
 * Unchecked exception that carries an error code beside its message; the one-argument constructor
 * uses ErrorType.FAIL's code, and errorMsg always equals getMessage().
 */
package kd.imc.bdm.common.message.exception;

import kd.imc.bdm.common.message.constant.ErrorType;

/**
 * 业务消息异常，带错误码与错误信息
 */
public class MsgException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String errorCode;
    private final String errorMsg;

    public MsgException(String errorMsg) {
        this(ErrorType.FAIL.getCode(), errorMsg);
    }

    public MsgException(String errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
