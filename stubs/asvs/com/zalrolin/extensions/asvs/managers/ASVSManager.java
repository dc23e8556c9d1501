/*
 * Replacement for the OWASP ASVS catalogue library (com.zalrolin.extensions.asvs), which cannot
 * be had: it reads the OWASP ASVS 4.0.3 catalogue shipped in the library resources.
 */
package com.zalrolin.extensions.asvs.managers;

import com.google.gson.Gson;
import com.zalrolin.extensions.asvs.model.ASVS;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads the catalogue once per language from "asvs-4.0.3-{language}.json"; a language without its
 * own file falls back to English.
 */
public class ASVSManager {

    private static final String CATALOGUE = "asvs-4.0.3-%s.json";
    private static final Map<String, ASVS> CATALOGUES = new ConcurrentHashMap<>();

    private ASVSManager() {
    }

    public static ASVS getASVS() {
        return getASVS(Locale.ENGLISH);
    }

    /**
     * Every requirement's CWE, in the catalogue's order, repeats included.
     */
    public static List<Integer> getAllCweCodes() {
        List<Integer> cweCodes = new ArrayList<>();
        RequirementManager.getAllRequirements().forEach(requirement -> cweCodes.addAll(requirement.getCwe()));
        return cweCodes;
    }

    static ASVS getASVS(Locale locale) {
        String language = locale == null ? "en" : locale.getLanguage();
        if (ASVSManager.class.getClassLoader().getResource(String.format(CATALOGUE, language)) == null) {
            language = "en";
        }
        return CATALOGUES.computeIfAbsent(language, ASVSManager::read);
    }

    private static ASVS read(String language) {
        try (InputStream input = ASVSManager.class.getClassLoader().getResourceAsStream(String.format(CATALOGUE, language));
             Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, ASVS.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
