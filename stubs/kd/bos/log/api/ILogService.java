// Part of the platform stand-in (kd.bos): the application's operation-log service.
package kd.bos.log.api;

import java.util.List;

public interface ILogService {

    void addBatchLog(List<AppLogInfo> logs);
}
