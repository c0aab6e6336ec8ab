// Stand-in: a language tag such as "en".
package com.calnolio.document.locale;

public record LanguageTag(String value) {
    public static LanguageTag of(String value) {
        return new LanguageTag(value);
    }
}
