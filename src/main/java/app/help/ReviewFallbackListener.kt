package app.help

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.prirotor.app.app.MainActivity
import app.callbacks2.ToolbarFragment

/**
 * The rate-app step of the help and about screens: when the review flow can't be had, the store
 * page opens.
 */
class ReviewFallbackListener(
    private val activity: MainActivity,
    private val fragment: ToolbarFragment<*, *>
) : OnCompleteListener<ReviewInfo> {
    override fun onComplete(task: Task<ReviewInfo>) {
        if (!task.isSuccessful) {
            val intent = Intent(
                "android.intent.action.VIEW",
                Uri.parse("https://play.google.com/store/apps/details?id=${fragment.getMainActivity()?.packageName}")
            )
            activity.startActivity(intent)
        }
    }
}
