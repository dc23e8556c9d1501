/*
 * Replacement for the OWASP ASVS catalogue library (com.zalrolin.extensions.asvs), which cannot
 * be had: it reads the OWASP ASVS 4.0.3 catalogue shipped in the library resources.
 */
package com.zalrolin.extensions.asvs.model;

/**
 * The fourteen ASVS chapters.
 */
public enum ChapterShortCode {
    V1, V2, V3, V4, V5, V6, V7, V8, V9, V10, V11, V12, V13, V14
}
