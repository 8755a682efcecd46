// Stand-in for the host platform: a multilingual text, keyed by language name (Lang.name()).
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.lang.Lang;

public class LocaleString extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;

    public LocaleString() {
    }

    public LocaleString(String valueInCurrentLang) {
        put(Lang.get().name(), valueInCurrentLang);
    }

    /** The text of the current language. */
    public String getLocaleValue() {
        return get(Lang.get().name());
    }

    public String getItem(String lang) {
        return get(lang);
    }

    public void setItem(String lang, String text) {
        put(lang, text);
    }
}
