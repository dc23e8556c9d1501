/*
 * Replacement for the OWASP ASVS catalogue library (com.zalrolin.extensions.asvs), which cannot
 * be had: it reads the OWASP ASVS 4.0.3 catalogue shipped in the library resources.
 */
package com.zalrolin.extensions.asvs.model;

import com.google.gson.annotations.SerializedName;

/**
 * Whether a verification level (L1, L2, L3) requires a requirement.
 */
public class Level {

    @SerializedName("Required")
    private boolean required;

    public boolean isRequired() {
        return required;
    }
}
