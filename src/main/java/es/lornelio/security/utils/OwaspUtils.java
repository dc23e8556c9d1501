/*
 * Turns SonarQube rule data into OWASP Top 10 reporting figures, with every category decision
 * coming from a regex scan of each rule's HTML description for the chosen year. The scan's
 * category lists drive three things: the per-rule security issue lists for issues and hotspots,
 * the per-category breakdowns, and the grouping of rules by category. Per-category breakdowns are
 * summed into a top breakdown, which then feeds the letter rating, the formatted summary and the
 * weighted risk factor. The aggregated methods merge one project's results into running totals by
 * changing the passed objects in place. All methods are static, and the class keeps no state
 * besides the logger and constants.
 */
package es.lornelio.security.utils;

import es.lornelio.api.SonarRule;
import es.lornelio.security.SecurityConstants;
import es.lornelio.security.model.SecurityIssue;
import es.lornelio.security.model.SecurityRule;
import es.lornelio.security.model.owasp.OwaspBreakdown;
import es.lornelio.security.model.owasp.OwaspRule;
import es.lornelio.security.model.owasp.OwaspSummary;
import es.lornelio.security.model.owasp.OwaspTop10Year;
import es.lornelio.security.model.owasp.OwaspTopBreakdown;
import es.lornelio.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Owasp utils for SonarQube API.
 */
