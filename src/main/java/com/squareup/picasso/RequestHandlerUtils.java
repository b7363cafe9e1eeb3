/*
 * Declares a public class with no members.
 */
package com.squareup.picasso;

public class RequestHandlerUtils {
}
