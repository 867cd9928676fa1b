// Stand-in for Play In-App Review's ReviewManager (obfuscated a_2): a() = requestReviewFlow, b() = launchReviewFlow; both succeed at once.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class a_2 {
    public static int launchCount;

    public Task<ReviewInfo> a() {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> b(Activity activity, ReviewInfo reviewInfo) {
        launchCount++;
        return Tasks.forResult(null);
    }
}
