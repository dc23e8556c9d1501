// Stand-in for a SonarQube 9.9 server, for development and tests only (not a real SonarQube).
// It answers the web API endpoints the library uses (see sonarqube-web-api.md) from a JSON data
// file: every answer is computed by filtering, counting, summing and paging that data.
// Any token or auth header is accepted.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.protobuf.Message;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import org.sonarqube.ws.Common;
import org.sonarqube.ws.Components;
import org.sonarqube.ws.Hotspots;
import org.sonarqube.ws.Issues;
import org.sonarqube.ws.Measures;

public final class SonarQubeStandIn {

  // ---- data file model (field names are the JSON keys) ----
  static final class Data {
    String version = "9.9.0.65466";
    List<Comp> components = new ArrayList<>();
    List<Measure> measures = new ArrayList<>();
    List<JsonObject> rules = new ArrayList<>(); // answered as they are by api/rules/search
    List<Item> issues = new ArrayList<>(), hotspots = new ArrayList<>();
  }

  static final class Comp {
    String key, name, qualifier = "TRK";
    List<String> projects = new ArrayList<>();
  }

  static final class Measure {
    String component, metric, value, branch, pullRequest;
  }

  /** An issue or a hotspot of the data file. */
  static final class Item {
    String key, rule, severity, project, component, branch, pullRequest, resolution, status;
    Integer effort;
  }

  /** An issue as answered by api/issues/search (a data issue, or a hotspot seen as an issue). */
  record Found(String key, String rule, String severity, String type, String project,
      String component, Integer effortMinutes, String effortText, boolean resolved,
      String status, String resolution, Item source) {}

  static final class HttpError extends RuntimeException {
    private static final long serialVersionUID = 1L;
    final int code;
    HttpError(int code, String msg) { super(msg); this.code = code; }
  }

  private static final Set<String> ISSUE_TYPES = Set.of("BUG", "VULNERABILITY", "CODE_SMELL");
  private static final Pattern CWE = Pattern.compile("CWE-(\\d+)");
  private static final Pattern DURATION = Pattern.compile("(\\d+)\\s*(d|h|min)");
  private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

  private final Data data;
  private final Map<String, JsonObject> rules = new HashMap<>();
  private final Map<String, Comp> components = new HashMap<>();
  private final HttpServer server;
  private final ExecutorService executor;

  private SonarQubeStandIn(Data data, int port) throws IOException {
    this.data = data;
    for (JsonObject r : data.rules) rules.put(str(r, "key"), r);
    for (Comp c : data.components) components.put(c.key, c);
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    executor = Executors.newFixedThreadPool(4, r -> {
      Thread t = new Thread(r, "sonarqube-stand-in");
      t.setDaemon(true);
      return t;
    });
    server.setExecutor(executor);
    server.createContext("/", this::handle);
  }

  /** Reads the data file, binds 127.0.0.1 on the port (0 = a free port) and starts serving. */
  public static SonarQubeStandIn start(Path dataFile, int port) throws IOException {
    Data data;
    try (Reader in = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
      data = GSON.fromJson(in, Data.class);
    }
    if (data == null) throw new IOException("Empty data file: " + dataFile);
    SonarQubeStandIn standIn = new SonarQubeStandIn(data, port);
    standIn.server.start();
    return standIn;
  }

  public int port() { return server.getAddress().getPort(); }

  public String url() { return "http://127.0.0.1:" + port(); }

  public void stop() {
    server.stop(0);
    executor.shutdownNow();
  }

  public static void main(String[] args) throws Exception {
    Path file = Path.of(args.length > 0 ? args[0] : "stubs/sonarqube/data.json");
    int port = args.length > 1 ? Integer.parseInt(args[1]) : 9000;
    SonarQubeStandIn standIn = start(file, port);
    System.out.println("SonarQube stand-in (development and tests only) serving " + file + " at " + standIn.url());
    Thread.currentThread().join();
  }

