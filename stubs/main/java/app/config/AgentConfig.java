// Stand-in for the player-analytics agent library's app.config.AgentConfig (no registry serves it):
// only the members the plugin reads and writes.
package app.config;

/**
 * Process-wide settings shared by the analytics plugin's classes.
 */
public final class AgentConfig {

    public static boolean debugEnabled = false;
    public static String apiVersion = "1";
    public static String platform = "Android";
    /**
     * Base URLs of the validation request (the request's own part is appended). The agent's hosts
     * are unknown, so they come from the system property agent.validation.url.
     */
    public static String primaryValidationUrl = System.getProperty("agent.validation.url", "");
    public static String fallbackValidationUrl = System.getProperty("agent.validation.url", "");

    private static volatile String aggregationPoint;
    private static volatile String analyticsId = "";
    private static volatile String authToken;
    private static volatile String defaultMethod;

    private AgentConfig() {
    }

    public static String getAggregationPoint() {
        return aggregationPoint;
    }

    public static void setAggregationPoint(String aggregationPoint) {
        AgentConfig.aggregationPoint = aggregationPoint;
    }

    public static String getAnalyticsId() {
        return analyticsId;
    }

    public static void setAnalyticsId(String analyticsId) {
        AgentConfig.analyticsId = analyticsId;
    }

    public static String getAuthToken() {
        return authToken;
    }

    public static void setAuthToken(String authToken) {
        AgentConfig.authToken = authToken;
    }

    public static String getDefaultMethod() {
        return defaultMethod;
    }

    public static void setDefaultMethod(String defaultMethod) {
        AgentConfig.defaultMethod = defaultMethod;
    }
}
