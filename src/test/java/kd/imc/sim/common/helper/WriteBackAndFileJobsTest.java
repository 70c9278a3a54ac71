/*
 * Tests the invoice write-back helpers against source billing documents: issuing, voiding and
 * red-flushing invoices, filling in and cancelling invoices from receivables, asking receivables
 * whether an invoice may be red-flushed or voided, and generating or downloading all-electronic
 * invoice files. Each test starts from a state reset by TestSupport, with the invoice file store
 * pointed at a per-test temporary directory. Private builders create a one-line bill, an invoice,
 * and the relation rows that link them. The tests then call a helper, reload the records and
 * compare fields. Amount checks use BigDecimal compareTo, so scale differences such as 60 against
 * 60.00 never fail a test.
 */
package kd.imc.sim.common.helper;

import static kd.imc.sim.common.TestSupport.ORG_ID;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alibaba.fastjson.JSON;
import com.google.common.io.ByteStreams;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.allele.AllEleInterfaceTypeEnum;
import kd.imc.bdm.common.helper.AllEleServiceHelper;
import kd.imc.bdm.common.helper.DownLoadCenterHelper;
import kd.imc.bdm.common.invoicecallback.impl.InvoiceCallBackServiceImpl;
import kd.imc.bdm.common.util.FileUploadUtils;
import kd.imc.bdm.common.util.ZipUtils;
import kd.imc.sim.common.TestSupport;
import kd.imc.sim.common.dto.allele.AllEleQueryInvoiceRequestDTO;
import kd.imc.sim.common.dto.allele.AllEleUpdateInvoiceStatusRequestDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleIssueRequestDTO;
import kd.imc.sim.common.helper.allele.AllEleInvoiceFileHelper;
import kd.imc.sim.common.helper.allele.RpaInvoiceFileHelper;
import kd.imc.sim.common.helper.issueinvoice.writeback.InvalidInvoiceWriteBackHelper;
import kd.imc.sim.common.helper.issueinvoice.writeback.IssuedInvoiceWriteBackHelper;

/**
 * 开票/作废/红字回写开票申请单、应收回填与红冲校验、数电发票文件
 */
class WriteBackAndFileJobsTest {

    /**
     * Invoice code given to every invoice the builder makes except type 82, and it also appears in
     * the expected receivables refusal message.
     */
    private static final String CODE = "044031900111";
    private static final String TAX_NO = "91440300MA5TEST001";

    /**
     * JUnit creates a fresh directory for each test, so files written in one test are never seen
     * by another.
     */
    @TempDir
    Path store;

    @BeforeEach
    void setUp() {
        // The reset must run before the config row is saved, or the reset would wipe the
        // file_store_dir setting that points file helpers at the temporary store.
        TestSupport.reset();
        // Generated and downloaded invoice files are expected under this path, and read() later
        // fetches them by their stored URLs.
        TestSupport.save("bdm_config", "configtype", "invoicefile_config", "configkey", "file_store_dir",
                "configvalue", store.toString());
    }

    @AfterEach
    void tearDown() {
        // Clears the receivables handler and the BOTP links that a test registered, so the next
        // test does not see them.
        DispatchServiceHelper.clear();
        BFTrackerServiceHelper.clear();
    }

