/*
 * Builds ASVS compliance data for a SonarQube project by mapping its issues and security hotspots
 * onto ASVS chapters, sections and requirements through their CWE codes. The CWE helpers split the
 * ASVS catalogue's codes into those covered by rules and those not computable, and can keep each
 * list in the shared cache singleton under a key from the cache properties.
 * getASVSReportForProject is the main path: it loads hotspots per rule and issues per supported
 * CWE, walks every chapter, section and requirement to find failing requirements and count totals,
 * then turns the failing sections into ASVSSection objects with totals and ratings. Further
 * helpers rebuild passed, failed and not computable sections per chapter, and merge chapters,
 * sections and requirements that come from several reports. Every member is static; the cache
 * singleton is the only state shared between calls.
 */
package es.lornelio.security.utils;

import com.zalrolin.extensions.asvs.managers.ASVSManager;
import com.zalrolin.extensions.asvs.managers.ChapterManager;
import com.zalrolin.extensions.asvs.managers.RequirementManager;
import com.zalrolin.extensions.asvs.model.Requirement;
import com.zalrolin.extensions.asvs.model.Section;

import es.lornelio.api.SonarRule;
import es.lornelio.security.cache.SonarQubeSecurityCacheManager;
import es.lornelio.security.cache.SonarQubeSecurityCacheProperties;
import es.lornelio.security.model.CommonSecurityFields;
import es.lornelio.security.model.SecurityIssue;
import es.lornelio.security.model.SonarQubeSecurityParams;
import es.lornelio.security.model.asvs.ASVSBreakdown;
import es.lornelio.security.model.asvs.ASVSChapter;
import es.lornelio.security.model.asvs.ASVSReport;
import es.lornelio.security.model.asvs.ASVSRequirement;
import es.lornelio.security.model.asvs.ASVSSection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonarqube.ws.Issues;
import org.sonarqube.ws.client.WsClient;

public class ASVSUtils {

    /**
     * Matches Markdown-style links: group 1 is the link text (no "[" inside), group 2 the
     * bracketed part with its parentheses, and group 3 the target, taken lazily up to the first
     * ")". For "see [guide](page)" group 1 is "guide" and group 3 is "page".
     */
    public static final String LINK_REGEX = "\\[([^\\[]+)](\\((.*?)\\))";
    private static final Logger LOGGER = LoggerFactory.getLogger(ASVSUtils.class);

    /**
     * Private so the utility class cannot be instantiated; callers use the static methods only.
     */
    private ASVSUtils() {
    }

    /**
     * Turns each Markdown link in a requirement description into an HTML anchor that opens in a
     * new tab, so "see [guide](page)" becomes "see <a href='page' target='_blank'>guide</a>". Text
     * without links is returned unchanged. A null description makes Pattern.matcher throw; like
     * any other exception this is logged and the input is returned as it was.
     */
    public static String getASVSRequirementWithHtmlLink(String description) {
        try {
            String htmlLink = "<a href='%s' target='_blank'>%s</a>";
            Pattern linkPattern = Pattern.compile(LINK_REGEX);
            // The matcher keeps scanning the original text while description is reassigned.
            // String.replace swaps every copy of the matched link at once, so when the same link
            // is found again later, the replace has nothing left to change.
            Matcher matcher = linkPattern.matcher(description);
            while (matcher.find()) if (matcher.groupCount() == 3) description = description.replace(matcher.group(), String.format(htmlLink, matcher.group(3), matcher.group(1)));
        } catch (Exception e) {
            // Only the message goes to the error log. The debug line passes the exception as the
            // last argument, which SLF4J prints as a full stack trace.
            LOGGER.error("Error parsing ASVS Requirement description ({}), reason: {}", description, e.getMessage());
            LOGGER.debug("Error parsing ASVS Requirement description ({})", description, e);
        }
        return description;
    }

    /**
     * Returns the distinct ASVS CWE codes as strings, in the order the catalogue gives them first.
     * With non-null properties, a list already cached under the all-CWE key is returned without
     * recomputing, and a freshly built list is stored under that key. Null properties turn the
     * cache off for both reading and writing. Example: catalogue codes 79, 89, 79 give
     * ["79","89"].
     */
    public static List<String> getAllCweCodesWithoutDuplicates(SonarQubeSecurityCacheProperties sonarQubeSecurityCacheProperties) {
        boolean useCache = sonarQubeSecurityCacheProperties != null;

        if (useCache && SonarQubeSecurityCacheManager.getCacheInstance().stringListCacheContainsProperty(sonarQubeSecurityCacheProperties.getAllAsvsCweWithoutDuplicatesCacheKey()))
            return SonarQubeSecurityCacheManager.getCacheInstance().getStringList(sonarQubeSecurityCacheProperties.getAllAsvsCweWithoutDuplicatesCacheKey());
        else {

            List<String> allCweCodes = new ArrayList<>();
            // Codes are turned into strings so they compare equal to the string CWE lists used by
            // the rule maps and the contains checks below.
            ASVSManager.getAllCweCodes().forEach(cweCode -> allCweCodes.add(cweCode.toString()));
            List<String> cweWithoutDuplicatesList = allCweCodes.stream()
                    .distinct()
                    .collect(Collectors.toList());

            // If sonarQubeSecurityCacheProperties informed, we need to create a new key cache for this data
            if (useCache)
                SonarQubeSecurityCacheManager.getCacheInstance().addStringListToCache(sonarQubeSecurityCacheProperties.getAllAsvsCweWithoutDuplicatesCacheKey(), cweWithoutDuplicatesList);

            return cweWithoutDuplicatesList;
        }
    }

    /**
     * Returns the ASVS CWE codes that none of the given rules covers: the distinct catalogue codes
     * minus every code in rulesCweCodes. With all ["79","89","311"] and rules ["79","89","20"] the
     * result is ["311"]; codes found only in the rules are ignored. The cache key does not depend
     * on rulesCweCodes, so once an entry is cached it is returned whatever list is passed.
     */
    public static List<String> getNoComputablesCweCodes(SonarQubeSecurityCacheProperties sonarQubeSecurityCacheProperties, List<String> rulesCweCodes) {

        boolean useCache = sonarQubeSecurityCacheProperties != null;
        if (useCache && SonarQubeSecurityCacheManager.getCacheInstance().stringListCacheContainsProperty(sonarQubeSecurityCacheProperties.getAsvsNoComputableCweCacheKey()))
            return SonarQubeSecurityCacheManager.getCacheInstance().getStringList(sonarQubeSecurityCacheProperties.getAsvsNoComputableCweCacheKey());
        else {
            List<String> allCweCodeList = getAllCweCodesWithoutDuplicates(sonarQubeSecurityCacheProperties);
            // Works on a copy so that removeAll leaves the list returned by
            // getAllCweCodesWithoutDuplicates unchanged.
            List<String> asvsNoComputablesCweCodes = new ArrayList<>(allCweCodeList);
            // removeAll drops every occurrence of each code. ArrayList.removeAll throws
            // NullPointerException if rulesCweCodes is null.
            asvsNoComputablesCweCodes.removeAll(rulesCweCodes);

            // If sonarQubeSecurityCacheProperties informed, we need to create a new key cache for this data
            if (useCache)
                SonarQubeSecurityCacheManager.getCacheInstance().addStringListToCache(sonarQubeSecurityCacheProperties.getAsvsNoComputableCweCacheKey(), asvsNoComputablesCweCodes);

            return asvsNoComputablesCweCodes;
        }
    }

