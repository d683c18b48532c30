/*
 * Stand-in for the app's backend, which can't be had here: the table of served paths
 * (method + path pattern -> handler).
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes a request to its handler. A pattern is a path whose "{name}" segments match any one
 * segment and are handed to the handler as path parameters; a route without such segments wins
 * over one with them. Method "*" takes any method.
 */
public class Router {

    /** Answers one request: a Reply, a List (the itemList), any other value (the domain) or null. */
    public interface Handler {
        Object handle(Req req);
    }

    static class Route {
        final String method;
        final String pattern;
        final String[] segments;
        final Handler handler;
        final boolean literal;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.segments = split(pattern);
            this.handler = handler;
            this.literal = !pattern.contains("{");
        }
    }

    /** A matched route and its path parameters. */
    static class Match {
        final Route route;
        final Map<String, String> pathParams;

        Match(Route route, Map<String, String> pathParams) {
            this.route = route;
            this.pathParams = pathParams;
        }
    }

    private final List<Route> mRoutes = new ArrayList<Route>();

    /** Any method. */
    public void any(String pattern, Handler handler) {
        add("*", pattern, handler);
    }

    public void get(String pattern, Handler handler) {
        add("GET", pattern, handler);
    }

    public void post(String pattern, Handler handler) {
        add("POST", pattern, handler);
    }

    public void put(String pattern, Handler handler) {
        add("PUT", pattern, handler);
    }

    public void delete(String pattern, Handler handler) {
        add("DELETE", pattern, handler);
    }

    public void add(String method, String pattern, Handler handler) {
        mRoutes.add(new Route(method, pattern, handler));
    }

    /** The patterns served, for a look at what is covered. */
    public List<String> patterns() {
        List<String> patterns = new ArrayList<String>();
        for (Route route : mRoutes) patterns.add(route.method + " " + route.pattern);
        return patterns;
    }

    /**
     * The route of the path: one registered for the method first, else one registered for another
     * method (the app is not strict about GET / POST / PUT on every path).
     */
    Match match(String method, String path) {
        String[] parts = split(path);
        Match found = find(method, parts, true);
        if (found == null) found = find(method, parts, false);
        if (found == null) found = find("*", parts, true);
        if (found == null) found = find("*", parts, false);
        return found;
    }

    /** Whether some route has the path under another method. */
    boolean pathKnown(String path) {
        String[] parts = split(path);
        for (Route route : mRoutes) {
            if (bind(route, parts) != null) return true;
        }
        return false;
    }

    private Match find(String method, String[] parts, boolean literal) {
        for (Route route : mRoutes) {
            if (route.literal != literal) continue;
            if (!"*".equals(method) && !"*".equals(route.method) && !route.method.equalsIgnoreCase(method)) continue;
            Map<String, String> params = bind(route, parts);
            if (params != null) return new Match(route, params);
        }
        return null;
    }

    private static Map<String, String> bind(Route route, String[] parts) {
        if (route.segments.length != parts.length) return null;
        Map<String, String> params = null;
        for (int i = 0; i < parts.length; i++) {
            String segment = route.segments[i];
            if (segment.startsWith("{") && segment.endsWith("}")) {
                if (parts[i].isEmpty()) return null;
                if (params == null) params = new LinkedHashMap<String, String>();
                params.put(segment.substring(1, segment.length() - 1), parts[i]);
            } else if (!segment.equals(parts[i])) {
                return null;
            }
        }
        return params == null ? Collections.<String, String>emptyMap() : params;
    }

    private static String[] split(String path) {
        String trimmed = path;
        while (trimmed.startsWith("/")) trimmed = trimmed.substring(1);
        while (trimmed.endsWith("/")) trimmed = trimmed.substring(0, trimmed.length() - 1);
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/", -1);
    }
}