    @Test
    void issuedInvoiceIsWrittenBackToItsBillLineAndAVoidRollsItBack() {
        // Traced numbers: the bill is 100 with tax 13 and quantity 2, and the relation pushes 60,
        // 7.8 and 1.2 of it. Write-back must then leave surplus 100 - 60 = 40 and surplus tax 13 -
        // 7.8 = 5.2.
        DynamicObject bill = bill("sim_original_bill", "100", "13", "2");
        DynamicObject invoice = invoice("026", "00000001", "60", "7.8", "billno", "W-1");
        relate(invoice, bill, "", "60", "7.8", "1.2");

        IssuedInvoiceWriteBackHelper.writeBackIssueAmount2OriginBill(invoice);
        DynamicObject issued = load(bill);
        assertAmounts(line(issued), "issuedamount", "60", "issuedtax", "7.8", "issuednum", "1.2");
        assertAmounts(issued, "mainissuedamount", "60", "surplusamount", "40", "surplustax", "5.2");
        assertTexts(issued, "comprehensivestatus", "08", "validstate", "0", "invoiceno", "00000001");
        // The null filter works because the reset leaves exactly one process log row, the one
        // written by this write-back.
        DynamicObject log = QueryServiceHelper.queryOne("sim_bill_process_log", "billno,param", null);
        assertEquals(bill.getString("billno"), log.getString("billno"));
        // The log's JSON param must record 60 as the bill amount after write-back.
        assertEquals(0, new BigDecimal("60").compareTo(JSON.parseObject(log.getString("param")).getBigDecimal("afterAmount")));
        assertEquals("1", load(invoice).getString("issuewritebackstatus"));

        // 作废：发票的部分从已开票、已确认退回可校验，申请单发票状态为作废
        invoice.set("invoicestatus", "6");
        InvalidInvoiceWriteBackHelper.writeBack2OriginBillByInvalid(invoice);
        DynamicObject voided = load(bill);
        // The void returns the invoice's share to the remaining-valid fields, 60, 7.8 and 1.2, and
        // issued amount falls back to 0.
        assertAmounts(line(voided), "issuedamount", "0", "remainvalidamount", "60", "remainvalidtax", "7.8", "remainvalidnum", "1.2");
        // Confirmed amount drops from 100 to 40, which is the original 100 minus the voided 60,
        // while surplus goes back to the full 100.
        assertAmounts(voided, "mainissuedamount", "0", "surplusamount", "100", "confirmamount", "40");
        assertTexts(voided, "invoicestatus", "6", "confirmstate", "1", "comprehensivestatus", "21");
        assertEquals("1", invoice.getString("abolishwritebackstatus"));
    }

    @Test
    void billsRevokedFromTheArchiveAreWrittenBackWithTheLiveOnes() {
        // Maps sim_original_bill to its archive entity, so the write-back also has to find the
        // bill that was saved only in the archive.
        TestSupport.save("bdm_config", "configtype", "bill_archive", "configkey", "sim_original_bill",
                "configvalue", "sim_original_bill_arch");
        DynamicObject live = bill("sim_original_bill", "100", "13", "1");
        // This bill lives in the archive entity, yet the assertion below loads it from
        // sim_original_bill, so write-back is expected to bring it back to the live entity.
        DynamicObject archived = bill("sim_original_bill_arch", "50", "6.5", "1");
        // The invoice totals, 150 and 19.5, equal the sum of the two relations, 100 + 50 and 13 +
        // 6.5.
        DynamicObject invoice = invoice("026", "00000002", "150", "19.5");
        relate(invoice, live, "", "100", "13", "1");
        relate(invoice, archived, "", "50", "6.5", "1");

        IssuedInvoiceWriteBackHelper.writeBackIssueAmount2OriginBill(invoice);
        assertAmounts(load(live), "mainissuedamount", "100");
        assertAmounts(BusinessDataServiceHelper.loadSingle(archived.getPkValue(), "sim_original_bill"), "mainissuedamount", "50");
        assertEquals("1", load(invoice).getString("issuewritebackstatus"));
    }

    @Test
    void negativeAllElectronicInvoiceWritesItsRedConfirmBillsWholeAmountBack() {
        // The bill is negative, as the target of a red invoice.
        DynamicObject bill = bill("sim_original_bill", "-100", "-13", "-2");
        String number = "44030000000000000001";
        // The red confirm bill's tax, -13.01, differs from the bill's -13 by -0.01, and that gap
        // is expected to land in the tax deviation fields.
        DynamicObject redConfirm = TestSupport.save("sim_red_confirm_bill", "number", number, "source", "1",
                "invoiceamount", new BigDecimal("-100"), "totaltax", new BigDecimal("-13.01"));
        // The relation hangs on the red confirm bill, not on the invoice. The invoice reaches it
        // only through infocode, which equals the confirm bill's number.
        relate(redConfirm, bill, "-1", "-100", "-13", "-2");
        // Type 82 gets an empty invoice code from the builder, so only the invoice number and
        // infocode identify it.
        DynamicObject invoice = invoice("82", "24442000000000000001", "-100", "-13.01", "infocode", number);

        IssuedInvoiceWriteBackHelper.writeBackIssueAmount2OriginBill(invoice);
        DynamicObject saved = load(bill);
        // 全额回写，红字确认单与单据的税额差计入偏差
        assertAmounts(line(saved), "issuedamount", "-100", "issuedtax", "-13", "issuednum", "-2", "taxdeviation", "-0.01");
        assertAmounts(saved, "mainissuedamount", "-100", "surplusamount", "0", "maintaxdeviation", "-0.01");
        assertTexts(saved, "validstate", "2", "comprehensivestatus", "09");
        assertEquals("红字确认单全额回写", JSON.parseObject(QueryServiceHelper.queryOne("sim_bill_process_log", "param", null)
                .getString("param")).getString("desc"));
    }

