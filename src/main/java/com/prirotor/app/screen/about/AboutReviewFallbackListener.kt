package com.prirotor.app.screen.about

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.prirotor.app.app.MainActivity

/**
 * The about screen's rate step (kind 5 of the excluded R8 merge app/navigation/CallbackDispatcher):
 * when the review flow can't be had, the store page opens.
 */
class AboutReviewFallbackListener(
    private val activity: MainActivity,
    private val fragment: AboutFragment
) : OnCompleteListener<ReviewInfo> {
    override fun onComplete(task: Task<ReviewInfo>) {
        // The store page opens only when the task failed; a successful task does nothing here.
        if (!task.isSuccessful) {
            val intent = Intent(
                "android.intent.action.VIEW",
                Uri.parse("https://play.google.com/store/apps/details?id=${fragment.getMainActivity()?.packageName}")
            )
            activity.startActivity(intent)
        }
    }
}
