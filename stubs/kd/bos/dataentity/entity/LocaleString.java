/*
 * Stand-in for the platform's multilingual text (host platform, not served by any registry):
 * holds one text, returned for every language.
 */
package kd.bos.dataentity.entity;

public class LocaleString {

    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }

    public String getLocaleValue_en() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
