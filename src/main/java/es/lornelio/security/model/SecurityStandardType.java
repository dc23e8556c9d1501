package es.lornelio.security.model;

/**
 * Option for Security Auditing HTML report
 */
public enum SecurityStandardType {
	/**
	 * The values are the standards the factory can build a manager for.
	 */
	CWE, OWASP,  ASVS, ISO_5055
}
