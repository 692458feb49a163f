/*
 * Shows popup notifications stacked above the bottom of the game GUI, at most four at a time, and
 * holds any extra ones in a queue. All instances share the companion's slot array, queue and
 * active counter. show() builds this instance's window once, fills in its text, button and colour,
 * then either restarts its countdown, queues it, or places it in the first free slot. A button
 * press, a tap on the body or the timer running out calls close(), which reports a response code
 * to the activity. It then calls hide(), which frees the slot, shifts later notifications down,
 * promotes a queued one and moves every shown window to its new offset.
 */
package com.fentatix.game.custom.main.popupnotification

import android.content.Context
import android.os.Build
import android.os.CountDownTimer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import com.fentatix.game.R
import com.fentatix.game.custom.util.Utils
import com.nvidia.devtech.NvEventQueueActivity
import java.util.LinkedList
import com.fentatix.game.databinding.PopupNotificationBinding
import androidx.viewbinding.ViewBindings

class PopupNotification(val activity: NvEventQueueActivity) {
    /**
     * Size of the shared slot array, so it is the number of notifications shown at once.
     */
    val MAX_NOTIFICATIONS = 4
    private var window: PopupWindow? = null
    private var mId = -1
    private var binding: PopupNotificationBinding? = null
    private var mTimer: CountDownTimer? = null
    /**
     * Timer length in milliseconds; -1 means no countdown and no automatic close.
     */
    private var mDuration = -1

    // type: 0 = button pressed, 1 = notification tapped, 2 = timed out
    private fun close(id: Int, type: Int) {
        // Cancelling first stops a pending timer from calling close a second time after a manual
        // close.
        mTimer?.cancel()
        activity.sendPopupNotifyResponse(id, type)
        hide()
    }

    private fun getYPosForNotification(position: Int): Int {
        // Each slot moves up by one 37sdp window height plus a 10sdp gap, counted from a 10sdp
        // bottom margin. Slot 0 gives 10sdp, and slot 2 gives 2×37 + 3×10 = 104sdp.
        return position * activity.resources.getDimensionPixelSize(R.dimen._37sdp) + (position + 1) * activity.resources.getDimensionPixelSize(R.dimen._10sdp)
    }

    private fun getFirstFreeSlot(): Int {
        // Needs the shared array that show() creates; returns -1 when all four slots are taken.
        for (i in mNotifications!!.indices) {
            if (mNotifications!![i] == null) {
                return i
            }
        }
        return -1
    }

