/*
 * Exercises OutputFileService, which renders a FullDigitalEInvoice into PDF, OFD and XML bytes and
 * stores a JPEG snapshot of a PDF. setUp points the store root at a JUnit temporary folder through
 * the file_store_dir config row, and it saves that row after reset because reset wipes it. The
 * fill helper gives every test the same one-line invoice, so each format is checked by reading
 * back its number, rate and totals. An invoice type with no document layout must fail with error
 * A0420.
 */
package kd.imc.bdm.file.fpy.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import com.google.common.io.ByteStreams;

import kd.bos.exception.KDBizException;
import kd.imc.bdm.common.helper.DownLoadCenterHelper;
import kd.imc.bdm.common.util.FileUploadUtils;
import kd.imc.bdm.file.fpy.model.pdf.fedi.FullDigitalEInvoice;
import kd.imc.bdm.file.fpy.model.pdf.fedi.FullDigitalEInvoiceItem;
import kd.imc.bdm.file.fpy.model.xml.FullDigitalEInvoiceXml;
import kd.imc.bdm.file.fpy.util.EInvoicePdfUtils;
import kd.imc.bdm.file.util.ErrorType;
import kd.imc.sim.common.TestSupport;

class OutputFileServiceTest {

    /**
     * Twenty-digit invoice number shared by fill and by every read-back assertion.
     */
    private static final String NO = "26442000000012345678";

    @TempDir
    Path store;

    /**
     * JUnit creates a new test instance per test method by default, so each test gets its own
     * service.
     */
    private final OutputFileService service = new OutputFileService();

    @BeforeEach
    void setUp() {
        TestSupport.reset();
        // Must follow reset, which clears every saved record, including this config row.
        TestSupport.save("bdm_config", "configtype", "invoicefile_config", "configkey", "file_store_dir",
                "configvalue", store.toString());
    }

    /**
     * Generic so the same data fills both the PDF model and its XML subclass. The amounts agree
     * with each other: 2 × 50 = 100 net, 13% of that is 13, and the total is 113.
     */
    private static <T extends FullDigitalEInvoice> T fill(T invoice) {
        invoice.setInvoiceType("82");
        invoice.setInvoiceNo(NO);
        invoice.setIssueTime(new Date());
        invoice.setBuyerName("购方公司");
        invoice.setSalerName("销方公司");
        FullDigitalEInvoiceItem item = new FullDigitalEInvoiceItem();
        item.setGoodsName("*信息技术服务*软件服务费");
        item.setNum(new BigDecimal("2"));
        item.setUnitPrice(new BigDecimal("50"));
        item.setAmount(new BigDecimal("100.00"));
        item.setTaxRate(new BigDecimal("0.13"));
        item.setTax(new BigDecimal("13.00"));
        invoice.setItemList(Collections.singletonList(item));
        invoice.setInvoiceAmount(new BigDecimal("100.00"));
        invoice.setTotalTax(new BigDecimal("13.00"));
        invoice.setTotalAmount(new BigDecimal("113.00"));
        invoice.setRemark("收款人:张三\n复核人:李四");
        return invoice;
    }

    @Test
    void pdfReadsBackWithNumberItemAndTotalsAndItsSnapshotIsStored() throws IOException {
        byte[] pdf = service.createPdf(fill(new FullDigitalEInvoice()));
        try (PDDocument doc = PDDocument.load(pdf)) {
            String text = new PDFTextStripper().getText(doc);
            // The extracted text must show the number, the rate rendered as 13% rather than 0.13,
            // and the total 113.00; the text is passed as the failure message.
            assertTrue(text.contains(NO) && text.contains("13%") && text.contains("113.00"), text);
        }

        // pdf2image writes the rendered image under the invoice directory with the given name and
        // returns a URL readable through DownLoadCenterHelper.
        String url = service.pdf2image(pdf, FileUploadUtils.getInvoiceDir("simeinv"), NO + ".jpg");
        assertTrue(Files.exists(store.resolve("simeinv/" + NO + ".jpg")));
        try (InputStream in = DownLoadCenterHelper.getInputStream(url)) {
            BufferedImage image = ImageIO.read(in);
            // Portrait check: the rendered page must be taller than it is wide.
            assertTrue(image.getHeight() > image.getWidth());
        }
    }

    @Test
    void ofdIsAPackageWhosePageCarriesTheNumber() throws IOException {
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(service.createOfd(fill(new FullDigitalEInvoice()))))) {
            // Reads each entry of the OFD zip into a name-to-text map, decoding it as UTF-8.
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.put(entry.getName(), new String(ByteStreams.toByteArray(zip), StandardCharsets.UTF_8));
            }
        }
        // The chain must resolve: OFD.xml names Doc_0/Document.xml as DocRoot, and that document
        // points at the first page's Content.xml, which holds the number.
        assertTrue(entries.get("OFD.xml").contains("<ofd:DocRoot>Doc_0/Document.xml</ofd:DocRoot>"));
        assertTrue(entries.get("Doc_0/Document.xml").contains("BaseLoc=\"Pages/Page_0/Content.xml\""));
        assertTrue(entries.get("Doc_0/Pages/Page_0/Content.xml").contains("发票号码：" + NO));
    }

    @Test
    void xmlIsWrittenFromTheDto() throws Exception {
        FullDigitalEInvoiceXml xml = fill(new FullDigitalEInvoiceXml());
        // Deduction is set as a string already formatted by getPriceWithScale, so 20 appears as
        // 20.00 in the XML.
        xml.setDeduction(EInvoicePdfUtils.getPriceWithScale(new BigDecimal("20")));

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(service.createXml(xml)));

        // Element names follow the DTO property names, such as invoiceNo, deduction and itemList.
        assertEquals(NO, doc.getElementsByTagName("invoiceNo").item(0).getTextContent());
        assertEquals("20.00", doc.getElementsByTagName("deduction").item(0).getTextContent());
        assertNotNull(doc.getElementsByTagName("itemList").item(0));
    }

    @Test
    void invoiceTypeWithoutDocumentIsRejectedAsA0420() {
        FullDigitalEInvoice invoice = fill(new FullDigitalEInvoice());
        // Type 04 has no layout, so createOfd throws instead of producing a package.
        invoice.setInvoiceType("04");

        KDBizException e = assertThrows(KDBizException.class, () -> service.createOfd(invoice));
        // The error is matched by the code held in ErrorType, not by its message text.
        assertEquals(ErrorType.USER_ERROR_A0420.errcode, e.getErrorCode().getCode());
    }

    @Test
    void priceKeepsItsDecimalsButAtLeastTwo() {
        assertEquals("100.00", EInvoicePdfUtils.getPriceWithScale(new BigDecimal("100")));
        // Trailing zeros are stripped but at least two decimals are kept, so 12.5000 gives 12.50
        // and 100 gives 100.00. Longer fractions stay as they are (8.8495575220 gives
        // 8.849557522), and null gives an empty string.
        assertEquals("12.50", EInvoicePdfUtils.getPriceWithScale(new BigDecimal("12.5000")));
        assertEquals("8.849557522", EInvoicePdfUtils.getPriceWithScale(new BigDecimal("8.8495575220")));
        assertEquals("", EInvoicePdfUtils.getPriceWithScale(null));
    }
}
