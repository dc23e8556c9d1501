package es.lornelio.api;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the api/rules/search web service's JSON answer.
 */
public class SearchRulesResponse {

    /**
     * Gson fills these fields by name. Because rules starts empty, an answer without "rules" reads
     * as an empty list.
     */
    private int total;
    private int ps;
    private List<SonarRule> rules = new ArrayList<>();

    public List<SonarRule> getRules() {
        return rules;
    }

    public int getTotal() {
        return total;
    }

    public int getPs() {
        return ps;
    }
}
