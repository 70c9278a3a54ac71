/*
 * Holds the page cache keys, custom event names and tip keys used by the original-bill workbench,
 * as public static final strings with no behaviour. Values follow the same area/action path style
 * as OriginalBillAllEWorkbenchConstant, and several are identical to entries there. A few
 * constants in this class also share one value, so a handler cannot tell them apart by the string
 * it receives.
 */
package kd.imc.sim.common.constant;

/**
 * The class holds only constants and the implicit default constructor; every member is read
 * statically.
 */
public class OriginalBillWorkbenchConstant {

    public static final String MERGE_BILL_RELATION_CACHE_KEY = "mergeRelations";
    public static final String MERGE_BILL_BILLNO_MAP = "billNoMap";

    public static final String CUSTOM_INIT = "init";//初始化页面
    public static final String CUSTOM_PART_CONTROL = "partiallyopen";//前序校验成功后再初始化页面内容
    public static final String CUSTOM_WORKBENCH_TYPE = "workbenchtype";//工作台类型
    /**
     * This is a storage key rather than an event path. Renaming it leaves data already cached
     * under "workbench" unreachable by the new name.
     */
    public static final String CUSTOM_CONTROL = "workbench";//cacheKey


    public static final String CHANGE_INVOICECONTENT = "process/invoicecontent";//修改发票内容有子页面返回
    public static final String PROCESSNEXTSTEP = "process/processnextstep";//处理开票流程调用下一步，所有的验证处理完后在此执行
    public static final String OPEN_REDINFO_LIST = "process/openredinfolist"; // 协查开票界面打开关联红字信息表页面
    public static final String QUERY_RED_CONFIRMBILL = "process/queryredconfirmbill"; // 查询红字确认单
    public static final String OPEN_BLUEINFO_LIST = "process/openblueinfolist"; // 协查开票界面点击“关联蓝字发票”按钮
    /**
     * Shares the value "process/queryinfocode" with QUERY_REDINFO_EXIST below, so either constant
     * selects the same handler.
     */
    public static final String QUERYINFOCODE = "process/queryinfocode";//查询是否存在信息表编号返回方法
    public static final String QUERY_PLACE = "process/queryPlace";//查看修改的，购买方地址+电话、开户行+账号返回

    public static final String EVENT_SHOW_TIP = "common/tip";
    /**
     * This is a plain tag without a slash, used as a marker in the page cache rather than as an
     * event path.
     */
    public static final String INFOCODEFROMBILL = "infocodefrombill";//来自点击协查按钮pagecache中tag

    //事件
    public static final String EVENT_CLOSE = "close";//原始单据模版close事件
    public static final String EVENT_SHOW_ORIGINAL_BILL = "bill/showOriginalBill";//查看原始单据
    public static final String EVENT_MERGE_BILL = "bill/mergebill";//合并开票
    public static final String EVENT_CHANGE_JQBH = "bill/changeJqbh";//调整金额后更改
    public static final String EVENT_PRE_STEP = "process/prestep";//回退到发票拆分页面
    public static final String EVENT_CHANGE_SPLIT_RULE = "process/changeSplitRule";
    public static final String EVENT_SHOW_ISSUE_DETAIL = "issue/showDetail";
    public static final String EVENT_RE_ISSUE = "issue/reIssue";
    public static final String EVENT_PAPER_INV_PRINT = "issue/paperInvPrint";

    //提示
    public static final String SIM_BUYERINFO_TIP                    = "sim_buyerinfo_tip";//购买方识别提示
    public static final String SIM_TITLE_BUYER_SCAN                 = "sim_title_buyer_scan"; //查看购买方识别情况
    public static final String SIM_PREVIEW_STATISTICS               = "sim_preview_statistics"; //开票预览统计
    public static final String SIM_DATA_SAVE_TIP                    = "sim_data_save_tip"; //已保存的业务数据不能重新拉取
    public static final String SIM_PROCESS_REDINFO_CHECK            = "sim_process_redinfo_check"; //红字信息表校验
    public static final String SIM_PROCESS_CUSTOM_SPLIT_AMOUNT      = "sim_process_custom_split_amount"; //自定义金额拆分提示
    public static final String SIM_BILL_SPLIT_QUANTITY              = "sim_bill_split_quantity"; //数量拆分提示
    public static final String SIM_BILL_FIXED_QUANTITY              = "sim_bill_fixed_quantity"; //固定数量拆分提示
    public static final String SIM_INV_PRINT_TIP_CALLBACK           = "sim_inv_print_tipCALLBACK"; //发票打印提示回调
    public static final String QUERY_REDINFO_DETAIL = "process/queryredinfo";//打开关联红字信息表界面时重查明细
    public static final String QUERY_REDINFO_EXIST = "process/queryinfocode";//查看红字信息表编号是否存在
    /**
     * This has the same action as the other workbench's "process/positive/openFixedQuantity" but
     * without the positive segment, so the two event names differ.
     */
    public static final String OPEN_FIXED_QUANTITY = "process/openFixedQuantity"; //协查开票红字信息表列表返回，当根据【预设】点击【固定数量】时
    public static final String QUERY_MERGE_DEVIATION = "process/queryMergeDeviation";// 合并开票金额不一致返回初始化页面
    public static final String QUERY_BUYER_LIST = "process/openbuyerlist"; // 查看修改时调用打开OPEN_BUYER_LIST界面
    public static final String QUERY_GOODS = "process/queryGoods";// 回调查看修改发票信息界面，并刷新货物领用单列表
    public static final String NEXT_STEP = "process/nextStep";// 开票预览【下一步】按钮，返回至发票详情页面
    public static final String EDIT_CANCEL = "process/editCancel";//开票预览，取消开票
    public static final String COMMONCONFIRM = "common/show_confirm"; //合单开票，二次确认事件
    /**
     * CHANGESALERADDR and SPECIFIED_DISCOUNT serve as control tags. The SIM_PROCESS_ keys after
     * them identify returns from the pages those actions open.
     */
    public static final String CHANGESALERADDR = "preview/change_saler_address";//修改销方地址，tag
    public static final String SPECIFIED_DISCOUNT = "process/specifiedDiscount";//指定折扣按钮tag
    public static final String SIM_PROCESS_DISCOUNT = "sim_process_discount";//金额拆分明细不足折让，点击指定折扣后跳转页面返回
    public static final String SIM_PROCESS_BATCHDISCOUNT = "sim_process_batchdiscount";//金额拆分明细不足折让，点击批量添加折扣行后跳转页面返回

    public static final String SPLIT_WORKBENCH_INV_RELATION_CACHE = "invRelations"; //按照明细拆分成的发票，记录相同发票号的发票数量

    // 开票预览，申请理由
    public static final String PREVIEW_REASON_REMARK = "addPreviewApplyReason";
    public static final String PREVIEW_REASON_APPLY_REASON = "addPreviewApplyReason";
}