  // ---- HTTP plumbing ----
  private void handle(HttpExchange ex) throws IOException {
    try {
      Map<String, String> q = query(ex.getRequestURI().getRawQuery());
      String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
      switch (path) {
        case "/api/server/version" -> send(ex, 200, "text/plain; charset=utf-8", data.version.getBytes(StandardCharsets.UTF_8));
        case "/api/rules/search" -> sendJson(ex, 200, rulesSearch(q));
        case "/api/issues/search" -> sendProto(ex, issuesSearch(q));
        case "/api/hotspots/search" -> sendProto(ex, hotspotsSearch(q));
        case "/api/hotspots/show" -> sendProto(ex, hotspotsShow(q));
        case "/api/measures/component" -> sendProto(ex, measuresComponent(q));
        case "/api/components/show" -> sendProto(ex, componentsShow(q));
        case "/api/components/tree" -> sendProto(ex, componentsTree(q));
        default -> throw new HttpError(404, "Unknown url : " + path);
      }
    } catch (HttpError e) {
      sendError(ex, e.code, e.getMessage());
    } catch (RuntimeException e) {
      sendError(ex, 500, String.valueOf(e));
    } finally {
      ex.close();
    }
  }

  private static Map<String, String> query(String raw) {
    Map<String, String> q = new HashMap<>();
    if (raw == null || raw.isEmpty()) return q;
    for (String pair : raw.split("&")) {
      int eq = pair.indexOf('=');
      String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
      String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
      q.merge(k, v, (a, b) -> a + "," + b);
    }
    return q;
  }