    @Test
    void negativeSpecialInvoiceIsWrittenBackByItsRedInfoAndItsVoidReleasesTheRedInfo() {
        DynamicObject bill = bill("sim_original_bill", "-100", "-13", "-2");
        String infoCode = "4403192111000001";
        // The red info row is matched to the invoice by its infocode and carries the same invoice
        // code and number, 00000003.
        DynamicObject redInfo = TestSupport.save("sim_red_info", "org", ORG_ID, "infocode", infoCode, "infosource", "1",
                "status", "4", "invoicecode", CODE, "invoiceno", "00000003",
                "invoiceamount", new BigDecimal("-100"), "totaltax", new BigDecimal("-13"));
        // As with the red confirm bill, the relation belongs to the red info row, and the invoice
        // is found through infocode.
        relate(redInfo, bill, "-1", "-100", "-13", "-2");
        DynamicObject invoice = invoice("004", "00000003", "-100", "-13", "infocode", infoCode);

        IssuedInvoiceWriteBackHelper.writeBackIssueAmount2OriginBill(invoice);
        assertAmounts(line(load(bill)), "issuedamount", "-100", "issuedtax", "-13");
        assertEquals("00000003", load(bill).getString("invoiceno"));

        // 作废：红字信息表可再次使用，关联失效，单据整单回退
        invoice.set("invoicestatus", "6");
        InvalidInvoiceWriteBackHelper.writeBack2OriginBillByInvalid(invoice);
        // After the void, the red info row must hold status 3, an empty invoice number and
        // infosource 2.
        assertTexts(load(redInfo), "status", "3", "invoiceno", "", "infosource", "2");
        // The relation row is soft-deleted by setting isdelete to Y, and it is still there to be
        // queried.
        assertEquals("Y", QueryServiceHelper.queryOne("sim_bill_inv_relation", "isdelete", null).getString("isdelete"));
        DynamicObject rolledBack = load(bill);
        // The whole -100 goes back to remaining-valid and issued returns to 0.
        assertAmounts(line(rolledBack), "issuedamount", "0", "remainvalidamount", "-100");
        assertTexts(rolledBack, "comprehensivestatus", "01", "invoicestatus", "6");
    }

    @Test
    void redInvoiceCompletingAnAutoMatchedMatchBillLeavesItsBillFullyIssued() {
        DynamicObject bill = bill("sim_original_bill", "-100", "-13", "-2");
        // matchBill copies the bill line's -100 into a single match line and records which bill
        // line it came from.
        DynamicObject matchBill = matchBill(bill, "applyamount", new BigDecimal("-100"));
        // withItem must come before matchRelate, which reads the id of the target's first item.
        DynamicObject invoice = withItem(invoice("026", "00000006", "-100", "-13.01", "contraststatus", "10"));
        // Match target 1 links the match bill straight to the invoice. The invoice's -13.01 tax
        // differs from the bill's -13.
        matchRelate(matchBill, invoice, "1", "-100", "-13.01", "-2");

        IssuedInvoiceWriteBackHelper.writeBackIssueAmount2OriginBill(invoice);
        assertAmounts(load(matchBill), "mainissuedamount", "-100");
        // 匹配单开完，单据按自身金额全部开完，发票的税额差不计入单据
        DynamicObject saved = load(bill);
        // The bill is expected to take its own -100, -13 and -2, not the invoice's -13.01, so no
        // tax deviation is carried over.
        assertAmounts(line(saved), "issuedamount", "-100", "issuedtax", "-13", "issuednum", "-2");
        assertAmounts(saved, "mainissuedamount", "-100", "mainissuedtax", "-13", "surplusamount", "0", "surplustax", "0");
        assertTexts(saved, "validstate", "2");
    }

