/*
 * Checks whether a file record for an invoice number already reports a generated local or remote
 * file near the issue time.
 */
package kd.imc.bdm.common.invoicecallback.impl;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.util.DateUtils;

/**
 * 发票回调服务
 */
public class InvoiceCallBackServiceImpl {

    /** 开票时间前后一天内是否已有该发票号码生成成功（本地或远程）的文件 */
    public static boolean checkFileExists(Date issueTime, String invoiceNo) {
        // A null issue time or a blank number returns false without querying.
        if (issueTime == null || StringUtils.isBlank(invoiceNo)) {
            return false;
        }
        // The window runs from DateUtils.addDay(issueTime, -1) to addDay(issueTime, 1), both ends
        // inclusive. Matching is on invoice number alone, with no invoice code.
        QFilter filter = new QFilter("invoiceno", "=", invoiceNo)
                .and("issuetime", ">=", DateUtils.addDay(issueTime, -1))
                .and("issuetime", "<=", DateUtils.addDay(issueTime, 1));
        for (DynamicObject file : BusinessDataServiceHelper.load("sim_vatinvoice_file", "localfilestatus,remotefilestatus", filter.toArray())) {
            // Either status "1" counts, and the loop returns at the first match. No records, or
            // none with status "1", gives false.
            if ("1".equals(file.getString("localfilestatus")) || "1".equals(file.getString("remotefilestatus"))) {
                return true;
            }
        }
        return false;
    }
}
