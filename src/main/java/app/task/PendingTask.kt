/*
 * Runs one of several deferred actions inside a single Runnable, picking the action from the
 * integer kind and reading its inputs from the untyped payload and extra slots. A caller builds
 * the task with the kind and the two objects that branch expects, then hands it to whatever runs
 * Runnables. run() casts the slots to the types of the chosen branch, so a mismatched kind and
 * object pair fails with ClassCastException only when the task runs. The actions cover these
 * areas: font and value delivery, work scheduling and constraint tracking, wake-lock release,
 * loader results, the overflow popup, job completion, file-picker results, view settling and
 * resuming a coroutine from a future.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package app.task

import logger.TaskLogger

import work.PathUtils

import model.WorkSpec

import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Parcelable
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import android.util.Log
import android.view.View

import androidx.appcompat.widget.ActionMenuView
import androidx.fragment.app.X_2

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.material.behavior.SwipeDismissBehavior

import java.io.File
import java.lang.reflect.Method
import java.util.concurrent.ExecutionException

import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.Job

import fonts.FontHolder
import executor.WakeLock
import loader.LoadTask
import loader.LoadStatus
import actionmenu.MenuPresenter
import actionmenu.PopupHelper
import filepicker.FilePickerDelegate
import filepicker.FileInfo
import drag.DragHelper
import future.FutureWork
import concurrent.FutureUtils
import scheduler.Scheduler
import foreground.ConstraintTask
import constraints.Jobs
import android.support.v4.media.session.a_2

/**
 * All three fields are fixed at construction and only read by run(). The meaning of payload and
 * extra depends on kind; for example, kind 5 expects the load result in payload and the LoadTask
 * in extra.
 */
