/*
 * Builds request parameters. hasValue treats null and the empty string alike as no value, and
 * getOrganizationParam wraps an organization in a parameter keyed "organization".
 */
package es.lornelio.utils;

import es.lornelio.api.SonarQubeCustomRequestParam;

/**
 * Helpers for request parameters.
 */
public class ParamsUtils {

    private ParamsUtils() {
    }

    public static boolean hasValue(String value) {
        return value != null && !value.isEmpty();
    }

    public static SonarQubeCustomRequestParam getOrganizationParam(String organization) {
        SonarQubeCustomRequestParam organizationParam = new SonarQubeCustomRequestParam();
        organizationParam.setParamKey("organization");
        organizationParam.setParamValue(organization);
        return organizationParam;
    }
}
