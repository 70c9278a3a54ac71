/*
 * Defines the string keys of the invoice creation page. These cover control and panel keys, event
 * names and related keys, item keys, dialog form ids paired with close callback ids, and flags
 * that mark a changed selector. Code that handles them compares strings exactly, so each value
 * must match its counterpart character for character. Seller-side variants of several buyer events
 * append "Saler" to the buyer event's name.
 */
package kd.imc.sim.common.constant;

/**
 * Description: 开票页常量
 */
public class CreateInvoiceConstant {

    //开票方抬头
    public static final String CUSTOM_VIEW_KEY_QUERY_SALER_TITLE = "salernamediy";
    //flex中嵌套的开票方抬头
    public static final String FLEX_PANEL_SELLER_TITLE_CUSTOM_VIEW = "customsalername";
    //开票方抬头面板
    public static final String FLEX_PANEL_SELLER_TITLE = "flexsalername";

    //购买方抬头
    public static final String CUSTOM_VIEW_KEY_QUERY_BUYER_TITLE = "querytitlediy";
    //明细自定义控件
    public static final String CUSTOM_VIEW_KEY_ITEMS_DETAIL = "customcontrolap";

    //单据交互
    public static final String KEY_WAIT_FROM_BILL = "waitFromBill";
    /**
     * By their names these two are the values for KEY_WAIT_FROM_BILL. They are strings, so a check
     * must compare against "0" or "1" as text, not as numbers.
     */
    public static final String VALUE_WAIT_FROM_BILL_EDIT_TAX = "0";//税额编辑标志
    public static final String VALUE_WAIT_FROM_BILL_EDIT_ALL = "1";//全面编辑标志

    public static final String CLICK_EDIT = "click_edit";

    public static final String FLEX_SURPLUS = "flexsurplus";
    public static final String FLEX_DEV = "flexdev";
    public static final String FLEX_ACCOUNT = "flexaccount";

    /*************************************************事件**************************************************************/

    /**
     * 消息提示：tipNotify
     * 成功提示：success
     */
    public static final String EVENT_SHOW_TIP_NOTIFICATION = "tipNotify";
    public static final String EVENT_SHOW_SUCCESS_NOTIFICATION = "success";

    /**
     * 查询购方抬头：queryTitle
     */
    public static final String EVENT_QUERY_TITLE = "queryTitle";

    /**
     * 查询销方抬头：queryTitleSaler
     */
    public static final String EVENT_QUERY_TITLE_SELLER = "queryTitleSaler";

    /**
     * 跨域请求：crossHttp
     */
    public static final String EVENT_CROSSHTTP = "crossHttp";

    /**
     * 查询商品码：queryGoods
     */
    public static final String EVENT_QUERY_GOODS = "queryGoods";

    /**
     * 加载数据：loadData
     */
    public static final String EVENT_LOAD_DATA = "loadData";
    /**
     * This is a separate event from EVENT_LOAD_DATA, so a check for "loadData" does not match
     * "titleLoadData".
     */
    public static final String EVENT_LOAD_TITLE_DATA = "titleLoadData";

    /**
     * 新增行：addNewRow
     */
    public static final String EVENT_ADD_ROW = "addNewRow";

    /**
     * 抵扣：addDeduction
     */
    public static final String EVENT_ADD_DEDUCTION = "addDeduction";

    /**
     * 差额征税返回：returncezs
     */
    public static final String EVENT_RETURN_DEDUCTION = "returncezs";

    /**
     * 全选：chooseAllEInvoice
     */
    public static final String EVENT_CHOOSE_ALL_EINVOICE = "chooseAllEInvoice";

    /**
     * 选择开票：chooseInvoice
     */
    public static final String EVENT_CHOOSE_INVOICE = "chooseInvoice";

    /**
     * 优惠：opendiscount
     */
    public static final String EVENT_DISCOUNT = "opendiscount";

    /**
     * 优惠关闭回调
     */
    public static final String CLOSE_CALL_BACK_DISCOUNT = "close_call_back_discount";

    /**
     * 提交数据：submitdata
     */
    public static final String EVENT_SUBMIT_DATA = "submitdata";

