// Stand-in for Facebook Login: a failed login (see login.LoginManager).
package com.facebook;

public class FacebookException extends RuntimeException {
}
