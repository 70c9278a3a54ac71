/*
 * Generic reply from the digital-invoice service: a success flag, error code, description and one
 * data item of type T. success is a primitive boolean read through getSuccess rather than
 * isSuccess. It defaults to false, so a reply whose flag was never set counts as failed.
 */
package kd.imc.bdm.common.dto.allele;

/**
 * 数电（电子税局）服务响应
 */
public class AllEleResponseDTO<T> {

    private boolean success;
    private String errcode;
    private String description;
    private T data;

    public boolean getSuccess() {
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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