    /**
     * Returns the ASVS CWE codes that the rules do cover: the distinct catalogue codes minus the
     * not computable ones. In the example above, ["79","89","311"] minus ["311"] leaves
     * ["79","89"]. Both helpers it calls may fill their own cache entries first. Like them, a
     * cached result is returned without looking at rulesCweCodes.
     */
    public static List<String> getSupportedCweCodes(SonarQubeSecurityCacheProperties sonarQubeSecurityCacheProperties, List<String> rulesCweCodes) {

        boolean useCache = sonarQubeSecurityCacheProperties != null;

        if (useCache && SonarQubeSecurityCacheManager.getCacheInstance().stringListCacheContainsProperty(sonarQubeSecurityCacheProperties.getAsvsCweSupportedCacheKey()))
            return SonarQubeSecurityCacheManager.getCacheInstance().getStringList(sonarQubeSecurityCacheProperties.getAsvsCweSupportedCacheKey());
        else {
            List<String> cweWithoutDuplicatesList = getAllCweCodesWithoutDuplicates(sonarQubeSecurityCacheProperties);
            List<String> noComputablesCwe = getNoComputablesCweCodes(sonarQubeSecurityCacheProperties, rulesCweCodes);
            // Remove the Cwe Codes that not supported by Rules
            cweWithoutDuplicatesList.removeAll(noComputablesCwe);
            // distinct keeps the catalogue order, so the cached supported list has the same order
            // as the full list.
            List<String> cweSupportedList = cweWithoutDuplicatesList.stream()
                    .distinct()
                    .collect(Collectors.toList());

            // If sonarQubeSecurityCacheProperties informed, we must create a new key cache for this data
            if (useCache)
                SonarQubeSecurityCacheManager.getCacheInstance().addStringListToCache(sonarQubeSecurityCacheProperties.getAsvsCweSupportedCacheKey(), cweSupportedList);

            return cweSupportedList;
        }
    }

    /**
     * Decides whether a requirement fails for one CWE code. It is true when that code has any
     * issue, or when hotspotsMap has a non-empty hotspot list under the code's string form; &&
     * binds before ||. cweCode and responseIssues must be non-null.
     */
    public static boolean includeSection(Map<String, List<String>> hotspotsMap, Integer cweCode, List<Issues.Issue> responseIssues) {
        // If no issues were detected and none hotspots
        // we not include the section
        return !responseIssues.isEmpty()
                || hotspotsMap.containsKey(cweCode.toString()) && !hotspotsMap.get(cweCode.toString()).isEmpty();
    }

    /**
     * Get supported sections by chapter
     * If cweSupportedList empty every chapter maps to an empty list
     * Sections without supported ASVS Requirements are left out
     *
     * @param cweSupportedList List of cwe supported
     * @return Map with chapters and sections filtered by cweSupportedList
     */
    public static Map<String, List<ASVSSection>> getSupportedSectionsByChapter(List<String> cweSupportedList, Locale userLocale) {
        // LinkedHashMap keeps the chapter order that ChapterManager returns.
        Map<String, List<ASVSSection>> requirementByChapter = new LinkedHashMap<>();

        ChapterManager.getAllChapters(userLocale).forEach(chapter -> {
            List<ASVSSection> asvsSectionList = new ArrayList<>();
            chapter.getSections().forEach(section -> {
                List<ASVSRequirement> requirementList = new ArrayList<>();
                // Counts every requirement of the section, supported or not, so the section total
                // reflects the whole catalogue section. An AtomicInteger is used because the
                // lambda needs a mutable counter.
                AtomicInteger totalRequirementProcessed = new AtomicInteger(0);

                section.getRequirements().forEach(requirement -> {
                    totalRequirementProcessed.getAndIncrement();

                    // A requirement is added once for each supported CWE it lists. One with two
                    // supported codes appears twice in requirementList and adds two to the
                    // section's OK total.
                    requirement.getCwe().forEach(cwe -> {
                        if (cweSupportedList.contains(cwe.toString()))
                            requirementList.add(requirementToASVSRequirement(requirement));
                    });
                });

                if (ParamUtils.listHasValue(requirementList))
                    asvsSectionList.add(sectionToASVSSection(section, chapter.getShortCode().name(), requirementList, totalRequirementProcessed.intValue()));
            });
            // Chapters are keyed by the enum name of their short code. Every chapter gets an
            // entry, even when its list of sections is empty.
            requirementByChapter.put(chapter.getShortCode().name(), asvsSectionList);
        });

        return requirementByChapter;
    }

    /**
     * Mirrors getSupportedSectionsByChapter for requirements the rules cannot measure: those
     * without any CWE, and those with a code in cweNotSupportedList. Their sections are built as
     * not computable, with rating "-". A HashMap is used here, so the chapter order is not kept.
     */
    public static Map<String, List<ASVSSection>> getNoComputableSectionsByChapter(List<String> cweNotSupportedList, Locale userLocale) {

        Map<String, List<ASVSSection>> noComputableSectionsByChapter = new HashMap<>();

        ChapterManager.getAllChapters(userLocale).forEach(chapter -> {
            List<ASVSSection> asvsSectionList = new ArrayList<>();
            chapter.getSections().forEach(section -> {
                List<ASVSRequirement> requirementList = new ArrayList<>();
                AtomicInteger totalRequirementProcessed = new AtomicInteger(0);
                section.getRequirements().forEach(requirement -> {
                    totalRequirementProcessed.getAndIncrement();

                    // In some cases, there are asvsRequirements were no cwe associated...
                    // these cases we need to process
                    if (requirement.getCwe().isEmpty())
                        requirementList.add(requirementToASVSRequirement(requirement));
                    else
                        requirement.getCwe().forEach(cwe -> {
                            // As in the supported variant, a requirement is added once for each
                            // matching code, so two unsupported codes make it appear twice.
                            if (cweNotSupportedList.contains(cwe.toString()))
                                requirementList.add(requirementToASVSRequirement(requirement));
                        });
                });

                if (ParamUtils.listHasValue(requirementList))
                    asvsSectionList.add(sectionToASVSNoComputableSection(section, chapter.getShortCode().name(), requirementList, totalRequirementProcessed.intValue()));
            });
            // Chapters with no not computable requirement still map to an empty list.
            noComputableSectionsByChapter.put(chapter.getShortCode().name(), asvsSectionList);
        });
        return noComputableSectionsByChapter;
    }

