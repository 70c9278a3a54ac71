/*
 * Rejects list operations on rows that belong to another organization than the one in the current
 * request context, throwing one KDBizException that lists the bill numbers of every such row.
 */
package kd.imc.sim.common.helper;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.imc.bdm.common.constant.ImcPermItemEnum;
import kd.imc.bdm.common.util.DynamicObjectUtil;

/**
 * 校验所选数据是否在当前用户的权限组织内
 */
public class CheckCurrentOrgHelper {

    /**
     * 所选行的组织（orgid）须为当前登录组织，否则不允许操作
     */
    public static void checkSelectRowsCurrentAuthor(AbstractListPlugin that, ImcPermItemEnum permItem, DynamicObject[] rows) {
        long currentOrgId = RequestContext.get().getOrgId();
        // Collects the bill numbers of rows whose orgid differs from the current org. With current
        // org 100 and rows A (org 100) and B (org 200), the result is "B" and the exception names
        // B; an empty rows array yields "" and passes.
        String billNos = Stream.of(rows)
                .filter(row -> DynamicObjectUtil.getDynamicObjectLongValue(row.get("orgid")) != currentOrgId)
                .map(row -> row.getString("billno")).collect(Collectors.joining(","));
        if (!billNos.isEmpty()) {
            throw new KDBizException(String.format(ResManager.loadKDString("单据%s不属于当前组织，没有该操作权限",
                    "CheckCurrentOrgHelper_0", "imc-sim-common"), billNos));
        }
    }
}
