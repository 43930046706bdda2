/*
 * Gson-mapped holder for an array of language codes, serialized under key "lang".
 */
package app.resource2;

import com.google.gson.annotations.SerializedName;

public class LanguageCodes {

    @SerializedName("lang")
    private String[] languages;

    public LanguageCodes(String[] languages) {
        this.languages = languages;
    }
}