    /**
     * Keeps, for each chapter of the supported map, only the requirements whose ID is not among
     * the failed ones found in the report sections. With a section holding 1.2.1 and 1.2.2 and
     * failed IDs ["1.2.2"], only 1.2.1 stays. The ASVSSection objects of the input map are changed
     * in place, and their total fields are not recomputed.
     */
    public static Map<String, List<ASVSSection>> getPassedSectionsByChapter(Map<String, List<ASVSSection>> supportedSectionsByChapter, List<ASVSChapter> asvsChapterList, List<ASVSSection> asvsSectionList) {
        // Failed IDs are gathered once before the loops. Each lookup in the list is linear.
        List<String> requirementFailedIds = getRequirementFailedIds(asvsChapterList, asvsSectionList);
        Map<String, List<ASVSSection>> passedSectionsByChapter = new HashMap<>();

        supportedSectionsByChapter.forEach((chapterCode, sectionList) -> {
            List<ASVSSection> sectionPassed = new ArrayList<>();

            sectionList.forEach(asvsSection -> {
                List<ASVSRequirement> requirementPassed = new ArrayList<>();

                asvsSection.getAsvsRequirementList().forEach(asvsRequirement -> {
                    if (!requirementFailedIds.contains(asvsRequirement.getRequirementId()))
                        requirementPassed.add(asvsRequirement);
                });
                // A section whose requirements all failed is left out of the passed map and keeps
                // its original requirement list.
                if (!requirementPassed.isEmpty()) {
                    asvsSection.setAsvsRequirementList(requirementPassed);
                    sectionPassed.add(asvsSection);
                }
            });
            passedSectionsByChapter.put(chapterCode, sectionPassed);
        });

        return passedSectionsByChapter;
    }


    /**
     * Groups the report sections under the short code of the chapter whose code equals the
     * section's chapter short code. Sections with no matching chapter are left out, and chapters
     * with no section get no key. If a chapter code appears twice in the list, its sections are
     * added twice.
     */
    public static Map<String, List<ASVSSection>> getFailedSectionsByChapter(List<ASVSChapter> asvsChapterList, List<ASVSSection> asvsSections) {
        Map<String, List<ASVSSection>> failedSectionsByChapter = new HashMap<>();
        asvsChapterList.forEach(asvsChapter -> asvsSections.forEach(asvsSection -> {

            if (asvsChapter.getShortCode().equals(asvsSection.getChapterShortCode())) {
                List<ASVSSection> asvsSectionList;
                if (failedSectionsByChapter.containsKey(asvsChapter.getShortCode()))
                    asvsSectionList = failedSectionsByChapter.get(asvsChapter.getShortCode());
                else
                    asvsSectionList = new ArrayList<>();
                asvsSectionList.add(asvsSection);
                failedSectionsByChapter.put(asvsChapter.getShortCode(), asvsSectionList);
            }
        }));

        return failedSectionsByChapter;
    }

    /**
     * Collects the requirement IDs of every section that belongs to a listed chapter, duplicates
     * included. Report sections only hold requirements with issues or hotspots, so these are the
     * failed IDs used by getPassedSectionsByChapter.
     */
    public static List<String> getRequirementFailedIds(List<ASVSChapter> asvsChapterList, List<ASVSSection> asvsSectionList) {
        List<String> requirementFailedIds = new ArrayList<>();

        asvsChapterList.forEach(asvsChapter -> asvsSectionList.forEach(asvsSection -> {
            if (asvsChapter.getShortCode().equals(asvsSection.getChapterShortCode()))
                asvsSection.getAsvsRequirementList().forEach(asvsRequirement -> requirementFailedIds.add(asvsRequirement.getRequirementId()));

        }));
        return requirementFailedIds;
    }