    @Test
    void lastRedInvoiceOfAManualMatchIssuesWhatTheBillHasLeft() {
        // The bill's quantity is -3, one for each of the three red confirm bills below.
        DynamicObject bill = bill("sim_original_bill", "-100", "-13", "-3");
        DynamicObject matchBill = matchBill(bill, "applyamount", new BigDecimal("-100"),
                "applytotalamount", new BigDecimal("-113"));
        // The three amounts add up to -100.01, and three taxes of -4.33 add up to -12.99. Neither
        // sum equals the bill's -100 and -13.
        String[] amounts = {"-33.34", "-33.34", "-33.33"};
        List<DynamicObject> redConfirms = new ArrayList<>();
        for (int i = 0; i < amounts.length; i++) {
            BigDecimal amount = new BigDecimal(amounts[i]);
            BigDecimal tax = new BigDecimal("-4.33");
            // Appending the index gives each red confirm bill its own number. totalamount is
            // amount plus tax, for example -33.34 + -4.33 = -37.67.
            DynamicObject redConfirm = withItem(TestSupport.save("sim_red_confirm_bill", "number", "4403000000000000001" + i,
                    "source", "10", "invoiceamount", amount, "totaltax", tax, "totalamount", amount.add(tax)));
            // Match target 2 links the match bill to a red confirm bill rather than to an invoice,
            // one quantity unit each.
            matchRelate(matchBill, redConfirm, "2", amounts[i], "-4.33", "-1");
            redConfirms.add(redConfirm);
        }

        for (int i = 0; i < redConfirms.size(); i++) {
            DynamicObject redConfirm = redConfirms.get(i);
            // Each invoice is type 82 and finds its red confirm bill through infocode equal to
            // that bill's number.
            IssuedInvoiceWriteBackHelper.writeBackIssueAmount2OriginBill(invoice("82", "2444200000000000001" + i,
                    amounts[i], "-4.33", "infocode", redConfirm.getString("number")));
            redConfirm.set("issuestatus", "0");
            SaveServiceHelper.save(new DynamicObject[]{redConfirm});
            // After two invoices the bill shows -33.34 × 2 = -66.68 and -4.33 × 2 = -8.66.
            if (i == 1) {
                // 前两张按比例回写，留下尾差
                assertAmounts(line(load(bill)), "issuedamount", "-66.68", "issuedtax", "-8.66");
            }
        }
        // 最后一张开出单据剩余的部分
        DynamicObject saved = load(bill);
        // The last invoice issues the remainder instead of its own -33.33 and -4.33: -100 -
        // (-66.68) = -33.32 and -13 - (-8.66) = -4.34. Totals land exactly on -100, -13 and -3.
        assertAmounts(line(saved), "issuedamount", "-100", "issuedtax", "-13", "issuednum", "-3");
        assertAmounts(saved, "mainissuedamount", "-100", "mainissuedtax", "-13", "surplusamount", "0");
    }

    @Test
    void arFillInMarksTheBillIssuedAndCancellingClearsIt() {
        DynamicObject bill = bill("sim_original_bill", "100", "13", "2");
        // Only the entry collection of a new, unsaved receivable is used, as the source rows of
        // the fill-in request.
        DynamicObjectCollection rows = BusinessDataServiceHelper.newDynamicObject("ar_finarbill")
                .getDynamicObjectCollection("entry");
        DynamicObject row = rows.addNew();
        row.set("invoicecode", CODE);
        row.set("invoiceno", "00000009");
        row.set("invoiceamount", new BigDecimal("100"));
        row.set("totaltax", new BigDecimal("13"));
        row.set("totalamount", new BigDecimal("113"));

        // The request pairs the receivable rows with a freshly loaded bill, so it sees the saved
        // surplus and confirmed amounts.
        FillInInvoiceHelper.fillInvoice(FillInInvoiceHelper.generateInvoiceFillInRequest(rows, new DynamicObject[]{load(bill)}));
        DynamicObject filled = load(bill);
        // The fill-in issues the whole line, so remaining-valid drops to 0.
        assertAmounts(line(filled), "issuedamount", "100", "issuedtax", "13", "issuednum", "2", "remainvalidamount", "0");
        assertAmounts(filled, "mainissuedamount", "100", "confirmamount", "100", "surplusamount", "0");
        assertTexts(filled, "invoiceno", "00000009", "confirmstate", "2");
        // The fill-in must also write a BOTP callback log with business 3, whose param_tag JSON
        // array holds the amount 100.
        DynamicObject log = QueryServiceHelper.queryOne("invsm_botp_callback_log", "business,param_tag", null);
        assertEquals("3", log.getString("business"));
        assertEquals(0, new BigDecimal("100").compareTo(JSON.parseArray(log.getString("param_tag")).getJSONObject(0).getBigDecimal("amount")));

        // The assertions that follow read the same instance that was passed in, not a reloaded
        // one, so the cancel is expected to update the passed objects.
        IssuedInvoiceWriteBackHelper.cancelFillInInvoice(new DynamicObject[]{filled});
        assertAmounts(line(filled), "issuedamount", "0", "issuednum", "0", "remainvalidamount", "100", "remainvalidnum", "2");
        assertAmounts(filled, "mainissuedamount", "0", "confirmamount", "0", "surplusamount", "100");
        assertTexts(filled, "invoiceno", "", "confirmstate", "0");
    }