public class OwaspUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(OwaspUtils.class);

    /**
     * The bracketed prefix is exactly 22 characters long, which is why the category id is taken
     * with substring(22); \w+ then captures all word characters after the letter A, so "Category
     * A10" yields "10".
     */
    public static final Pattern OWASP_2021_CATEGORY_PATTERN = Pattern.compile("(Top 10 2021 Category A)\\w+");

    /**
     * Same 22-character prefix as the 2021 pattern, so the same substring(22) works for both
     * years.
     */
    public static final Pattern OWASP_2017_CATEGORY_PATTERN = Pattern.compile("(Top 10 2017 Category A)\\w+");

    /**
     * Rule key whose issues gain the DEPENDENCY_CHECK_OWASP_CATEGORY category, but only in 2021
     * mode; its description scan alone decides its categories for other years.
     */
    protected static final String DEPENDENCY_CHECK_ISSUE_RULE_KEY = "OWASP:UsingComponentWithKnownVulnerability";

    /**
     * Hotspot counterpart of DEPENDENCY_CHECK_ISSUE_RULE_KEY, used only by
     * generateOwaspSecurityListForHotspots.
     */
    protected static final String DEPENDENCY_CHECK_HOTSPOTS_RULE_KEY = "OWASP:UsingComponentWithKnownVulnerabilitySecurityHotspot";

    /**
     * Dependency check OWASP category.
     */
    protected static final String DEPENDENCY_CHECK_OWASP_CATEGORY = "A6";

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private OwaspUtils() {
    }

    /**
     * Get the Owasp Top Ten category from rule description.
     *  
     * @param htmlRule rule description
     * @param owaspYear owasp year
     * @return the owasp category
     */
    public static List<String> getOwaspCategoriesFromRuleDescription(String htmlRule, OwaspTop10Year owaspYear) {
        // A new mutable list is returned on every call, which the generate methods rely on when
        // they append the dependency-check category to it.
        List<String> categoriesResult = new ArrayList<>();

        Matcher owaspMatcher;

        // Any year other than YEAR_2021, null included, falls back to the 2017 pattern.
        if (OwaspTop10Year.YEAR_2021.equals(owaspYear)) {
            owaspMatcher = OWASP_2021_CATEGORY_PATTERN.matcher(htmlRule);
        } else {
            owaspMatcher = OWASP_2017_CATEGORY_PATTERN.matcher(htmlRule);
        }

        LOGGER.debug("Looking for owasp categories in description:");
        // Every match in the description is visited, so a rule naming several categories yields
        // all of them, in the order they first appear.
        while (owaspMatcher.find()) {
            String matchedString = owaspMatcher.group();
            LOGGER.debug("Found: {}", matchedString);
            // Drops the fixed prefix and re-adds the letter: "Top 10 2021 Category A3" becomes
            // "A3".
            String id = "A" + matchedString.substring(22);
            // The same category can be mentioned several times in one description, so repeats are
            // skipped and each id appears once.
            if (!categoriesResult.contains(id)) {
                LOGGER.debug("Category {} added!", id);
                categoriesResult.add(id);
            }
        }

        return categoriesResult;
    }

    /**
     * Create owasp top breakdowns.
     *  
     * @param owaspBreakdowns owasp breakdowns
     */
    public static OwaspTopBreakdown createOwaspTopBreakdown(List<OwaspBreakdown> owaspBreakdowns) {
        // AtomicLong serves as a mutable holder the lambda below can update, since a plain local
        // long would have to be effectively final.
        AtomicLong totalBlocker = new AtomicLong();
        AtomicLong totalCritical = new AtomicLong();
        AtomicLong totalMajor = new AtomicLong();
        AtomicLong totalMinor = new AtomicLong();
        AtomicLong totalInfo = new AtomicLong();
        AtomicLong totalHotspots = new AtomicLong();

        // An empty list leaves every total at zero, which later gives rating A and zero total
        // issues.
        owaspBreakdowns.forEach(owaspBreakdown -> {
            totalBlocker.addAndGet(owaspBreakdown.getBlockerIssues());
            totalCritical.addAndGet(owaspBreakdown.getCriticalIssues());
            totalMajor.addAndGet(owaspBreakdown.getMajorIssues());
            totalMinor.addAndGet(owaspBreakdown.getMinorIssues());
            totalInfo.addAndGet(owaspBreakdown.getInfoIssues());
            totalHotspots.addAndGet(owaspBreakdown.getHotspots());

        });

        OwaspTopBreakdown owaspTopBreakdown = new OwaspTopBreakdown();

        owaspTopBreakdown.setTotalBlocker(totalBlocker.longValue());
        owaspTopBreakdown.setTotalCritical(totalCritical.longValue());
        owaspTopBreakdown.setTotalMajor(totalMajor.longValue());
        owaspTopBreakdown.setTotalMinor(totalMinor.longValue());
        owaspTopBreakdown.setTotalInfo(totalInfo.longValue());
        owaspTopBreakdown.setTotalHotspots(totalHotspots.longValue());

        // The same list that was summed is stored, so the totals match these breakdowns only as
        // long as nobody changes the list afterwards.
        owaspTopBreakdown.setOwaspBreakdownList(owaspBreakdowns);

        return owaspTopBreakdown;
    }


    /**
     * Create summary for OWASP Top Ten data.
     *  
     * @param totalDebt total debt
     * @param owaspTopBreakdown OWASP breakdown
     * @param userLocale user locale
     * 
     * @return the OWASP summary
     */
    public static OwaspSummary createSummary(AtomicLong totalDebt, OwaspTopBreakdown owaspTopBreakdown,
                                             Locale userLocale) {
        OwaspSummary owaspSummary = new OwaspSummary();

        // The rating comes only from the four top severity totals; info issues and hotspots never
        // change it.
        String rating = getSummaryRatingByTopBreakdown(owaspTopBreakdown);
        owaspSummary.setRating(rating);

        // The debt counter is read once here, so later changes to the AtomicLong do not reach this
        // summary.
        owaspSummary.setTechDebt(Duration.create(totalDebt.get()).encode(8));
        // Hotspots are not part of the total issues; they are reported separately below.
        long totalIssuesValue = getTopBreakdownTotalIssues(owaspTopBreakdown);
        // Each count is kept twice, once as locale-formatted text for display and once as the raw
        // number.
        owaspSummary.setTotalIssues(FormatUtils.getNumber(userLocale).format(totalIssuesValue));
        owaspSummary.setTotalIssuesValue(totalIssuesValue);
        long totalHotspotsValue = owaspTopBreakdown.getTotalHotspots();
        owaspSummary.setTotalHotspots(FormatUtils.getNumber(userLocale).format(totalHotspotsValue));
        owaspSummary.setTotalHotspotsValue(totalHotspotsValue);

        return owaspSummary;
    }

    /**
     * Get rating for the summary.
     *  
     * @param owaspTopBreakdown breakdown
     * @return the rating
     */
    public static String getSummaryRatingByTopBreakdown(OwaspTopBreakdown owaspTopBreakdown) {
        // A is the result only when blocker, critical, major and minor totals are all zero.
        String rating = "A";

        // The checks run from worst to mildest and the first nonzero total wins; for example 0
        // blocker, 3 critical and 10 minor gives D.
        if (owaspTopBreakdown.getTotalBlocker() > 0) {
            rating = "E";
        } else if (owaspTopBreakdown.getTotalCritical() > 0) {
            rating = "D";
        } else if (owaspTopBreakdown.getTotalMajor() > 0) {
            rating = "C";
        } else if (owaspTopBreakdown.getTotalMinor() > 0) {
            rating = "B";
        }

        return rating;
    }

    /**
     * Get security list with owasp data for hotspots from rules activated.
     *  
     * @param totalHotspotsRulesMap hotspots rules map
     * @param owaspYear owasp year
     * @param rules SonarQube rules
     * @return the owasp security list
     */
    public static List<SecurityIssue> generateOwaspSecurityListForHotspots(Map<String, List<String>> totalHotspotsRulesMap,
                                                                           OwaspTop10Year owaspYear, Map<String, SonarRule> rules) {

        List<SecurityIssue> securityIssueList = new ArrayList<>();

        // Each entry maps a rule key to the ids of its hotspots, and the number of ids becomes the
        // count.
        for (Map.Entry<String, List<String>> entry : totalHotspotsRulesMap.entrySet()) {
            String ruleKey = entry.getKey();
            List<String> hotspotsIds = entry.getValue();

            // Hotspots whose rule is absent from the rules map are silently left out of the
            // result.
            if (!rules.containsKey(ruleKey)) {
                continue;
            }

            SonarRule rule = rules.get(ruleKey);

            // A rule whose description names no category for this year produces no entry at all.
            List<String> owaspCategories = getOwaspCategoriesFromRuleDescription(rule.getHtmlDesc(), owaspYear);
            // In 2021 mode the dependency-check hotspot rule gets A6 appended to whatever its
            // description yielded.
            if (OwaspTop10Year.YEAR_2021.equals(owaspYear) && DEPENDENCY_CHECK_HOTSPOTS_RULE_KEY.equals(ruleKey)) {
                owaspCategories.add(DEPENDENCY_CHECK_OWASP_CATEGORY);
            }

            LOGGER.debug("OWASP hotspot rule ({}) found categories ({}) with total ({})", ruleKey, owaspCategories,
                    hotspotsIds.size());

            // One issue is created per category, each carrying the rule's full hotspot count; a
            // rule in A1 and A3 with 4 hotspots gives two entries of 4 each.
            for (String owaspCategory: owaspCategories) {
                SecurityIssue securityIssue = createSecurityIssueByOwaspCategory(rule, owaspCategory);
                securityIssue.setCount((long) hotspotsIds.size());
                // The ids are stored comma-joined in the map's list order, the same form the
                // breakdown aggregation later splits.
                securityIssue.setHotspotsIds(String.join(",", hotspotsIds));

                securityIssueList.add(securityIssue);
            }
        }

        // Ordering is left entirely to SecurityUtils; the insertion order here comes from the
        // map's iteration order.
        return SecurityUtils.sortSecurityIssueWithCategoryBySeverityAndCount(securityIssueList);
    }

    /**
     * Get security list with owasp data for issues from rules activated.
     *  
     * @param totalIssuesRulesMap map with all rules with their totals
     * @param owaspYear OWASP year
     * @param rules SonarQube rules
     * @return the owasp security list
     */
    public static List<SecurityIssue> generateOwaspSecurityListForIssues(Map<String, Long> totalIssuesRulesMap,
                                                                         OwaspTop10Year owaspYear, Map<String, SonarRule> rules) {

        List<SecurityIssue> securityIssueList = new ArrayList<>();

        // Unlike the hotspot variant, each entry already holds a count rather than a list of ids.
        for (Map.Entry<String, Long> totalIssuesRuleMapEntry : totalIssuesRulesMap.entrySet()) {
            String ruleKey = totalIssuesRuleMapEntry.getKey();
            Long ruleCount = totalIssuesRuleMapEntry.getValue();

            // Issues of rules absent from the rules map are dropped without any log entry.
            if (!rules.containsKey(ruleKey)) {
                continue;
            }

            SonarRule rule = rules.get(ruleKey);

            List<String> owaspCategories = getOwaspCategoriesFromRuleDescription(rule.getHtmlDesc(), owaspYear);
            // Same 2021-only dependency-check addition as for hotspots, keyed on the issue rule.
            if (OwaspTop10Year.YEAR_2021.equals(owaspYear) && DEPENDENCY_CHECK_ISSUE_RULE_KEY.equals(ruleKey)) {
                owaspCategories.add(DEPENDENCY_CHECK_OWASP_CATEGORY);
            }

            LOGGER.debug("OWASP issue rule ({}) found categories ({}) with total ({})", ruleKey, owaspCategories, ruleCount);

            // As with hotspots, a rule in two categories is listed twice, each time with its full
            // count, so summing counts across this list can count a rule more than once.
            for (String owaspCategory: owaspCategories) {
                SecurityIssue securityIssue = createSecurityIssueByOwaspCategory(rule, owaspCategory);
                securityIssue.setCount(ruleCount);
                securityIssueList.add(securityIssue);
            }
        }

        return SecurityUtils.sortSecurityIssueWithCategoryBySeverityAndCount(securityIssueList);
    }

    /**
     * Get the factor risk for the aggregated (cloc, issues)
     *
     * @param aggregatedOwaspTopBreakdown the aggregated owasp breakdowns
     * @param aggregatedNcloc the aggregated NCLOC
     *
     * @return the factor risk
     */
    public static double getAggregatedOwaspRiskFactor(OwaspTopBreakdown aggregatedOwaspTopBreakdown, long aggregatedNcloc) {

        // Each severity count is multiplied by its weight. A weight missing from the map counts as
        // 0. For example, 2 blocker issues with a SEVERE weight of 10 plus 1 critical issue with a
        // SERIOUS weight of 5 gives 25.
        double aggregatedWeight = (double) aggregatedOwaspTopBreakdown.getTotalBlocker() *
                SecurityUtils.getSeverityWeights().getOrDefault(SecurityConstants.SEVERITY_SEVERE, 0) +
                aggregatedOwaspTopBreakdown.getTotalCritical() * SecurityUtils.getSeverityWeights().getOrDefault(SecurityConstants.SEVERITY_SERIOUS, 0) +
                aggregatedOwaspTopBreakdown.getTotalMajor() * SecurityUtils.getSeverityWeights().getOrDefault(SecurityConstants.SEVERITY_IMPORTANT, 0) +
                aggregatedOwaspTopBreakdown.getTotalMinor() * SecurityUtils.getSeverityWeights().getOrDefault(SecurityConstants.SEVERITY_APPRECIABLE, 0) +
                aggregatedOwaspTopBreakdown.getTotalInfo() * SecurityUtils.getSeverityWeights().getOrDefault(SecurityConstants.SEVERITY_INSIGNIFICANT, 0);

        // Hotspots add nothing to the weight, and how the weight and NCLOC combine is decided by
        // SecurityUtils.computeFactorRisk.
        return SecurityUtils.computeFactorRisk(aggregatedNcloc, aggregatedWeight);
    }

    /**
     * Get the aggregated OWASP rule list.
     *
     * @param owaspRuleList the list with project owasp rules
     *
     * @return the unique and aggregated list of OWASP rules
     */
    public static List<OwaspRule> getAggregatedOwaspRuleList(List<OwaspRule> owaspRuleList) {
        List<OwaspRule> result = new ArrayList<>();
        // Maps a key made from the rule key plus the category list's text to the first rule seen
        // with that key.
        Map<String, OwaspRule> rulesMap = new HashMap<>();

        LOGGER.debug("Getting aggregated owasp rules list...");

        owaspRuleList.forEach(owaspRule -> {
            // Including the categories in the key keeps one rule with different category lists as
            // separate entries, for example "R_[A1]" and "R_[A3]".
            String mapKey = owaspRule.getRuleKey() + "_" + owaspRule.getCategories();
            LOGGER.debug("Processing rule ({}) with categories ({})", owaspRule.getRuleKey(), owaspRule.getCategories());

            // Merging changes the first OwaspRule in place, so an object from the input list ends
            // up holding the summed values.
            if (rulesMap.containsKey(mapKey)) {
                LOGGER.debug("Rule processed before, aggregated values...");
                OwaspRule rule = rulesMap.get(mapKey);
                // Only issues and hotspots are summed; every other field, hotspot ids included,
                // keeps the first entry's value. For example, issues 3 and 4 under the same key
                // become one rule with 7.
                rule.setIssues(rule.getIssues() + owaspRule.getIssues());
                rule.setHotspots(rule.getHotspots() + owaspRule.getHotspots());

                // The map already holds this object, so this put stores it again without changing
                // anything.
                rulesMap.put(mapKey, rule);
            } else {
                LOGGER.debug("Rule not processed before, add rule...");
                rulesMap.put(mapKey, owaspRule);
            }
        });
        // HashMap iteration order is unspecified; the final sort sets the returned order.
        rulesMap.forEach((key, value) -> result.add(value));

        LOGGER.debug("All aggregated owasp rules processed...");

        // The sort also drops rules with null or empty categories, so such rules never appear in
        // the aggregated list.
        return sortOwaspRuleBySeverityAndCount(result);
    }

    /**
     * Get the aggregated breakdown list for OWASP data.
     *
     * @param aggregatedOwaspTopBreakdown the aggregated OWASP breakdown
     * @param owaspTopBreakdown the OWASP breakdown for a project
     *
     * @return the aggregated OWASP breakdown lists
     */
    public static List<OwaspBreakdown> getAggregatedOwaspBreakdownList(OwaspTopBreakdown aggregatedOwaspTopBreakdown,
                                                                       OwaspTopBreakdown owaspTopBreakdown) {

        LOGGER.debug("Getting aggregated OWASP breakdown list...");

        // The aggregated breakdowns are changed in place, and the list returned is the one held by
        // aggregatedOwaspTopBreakdown, not a copy.
        List<OwaspBreakdown> aggregatedOwaspBreakdownList = aggregatedOwaspTopBreakdown.getOwaspBreakdownList();

        // Every aggregated breakdown is compared with every project breakdown by category; a
        // project category with no aggregated counterpart is not added.
        aggregatedOwaspBreakdownList.forEach(aggregatedOwaspBreakdown ->
                owaspTopBreakdown.getOwaspBreakdownList().forEach(owaspBreakdown -> {
                    // The aggregated side's category must be non-null or equals throws.
                    if (aggregatedOwaspBreakdown.getCategory().equals(owaspBreakdown.getCategory())) {
                        LOGGER.debug("Calculating aggregated blocker issues and rules...");
                        // Each severity follows the same steps: sum the counts, then merge the
                        // rule-key text through SecurityUtils.getAggregatedRules.
                        long aggregatedBlockerIssues = aggregatedOwaspBreakdown.getBlockerIssues() + owaspBreakdown.getBlockerIssues();

                        aggregatedOwaspBreakdown.setBlockerIssues(aggregatedBlockerIssues);

                        String aggregatedBlockerRules = SecurityUtils.getAggregatedRules(aggregatedOwaspBreakdown.getBlockerRules(),
                                owaspBreakdown.getBlockerRules());

                        aggregatedOwaspBreakdown.setBlockerRules(aggregatedBlockerRules);

                        LOGGER.debug("Aggregated blocker issues and rules done...");

                        LOGGER.debug("Calculating aggregated critical issues and rules...");
                        long aggregatedCriticalIssues = aggregatedOwaspBreakdown.getCriticalIssues() + owaspBreakdown.getCriticalIssues();
                        aggregatedOwaspBreakdown.setCriticalIssues(aggregatedCriticalIssues);

                        String aggregatedCriticalRules = SecurityUtils.getAggregatedRules(aggregatedOwaspBreakdown.getCriticalRules(),
                                owaspBreakdown.getCriticalRules());
                        aggregatedOwaspBreakdown.setCriticalRules(aggregatedCriticalRules);
                        LOGGER.debug("Aggregated critical issues and rules done...");

                        LOGGER.debug("Calculating aggregated major issues and rules...");
                        long aggregatedMajorIssues = aggregatedOwaspBreakdown.getMajorIssues() + owaspBreakdown.getMajorIssues();
                        aggregatedOwaspBreakdown.setMajorIssues(aggregatedMajorIssues);

                        String aggregatedMajorRules = SecurityUtils.getAggregatedRules(aggregatedOwaspBreakdown.getMajorRules(),
                                owaspBreakdown.getMajorRules());
                        aggregatedOwaspBreakdown.setMajorRules(aggregatedMajorRules);
                        LOGGER.debug("Aggregated major issues and rules done...");

                        LOGGER.debug("Calculating aggregated minor issues and rules...");
                        long aggregatedMinorIssues = aggregatedOwaspBreakdown.getMinorIssues() + owaspBreakdown.getMinorIssues();
                        aggregatedOwaspBreakdown.setMinorIssues(aggregatedMinorIssues);

                        String aggregatedMinorRules = SecurityUtils.getAggregatedRules(aggregatedOwaspBreakdown.getMinorRules(),
                                owaspBreakdown.getMinorRules());
                        aggregatedOwaspBreakdown.setMinorRules(aggregatedMinorRules);
                        LOGGER.debug("Aggregated minor issues and rules done...");

                        LOGGER.debug("Calculating aggregated info issues and rules...");
                        long aggregatedInfoIssues = aggregatedOwaspBreakdown.getInfoIssues() + owaspBreakdown.getInfoIssues();
                        aggregatedOwaspBreakdown.setInfoIssues(aggregatedInfoIssues);

                        String aggregatedInfoRules = SecurityUtils.getAggregatedRules(aggregatedOwaspBreakdown.getInfoRules(),
                                owaspBreakdown.getInfoRules());
                        aggregatedOwaspBreakdown.setInfoRules(aggregatedInfoRules);
                        LOGGER.debug("Aggregated info issues and rules done...");

                        LOGGER.debug("Calculating aggregated hotspots and rules...");
                        // The hotspot count is summed as it stands, while the ids below are merged
                        // without repeats.
                        long aggregatedHotspots = aggregatedOwaspBreakdown.getHotspots() + owaspBreakdown.getHotspots();
                        aggregatedOwaspBreakdown.setHotspots(aggregatedHotspots);

                        // add is called on this list below, so it must be mutable.
                        List<String> aggregatedHotspotsIdsList =
                                ParamUtils.getListFromCommaSeparatedString(aggregatedOwaspBreakdown.getHotspotsIds());
                        List<String> hotspotsIdsList = ParamUtils.getListFromCommaSeparatedString(owaspBreakdown.getHotspotsIds());

                        // Merging keeps the existing order and appends new ids: "h1,h2" with
                        // "h2,h3" gives "h1,h2,h3".
                        hotspotsIdsList.forEach(hotspotId -> {
                            if (!aggregatedHotspotsIdsList.contains(hotspotId)) {
                                aggregatedHotspotsIdsList.add(hotspotId);
                            }
                        });

                        aggregatedOwaspBreakdown.setHotspotsIds(String.join(",", aggregatedHotspotsIdsList));
                        // The merged rating is the worse of the two, as
                        // SecurityUtils.getWorstRating decides.
                        aggregatedOwaspBreakdown.setRating(SecurityUtils.getWorstRating(aggregatedOwaspBreakdown.getRating()
                                , owaspBreakdown.getRating()));
                        LOGGER.debug("Aggregated hotspots and rules done...");
                    }
                }));

        // The top breakdown's totals are not recomputed here; only its list entries change.
        return aggregatedOwaspBreakdownList;
    }

    /**
     * Get the OWASP breakdown by category.
     *
     * @param owaspYear the OWASP Top Ten year
     * @param totalIssuesByRuleMap map with total issues by rule
     * @param issuesBySeverityMap map with issues by severity
     * @param ruleMap SonarQube rules map
     * @param owaspCategory the OWASP category
     *
     * @return the OWASP breakdown
     */
    public static OwaspBreakdown getOwaspBreakdown(OwaspTop10Year owaspYear, Map<String, Long> totalIssuesByRuleMap,
                                                   Map<String, Map<String, Long>> issuesBySeverityMap, Map<String, SonarRule> ruleMap, String owaspCategory) {
        OwaspBreakdown owaspBreakdown = new OwaspBreakdown();
        owaspBreakdown.setCategory(owaspCategory);

        LOGGER.debug("Getting OWASP breakdown...");
        // Only the keys of totalIssuesByRuleMap are used to pick rules; the counts added below
        // come from issuesBySeverityMap instead.
        for (Map.Entry<String, Long> ruleEntry : totalIssuesByRuleMap.entrySet()) {
            SonarRule rule = ruleMap.get(ruleEntry.getKey());
            // Rules missing from ruleMap are skipped.
            if (rule == null) {
                continue;
            }

            // Categories are taken from the description alone, so the 2021 dependency-check A6
            // addition made by the generate methods does not apply here.
            List<String> ruleOwaspCategories = getOwaspCategoriesFromRuleDescription(rule.getHtmlDesc(), owaspYear);

            // For a rule in this category, its counts under all five severities are added, because
            // one rule's issues can carry several severities.
            if (ruleOwaspCategories.contains(owaspCategory)) {
                LOGGER.debug("Processing totals for OWASP category ({})", owaspCategory);
                // issuesBySeverityMap must hold all of BLOCKER, CRITICAL, MAJOR, MINOR and INFO,
                // since each inner map is fetched without a null check; a rule missing from an
                // inner map adds 0.
                owaspBreakdown.setBlockerIssues(owaspBreakdown.getBlockerIssues() +
                        issuesBySeverityMap.get("BLOCKER").getOrDefault(rule.getKey(), 0L));
                owaspBreakdown.setCriticalIssues(owaspBreakdown.getCriticalIssues() +
                        issuesBySeverityMap.get("CRITICAL").getOrDefault(rule.getKey(), 0L));
                owaspBreakdown.setMajorIssues(owaspBreakdown.getMajorIssues() +
                        issuesBySeverityMap.get("MAJOR").getOrDefault(rule.getKey(), 0L));
                owaspBreakdown.setMinorIssues(owaspBreakdown.getMinorIssues() +
                        issuesBySeverityMap.get("MINOR").getOrDefault(rule.getKey(), 0L));
                owaspBreakdown.setInfoIssues(owaspBreakdown.getInfoIssues() +
                        issuesBySeverityMap.get("INFO").getOrDefault(rule.getKey(), 0L));

                // Counts above are split by issue severity, while the rule key is filed under the
                // rule's own configured severity.
                String ruleKey = rule.getKey();
                // The rule key is added to the comma-joined rules of its severity, so several rules
                // of one severity are all kept. A null severity makes the switch throw, and any
                // unrecognised severity is treated as INFO.
                switch (rule.getSeverity()) {
                    case "BLOCKER":
                        LOGGER.debug("Blocker rule detected, setting value to breakdown");
                        owaspBreakdown.setBlockerRules(SecurityUtils.getAggregatedRules(owaspBreakdown.getBlockerRules(), ruleKey));
                        break;

                    case "CRITICAL":
                        LOGGER.debug("Critical rule detected, setting value to breakdown");
                        owaspBreakdown.setCriticalRules(SecurityUtils.getAggregatedRules(owaspBreakdown.getCriticalRules(), ruleKey));
                        break;

                    case "MAJOR":
                        LOGGER.debug("Major rule detected, setting value to breakdown");
                        owaspBreakdown.setMajorRules(SecurityUtils.getAggregatedRules(owaspBreakdown.getMajorRules(), ruleKey));
                        break;

                    case "MINOR":
                        LOGGER.debug("Minor rule detected, setting value to breakdown");
                        owaspBreakdown.setMinorRules(SecurityUtils.getAggregatedRules(owaspBreakdown.getMinorRules(), ruleKey));
                        break;

                    case "INFO":
                    default:
                        LOGGER.debug("Info rule detected, setting value to breakdown");
                        owaspBreakdown.setInfoRules(SecurityUtils.getAggregatedRules(owaspBreakdown.getInfoRules(), ruleKey));
                        break;
                }
            }
        }

        return owaspBreakdown;
    }

    /**
     * Get OWASP Density.
     *
     * @param owaspIssues OWASP issues count
     * @param totalIssues total issues count
     *
     * @return the OWASP density
     */
    public static Double getOwaspDensity(long owaspIssues, long totalIssues) {
        // A total of zero or below gives 0 rather than a division by zero.
        double owaspDensity = 0;
        if (totalIssues > 0) {
            // The ratio is a fraction, not a percentage: 5 OWASP issues out of 20 gives 0.25.
            owaspDensity = (double) owaspIssues / totalIssues;
        }
        return owaspDensity;
    }

    /**
     * Get total issues from a Owasp Top Breakdown.
     *
     * @param owaspTopBreakdown Owasp Top Breakdown
     * @return total issues in a OWASP breakdown
     */
    public static long getTopBreakdownTotalIssues(OwaspTopBreakdown owaspTopBreakdown) {
        // Hotspots are excluded; only the five issue severities are summed.
        return owaspTopBreakdown.getTotalBlocker() + owaspTopBreakdown.getTotalCritical() + owaspTopBreakdown.getTotalMajor() +
                owaspTopBreakdown.getTotalMinor() + owaspTopBreakdown.getTotalInfo();
    }

    /**
     * Transforms a security issue list to a owasp rule list.
     *
     * @param securityIssueList security issue list
     *
     * @return a owasp rule list
     */
    public static List<OwaspRule> securityIssueListToOwaspRuleList(List<SecurityIssue> securityIssueList) {
        // Produces one OwaspRule per security issue, keeping the input order.
        List<OwaspRule> owaspRuleList = new ArrayList<>();

        securityIssueList.forEach(securityIssue -> {
            OwaspRule owaspRule = new OwaspRule();
            owaspRule.setRuleLanguage(securityIssue.getRuleLanguage());
            owaspRule.setRuleKey(securityIssue.getRuleKey());
            owaspRule.setRuleName(securityIssue.getRuleName());
            owaspRule.setRuleType(securityIssue.getRuleType());
            owaspRule.setSeverity(securityIssue.getSeverity());
            owaspRule.setCategoryList(securityIssue.getCategories());
            // The single count fills both issues and hotspots, so both fields carry the same
            // number.
            owaspRule.setIssues(securityIssue.getCount());
            owaspRule.setHotspots(securityIssue.getCount());
            owaspRule.setHotspotsIds(securityIssue.getHotspotsIds());

            owaspRuleList.add(owaspRule);
        });

        return owaspRuleList;
    }

    /**
     * Sort owasp rule list by severity and count.
     *
     * @param owaspRulesList the owasp rules list
     *
     * @return the owasp rules sorted list
     */
    public static List<OwaspRule> sortOwaspRuleBySeverityAndCount(List<OwaspRule> owaspRulesList) {
        // Stream.sorted is stable on this ordered stream, so the last sort is the primary key:
        // severity position first, then hotspots descending, then issues descending. A severity
        // that indexOf does not find gives -1 and sorts ahead of every listed severity.
        return owaspRulesList.stream()
                .filter(owaspRule -> owaspRule.getCategories() != null && !owaspRule.getCategories().isEmpty())
                .sorted(Comparator.comparing(SecurityRule::getIssues).reversed())
                .sorted(Comparator.comparing(SecurityRule::getHotspots).reversed())
                .sorted(Comparator.comparing(owaspRule -> SecurityConstants.SEVERITY_ORDER.indexOf(owaspRule.getSeverity())))
                .collect(Collectors.toList());
    }

    /**
     * Create a security issue by owasp data.
     *
     * @param rule the rule
     * @param owaspCategory the owasp category
     *
     * @return a security issue
     */
    private static SecurityIssue createSecurityIssueByOwaspCategory(SonarRule rule, String owaspCategory) {
        SecurityIssue securityIssue = new SecurityIssue();

        securityIssue.setRuleKey(rule.getKey());
        securityIssue.setRuleName(rule.getName());
        securityIssue.setRuleLanguage(rule.getLang());
        securityIssue.setRuleType(rule.getType());
        securityIssue.setSeverity(rule.getSeverity());
        // Each issue carries exactly one category in a fixed-size singleton list; the caller sets
        // count and hotspot ids afterwards.
        securityIssue.setCategories(Collections.singletonList(owaspCategory));

        return securityIssue;
    }

    /**
     * Get owasp rules by owasp category.
     *
     * @param rulesList SonarQube rules list
     * @param year owasp year
     * 
     * @return map with owasp category as key and rules as value
     */
    public static Map<String, List<SonarRule>> getOwaspRulesByCategory(List<SonarRule> rulesList, OwaspTop10Year year) {
        // The result holds only categories that some rule's description names, in no particular
        // order.
        Map<String, List<SonarRule>> owaspRulesByCategoryMap = new HashMap<>();
        for (SonarRule rule : rulesList) {
            List<String> categoryList = getOwaspCategoriesFromRuleDescription(rule.getHtmlDesc(), year);
            // A rule in several categories is added to each category's list, and a rule with none
            // is left out.
            for (String category : categoryList) {
                // getOrDefault returns the stored list when the category is present, so the put
                // only matters the first time a category appears.
                List<SonarRule> rules = owaspRulesByCategoryMap.getOrDefault(category, new ArrayList<>());
                rules.add(rule);
                owaspRulesByCategoryMap.put(category, rules);
            }
        }

        return owaspRulesByCategoryMap;
    }

    /**
     * Get the rules list for each owasp category.
     *  
     * @param ruleMap map with rules for each owasp category
     * @return the list of unique rules
     */
    public static List<SonarRule> getRuleList(Map<String, List<SonarRule>> ruleMap) {
        // A null map gives an empty list rather than an exception.
        if (ruleMap == null) {
            return new ArrayList<>();
        }
        // The set removes rules listed under several categories; it relies on SonarRule's equals
        // and hashCode, and the returned order is unspecified.
        Set<SonarRule> ruleKeys = new HashSet<>();
        for (Map.Entry<String, List<SonarRule>> entry : ruleMap.entrySet()) {
            ruleKeys.addAll(entry.getValue());
        }

        return new ArrayList<>(ruleKeys);
    }
}
