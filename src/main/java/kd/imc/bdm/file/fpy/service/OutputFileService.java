/*
 * Turns an invoice into file bytes. createPdf and createOfd both call layout, which checks the
 * invoice type through getTitle and places each printed line as a Cell on A4 pages measured in
 * millimetres. Each writer then renders the same cells: the PDF through PDFBox with a font found
 * once and cached in the static cjkFont, and the OFD as a zip of XML parts built by hand.
 * createXml runs the same type check, then serialises the data object to JSON and rewrites it as
 * nested elements. pdf2image renders the first page of an existing PDF to a JPG and uploads it.
 * I/O failures are logged and rethrown as KDBizException through fail.
 */
package kd.imc.bdm.file.fpy.service;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.FileUploadUtils;
import kd.imc.bdm.file.fpy.model.pdf.fedi.FullDigitalEInvoice;
import kd.imc.bdm.file.fpy.model.pdf.fedi.FullDigitalEInvoiceItem;
import kd.imc.bdm.file.fpy.model.xml.FullDigitalEInvoiceXml;
import kd.imc.bdm.file.fpy.util.EInvoicePdfUtils;
import kd.imc.bdm.file.util.ErrorType;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.fontbox.ttf.CmapLookup;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * 数电发票文件生成：版式文件（pdf、ofd）按同一版面写出发票头、购销方、明细和合计，xml 由数据对象写出，
 * 快照为 pdf 首页的 jpg 图片
 */
public class OutputFileService {

    private static final Log log = LogFactory.getLog(OutputFileService.class);

    // 版面：A4，单位毫米，纵坐标自页面顶部向下
    private static final float PAGE_WIDTH = 210F;
    private static final float PAGE_HEIGHT = 297F;
    /**
     * Text size in millimetres. createPdf multiplies it by POINTS_PER_MM, so 3.2 mm is about 9.07
     * pt, while the OFD writer puts it into Size unchanged because OFD works in millimetres.
     */
    private static final float FONT_SIZE = 3.2F;
    /**
     * Row step used by Layout and the height of each OFD text box; with the margins kept in
     * Layout.row it gives 45 rows per page.
     */
    private static final float LINE_HEIGHT = 6F;
    /**
     * About 2.835 points per millimetre, for PDF user space at 72 points per inch; for example
     * PAGE_WIDTH of 210 mm becomes about 595.3 pt, the width of PDRectangle.A4.
     */
    private static final float POINTS_PER_MM = 72F / 25.4F;
    // 明细各列（项目名称、规格型号、单位、数量、单价、金额、税率、税额）的横坐标
    private static final float[] COLUMNS = {12F, 62F, 92F, 106F, 124F, 148F, 168F, 182F};

    /**
     * Namespace written on the root element of every OFD part that createOfd builds.
     */
    private static final String OFD_NS = "http://www.ofdspec.org/2016";
    /**
     * Declaration put in front of the createXml result and, through putXml, in front of each entry
     * of the OFD zip.
     */
    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    /**
     * getCjkFont searches these folders in this order. Folders that do not exist are skipped, and
     * once one folder yields a usable font the later folders are not walked.
     */
    private static final String[] FONT_DIRS = {"/usr/share/fonts", "/usr/local/share/fonts",
            System.getProperty("user.home") + "/.fonts", "C:/Windows/Fonts", "/Library/Fonts", "/System/Library/Fonts"};

    // 税务发票类型代码 -> 票面名称，只有这些类型能生成文件
    private static final Map<String, String> TITLES = new HashMap<>(4);

    static {
        TITLES.put("81", "电子发票（增值税专用发票）");
        TITLES.put("82", "电子发票（普通发票）");
        TITLES.put("83", "机动车销售统一发票");
        TITLES.put("84", "二手车销售统一发票");
    }

    // 本机能显示中文的 TrueType 字体：{文件, .ttc 中的字体名}，没有时为空数组；只查找一次
    private static String[] cjkFont;

