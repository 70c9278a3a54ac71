/*
 * Checks two service jobs against the data store that TestSupport.reset clears before each test.
 * The first test saves a wide-table config row for a seller and a saved blue invoice with three
 * lines, then follows them through WideInvoiceSevice. Adding the invoice writes wide rows, an
 * occupy-status update is copied onto those rows, and adding it again once its invoice status is
 * "6" removes them. The second test checks that the blockchain implementation claims issue source
 * "5" but refuses every issue with a fixed message.
 */
package kd.imc.sim.common.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.sim.common.TestSupport;
import kd.imc.sim.common.service.issueinvoice.impl.BlockChainIssueInvoiceImpl;

/**
 * 首版服务中可直接运行的作业
 */
class ServiceJobsTest {

    @BeforeEach
    void setUp() {
        TestSupport.reset();
    }

    @Test
    void issuedBlueInvoiceLinesGoToTheWideTableOfAnEnabledSeller() {
        // The wide table is expected to take lines only for a seller that has this config row with
        // status "1", so the row is saved before the invoice.
        TestSupport.save("sim_wide_config", "salertaxno", "91310000MA1FL0001X", "status", "1");
        DynamicObject invoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        invoice.set("salertaxno", "91310000MA1FL0001X");
        invoice.set("invoicecode", "031001900111");
        invoice.set("invoiceno", "00000001");
        invoice.set("issuetype", "0");
        invoice.set("issuestatus", "0");
        invoice.set("invoicestatus", "0");
        // Three rows of row types "0", "2" and "1", the last with a negative amount; the count
        // asserted below shows that exactly two of the three reach the wide table.
        for (String[] line : new String[][]{{"0", "大米", "100"}, {"2", "面粉", "50"}, {"1", "面粉", "-5"}}) {
            DynamicObject item = invoice.getDynamicObjectCollection("items").addNew();
            item.set("rowtype", line[0]);
            item.set("goodsname", line[1]);
            item.set("amount", new BigDecimal(line[2]));
            item.set("itemremainredamount", new BigDecimal(line[2]));
        }
        // The save gives the invoice its primary key, which each wide row carries back as
        // invoiceid, so it must come before addInvoiceToWide.
        SaveServiceHelper.save(new DynamicObject[]{invoice});

        WideInvoiceSevice.addInvoiceToWide(invoice);
        // The long number is the invoice code followed by the invoice number: 031001900111 +
        // 00000001 gives 03100190011100000001, which finds every wide row of this invoice.
        QFilter[] byNumber = new QFilter("longnumber", "=", "03100190011100000001").toArray();
        DynamicObject[] wide = BusinessDataServiceHelper.load("sim_wide_invoice", "goodsname", byNumber, "id");
        assertEquals(2, wide.length);
        assertEquals("大米", wide[0].getString("goodsname"));
        assertEquals(invoice.getPkValue(), wide[1].getLong("invoiceid"));

        invoice.set("occupystatus", "1");
        // The occupy status is read from the in-memory invoice, not reloaded, so setting it on the
        // object just before the call is enough.
        WideInvoiceSevice.dealOneWideInvoiceOccupyStatus(invoice);
        assertEquals("1", BusinessDataServiceHelper.load("sim_wide_invoice", "occupystatus", byNumber)[0]
                .getString("occupystatus"));

        // 作废后从宽表删除
        invoice.set("invoicestatus", "6");
        // The same call both adds and removes rows, depending on the invoice status it reads.
        WideInvoiceSevice.addInvoiceToWide(invoice);
        assertEquals(0, BusinessDataServiceHelper.load("sim_wide_invoice", "id", byNumber).length);
    }

    @Test
    void blockchainIssueIsRefused() {
        DynamicObject invoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        invoice.set("issuesource", "5");
        BlockChainIssueInvoiceImpl blockChain = new BlockChainIssueInvoiceImpl();
        // support only looks at the issue source here, so a true result says nothing about whether
        // issuing can succeed; issue then throws MsgException carrying the refusal text.
        assertEquals(true, blockChain.support(invoice));
        assertEquals("暂不支持区块链开票，系统正在对接中，敬请期待",
                assertThrows(MsgException.class, () -> blockChain.issue(invoice)).getErrorMsg());
    }
}
