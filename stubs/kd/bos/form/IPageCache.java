// Stand-in for the host platform: the string store of one page.
package kd.bos.form;

public interface IPageCache {

    /** The stored value, or null when the key is absent. */
    String get(String key);

    void put(String key, String value);
}
