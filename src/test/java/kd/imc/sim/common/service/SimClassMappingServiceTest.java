/*
 * Checks the two SimClassMappingService lookups against one mapping row saved after each reset,
 * which maps number EAS to a class name. A lookup by code and a lookup by any QFilter both return
 * the whole row, and both return null rather than throwing when nothing matches.
 */
package kd.imc.sim.common.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.imc.sim.common.TestSupport;

class SimClassMappingServiceTest {

    @BeforeEach
    void setUp() {
        TestSupport.reset();
        TestSupport.save("sim_class_mapping_cfg", "number", "EAS", "classname", "kd.imc.sim.EasService");
    }

    @Test
    void foundByNumberOrCondition() {
        assertEquals("kd.imc.sim.EasService", SimClassMappingService.getInterfaceByCode("EAS").getString("classname"));
        // A like filter with wildcards on both sides matches the saved class name, showing any
        // field of the row can be used as the condition.
        assertEquals("EAS", SimClassMappingService.getInterfaceByCondition(new QFilter("classname", "like", "%Eas%"))
                .getString("number"));
    }

    @Test
    void nullWhenAbsent() {
        assertNull(SimClassMappingService.getInterfaceByCode("K3"));
        assertNull(SimClassMappingService.getInterfaceByCondition(new QFilter("number", "=", "K3")));
    }
}
