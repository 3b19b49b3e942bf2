package stubs.signin;

import java.util.UUID;

/**
 * STAND-IN for Google's sign-in service, which can't be had here. Signing in always succeeds and
 * hands out a new opaque access token; nothing is checked and no account is contacted.
 */
public final class SignInService {

    private SignInService() {
    }

    public static String signIn() {
        return "standin-" + UUID.randomUUID();
    }
}
