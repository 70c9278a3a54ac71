/*
 * Request paths for the all-electronic invoice service: opening, querying by order number and
 * querying red confirmations; each path begins with a slash.
 */
package kd.imc.bdm.common.constant.allele;

/**
 * 数电（电子税局）服务接口路径
 */
public enum AllEleInterfaceTypeEnum {

    OPEN_INVOICE("/invoice/open"),
    QUERY_INVOICE_BY_ORDERNO("/invoice/queryByOrderNo"),
    QUERY_INVOICE_RED_INFO("/redconfirm/query");

    private final String requestPath;

    AllEleInterfaceTypeEnum(String requestPath) {
        this.requestPath = requestPath;
    }

    public String getRequestPath() {
        return requestPath;
    }
}
