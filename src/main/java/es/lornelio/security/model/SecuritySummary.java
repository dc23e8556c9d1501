/*
 * Carries the summary figures for a report, most of them as display strings such as "0" and "0%",
 * and, for issues, hotspots and risk factor, also as numbers. Each setter changes only its own
 * field, so setting totalIssuesValue to 12 leaves totalIssues at "0" until setTotalIssues("12") is
 * also called; callers keep the two forms in step. The defaults describe an empty result: rating
 * "A", zero counts and the severity "INSIGNIFICANT".
 */
package es.lornelio.security.model;

public class SecuritySummary {

    private String rating = "A";
    private String totalIssues = "0";
    
    private long totalIssuesValue = 0;
    private long totalHotspotsValue = 0;
    private String totalHotspots = "0";
    private String totalDensity = "0";
    /**
     * The display form carries its percent sign, while riskFactorValue holds the bare number; the
     * default value 0 pairs with "0%".
     */
    private String riskFactor = "0%";
    private double riskFactorValue = 0;
    /**
     * A text label rather than an enum, so any string is accepted; the default goes with a zero
     * risk factor.
     */
    private String riskFactorSeverity= "INSIGNIFICANT" ;
    private String techDebt = "0";

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getTotalIssues() {
        return totalIssues;
    }

    public void setTotalIssues(String totalIssues) {
        this.totalIssues = totalIssues;
    }

    public String getTotalHotspots() {
        return totalHotspots;
    }

    public void setTotalHotspots(String totalHotspots) {
        this.totalHotspots = totalHotspots;
    }

    public String getTotalDensity() {
        return totalDensity;
    }

    public void setTotalDensity(String totalDensity) {
        this.totalDensity = totalDensity;
    }
    public String getRiskFactor() {
        return riskFactor;
    }

    public void setRiskFactor(String riskFactor) {
        this.riskFactor = riskFactor;
    }
    
    public String getRiskFactorSeverity() {
        return riskFactorSeverity;
    }

    public void setRiskFactorSeverity(String riskFactorSeverity) {
        this.riskFactorSeverity = riskFactorSeverity;
    }
    public String getTechDebt() {
        return techDebt;
    }

    public void setTechDebt(String techDebt) {
        this.techDebt = techDebt;
    }
    
    public long getTotalIssuesValue() {
        return totalIssuesValue;
    }

    public void setTotalIssuesValue(long totalIssuesValue) {
        this.totalIssuesValue = totalIssuesValue;
    }
    
    public long getTotalHotspotsValue() {
        return totalHotspotsValue;
    }

    public void setTotalHotspotsValue(long totalHotspotsValue) {
        this.totalHotspotsValue = totalHotspotsValue;
    }

	public double getRiskFactorValue() {
		return riskFactorValue;
	}

	public void setRiskFactorValue(double riskFactorValue) {
		this.riskFactorValue = riskFactorValue;
	}
    
    
}
