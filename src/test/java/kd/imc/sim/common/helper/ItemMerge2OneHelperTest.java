/*
 * Builds two original bills with invoices. In the merged one, both bill lines are related to the
 * same invoice item id 9001; in the normal one, a single line is related to item 9002.
 * isUseNormalWriteBack tells the two apart. issueWriteBack and
 * writeBackCancelInvoiceItemNumMerge2One rewrite issued and remaining quantities from each bill
 * line's own num, and rollBackWaitInvoice removes merged invoices with their relations and returns
 * the other ids for the normal path. Every check reloads the bill from storage to see what the
 * helper saved.
 */
package kd.imc.sim.common.helper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.sim.common.TestSupport;

/**
 * 明细合并为一行的发票：数量按申请单明细自身回写、整单回退；非合并发票走普通流程
 */
class ItemMerge2OneHelperTest {

    /**
     * Rebuilt by setUp before each test, so each test changes its own objects.
     */
    private DynamicObject mergedBill;
    private DynamicObject mergedInvoice;
    private DynamicObject normalBill;
    private DynamicObject normalInvoice;

    @BeforeEach
    void setUp() {
        TestSupport.reset();
        // 两行明细合并为发票的一行，关系表数量是合并行数量的分摊
        mergedBill = bill(new String[]{"100", "10"}, new String[]{"50", "4"});
        mergedInvoice = TestSupport.save("sim_vatinvoice", "billno", "W1");
        relate(mergedInvoice, mergedBill, 0, 9001L, "0.67");
        relate(mergedInvoice, mergedBill, 1, 9001L, "0.33");
        normalBill = bill(new String[]{"80", "8"});
        normalInvoice = TestSupport.save("sim_vatinvoice", "billno", "W2");
        // A single relation to a single item makes this the non-merged invoice.
        relate(normalInvoice, normalBill, 0, 9002L, "8");
    }

    @Test
    void mergedInvoiceNumbersFollowTheBillLinesOwnQuantity() {
        assertTrue(ItemMerge2OneHelper.isUseNormalWriteBack(normalInvoice));
        assertFalse(ItemMerge2OneHelper.isUseNormalWriteBack(mergedInvoice));

        // 普通开票回写后：第一行全部开票、第二行开了一半，数量为关系表的分摊数
        DynamicObjectCollection items = mergedBill.getDynamicObjectCollection("sim_original_bill_item");
        // Sets the state left by normal write-back: issuednum holds the relation split (0.67 and
        // 0.33) rather than a real line quantity.
        setIssued(items.get(0), "100", "0.67", "0");
        setIssued(items.get(1), "25", "0.33", "25");
        SaveServiceHelper.save(new DynamicObject[]{mergedBill});
        ItemMerge2OneHelper.issueWriteBack(mergedInvoice);
        assertNums(mergedBill, "issuednum", "10", "2");

        // 作废回写后已开票金额回到 0，可校验金额回到整行
        setIssued(items.get(0), "0", "10", "100");
        setIssued(items.get(1), "0", "2", "50");
        SaveServiceHelper.save(new DynamicObject[]{mergedBill});
        ItemMerge2OneHelper.writeBackCancelInvoiceItemNumMerge2One(mergedInvoice);
        // The cancel write-back sets issuednum to zero and sets remainvalidnum back to the lines'
        // full nums, 10 and 4.
        assertNums(mergedBill, "issuednum", "0", "0");
        assertNums(mergedBill, "remainvalidnum", "10", "4");

        // 非合并发票不做处理
        ItemMerge2OneHelper.writeBackCancelInvoiceItemNumMerge2One(normalInvoice);
        // remainvalidnum on the normal bill stays at the 0 it had, since bill() never sets it.
        assertNums(normalBill, "remainvalidnum", "0");
    }

    @Test
    void mergedWaitInvoicesAreRolledBackWholeAndTheOthersLeftToTheNormalPath() {
        // Given both invoice ids, only the normal one is returned. The merged invoice and its
        // relations are removed, and its bill's remainvalidnum is restored to 10 and 4.
        Object[] rest = ItemMerge2OneHelper.rollBackWaitInvoice(new Object[]{mergedInvoice.getPkValue(), normalInvoice.getPkValue()});

        assertArrayEquals(new Object[]{normalInvoice.getPkValue()}, rest);
        assertNull(BusinessDataServiceHelper.loadSingle("sim_vatinvoice", new QFilter("id", "=", mergedInvoice.getPkValue()).toArray()));
        assertFalse(QueryServiceHelper.exists("sim_bill_inv_relation", new QFilter("tbillid", "=", mergedInvoice.getPkValue()).toArray()));
        assertNums(mergedBill, "remainvalidnum", "10", "4");
        assertNums(normalBill, "remainvalidnum", "0");
        assertTrue(QueryServiceHelper.exists("sim_vatinvoice", new QFilter("id", "=", normalInvoice.getPkValue()).toArray()));
    }

    /** 开票申请单，每行为 {金额, 数量}，税率 13%，已全部推送待开 */
    private static DynamicObject bill(String[]... lines) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("sim_original_bill");
        bill.set("hsbz", "0");
        BigDecimal total = BigDecimal.ZERO;
        for (String[] line : lines) {
            DynamicObject item = bill.getDynamicObjectCollection("sim_original_bill_item").addNew();
            BigDecimal amount = new BigDecimal(line[0]);
            item.set("amount", amount);
            // For amount 100, tax is 13 and taxamount is 113. The bill totals are the summed
            // amounts: 150 for the merged bill and 80 for the normal one.
            item.set("tax", amount.multiply(new BigDecimal("0.13")));
            item.set("taxamount", amount.multiply(new BigDecimal("1.13")));
            item.set("num", new BigDecimal(line[1]));
            total = total.add(amount);
        }
        bill.set("invoiceamount", total);
        bill.set("confirmamount", total);
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    private static void relate(DynamicObject invoice, DynamicObject bill, int line, long invoiceItemId, String num) {
        DynamicObject item = bill.getDynamicObjectCollection("sim_original_bill_item").get(line);
        // Each relation copies the bill line's amount and tax but takes num from the argument, so
        // a merged invoice can carry split quantities.
        TestSupport.save("sim_bill_inv_relation", "tbillid", invoice.getPkValue(), "ttable", "sim_vatinvoice",
                "tdetailid", invoiceItemId, "sbillid", bill.getPkValue(), "sdetailid", item.getPkValue(),
                "amount", item.get("amount"), "tax", item.get("tax"), "num", new BigDecimal(num), "isdelete", "N");
    }

    private static void setIssued(DynamicObject item, String issuedAmount, String issuedNum, String remainValidAmount) {
        item.set("issuedamount", new BigDecimal(issuedAmount));
        item.set("issuednum", new BigDecimal(issuedNum));
        item.set("remainvalidamount", new BigDecimal(remainValidAmount));
    }

    private static void assertNums(DynamicObject bill, String field, String... expected) {
        DynamicObject stored = BusinessDataServiceHelper.loadSingle("sim_original_bill",
                new QFilter("id", "=", bill.getPkValue()).toArray());
        DynamicObjectCollection items = stored.getDynamicObjectCollection("sim_original_bill_item");
        for (int i = 0; i < expected.length; i++) {
            // Reloads from storage so the check sees saved values. compareTo ignores scale, so 10
            // equals 10.00, and the failure message names the field and the line index.
            assertEquals(0, new BigDecimal(expected[i]).compareTo(items.get(i).getBigDecimal(field)), field + i);
        }
    }
}
