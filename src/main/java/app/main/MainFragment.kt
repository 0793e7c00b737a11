package app.main

import android.net.Uri
import android.view.View
import core.DebugLog
import core.SystemContext
import importer.LandscapeImportTask
import landscape.LandscapeLoadTask
import logging.Logger
import permissions.PermissionCallback
import rs.lib.mp.RsError
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskBuilder
import rs.lib.mp.task.TaskEvent
import search.LocationSearchResult
import ui.LocationPermissionCallback
import ui.StateController
import util.PermissionUtil
import viewmodel.PermissionDialogState
import viewmodel.WindowTransitionState

class MainFragment {

    class NoopEventListener : EventListener<Any?> {
        override fun onEvent(value: Any?) {}
    }

    class ViewHider(private val view: View) : (Any?) -> Unit {
        override fun invoke(arg1: Any?) {
            view.hideView()
        }

        private fun View.hideView() {
            visibility = View.GONE
        }
    }

    /**
     * The error takes precedence: when it is non-null the splash is shown and the boolean is
     * ignored. A false result alone opens notification settings.
     */
    private inner class ErrorAwareCallback : (Boolean, RsError?) -> Unit {
        override fun invoke(p1: Boolean, p2: RsError?) {
            if (p2 != null) {
                showSplashAction(p2)
                return
            }

            if (!p1) {
                openNotificationSettings()
            }
        }
    }

    private inner class MainInfoApplier : () -> Unit {
        override fun invoke() {
            // This callback can run after the fragment is gone, so the state is checked before win
            // is touched.
            if (isDestroyedOrDetached()) return
            val model = win.model
            val mainInfo = model.locationManager.mainInfo
                ?: error("Required value was null.")
            setMainLocationInfo(mainInfo)
        }
    }

    private object AppUpdateLogger : (RsError?) -> Unit {
        override fun invoke(error: RsError?) {
            Logger.info("testAppUpdate(), callback")
        }
    }

    private class PermissionResultHandler(
        private val request: PermissionDialogState
    ) : PermissionCallback() {
        override fun onRequestPermissionsResult(grantResults: IntArray) {
            // Throws ClassCastException if the request's callback is not a
            // LocationPermissionCallback.
            val dialog = request.callback as LocationPermissionCallback
            // An empty grantResults array counts as denied, so allGranted is only consulted when
            // there is at least one result.
            dialog.onPermissionResult(grantResults.isNotEmpty() && PermissionUtil.allGranted(grantResults))
            dialog.onRequestPermissionsResult(grantResults)
        }
    }

    private inner class LocationSearchFinishRef : (LocationSearchResult) -> Unit {
        override fun invoke(p1: LocationSearchResult) {
            onLocationSearchFinish(p1)
        }
    }

    private inner class OpenActivityRef : (WindowTransitionState) -> Unit {
        override fun invoke(p1: WindowTransitionState) {
            onOpenActivityFromLocationSearch(p1)
        }
    }

    /**
     * Same order as ErrorAwareCallback: an error shows the splash, and a false result alone closes
     * location search.
     */
    private inner class FinishSearchCallback : (Boolean, RsError?) -> Unit {
        override fun invoke(p1: Boolean, p2: RsError?) {
            if (p2 != null) {
                showSplashAction(p2)
                return
            }

            if (!p1) {
                closeLocationSearch()
            }
        }
    }

    private inner class PermissionRequestRef : (PermissionDialogState) -> Unit {
        override fun invoke(p1: PermissionDialogState) {
            onLocationSearchPermissionRequested(p1)
        }
    }

    private class PurgeFinishListener : EventListener<TaskEvent> {
        private fun logTaskFinish(event: TaskEvent) {
            Logger.info("FilePurgeManager.runningFileTasks.finish")
        }

        override fun onEvent(e: TaskEvent) {
            logTaskFinish(e)
        }
    }

    private object PurgeStartLogger : (TaskEvent) -> Unit {
        override fun invoke(task: TaskEvent) {
            DebugLog.debug("FilePurgeManager.runningFileTasks.start")
        }
    }

    private inner class LandscapeImportTaskBuilder(
        private val uri: Uri
    ) : TaskBuilder {
        override fun build(): Task {
            // Each build creates a new task with its own finish listener.
            val task = LandscapeImportTask(uri.toString())
            task.onFinishSignal.add(LandscapeImportListener(task))
            return task
        }

        private inner class LandscapeImportListener(
            private val task: LandscapeImportTask
        ) : EventListener<TaskEvent> {
            override fun onEvent(e: TaskEvent) {
                onImportFinished(e)
            }

            private fun onImportFinished(event: TaskEvent) {
                val landscapeId = task.landscapeId
                // With no landscapeId the error is logged and nothing is loaded or selected.
                if (landscapeId == null) {
                    Logger.error("landscape import error")
                    return
                }

                // Checked after the id, so a cancelled import that has an id is dropped without
                // the error log.
                if (task.isCancelled()) return
                if (isDestroyedOrDetached()) return

                // Cancel the previous import that is still running
                val importTask = importTask
                if (importTask != null && importTask.isRunning) {
                    importTask.cancel()
                }

                Logger.infoWithTag("MainFragment", "importing landscape finished - $landscapeId")

                val landscapeContext = win.engine.stage.landscapeView.context
                val landscape = LandscapeLoadTask(landscapeContext, landscapeId)
                setImportedLandscape(landscape)
                landscape.writeLock = false
                win.engine.taskQueue.add(landscape, true)

                // Selection is posted to the main thread, so SelectLandscapeTask checks the
                // fragment state again when it runs.
                SystemContext.get()
                    .mainThread
                    .post(SelectLandscapeTask(landscapeId))
            }

            private inner class SelectLandscapeTask(
                private val landscapeId: String
            ) : () -> Unit {
                override fun invoke() {
                    if (isDestroyedOrDetached()) return
                    val model = win.model
                    model.locationManager.mainSelectLandscape(landscapeId)
                }
            }
        }
    }

    private inner class ResolvedIdUpdater(
        private val landscapeId: String?
    ) : () -> Unit {
        override fun invoke() {
            if (isDestroyedOrDetached()) return
            val model = win.model
            // Skips select when the id already matches the resolved main id; a null id matches a
            // null mainResolvedId.
            if (model.locationManager.mainResolvedId == landscapeId) return
            backStackController.select(landscapeId)
        }
    }

    private inner class ReloadLandscapeAction(
        private val uri: Uri
    ) : (TaskEvent) -> Unit {
        override fun invoke(task: TaskEvent) {
            // Progress is hidden before the state check, so it is dismissed even when the
            // landscape is not applied.
            hideProgress()
            if (isDestroyedOrDetached()) return
            val landscape = resolveLandscape(uri)
            applyLandscape(landscape, true)
        }
    }

    private inner class RefreshAction : () -> Unit {
        override fun invoke() {
            if (isDestroyedOrDetached()) return
            refresh()
        }
    }

    private object NoopStateConsumer : (StateController.State) -> Unit {
        override fun invoke(p1: StateController.State) {}
    }

    private object NoopStateConsumerAlt : (StateController.State) -> Unit {
        override fun invoke(p1: StateController.State) {}
    }
}
