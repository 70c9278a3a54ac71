/*
 * Bundles the four inputs for creating one callback log: an invoice DynamicObject, source system,
 * business type and callback URL. All four are final and set once in the constructor with no null
 * checks, so an instance cannot change after it is built.
 */
package kd.imc.bdm.common.dto;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 创建回调日志的参数：发票、来源系统、业务类型、回调地址（或回调方式说明）
 */
public class CallBackProcessVo {

    private final DynamicObject invoice;
    private final String systemSource;
    private final String businessType;
    private final String callbackUrl;

    public CallBackProcessVo(DynamicObject invoice, String systemSource, String businessType, String callbackUrl) {
        this.invoice = invoice;
        this.systemSource = systemSource;
        this.businessType = businessType;
        this.callbackUrl = callbackUrl;
    }

    public DynamicObject getInvoice() {
        return invoice;
    }

    public String getSystemSource() {
        return systemSource;
    }

    public String getBusinessType() {
        return businessType;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }
}
