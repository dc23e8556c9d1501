/*
 * Lists the two OWASP Top 10 editions a report can record.
 */
package es.lornelio.security.model.owasp;

public enum OwaspTop10Year {

    YEAR_2017,
    YEAR_2021
}
