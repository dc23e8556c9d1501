/*
 * Holds shared, read-only lookup data as static fields: metric keys, severity and rating orders,
 * OWASP labels, four lists of ISO 5055 CWE code strings and a few numeric and text settings. The
 * two static blocks build every list once and wrap it as unmodifiable, so a caller that tries to
 * change one gets UnsupportedOperationException. The three static methods work on the CWE lists:
 * two count the keys of a rules map that fall inside or outside one list, and one merges all four
 * without duplicates.
 */
package es.lornelio.security;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.sonarqube.ws.Rules;

public class SecurityConstants {

    private SecurityConstants() {
        // Do Nothing here
    }

    public static final List<String> METRIC_KEYS;

    public static final List<String> SEVERITY_ORDER;

    public static final List<String> RATING_ORDER;

    public static final String OWASP_2017 = "2017";

    public static final String OWASP_2021 = "2021";

    public static final List<String> OWASP_TOP_10;

    static {
        METRIC_KEYS = Collections.unmodifiableList(Arrays.asList("reliability_rating", "new_reliability_rating", "bugs", "new_bugs", "security_rating", "new_security_rating", "vulnerabilities", "new_vulnerabilities","security_hotspots","new_security_hotspots", "sqale_rating", "new_maintainability_rating","code_smells", "new_code_smells", "tests", "duplicated_blocks", "duplicated_lines_density", "new_duplicated_lines_density",
            "ncloc", "comment_lines_density", "violations", "coverage", "new_coverage", "blocker_violations", "new_blocker_violations", "critical_violations", "new_critical_violations", "function_complexity", "sqale_debt_ratio", "new_sqale_debt_ratio", "sqale_index", "duplicated_lines", "lines", "comment_lines"));

        // Severity labels from BLOCKER down to INFO, so a label's index gives its place in that
        // order; for example, CRITICAL is at 1 and INFO is at 4.
        SEVERITY_ORDER = Collections.unmodifiableList(Arrays.asList("BLOCKER", "CRITICAL", "MAJOR", "MINOR", "INFO"));

        // Rating letters from E up to A, with "-" last at index 5.
        RATING_ORDER = Collections.unmodifiableList(Arrays.asList("E", "D", "C", "B", "A", "-"));

        // Ten labels A1 to A10 with no zero padding, so a plain string sort would put "A10" right
        // after "A1".
        OWASP_TOP_10 = Collections.unmodifiableList(Arrays.asList("A1","A2","A3","A4","A5","A6","A7","A8","A9","A10"));
    }

    public static final List<String> ISO_5055_RELIABILITY_CWE_CODES;

    public static final List<String> ISO_5055_PERFORMANCE_EFFICIENCY_CWE_CODES;

    public static final List<String> ISO_5055_SECURITY_CWE_CODES;

    public static final List<String> ISO_5055_MAINTAINABILITY_CWE_CODES;

    /**
     * These five severity labels differ from the SEVERITY_ORDER values, and none of them appears
     * in that list.
     */
    public static final String SEVERITY_INSIGNIFICANT = "INSIGNIFICANT";

    public static final String SEVERITY_APPRECIABLE = "APPRECIABLE";

    public static final String SEVERITY_IMPORTANT = "IMPORTANT";

    public static final String SEVERITY_SERIOUS = "SERIOUS";

    public static final String SEVERITY_SEVERE = "SEVERE";

    public static final double PERCENT = 100.0;

    public static final int DELAY_BETWEEN_REQUESTS_MS = 100;

    public static final String SONARSOURCE_ORGANIZATION = "sonarsource";

    static {
        // Codes are bare number strings with no prefix, and several recur across the lists; for
        // example, "404" is in the reliability, performance efficiency and security lists.
        ISO_5055_RELIABILITY_CWE_CODES = Collections.unmodifiableList(Arrays.asList("119", "120", "123", "125", "130", "786",
                "787", "788", "805", "822", "823", "824", "825", "170", "252", "390", "394", "404", "401", "772", "775", "424",
                "459", "476", "480", "484", "562", "595", "597", "1097", "662", "366", "543", "567", "667", "764", "820",
                "821", "1058", "1096", "665", "456", "457", "672", "415", "416", "681", "194", "195", "196", "197", "682",
                "131", "369", "703", "248", "391", "392", "704", "758", "833", "835", "908", "1045", "1051", "1066", "1070",
                "1077", "1079", "1082", "1083", "1087", "1088", "1098"));

        ISO_5055_PERFORMANCE_EFFICIENCY_CWE_CODES = Collections.unmodifiableList(Arrays.asList("404", "401", "772", "775", "424",
                "1042", "1043", "1046", "1049", "1050", "1057", "1060", "1067", "1072", "1073", "1089", "1091", "1094"));

        ISO_5055_SECURITY_CWE_CODES = Collections.unmodifiableList(Arrays.asList("22", "23", "36", "77", "78", "88", "79",
                "89", "564", "90", "91", "99", "119", "120", "123", "125", "130", "786", "787", "788", "805", "822", "823",
                "824", "825", "129", "134", "252", "404", "401", "772", "775", "424", "434", "477", "480", "502", "570",
                "571", "606", "611", "643", "652", "665", "456", "457", "662", "366", "543", "567", "667", "820", "821",
                "672", "415", "416", "681", "194", "195", "196", "197", "682", "131", "369", "732", "778", "783", "789",
                "798", "259", "321", "835", "917", "1057"));

        ISO_5055_MAINTAINABILITY_CWE_CODES = Collections.unmodifiableList(Arrays.asList("407", "478", "480", "484", "561", "570",
            "571", "783", "1041", "1045", "1047", "1048", "1051", "1052", "1054", "1055", "1062", "1064", "1074", "1075",
            "1079", "1080", "1084", "1085", "1086", "1087", "1090", "1095","1121"));
    }

    /**
     * Counts the rulesMap entries whose key is in sectionList and ignores the size of each rule
     * list, so a key mapped to an empty list still counts; for example, the keys "22", "404" and
     * "9999" checked against the security list give 2.
     */
    public static int getISO5055CWESupportedBySection(Map<String, List<Rules.Rule>> rulesMap, List<String> sectionList) {
        return (int) rulesMap.entrySet().stream().filter(entry -> sectionList.contains(entry.getKey())).count();
    }

    /**
     * Complement of the method above: the same keys and list give 1, and the two results add up to
     * the number of map entries.
     */
    public static int getISO5055CWENotSupportedBySection(Map<String, List<Rules.Rule>> rulesMap, List<String> sectionList) {
        return (int) rulesMap.entrySet().stream().filter(entry -> !sectionList.contains(entry.getKey())).count();
    }

    public static List<String> getISO5055CweCodes(){
        List<String> iso5055CweCodes = new ArrayList<>();
        iso5055CweCodes.addAll(ISO_5055_RELIABILITY_CWE_CODES);
        iso5055CweCodes.addAll(ISO_5055_PERFORMANCE_EFFICIENCY_CWE_CODES);
        iso5055CweCodes.addAll(ISO_5055_SECURITY_CWE_CODES);
        iso5055CweCodes.addAll(ISO_5055_MAINTAINABILITY_CWE_CODES);

        // distinct keeps the first occurrence of each code, so "404" stays where it is in the
        // reliability part and its later copies are dropped; each call returns a new list.
        return iso5055CweCodes.stream().distinct().collect(Collectors.toList());
    }
}
