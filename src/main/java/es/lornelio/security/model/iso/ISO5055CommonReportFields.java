/*
 * Base class for ISO5055Category and ISO5055Report, holding a rating, issue and hotspot totals,
 * and a string form of each total.
 */
package es.lornelio.security.model.iso;

public class ISO5055CommonReportFields {

    /**
     * Defaults to a dash, the same rating placeholder the other models use.
     */
    private String rating = "-";

    private int totalIssues = 0;

    /**
     * Each count has a string twin that is set separately, so the number and its formatted value
     * agree only if the caller sets both, as the matching defaults of 0 and "0" do.
     */
    private String formattedTotalIssues = "0";

    private int totalHotspots = 0;

    private String formattedTotalHotspots = "0";

    public ISO5055CommonReportFields() {
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public int getTotalIssues() {
        return totalIssues;
    }

    public void setTotalIssues(int totalIssues) {
        this.totalIssues = totalIssues;
    }

    public String getFormattedTotalIssues() {
        return formattedTotalIssues;
    }

    public void setFormattedTotalIssues(String formattedTotalIssues) {
        this.formattedTotalIssues = formattedTotalIssues;
    }

    public int getTotalHotspots() {
        return totalHotspots;
    }

    public void setTotalHotspots(int totalHotspots) {
        this.totalHotspots = totalHotspots;
    }

    public String getFormattedTotalHotspots() {
        return formattedTotalHotspots;
    }

    public void setFormattedTotalHotspots(String formattedTotalHotspots) {
        this.formattedTotalHotspots = formattedTotalHotspots;
    }
}
