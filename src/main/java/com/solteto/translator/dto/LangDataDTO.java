package com.solteto.translator.dto;

/**
 * One language pair of the translations XML resource, as LangHandler fills it.
 */
public class LangDataDTO {

    // Fields start empty: LangHandler appends each text chunk of the field.
    public String langType = "";
    public String langData = "";
    public String countryCode = "";

    /** The spinner shows the pair's langType. */
    @Override
    public String toString() {
        return langType;
    }
}
