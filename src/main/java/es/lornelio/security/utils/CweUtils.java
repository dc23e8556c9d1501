/*
 * Groups Sonar rules by the CWE codes found in their HTML description, counting only rules of
 * chosen types. getCweIdsByRule does the scan, and the two wrappers pick the types: hotspots, or
 * code smells, bugs and vulnerabilities.
 */
package es.lornelio.security.utils;

import es.lornelio.api.SonarRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.sonarqube.ws.Common;

public class CweUtils {

    /**
     * Matches "CWE-" followed by word characters, for example "CWE-79".
     */
    public static final Pattern CWE_PATTERN = Pattern.compile("(CWE-)\\w+");

    private CweUtils() {
    }

    public static Map<String, List<SonarRule>> getCweIdsByRule(Map<String, List<SonarRule>> ruleMap, SonarRule rule, Common.RuleType... ruleType) {

        Map<String, List<SonarRule>> resultMap = new HashMap<>();
        List<Common.RuleType> ruleTypesToSearch = Arrays.asList(ruleType);
        List<String> ruleTypesNames = new ArrayList<>();

        ruleTypesToSearch.forEach(type -> ruleTypesNames.add(type.name()));

        Matcher cweMatcher = CWE_PATTERN.matcher(rule.getHtmlDesc());

        // The type check sits in the loop condition, so a rule whose type string is not among the
        // enum names gives an empty result map.
        while (cweMatcher.find() && ruleTypesNames.contains(rule.getType())) {

            // Dropping the four characters of "CWE-" turns "CWE-79" into the key "79".
            String cweCode = cweMatcher.group().substring(4);
            List<SonarRule> cweCodeListResult;

            // An existing list is taken from ruleMap and appended to in place, so ruleMap itself
            // grows. The result map holds only the codes found in this rule. A code mentioned
            // twice adds the rule twice.
            if (ruleMap.containsKey(cweCode)) {
                cweCodeListResult = ruleMap.get(cweCode);
            } else {
                cweCodeListResult = new ArrayList<>();
            }

            cweCodeListResult.add(rule);
            resultMap.put(cweCode, cweCodeListResult);
        }

        return resultMap;
    }

    public static Map<String, List<SonarRule>> getCweIdsByHotspotsRule(Map<String, List<SonarRule>> ruleMap, SonarRule rule) {
        return getCweIdsByRule(ruleMap, rule, Common.RuleType.SECURITY_HOTSPOT);
    }

    public static Map<String, List<SonarRule>> getCweIdsByIssuesRule(Map<String, List<SonarRule>> ruleMap, SonarRule rule) {
        return getCweIdsByRule(ruleMap, rule, Common.RuleType.CODE_SMELL, Common.RuleType.BUG, Common.RuleType.VULNERABILITY);
    }
}
