// Part of the platform stand-in (kd.bos): the business-flow (BOTP) link table, from target bills to their source bills.
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.botp.runtime.BFRowId;

public class BFTrackerServiceHelper {

    private static final List<Object[]> LINKS = new CopyOnWriteArrayList<>();

    private BFTrackerServiceHelper() {
    }

    /** 登记一条关联：源单（实体、单据、分录行）下推生成目标单（实体、单据、分录行） */
    public static void addLink(String sourceEntity, Long sourceBillId, Long sourceEntryId,
                               String targetEntity, Long targetBillId, Long targetEntryId) {
        LINKS.add(new Object[]{sourceEntity, sourceBillId, sourceEntryId, targetEntity, targetBillId, targetEntryId});
    }

    public static void clear() {
        LINKS.clear();
    }

    public static Map<String, HashSet<Long>> findSourceBills(String entityNumber, Long[] ids) {
        Map<String, HashSet<Long>> result = new HashMap<>();
        List<Long> targets = Arrays.asList(ids);
        for (Object[] link : LINKS) {
            if (entityNumber.equals(link[3]) && targets.contains(link[4])) {
                result.computeIfAbsent((String) link[0], k -> new HashSet<>()).add((Long) link[1]);
            }
        }
        return result;
    }

    public static List<BFRow> loadSourceRowIds(String entityNumber, Long[] billIds, Long[] entryIds) {
        List<BFRow> rows = new ArrayList<>();
        List<Long> bills = Arrays.asList(billIds);
        for (Object[] link : LINKS) {
            if (entityNumber.equals(link[3]) && bills.contains(link[4])
                    && (entryIds == null || Arrays.asList(entryIds).contains(link[5]))) {
                Long sourceTable = EntityMetadataCache.loadMainTableDefine((String) link[0]).getTableId();
                Long targetTable = EntityMetadataCache.loadMainTableDefine(entityNumber).getTableId();
                rows.add(new BFRow(new BFRowId(targetTable, (Long) link[4], (Long) link[5]),
                        new BFRowId(sourceTable, (Long) link[1], (Long) link[2])));
            }
        }
        return rows;
    }
}
