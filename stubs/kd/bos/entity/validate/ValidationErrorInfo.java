// Part of the platform stand-in (kd.bos): one error of an operation on a data entity.
package kd.bos.entity.validate;

public class ValidationErrorInfo {

    private final String message;

    public ValidationErrorInfo(String ruleKey, Object pkValue, int dataEntityIndex, int rowIndex, String errorCode,
                               String title, String message, ErrorLevel level) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
