/*
 * Collects the string keys the workbench page uses for its page cache, the names of custom events
 * exchanged with the page, and default page sizes for its data tables. Event names read as a path
 * of area, flow and action. A positive segment marks the forward invoicing flow and a negative
 * segment the red-invoice offsetting flow. Cache keys hold per-step id lists, label values and
 * paging state. Several strings equal those in OriginalBillWorkbenchConstant, so the same text
 * addresses the same cache entry or event whichever constant supplies it.
 */
package kd.imc.sim.common.constant;

/**
 * Fields of an interface are implicitly public static final, so each entry is a compile-time
 * constant inlined into the classes that read it. Changing a value means recompiling those
 * classes.
 */
public interface OriginalBillAllEWorkbenchConstant {

    // 与RPA工作台有关的页面缓存key
    String CUSTOM_WORKBENCH_TYPE = "workbenchtype";
    String TEMP_SAVE_PREVIEW = "tempSavePreview";// 来自暂存的列表点进来的标识
    String CURRENT_TAB = "currentTab";// 当前哪个tab页
    /**
     * Each later step keeps its ids under its own key (mergebillPks, matchbillPks, invoiceIdPks,
     * redInvoiceIdPks), so writing one step's list does not replace the business data list stored
     * under "pks".
     */
    String BILL_ID_LIST_CACHE_KEY = "pks";// 当前业务数据列表
    String TOTAL_AMOUNT_LABEL_CACHE_KEY = "totalamountlabel";// "合单开票"步骤：业务数据总票面金额
    String ITEM_COUNT_LABEL_CACHE_KEY = "itemcountlabel";// "合单开票"步骤：业务数据商品明细数
    String MERGE_BILL_COUNT_LABEL_CACHE_KEY = "mergebillcountlabel";// "平台开票"步骤：合单数
    String MERGE_BILL_AMOUNT_LABEL_CACHE_KEY = "mergetotalamountlabel";// "平台开票"步骤：合单金额
    String MATCH_BILL_AMOUNT_LABEL_CACHE_KEY = "matchbillamountlabel";// "红票对冲"步骤：待匹配发票金额
    String MATCH_BILL_MATCH_AMOUNT_LABEL_CACHE_KEY = "matchamountlabel";// "红票对冲"步骤：已匹配发票金额
    String MATCH_BILL_UNMATCH_AMOUNT_LABEL_CACHE_KEY = "unmatchamountlabel";// "红票对冲"步骤：未匹配发票金额
    String PROCESS_RELATE_REDCONFIRM_LABEL_CACHE_KEY = "processrelateredconfirm";// "流程汇总"步骤：关联红字信息表数
    String PROCESS_RELATE_AMOUNT_LABEL_CACHE_KEY = "processrelateamount";// "流程汇总"步骤：待开票流水金额
    String OPERATE_BATCH = "operatebatch";// 本次操作批次

    /**
     * This value matches OriginalBillWorkbenchConstant.MERGE_BILL_RELATION_CACHE_KEY, and the next
     * key matches its MERGE_BILL_BILLNO_MAP. Code using either class reaches the same entries in a
     * shared page cache.
     */
    String MERGE_BILL_RELATION_CACHE_KEY = "mergeRelations";// 合单步骤，记录mergeId和mergeBill关系
    String MERGE_BILL_BILLNO_MAP = "billNoMap";// 合单步骤，记录billno和mergeId关系

