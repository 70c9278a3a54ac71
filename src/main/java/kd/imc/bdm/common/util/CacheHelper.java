/*
 * Keeps string values in a static process-wide ConcurrentHashMap, each stored with an absolute
 * expiry time in milliseconds. put without a timeout stores Long.MAX_VALUE, so that entry never
 * expires. get drops an expired entry only when it reads it.
 */
package kd.imc.bdm.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存缓存（线程安全），值可带过期时间
 */
public class CacheHelper {

    private static final Map<String, CacheValue> CACHE = new ConcurrentHashMap<>();

    /**
     * 取值，不存在或已过期时为 null
     */
    public static String get(String key) {
        CacheValue cacheValue = CACHE.get(key);
        if (cacheValue == null) {
            return null;
        }
        if (cacheValue.expireTime < System.currentTimeMillis()) {
            // The two-argument remove deletes only this exact entry, so a newer value put by
            // another thread between the read and this line survives.
            CACHE.remove(key, cacheValue);
            return null;
        }
        return cacheValue.value;
    }

    /**
     * 存值，不过期
     */
    public static void put(String key, String value) {
        CACHE.put(key, new CacheValue(value, Long.MAX_VALUE));
    }

    /**
     * 存值，timeout 秒后过期
     */
    public static void put(String key, String value, Integer timeout) {
        // The 1000L multiplier makes the product a long, so large timeouts do not overflow int; a
        // timeout of 30 gives now plus 30000 ms, and a null timeout throws NullPointerException on
        // unboxing.
        CACHE.put(key, new CacheValue(value, System.currentTimeMillis() + timeout * 1000L));
    }

    public static void remove(String key) {
        CACHE.remove(key);
    }

    private static final class CacheValue {

        private final String value;
        private final long expireTime;

        private CacheValue(String value, long expireTime) {
            this.value = value;
            this.expireTime = expireTime;
        }
    }
}