    @Test
    void arDecidesWhetherAnInvoiceOfItsBillMayBeRedFlushedOrVoided() {
        DynamicObject invoice = invoice("026", "00000005", "100", "13");
        List<Map<String, Object>> asked = new ArrayList<>();
        // A one-element array lets the anonymous handler return whatever answer the test sets
        // later, and the asked list records each parameter map it receives.
        Object[] answer = new Object[1];
        // Stands in for the receivables service. isCanRedOrCancelNew is expected to dispatch to
        // canRedrockOrCancel on app ar, service updateFinArBill.
        DispatchServiceHelper.register("ar", "updateFinArBill", new Object() {
            public Object canRedrockOrCancel(Map<String, Object> param) {
                asked.add(param);
                return answer[0];
            }
        });
        // 无开票申请单关联时不询问应收
        assertEquals("", FiArFinArBillHelper.isCanRedOrCancelNew(CODE, "00000005", null));
        assertTrue(asked.isEmpty());

        DynamicObject bill = bill("sim_original_bill", "100", "13", "1");
        relate(invoice, bill, "", "100", "13", "1");
        // BOTP link from receivable 7001 and its entry 7002 to the bill and its line. Both id
        // lists sent to receivables come from this link.
        BFTrackerServiceHelper.addLink("ar_finarbill", 7001L, 7002L, "sim_original_bill",
                (Long) bill.getPkValue(), (Long) line(bill).getPkValue());
        Map<String, Object> refused = new HashMap<>();
        refused.put("canexecute", false);
        refused.put("message", "应收单已核销，不允许红冲");
        // A list answer is read row by row, and a row with canexecute false makes its message the
        // result.
        answer[0] = Collections.singletonList(refused);
        assertEquals("应收单已核销，不允许红冲", FiArFinArBillHelper.isCanRedOrCancelNew(CODE, "00000005", null));
        // The first recorded request is the one under test, because the earlier call without a
        // relation asked nothing.
        Map<?, ?> invoiceParam = (Map<?, ?>) ((List<?>) asked.get(0).get("list")).get(0);
        assertEquals(Collections.singletonList(7001L), asked.get(0).get("finarbillids"));
        assertEquals(Collections.singletonList(7002L), invoiceParam.get("finarentryids"));
        assertEquals(Collections.singletonList(line(bill).getPkValue()), invoiceParam.get("simentryids"));

        // A plain Boolean false answer yields a message built from the invoice code and number.
        // The overload that takes the invoice object is used here.
        answer[0] = Boolean.FALSE;
        assertEquals("发票代码：044031900111，发票号码：00000005存在应付关联信息，无法红冲/作废。",
                FiArFinArBillHelper.isCanRedOrCancelNew(invoice, null));
        answer[0] = Boolean.TRUE;
        assertEquals("", FiArFinArBillHelper.isCanRedOrCancelNew(invoice, null));
    }

