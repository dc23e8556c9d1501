/*
 * Stores one chapter's figures: two identity strings, a rating, counts of requirements passed,
 * failed and not computable, and issue and hotspot totals, each with an id text. Nothing here
 * derives one field from another; for instance, the three requirement counts are not checked to
 * add up to any total.
 */
package es.lornelio.security.model.asvs;

/**
 * Object to save chapter information of the ASVS form.
 */
public class ASVSChapter {
	private String shortCode = "";
	private String chapterName = "";
	/**
	 * Defaults to "-" instead of the "A" used by the report and breakdown classes, so a chapter
	 * that was never rated shows a dash.
	 */
	private String rating = "-";
	private int totalRequirementPassed = 0;
	private int totalRequirementFailed = 0;
	private int totalNoComputableRequirements = 0;

	/**
	 * The count and its id text are set separately; issuesIds starts empty, not null, so an
	 * untouched chapter shows zero issues and no ids. The hotspot pair below works the same way.
	 */
	private int totalIssues = 0;
	private String issuesIds = "";

	private int totalHotspots = 0;
	private String hotspotsIds = "";

	public String getShortCode() {
		return shortCode;
	}

	public void setShortCode(String shortCode) {
		this.shortCode = shortCode;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public int getTotalRequirementPassed() {
		return totalRequirementPassed;
	}

	public void setTotalRequirementPassed(int totalRequirementPassed) {
		this.totalRequirementPassed = totalRequirementPassed;
	}

	public int getTotalRequirementFailed() {
		return totalRequirementFailed;
	}

	public void setTotalRequirementFailed(int totalRequirementFailed) {
		this.totalRequirementFailed = totalRequirementFailed;
	}

	public int getTotalNoComputableRequirements() {
		return totalNoComputableRequirements;
	}

	public void setTotalNoComputableRequirements(int totalNoComputableRequirements) {
		this.totalNoComputableRequirements = totalNoComputableRequirements;
	}

	public int getTotalIssues() {
		return totalIssues;
	}

	public void setTotalIssues(int totalIssues) {
		this.totalIssues = totalIssues;
	}

	public String getIssuesIds() {
		return issuesIds;
	}

	public void setIssuesIds(String issuesIds) {
		this.issuesIds = issuesIds;
	}

	public int getTotalHotspots() {
		return totalHotspots;
	}

	public void setTotalHotspots(int totalHotspots) {
		this.totalHotspots = totalHotspots;
	}

	public String getHotspotsIds() {
		return hotspotsIds;
	}

	public void setHotspotsIds(String hotspotsIds) {
		this.hotspotsIds = hotspotsIds;
	}

}
