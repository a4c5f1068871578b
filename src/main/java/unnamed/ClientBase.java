package unnamed;

/**
 * Declares no members; it only places a type beneath ApiClient.
 */
public abstract class ClientBase extends ApiClient {
}