    /**
     * 改变含税标志：sethsbz
     */
    public static final String EVENT_CHANGE_HSBZ = "sethsbz";

    /**
     * 改变征收方式：setzsfs
     */
    public static final String EVENT_CHANGE_ZSFS = "setzsfs";

    /**
     * 改变开票类型：setkplx
     */
    public static final String EVENT_CHANGE_KPLX = "setkplx";

    /**
     * 改变特殊类型：setSpecialtype
     */
    public static final String EVENT_CHANGE_SPECIAL_TYPE = "setSpecialtype";

    /**
     * 开票页事件key
     */
    public static final String CUSTOM_EVENT = "eventkey";
    public static final String CURRENT_ROW = "rowid";
    public static final String CURRENT_ROW_DATA = "rowData";
    /**
     * Its text is the tail of EVENT_CHANGE_HSBZ ("sethsbz"). The issue-type and zsfs selectors, by
     * contrast, use words unrelated to their event names.
     */
    public static final String SELECTOR_TAX_FLAG = "hsbz";
    public static final String SELECTOR_SPECIAL_TYPE = "specialtype";
    public static final String CHECKBOX_TOBACCO = "checkboxtobacco";//烟草商品勾选
    public static final String SELECTOR_ZSFS = "taxedtype";
    /**
     * The zsfs selector uses three keys: SELECTOR_ZSFS, this old-value key and a has-changed key.
     * Issue type below has the same three, while invoice type has only a has-changed key.
     */
    public static final String TAXED_TYPE_OLD_VALUE = "taxedtypeold";
    public static final String HAS_CHANGE_ZSFS = "has_change_zsfs";

    public static final String SELECTOR_ISSUE_TYPE = "issuetype";
    public static final String KEY_ISSUE_TYPE_OLD_VALUE = "issue_type_old_value";
    public static final String HAS_CHANGE_ISSUE_TYPE = "has_change_issue_type";

    public static final String KEY_PRE_CHECK_SPECIAL_GOODCODE_REMARK = "pre_check_special_goodcode_remark";

    public static final String SELECTOR_INVOICE_TYPE = "invoicetype";
    public static final String HAS_CHANGE_INVOICE_TYPE = "has_change_invoice_type";

    /**
     * 修改税号：updateBuyerTaxNo
     */
    public static final String EVENT_UPDATE_BUYER_TAX_NO = "updateBuyerTaxNo";
    /**
     * This is the seller-side counterpart of the event above. The same "Saler" suffix turns
     * queryTitle into queryTitleSaler and chooseTitle into chooseTitleSaler.
     */
    public static final String EVENT_UPDATE_BUYER_TAX_NO_SELLER = "updateBuyerTaxNoSaler";

    /**
     * 税号：tipnsrsbh
     */
    public static final String TIP_BUYER_TAX_NO = "tipnsrsbh";

    /**
     * 地址电话：tipdzdh
     */
    public static final String TIP_BUYER_ADDR = "tipdzdh";

    /**
     * 银行账号：tipyhzh
     */
    public static final String TIP_BUYER_BANK = "tipyhzh";

    /**
     * 销方税号：tipsaletaxno
     */
    public static final String TIP_SALE_TAX_NO = "tipsaletaxno";


    /**
     * 销方地址电话：tipsaleaddr
     */
    public static final String TIP_SALE_ADDR = "tipsaleaddr";

    /**
     * 销方银行账号：tipsalebank
     */
    public static final String TIP_SALE_BANK = "tipsalebank";

    /**
     * Most item values here start with "btn", but ITEM_EXIST uses "baritemap2" and edit and cancel
     * use bare words, so look these up by value.
     */
    public static final String ITEM_FLUSH = "btnflush";

    public static final String ITEM_OPEN_INVOICE = "openinvoice";

    public static final String ITEM_ISSUE_RED = "btnred";

    public static final String ITEM_SAVE = "btnsave";

    public static final String ITEM_EXIST = "baritemap2";

    public static final String ITEM_EDIT = "edit";

    public static final String ITEM_CANCEL = "cancel";