    @Test
    void virtualAllElectronicInvoiceGetsItsFourFiles() throws IOException {
        TestSupport.startStandInServer();
        DynamicObject enterprise = TestSupport.save("bdm_enterprise_baseinfo", "number", TAX_NO, "name", "销方公司");
        String no = "26442000000012345678";
        // The org points at the enterprise whose number is the seller tax number, which file
        // generation needs.
        DynamicObject invoice = allEInvoice(TestSupport.save("bdm_org", "epinfo", enterprise), no);

        AllEleInvoiceFileHelper.addFileRecord(invoice, "virtual");
        // The second call must not add records: the count below stays at four for this invoice
        // number.
        AllEleInvoiceFileHelper.addFileRecord(invoice, "virtual");
        DynamicObject[] files = BusinessDataServiceHelper.load("sim_vatinvoice_file", "localfilestatus",
                new QFilter("invoiceno", "=", no).toArray());
        assertEquals(4, files.length);
        assertTrue(Arrays.stream(files).allMatch(f -> "1".equals(f.getString("localfilestatus"))));
        // The generated PDF has to be readable and contain the invoice number in its text.
        try (PDDocument pdf = PDDocument.load(read(invoice.getString("pdffileurl")))) {
            assertTrue(new PDFTextStripper().getText(pdf).contains(no));
        }
        // OFD status 1 marks the OFD file as generated.
        assertEquals("1", invoice.getString("ofdstatus"));
        assertTrue(read(invoice.getString("fileurl")).length > 0);
        assertTrue(new String(read(invoice.getString("xmlfileurl")), StandardCharsets.UTF_8).contains(no));
        assertTrue(read(invoice.getString("snapshoturl")).length > 0);
        DynamicObject vesselTax = allEInvoice(TestSupport.save("bdm_org", "epinfo", enterprise), "26442000000012345680");
        // Special type E07 takes its own route, and its XML must still carry the invoice number.
        vesselTax.set("specialtype", "E07");
        AllEleInvoiceFileHelper.addFileRecord(vesselTax, "virtual");
        assertTrue(new String(read(vesselTax.getString("xmlfileurl")), StandardCharsets.UTF_8).contains("26442000000012345680"));

        // 组织未关联企业时文件生成失败，记录不算已生成的文件
        DynamicObject failed = allEInvoice(TestSupport.save("bdm_org", "name", "无企业组织"), "26442000000012345679");
        AllEleInvoiceFileHelper.addFileRecord(failed, "virtual");
        // Four file records are still created for the failed invoice.
        assertEquals(4, BusinessDataServiceHelper.load("sim_vatinvoice_file", "id",
                new QFilter("invoiceno", "=", "26442000000012345679").toArray()).length);
        // checkFileExists must report false, so a failed record does not count as an existing
        // file.
        assertFalse(InvoiceCallBackServiceImpl.checkFileExists(failed.getDate("issuetime"), "26442000000012345679"));
    }

    @Test
    void rpaFilesAreDownloadedIntoTheStore() throws IOException {
        // Each file URL is this base with its file type appended, such as .../files/RPA-1.pdf.
        String filesUrl = TestSupport.startStandInServer().getBaseUrl() + "/files/RPA-1.";
        AllEleIssueRequestDTO open = new AllEleIssueRequestDTO();
        open.setRequest_path(AllEleInterfaceTypeEnum.OPEN_INVOICE.getRequestPath());
        open.setSerialNo("RPA-1");
        open.setInvoiceType("82");
        String invoiceNo = AllEleServiceHelper.doPost(TAX_NO, open, Map.class).getData().get("govSerialNo").toString();
        DynamicObject invoice = TestSupport.save("sim_vatinvoice", "issuesource", "12", "invoiceno", invoiceNo,
                "orderno", "RPA-1", "salertaxno", TAX_NO);
        // The ofd and pdf files have callback type local and are downloaded. The xml has callback
        // type remote and is only marked.
        List<DynamicObject> files = Arrays.asList(rpaFile(invoiceNo, "ofd", filesUrl + "ofd", "local"),
                rpaFile(invoiceNo, "pdf", filesUrl + "pdf", "local"), rpaFile(invoiceNo, "xml", filesUrl + "xml", "remote"));

        // The file rows are never saved, so the assertions read their in-memory fields as set by
        // the helper.
        RpaInvoiceFileHelper.rpaFileBatchDownload(new AllEleQueryInvoiceRequestDTO(), invoice, files);
        assertEquals("1", files.get(0).getString("localfilestatus"));
        assertEquals("1", invoice.getString("ofdstatus"));
        assertTrue(new String(read(invoice.getString("pdffileurl")), StandardCharsets.UTF_8).contains(invoiceNo));
        // 回调远程地址的文件只标记远程已生成，不下载
        assertTexts(files.get(2), "remotefilestatus", "1", "localfileurl", "");

        // 压缩包形式的 xml 解压后保存
        byte[] xml = "<EInvoice/>".getBytes(StandardCharsets.UTF_8);
        AllEleUpdateInvoiceStatusRequestDTO data = new AllEleUpdateInvoiceStatusRequestDTO();
        data.setXmlUrl(FileUploadUtils.uploadBytes("rpa/O1.zip", "O1.zip", ZipUtils.compressFileDataToZIP(xml, "O1.xml")));
        RpaInvoiceFileHelper.downloadFile(data, invoice, Collections.singletonList(rpaFile(invoiceNo, "xml", data.getXmlUrl(), "local")));
        assertArrayEquals(xml, read(invoice.getString("xmlfileurl")));
    }

