/*
 * Writes one collection record (sim_declaration_record) summarizing a batch and saves it at once.
 * The record holds the batch number, collecting org, success and failure counts and trace id,
 * stamped with the current user and the current time.
 */
package kd.imc.sim.common.helper.customsbill;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class DeclarationRecordHelper {
    private static Log log = LogFactory.getLog(DeclarationRecordHelper.class);

    public static void saveDeclarationRecord(
            String batchNo, Long collectOrg, int successNum, int failNum, String traceId) {
        log.info("保存采集记录信息...");
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject("sim_declaration_record");
        record.set("batchno", batchNo);
        // The collector and collectdate come from the request context and the server clock, not
        // from the caller.
        record.set("collector", RequestContext.get().getUserId());
        record.set("collectdate", new Date());
        record.set("collectorg", collectOrg);
        record.set("successnum", successNum);
        record.set("failnum", failNum);
        record.set("collecttraceid", traceId);

        SaveServiceHelper.save(new DynamicObject[]{record});
    }


}