    /**
     * 预览 btnpreview
     */
    public static final String ITEM_PREVIEW = "btnpreview";

    /**
     * 买方银行账号/地址电话选择回调
     */
    public static final String CLOSE_CALL_BACK_BUYER_BANK_ADDR = "close_call_back_buyer_bank_addr";

    /**
     * 卖方银行帐号/地址电话选择回调
     */
    public static final String CLOSE_CALL_BACK_SELLER_BANK_ADDR = "close_call_back_seller_bank_addr";

    /**
     * 买方抬头选择回调
     */
    public static final String CLOSE_CALL_BACK_BUYER_NAME = "close_call_back_buyer_name";

    /**
     * 卖方抬头选择回调
     */
    public static final String CLOSE_CALL_BACK_SELLER_NAME = "close_call_back_seller_name";


    /**
     * 扣除额弹窗
     */
    public static final String FORM_ID_SIM_DEDUCTION_DIALOG = "sim_deduction_dialog";
    /**
     * The close callback id is the form id with "callback_" in front. For example,
     * "sim_deduction_dialog" becomes "callback_sim_deduction_dialog", and the input red invoice
     * pair below follows the same rule.
     */
    public static final String CLOSE_CALLBACK_CONFIRM_DEDUCTION = "callback_sim_deduction_dialog";

    /**
     * 录入红票信息弹窗
     */
    public static final String FORM_ID_SIM_INPUT_RED_INVOICE = "sim_input_red_invoice";
    public static final String CLOSE_CALLBACK_INPUT_RED_INVOICE = "callback_sim_input_red_invoice";

    /**
     * 发票展示弹窗
     */
    public static final String FORM_ID_SIM_SHOW_INVOICE_DIALOG = "sim_show_invoice_dialog";

    /**
     * 发票卷信息
     */
    public static final String FORM_ID_SIM_INVOICE_VOLUMN_INFO  = "sim_invoice_volumn_info";
    /**
     * This callback also appends "_dialog" to the prefixed form id. The next line is a second
     * callback for the same form, so the close handler can tell the two openings apart.
     */
    public static final String CLOSE_CALLBACK_SIM_INVOICE_VOLUMN_INFO  = "callback_sim_invoice_volumn_info_dialog";

    public static final String CLOSE_CALLBACK_SIM_INVOICE_VOLUMN_INFO_ISSUREINVOICE  = "callback_sim_invoice_volumn_info_and_issueinvoice";

    /**
     * 发票打印确认
     */
    public static final String FORM_ID_SIM_INVOICE_PRINT_CONFIRM  = "sim_invoice_print_confirm";
    /**
     * This one follows the plain rule again: "callback_" plus "sim_invoice_print_confirm".
     */
    public static final String CLOSE_CALLBACK_SIM_INVOICE_PRINT_CONFIRM  = "callback_sim_invoice_print_confirm";

    /**
     * 销方地址
     */
    public static final String KEY_SELLER_ADDR = "saleraddr";

    /**
     * 选择抬头：chooseTitle
     */
    public static final String EVENT_CHOOSE_TITLE = "chooseTitle";
    public static final String EVENT_CHOOSE_SALE_TITLE = "chooseTitleSaler";
    public static final String KEY_DEDUCTION = "deduction";
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_INVOICE_TITLE = "invoicetitle";
    public static final String KEY_LABEL_INVOICE_TYPE = "labeinvoicetype";

    public static final String MARK_TAX_CLOSE = "mark_tax_close";
    public static final String CURRENT_TAX_EQUIPMENT = "taxequipment";
    public static final String CURRENT_TAXDIFF = "taxdiff";
    public static final String FLEX_PANEL_TAX_DIFF = "taxdiffflex";
    /**
     * Unlike the lower-case keys around it, this value is mixed case. String comparison is
     * case-sensitive, so it must be matched exactly as written.
     */
    public static final String CONFIRM_CALLBACK_LYOPENINVOICECOMMIT = "LYOpenInvoiceCommitCallBack";
    public static final String CONFIRM_SAVE = "confirm_save";
}
