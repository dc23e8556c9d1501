package es.lornelio.api;

/**
 * One query parameter of a custom GET request to the SonarQube web API.
 */
public class SonarQubeCustomRequestParam {

    /**
     * Both fields stay null until set, and each is passed to setParam as it is.
     */
    private String paramKey;
    private String paramValue;

    public String getParamKey() {
        return paramKey;
    }

    public void setParamKey(String paramKey) {
        this.paramKey = paramKey;
    }

    public String getParamValue() {
        return paramValue;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }
}
