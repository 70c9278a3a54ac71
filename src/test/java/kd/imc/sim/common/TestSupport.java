/*
 * Shared test setup working on two pieces of global state: the DataStore and the thread's
 * RequestContext. reset empties the store and installs a context with user 1001, name tester and
 * org ORG_ID, which many helpers read as the current user and org. save builds one record of the
 * named entity from name-value pairs and persists it. The remote-service server lives in a static
 * field, so it survives reset, but its config rows do not.
 */
package kd.imc.sim.common;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import standin.server.StandInServer;

/**
 * 测试公共准备：清空平台替身的数据、设置请求上下文、保存基础资料。
 */
public final class TestSupport {

    /**
     * Org placed in the context by reset; tests give records this orgid so that org-scoped lookups
     * find them.
     */
    public static final long ORG_ID = 100L;

    private TestSupport() {
    }

    public static void reset() {
        // Clears every saved record, so each test starts empty and must save its own config rows
        // afterwards.
        DataStore.clear();
        // A new context each time, so user or org changes made in one test do not carry over.
        RequestContext context = new RequestContext();
        context.setUserId("1001");
        context.setUserName("tester");
        context.setOrgId(ORG_ID);
        context.setTenantId("tenant");
        context.setAccountId("account");
        RequestContext.set(context);
    }

    /**
     * Static and set only once; reset never clears it, so the same server and its recorded
     * callbacks are shared by every test in the JVM.
     */
    private static StandInServer standInServer;

    /** 启动远程服务替身（每个 JVM 一次）并把地址写入配置，在 reset() 之后调用 */
    public static synchronized StandInServer startStandInServer() throws java.io.IOException {
        if (standInServer == null) {
            standInServer = StandInServer.start(0);
        }
        // The URL rows are written on every call, not only on first start, because an earlier
        // reset may have erased them.
        for (Map.Entry<String, String> url : standInServer.serviceUrls().entrySet()) {
            save("bdm_config", "configtype", "bdm_remote_service", "configkey", url.getKey(), "configvalue", url.getValue());
        }
        return standInServer;
    }

    /** 保存一条记录：属性名、值依次成对给出 */
    public static DynamicObject save(String entity, Object... nameValues) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        // Walks the array two at a time: an even index holds a property name and the next one
        // holds its value. An odd length throws ArrayIndexOutOfBoundsException, and a non-String
        // name fails the cast.
        for (int i = 0; i < nameValues.length; i += 2) {
            object.set((String) nameValues[i], nameValues[i + 1]);
        }
        // Callers read getPkValue from the returned object, so the save must assign the key on
        // this same instance.
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }
}
