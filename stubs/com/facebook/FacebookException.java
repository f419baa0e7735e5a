// Stand-in for Facebook's FacebookException (not served).
package com.facebook;

public class FacebookException extends RuntimeException {
}