class PendingTask(
    @JvmField val kind: Int,
    @JvmField val payload: Any?,
    @JvmField val extra: Any?,
) : Runnable {

    /**
     * Takes its arguments in reverse order and ignores the flag, which exists only to give this
     * constructor a signature distinct from the primary one.
     */
    constructor(extra: Any?, payload: Any?, kind: Int, unused: Boolean) :
        this(kind, payload, extra)

    /**
     * Kind 10 has no case of its own, so it reaches the else branch, which treats payload as the
     * future and extra as the continuation.
     */
    constructor(future: FutureWork, continuation: CancellableContinuationImpl<*>) :
        this(10, future, continuation)

    /**
     * Stores the view as payload and the behavior as extra for kind 9; the flag only separates
     * this signature from the others.
     */
    constructor(behavior: SwipeDismissBehavior<*>?, view: View?, unused: Boolean) :
        this(9, view, behavior)

    /**
     * Each branch casts payload and extra itself; kinds 0 to 9 have their own cases, and every
     * other value, including 10, goes to the future branch.
     */
    override fun run() {
        when (kind) {
            0 -> { // Deliver the retrieved typeface to the callback
                val fontHolder = payload as FontHolder
                // If the holder has no callback, the typeface is dropped and nothing else happens.
                fontHolder.callback?.onFontRetrieved(extra as Typeface)
            }
            1 -> { // Hand the value to the consumer
                val consumer = payload as ValueConsumer
                consumer.accept(extra)
            }
            2 -> { // Schedule the work spec
                val workSpec = payload as WorkSpec
                // The log entry is written before the spec is handed to the scheduler's backend,
                // so it appears even if enqueue throws.
                TaskLogger.getInstance()
                    .info(Scheduler.TAG, "Scheduling work ${workSpec.id}")
                (extra as Scheduler).backend.enqueue(workSpec)
            }
            3 -> { // Start tracking the constraints of the running work spec
                val tracker = extra as ConstraintTask
                // payload carries only the spec id; the full spec is read from the processor's
                // work record.
                val processor = tracker.owner.processor
                val workSpecId = payload as String
                // The processor lock is released before the tracker lock is taken, so the two are
                // never held together; a work record removed in between leaves workSpec null and
                // nothing is tracked.
                val workSpec = synchronized(processor.lock) {
                    processor.getWorkRecord(workSpecId)?.workSpec
                }
                // Only a spec that exists and reports isEligible() gets tracked; otherwise the
                // task ends without touching the tracker.
                if (workSpec != null && workSpec.isEligible()) {
                    synchronized(tracker.lock) {
                        // Both maps use the same a_2.n(workSpec) key, so a spec and its listening
                        // job are always added as a pair under the tracker lock.
                        tracker.workSpecs.put(a_2.n(workSpec), workSpec)
                        // The Job returned by Jobs.listen is kept under the same key as the spec,
                        // so later code can find the listener for a spec by that key.
                        val job: Job = Jobs.listen(
                            tracker.constraintsTracker,
                            workSpec,
                            tracker.taskExecutor.dispatcher,
                            tracker
                        )
                        tracker.trackedJobs.put(a_2.n(workSpec), job)
                    }
                }
            }
            4 -> { // Run the action, then release the lock holder
                // The finally block releases the wake lock even when the action throws; the
                // exception still propagates after the release.
                try {
                    (extra as Runnable).run()
                } finally {
                    val lockHolder = payload as WakeLock
                    synchronized(lockHolder.monitor) {
                        lockHolder.release()
                    }
                }
            }
            5 -> { // Deliver the load result
                val task = extra as LoadTask
                val result = payload
                // The cancelled flag is read at delivery time, so a cancel that arrives after
                // loading ends but before this task runs still routes the result to
                // dispatchOnCancelled.
                if (task.cancelled.get()) {
                    task.loader.dispatchOnCancelled(task, result)
                } else {
                    task.loader.dispatchOnLoadComplete(task, result)
                }
                // Set after either dispatch, so the loader callbacks run while the task still
                // holds its earlier status.
                task.status = LoadStatus.FINISHED
            }
            6 -> { // Show the overflow popup
                val presenter = extra as MenuPresenter
                val menu = presenter.menu
                // Each step of this chain may be missing; any null skips the menu step and
                // continues with the popup step below.
                if (menu != null) {
                    val host = menu.host
                    if (host != null) {
                        val toolbarRef = (host.view as ActionMenuView).u
                        if (toolbarRef != null) {
                            val toolbar = toolbarRef.toolbar
                            val overflowPresenter = toolbar.b.t
                            val overflowPopup = overflowPresenter?.popup
                            // The menu is passed to each entry of toolbar.H.b only when the
                            // toolbar has no overflow popup, or that popup is not showing.
                            if (overflowPresenter == null || overflowPopup == null || !overflowPopup.isShowing) {
                                for (provider in toolbar.H.b) {
                                    (provider as X_2).a.t(menu)
                                }
                            }
                        }
                    }
                }
                val anchor = presenter.anchor
                // The popup is shown only while the anchor is attached to a window (non-null
                // token); a detached anchor skips showing, but pending is still cleared.
                if (anchor != null && anchor.windowToken != null) {
                    val popup = payload as PopupHelper
                    // A popup that is already showing is only recorded; otherwise it is shown and
                    // recorded only if it has an anchor view.
                    if (popup.isShowing) {
                        presenter.popup = popup
                    } else if (popup.anchorView != null) {
                        popup.show(0, 0, false, false)
                        presenter.popup = popup
                    }
                }
                // Cleared on every path, so the presenter never keeps a reference to this finished
                // task.
                presenter.pending = null
            }
            7 -> { // Finish the scheduled job
                val jobService = payload as JobInfoSchedulerService
                // Passing false to jobFinished tells the JobScheduler not to reschedule the job.
                jobService.jobFinished(extra as JobParameters?, false)
            }
            8 -> { // Handle the data returned by the file picker
                val delegate = extra as FilePickerDelegate
                // The result is read in a fixed order: clip data for multiple picks, then a single
                // data URI, then a "selectedItems" extra; a null intent, or one with none of
                // these, gets the unknown_activity error.
                val data = payload as Intent?
                if (data != null) {
                    var tmpFile: FileInfo?
                    val files: ArrayList<FileInfo?> = ArrayList<FileInfo?>()
                    val baseContext = delegate.context
                    val clipData = data.getClipData()
                    if (clipData != null) {
                        // Handle multiple-selected files
                        run {
                            var i = 0
                            val n = clipData.getItemCount()
                            while (i < n) {
                                var uri = clipData.getItemAt(i).getUri()
                                if (delegate.type == "image/*"
                                    && delegate.resizeEnabled && delegate.maxWidth > 0
                                ) {
                                    uri = a_2.d(
                                        uri,
                                        delegate.maxWidth,
                                        baseContext.getApplicationContext()
                                    )
                                }
                                // Items for which a_2.D returns null are skipped, so files can be
                                // shorter than the item count while i keeps counting every item in
                                // the log.
                                tmpFile = a_2.D(baseContext, uri, delegate.cacheEnabled)
                                if (tmpFile != null) {
                                    files.add(tmpFile)
                                    Log.d("FilePickerDelegate", "[MultiFilePick] File #$i - URI: ${uri.getPath()}")
                                }
                                i++
                            }
                        }
                        // Replies with the list even when it is empty; this branch never sends an
                        // error.
                        delegate.reply(files)
                    } else if (data.data != null) {
                        // Handle a single selected file or directory
                        var uri = data.data
                        if (delegate.type == "image/*"
                            && delegate.resizeEnabled && delegate.maxWidth > 0
                        ) {
                            uri = a_2.d(
                                uri,
                                delegate.maxWidth, baseContext.getApplicationContext()
                            )
                        }
                        // The "dir" type turns the picked tree URI into a directory path; any
                        // other type is treated as a single file to cache.
                        if (delegate.type!! == "dir") {
                            val directoryPath: String?
                            val docUri = DocumentsContract.buildDocumentUriUsingTree(
                                uri, DocumentsContract.getTreeDocumentId(uri)
                            )
                            Log.d("FilePickerDelegate", "[SingleFilePick] File URI:" + docUri.toString())

                            // If is downloads documents provider, and build before android 11
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && "com.android.providers.downloads.documents" == docUri.getAuthority()) {
                                // Before Android 11, Downloads provider ids are mapped directly:
                                // "downloads" gives the public Downloads folder, msd: or msf: ids
                                // join that folder with a_2.s, and raw: ids carry the path after
                                // the colon.
                                val id = DocumentsContract.getDocumentId(docUri)
                                val downloadDirectory = Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOWNLOADS
                                )
                                    .getPath()
                                if (id == "downloads") {
                                    directoryPath = downloadDirectory
                                } else if (id.matches("^ms[df]\\:.*".toRegex())) {
                                    directoryPath = PathUtils.join(
                                        downloadDirectory,
                                        "/",
                                        a_2.s(baseContext, docUri)
                                    )
                                } else if (id.startsWith("raw:")) {
                                    // Only the text between the first and second colon is kept;
                                    // for example, "raw:/storage/x.txt" gives "/storage/x.txt".
                                    directoryPath = id.split(":".toRegex()).toTypedArray()[1]
                                } else {
                                    // Any other Downloads id leaves the path null, which produces
                                    // the unknown_path error below.
                                    directoryPath = null
                                }
                            } else {
                                // Otherwise resolve the path through the matching storage volume
                                val pathSegments =
                                    DocumentsContract.getTreeDocumentId(docUri).split(
                                        ":".toRegex()
                                    )
                                        .toTypedArray()
                                // The tree id has the form volume:relative; for example,
                                // "primary:Music" gives the type "primary" and the relative part
                                // "Music".
                                val type = if (pathSegments.size > 0) pathSegments[0] else null
                                var startsPath: String? = null

                                // The storage volumes are looked up through reflection
                                try {
                                    // The whole reflective lookup sits in one try block; any
                                    // failure, such as a missing method, leaves startsPath null.
                                    val storageManager: StorageManager =
                                        baseContext.getSystemService(Context.STORAGE_SERVICE) as StorageManager

                                    val storageVolumeClazz: Class<*> =
                                        Class.forName("android.os.storage.StorageVolume")
                                    val getVolumeList: Method = storageManager.javaClass.getMethod("getVolumeList")
                                    val getUuid: Method = storageVolumeClazz.getMethod("getUuid")
                                    val isPrimary: Method = storageVolumeClazz.getMethod("isPrimary")
                                    val result: Any? = getVolumeList.invoke(storageManager)

                                    if (result != null) {
                                        val length: Int = java.lang.reflect.Array.getLength(result)
                                        // The first match ends the scan: either the primary volume
                                        // when the type is "primary", or a volume whose uuid
                                        // equals the type.
                                        for (i in 0 until length) {
                                            val storageVolumeElement: Any? = java.lang.reflect.Array.get(result, i)
                                            val uuid: String? = getUuid.invoke(storageVolumeElement) as String?
                                            val primary: Boolean? = isPrimary.invoke(storageVolumeElement) as Boolean?
                                            if (primary == true && "primary" == type) {
                                                startsPath =
                                                    a_2.q(storageVolumeClazz, storageVolumeElement)
                                                break
                                            }
                                            if (uuid != null) {
                                                if (uuid == type) {
                                                    startsPath =
                                                        a_2.q(storageVolumeClazz, storageVolumeElement)
                                                    break
                                                }
                                            }
                                        }
                                    }
                                } catch (ignored: Exception) {
                                    // ignore any failure here
                                    startsPath = null
                                }

                                // If no volume matched, the result is the bare separator, and the
                                // relative part is not appended.
                                if (startsPath == null) {
                                    startsPath = File.separator
                                } else {
                                    // For example, a start path of "/mnt/vol/" becomes "/mnt/vol"
                                    // before the relative part is added.
                                    if (startsPath.endsWith(File.separator)) {
                                        // Remove trailing slash if present.
                                        startsPath = startsPath.substring(0, startsPath.length - 1)
                                    }
                                    val treeSegments =
                                        DocumentsContract.getTreeDocumentId(docUri).split(
                                            ":".toRegex()
                                        )
                                            .toTypedArray()
                                    // Kotlin's regex split keeps trailing empty strings, so
                                    // "primary:" gives an empty relative part, which leaves the
                                    // start path unchanged.
                                    var relative: String? =
                                        if (treeSegments.size < 2) null else treeSegments[1]

                                    if (relative == null) {
                                        relative = File.separator
                                    }
                                    if (relative.endsWith(File.separator)) {
                                        // Remove trailing slash if present.
                                        relative = relative.substring(0, relative.length - 1)
                                    }
                                    // For example, start "/mnt/vol" with relative "Music/Rock" is
                                    // joined with a separator into "/mnt/vol/Music/Rock".
                                    if (relative.length > 0) {
                                        if (relative.startsWith(File.separator)) {
                                            // Already starts with a separator, append it directly.
                                            startsPath = PathUtils.combine(startsPath, relative)
                                        } else {
                                            // Otherwise put a separator between both parts.
                                            startsPath = PathUtils.join(startsPath, File.separator, relative)
                                        }
                                    }
                                }
                                directoryPath = startsPath
                            }

                            // Every directory case ends here with exactly one reply, either the
                            // path or an unknown_path error.
                            if (directoryPath != null) {
                                delegate.reply(directoryPath)
                            } else {
                                delegate.replyError("unknown_path", "Failed to retrieve directory path.")
                            }
                        } else {
                            // Get cached file
                            tmpFile = a_2.D(baseContext, uri, delegate.cacheEnabled)
                            // Unlike the multi-select branch, an empty result here is reported as
                            // an unknown_path error instead of an empty list.
                            if (tmpFile != null) {
                                files.add(tmpFile)
                            }
                            if (files.isNotEmpty()) {
                                Log.d("FilePickerDelegate", "File path:" + files.toString())
                                delegate.reply(files)
                            } else {
                                delegate.replyError("unknown_path", "Failed to retrieve path.")
                            }
                        }
                    } else if (data.getExtras() != null) {
                        val bundle = data.getExtras()!!
                        if (bundle.keySet().contains("selectedItems")) {
                            // From API 33 the list is read through a_2.d; older versions use the
                            // deprecated untyped getParcelableArrayList.
                            val fileUris: ArrayList<*>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                                io.flutter.plugins.imagepicker.a_2.d(bundle)
                            else bundle.getParcelableArrayList<Parcelable>("selectedItems")
                            if (fileUris != null) {
                                var i = 0
                                for (fileUri in fileUris) {
                                    // Entries that are not Uri instances are skipped, but i still
                                    // advances, so logged indexes match positions in the bundle
                                    // list.
                                    if (fileUri is Uri) {
                                        tmpFile = a_2.D(baseContext, fileUri, delegate.cacheEnabled)
                                        if (tmpFile != null) {
                                            files.add(tmpFile)
                                            Log.d(
                                                "FilePickerDelegate",
                                                "[MultiFilePick] File #$i - URI: ${fileUri.getPath()}"
                                            )
                                        }
                                    }
                                    i++
                                }
                            }
                            // Replies even when the list was missing or every entry was skipped,
                            // which sends an empty list.
                            delegate.reply(files)
                        } else {
                            delegate.replyError("unknown_path", "Failed to retrieve path from bundle.")
                        }
                    } else {
                        delegate.replyError("unknown_activity", "Unknown activity error, please fill an issue.")
                    }
                } else {
                    delegate.replyError("unknown_activity", "Unknown activity error, please fill an issue.")
                }
            }
            9 -> { // Keep settling the view while the drag helper is still moving it
                val viewDragHelper: DragHelper? = (extra as SwipeDismissBehavior<*>).a

                // The task reposts itself for each animation frame while continueSettling()
                // returns true; it stops once that returns false or the behavior has no helper.
                if (viewDragHelper != null && viewDragHelper.continueSettling()) {
                    (payload as View).postOnAnimation(this)
                }
            }
            else -> { // Resume the continuation with the outcome of the future
                val future = payload as FutureWork
                @Suppress("UNCHECKED_CAST")
                val continuation = extra as CancellableContinuationImpl<Any?>

                // A cancelled future cancels the continuation without reading a value.
                if (future.isCancelled()) {
                    continuation.cancel()
                } else {
                    try {
                        // An ExecutionException is unwrapped so the continuation fails with the
                        // original cause; other exceptions from getValue propagate out of run().
                        continuation.resumeWith(Result.success(FutureUtils.getValue(future)))
                    } catch (e: ExecutionException) {
                        val cause: Throwable = e.cause!!
                        continuation.resumeWith(Result.failure(cause))
                    }
                }
            }
        }
    }
}
