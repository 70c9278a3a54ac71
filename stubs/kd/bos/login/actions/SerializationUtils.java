// Part of the platform stand-in (kd.bos): the same JSON serialization, as reached from the login package.
package kd.bos.login.actions;

public class SerializationUtils {

    private SerializationUtils() {
    }

    public static String toJsonString(Object o) {
        return kd.bos.dataentity.serialization.SerializationUtils.toJsonString(o);
    }
}
