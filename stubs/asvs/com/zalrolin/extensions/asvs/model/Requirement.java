/*
 * Replacement for the OWASP ASVS catalogue library (com.zalrolin.extensions.asvs), which cannot
 * be had: it reads the OWASP ASVS 4.0.3 catalogue shipped in the library resources.
 */
package com.zalrolin.extensions.asvs.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An ASVS requirement ("V5.3.3"), the CWE it maps to and the levels that require it.
 */
public class Requirement {

    @SerializedName("Shortcode")
    private String shortCode;

    @SerializedName("Description")
    private String description;

    @SerializedName("CWE")
    private List<Integer> cwe = new ArrayList<>();

    @SerializedName("L1")
    private Level level1;

    @SerializedName("L2")
    private Level level2;

    @SerializedName("L3")
    private Level level3;

    public String getShortCode() {
        return shortCode;
    }

    public String getDescription() {
        return description;
    }

    public List<Integer> getCwe() {
        return cwe;
    }

    public Level getLevel1() {
        return level1;
    }

    public Level getLevel2() {
        return level2;
    }

    public Level getLevel3() {
        return level3;
    }
}
