package app.resource2;

import serialization.JsonKey;

/**
 * Holds an array of language codes serialized under the JSON key "lang".
 */
public class LanguageCodes {

    @JsonKey("lang")
    private String[] languages;

    public LanguageCodes(String[] languages) {
        this.languages = languages;
    }
}
