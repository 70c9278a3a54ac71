/*
 * Holds the reply fields that LqptService.request copies in: a success flag, errcode, description
 * and data. The data is already converted to the class the caller asked for.
 */
package kd.imc.bdm.lqpt.model.response;

/**
 * 乐企平台响应
 */
public class LqptResponse {

    private boolean success;
    private String errcode;
    private String description;
    private Object data;

    /**
     * Named success() rather than isSuccess(), so JavaBean tools do not treat this method as the
     * getter of a success property.
     */
    public boolean success() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
