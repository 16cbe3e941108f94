/*
 * Holds only the token string returned by the server.
 */
package com.altavio.modules.network.response;

public class GetQiniuTokenResponse {
    public String token;
}
