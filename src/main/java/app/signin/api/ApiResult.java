package app.signin.api;

/**
 * The result of a platform services call.
 */
public interface ApiResult {
}
