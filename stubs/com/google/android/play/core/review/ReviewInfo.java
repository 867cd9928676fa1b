// Stand-in for Play In-App Review's ReviewInfo (type only).
package com.google.android.play.core.review;

public class ReviewInfo {
}
