// Part of the platform stand-in (kd.bos): the cache of a form page.
package kd.bos.form;

public interface IPageCache {

    void put(String key, String value);

    String get(String key);
}
