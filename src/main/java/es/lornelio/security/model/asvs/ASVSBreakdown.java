/*
 * Pairs a chapter list and a section list with breakdown-wide issue and hotspot totals; the lists
 * start empty and the totals at zero. The totals are stored, not derived from the lists, so they
 * change only through their setters.
 */
package es.lornelio.security.model.asvs;

import java.util.ArrayList;
import java.util.List;

public class ASVSBreakdown {
	private List<ASVSChapter> asvsChapters = new ArrayList<>();
	private List<ASVSSection> asvsSections = new ArrayList<>();
	/**
	 * An int counter, unlike the long counts in SecurityBreakdown.
	 */
	private int totalIssues = 0;
	private int totalHotspots = 0;

	public List<ASVSChapter> getAsvsChapters() {
		return asvsChapters;
	}

	public void setAsvsChapters(List<ASVSChapter> asvsChapters) {
		this.asvsChapters = asvsChapters;
	}

	public List<ASVSSection> getAsvsSections() {
		return asvsSections;
	}

	public void setAsvsSections(List<ASVSSection> asvsSections) {
		this.asvsSections = asvsSections;
	}

	public int getTotalIssues() {
		return totalIssues;
	}

	public void setTotalIssues(int totalIssues) {
		this.totalIssues = totalIssues;
	}

	public int getTotalHotspots() {
		return totalHotspots;
	}

	public void setTotalHotspots(int totalHotspots) {
		this.totalHotspots = totalHotspots;
	}

}
