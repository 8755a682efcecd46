// Stand-in for the host platform: the languages and the current language (default zh_CN).
package kd.bos.lang;

public enum Lang {
    zh_CN, en_US, zh_TW;

    private static volatile Lang current = zh_CN;

    public static Lang get() {
        return current;
    }

    public static void set(Lang lang) {
        current = lang;
    }
}
