/*
 * Loads a tax classification code record by its number, returning null for blank input without
 * querying.
 */
package kd.imc.bdm.common.helper.cache;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 税收分类编码（bdm_taxclasscode：number、simplename、version）
 */
public class TaxClassCodeCheckHelper {

    /** 按编码查税收分类编码，不存在时为 null */
    public static DynamicObject geTaxCode(String code) {
        if (StringUtils.isBlank(code)) {
            return null;
        }
        // Matches on number only; version and other fields play no part in the lookup.
        return BusinessDataServiceHelper.loadSingle("bdm_taxclasscode", new QFilter("number", "=", code).toArray());
    }
}
