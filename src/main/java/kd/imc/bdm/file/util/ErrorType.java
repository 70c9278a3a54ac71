/*
 * Error codes that OutputFileService puts into a KDBizException when an invoice cannot produce
 * files.
 */
package kd.imc.bdm.file.util;

/**
 * 文件生成错误码
 */
public enum ErrorType {

    /** 请求参数值超出允许的范围：数据本身无法生成文件 */
    USER_ERROR_A0420("A0420");

    public final String errcode;

    ErrorType(String errcode) {
        this.errcode = errcode;
    }
}
