/*
 * Derives eleven cache key names from one base string by adding a fixed suffix per key, so
 * different cached data sets built from the same base never share a key. The single-argument
 * constructor fills every key at once. With the no-argument constructor, each key stays null until
 * its setter is called.
 */
package es.lornelio.security.cache;

public class SonarQubeSecurityCacheProperties {

    private String asvsNoComputableCweCacheKey;
    private String asvsCweSupportedCacheKey;
    private String allAsvsCweWithoutDuplicatesCacheKey;
    private String asvsRulesSupportedCacheKey;
    private String asvsSonarQubeParamsCacheKey;
    private String allSonarQubeRulesCacheKey;
    private String iso5055CweSupportedCacheKey;
    private String iso5055CweNoComputableCacheKey;
    private String allIso5055CweWithoutDuplicatesCacheKey;
    private String iso5055RulesSupportedByCweCacheKey;
    private String iso5055SonarQubeParamsCacheKey;

    public SonarQubeSecurityCacheProperties(){
        //Do Nothing here
    }

    /**
     * Calls all eleven setters with the same base; for example, new
     * SonarQubeSecurityCacheProperties("proj") makes getIso5055CweSupportedCacheKey() return
     * "proj-iso5055CweSupportedCacheKey".
     */
    public SonarQubeSecurityCacheProperties(String cacheKey) {
        setAllSonarQubeRulesCacheKey(cacheKey);
        setAsvsCweSupportedCacheKey(cacheKey);
        setAsvsNoComputableCweCacheKey(cacheKey);
        setAllAsvsCweWithoutDuplicatesCacheKey(cacheKey);
        setAsvsRulesSupportedCacheKey(cacheKey);
        setAsvsSonarQubeParamsCacheKey(cacheKey);
        setIso5055CweSupportedCacheKey(cacheKey);
        setIso5055CweNoComputableCacheKey(cacheKey);
        setAllIso5055CweWithoutDuplicatesCacheKey(cacheKey);
        setIso5055RulesSupportedByCweCacheKey(cacheKey);
        setIso5055SonarQubeParamsCacheKey(cacheKey);
    }

    public String getAsvsNoComputableCweCacheKey() {
        return asvsNoComputableCweCacheKey;
    }

    /**
     * Every setter stores the argument plus a suffix rather than the argument itself, so passing a
     * key that a getter already returned adds the suffix again; "proj-asvsNoComputableCweCacheKey"
     * becomes "proj-asvsNoComputableCweCacheKey-asvsNoComputableCweCacheKey".
     */
    public void setAsvsNoComputableCweCacheKey(String asvsNoComputableCweCacheKey) {
        // With a null argument, String.format prints "null", giving
        // "null-asvsNoComputableCweCacheKey" instead of a null key.
        this.asvsNoComputableCweCacheKey = String.format("%s-asvsNoComputableCweCacheKey", asvsNoComputableCweCacheKey);
    }

    public String getAsvsCweSupportedCacheKey() {
        return asvsCweSupportedCacheKey;
    }

    public void setAsvsCweSupportedCacheKey(String asvsCweSupportedCacheKey) {
        this.asvsCweSupportedCacheKey = String.format("%s-asvsCweSupportedCacheKey", asvsCweSupportedCacheKey);
    }

    public String getAllAsvsCweWithoutDuplicatesCacheKey() {
        return allAsvsCweWithoutDuplicatesCacheKey;
    }

    public void setAllAsvsCweWithoutDuplicatesCacheKey(String allAsvsCweWithoutDuplicatesCacheKey) {
        this.allAsvsCweWithoutDuplicatesCacheKey = String.format("%s-allAsvsCweWithoutDuplicatesCacheKey", allAsvsCweWithoutDuplicatesCacheKey);
    }

    public String getAsvsRulesSupportedCacheKey() {
        return asvsRulesSupportedCacheKey;
    }

    public void setAsvsRulesSupportedCacheKey(String asvsRulesSupportedCacheKey) {
        this.asvsRulesSupportedCacheKey = String.format("%s-asvsRulesSupportedCacheKey", asvsRulesSupportedCacheKey);
    }

    public String getAsvsSonarQubeParamsCacheKey() {
        return asvsSonarQubeParamsCacheKey;
    }

    public void setAsvsSonarQubeParamsCacheKey(String asvsSonarQubeParamsCacheKey) {
        this.asvsSonarQubeParamsCacheKey = String.format("%s-asvsSonarQubeParamsCacheKey", asvsSonarQubeParamsCacheKey);
    }

    public String getAllSonarQubeRulesCacheKey() {
        return allSonarQubeRulesCacheKey;
    }

    /**
     * The suffix is the field's own name, so each of the eleven keys has a different ending for
     * the same base.
     */
    public void setAllSonarQubeRulesCacheKey(String allSonarQubeRulesCacheKey) {
        this.allSonarQubeRulesCacheKey = String.format("%s-allSonarQubeRulesCacheKey", allSonarQubeRulesCacheKey);
    }

    public String getIso5055CweSupportedCacheKey() {
        return iso5055CweSupportedCacheKey;
    }

    public void setIso5055CweSupportedCacheKey(String iso5055CweSupportedCacheKey) {
        this.iso5055CweSupportedCacheKey = String.format("%s-iso5055CweSupportedCacheKey", iso5055CweSupportedCacheKey);
    }

    public String getIso5055CweNoComputableCacheKey() {
        return iso5055CweNoComputableCacheKey;
    }

    public void setIso5055CweNoComputableCacheKey(String iso5055CweNoComputableCacheKey) {
        this.iso5055CweNoComputableCacheKey = String.format("%s-iso5055CweNoComputableCacheKey", iso5055CweNoComputableCacheKey);
    }

    public String getAllIso5055CweWithoutDuplicatesCacheKey() {
        return allIso5055CweWithoutDuplicatesCacheKey;
    }

    public void setAllIso5055CweWithoutDuplicatesCacheKey(String allIso5055CweWithoutDuplicatesCacheKey) {
        this.allIso5055CweWithoutDuplicatesCacheKey = String.format("%s-allIso5055CweWithoutDuplicatesCacheKey", allIso5055CweWithoutDuplicatesCacheKey);
    }

    public String getIso5055RulesSupportedByCweCacheKey() {
        return iso5055RulesSupportedByCweCacheKey;
    }

    public void setIso5055RulesSupportedByCweCacheKey(String iso5055RulesSupportedByCweCacheKey) {
        this.iso5055RulesSupportedByCweCacheKey = String.format("%s-iso5055RulesSupportedByCweCacheKey", iso5055RulesSupportedByCweCacheKey);
    }

    public String getIso5055SonarQubeParamsCacheKey() {
        return iso5055SonarQubeParamsCacheKey;
    }

    public void setIso5055SonarQubeParamsCacheKey(String iso5055SonarQubeParamsCacheKey) {
        this.iso5055SonarQubeParamsCacheKey = String.format("%s-iso5055SonarQubeParamsCacheKey", iso5055SonarQubeParamsCacheKey);
    }
}