    String CURRENT_ACCOUNT = "currentAccount";// 业务数据表格，当前展示的购方账户，逗号隔开
    String MERGEBILL_ID_LIST_CACHE_KEY = "mergebillPks";// 平台开票步骤，合单id列表
    String MATCHBILL_ID_LIST_CACHE_KEY = "matchbillPks";// 红票对冲步骤，待匹配发票id列表
    String INVOICE_ID_LIST_CACHE_KEY = "invoiceIdPks";// 平台推票步骤，已开具的蓝票id列表
    String REDINVOICE_ID_LIST_CACHE_KEY = "redInvoiceIdPks";// 平台推票步骤，已开具的红票id列表
    String MATCHBILL_BEGIN_SAVE = "matchBill_begin_save";	// 点击保存时如果非空，把当前的MATCHBILL_ID_LIST_CACHE_KEY记录到SAVED_MATCHBILL_ID_LIST_CACHE_KEY
    /**
     * Stored under a key distinct from matchbillPks, so the saved copy and the working list do not
     * overwrite each other. SAVED_MERGEBILL_ID_LIST_CACHE_KEY below keeps merged-bill ids apart
     * from mergebillPks in the same way.
     */
    String SAVED_MATCHBILL_ID_LIST_CACHE_KEY = "save_matchbillPks";	// 保存匹配发票的列表记录
    String POSITIVE_BEING_OPEN_ISSUE = "being_open_issue";
    String SAVED_MERGEBILL_ID_LIST_CACHE_KEY = "save_mergebillPks";// 保存平台开票合单id的列表记录

    /**
     * The four paging keys describe one data table's state. For example, with the default size of
     * 100, a total of 250 rows needs 3 pages when rounded up.
     */
    String PAGE_INDEX = "pageIndex";// 表格当前页
    String PAGE_SIZE = "pageSize";// 表格分页大小
    String TOTAL = "total";// 数据表格数据总量
    String TOTAL_PAGE = "totalPage";// 数据表格总页数
    /**
     * These ints are defaults in code, while the page size in effect is stored under the PAGE_SIZE
     * cache key. Because the values are inlined, editing one requires recompiling every class that
     * reads it.
     */
    int tabPageSize = 100;// 数据表格各个步骤默认分页大小
    int positivePageSize = 10;//正流程中单次提交的申请发票的数量
    int negativePageSize = 10;//负流程中单次提交的开具负票的数量

