/*
 * Generic wrapper for a tax-control component reply. It holds an error code, a description, a
 * total count and either a single result of type T or a list of T. Success is decided only by
 * comparing errcode with ErrorType.SUCCESS's code; the other fields are not consulted.
 */
package kd.imc.bdm.common.dto;

import java.util.List;

import kd.imc.bdm.common.message.constant.ErrorType;

/**
 * 税控组件响应：errcode 为 0000 时成功，response 为单条数据，responseList 为列表数据，zjls 为总记录数
 */
public class ComponentResponse<T> {

    private String errcode;
    private String description;
    private int zjls;
    private T response;
    private List<T> responseList;

    /**
     * Leaves every field at its default: null references and zjls 0.
     */
    public ComponentResponse() {
    }

    public ComponentResponse(String errcode, String description, int zjls, T response, List<T> responseList) {
        this.errcode = errcode;
        this.description = description;
        this.zjls = zjls;
        this.response = response;
        this.responseList = responseList;
    }

    public boolean isSucess() {
        // errcode is the argument of equals rather than its receiver, so a null errcode does not
        // itself throw and simply fails the comparison.
        return ErrorType.SUCCESS.getCode().equals(errcode);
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

    public int getZjls() {
        return zjls;
    }

    public void setZjls(int zjls) {
        this.zjls = zjls;
    }

    public T getResponse() {
        return response;
    }

    public void setResponse(T response) {
        this.response = response;
    }

    public List<T> getResponseList() {
        return responseList;
    }

    public void setResponseList(List<T> responseList) {
        this.responseList = responseList;
    }
}
