/*
 * Compares the seller bank and account printed on an issued invoice with the default registered
 * for the seller tax number, and only writes an info log when they differ; it never throws or
 * changes the invoice. The registered value comes from TaxUtils using a SaleInfo carrying just the
 * tax number.
 */
package kd.imc.sim.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.model.SaleInfo;
import kd.imc.bdm.common.util.TaxUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 开票后校验票面销方开户行及账号与企业登记的是否一致，不一致时记录日志
 */
public class AccountCheckHelper {

    private static final Log log = LogFactory.getLog(AccountCheckHelper.class);

    public static void accountCheck(DynamicObject invoice) {
        SaleInfo saleInfo = new SaleInfo();
        saleInfo.setSaleTaxNo(invoice.getString("salertaxno"));
        String registered = TaxUtils.getDefaultAddrAndPayee(saleInfo).getOpenUserBank();
        String invoiceBank = invoice.getString("salerbank");
        // Whitespace is removed from both sides first, so "Bank A 123" matches "BankA123". A blank
        // registered value skips the check altogether, while a registered value against an empty
        // or null invoice bank is logged as a mismatch.
        if (StringUtils.isNotBlank(registered)
                && !StringUtils.deleteWhitespace(registered).equals(StringUtils.deleteWhitespace(invoiceBank))) {
            log.info(String.format("发票号码%1$s销方开户行及账号[%2$s]与企业登记的[%3$s]不一致",
                    invoice.getString("invoiceno"), invoiceBank, registered));
        }
    }
}
