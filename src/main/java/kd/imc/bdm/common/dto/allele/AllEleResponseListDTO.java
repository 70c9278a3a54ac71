/*
 * Paged-list counterpart of AllEleResponseDTO, with the same success flag, error code and
 * description plus a list of T and a total count. totalElement is set independently of data, so it
 * need not equal data.size(); nothing here keeps the two in step. success defaults to false and
 * data to null.
 */
package kd.imc.bdm.common.dto.allele;

import java.util.List;

/**
 * 数电（电子税局）服务分页列表响应
 */
public class AllEleResponseListDTO<T> {

    private boolean success;
    private String errcode;
    private String description;
    private int totalElement;
    private List<T> data;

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

    public int getTotalElement() {
        return totalElement;
    }

    public void setTotalElement(int totalElement) {
        this.totalElement = totalElement;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
