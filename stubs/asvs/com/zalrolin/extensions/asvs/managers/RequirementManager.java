/*
 * Replacement for the OWASP ASVS catalogue library (com.zalrolin.extensions.asvs), which cannot
 * be had: it reads the OWASP ASVS 4.0.3 catalogue shipped in the library resources.
 */
package com.zalrolin.extensions.asvs.managers;

import com.zalrolin.extensions.asvs.model.Requirement;

import java.util.ArrayList;
import java.util.List;

/**
 * Every requirement of the English catalogue, in its order.
 */
public class RequirementManager {

    private RequirementManager() {
    }

    public static List<Requirement> getAllRequirements() {
        List<Requirement> requirements = new ArrayList<>();
        ASVSManager.getASVS().getChapters().forEach(chapter -> chapter.getSections().forEach(section -> requirements.addAll(section.getRequirements())));
        return requirements;
    }
}