    /** 不含税开票申请单，一行明细，整单已确认待开 */
    private static DynamicObject bill(String entity, String amount, String tax, String num) {
        // The total is amount plus tax, so bill("100", "13", ...) yields 113.
        BigDecimal total = new BigDecimal(amount).add(new BigDecimal(tax));
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(entity);
        // Surplus, surplus tax and confirmed amount all start at the full amount, so the bill is
        // unissued and fully confirmed. The billno is OB followed by the amount.
        Object[] fields = {"billno", "OB" + amount, "orgid", ORG_ID, "hsbz", "0", "invoiceamount", new BigDecimal(amount),
                "totaltax", new BigDecimal(tax), "totalamount", total, "surplusamount", new BigDecimal(amount),
                "surplustax", new BigDecimal(tax), "confirmamount", new BigDecimal(amount)};
        // The array holds field name and value pairs, so it must have an even length.
        for (int i = 0; i < fields.length; i += 2) {
            bill.set((String) fields[i], fields[i + 1]);
        }
        // Exactly one item line is added, and line() and relate() both rely on it being the first
        // entry.
        DynamicObject item = bill.getDynamicObjectCollection("sim_original_bill_item").addNew();
        item.set("goodsname", "软件服务");
        item.set("amount", new BigDecimal(amount));
        item.set("tax", new BigDecimal(tax));
        item.set("taxamount", total);
        item.set("num", new BigDecimal(num));
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    /**
     * The extra arguments are field and value pairs added after the defaults.
     */
    private static DynamicObject invoice(String type, String no, String amount, String tax, Object... more) {
        // Every invoice starts with write-back status 0 and invoice status 0, and its total is
        // amount plus tax.
        List<Object> fields = new ArrayList<>(Arrays.asList("issuewritebackstatus", "0", "invoicetype", type,
                "invoicecode", "82".equals(type) ? "" : CODE, "invoiceno", no, "orgid", ORG_ID, "invoicestatus", "0",
                "invoiceamount", new BigDecimal(amount), "totaltax", new BigDecimal(tax),
                "totalamount", new BigDecimal(amount).add(new BigDecimal(tax)), "issuetime", new Date()));
        fields.addAll(Arrays.asList(more));
        return TestSupport.save("sim_vatinvoice", fields.toArray());
    }

    /**
     * ttable records the target's entity name, so the same relation table can link a bill to an
     * invoice, a red confirm bill or a red info row.
     */
    private static void relate(DynamicObject target, DynamicObject bill, String pushType, String amount, String tax, String num) {
        // The target detail id is fixed at 1, and the source detail is the bill's first line.
        TestSupport.save("sim_bill_inv_relation", "tbillid", target.getPkValue(), "tdetailid", 1L,
                "ttable", target.getDataEntityType().getName(), "sbillid", bill.getPkValue(),
                "sdetailid", line(bill).getPkValue(), "amount", new BigDecimal(amount), "tax", new BigDecimal(tax),
                "num", new BigDecimal(num), "isdelete", "N", "pushtype", pushType);
    }

    /** 负数匹配单，一行明细，由单据的明细行匹配而来 */
    private static DynamicObject matchBill(DynamicObject bill, Object... fields) {
        // The fields are passed as name and value pairs straight to TestSupport.save.
        DynamicObject matchBill = TestSupport.save("sim_match_bill", fields);
        matchBill.getDynamicObjectCollection("sim_original_bill_item").addNew().set("amount", line(bill).get("amount"));
        SaveServiceHelper.save(new DynamicObject[]{matchBill});
        // This relation row records the bill line that the match line was built from, which is how
        // the bill is found from the match bill.
        TestSupport.save("sim_matchbill_relation", "sbillid", bill.getPkValue(), "sdetailid", line(bill).getPkValue(),
                "tbillid", matchBill.getPkValue(), "tdetailid", line(matchBill).getPkValue());
        return matchBill;
    }

    /** 匹配单与发票或红字确认单的投冲关系 */
    private static void matchRelate(DynamicObject matchBill, DynamicObject target, String matchTarget, String amount,
                                    String tax, String num) {
        // The target must already have an item, as withItem provides, because its first item's id
        // becomes the relation's target detail.
        TestSupport.save("sim_match_inv_relation", "sbillid", matchBill.getPkValue(),
                "sdetailid", line(matchBill).getPkValue(), "tbillid", target.getPkValue(),
                "tdetailid", target.getDynamicObjectCollection("items").get(0).getPkValue(), "matchtarget", matchTarget,
                "amount", new BigDecimal(amount), "tax", new BigDecimal(tax), "num", new BigDecimal(num));
    }

    /** 给发票或红字确认单加一行整单金额的明细 */
    private static DynamicObject withItem(DynamicObject target) {
        // The item copies the whole document's amount and tax, so it stands for the entire target.
        DynamicObject item = target.getDynamicObjectCollection("items").addNew();
        item.set("amount", target.get("invoiceamount"));
        item.set("tax", target.get("totaltax"));
        // Saves the target so the new item gets a primary key that matchRelate can use.
        SaveServiceHelper.save(new DynamicObject[]{target});
        return target;
    }

    private static DynamicObject allEInvoice(DynamicObject org, String no) {
        // A type 82 invoice for 100 with tax 13, sold by the TAX_NO seller. Its order number is O
        // followed by the invoice number.
        DynamicObject invoice = TestSupport.save("sim_vatinvoice", "invoicetype", "82", "invoiceno", no, "orderno", "O" + no,
                "issuetime", new Date(), "orgid", org, "salertaxno", TAX_NO, "salername", "销方公司", "buyername", "购方公司",
                "invoiceamount", new BigDecimal("100"), "totaltax", new BigDecimal("13"), "totalamount", new BigDecimal("113"));
        // The item is added to the in-memory invoice after the save, and the file helper receives
        // this same object.
        DynamicObject item = invoice.getDynamicObjectCollection("items").addNew();
        item.set("goodsname", "*信息技术服务*软件服务费");
        item.set("amount", new BigDecimal("100"));
        item.set("taxrate", new BigDecimal("0.13"));
        item.set("tax", new BigDecimal("13"));
        return invoice;
    }

    /**
     * The file row is built but not saved, and the download helpers receive it as it is.
     */
    private static DynamicObject rpaFile(String invoiceNo, String fileType, String remoteUrl, String callbackType) {
        DynamicObject file = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice_file");
        file.set("invoiceno", invoiceNo);
        file.set("issuechannel", "rpa");
        file.set("filetype", fileType);
        file.set("remotefileurl", remoteUrl);
        file.set("callbacktype", callbackType);
        return file;
    }

    private static DynamicObject load(DynamicObject object) {
        // Reloads by primary key and entity name, so assertions see what was persisted rather than
        // the in-memory object.
        return BusinessDataServiceHelper.loadSingle(object.getPkValue(), object.getDataEntityType().getName());
    }

    private static DynamicObject line(DynamicObject bill) {
        // Every bill and match bill built here has one line, stored in the sim_original_bill_item
        // collection.
        return bill.getDynamicObjectCollection("sim_original_bill_item").get(0);
    }

    /**
     * Arguments alternate field name and expected value. A failure message shows the field and its
     * actual value.
     */
    private static void assertAmounts(DynamicObject object, String... fieldValues) {
        for (int i = 0; i < fieldValues.length; i += 2) {
            // compareTo ignores scale, so "60" matches a stored 60.00.
            assertEquals(0, new BigDecimal(fieldValues[i + 1]).compareTo(object.getBigDecimal(fieldValues[i])),
                    fieldValues[i] + "=" + object.getBigDecimal(fieldValues[i]));
        }
    }

    private static void assertTexts(DynamicObject object, String... fieldValues) {
        for (int i = 0; i < fieldValues.length; i += 2) {
            // Text fields must match exactly, so an empty string differs from null.
            assertEquals(fieldValues[i + 1], object.getString(fieldValues[i]), fieldValues[i]);
        }
    }

    private static byte[] read(String url) throws IOException {
        // Opens the stored file through its URL and closes the stream once the bytes are read.
        try (InputStream in = DownLoadCenterHelper.getInputStream(url)) {
            return ByteStreams.toByteArray(in);
        }
    }
}
