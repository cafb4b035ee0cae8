/*
 * Stand-in for the Facebook SDK's Sharer: the result a finished share gives.
 */
package com.facebook.share;

public interface Sharer {

    final class Result {
    }
}
