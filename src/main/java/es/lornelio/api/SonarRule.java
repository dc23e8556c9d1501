/*
 * Holds one rule read by Gson from the api/rules/search JSON, which SonarQubeRuleManager does
 * through SearchRulesResponse. Gson fills the private fields by name, so each field name must
 * match its JSON property exactly. The class only exposes getters. Fields absent from the answer
 * stay null, while tags and sysTags start as empty lists unless the JSON sets them.
 */
package es.lornelio.api;

import java.util.ArrayList;
import java.util.List;

/**
 * A rule as the api/rules/search web service describes it (read from its JSON answer).
 */
public class SonarRule {

    private String key;
    private String name;
    private String htmlDesc;
    private String type;
    private String severity;
    private String lang;
    private String langName;
    private String remFnBaseEffort;
    private List<String> tags = new ArrayList<>();
    private List<String> sysTags = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getHtmlDesc() {
        return htmlDesc;
    }

    public String getType() {
        return type;
    }

    public String getSeverity() {
        return severity;
    }

    public String getLang() {
        return lang;
    }

    public String getLangName() {
        return langName;
    }

    public String getRemFnBaseEffort() {
        return remFnBaseEffort;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<String> getSysTags() {
        return sysTags;
    }
}
