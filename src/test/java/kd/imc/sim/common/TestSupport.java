package kd.imc.sim.common;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 测试公共准备：清空平台替身的数据、设置请求上下文、保存基础资料。
 */
public final class TestSupport {

    public static final long ORG_ID = 100L;

    private TestSupport() {
    }

    public static void reset() {
        DataStore.clear();
        RequestContext context = new RequestContext();
        context.setUserId("1001");
        context.setUserName("tester");
        context.setOrgId(ORG_ID);
        context.setTenantId("tenant");
        context.setAccountId("account");
        RequestContext.set(context);
    }

    /** 保存一条记录：属性名、值依次成对给出 */
    public static DynamicObject save(String entity, Object... nameValues) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < nameValues.length; i += 2) {
            object.set((String) nameValues[i], nameValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }
}