    /**
     * Lays the invoice out first, so an unsupported type throws before any PDFBox object is built.
     * It then writes one A4 page per cell group, with a separate text object for each cell. An
     * IOException from font loading, writing or saving becomes a KDBizException through fail.
     */
    public byte[] createPdf(FullDigitalEInvoice invoice) {
        List<List<Cell>> pages = layout(invoice);
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // Loaded once per document and shared by every page. When no Chinese TrueType font was
            // found this is Helvetica, and showable drops the characters it cannot encode.
            PDFont font = loadFont(doc);
            for (List<Cell> cells : pages) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    content.setFont(font, FONT_SIZE * POINTS_PER_MM);
                    for (Cell cell : cells) {
                        content.beginText();
                        // PDF measures y upward from the bottom, so the top-down layout value is
                        // flipped: a cell at y = 18 mm lands at (297 - 18) * 2.835, about 790.9
                        // pt.
                        content.newLineAtOffset(cell.x * POINTS_PER_MM, (PAGE_HEIGHT - cell.y) * POINTS_PER_MM);
                        // Filtering first keeps showText from failing on characters that the
                        // chosen font cannot encode.
                        content.showText(showable(font, cell.text));
                        content.endText();
                    }
                }
            }
            doc.save(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw fail(e);
        }
    }

    /**
     * Builds an OFD package as an in-memory zip. OFD.xml points to Doc_0/Document.xml,
     * PublicRes.xml declares font ID 1, and each page gets its own Content.xml. Document.xml is
     * written last because it needs the page list and the final ID.
     */
    public byte[] createOfd(FullDigitalEInvoice invoice) {
        List<List<Cell>> pages = layout(invoice);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // DocID comes from a random UUID and CreationDate from the current day, so the output
            // bytes differ between calls made on the same invoice.
            putXml(zip, "OFD.xml", "<ofd:OFD xmlns:ofd=\"" + OFD_NS + "\" Version=\"1.0\" DocType=\"OFD\"><ofd:DocBody>"
                    + "<ofd:DocInfo><ofd:DocID>" + UUID.randomUUID().toString().replace("-", "") + "</ofd:DocID>"
                    + "<ofd:CreationDate>" + DateUtils.format(new Date(), "yyyy-MM-dd") + "</ofd:CreationDate></ofd:DocInfo>"
                    + "<ofd:DocRoot>Doc_0/Document.xml</ofd:DocRoot></ofd:DocBody></ofd:OFD>");
            // The font is referenced only by name and is not embedded, and page text is written
            // without the showable filter that the PDF path applies.
            putXml(zip, "Doc_0/PublicRes.xml", "<ofd:Res xmlns:ofd=\"" + OFD_NS + "\" BaseLoc=\"Res\"><ofd:Fonts>"
                    + "<ofd:Font ID=\"1\" FontName=\"宋体\" FamilyName=\"宋体\"/></ofd:Fonts></ofd:Res>");
            // Pages, layers and text objects share one ID counter, pre-incremented from 1 because
            // ID 1 belongs to the font. For example, one page with two cells uses 2 for the page,
            // 3 for the layer, and 4 and 5 for the text, so MaxUnitID becomes 5.
            int id = 1;
            StringBuilder pageList = new StringBuilder();
            for (int i = 0; i < pages.size(); i++) {
                String pageLoc = "Pages/Page_" + i + "/Content.xml";
                pageList.append("<ofd:Page ID=\"").append(++id).append("\" BaseLoc=\"").append(pageLoc).append("\"/>");
                StringBuilder content = new StringBuilder("<ofd:Page xmlns:ofd=\"" + OFD_NS + "\"><ofd:Content><ofd:Layer ID=\"")
                        .append(++id).append("\">");
                for (Cell cell : pages.get(i)) {
                    // The box starts 5 mm above the cell's baseline (y - 6 + 1), is 6 mm tall and
                    // reaches the right page edge. The text baseline sits 5 mm into the box, so a
                    // cell at y = 18 gets a box top of 13 and its baseline back at 18, the same
                    // baseline as in the PDF.
                    content.append("<ofd:TextObject ID=\"").append(++id).append("\" Boundary=\"").append(cell.x).append(' ')
                            .append(cell.y - LINE_HEIGHT + 1F).append(' ').append(PAGE_WIDTH - cell.x).append(' ').append(LINE_HEIGHT)
                            .append("\" Font=\"1\" Size=\"").append(FONT_SIZE).append("\"><ofd:TextCode X=\"0\" Y=\"")
                            .append(LINE_HEIGHT - 1F).append("\">").append(StringEscapeUtils.escapeXml10(cell.text))
                            .append("</ofd:TextCode></ofd:TextObject>");
                }
                // The entry path here must match the BaseLoc recorded in pageList, and both are
                // relative to Doc_0.
                putXml(zip, "Doc_0/" + pageLoc, content.append("</ofd:Layer></ofd:Content></ofd:Page>").toString());
            }
            putXml(zip, "Doc_0/Document.xml", "<ofd:Document xmlns:ofd=\"" + OFD_NS + "\"><ofd:CommonData><ofd:MaxUnitID>" + id
                    + "</ofd:MaxUnitID><ofd:PageArea><ofd:PhysicalBox>0 0 " + PAGE_WIDTH + ' ' + PAGE_HEIGHT
                    + "</ofd:PhysicalBox></ofd:PageArea><ofd:PublicRes>PublicRes.xml</ofd:PublicRes></ofd:CommonData>"
                    + "<ofd:Pages>" + pageList + "</ofd:Pages></ofd:Document>");
        } catch (IOException e) {
            throw fail(e);
        }
        // Read only after the try block has closed the ZipOutputStream, because closing writes the
        // zip's central directory; reading any earlier would return an incomplete archive.
        return out.toByteArray();
    }

    /**
     * Returns the UTF-8 bytes of one EInvoice root element, whose children appendXml builds from
     * the invoice's JSON form; getTitle is called only for its rejection and its title is not
     * used.
     */
    public byte[] createXml(FullDigitalEInvoiceXml invoice) {
        // 不能生成文件的发票类型同样拒绝
        getTitle(invoice);
        // Dates in the object become yyyy-MM-dd HH:mm:ss text before parsing.
        String json = JSON.toJSONStringWithDateFormat(invoice, "yyyy-MM-dd HH:mm:ss");
        StringBuilder xml = new StringBuilder(XML_HEAD).append("<EInvoice>");
        // OrderedField parses into an ordered map, so elements come out in the key order fastjson
        // wrote. Properties left out of the JSON, such as nulls under fastjson's default settings,
        // get no element.
        appendXml(xml, JSON.parseObject(json, Feature.OrderedField));
        return xml.append("</EInvoice>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * pdf 首页生成 jpg 快照，保存到文件服务的 dir 目录，返回快照地址
     */
    public String pdf2image(byte[] pdf, String dir, String fileName) {
        // Renders page index 0 at 100 DPI, so an A4 page becomes an image of about 827 x 1169
        // pixels; RGB gives the JPEG encoder an image without alpha.
        try (PDDocument doc = PDDocument.load(pdf); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            BufferedImage image = new PDFRenderer(doc).renderImageWithDPI(0, 100F, ImageType.RGB);
            ImageIO.write(image, "jpg", out);
            // The storage path joins dir and fileName with no separator, so dir has to end with
            // its own separator; the address returned is the one FileUploadUtils.uploadBytes gives
            // back.
            return FileUploadUtils.uploadBytes(dir + fileName, fileName, out.toByteArray());
        } catch (IOException e) {
            throw fail(e);
        }
    }

    /**
     * Maps the type code through TITLES. Any other code, including null, throws a KDBizException
     * carrying error code A0420 and a localized message with the code filled in. Test invoices get
     * a （测试） suffix, which then also appears as the first row of the layout.
     */
    private static String getTitle(FullDigitalEInvoice invoice) {
        String title = TITLES.get(invoice.getInvoiceType());
        if (title == null) {
            String msg = ResManager.loadKDString("发票类型[%s]不能生成发票文件", "OutputFileService_0", "imc-bdm-common",
                    invoice.getInvoiceType());
            throw new KDBizException(new ErrorCode(ErrorType.USER_ERROR_A0420.errcode, msg), msg);
        }
        return invoice.isTest() ? title + "（测试）" : title;
    }

    /**
     * 票面版面：发票头、购销方、明细、合计、备注，按页分组
     */
    private static List<List<Cell>> layout(FullDigitalEInvoice invoice) {
        // Rows go top to bottom in call order. Rows with a single text print at the left column,
        // while the table rows spread up to eight texts across COLUMNS.
        Layout layout = new Layout();
        layout.row(getTitle(invoice));
        layout.row("发票号码：" + StringUtils.defaultString(invoice.getInvoiceNo()));
        layout.row("开票日期：" + DateUtils.format(invoice.getIssueTime(), "yyyy年MM月dd日"));
        layout.row("购买方名称：" + StringUtils.defaultString(invoice.getBuyerName()));
        layout.row("购买方统一社会信用代码/纳税人识别号：" + StringUtils.defaultString(invoice.getBuyerTaxNo()));
        layout.row("销售方名称：" + StringUtils.defaultString(invoice.getSalerName()));
        layout.row("销售方统一社会信用代码/纳税人识别号：" + StringUtils.defaultString(invoice.getSalerTaxNo()));
        layout.row("项目名称", "规格型号", "单位", "数量", "单价", "金额", "税率", "税额");
        // A null item list prints no item rows, so the table header is followed directly by the
        // total row.
        List<FullDigitalEInvoiceItem> items = invoice.getItemList() == null ? Collections.emptyList() : invoice.getItemList();
        for (FullDigitalEInvoiceItem item : items) {
            BigDecimal taxRate = item.getTaxRate();
            // Null or empty values produce no cell, but the row still advances. The tax rate is a
            // fraction turned into a percentage: 0.13 prints as 13%, 0.060 as 6% and 0.015 as
            // 1.5%.
            layout.row(item.getGoodsName(), item.getSpecModel(), item.getUnit(), EInvoicePdfUtils.getPriceWithScale(item.getNum()),
                    EInvoicePdfUtils.getPriceWithScale(item.getUnitPrice()), EInvoicePdfUtils.getPriceWithScale(item.getAmount()),
                    taxRate == null ? "" : taxRate.movePointRight(2).stripTrailingZeros().toPlainString() + "%",
                    EInvoicePdfUtils.getPriceWithScale(item.getTax()));
        }
        // The totals go under the amount and tax columns (indexes 5 and 7); the empty strings only
        // hold the column positions.
        layout.row("合计", "", "", "", "", EInvoicePdfUtils.getPriceWithScale(invoice.getInvoiceAmount()), "",
                EInvoicePdfUtils.getPriceWithScale(invoice.getTotalTax()));
        layout.row("价税合计（小写）：" + EInvoicePdfUtils.getPriceWithScale(invoice.getTotalAmount()));
        // An empty or null remark still splits into one empty line, so the 备注： row always prints.
        // Only the first line carries that label, and the remaining lines start at the left
        // column.
        String[] remarks = StringUtils.defaultString(invoice.getRemark()).split("\\r?\\n");
        for (int i = 0; i < remarks.length; i++) {
            layout.row(i == 0 ? "备注：" + remarks[i] : remarks[i]);
        }
        layout.row("开票人：" + StringUtils.defaultString(invoice.getDrawer()));
        return layout.pages;
    }

    /**
     * Immutable piece of text at x, y in millimetres from the top-left corner of the page, where y
     * is the text baseline in both writers.
     */
    private static final class Cell {
        private final float x;
        private final float y;
        private final String text;

        private Cell(float x, float y, String text) {
            this.x = x;
            this.y = y;
            this.text = text;
        }
    }

    /**
     * Holds the state of one layout pass; layout creates a new instance for each invoice, and its
     * page list and cursor only ever grow.
     */
    private static final class Layout {
        private final List<List<Cell>> pages = new ArrayList<>();
        /**
         * Starting at the bottom edge makes the first row overflow and open page one: 297 + 6 =
         * 303 exceeds the 285 mm limit, so y resets to 18.
         */
        private float y = PAGE_HEIGHT;

        /** 新起一行，第 i 段文字写在第 i 列，写不下时换页 */
        private void row(String... texts) {
            y += LINE_HEIGHT;
            // Keeps two row heights free at the bottom and starts each new page three rows down.
            // Rows therefore fall at 18, 24, ..., 282 mm, 45 per page, and a row that would land
            // at 288 opens the next page.
            if (y > PAGE_HEIGHT - 2 * LINE_HEIGHT) {
                pages.add(new ArrayList<>());
                y = 3 * LINE_HEIGHT;
            }
            // Text i goes to COLUMNS[i], so a row takes at most eight texts. Empty texts are
            // skipped but still take up their column, and a row with nothing to print still uses a
            // line and can open a page that has no cells.
            for (int i = 0; i < texts.length; i++) {
                if (StringUtils.isNotEmpty(texts[i])) {
                    pages.get(pages.size() - 1).add(new Cell(COLUMNS[i], y, texts[i]));
                }
            }
        }
    }

    /**
     * 只写字体能显示的字符（没有中文字体时用标准字体，中文不写）
     */
    private static String showable(PDFont font, String text) {
        // Tests each code point on its own, so a supplementary character stays one surrogate-pair
        // string. font.encode throws for characters the font lacks, and those characters are
        // dropped; with Helvetica, only the characters its encoding covers remain.
        return text.codePoints().mapToObj(c -> new String(Character.toChars(c))).filter(c -> {
            try {
                font.encode(c);
                return true;
            } catch (IOException | IllegalArgumentException e) {
                return false;
            }
        }).collect(Collectors.joining());
    }

    /**
     * Three cases follow the array from getCjkFont. An empty array gives standard Helvetica. A
     * file without a font name is a .ttf, loaded and embedded from disk. A file with a name is a
     * .ttc, whose named font is loaded with subsetting on (the final true), so only the glyphs
     * used are embedded.
     */
    private static PDFont loadFont(PDDocument doc) throws IOException {
        String[] font = getCjkFont();
        if (font.length == 0) {
            return PDType1Font.HELVETICA;
        }
        if (font[1] == null) {
            return PDType0Font.load(doc, new File(font[0]));
        }
        try (InputStream in = new FileInputStream(font[0])) {
            return PDType0Font.load(doc, new TrueTypeCollection(in).getFontByName(font[1]), true);
        }
    }

    /**
     * Synchronized so that concurrent first calls search only once. cjkFont is set to an empty
     * array before the search, so a machine without a usable font caches that result and never
     * walks the folders again.
     */
    private static synchronized String[] getCjkFont() {
        if (cjkFont == null) {
            cjkFont = new String[0];
            for (String dir : FONT_DIRS) {
                if (cjkFont.length == 0 && new File(dir).isDirectory()) {
                    try (Stream<Path> files = Files.walk(Paths.get(dir))) {
                        // findFirst stops the walk at the first file that qualifies, and which
                        // file that is depends on the walk order of the file system. If nothing
                        // qualifies, the empty array is kept and the next folder is tried.
                        cjkFont = files.map(OutputFileService::findCjkFont).filter(f -> f.length > 0).findFirst().orElse(cjkFont);
                    } catch (IOException e) {
                        // A folder that cannot be walked is logged, and the search goes on with
                        // the next folder.
                        log.error("查找字体失败" + dir, e);
                    }
                }
            }
            log.info(cjkFont.length == 0 ? "未找到中文字体，pdf 只写标准字体能显示的字符" : "pdf 中文字体：" + cjkFont[0]);
        }
        return cjkFont;
    }

    /**
     * Returns {path, null} for a qualifying .ttf and {path, font name} for the first qualifying
     * font inside a .ttc. It returns an empty array for other files, unreadable files and fonts
     * without Chinese. Lower-casing with Locale.ENGLISH keeps .TTF and .TTC matching whatever the
     * default locale is.
     */
    private static String[] findCjkFont(Path path) {
        String name = path.toString().toLowerCase(Locale.ENGLISH);
        try {
            if (name.endsWith(".ttf")) {
                try (TrueTypeFont ttf = new TTFParser().parse(path.toFile())) {
                    return showsChinese(ttf) ? new String[]{path.toString(), null} : new String[0];
                }
            }
            if (name.endsWith(".ttc")) {
                try (TrueTypeCollection ttc = new TrueTypeCollection(path.toFile())) {
                    List<String> names = new ArrayList<>(1);
                    ttc.processAllFonts(ttf -> {
                        if (showsChinese(ttf)) {
                            names.add(ttf.getName());
                        }
                    });
                    return names.isEmpty() ? new String[0] : new String[]{path.toString(), names.get(0)};
                }
            }
        } catch (IOException e) {
            log.info("跳过无法读取的字体" + path);
        }
        return new String[0];
    }

    // 有 TrueType 字形（pdfbox 只能嵌入这种）且能显示中文
    private static boolean showsChinese(TrueTypeFont ttf) throws IOException {
        // Glyph ID 0 is the missing-glyph slot, so a positive ID for 票 shows the font really draws
        // that character; getGlyph is null when the font has no TrueType glyph table.
        CmapLookup cmap = ttf.getUnicodeCmapLookup(false);
        return ttf.getGlyph() != null && cmap != null && cmap.getGlyphId('票') > 0;
    }

    /**
     * Each entry is written in full and closed before the next putNextEntry. The XML declaration
     * is prepended, and the UTF-8 bytes match the encoding it declares.
     */
    private static void putXml(ZipOutputStream zip, String name, String xml) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write((XML_HEAD + xml).getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** 对象的每个属性写成同名元素，列表的每一项写成一个元素 */
    private static void appendXml(StringBuilder xml, JSONObject object) {
        // JSON keys become element names directly. An array repeats its key once per item, so
        // {"item":[{"a":1},{"a":2}]} gives <item><a>1</a></item><item><a>2</a></item>, and an
        // empty array gives no element at all.
        for (Map.Entry<String, Object> entry : object.entrySet()) {
            List<?> values = entry.getValue() instanceof JSONArray ? (JSONArray) entry.getValue()
                    : Collections.singletonList(entry.getValue());
            for (Object value : values) {
                xml.append('<').append(entry.getKey()).append('>');
                // Objects recurse into child elements. Anything else, including nested arrays and
                // null items, is written as escaped String.valueOf text, so a null item prints as
                // null.
                if (value instanceof JSONObject) {
                    appendXml(xml, (JSONObject) value);
                } else {
                    xml.append(StringEscapeUtils.escapeXml10(String.valueOf(value)));
                }
                xml.append("</").append(entry.getKey()).append('>');
            }
        }
    }

    /**
     * Logs the full stack trace and returns the exception rather than throwing it, so callers
     * write throw fail(e) and each catch block visibly ends the method; the user message carries
     * only the IOException's message.
     */
    private static KDBizException fail(IOException e) {
        log.error("生成发票文件失败", e);
        return new KDBizException(ResManager.loadKDString("生成发票文件失败：%s", "OutputFileService_1", "imc-bdm-common",
                e.getMessage()));
    }
}
