// Stand-in for Facebook's FacebookException: a failed Facebook call (the stand-in's shares never fail).
package com.facebook;

public class FacebookException extends RuntimeException {
}
