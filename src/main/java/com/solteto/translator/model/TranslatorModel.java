/*
 * Keeps the language list and the selected language pair in one eagerly built instance, reached
 * through getInstance, so every caller sees the same pair.
 */
package com.solteto.translator.model;

import com.solteto.translator.dto.LangDataDTO;

import java.util.Vector;

/**
 * TranslatorModel holds the language list and the pair in use, shared by the whole app.
 */
public class TranslatorModel {

    private static final TranslatorModel instance = new TranslatorModel();

    private Vector<LangDataDTO> langListVector = null;
    /**
     * Null until a caller sets it. AppJobsTest sees it follow the spinner, where position 2 gives
     * "en|de".
     */
    private LangDataDTO selectedTranslation = null;

    private TranslatorModel() {
    }

    public static TranslatorModel getInstance() {
        return instance;
    }

    public void setLangListVector(Vector<LangDataDTO> langListVector) {
        this.langListVector = langListVector;
    }

    public LangDataDTO getSelectedTranslation() {
        return selectedTranslation;
    }

    public void setSelectedTranslation(LangDataDTO selectedTranslation) {
        this.selectedTranslation = selectedTranslation;
    }
}
