package com.solteto.translator.dto;

/**
 * One language pair of the translations XML resource, as LangHandler fills it.
 */
public class LangDataDTO {

    // Fields start empty: LangHandler keeps only the first text chunk of each.
    public String langType = "";
    public String langData = "";
    public String countryCode = "";

    /** The spinner shows the pair's langType. */
    @Override
    public String toString() {
        return langType;
    }
}
