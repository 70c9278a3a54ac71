/*
 * Every public filter delegates to getOrgFilter and matches only on org equal to the given key.
 */
package kd.imc.bdm.common.helper;

import kd.bos.orm.query.QFilter;
import kd.imc.bdm.common.util.DynamicObjectUtil;

/**
 * 组织可用数据的过滤条件（每次返回新的条件，调用方可继续追加）
 */
public class ImcBaseDataHelper {

    /**
     * 商品信息 bdm_goods_info
     */
    public static QFilter getGoodsInfoFilter(Long orgId) {
        return getOrgFilter(orgId);
    }

    /**
     * 发票抬头 bdm_invice_title_strate
     */
    public static QFilter getInvTitleFilter(Long orgId) {
        return getOrgFilter(orgId);
    }

    /**
     * 红字确认单 sim_red_confirm_bill，组织可为主键或组织对象
     */
    public static QFilter getRedConfirmFilter(Object orgId) {
        // The argument goes through the long conversion first, so an organization object and its
        // key give the same filter.
        return getOrgFilter(DynamicObjectUtil.getDynamicObjectLongValue(orgId));
    }

    private static QFilter getOrgFilter(Long orgId) {
        return new QFilter("org", "=", orgId);
    }
}
