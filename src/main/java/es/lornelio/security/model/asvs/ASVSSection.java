/*
 * Groups ASVS requirements under one chapter, with a short code, a title, a rating and four
 * tallies of its requirements. The requirement list is handed out and replaced by reference, and
 * the totals are plain ints set from outside, so nothing here recomputes them when the list
 * changes.
 */
package es.lornelio.security.model.asvs;

import java.util.ArrayList;
import java.util.List;

public class ASVSSection {

    private String chapterShortCode = "";

    private String title = "";

    /**
     * Starts as a dash, the same placeholder ASVSRequirement uses for its rating.
     */
    private String rating = "-";

    private List<ASVSRequirement> asvsRequirementList = new ArrayList<>();

    /**
     * The four totals are independent, and the class does not check that ok, fail and
     * not-computable add up to totalRequirement, so any such sum holds only if the caller sets the
     * values that way.
     */
    private int totalRequirement = 0;

    private int totalOkRequirement = 0;

    private int totalFailRequirement = 0;

    private int totalNotComputable = 0;

    public String getChapterShortCode() {
        return chapterShortCode;
    }

    public void setChapterShortCode(String chapterShortCode) {
        this.chapterShortCode = chapterShortCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public List<ASVSRequirement> getAsvsRequirementList() {
        return asvsRequirementList;
    }

    public void setAsvsRequirementList(List<ASVSRequirement> asvsRequirementList) {
        this.asvsRequirementList = asvsRequirementList;
    }

    public int getTotalRequirement() {
        return totalRequirement;
    }

    public void setTotalRequirement(int totalRequirement) {
        this.totalRequirement = totalRequirement;
    }

    public int getTotalOkRequirement() {
        return totalOkRequirement;
    }

    public void setTotalOkRequirement(int totalOkRequirement) {
        this.totalOkRequirement = totalOkRequirement;
    }

    public int getTotalFailRequirement() {
        return totalFailRequirement;
    }

    public void setTotalFailRequirement(int totalFailRequirement) {
        this.totalFailRequirement = totalFailRequirement;
    }

    public int getTotalNotComputable() {
        return totalNotComputable;
    }

    public void setTotalNotComputable(int totalNotComputable) {
        this.totalNotComputable = totalNotComputable;
    }
}
