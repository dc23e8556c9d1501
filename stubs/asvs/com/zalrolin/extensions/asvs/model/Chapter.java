/*
 * Replacement for the OWASP ASVS catalogue library (com.zalrolin.extensions.asvs), which cannot
 * be had: it reads the OWASP ASVS 4.0.3 catalogue shipped in the library resources.
 */
package com.zalrolin.extensions.asvs.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An ASVS chapter ("V5 - Validation, Sanitization and Encoding") and its sections.
 */
public class Chapter {

    @SerializedName("Shortcode")
    private ChapterShortCode shortCode;

    @SerializedName("Name")
    private String name;

    @SerializedName("Items")
    private List<Section> sections = new ArrayList<>();

    public ChapterShortCode getShortCode() {
        return shortCode;
    }

    public String getName() {
        return name;
    }

    public List<Section> getSections() {
        return sections;
    }
}