    // 与RPA工作台有关的页面自定义事件
    String CUSTOM_INIT = "init";// 初始化页面
    /**
     * This string differs from CUSTOM_INIT, so a handler can tell a first load from a reload after
     * a tab or step change.
     */
    String CUSTOM_REPEAT = "repeatInit";// 重新初始化，用于tab页切换 和 步骤条点击切换
    // 公用
    String EVENT_SHOW_TIP = "common/tip";// 弹出提示
    /**
     * "common/tip" and "bill/showOriginalBill" have the same values as the same-named events in
     * OriginalBillWorkbenchConstant, and "bill/mergebill" matches its EVENT_MERGE_BILL. One
     * handler keyed on the string receives all of them.
     */
    String EVENT_ALLE_CHANGETAB = "common/changeTab";// 切换tab
    // 业务数据
    String EVENT_SHOW_ORIGINAL_BILL = "bill/showOriginalBill";// 查看业务单据
    String EVENT_REMOVE_BILL = "bill/removeBill";// 移除业务单据
    String EVENT_QUERY_BILL = "bill/queryBill";// 重新拉取业务数据
    // 开具正票流程
    String EVENT_ALLE_MERGE_BILL = "bill/mergebill";// 合并开票
    String EVENT_ALLE_CHANGE_MERGERULE = "bill/changeMergeRule";// 调整合并开票规则
    String EVENT_ALLE_NEXT_STEP = "bill/nextSetp";// 流程汇总下一步，重新合单
    // 开具正票流程步骤1：平台开票
    String EVENT_ALLE_PROCESS_QUERY_MERGE_BILL = "process/positive/queryPositiveBill";// 刷新平台开票
    String EVENT_ALLE_PROCESS_QUERYINVOICEBYBILLID = "process/positive/queryInvoiceByBillId";// 单独查询一条
    String EVENT_ALLE_PROCESS_SPLITRULE = "process/positive/changeSplitRule";// 调整拆票规则
    String EVENT_ALLE_PROCESS_QUERYMERGEDEVIATION = "process/positive/queryMergeDeviation";// 合并金额不符后，回到处理开票流程
    String EVENT_ALLE_PROCESS_OPEN_FIXQUANTITY = "process/positive/openFixedQuantity"; //点击固定数量规则，回到重新合单页面
    String EVENT_ALLE_PROCESS_NEXTSTEP = "process/positive/nextStep";// 处理开票流程，下一步
    String EVENT_ALLE_PROCESS_NEXTSTEP_RETURN = "process/positive/nextStepReturn";// 处理开票流程，下一步（如果有弹窗，取消回到当前页）
    // 处理开票
    String EVENT_ALLE_PROCESS_QUERY_BUYER = "process/positive/queryBuyer";// 修改-查看可用的付款账户
    String EVENT_ALLE_PROCESS_QUERY_PLACE = "process/positive/queryPlace";// 查看修改-购买方地址
    String EVENT_ALLE_PROCESS_CHANGESPECIFICATION = "process/positive/changeSpecification";// 选择指定归并
    // 红票对冲
    String EVENT_ALLE_PROCESS_NEGATIVE_INVSPECIFY = "process/negative/invSpecify";// 发票指定
    String EVENT_ALLE_PROCESS_NEGATIVE_INVSPECIFY_RETURN = "process/negative/invSpecify/return";// 发票指定（如果有弹窗，则取消返回到当前页）
    String EVENT_ALLE_PROCESS_NEGATIVE_AUTOMATCH = "process/negative/autoMatch";// 自动匹配
    String EVENT_ALLE_PROCESS_NEGATIVE_AUTOMATCH_RETURN = "process/negative/autoMatch/return";// 自动匹配（如果有弹窗，则取消返回到当前页）
    String EVENT_ALLE_PROCESS_NEGATIVE_CANCELMATCH = "process/negative/cancelMatch";// 取消匹配
    String EVENT_ALLE_PROCESS_NEGATIVE_MODIFYMATCHBILL = "process/negative/modifyMatchBill";// 修改匹配发票
    String EVENT_ALLE_PROCESS_NEGATIVE_QUERY_MATCH_BILL = "process/negative/queryNegativeBill";// 根据"订单日期范围"查询匹配发票
    String EVENT_ALLE_PROCESS_NEGATIVE_SELECT_ALL = "process/negative/selectAll";// 红票对冲：选择全部
    // 开票预览页面
    String EVENT_ALLE_PREVIEW_QUERY_MERGE_BILL = "preview/positive/queryPositiveBill";// 刷新平台开票
    String EVENT_ALLE_PREVIEW_QUERYINVOICEBYBILLID = "preview/positive/queryInvoiceByBillId";// 单独查询一条
    String EVENT_ALLE_PREVIEW_PRESTEP = "preview/positive/preStep";// 回退到开票流程汇总页面
    String EVENT_ALLE_PREVIEW_REPEATINIT = "preview/positive/repeatInit";// 重新初始化
    String EVENT_ALLE_PREVIEW_QUERY_MATCH_BILL = "preview/negative/queryNegativeBill";// 根据"订单日期范围"查询匹配发票
    String EVENT_ALLE_PREVIEW_REFUSE = "preview/negative/refuse";// 拒绝入账
    String EVENT_ALLE_PREVIEW_REVOKE = "preview/negative/revoke";// 撤销开具
    String EVENT_ALLE_PREVIEW_UPLOAD_RED_CONFIRM = "preview/negative/uploadRedConfirm";// 上传红字信息单
    String EVENT_ALLE_PREVIEW_REFRESH = "preview/negative/refresh";// 更新红字发票状态
    String EVENT_ALLE_PREVIEW_NEGATIVE_SELECT_ALL = "preview/negative/selectAll";// 开票预览，红票对冲，选择全部
    String EVENT_ALLE_PREVIEW_ISSUE = "preview/negative/issue";// 开具负票

    // 结果返回页面
    String EVENT_ALLE_RESULT_SHOW_DETAIL = "result/positive/showDetail";// 正流程查看详情
    String EVENT_ALLE_RESULT_NEGATIVE_SHOW_DETAIL = "result/negative/showDetail";// 开具负票流程查看详情
    String EVENT_ALLE_RESULT_ISSUE = "result/reIssue";// 重新回到开票预览
}