    /**
     * Builds the full ASVS report for one project and branch. Issues are fetched per supported
     * CWE, then each catalogue requirement is checked per CWE code to build the chapter totals and
     * the failing sections, which are turned into ASVSSection objects before report-wide totals
     * are added. Any exception is logged, and the report is returned with whatever fields were
     * already set.
     */
    public static ASVSReport getASVSReportForProject(String projectKey, String branch, SonarQubeSecurityParams sonarQubeSecurityParams, WsClient wsClient, Locale userLocale) {
        ASVSReport asvsReport = new ASVSReport();

        try {
            LOGGER.debug("Getting hotspots by rule...");
            // Maps each hotspot rule key to the hotspot keys found for it in the project. It is
            // looked up by rule key when CWE codes are resolved to hotspots.
            Map<String, List<String>> hotspotsByRule = SecurityUtils.getHotspotsByRuleMap(projectKey, branch, wsClient, userLocale);
            LOGGER.debug("Hotspots by rule obtained, total rules found ({})", hotspotsByRule.size());

            LOGGER.debug("Getting hotspots rules by cwe map...");
            // Maps each CWE string to the hotspot rules that cover it. The issue map below does
            // the same for issue rules.
            Map<String, List<SonarRule>> hotspotsRuleByCweMap = sonarQubeSecurityParams.getHotspotsRuleByCweMap();
            LOGGER.debug("Hotspots rules by cwe map obtained, total hotspots rules cwe found ({})", hotspotsRuleByCweMap.size());
            asvsReport.setHotspotsRuleByCweMap(hotspotsRuleByCweMap);

            LOGGER.debug("Getting issues rules by cwe map...");
            Map<String, List<SonarRule>> issuesRuleByCweMap = sonarQubeSecurityParams.getIssuesRuleByCweMap();
            LOGGER.debug("Issues rules by cwe map obtained, total issues rules cwe found ({})", issuesRuleByCweMap.size());
            asvsReport.setIssuesRuleByCweMap(issuesRuleByCweMap);

            List<Section> sectionList = new ArrayList<>();
            // Counts requirement and CWE pairs that have neither issues nor hotspots; a
            // requirement with two clean supported codes adds two.
            AtomicInteger totalRatingARequirements = new AtomicInteger();
            // Maps a requirement short code to the issues of all its supported CWE codes.
            // computeIfAbsent creates an entry even when there are no issues, so its size is the
            // number of requirements with at least one supported code, used later as the supported
            // requirement total.
            Map<String, List<Issues.Issue>> requirementIssuesMap = new HashMap<>();
            // Total catalogue requirements per section short code, used in the section arithmetic
            // after the walk.
            Map<String, Integer> totalSectionRequirementMap = new HashMap<>();
            Map<String, Integer> notComputableCweOnSection = new HashMap<>();
            List<Issues.Issue> sonarQubeIssues = new ArrayList<>();
            List<ASVSChapter> asvsChapters = new ArrayList<>();
            // Filled during the chapter walk with the hotspot keys of each supported CWE. It is
            // read by includeSection there and again when requirements are converted.
            Map<String, List<String>> hotspotsByCweMap = new HashMap<>();
            List<String> cweSupportedList = sonarQubeSecurityParams.getSupportedCWEList();
            List<String> cweNotSupportedList = sonarQubeSecurityParams.getNotComputableCWEList();
            // NCLOC is fetched for a list that holds only this project.
            long ncloc = SecurityUtils.getNclocForProjectKeyList(Collections.singletonList(projectKey), branch, wsClient, userLocale);
            asvsReport.setNcloc(ncloc);
            Map<String, List<Issues.Issue>> issuesByCweMap = new HashMap<>();
            // Runs one rule-based issue search per supported CWE, using the issue rules mapped to
            // that code; a code with no rules searches with an empty rule list. The issues also go
            // into sonarQubeIssues, where duplicates are removed by key before the overall rating.
            sonarQubeSecurityParams.getSupportedCWEList().forEach(supportedCwe -> {
                List<Issues.Issue> issueList = SecurityUtils.getIssueListByCweMap(issuesByCweMap, supportedCwe);
                issueList.addAll(SecurityUtils.searchSonarQubeIssuesByRule(projectKey, branch, wsClient, issuesRuleByCweMap.getOrDefault(supportedCwe, new ArrayList<>())));
                sonarQubeIssues.addAll(issueList);
                issuesByCweMap.put(supportedCwe, issueList);
                LOGGER.debug("Issues by cwe ({}) obtained, total issues ({})", supportedCwe, issueList.size());
            });
            LOGGER.debug("Issues by cwe map obtained, total cwe processed ({})", issuesByCweMap.size());
            LOGGER.debug("Processing all ASVS chapters...");
            ChapterManager.getAllChapters(userLocale).forEach(chapter -> {
                ASVSChapter asvsChapter = new ASVSChapter();
                // The display name joins the short code's string form and the chapter name, as in
                // "code - name".
                asvsChapter.setChapterName(chapter.getShortCode() + " - " + chapter.getName());
                List<Issues.Issue> totalChapterIssues = new ArrayList<>();
                List<String> totalChapterIssuesIds = new ArrayList<>();
                List<String> totalChapterHotspotsIds = new ArrayList<>();
                AtomicInteger totalChapterHotspots = new AtomicInteger(0);
                AtomicInteger totalChapterRequirementFailed = new AtomicInteger(0);
                AtomicInteger totalChapterRequirementPassed = new AtomicInteger(0);
                LOGGER.debug("Processing all ASVS sections for chapter ({})", chapter.getShortCode());

                chapter.getSections().forEach(section -> {
                    // Stores the section's full requirement count under its short code for the
                    // totals below.
                    totalSectionRequirementMap.put(section.getShortCode(), section.getRequirements().size());
                    List<Requirement> requirementsWithIssues = new ArrayList<>();
                    // A fresh Section records the name, code and order. Its requirements are set
                    // after the walk, to the failing ones only.
                    Section sectionBreakdown = new Section();
                    sectionBreakdown.setName(section.getName());
                    sectionBreakdown.setShortCode(section.getShortCode());
                    sectionBreakdown.setOrdinal(section.getOrdinal());
                    // Every CWE code of every requirement in the section is recorded, repeats
                    // included, for the not computable count.
                    List<String> cweCodeProcessed = new ArrayList<>();
                    LOGGER.debug("Processing all ASVS requirements for section ({})", section.getShortCode());

                    // A requirement is looked at once per CWE code. Requirements with several
                    // supported CWE are added to requirementsWithIssues once per failing code and
                    // are counted more than once in the chapter totals. requirementIssuesMap
                    // gathers the issues of all their CWE codes.
                    section.getRequirements().forEach(requirement -> requirement.getCwe().forEach(cweCode -> {
                        final String cweCodeStringValue = cweCode.toString();
                        cweCodeProcessed.add(cweCodeStringValue);
                        // Unsupported codes skip issue and hotspot work. At the hotspot step below
                        // they add nothing, because hotspotsByCweMap only gets entries for
                        // supported codes.
                        if (cweSupportedList.contains(cweCodeStringValue)) {
                            LOGGER.debug("Supported cwe code ({}) detected... processing all data..", cweCodeStringValue);

                            List<String> hotspotsIds = new ArrayList<>();
                            List<SonarRule> ruleList = hotspotsRuleByCweMap.getOrDefault(cweCodeStringValue, new ArrayList<>());
                            // Hotspot keys of every rule mapped to this CWE are gathered. The map
                            // entry is rewritten each time the same code comes up, with the same
                            // content.
                            ruleList.forEach(rule -> hotspotsIds.addAll(hotspotsByRule.getOrDefault(rule.getKey(), new ArrayList<>())));
                            hotspotsByCweMap.put(cweCodeStringValue, hotspotsIds);

                            // Uses the issues already fetched for this CWE; no new search is made
                            // here.
                            List<Issues.Issue> issuesList = issuesByCweMap.getOrDefault(cweCodeStringValue, new ArrayList<>());
                            issuesList.forEach(issue -> totalChapterIssuesIds.add(issue.getKey()));
                            requirementIssuesMap.computeIfAbsent(requirement.getShortCode(), shortCode -> new ArrayList<>()).addAll(issuesList);
                            // The same issues were already added during the per-CWE search. The
                            // key-based TreeSet below removes the repeats.
                            sonarQubeIssues.addAll(issuesList);
                            totalChapterIssues.addAll(issuesList);

                            // Requirements with issues or hotspots are added to the section and counted as failed,
                            // the rest are counted as passed
                            if (includeSection(hotspotsByCweMap, cweCode, issuesList)) {
                                requirementsWithIssues.add(requirement);
                                totalChapterRequirementFailed.getAndIncrement();
                            } else {
                                totalRatingARequirements.getAndIncrement();
                                totalChapterRequirementPassed.getAndIncrement();
                            }
                            LOGGER.debug("All data processed...");
                        }
                        totalChapterHotspotsIds.addAll(hotspotsByCweMap.getOrDefault(cweCode.toString(), new ArrayList<>()));
                        // The chapter hotspot count is the number of distinct keys, recomputed
                        // after each code. The ID string set later joins the raw list, which keeps
                        // repeats.
                        totalChapterHotspots.set((int) totalChapterHotspotsIds.stream()
                                .distinct()
                                .count());
                    }));
                    LOGGER.debug("All ASVS section requirements processed...");

                    // Here we calculate which Cwe for Requirement or Requirements for Section are Not Supported
                    LOGGER.debug("Processing not computable cwe for section ({})", section.getShortCode());
                    // Counts CWE code occurrences that are not supported, not requirements. A
                    // requirement with two unsupported codes adds 2, and one with no CWE adds
                    // nothing.
                    int notComputableCwe = getNotComputableCwe(cweCodeProcessed, cweSupportedList);
                    notComputableCweOnSection.put(section.getShortCode(), notComputableCwe);

                    LOGGER.debug("All not computable cwe processed for section({}), total found ({})", section.getShortCode(), notComputableCwe);
                    sectionBreakdown.setRequirements(requirementsWithIssues);
                    sectionList.add(sectionBreakdown);
                });
                LOGGER.debug("All ASVS chapter sections processed...");

                // A TreeSet ordered by issue key drops issues that several CWE codes of the
                // chapter share, and leaves them in key order. Rating and issue total come from
                // this de-duplicated list.
                List<Issues.Issue> issuesWithoutDuplicates = totalChapterIssues
                        .stream()
                        .collect(Collectors.collectingAndThen(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(Issues.Issue::getKey))), ArrayList::new));

                asvsChapter.setShortCode(chapter.getShortCode().name());
                asvsChapter.setRating(SecurityUtils.computeRatingBySonarQubeIssues(issuesWithoutDuplicates));
                asvsChapter.setTotalIssues(issuesWithoutDuplicates.size());
                asvsChapter.setTotalRequirementFailed(totalChapterRequirementFailed.intValue());
                asvsChapter.setTotalRequirementPassed(totalChapterRequirementPassed.intValue());
                // Distinct issue keys joined by commas; the result is an empty string when the
                // chapter has no issues.
                asvsChapter.setIssuesIds(totalChapterIssuesIds.stream().distinct().collect(Collectors.joining(",")));
                asvsChapter.setTotalHotspots(totalChapterHotspots.intValue());
                asvsChapter.setHotspotsIds(String.join(",", totalChapterHotspotsIds));
                asvsChapters.add(asvsChapter);
            });
            LOGGER.debug("All chapters processed...");

