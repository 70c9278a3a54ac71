/*
 * Collects the string keys under which the invoice creation flow stores and reads cached values.
 * These include batch ids, item lists loaded from a bill, the item lists being issued, and the
 * chosen equipment and seller tax number.
 */
package kd.imc.sim.common.constant;

/**
 * Description: 缓存变量
 */
public class CreateInvoiceCacheConstant {
    //缓存BatchFid内容
    public static final String CACHE_KEY_BATCH_FID = "invoiceBatchFid";
    // 批量开票指令单BatchOrderNO
    public static final String CACHE_KEY_BATCH_ORDER_NO = "batchOrderNo";
    // 加载的明细行
    public static final String CACHE_KEY_LOAD_ITEM = "loadItems";
    // 抵扣/增项
    public static final String CACHE_KEY_LOAD_DEDUC_ITEM = "loadDeducItems";
    // 运费
    public static final String CACHE_KEY_LOAD_FREIGHT_ITEM = "loadFreightItems";
    // 旅客信息
    public static final String CACHE_KEY_LOAD_TRAVELER_ITEM = "loadTravelerItems";
    // 船票
    public static final String CACHE_KEY_LOAD_VESSEL_SHIP_ITEM = "loadVesselShipItems";
    // 单据中维护的含税标志
    public static final String CACHE_KEY_LOAD_TAX_FLAG = "loadTaxFlag";

    // 发票子表
    public static final String CACHE_KEY_INVOICE_ITEM = "issueItemData";
    // 抵扣项
    public static final String CACHE_KEY_DEDUC_ITEM = "issueDeducItem";
    // 货物运输项
    public static final String CACHE_KEY_FREIGHT_ITEM = "freightItem";
    // 旅客信息项
    public static final String CACHE_KEY_TRAVELER_ITEM = "travelerItem";
    // 航次
    public static final String CACHE_KEY_VESSEL_SHIP_ITEM = "vesselShipItem";
    // 编辑类型
    public static final String CACHE_KEY_EDIT_TYPE = "editType";
    // 批量开票
    public static final String CACHE_KEY_BATCH_SAVE = "batchSave";
    // 开票终端设备号
    public static final String CACHE_KEY_EQUIPMENT_NO = "equipment_no";
    // 销方税号
    public static final String CACHE_KEY_SELLER_TAX_NO = "seller_tax_no";

    /**
     * Readers and writers meet on the value, not on the constant name, so the value must stay
     * exactly as written for stored entries to be found.
     */
    public static final String CACHE_KEY_SELECT_BILL_ISSUETYPE = "select_bill_issyetype";
    /**
     * 存储从选择单据带入的下一步到开票页面的参数
     */
    public static final String CACHE_KEY_SELECT_BILL_NEXT_PARAM = "select_bill_next_param";

    /**
     * Every key in this class has a distinct value, so entries under different constants never
     * overwrite each other when they share one cache.
     */
    public static final String CACHE_KEY_REDINFO_INVOICE_PARAM = "redinfo_invoice_param";

    public static final String CACHE_KEY_REDINFO_DB_PARAM = "redinfo_db_param";



}
