/* Stand-in for the sign-in SDK's login result: the token a login got. */
package com.taptap.sdk;

public class LoginResponse {
    public AccessToken token;

    public LoginResponse(AccessToken token) {
        this.token = token;
    }
}