            LOGGER.debug("Process all data received for ASVS standard...");

            // Sections with no failing requirement are dropped, so only failing sections are
            // turned into ASVSSection objects.
            sectionList.removeIf(section -> section.getRequirements().isEmpty());

            // Convert all data to ASVSSection objects
            List<ASVSSection> asvsSections = new ArrayList<>();
            sectionList.forEach(section -> {
                List<ASVSRequirement> asvsRequirementList = new ArrayList<>();
                final ASVSSection asvsSection = new ASVSSection();
                section.getRequirements().forEach(requirement -> {
                    final String sectionTitle = section.getShortCode() + " " + section.getName();

                    // Here we need to get the first element of section shortCode because shortcode
                    // is the target fields, example: 1.1 will be 1 and example: 10.3 will be 10
                    asvsSection.setChapterShortCode(section.getShortCode().substring(0, section.getShortCode().indexOf(".")));

                    asvsSection.setTitle(sectionTitle);
                    ASVSRequirement asvsRequirement = new ASVSRequirement();
                    // Every "V" is removed, so "V1.2.3" becomes "1.2.3". This is the ID used to
                    // match requirements in the passed and merge helpers.
                    asvsRequirement.setRequirementId(requirement.getShortCode().replace("V", ""));
                    asvsRequirement.setDescription(getASVSRequirementWithHtmlLink(requirement.getDescription()));
                    // All CWE codes of the requirement joined by commas, for example "79,89".
                    asvsRequirement.setCweCode(requirement.getCwe().stream().map(Object::toString).collect(Collectors.joining(",")));

                    // The hotspots of every CWE code of the requirement are gathered.
                    List<String> hotspotsKeys = requirement.getCwe().stream()
                            .flatMap(cweCode -> hotspotsByCweMap.getOrDefault(cweCode.toString(), new ArrayList<>()).stream())
                            .collect(Collectors.toList());
                    // Issues of all supported codes of this requirement; an issue reached through
                    // two codes is present twice, and setIssuesCount uses this raw size.
                    List<Issues.Issue> requirementIssues = requirementIssuesMap.getOrDefault(requirement.getShortCode(), new ArrayList<>());

                    List<SecurityIssue> requirementIssueList = SecurityUtils.getSecurityIssueListByCWE(issuesRuleByCweMap, requirementIssues, asvsRequirement.getCweCode());
                    List<SecurityIssue> requirementHotspotsList = SecurityUtils.getSecurityHotspotsListByCwe(hotspotsByRule, hotspotsRuleByCweMap, hotspotsKeys, asvsRequirement.getCweCode());

                    asvsRequirement.setSecurityIssuesList(requirementIssueList);
                    asvsRequirement.setSecurityHotspotsList(requirementHotspotsList);
                    asvsRequirement.setIssuesCount(requirementIssues.size());
                    // Keys and rule keys are de-duplicated before joining, unlike the raw counts
                    // set alongside them.
                    asvsRequirement.setIssuesKeys(requirementIssueList.stream()
                            .map(SecurityIssue::getKey)
                            .distinct()
                            .collect(Collectors.joining(",")));
                    asvsRequirement.setIssuesRuleKeys(requirementIssueList.stream()
                            .map(CommonSecurityFields::getRuleKey)
                            .distinct()
                            .collect(Collectors.joining(",")));

                    asvsRequirement.setHotspotKeys(requirementHotspotsList.stream()
                            .map(SecurityIssue::getKey)
                            .distinct()
                            .collect(Collectors.joining(",")));

                    asvsRequirement.setHotspotRuleKeys(requirementHotspotsList.stream()
                            .map(CommonSecurityFields::getRuleKey)
                            .distinct()
                            .collect(Collectors.joining(",")));

                    // The hotspot count is the raw number of keys over all CWE codes, so a key
                    // reached through two codes counts twice.
                    asvsRequirement.setHotspotsCount(hotspotsKeys.size());
                    asvsRequirement.setLevel1(requirement.getLevel1().isRequired());
                    asvsRequirement.setLevel2(requirement.getLevel2().isRequired());
                    asvsRequirement.setLevel3(requirement.getLevel3().isRequired());
                    // The requirement rating comes from its issues only; hotspots do not change
                    // it.
                    asvsRequirement.setRating(SecurityUtils.computeRatingBySonarQubeIssues(requirementIssuesMap.getOrDefault(requirement.getShortCode(), new ArrayList<>())));
                    asvsRequirementList.add(asvsRequirement);
                });
                // With a section of 10 requirements, 3 failing entries and 2 unsupported code
                // occurrences: OK is 10 - 3 - 2 = 5, total is 10 - 2 = 8, and fail is 8 - 5 = 3.
                // Fail therefore always equals the number of failing entries. Each section short
                // code was stored during the walk, so these lookups find a value.
                final int totalNotComputable = notComputableCweOnSection.get(section.getShortCode());
                final int totalOkRequirement = totalSectionRequirementMap.get(section.getShortCode()) - section.getRequirements().size() - notComputableCweOnSection.get(section.getShortCode());
                final int totalRequirement = totalSectionRequirementMap.get(section.getShortCode()) - totalNotComputable;
                final int totalFailRequirement = totalRequirement - totalOkRequirement;

                asvsSection.setTotalRequirement(totalRequirement);
                asvsSection.setTotalOkRequirement(totalOkRequirement);
                asvsSection.setTotalNotComputable(totalNotComputable);
                asvsSection.setTotalFailRequirement(totalFailRequirement);
                // The section takes the worst rating of all its requirements. The first call
                // compares against "".
                AtomicReference<String> sectionRating = new AtomicReference<>("");
                asvsRequirementList.forEach(asvsRequirement -> {
                    sectionRating.set(SecurityUtils.getWorstRating(sectionRating.get(), asvsRequirement.getRating()));
                });
                asvsSection.setRating(sectionRating.get());
                asvsSection.setAsvsRequirementList(asvsRequirementList);
                asvsSections.add(asvsSection);
            });