  private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
  }

  private static void sendJson(HttpExchange ex, int code, JsonElement json) throws IOException {
    send(ex, code, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
  }

  private static void sendProto(HttpExchange ex, Message message) throws IOException {
    send(ex, 200, "application/x-protobuf", message.toByteArray());
  }

  private static void sendError(HttpExchange ex, int code, String msg) throws IOException {
    sendJson(ex, code, GSON.toJsonTree(Map.of("errors", List.of(Map.of("msg", msg)))));
  }

  // ---- parameter helpers ----
  private static List<String> list(Map<String, String> q, String name) {
    String v = q.get(name);
    if (v == null || v.isBlank()) return null;
    return Arrays.stream(v.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
  }

  private static int intParam(Map<String, String> q, String name, int dflt, int max) {
    String v = q.get(name);
    if (v == null || v.isBlank()) return dflt;
    try {
      int n = Integer.parseInt(v.trim());
      if (n < 1) throw new HttpError(400, "'" + name + "' must be strictly greater than 0");
      // A page size above the maximum is cut down to it here, while SonarQube answers 400 when a
      // value exceeds the parameter's maximum.
      return Math.min(n, max);
    } catch (NumberFormatException e) {
      throw new HttpError(400, "'" + v + "' is not an integer value for '" + name + "'");
    }
  }

  private static String required(Map<String, String> q, String name) {
    String v = q.get(name);
    if (v == null || v.isBlank()) throw new HttpError(400, "The '" + name + "' parameter is missing");
    return v;
  }

  private static String str(JsonObject o, String name) {
    JsonElement e = o == null ? null : o.get(name);
    return e == null || e.isJsonNull() ? null : e.getAsString();
  }

  private static <T> List<T> page(List<T> all, int p, int ps) {
    int from = (int) Math.min((long) (p - 1) * ps, all.size());
    return all.subList(from, Math.min(from + ps, all.size()));
  }

  private static Common.Paging paging(int p, int ps, int total) {
    return Common.Paging.newBuilder().setPageIndex(p).setPageSize(ps).setTotal(total).build();
  }

  /** Branch "main" (or none) with no pull request is the main branch: both normalise to null. */
  private static String branchOf(String branch) {
    // Only a branch literally named main counts as the main branch here, whatever the project's
    // main branch is called; SonarQube resolves the main branch by the name set on the project.
    return branch == null || branch.isBlank() || branch.equals("main") ? null : branch;
  }

  private static boolean sameBranch(String itemBranch, String itemPr, Map<String, String> q) {
    String pr = q.get("pullRequest");
    if (pr != null && !pr.isBlank()) return pr.equals(itemPr);
    return itemPr == null && Objects.equals(branchOf(itemBranch), branchOf(q.get("branch")));
  }

  /** The keys themselves plus, for an application or portfolio, its projects. */
  private Set<String> expand(List<String> keys) {
    Set<String> out = new LinkedHashSet<>();
    for (String k : keys) {
      out.add(k);
      Comp c = components.get(k);
      if (c != null && ("APP".equals(c.qualifier) || "VW".equals(c.qualifier))) out.addAll(c.projects);
    }
    return out;
  }

  private Comp component(String key) {
    Comp c = key == null ? null : components.get(key);
    if (c == null) throw new HttpError(404, "Component key '" + key + "' not found");
    return c;
  }

  static int minutes(String duration) {
    if (duration == null) return 0;
    int total = 0;
    Matcher m = DURATION.matcher(duration);
    while (m.find()) {
      int n = Integer.parseInt(m.group(1));
      total += switch (m.group(2)) { case "d" -> n * 8 * 60; case "h" -> n * 60; default -> n; };
    }
    return total;
  }

  private Set<String> cwes(String ruleKey) {
    Set<String> ids = new HashSet<>();
    String desc = str(rules.get(ruleKey), "htmlDesc");
    // CWE ids are taken from the text of the rule's HTML description, while SonarQube filters on
    // the CWE entries of the rule's security standards.
    if (desc != null) for (Matcher m = CWE.matcher(desc); m.find(); ) ids.add(m.group(1));
    return ids;
  }

  // ---- api/rules/search (JSON) ----
  private JsonObject rulesSearch(Map<String, String> q) {
    int p = intParam(q, "p", 1, Integer.MAX_VALUE), ps = intParam(q, "ps", 100, 500);
    String ruleKey = q.get("rule_key");
    List<JsonObject> matches = data.rules.stream()
        .filter(r -> ruleKey == null || ruleKey.equals(str(r, "key")))
        .sorted(Comparator.comparing((JsonObject r) -> str(r, "key")))
        .collect(Collectors.toList());
    JsonArray out = new JsonArray();
    page(matches, p, ps).forEach(r -> out.add(r.deepCopy()));
    JsonObject body = new JsonObject();
    body.addProperty("total", matches.size());
    body.addProperty("p", p);
    body.addProperty("ps", ps);
    body.add("rules", out);
    return body;
  }

  // ---- api/issues/search ----
  private List<Found> issueCandidates(Set<String> types) {
    List<Found> all = new ArrayList<>();
    for (Item i : data.issues) {
      JsonObject rule = rules.get(i.rule);
      String type = rule == null || str(rule, "type") == null ? "CODE_SMELL" : str(rule, "type");
      String severity = i.severity != null ? i.severity : str(rule, "severity");
      boolean resolved = i.resolution != null;
      // The effort text is always a plain minute count, such as 90min for an effort of 90, while
      // SonarQube formats it in days, hours and minutes, such as 1h30min.
      all.add(new Found(i.key, i.rule, severity, type, i.project, i.component != null ? i.component : i.project,
          i.effort, i.effort == null ? null : i.effort + "min", resolved,
          resolved ? "RESOLVED" : "OPEN", i.resolution, i));
    }
    if (types.contains("SECURITY_HOTSPOT")) {
      for (Item h : data.hotspots) {
        JsonObject rule = rules.get(h.rule);
        String effort = str(rule, "remFnBaseEffort");
        boolean reviewed = "REVIEWED".equals(h.status);
        all.add(new Found(h.key, h.rule, str(rule, "severity"), "SECURITY_HOTSPOT", h.project,
            h.component != null ? h.component : h.project, effort == null ? null : minutes(effort), effort,
            reviewed, h.status == null ? "TO_REVIEW" : h.status, h.resolution, h));
      }
    }
    return all;
  }

  @SuppressWarnings("deprecation") // total, p and ps are deprecated in favour of paging, but still sent
  private Issues.SearchWsResponse issuesSearch(Map<String, String> q) {
    int p = intParam(q, "p", 1, Integer.MAX_VALUE), ps = intParam(q, "ps", 100, 500);
    List<String> keys = list(q, "componentKeys") != null ? list(q, "componentKeys") : list(q, "projects");
    Set<String> scope = keys == null ? null : expand(keys);
    Set<String> types = list(q, "types") == null ? ISSUE_TYPES : new HashSet<>(list(q, "types"));
    List<String> ruleKeys = list(q, "rules"), severities = list(q, "severities"), cwe = list(q, "cwe");
    Set<String> cweIds = cwe == null ? null
        : cwe.stream().map(c -> c.replaceFirst("(?i)^CWE-", "")).collect(Collectors.toSet());
    String resolved = q.get("resolved");

    List<Found> matches = issueCandidates(types).stream()
        .filter(f -> types.contains(f.type()))
        .filter(f -> scope == null || scope.contains(f.project()) || scope.contains(f.component()))
        .filter(f -> sameBranch(f.source().branch, f.source().pullRequest, q))
        .filter(f -> ruleKeys == null || ruleKeys.contains(f.rule()))
        .filter(f -> severities == null || severities.contains(f.severity()))
        .filter(f -> cweIds == null || cwes(f.rule()).stream().anyMatch(cweIds::contains))
        .filter(f -> resolved == null || resolved.isBlank() || Boolean.parseBoolean(resolved) == f.resolved())
        .sorted(Comparator.comparing(Found::key))
        .collect(Collectors.toList());

    Issues.SearchWsResponse.Builder out = Issues.SearchWsResponse.newBuilder()
        .setTotal(matches.size()).setP(p).setPs(ps).setPaging(paging(p, ps, matches.size()))
        .setEffortTotal(matches.stream().mapToLong(f -> f.effortMinutes() == null ? 0 : f.effortMinutes()).sum());
    for (Found f : page(matches, p, ps)) {
      Issues.Issue.Builder i = out.addIssuesBuilder().setKey(f.key()).setRule(f.rule())
          .setType(Common.RuleType.valueOf(f.type())).setProject(f.project()).setComponent(f.component())
          .setStatus(f.status());
      if (f.severity() != null) i.setSeverity(Common.Severity.valueOf(f.severity()));
      if (f.effortText() != null) i.setEffort(f.effortText()).setDebt(f.effortText());
      if (f.resolution() != null) i.setResolution(f.resolution());
      if (f.source().branch != null) i.setBranch(f.source().branch);
      if (f.source().pullRequest != null) i.setPullRequest(f.source().pullRequest);
    }
    List<String> facets = list(q, "facets");
    if (facets != null) {
      Common.Facets.Builder fb = Common.Facets.newBuilder();
      for (String facet : facets) {
        Function<Found, String> value = switch (facet) {
          case "rules" -> Found::rule;
          case "severities" -> Found::severity;
          // Facets other than rules and severities are skipped without error here, while SonarQube
          // computes many more facets and answers 400 for a name it does not accept.
          default -> null;
        };
        if (value == null) continue;
        Map<String, Long> counts = matches.stream().filter(f -> value.apply(f) != null)
            .collect(Collectors.groupingBy(value, TreeMap::new, Collectors.counting()));
        Common.Facet.Builder b = fb.addFacetsBuilder().setProperty(facet);
        counts.entrySet().stream()
            .sorted(Map.Entry.<String, Long>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
            .forEach(e -> b.addValuesBuilder().setVal(e.getKey()).setCount(e.getValue()));
      }
      out.setFacets(fb);
    }
    return out.build();
  }

  // ---- api/hotspots/search and api/hotspots/show ----
  private Hotspots.SearchWsResponse hotspotsSearch(Map<String, String> q) {
    Set<String> scope = expand(List.of(required(q, "projectKey")));
    String status = q.get("status");
    int p = intParam(q, "p", 1, Integer.MAX_VALUE), ps = intParam(q, "ps", 100, 500);
    List<Item> matches = data.hotspots.stream()
        .filter(h -> scope.contains(h.project))
        .filter(h -> sameBranch(h.branch, h.pullRequest, q))
        .filter(h -> status == null || status.isBlank() || status.equals(h.status))
        .sorted(Comparator.comparing((Item h) -> h.key))
        .collect(Collectors.toList());
    Hotspots.SearchWsResponse.Builder out = Hotspots.SearchWsResponse.newBuilder()
        .setPaging(paging(p, ps, matches.size()));
    for (Item h : page(matches, p, ps)) {
      Hotspots.SearchWsResponse.Hotspot.Builder b = out.addHotspotsBuilder().setKey(h.key)
          .setProject(h.project).setComponent(h.component != null ? h.component : h.project)
          .setStatus(h.status == null ? "TO_REVIEW" : h.status).setRuleKey(h.rule);
      if (h.resolution != null) b.setResolution(h.resolution);
    }
    return out.build();
  }

  private Hotspots.ShowWsResponse hotspotsShow(Map<String, String> q) {
    String key = required(q, "hotspot");
    Item h = data.hotspots.stream().filter(x -> key.equals(x.key)).findFirst()
        .orElseThrow(() -> new HttpError(404, "Hotspot '" + key + "' does not exist"));
    Comp project = components.get(h.project);
    JsonObject rule = rules.get(h.rule);
    Hotspots.Rule.Builder rb = Hotspots.Rule.newBuilder().setKey(h.rule);
    if (str(rule, "name") != null) rb.setName(str(rule, "name"));
    Hotspots.ShowWsResponse.Builder out = Hotspots.ShowWsResponse.newBuilder().setKey(h.key)
        .setStatus(h.status == null ? "TO_REVIEW" : h.status)
        .setProject(Hotspots.Component.newBuilder().setKey(h.project).setQualifier("TRK")
            .setName(project != null && project.name != null ? project.name : h.project))
        .setComponent(Hotspots.Component.newBuilder().setKey(h.component != null ? h.component : h.project))
        .setRule(rb);
    if (h.resolution != null) out.setResolution(h.resolution);
    return out.build();
  }

  // ---- api/measures/component ----
  private Measures.ComponentWsResponse measuresComponent(Map<String, String> q) {
    Comp c = component(q.get("component"));
    List<String> metrics = list(q, "metricKeys");
    if (metrics == null) throw new HttpError(400, "The 'metricKeys' parameter is missing");
    Measures.Component.Builder cb = Measures.Component.newBuilder().setKey(c.key)
        .setName(c.name != null ? c.name : c.key).setQualifier(c.qualifier);
    if (q.get("pullRequest") != null) cb.setPullRequest(q.get("pullRequest"));
    else if (q.get("branch") != null) cb.setBranch(q.get("branch"));
    Set<String> projects = expand(List.of(c.key));
    for (String metric : new LinkedHashSet<>(metrics)) {
      String value;
      if (metric.equals("violations")) {
        value = String.valueOf(data.issues.stream()
            .filter(i -> projects.contains(i.project) && i.resolution == null)
            .filter(i -> sameBranch(i.branch, i.pullRequest, q))
            .filter(i -> { JsonObject r = rules.get(i.rule); return r == null || ISSUE_TYPES.contains(str(r, "type")); })
            .count());
      } else {
        value = measure(c.key, metric, q);
        // When the requested branch or pull request has no value for the metric, the main-branch
        // value is returned instead, and an unknown branch is never rejected; SonarQube answers
        // 404 for a branch that does not exist and gives no fallback value.
        if (value == null) value = measure(c.key, metric, Map.of());
      }
      if (value != null) cb.addMeasuresBuilder().setMetric(metric).setValue(value).setComponent(c.key);
    }
    return Measures.ComponentWsResponse.newBuilder().setComponent(cb).build();
  }

  private String measure(String component, String metric, Map<String, String> q) {
    return data.measures.stream()
        .filter(m -> component.equals(m.component) && metric.equals(m.metric))
        .filter(m -> sameBranch(m.branch, m.pullRequest, q))
        .map(m -> m.value).findFirst().orElse(null);
  }

  // ---- api/components/show and api/components/tree ----
  private static Components.Component.Builder toProto(Comp c) {
    return Components.Component.newBuilder().setKey(c.key).setName(c.name != null ? c.name : c.key)
        .setQualifier(c.qualifier).setProject(c.key);
  }

  private Components.ShowWsResponse componentsShow(Map<String, String> q) {
    return Components.ShowWsResponse.newBuilder().setComponent(toProto(component(q.get("component")))).build();
  }

  private Components.TreeWsResponse componentsTree(Map<String, String> q) {
    Comp c = component(q.get("component"));
    int p = intParam(q, "p", 1, Integer.MAX_VALUE), ps = intParam(q, "ps", 100, 500);
    // Only an application or portfolio has children here, so a project always yields an empty
    // tree, while SonarQube lists a project's directories and files.
    List<String> children = "APP".equals(c.qualifier) || "VW".equals(c.qualifier) ? c.projects : List.of();
    Components.TreeWsResponse.Builder out = Components.TreeWsResponse.newBuilder()
        .setBaseComponent(toProto(c)).setPaging(paging(p, ps, children.size()));
    for (String key : page(children, p, ps)) {
      Comp project = components.get(key);
      out.addComponentsBuilder().setKey(key).setRefKey(key).setQualifier("TRK")
          .setName(project != null && project.name != null ? project.name : key);
    }
    return out.build();
  }
}
