/*
 * Prints four security reports for the projects named on the command line: CWE Top 25 2023, OWASP
 * Top 10 2021, OWASP ASVS and ISO 5055. Each report comes from its own manager, which
 * SecurityManagerFactory builds from the URL, the token and an English locale. The single-key
 * overload is used when exactly one key is given, and the list overload otherwise. The branch
 * argument is null in every call, and the ASVS and ISO calls also pass null as their third
 * argument. Summary figures go to standard output, one report after another.
 */
import es.lornelio.security.manager.SecurityManagerFactory;
import es.lornelio.security.model.asvs.ASVSChapter;
import es.lornelio.security.model.asvs.ASVSReport;
import es.lornelio.security.model.cwe.CweReport;
import es.lornelio.security.model.iso.ISO5055Report;
import es.lornelio.security.model.owasp.OwaspReport;
import es.lornelio.security.model.owasp.OwaspSummary;
import es.lornelio.security.model.owasp.OwaspTop10Year;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Prints the CWE Top 25 2023, OWASP Top 10 2021, OWASP ASVS and ISO 5055 reports of one or more
 * projects. Arguments: SonarQube URL, token, project key(s).
 */
public class SecurityReportExample {

    public static void main(String[] args) {
        String url = args[0];
        String token = args[1];
        // Every argument after the token is a project key. With exactly two arguments the list is
        // empty, so `one` is false and the list overloads receive an empty list. With fewer than
        // two arguments, args[0] or args[1] throws before any call is made.
        List<String> keys = Arrays.asList(args).subList(2, args.length);
        boolean one = keys.size() == 1;
        Locale locale = Locale.ENGLISH;

        CweReport cwe = one ? SecurityManagerFactory.createCweManager(url, token, locale).getCweTop25Report(keys.get(0), null, "2023")
                : SecurityManagerFactory.createCweManager(url, token, locale).getCweTop25Report(keys, null, "2023");
        System.out.println("== CWE Top 25 2023 " + keys);
        System.out.println("rating " + cwe.getCweRating() + ", issues " + cwe.getCweTop25Total() + ", hotspots " + cwe.getCweTop25TotalHotspots());
        // getCweCategoryRatings() is read at the same index as getCweTop25List(), so the ratings
        // array must be at least as long as the list. Each pair prints on one line as " CWE-<id>
        // <rating>".
        for (int i = 0; i < cwe.getCweTop25List().size(); i++) {
            System.out.print(" CWE-" + cwe.getCweTop25List().get(i) + " " + cwe.getCweCategoryRatings()[i]);
        }
        System.out.println();

        OwaspReport owasp = one ? SecurityManagerFactory.createOwaspManager(url, token, locale).getOwaspTop10Report(keys.get(0), null, OwaspTop10Year.YEAR_2021)
                : SecurityManagerFactory.createOwaspManager(url, token, locale).getOwaspTop10Report(keys, null, OwaspTop10Year.YEAR_2021);
        OwaspSummary summary = owasp.getSummary();
        System.out.println("== OWASP Top 10 2021 " + keys);
        System.out.println("rating " + summary.getRating() + ", issues " + summary.getTotalIssues() + ", hotspots " + summary.getTotalHotspots()
                + ", density " + summary.getTotalDensity() + ", risk factor " + summary.getRiskFactor() + " " + summary.getRiskFactorSeverity()
                + ", debt " + summary.getTechDebt());
        // Each category of the breakdown prints as its name and rating, all on one line, in the
        // order the breakdown list holds them.
        owasp.getOwaspTopBreakdown().getOwaspBreakdownList().forEach(category -> System.out.print(" " + category.getCategory() + " " + category.getRating()));
        System.out.println();

        ASVSReport asvs = one ? SecurityManagerFactory.createOwaspASVSManager(url, token, locale).getASVSReport(keys.get(0), null, null)
                : SecurityManagerFactory.createOwaspASVSManager(url, token, locale).getASVSReport(keys, null, null);
        System.out.println("== OWASP ASVS " + keys);
        // The not-computable figure is summed here over every chapter of the ASVS breakdown, while
        // passed and failed come straight from the report.
        System.out.println("version " + asvs.getAsvsVersion() + ", rating " + asvs.getRating() + ", requirements passed " + asvs.getTotalRequirementPassed()
                + ", failed " + asvs.getTotalRequirementFailed() + ", not computable "
                + asvs.getAsvsBreakdown().getAsvsChapters().stream().mapToInt(ASVSChapter::getTotalNoComputableRequirements).sum());

        ISO5055Report iso = one ? SecurityManagerFactory.createISO5055Manager(url, token, locale).getISO5055Report(keys.get(0), null, null)
                : SecurityManagerFactory.createISO5055Manager(url, token, locale).getISO5055Report(keys, null, null);
        System.out.println("== ISO 5055 " + keys);
        // The debt is encoded with 8-hour days, so 610 minutes prints as "1d 2h 10min" (480 + 120
        // + 10).
        System.out.println("rating " + iso.getRating() + ", CWE passed " + iso.getTotalCwePassed() + ", failed " + iso.getTotalCweFailed()
                + ", not computable " + iso.getTotalCweNoComputables() + ", issues " + iso.getTotalIssues() + ", hotspots " + iso.getTotalHotspots()
                + ", density " + iso.getIssuesDensity() + ", debt " + iso.getTechDebt().encode(8));
    }
}
