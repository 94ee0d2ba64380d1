/*
 * Robolectric tests for PendingTask's UI and file-picker cases: showing an overflow popup through
 * a menu presenter, answering a picker's channel call from a result intent, and posting a
 * swipe-settle step again on each frame. Channel answers collect in replies, and frames advances
 * the main looper in 17 ms steps.
 */
package app.task

import actionmenu.ActionMenu
import actionmenu.MenuHost
import actionmenu.MenuPresenter
import actionmenu.PopupHelper
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.os.Parcelable
import android.os.UserHandle
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.ToolbarRef
import androidx.fragment.app.X_2
import com.google.android.material.behavior.SwipeDismissBehavior
import drag.DragHelper
import filepicker.FilePickerDelegate
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PendingTaskUiTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val ctx = RuntimeEnvironment.getApplication()
    private val replies = ArrayList<Any?>()
    /**
     * Records a success as its value and an error as a code-message pair, so each case compares
     * one reply.
     */
    private val result = object : MethodChannel.Result {
        override fun success(result: Any?) { replies.add(result) }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies.add(errorCode to errorMessage) }
        override fun notImplemented() {}
    }

    private fun frames(n: Int) = repeat(n) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17)) }

    @Test
    fun overflowPopupShownOnlyAtAttachedAnchorAndProvidersNotifiedUnlessOverflowShows() {
        val attached = View(activity).also { activity.setContentView(it) }
        // Wraps overflow in a MenuPresenter set as the bar's t, links a toolbar holding one X_2
        // through the host, runs the task and checks that the pending show was cleared.
        fun show(anchor: View, popup: PopupHelper, overflow: PopupHelper?): MenuPresenter {
            val bar = ActionMenuView(activity).apply { t = overflow?.let { MenuPresenter(null, null).apply { this.popup = it } } }
            val tb = Toolbar(bar).apply { H.b.add(X_2()) }
            val host = ActionMenuView(activity).apply { u = ToolbarRef(tb) }
            val presenter = MenuPresenter(ActionMenu(MenuHost(host)), anchor).apply { pending = Runnable {} }
            PendingTask(6, popup, presenter).run()
            assertNull(presenter.pending)
            return presenter
        }
        val fresh = PopupHelper(View(activity), attached)
        // With an attached anchor and no overflow, the given helper becomes the popup and shows.
        assertSame(fresh, show(attached, fresh, null).popup)
        assertTrue(fresh.isShowing)
        // When the same, already showing helper is the overflow, it stays the popup.
        assertSame(fresh, show(attached, fresh, fresh).popup)
        assertTrue(fresh.isShowing)
        val detached = View(activity)
        val dropped = PopupHelper(View(activity), detached)
        // A detached anchor gets no popup: popup stays null and nothing shows, even though an
        // overflow helper that is not showing exists.
        val presenter = show(detached, dropped, PopupHelper(View(activity), detached))
        assertNull(presenter.popup)
        assertFalse(dropped.isShowing)
        val logs = ShadowLog.getLogsForTag("X_2")
        // The first and detached calls log under X_2 but the second, whose overflow was showing,
        // does not; the last entry names the detached presenter's menu.
        assertEquals(2, logs.size)
        assertEquals("t(${presenter.menu})", logs[1].msg)
    }

    @Test
    fun pickedFilesReplyAsInfoMapsPathsOrErrors() {
        // Runs one picker case; single() fails unless the delegate answers exactly once.
        fun pick(data: Intent?, type: String = "any", setup: FilePickerDelegate.() -> Unit = {}): Any? {
            replies.clear()
            PendingTask(8, data, FilePickerDelegate(ctx, result).apply { this.type = type; setup() }).run()
            return replies.single()
        }
        fun file(name: String, bytes: ByteArray) = Uri.fromFile(File(ctx.filesDir, name).apply { writeBytes(bytes) })
        // The expected map names the file by its last path segment and puts it in the cache
        // directory, since cacheEnabled defaults to true.
        fun info(uri: Uri, size: Long) = uri.lastPathSegment!!.let {
            mapOf("path" to File(ctx.cacheDir, it).path, "name" to it, "uri" to uri.toString(), "size" to size)
        }
        val a = file("a.txt", ByteArray(3))
        val b = file("b.bin", ByteArray(5))
        val clip = ClipData.newRawUri("", a).apply { addItem(ClipData.Item(b)) }
        assertEquals(listOf(info(a, 3), info(b, 5)), pick(Intent().apply { clipData = clip }))
        assertEquals(listOf(info(b, 5)), pick(Intent().setData(b)))
        // The Bundle is not a uri and is expected to be skipped, which leaves a and b.
        val selected = arrayListOf<Parcelable>(a, Bundle(), b)
        val extras = Bundle().apply { putParcelableArrayList("selectedItems", selected) }
        assertEquals(listOf(info(a, 3), info(b, 5)), pick(Intent().putExtras(extras)))

        val png = File(ctx.filesDir, "wide.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // A 40x20 image with maxWidth 10 is scaled to 10x5, because a_2.d computes the height as
        // 20 * 10 / 40.
        val scaled = (pick(Intent().setData(Uri.fromFile(png)), "image/*") { resizeEnabled = true; maxWidth = 10 } as List<*>).single() as Map<*, *>
        assertEquals(10, BitmapFactory.decodeFile(scaled["path"] as String).width)

        val tree = "content://com.android.externalstorage.documents/tree/primary%3ADocuments%2FSub"
        val volume = StorageVolume("id", File("/storage/emulated/0"), File("/storage/emulated/0"), "", true, false, true, false, false, 0L,
            UserHandle.getUserHandleForUid(0), null, null, Environment.MEDIA_MOUNTED)
        shadowOf(ctx.getSystemService(StorageManager::class.java)).addStorageVolume(volume)
        // The tree id decodes to primary:Documents/Sub, which resolves under the mounted primary
        // volume.
        assertEquals("/storage/emulated/0/Documents/Sub", pick(Intent().setData(Uri.parse(tree)), "dir"))

        val downloads = "content://com.android.providers.downloads.documents/"
        // Queries on this document uri return Reports; Uri.encode turns msf:12 into msf%3A12,
        // which matches this uri.
        shadowOf(ctx.contentResolver).setCursor(Uri.parse("${downloads}tree/msf%3A12/document/msf%3A12"), object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getString(columnIndex: Int) = "Reports"
            override fun close() {}
        })
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is forced to 29 for these cases and restored in finally, so later tests see the
        // real level.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 29)
        try {
            fun pickDir(id: String) = pick(Intent().setData(Uri.parse("${downloads}tree/" + Uri.encode(id))), "dir")
            assertEquals(dir, pickDir("downloads"))
            assertEquals("/x", pickDir("raw:/x"))
            // downloads maps to the public Downloads directory, a raw: id gives its own path, and
            // msf:12 gives that directory joined with the queried name.
            assertEquals("$dir/Reports", pickDir("msf:12"))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }

        val unknown = "unknown_activity" to "Unknown activity error, please fill an issue."
        // A null intent and one with neither data nor clips both answer unknown_activity; a file
        // that does not exist answers unknown_path.
        assertEquals(unknown, pick(null))
        assertEquals(unknown, pick(Intent()))
        assertEquals("unknown_path" to "Failed to retrieve path.", pick(Intent().setData(Uri.fromFile(File(ctx.filesDir, "gone")))))
    }

    @Test
    fun swipeSettlingRepostsEachFrameUntilSettled() {
        // While paused, the choreographer runs animation callbacks only as frames advances the
        // looper, so each post can be counted.
        ShadowChoreographer.setPaused(true)
        val posted = ArrayList<Runnable>()
        val view = object : View(activity) {
            // Records each runnable posted for the next animation frame and still posts it.
            override fun postOnAnimation(action: Runnable) { posted.add(action); super.postOnAnimation(action) }
        }
        activity.setContentView(FrameLayout(activity).apply { addView(view, 10, 10) })
        frames(3)
        val behavior = SwipeDismissBehavior<View>()
        // With behavior.a unset the task must post nothing.
        PendingTask(behavior, view, false).run()
        assertTrue(posted.isEmpty())

        behavior.a = DragHelper(view, 100, 50, 1000)
        val task = PendingTask(behavior, view, false)
        task.run()
        // The first run posts the same task instance for the next frame.
        assertSame(task, posted.single())
        frames(3)
        // Three frames give three more posts; after 51 ms of a 1000 ms settle, the view sits
        // strictly between start and target.
        assertEquals(listOf(task, task, task, task), posted)
        assertTrue(view.left in 1..99 && view.top in 1..49)
        // 100 frames cover 1700 ms, past the 1000 ms duration, so the view reaches 100, 50.
        frames(100)
        assertEquals(100, view.left)
        assertEquals(50, view.top)
        val count = posted.size
        // Once continueSettling returns false the task stops posting itself, so more frames add
        // nothing.
        frames(5)
        assertEquals(count, posted.size)
    }
}
