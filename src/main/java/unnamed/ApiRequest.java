/*
 * Records optional flags on a request-argument builder through chained setters, then on execute
 * builds the arguments and passes them to the client. Each setter changes the shared builder in
 * place and returns this same object.
 */
package unnamed;

public class ApiRequest {
    private final ApiClient client;
    private final RequestArgs.RequestArgsBuilder builder;

    /**
     * If either argument is null, construction fails with a NullPointerException naming that
     * parameter.
     */
    ApiRequest(ApiClient _client, RequestArgs.RequestArgsBuilder _builder) {
        if (_client == null) {
            throw new NullPointerException("_client");
        }
        this.client = _client;
        if (_builder == null) {
            throw new NullPointerException("_builder");
        }
        this.builder = _builder;
    }

    public ApiRequest withIncludeDeleted(Boolean includeDeleted) {
        this.builder.withIncludeDeleted(includeDeleted);
        return this;
    }

    /**
     * Builds the arguments and issues the request.
     */
    public ApiResponse execute() throws ApiException {
        RequestArgs args = this.builder.build();
        return this.client.execute(args);
    }

    public ApiRequest withRecursive(Boolean recursive) {
        this.builder.withRecursive(recursive);
        return this;
    }
}
