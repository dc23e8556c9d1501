/*
 * Groups two string lists, a rule list and two maps from string keys to rule lists; each starts
 * empty, so getters return null only after a setter is passed null. Getters hand out the live
 * collections, so callers may fill them in place instead of calling setters.
 */
package es.lornelio.security.model;

import es.lornelio.api.SonarRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Meaningful information from SonarQube database.
 */
public class SonarQubeSecurityParams {

	private List<String> notComputableCWEList = new ArrayList<>();
	private List<String> supportedCWEList = new ArrayList<>();
	private List<SonarRule> ruleList = new ArrayList<>();
	/**
	 * A TreeMap, so iteration follows the string order of the keys: "100" sorts before "79"
	 * because comparison runs character by character; the hotspot map below behaves the same way.
	 */
	private Map<String, List<SonarRule>> issuesRuleByCweMap = new TreeMap<>();
	private Map<String, List<SonarRule>> hotspotsRuleByCweMap = new TreeMap<>();

	public List<String> getNotComputableCWEList() {
		return notComputableCWEList;
	}

	/**
	 * Assigns the same field as setNotComputableCWEList below; either one replaces the whole list.
	 */
	public void setNoComputableCWEList(List<String> notComputableCWEList) {
		this.notComputableCWEList = notComputableCWEList;
	}

	public List<String> getSupportedCWEList() {
		return supportedCWEList;
	}

	public void setSupportedCWEList(List<String> supportedCWEList) {
		this.supportedCWEList = supportedCWEList;
	}

	public void setNotComputableCWEList(List<String> notComputableCWEList) {
		this.notComputableCWEList = notComputableCWEList;
	}

	public List<SonarRule> getRuleList() {
		return ruleList;
	}

	public void setRuleList(List<SonarRule> ruleList) {
		this.ruleList = ruleList;
	}
	
	public Map<String, List<SonarRule>> getIssuesRuleByCweMap() {
		return issuesRuleByCweMap;
	}

	public void setIssuesRuleByCweMap(Map<String, List<SonarRule>> issuesRuleByCweMap) {
		this.issuesRuleByCweMap = issuesRuleByCweMap;
	}

	public Map<String, List<SonarRule>> getHotspotsRuleByCweMap() {
		return hotspotsRuleByCweMap;
	}

	public void setHotspotsRuleByCweMap(Map<String, List<SonarRule>> hotspotsRuleByCweMap) {
		this.hotspotsRuleByCweMap = hotspotsRuleByCweMap;
	}
}
