package kd.imc.sim.common.billpreview;

/**
 * <h1>BillInvoicingPreviewConstant</h1>
 * <p>Constants for the bill invoicing preview</p>
 *
 */
public class BillInvoicingPreviewConstant {
    //预览数据表单
    public static final String FROM_ID_DATA ="sim_invoice_preview_data";
    //电子发票预览表单
    public static final String FROM_ID_ELE="sim_preview_ele";
    //税控发票预览表单
    public static final String FROM_ID_SK="sim_preview_sk";

    //创建时间 createtime
    public static final String CREATE_TIME="createtime";

    //预览（查看）超链接 link
    public static final String LINK="link";

    //失效时间 expiretime
    public static final String EXPIRE_TIME="expiretime";

    //json数据
    public static final String JSON_STRING="jsonstring";

    //json数据 jsonstring_tag
    public static final String JSON_STRING_TAG="jsonstring_tag";

    //原始请求流水号
    public static final String ORIGIN_BILL_SEQ="originbillseq";

    //发票编号（发票流水号） billno
    public static final String BILL_NO="billno";

    //HJJE("金额合计"),
    public static final String AMOUNT="amount";

    //HJSE("税额合计"),
    public static final String TOTAL_TAX="totaltax";

    //JSHJ("价税合计"),
    public static final String TOTAL_AMOUNT="totalamount";


    //预览 加密的 url code 密码 password
    public static final String URL_CODE="password";

    //【蓝票】发票数量 bill_number
    public static final String BILL_NUMBER="bill_number";

    //【蓝票】发票金额 bill_amount
    public static final String BILL_AMOUNT="bill_amount";

    //【蓝票】发票税额 bill_tax
    public static final String BILL_TAX="bill_tax";

    //【蓝票】发票价税合计 bill_total
    public static final String BILL_TOTAL="bill_total";

    /**
     * A static holder of plain String constants, not a Java enum. Callers get only the literal
     * title text, so any change to a value changes what is shown and what matches in an equality
     * check. The constant names are kept as they stand.
     */
    public static class titleEnum {
        //电子发票（增值税专用发票）
        public static final String ELE_VATSI = "电子发票（增值税专用发票）";

        //电子发票（普通发票）
        public static final String ELE_OI = "电子发票（普通发票）";

        //数电票（增值税专用发票）
        public static final String DELE_VATSI = "数电票（增值税专用发票）";

        //数电票（普通发票）
        public static final String DELE_OI = "数电票（普通发票）";

        //增值税纸质专用发票
        public static final String PAPER_VATSI = "增值税纸质专用发票";

        //增值税纸质普通发票
        public static final String PAPER_OI = "增值税纸质普通发票";

        //增值税普通发票（卷票）
        public static final String ROLL_VATSI = "增值税普通发票（卷票）";
    }
}
