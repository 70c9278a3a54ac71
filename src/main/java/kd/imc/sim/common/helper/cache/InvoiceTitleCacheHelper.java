/*
 * Reads invoice title records (bdm_invice_title_strate) that pass an organization's title filter.
 * It returns either all of them keyed by name, or the single row matching a buyer name.
 */
package kd.imc.sim.common.helper.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.helper.ImcBaseDataHelper;
import kd.sdk.annotation.SdkDeprecated;

public class InvoiceTitleCacheHelper {


    /**
     * Takes the org of the current request context and delegates to getInvoiceTitle.
     */
    @SdkDeprecated
    public static Map<String, DynamicObject> getInvoiceTitleNMap() {
        return getInvoiceTitle(RequestContext.get().getOrgId());
    }
    /**
     * 根据组织，查询发票抬头，按名称映射
     */
    public static Map<String, DynamicObject> getInvoiceTitle(Long orgId) {

        String fields = "id,name,taxno,addr,openingbank,mobilephone,email";
        QFilter baseDataFilter = ImcBaseDataHelper.getInvTitleFilter(orgId);

        DynamicObjectCollection buyerAddrDc = QueryServiceHelper.query("bdm_invice_title_strate", fields, baseDataFilter.toArray());
        if (buyerAddrDc.size() == 0) {
            return new HashMap<>(2);
        }

        // When two titles share a name, the merge keeps v2, so the later row replaces the earlier
        // one. The goods lookup above keeps the first instead.
        return buyerAddrDc.stream().collect(Collectors.toMap(k -> k.getString("name"), v -> v,(v1, v2) ->v2));
    }

    public static DynamicObject getInvoiceTitleByBuyerName(Long orgId,String buerName) {

        String fields = "id,name,taxno,addr,openingbank,mobilephone,email";
        QFilter baseDataFilter = ImcBaseDataHelper.getInvTitleFilter(orgId);
        baseDataFilter.and("name","=",buerName);

        DynamicObjectCollection buyerAddrDc = QueryServiceHelper.query("bdm_invice_title_strate", fields, baseDataFilter.toArray());
        // Returns null when no title has this name. With several matches only the first returned
        // row is used, and the query sets no sort order.
        if (buyerAddrDc.size() == 0) {
            return null;
        }

        return buyerAddrDc.get(0);
    }
}