    fun show(id: Int, type: Int, duration: Int, text: String, buttonText: String) {
        // The shared slot array and queue are created on the first show() of any instance.
        if (mNotifications == null) {
            mQueuedNotifications = LinkedList()
            mNotifications = arrayOfNulls(MAX_NOTIFICATIONS)
            for (i in 0 until MAX_NOTIFICATIONS) {
                mNotifications!![i] = null
            }
        }
        // The view and window are built once per instance, and later calls only refresh their
        // contents.
        if (window == null && binding == null) {
            val inflater =
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogView = inflater.inflate(R.layout.popup_notification, null, false)
            val button = ViewBindings.findChildViewById(dialogView, R.id.button) as Button?
                ?: throw NullPointerException("Missing required view with ID: " + dialogView.resources.getResourceName(R.id.button))
            val progress = ViewBindings.findChildViewById(dialogView, R.id.progress) as ProgressBar?
                ?: throw NullPointerException("Missing required view with ID: " + dialogView.resources.getResourceName(R.id.progress))
            val statusView = ViewBindings.findChildViewById(dialogView, R.id.statusView) as View?
                ?: throw NullPointerException("Missing required view with ID: " + dialogView.resources.getResourceName(R.id.statusView))
            val textView = ViewBindings.findChildViewById(dialogView, R.id.text) as TextView?
                ?: throw NullPointerException("Missing required view with ID: " + dialogView.resources.getResourceName(R.id.text))
            binding = PopupNotificationBinding(
                dialogView as LinearLayout,
                button,
                progress,
                statusView,
                textView
            )
            // The window height is the same 37sdp used as the step in getYPosForNotification, so
            // stacked windows do not overlap.
            window = PopupWindow(
                binding!!.root,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                activity.resources.getDimensionPixelSize(R.dimen._37sdp),
                true
            )
            window!!.animationStyle = R.style.PopupWindowAnimationNotification
            window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        mId = id
        mDuration = duration
        if (mDuration != -1) {
            // Max and value both start at the duration, so the bar starts full and startCountdown
            // counts down from it.
            binding!!.progress.max = mDuration
            binding!!.progress.progress = mDuration
        }
        binding!!.text.text = text
        if (buttonText.isEmpty()) {
            binding!!.button.visibility = View.GONE
        } else {
            binding!!.button.visibility = View.VISIBLE
            binding!!.button.text = buttonText
        }
        // The type is matched against enum ordinals: 0 orange, 1 red, 2 green. Any other value
        // leaves the previous background in place.
        if (type == NotificationTypes.TYPE_ORANGE.ordinal) {
            binding!!.statusView.setBackgroundResource(R.drawable.popupnotify_status_background_orange)
        } else if (type == NotificationTypes.TYPE_RED.ordinal) {
            binding!!.statusView.setBackgroundResource(R.drawable.popupnotify_status_background_red)
        } else if (type == NotificationTypes.TYPE_GREEN.ordinal) {
            binding!!.statusView.setBackgroundResource(R.drawable.popupnotify_status_background_green)
        }
        // Play the tap animation, then report how the notification was closed
        binding!!.button.setOnClickListener { view ->
            Utils.loadAnimation(view) { close(id, 0) }
        }
        binding!!.root.setOnClickListener { view ->
            Utils.loadAnimation(view) { close(id, 1) }
        }
        window!!.isTouchable = true
        // Not focusable, so the popup does not take input focus from the game, though it still
        // takes touches.
        window!!.isFocusable = false
        window!!.isOutsideTouchable = false
        // A re-show of an instance already in a slot or in the queue keeps its place and count.
        if (mQueuedNotifications!!.contains(this)) return
        if (mNotifications!!.contains(this)) return startCountdown()
        // Queued notifications are counted as well, and each one is decremented again in hide().
        mActiveNotifications++
        val position = getFirstFreeSlot()
        if (position == -1) {
            // push adds at the head of the queue and hide() promotes from the head, so the most
            // recently queued notification is shown first.
            mQueuedNotifications!!.push(this)
            return
        }
        // The countdown starts on the first layout pass of the progress bar, and the listener
        // removes itself so it runs only once.
        binding!!.progress.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                binding!!.progress.viewTreeObserver.removeOnGlobalLayoutListener(this)
                startCountdown()
            }
        })
        val yOffset = getYPosForNotification(position)
        // The slot is taken before the window is shown, so a later show() finds this instance
        // already placed.
        mNotifications!![position] = this
        window!!.showAtLocation(activity.getGUILayout(), Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, yOffset)
    }

    fun startCountdown() {
        if (mTimer != null) {
            mTimer!!.cancel()
            mTimer = null
        }
        if (mDuration != -1) {
            // The timer length is the bar's current value, not mDuration, so a restart from a
            // re-show resumes from where the bar stood. Ticks come every 100 ms.
            mTimer = object : CountDownTimer(binding!!.progress.progress.toLong(), 100) {
                override fun onFinish() {
                    // Empties the bar, then reports close type 2 for a timeout.
                    binding!!.progress.progress = 0
                    close(mId, 2)
                }

                override fun onTick(millis: Long) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The animated setProgress overload exists only on API 24 and up, and
                        // older versions set the value without animation.
                        binding!!.progress.setProgress(millis.toInt(), true)
                    } else {
                        binding!!.progress.progress = millis.toInt()
                    }
                }
            }
            mTimer!!.start()
        }
    }

    fun hide() {
        window?.dismiss()
        var position = -1
        // Finds and clears this instance's slot; if it is not in a slot, position stays -1 and
        // nothing shifts.
        for (i in mNotifications!!.indices) {
            if (mNotifications!![i] == this) {
                position = i
                mNotifications!![i] = null
                break
            }
        }
        if (position != -1) {
            var j = position
            // Shifts every later notification down one slot, so slots stay packed from index 0.
            while (j < mNotifications!!.size - 1) {
                mNotifications!![j] = mNotifications!![j + 1]
                j++
            }
            mNotifications!![mNotifications!!.size - 1] = null
            if (mQueuedNotifications!!.size > 0) {
                // The queue is only filled when all slots were taken, so after one removal the
                // last slot is the free one.
                mNotifications!![mNotifications!!.size - 1] = mQueuedNotifications!!.first
                mQueuedNotifications!!.removeFirst()
                val nextNotification = mNotifications!![mNotifications!!.size - 1]
                nextNotification!!.window!!.showAtLocation(
                    nextNotification.activity.getGUILayout(),
                    Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
                    0,
                    nextNotification.getYPosForNotification(mNotifications!!.size - 1)
                )
                nextNotification.startCountdown()
            }
        }
        for (i in mNotifications!!.indices) {
            val n = mNotifications!![i]
            if (n != null) {
                // Moves each shown window to its slot's offset; width and height of -1 keep the
                // current size.
                n.window!!.update(0, getYPosForNotification(i), -1, -1)
            }
        }
        // Runs even when the instance was found in no slot.
        mActiveNotifications--
    }

    enum class NotificationTypes {
        TYPE_ORANGE, TYPE_RED, TYPE_GREEN
    }

    companion object {
        var mActiveNotifications = 0
        var mNotifications: Array<PopupNotification?>? = null
        var mQueuedNotifications: LinkedList<PopupNotification?>? = null
        var mHiddenAll = false

        @JvmStatic
        fun newInstance(activity: NvEventQueueActivity): PopupNotification {
            return PopupNotification(activity)
        }
    }
}
