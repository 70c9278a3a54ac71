/*
 * Reports the switch as on only when config group unit_test, key open, is exactly "1". Any other
 * value, or no value, means off.
 */
package kd.imc.bdm.common.helper;

import kd.imc.bdm.common.util.ImcConfigUtil;

/**
 * 单元测试开关：配置 unit_test/open 为 1 时各通道不调用远程服务，默认关闭
 */
public class UnitTestHelper {

    public static boolean isUnitTest() {
        return "1".equals(ImcConfigUtil.getValue("unit_test", "open"));
    }
}
