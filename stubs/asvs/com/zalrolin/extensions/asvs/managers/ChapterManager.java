/*
 * Replacement for the OWASP ASVS catalogue library (com.zalrolin.extensions.asvs), which cannot
 * be had: it reads the OWASP ASVS 4.0.3 catalogue shipped in the library resources.
 */
package com.zalrolin.extensions.asvs.managers;

import com.zalrolin.extensions.asvs.model.Chapter;

import java.util.List;
import java.util.Locale;

/**
 * The catalogue's chapters, in its order.
 */
public class ChapterManager {

    private ChapterManager() {
    }

    public static List<Chapter> getAllChapters(Locale locale) {
        return ASVSManager.getASVS(locale).getChapters();
    }
}
