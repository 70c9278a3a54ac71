/*
 * Lists configuration items, each a config type and config key pair with a default value returned
 * through getters. Every default is the empty string except SIM_ORIGINAL_BILL_SUBMIT_LIMIT (1000)
 * and SIM_RED_INFO_DOWNLOAD_PAGESIZE (100). Those two are Strings that readers must parse.
 */
package kd.imc.bdm.common.enums;

/**
 * 发票云参数配置项（bdm_config 的 configtype/configkey 及未配置时的默认值）
 */
public enum CacheKeyEnum {

    /** 入库时不预建回调日志，1 为不预建 */
    BDM_PRE_CREATE_CALLBACK_LOG("bdm_callback_config", "not_pre_create_log", ""),
    /** 电商（EIM）回调地址 */
    HUMEN_BASE_URL("eim_config", "humen_base_url", ""),
    /** 折扣率，0-1 之间 */
    INVOICE_DISCOUNT_RATE("sim_invoice_config", "discount_rate", ""),
    /** 非本系统开具的发票购方类型，逗号分隔 */
    INVOICE_NOT_FROM_ISSUE_BUYERTYPE("sim_invoice_config", "not_from_issue_buyertype", ""),
    /** 红票的来源系统取购方下载的红字信息，1 为开启 */
    INVOICE_SYSTEMSOURCE_FROM_BUYER_RED_INFO("sim_invoice_config", "systemsource_from_buyer_red_info", ""),
    /** 红字匹配开票后发送消息，1 为开启 */
    MATCH_RED_INV_SEND_MSG("sim_invoice_config", "match_red_inv_send_msg", ""),
    /** 开票申请单历史表，为空时无历史表 */
    ORIGINAL_BILL_BACKUP("sim_originalbill_config", "backup_table", ""),
    /** 红票推送短信邮件，1 为开启 */
    RED_PUSH_SMS("sim_invoice_config", "red_push_sms", ""),
    /** 开票失败后自动重开的错误码，逗号分隔 */
    SIM_ERROR_AUTO_ISSUE_DEFAULT("sim_error_auto_issue", "error_code", ""),
    /** 开具异常回调，0 为关闭 */
    SIM_ERROR_CALLBACK("sim_error_callback", "open", ""),
    /** 开票申请单一次提交的最大数量 */
    SIM_ORIGINAL_BILL_SUBMIT_LIMIT("sim_originalbill_config", "submit_limit_count", "1000"),
    /** 红字信息表组件下载每页条数 */
    SIM_RED_INFO_DOWNLOAD_PAGESIZE("sim_red_info_config", "download_pagesize", "100"),
    /** 作废时不回写的来源系统，逗号分隔 */
    SIM_WRITEBACK_CONFIG_CANCEL("sim_writeback_config", "cancel_not_writeback", ""),
    /** 红冲时不回写的来源系统，逗号分隔 */
    SIM_WRITEBACK_CONFIG_REDPUSH("sim_writeback_config", "redpush_not_writeback", ""),
    /** 卷票生成 pdf，1 为开启 */
    VOLUME_INVOICE_CREATE_PDF("sim_invoice_config", "volume_invoice_create_pdf", "");

    /**
     * configType alone is not unique: six constants share sim_invoice_config, and two each share
     * sim_originalbill_config and sim_writeback_config. Only the type plus key pair identifies an
     * item.
     */
    private final String configType;
    private final String configKey;
    /**
     * An empty default means the reader gets "" for an unconfigured item, so a flag item
     * documented as 1 for on does not equal 1 until configured.
     */
    private final String defaultValue;

    CacheKeyEnum(String configType, String configKey, String defaultValue) {
        this.configType = configType;
        this.configKey = configKey;
        this.defaultValue = defaultValue;
    }

    public String getConfigType() {
        return configType;
    }

    public String getConfigKey() {
        return configKey;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
