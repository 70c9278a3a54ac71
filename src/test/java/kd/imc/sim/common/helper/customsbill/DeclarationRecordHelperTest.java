/*
 * Saves one declaration record through DeclarationRecordHelper and reads it back by batch number.
 * It then checks the success and fail counts, the collecting org, the collector and that a collect
 * date was filled in.
 */
package kd.imc.sim.common.helper.customsbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.sim.common.TestSupport;

class DeclarationRecordHelperTest {

    @BeforeEach
    void setUp() {
        // Runs before every test so that the lookup by batch number below finds only the record
        // this test saved.
        TestSupport.reset();
    }

    @Test
    void savedRecordReadsBackWithItsCounts() {
        DeclarationRecordHelper.saveDeclarationRecord("B202612", TestSupport.ORG_ID, 7, 2, "trace-1");

        DynamicObject record = BusinessDataServiceHelper.loadSingle("sim_declaration_record", "",
                new QFilter("batchno", "=", "B202612").toArray());
        assertEquals(7, record.getInt("successnum"));
        assertEquals(2, record.getInt("failnum"));
        assertEquals(TestSupport.ORG_ID, record.getLong("collectorg"));
        // The collector is not among the helper's arguments, so the test expects the helper to
        // fill it in itself.
        assertEquals("1001", record.getString("collector"));
        assertNotNull(record.getDate("collectdate"));
    }
}
