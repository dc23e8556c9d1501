/*
 * Replacement for the OWASP ASVS catalogue library (com.zalrolin.extensions.asvs), which cannot
 * be had: it reads the OWASP ASVS 4.0.3 catalogue shipped in the library resources.
 */
package com.zalrolin.extensions.asvs.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole catalogue: its version and its chapters, in the catalogue's order.
 */
public class ASVS {

    @SerializedName("Version")
    private String version;

    @SerializedName("Requirements")
    private List<Chapter> chapters = new ArrayList<>();

    public String getVersion() {
        return version;
    }

    public List<Chapter> getChapters() {
        return chapters;
    }
}
