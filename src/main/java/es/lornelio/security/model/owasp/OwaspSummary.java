/*
 * Gives OWASP reports their own summary type, adding nothing to SecuritySummary.
 */
package es.lornelio.security.model.owasp;

import es.lornelio.security.model.SecuritySummary;

public class OwaspSummary extends SecuritySummary {
}
