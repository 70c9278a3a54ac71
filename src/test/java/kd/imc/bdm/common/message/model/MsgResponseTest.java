package kd.imc.bdm.common.message.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;

class MsgResponseTest {

    @Test
    void valueOfErrorAndDefaultExceptionCode() {
        MsgResponse response = MsgResponse.valueOfError("1111", "操作失败");
        assertEquals("1111", response.getErrorCode());
        assertEquals("操作失败", response.getErrorMsg());
        assertNull(response.getRespData());
        assertEquals(ErrorType.FAIL.getCode(), new MsgException("msg").getErrorCode());
    }
}