            // De-duplicates by key across all chapters, so the overall rating counts each issue
            // once.
            List<Issues.Issue> sonarQubeIssuesWithoutDuplicates = sonarQubeIssues
                    .stream()
                    .collect(Collectors.collectingAndThen(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(Issues.Issue::getKey))), ArrayList::new));

            ASVSBreakdown asvsBreakdown = new ASVSBreakdown();
            asvsBreakdown.setAsvsChapters(asvsChapters);
            asvsBreakdown.setAsvsSections(asvsSections);
            // Totals are summed per chapter, so an issue or hotspot seen in two chapters counts in
            // both, unlike the de-duplicated list used for the overall rating.
            asvsBreakdown.setTotalIssues(asvsChapters.stream().map(ASVSChapter::getTotalIssues).reduce(0, Integer::sum));
            asvsBreakdown.setTotalHotspots(asvsChapters.stream().map(ASVSChapter::getTotalHotspots).reduce(0, Integer::sum));
            asvsReport.setAsvsBreakdown(asvsBreakdown);
            asvsReport.setRating(SecurityUtils.computeRatingBySonarQubeIssues(sonarQubeIssuesWithoutDuplicates));
            asvsReport.setAsvsVersion(ASVSManager.getASVS().getVersion());
            asvsReport.setTotalHotspots(asvsBreakdown.getTotalHotspots());
            asvsReport.setTotalIssues(asvsBreakdown.getTotalIssues());
            asvsReport.setIssuesByCweMap(issuesByCweMap);

            // Supported plus not computable list sizes, as given in the params.
            final int totalCweASVSSupported = cweSupportedList.size() + cweNotSupportedList.size();
            asvsReport.setTotalCweASVSSupported(totalCweASVSSupported);

            AtomicInteger totalRequirementFailed = new AtomicInteger();
            asvsSections.forEach(asvsSection -> totalRequirementFailed.getAndAdd(asvsSection.getTotalFailRequirement()));
            // Passed is the number of requirements with a supported code minus the summed failing
            // entries. For example, 40 entries in requirementIssuesMap and 12 failing give 28.
            final int totalRequirementPassed = requirementIssuesMap.size() - totalRequirementFailed.intValue();

            asvsReport.setTotalRequirementPassed(totalRequirementPassed);
            asvsReport.setTotalRequirementFailed(totalRequirementFailed.intValue());
            asvsReport.setTotalCweSupported(cweSupportedList.size());
            asvsReport.setTotalSonarQubeRequirementSupported(requirementIssuesMap.size());
            // Total comes from the whole catalogue, not only from the requirements the rules can
            // measure.
            asvsReport.setTotalASVSRequirementSupported(RequirementManager.getAllRequirements().size());
            asvsReport.setTotalRatingARequirements(totalRatingARequirements.intValue());
            // Both section maps are rebuilt from the catalogue with the same CWE lists used above,
            // independent of the issues found.
            asvsReport.setSupportedSectionsByChapter(getSupportedSectionsByChapter(cweSupportedList, userLocale));
            asvsReport.setNoComputableSectionsByChapter(getNoComputableSectionsByChapter(cweNotSupportedList, userLocale));
            LOGGER.debug("ASVS report generated successfully...");
        } catch (Exception e) {
            // The report returned below may be partly filled when this branch runs.
            LOGGER.error("Error getting ASVS report for project keys ({}) and branch ({}), reason -> {}", projectKey, branch, e.getMessage());
            LOGGER.debug("Error getting ASVS report for project keys ({}) and branch ({})", projectKey, branch, e);
        }
        return asvsReport;
    }

    /**
     * Merges a chapter from one report into the chapter already stored under its short code, or
     * starts a new copy. The map is only read, so the caller must store the result. When a match
     * exists the stored object itself is changed, and its passed and failed counts stay as they
     * were. Either way the rating becomes the worse one and hotspot and issue totals are summed.
     */
    public static ASVSChapter getAggregatedASVSChapterByChapter(Map<String, ASVSChapter> processedASVSChaptersMap, ASVSChapter asvsChapter) {
        ASVSChapter aggregatedASVSChapter;
        LOGGER.debug("Getting aggregated ASVS Chapter...");
        if (processedASVSChaptersMap.containsKey(asvsChapter.getShortCode())) {
            LOGGER.debug("ASVS chapter processed before... merging values...");
            aggregatedASVSChapter = processedASVSChaptersMap.get(asvsChapter.getShortCode());

            // Comma-separated ID strings are split so they can be merged. The incoming IDs come
            // first, and distinct keeps the first of each, so "a,b" merged with stored "b,c" gives
            // "a,b,c".
            List<String> issuesIdsList = Arrays.asList(asvsChapter.getIssuesIds().split(","));
            List<String> hotspotsIdsList = Arrays.asList(asvsChapter.getHotspotsIds().split(","));
            List<String> aggregatedIssuesIdsList = Arrays.asList(aggregatedASVSChapter.getIssuesIds().split(","));
            List<String> aggregatedHotspotIdsList = Arrays.asList(aggregatedASVSChapter.getHotspotsIds().split(","));

            List<String> issuesIds = new ArrayList<>();
            issuesIds.addAll(issuesIdsList);
            issuesIds.addAll(aggregatedIssuesIdsList);

            aggregatedASVSChapter.setIssuesIds(issuesIds.stream().distinct().collect(Collectors.joining(",")));

            List<String> hotspotsIds = new ArrayList<>();
            hotspotsIds.addAll(hotspotsIdsList);
            hotspotsIds.addAll(aggregatedHotspotIdsList);

            aggregatedASVSChapter.setHotspotsIds(hotspotsIds.stream().distinct().collect(Collectors.joining(",")));

            LOGGER.debug("ASVS chapter processed successfully with merged values...");
        } else {
            LOGGER.debug("ASVS chapter not processed before... using chapter values...");
            aggregatedASVSChapter = new ASVSChapter();
            aggregatedASVSChapter.setShortCode(asvsChapter.getShortCode());
            aggregatedASVSChapter.setChapterName(asvsChapter.getChapterName());
            // A new copy only takes passed and failed requirements, the ID strings and the name.
            // Rating and totals start from the new object's defaults before they are merged below.
            aggregatedASVSChapter.setTotalRequirementPassed(asvsChapter.getTotalRequirementPassed());
            aggregatedASVSChapter.setTotalRequirementFailed(asvsChapter.getTotalRequirementFailed());
            aggregatedASVSChapter.setIssuesIds(asvsChapter.getIssuesIds());
            aggregatedASVSChapter.setHotspotsIds(asvsChapter.getHotspotsIds());
            LOGGER.debug("ASVS chapter values processed successfully...");
        }
        // This runs on both branches. For a new copy, the incoming values are combined with the
        // defaults of the fresh object.
        aggregatedASVSChapter.setRating(SecurityUtils.getWorstRating(aggregatedASVSChapter.getRating(), asvsChapter.getRating()));
        aggregatedASVSChapter.setTotalHotspots(asvsChapter.getTotalHotspots() + aggregatedASVSChapter.getTotalHotspots());
        aggregatedASVSChapter.setTotalIssues(asvsChapter.getTotalIssues() + aggregatedASVSChapter.getTotalIssues());
        return aggregatedASVSChapter;
    }

    /**
     * Merges sections by title. Requirements whose IDs match are merged, and requirements present
     * only in the incoming section are added.
     */
    public static ASVSSection getAggregatedASVSSection(Map<String, ASVSSection> processedASVSSectionsMap, ASVSSection asvsSection) {
        // On a match these take the stored section's fail and OK totals, so the incoming section's
        // totals are not added. For a new section they take the incoming totals.
        int totalRequirementFailed = 0;
        int totalRequirementOk = 0;
        LOGGER.debug("Getting aggregated ASVS section...");
        ASVSSection aggregatedASVSSection;
        // Sections are matched by title, which joins the short code and the section name.
        if (processedASVSSectionsMap.containsKey(asvsSection.getTitle())) {
            LOGGER.debug("ASVS section processed before... merging values...");
            aggregatedASVSSection = processedASVSSectionsMap.get(asvsSection.getTitle());

            // This is the stored section's own list, so merged and appended requirements show up
            // in the section held by the map.
            List<ASVSRequirement> asvsRequirementList = aggregatedASVSSection.getAsvsRequirementList();
            // Each incoming requirement is compared with every stored one by ID. A match gets the
            // union of keys, summed counts, and merged issue and hotspot lists.
            asvsSection.getAsvsRequirementList().forEach(asvsRequirement -> asvsRequirementList.forEach(aggregatedRequirement -> {

                if (asvsRequirement.getRequirementId().equals(aggregatedRequirement.getRequirementId())) {
                    List<String> requirementHotspotKeysList = Arrays.asList(asvsRequirement.getHotspotKeys().split(","));
                    List<String> aggregatedRequirementHotspotsKeysList = Arrays.asList(aggregatedRequirement.getHotspotKeys().split(","));

                    List<String> requirementIssuesKeysList = Arrays.asList(asvsRequirement.getIssuesKeys().split(","));
                    List<String> aggregatedRequirementIssuesKeysList = Arrays.asList(aggregatedRequirement.getIssuesKeys().split(","));

                    List<String> allHotspotsKeys = new ArrayList<>();
                    allHotspotsKeys.addAll(requirementHotspotKeysList);
                    allHotspotsKeys.addAll(aggregatedRequirementHotspotsKeysList);

                    List<String> allIssuesKeys = new ArrayList<>();
                    allIssuesKeys.addAll(requirementIssuesKeysList);
                    allIssuesKeys.addAll(aggregatedRequirementIssuesKeysList);

                    List<SecurityIssue> aggregatedRequirementIssuesList = getAggregatedRequirementIssuesList(asvsRequirement, aggregatedRequirement);
                    List<SecurityIssue> aggregatedRequirementHotspotsList = getAggregatedRequirementHotspotsList(asvsRequirement, aggregatedRequirement);

                    aggregatedRequirement.setSecurityIssuesList(aggregatedRequirementIssuesList);
                    aggregatedRequirement.setSecurityHotspotsList(aggregatedRequirementHotspotsList);
                    // Counts are summed rather than taken from the merged keys, so an issue
                    // present in both reports counts twice while its key is listed once.
                    aggregatedRequirement.setIssuesCount(asvsRequirement.getIssuesCount() + aggregatedRequirement.getIssuesCount());
                    aggregatedRequirement.setHotspotsCount(asvsRequirement.getHotspotsCount() + aggregatedRequirement.getHotspotsCount());
                    aggregatedRequirement.setHotspotKeys(allHotspotsKeys.stream().distinct().collect(Collectors.joining(",")));
                    aggregatedRequirement.setIssuesKeys(allIssuesKeys.stream().distinct().collect(Collectors.joining(",")));
                }
            }));
            // Incoming requirements whose ID is not yet stored are appended to the stored list.
            asvsSection.getAsvsRequirementList().stream()
                    .filter(asvsRequirement -> asvsRequirementList.stream().noneMatch(aggregated -> aggregated.getRequirementId().equals(asvsRequirement.getRequirementId())))
                    .forEach(asvsRequirementList::add);

            totalRequirementFailed += aggregatedASVSSection.getTotalFailRequirement();
            totalRequirementOk += aggregatedASVSSection.getTotalOkRequirement();

            LOGGER.debug("ASVS section processed successfully with merged values...");
        } else {
            LOGGER.debug("ASVS section not processed before... using section values...");
            // Only a new section takes the incoming total requirement count; a merged section
            // keeps its own.
            aggregatedASVSSection = new ASVSSection();
            aggregatedASVSSection.setTitle(asvsSection.getTitle());
            aggregatedASVSSection.setChapterShortCode(asvsSection.getChapterShortCode());
            aggregatedASVSSection.setTotalNotComputable(asvsSection.getTotalNotComputable());
            aggregatedASVSSection.setAsvsRequirementList(asvsSection.getAsvsRequirementList());
            totalRequirementFailed += asvsSection.getTotalFailRequirement();
            totalRequirementOk += asvsSection.getTotalOkRequirement();
            aggregatedASVSSection.setTotalRequirement(asvsSection.getTotalRequirement());
            LOGGER.debug("ASVS section values processed successfully...");
        }

        // On both branches the rating becomes the worse one, and the not computable total is
        // always taken from the incoming section.
        aggregatedASVSSection.setRating(SecurityUtils.getWorstRating(aggregatedASVSSection.getRating(), asvsSection.getRating()));
        aggregatedASVSSection.setTotalFailRequirement(totalRequirementFailed);
        aggregatedASVSSection.setTotalOkRequirement(totalRequirementOk);
        aggregatedASVSSection.setTotalNotComputable(asvsSection.getTotalNotComputable());
        return aggregatedASVSSection;
    }

    /**
     * Hotspots are matched by rule key, as issues are: a stored hotspot whose rule key matches an
     * incoming hotspot takes its count and IDs. Incoming hotspots with a new rule are added.
     */
    private static List<SecurityIssue> getAggregatedRequirementHotspotsList(ASVSRequirement asvsRequirement, ASVSRequirement aggregatedRequirement) {
        // The new list holds the same SecurityIssue objects as the stored requirement, so counts
        // and IDs changed below also change those objects. Example: stored rule R with count 2 and
        // IDs "h1,h2", plus incoming R with count 1 and "h3", gives count 3 and "h1,h2,h3". The
        // result is sorted by SecurityUtils.
        List<SecurityIssue> aggregatedHotspots = new ArrayList<>(aggregatedRequirement.getSecurityHotspotsList());
        aggregatedHotspots.forEach(securityHotspot -> asvsRequirement.getSecurityHotspotsList().forEach(incomingHotspot -> {
            if (incomingHotspot.getRuleKey().equals(securityHotspot.getRuleKey())) {
                // IDs are appended with a comma and not de-duplicated, so a hotspot found in both
                // reports is listed twice.
                StringBuilder hotspotIds = new StringBuilder(securityHotspot.getHotspotsIds()).append(",");
                securityHotspot.setCount(securityHotspot.getCount() + incomingHotspot.getCount());
                hotspotIds.append(incomingHotspot.getHotspotsIds());
                securityHotspot.setHotspotsIds(hotspotIds.toString());
            }
        }));
        // New rules are checked against the stored list rather than the growing one, so two
        // incoming entries with the same new rule are both added.
        asvsRequirement.getSecurityHotspotsList().stream()
                .filter(hotspot -> aggregatedRequirement.getSecurityHotspotsList().stream().noneMatch(stored -> stored.getRuleKey().equals(hotspot.getRuleKey())))
                .forEach(aggregatedHotspots::add);
        return SecurityUtils.sortSecurityIssueBySeverityAndCount(aggregatedHotspots);
    }

    /**
     * A stored issue whose rule key matches an incoming issue takes its count and key. Stored and
     * incoming issues of rules with no match are kept as they are.
     */
    private static List<SecurityIssue> getAggregatedRequirementIssuesList(ASVSRequirement asvsRequirement, ASVSRequirement aggregatedRequirement) {
        // Same merge as for hotspots, on issue keys. Stored key "k1" and incoming "k2" of the same
        // rule become "k1,k2" with summed counts, and stored objects are changed in place.
        List<SecurityIssue> aggregatedIssues = new ArrayList<>(aggregatedRequirement.getSecurityIssuesList());
        aggregatedIssues.forEach(securityIssue -> asvsRequirement.getSecurityIssuesList().forEach(incomingIssue -> {
            if (incomingIssue.getRuleKey().equals(securityIssue.getRuleKey())) {
                StringBuilder issueKey = new StringBuilder(securityIssue.getKey()).append(",");
                securityIssue.setCount(securityIssue.getCount() + incomingIssue.getCount());
                issueKey.append(incomingIssue.getKey());
                securityIssue.setKey(issueKey.toString());
            }
        }));
        asvsRequirement.getSecurityIssuesList().stream()
                .filter(issue -> aggregatedRequirement.getSecurityIssuesList().stream().noneMatch(stored -> stored.getRuleKey().equals(issue.getRuleKey())))
                .forEach(aggregatedIssues::add);
        return SecurityUtils.sortSecurityIssueBySeverityAndCount(aggregatedIssues);
    }

    /**
     * Counts entries of cweCodeProcessed missing from the supported list, repeats included.
     * ["79","311","311"] with supported ["79"] gives 2.
     */
    private static int getNotComputableCwe(List<String> cweCodeProcessed, List<String> cweSupportedList) {
        AtomicInteger notComputableCwe = new AtomicInteger(0);
        cweCodeProcessed.forEach(cwe -> {
            if (!cweSupportedList.contains(cwe)) {
                notComputableCwe.incrementAndGet();
            }
        });
        return notComputableCwe.intValue();
    }

    /**
     * Builds a supported section. Every listed requirement counts as OK, fail and not computable
     * are 0, and totalRequirements is the full section count. No rating is set.
     */
    private static ASVSSection sectionToASVSSection(Section section, String chapterShortCode, List<ASVSRequirement> requirementList, int totalRequirements) {
        ASVSSection asvsSection = new ASVSSection();
        asvsSection.setChapterShortCode(chapterShortCode);
        final String sectionTitle = section.getShortCode() + " " + section.getName();
        asvsSection.setTitle(sectionTitle);
        asvsSection.setAsvsRequirementList(requirementList);
        asvsSection.setTotalRequirement(totalRequirements);
        asvsSection.setTotalOkRequirement(requirementList.size());
        asvsSection.setTotalFailRequirement(0);
        asvsSection.setTotalNotComputable(0);
        return asvsSection;
    }

    /**
     * Builds a not computable section with rating "-". Every listed requirement counts as not
     * computable, and OK and fail are 0.
     */
    private static ASVSSection sectionToASVSNoComputableSection(Section section, String chapterShortCode, List<ASVSRequirement> requirementList, int totalRequirements) {
        ASVSSection asvsSection = new ASVSSection();
        asvsSection.setChapterShortCode(chapterShortCode);
        final String sectionTitle = section.getShortCode() + " " + section.getName();
        asvsSection.setTitle(sectionTitle);
        asvsSection.setRating("-");
        asvsSection.setAsvsRequirementList(requirementList);
        asvsSection.setTotalRequirement(totalRequirements);
        asvsSection.setTotalOkRequirement(0);
        asvsSection.setTotalFailRequirement(0);
        asvsSection.setTotalNotComputable(requirementList.size());
        return asvsSection;
    }

    /**
     * Copies only catalogue data: ID without "V", description with HTML links, CWE codes and level
     * flags. Issues, hotspots and rating are left unset.
     */
    private static ASVSRequirement requirementToASVSRequirement(Requirement requirement) {
        ASVSRequirement asvsRequirement = new ASVSRequirement();
        asvsRequirement.setRequirementId(requirement.getShortCode().replace("V", ""));
        asvsRequirement.setDescription(getASVSRequirementWithHtmlLink(requirement.getDescription()));
        // A requirement without CWE codes shows "-" instead of an empty string.
        final String cweCode = requirement.getCwe().isEmpty() ? "-" : requirement.getCwe().stream().map(Object::toString).collect(Collectors.joining(","));
        asvsRequirement.setCweCode(cweCode);
        asvsRequirement.setLevel1(requirement.getLevel1().isRequired());
        asvsRequirement.setLevel2(requirement.getLevel2().isRequired());
        asvsRequirement.setLevel3(requirement.getLevel3().isRequired());
        return asvsRequirement;
    }
}
