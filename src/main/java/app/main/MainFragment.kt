/*
 * Hosts the app's main window inside a fragment. onCreateView builds the controllers, registers
 * activity-result listeners by request code, creates the MainWindow and starts its load task. When
 * the window reports ready, afterAppReady sets appReady and replays whatever arrived before that:
 * a stored intent, activity result and alarm. Native activities, dialogs and popups bump
 * childWindowCount when they open and lower it when they close, and onPause and onResume only
 * pause or resume the window while that count is zero. Startup errors return from onCreateView
 * before win exists, so later lifecycle callbacks check win.isInitialized and appReady before
 * touching it.
 */
package app.main

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.UiModeManager
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.speech.RecognizerIntent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.android.deskclock.YoAlarmInitReceiver

import kotlin.random.Random

import alarm.Alarm
import camera.CameraFiles
import camera.CameraIntents
import checks.Assert
import chrono.TimeUtil
import chrono.Timer
import compat.PermissionCallback
import compat.StorageAccess
import content.ContentLandscape
import content.ContentLandscapeDetector
import core.AppFlags
import core.DebugLog
import core.MpLog
import core.RsRunnable
import core.SystemContext
import core.Threads
import device.DeviceInfo
import dialog.EditionConflictDialog
import dialog.FiveStarDialogController
import dialog.LoadErrorDialog
import droid.AndroidLog
import droid.AndroidPlatform
import droid.DeviceProfile
import droid.InAppReviewController
import editor.EditorScreen
import files.FilePermissions
import guide.AndroidGuideController
import guide.NewLandscapesGuide
import guidemodel.Guide
import help.HelpController
import host.BackgroundLocationGuide
import host.Host
import hostui.ActivityResultController
import hostui.BackHandlingFragment
import hostui.StorageFolderPicker
import hostui.StoragePurpose
import i18n.Translator
import importer.LandscapeImportTask
import landscape.LandscapeLoadTask
import landscapeedit.EditLandscapeIntents
import loading.LoadTask
import locationsearch.LocationSearchResult
import logging.Logger
import migration.StorageMigrationTask
import notification.OngoingNotificationSettings
import ongoing.OngoingNotificationController
import organizer.OrganizerFragment
import permission.PermissionUiController
import perms.LocationPermissions
import photo.PhotoPicker
import platform.BundleUtil
import platform.EdgeToEdge
import platform.RsAndroidUtil
import platform.SpeechRecognition
import platform.ToastUtil
import popup.PopupController
import radarui.RadarFragment
import registry.FragmentRegistry
import render.FpsViewController
import reporting.Analytics
import reporting.CrashReporter
import sale.SaleLauncher
import searchanim.SearchAnimations
import searchevent.OpenActivityRequest
import searchevent.PermissionRequest
import searchevent.ToastEvent
import splash.SplashHideAnimation
import ui.LocationPermissionCallback
import ui.StateController
import util.PermissionUtil
import viewmodel.PermissionDialogState
import viewmodel.WindowTransitionState
import weatherreport.ReportWeatherDialog
import window.LandscapeWizard

import rs.lib.mp.RsError
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.event.ValueEvent
import rs.lib.mp.file.FileTasks
import rs.lib.mp.file.FileTypes
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskBuilder
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.task.ThreadTask
import rs.lib.mp.task.WaitTask

import ru.vadj.mod

import yo.activity.YoActivityInputException
import yo.app.R
import yo.app.view.ads.ExitAdController
import yo.host.service.OngoingNotificationService
import yo.host.ui.alarm.AlarmListActivity
import yo.host.ui.landscape.LandscapeOrganizerFragment
import yo.host.ui.options.SettingsActivity
import yo.host.ui.options.WeatherSettingsActivity
import yo.host.worker.RuConfigDownloadWorker
import yo.lib.mp.model.Edition
import yo.lib.mp.model.LicenseManager
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.YoModelHelper
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.landscape.saf.LandscapeStorage
import yo.lib.mp.model.landscapeStorage
import yo.lib.mp.model.location.Location
import yo.lib.mp.model.location.LocationDelta
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.location.geo.GeoLocationInfo
import yo.lib.mp.model.options.DebugOptions
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.options.GeneralSettings
import yo.lib.mp.model.options.UiOptions
import yo.lib.mp.model.options.UserWeatherOptions
import yo.lib.mp.model.server.YoServer
import yo.lib.mp.model.storage.YoStorage
import yo.lib.mp.model.weather.MomentWeather
import yo.lib.mp.model.weather.UserWeather
import yo.lib.mp.model.weather.WeatherManager
import yo.lib.mp.model.weather.alert.WeatherAlertReport
import yo.location.ui.mp.properties.LocationPropertiesActivity
import yo.location.ui.mp.search.LocationSearchFragment
import yo.radar.RadarActivity
import yo.ui.view.ProgressView
import yo.weather.ui.mp.CurrentWeatherSettingsActivity
import yo.weather.ui.mp.WeatherAlertActivity
import yo.weather.ui.mp.WeatherAlertListActivity

class MainFragment : BaseFragment() {
    /**
     * Only onResume reads this flag. It clears the flag and then calls shareController.share()
     * once.
     */
    private var toShareOnResume = false
    /**
     * Set in onCreate when a restored LocationSearchFragment was found and hidden.
     * onStartAfterAppReady re-attaches its listeners, shows it again and clears the flag, so the
     * fragment stays hidden until the app is ready.
     */
    private var isLocationSearchRestored = false
    /**
     * Created in onCreateView and first started in afterAppReady. Each stage touch stops and
     * restarts it, so its tick, which calls updateSystemUiVisibility, only comes after touches
     * stop.
     */
    private lateinit var hideSystemUiTimer: Timer
    /**
     * Assigned inside the ThreadTask builder in createLandscapeLoadTask, so it holds the most
     * recently built load task. onDestroyView cancels it if it is still running.
     */
    private var loadTask: LoadTask? = null
    /**
     * Written only by setLocationInfo on the main thread. The locationInfo getter throws
     * IllegalStateException while it is still null.
     */
    private var currentLocationInfo: LocationInfo? = null
    /**
     * Blocks a second ReportWeatherDialog while one is showing. onReportWeatherDialogDismiss
     * clears it.
     */
    private var isReportWeatherDialogOpen = false
    private lateinit var progressView: ProgressView
    /**
     * An alarm that started before the app was ready. afterAppReady shows it and clears it. onStop
     * drops it, so a stored alarm does not outlive the started state.
     */
    private var pendingAlarm: Alarm? = null
    /**
     * At most one guide is kept. showBackgroundLocationGuide disposes the previous one, and
     * guideCloseCallback resets this to null when the guide closes.
     */
    private var backgroundLocationGuide: BackgroundLocationGuide? = null
    /**
     * Created once in onCreate from Host.reviewControllerFactory. requestReview requires it to be
     * non-null when it takes the in-app review path.
     */
    private var reviewController: InAppReviewController? = null
    /**
     * Set by openSkyEditor before it starts request 25. handleActivityResult runs it when result
     * 25 comes back. Reading it before openSkyEditor has set it throws, as for any unset lateinit.
     */
    private lateinit var editLandscapeSkyCallback: () -> Unit
    lateinit var landscapeOrganizerController: LandscapeOrganizerController
        private set
    lateinit var landscapeCardController: LandscapeCardController
        private set
    lateinit var activityResultController: ActivityResultController
        private set
    /**
     * Left null on the Huawei store. Every use goes through a safe call.
     */
    private var notificationIntentController: NotificationIntentController? = null
    lateinit var overflowMenuController: OverflowMenuController
        private set
    lateinit var shareController: ShareController
        private set
    lateinit var fiveStarDialogController: FiveStarDialogController
        private set
    private lateinit var fpsViewController: FpsViewController
    /**
     * Created only when the store is not Huawei.
     */
    private var playServicesController: PlayServicesController? = null
    /**
     * Created only when YoModel.isAlarmClockSupported. Alarm display, alarm intents and back
     * presses reach it through safe calls.
     */
    private var alarmController: AlarmController? = null
    private lateinit var statisticsController: StatisticsController
    private lateinit var helpController: HelpController
    private var popupController: PopupController? = null
    lateinit var backStackController: BackStackController
        private set
    lateinit var exitAdController: ExitAdController
        private set
    /**
     * Created in afterAppReady, and only for free builds. onApplicationResume and
     * openSubscriptionActivity call checkNotNull on it, so both depend on afterAppReady having run
     * first.
     */
    private var subscriptionController: SubscriptionController? = null
    /**
     * Created in onCreateView when the store is Huawei, when the build is not a debug build, or on
     * RuStore. Otherwise it stays null and update calls are skipped.
     */
    var appUpdateController: AppUpdateController? = null
        private set
    lateinit var permissionUiController: PermissionUiController
        private set
    /**
     * Camera output uri set by takePicture and read by the result listener for request 26. It is
     * saved in onSaveInstanceState and restored in onCreate, so the result can still find the file
     * after the activity is recreated.
     */
    private var lastTakePictureUri: String? = null
    lateinit var testController: TestController
        private set
    /**
     * Non-null only while the validation wait task is pending. Both its finish callback and
     * cancelValidateOngoingNotificationTask reset it to null.
     */
    private var validateOngoingNotificationTask: Task? = null
    /**
     * These testing flags are read from boolean intent extras in onCreateView. runTests acts on
     * them, and only in debug builds.
     */
    private var isTestingWidgets = false
    private var isTestingSubscriptions = false
    private var isTestingSale = false
    private var isTestLandscapeCard = false
    private var isTestingWeatherSettings = false
    private var isTestingWithTestController = false
    private var isTestingOpenComment = false
    private var isTestingAlarm = false
    private var isTestingRadar = false
    private var isTestingLocationSearch = false
    private var isTestingLandscapeOrganizer = false
    private var isTestingLandscapeOrganizerScroll = false
    private var isTestingEditLandscape = false
    lateinit var win: MainWindow
    private lateinit var mainContentLayout: RelativeLayout
    /**
     * Parsed from each new intent in onNewIntent. onApplicationResume applies it once the app is
     * ready, and applyLaunchParams resets it to null.
     */
    private var launchParams: LaunchParams? = null
    private var savedState: Bundle? = null
    /**
     * True when onCreate received no saved state. Only then does onCreateView pass the launch
     * intent to handleIntent.
     */
    private var isFreshStart = false
    private var isStarted = false
    private var hasWindowFocus = false
    private var appReady = false
    /**
     * Set on the window's thread once location and back listeners are attached. onDestroyView only
     * detaches those listeners and clears the thread controller when it is true.
     */
    private var glListenersAttached = false
    /**
     * True between onPostResume and onPause. onSettingsActivityResult uses it to decide whether to
     * run a settings action now or keep it for onPostResume.
     */
    private var isPostResumed = false
    /**
     * Last insets seen by the listener installed in onCreateView for edge-to-edge mode. While it
     * is null, applyWindowInsets does nothing.
     */
    private var windowInsets: WindowInsetsCompat? = null
    /**
     * Holds a single activity result that arrived before appReady. A second one overwrites it and
     * logs a severe message. afterAppReady replays it with isFromActivityResult set to false.
     */
    private var pendingActivityResult: ActivityResult? = null
    /**
     * Intent received before the app was ready. afterAppReady handles it and then clears it.
     */
    private var pendingIntent: Intent? = null
    /**
     * These two fields track native windows. onBeforeNativeWindowOpen raises the count;
     * onAfterNativePopupClosed lowers it at once. onAfterNativeActivityClosed only sets the
     * closing flag, and the count is lowered at the end of the next onResume.
     */
    private var isChildWindowClosing = false
    private var childWindowCount = 0
    /**
     * Counts successful passes through onCreateView past the error checks. Any count above 1 is
     * logged as severe.
     */
    private var createViewCount = 0
    /**
     * Last orientation seen. onConfigurationChanged compares against it to react only to real
     * orientation changes.
     */
    private var orientation = 0
    private var lastTouchTimeMs = 0L
    /**
     * Dispatched after the layout has been redone for a new orientation, not when the
     * configuration change first arrives.
     */
    var onOrientationChange = Signal()
        private set
    private val handler = Handler(Looper.getMainLooper())

    // Settings action received before onPostResume(), -1 when there is none
    private var pendingSettingsAction = -1

    // The landscape import in progress, cancelled when a newer import finishes.
    private var importTask: Task? = null

    /**
     * Runs when the alarm monitor reports a started alarm; it is registered only between onStart
     * and onStop. The host activity enters alarm mode first. The alarm is shown right away if the
     * app is ready; otherwise it is stored for afterAppReady, unless a stored intent will deliver
     * it.
     */
    private val alarmStartListener: EventListener = object : EventListener {
        override fun onEvent(value: Any?) {
            val alarm = value as Alarm
            AndroidLog.logFormat("MainFragment", "onAlarmStarted id=%d, appReady=%b", alarm.id, isAppReady())
            val activity = requireActivity()
            if (activity is mod) {
                if (!activity.isAlarmMode()) {
                    activity.enterAlarmMode()
                }
            }
            if (isAppReady()) {
                alarmController?.showAlarm(alarm)
                return
            }
            // A stored alarm-triggered intent goes to alarmController.handleAlarmIntent in
            // afterAppReadyHandleIntent, so storing the alarm as well would show it twice.
            if ("com.trigg.alarmclock.ACTION_ALARM_TRIGGERED".equals(pendingIntent?.action, ignoreCase = true)) {
                return
            }
            MpLog.logTagged("MainFragment", "onAlarmStarted: setting as pending")
            pendingAlarm = alarm
        }
    }

    private val splashHideCallback: () -> Unit = { hideSplash() }

    /**
     * afterAppReady runs directly in this callback, which means on the main thread, as
     * setLocationInfo inside it asserts. attachGlListeners is posted to the window's thread
     * controller so those listeners are added on that thread.
     */
    private val winReadyCallback: () -> Unit = {
        afterAppReady()
        win.getThreadController().post { attachGlListeners() }
    }

    /**
     * In TV mode, a back press while the clock panel is closed opens the panel and marks the event
     * consumed. The press then goes no further.
     */
    private val backListener: EventListener = object : EventListener {
        override fun onEvent(value: Any?) {
            val event = value as Event
            val clockPanel = win.getRenderer().getMainScreen().getClockPanel()
            if (AppFlags.isTvMode && !clockPanel.isOpen()) {
                clockPanel.open()
                event.consumed = true
            }
        }
    }

    /**
     * Registered for request 22. args[0] is the isFromActivityResult flag that
     * handleActivityResult passes: true for a live onActivityResult and false for a result
     * replayed from pendingActivityResult. Native-window close bookkeeping only runs when it is
     * true.
     */
    private val skyEraserResultListener: EventListener = object : EventListener {
        override fun onEvent(value: Any?) {
            val result = value as ActivityResultController.Result
            val isAfterNativeWindow = result.args[0] as Boolean
            MpLog.log("onSkyEraserResult, isAfterNativeWindow=$isAfterNativeWindow")
            if (isAfterNativeWindow) {
                onAfterNativeActivityClosed()
            }
            handleSkyEraserResult(result.resultCode, result.data)
        }
    }

    /**
     * Registered for request 23, which openSubscriptionActivity passes to the subscription
     * controller. It only balances the native-window count.
     */
    private val subscriptionResultListener: EventListener = object : EventListener {
        override fun onEvent(value: Any?) {
            onAfterNativeActivityClosed()
        }
    }

    private val noOpListener: EventListener = object : EventListener {
        override fun onEvent(value: Any?) {
        }
    }

    /**
     * Added to the host activity's onWindowEvent when the activity is a mod, and removed in
     * onDestroyView.
     */
    private val windowEventListener: EventListener = object : EventListener {
        override fun onEvent(value: Any?) {
            win.onActivityEvent()
        }
    }

    /**
     * Records the touch time even before the app is ready. The hide-system-UI timer is only
     * restarted after appReady, because afterAppReady is where the timer is first started.
     */
    private val stageTouchListener: EventListener = object : EventListener {
        override fun onEvent(value: Any?) {
            if (isAppReady()) {
                // restart the countdown for hiding the system ui
                hideSystemUiTimer.stop()
                hideSystemUiTimer.start()
            }
            lastTouchTimeMs = System.currentTimeMillis()
        }
    }

    /**
     * Returning false leaves every key event unconsumed, so the stage view keeps its normal key
     * handling. afterAppReady only sets this listener on devices with a D-pad.
     */
    private val keyListener = View.OnKeyListener { _, _, _ -> false }

    private val optionsChangeListener: EventListener = object : EventListener {
        override fun onEvent(value: Any?) {
            onOptionsChange()
        }
    }

    /**
     * Registered for request 19, which openOptionsActivity uses. The activity's result code is the
     * settings action to run, and it may be held until onPostResume.
     */
    private val settingsResultListener: EventListener = object : EventListener {
        override fun onEvent(value: Any?) {
            val result = value as ActivityResultController.Result
            val isAfterNativeWindow = result.args[0] as Boolean
            onSettingsActivityResult(result.resultCode)
            MpLog.log("onSettingsActivityResult, isAfterNativeWindow=$isAfterNativeWindow")
            if (isAfterNativeWindow) {
                onAfterNativeActivityClosed()
            }
        }
    }

    private val hideSystemUiTickListener: EventListener = object : EventListener {
        override fun onEvent(value: Any?) {
            updateSystemUiVisibility()
        }
    }

    /**
     * Registered for request 20 by attachLocationSearchFragment. openActivity starts the
     * app-settings screen with that same code, and the result goes to the visible search
     * fragment's view model.
     */
    private val appSettingsResultListener: EventListener = object : EventListener {
        override fun onEvent(value: Any?) {
            findLocationSearchFragment()?.getViewModel()?.onAppSettingsResult()
        }
    }

    /**
     * Registered for request 21, the location properties screen started by openActivity. When the
     * result carries extras, the location manager is invalidated and re-applied. The parsed result
     * is forwarded only if the search fragment is visible.
     */
    private val locationPropertiesResultListener: EventListener = object : EventListener {
        override fun onEvent(value: Any?) {
            val result = value as ActivityResultController.Result
            val isAfterNativeWindow = result.args[0] as Boolean
            MpLog.log("onLocationPropertiesResult, isAfterNativeWindow=$isAfterNativeWindow")
            if (isAfterNativeWindow) {
                onAfterNativeActivityClosed()
            }
            val data = result.data
            val extras = data?.extras
            if (data != null && extras != null) {
                val manager = Host.getModel().getLocationManager()
                manager.invalidate()
                manager.apply()
                val fragment = findLocationSearchFragment()
                if (fragment != null && fragment.isVisible) {
                    fragment.getViewModel().onLocationPropertiesResult(
                        LocationSearchFragment.readLocationPropertiesResult(extras)
                    )
                }
            }
        }
    }

    /**
     * Drops the reference so showBackgroundLocationGuide does not dispose a guide that has already
     * closed.
     */
    private val guideCloseCallback: () -> Unit = { backgroundLocationGuide = null }

    private val ioTaskStartCallback: (Event) -> Unit = { }

    private val ioTaskFinishListener: EventListener = object : EventListener {
        override fun onEvent(value: Any?) {
        }
    }

    /**
     * Other delta kinds are ignored. The post is needed because setLocationInfo asserts the main
     * thread, and a null mainInfo leaves the current value in place.
     */
    private val locationChangeListener: EventListener = object : EventListener {
        override fun onEvent(value: Any?) {
            val event = value as ValueEvent
            val delta = event.value as LocationDelta
            if (delta.all || delta.info) {
                // the change arrives off the main thread
                Threads.getMain().post {
                    val mainInfo = win.getModel().getLocation().mainInfo
                    if (mainInfo != null) {
                        setLocationInfo(mainInfo)
                    }
                }
            }
        }
    }

    /**
     * Runs once, when the wait task started in onViewCreated finishes. Clearing the field first
     * keeps cancelValidateOngoingNotificationTask from acting on it again. With options loaded, it
     * reads the channel and notification state but only logs it when
     * OngoingNotificationService.debug is on.
     */
    private val validateOngoingNotificationCallback: (Event) -> Unit = { _ ->
        val task = validateOngoingNotificationTask
        if (task != null) {
            validateOngoingNotificationTask = null
            task.cancel()
            if (YoModel.options.isLoaded) {
                val isChannelEnabled = RsAndroidUtil.isNotificationChannelEnabled(requireContext(), "prima")
                val areNotificationsEnabled = RsAndroidUtil.areNotificationsEnabled(requireContext())
                if (OngoingNotificationService.debug) {
                    AndroidLog.log(
                        "MainFragment.onValidateOngoingNotification(): enabled=" + OngoingNotificationSettings.isEnabled() +
                            ", shown=" + OngoingNotificationController.isShown + ", channel=" + isChannelEnabled +
                            ", notif=" + areNotificationsEnabled
                    )
                }
            }
        }
    }

    /**
     * Registered for request 26. A cancelled or failed capture sends the user back to the
     * landscape organizer. A missing stored uri ends here silently. The uri is cleared before the
     * wizard starts, so a repeated result cannot start it twice.
     */
    private val takePictureResultListener: EventListener = object : EventListener {
        override fun onEvent(value: Any?) {
            val result = value as ActivityResultController.Result
            if (!result.isOk) {
                win.openLandscapeOrganizer()
                return
            }
            val uri = lastTakePictureUri ?: return
            MpLog.logTagged("AuthorLandscape.Wizard", "picked photo $uri")
            lastTakePictureUri = null
            win.getEditLandscapeController().startWizard(LandscapeWizard.Source.Photo(uri)) {
                updateSystemUiVisibility()
            }
        }
    }

    /**
     * Registered for request 24. Missing result data or a missing uri both fall back to opening
     * the landscape organizer, the same as a cancelled pick.
     */
    private val pickPhotoResultListener: EventListener = object : EventListener {
        override fun onEvent(value: Any?) {
            val result = value as ActivityResultController.Result
            val data = result.data
            if (data != null) {
                val uri = data.data
                if (uri != null) {
                    MpLog.logTagged("AuthorLandscape.Wizard", "picked photo $uri")
                    val controller = win.getEditLandscapeController()
                    controller.startWizard(LandscapeWizard.Source.Photo(uri.toString())) {
                        updateSystemUiVisibility()
                    }
                    return
                }
            }
            win.openLandscapeOrganizer()
        }
    }

    /**
     * Popping the back stack comes first. Only with nothing to pop does the app show the exit ad
     * or exit. The ad needs all of these: a free license, ads available, not a trial, exit
     * confirmation enabled, splash ads not disabled, portrait or a non-phone device, and either
     * enough sessions or a debug build. For example, with a minimum of 3, a free user on session 2
     * exits directly.
     */
    private fun onExitRequest() {
        Threads.getMain().assertThread()
        if (backStackController.pop()) {
            return
        }
        val orientation = win.getActivityContext().resources.configuration.orientation
        val minLaunchCount = YoModel.remoteConfig.getLongParameter("exit_ad_minimal_launch_count")
        val licenseManager: LicenseManager = YoModel.licenseManager
        if (licenseManager.isFree && YoModel.isAdsAvailable && !licenseManager.isTrial &&
            GeneralOptions.toShowExitConfirmation && !DebugOptions.isSplashAdsDisabled &&
            (orientation == Configuration.ORIENTATION_PORTRAIT || !DeviceInfo.isPhone()) &&
            (GeneralSettings.activitySessionCount >= minLaunchCount || AppFlags.isDebugBuild)
        ) {
            exitAdController.openDialog()
            return
        }
        (requireActivity() as mod).exitApp()
    }

    /**
     * Tried in order, and the first matching action wins. True means the intent was consumed, and
     * afterAppReady then skips starting the guide controller. A send intent without a stream uri
     * returns false, as does any unmatched action. A view intent with data goes to
     * handleViewIntent.
     */
    private fun afterAppReadyHandleIntent(intent: Intent): Boolean {
        AndroidLog.logFormat("MainFragment", "afterAppReadyHandleIntent: %s", intent)
        val action = intent.action
        statisticsController.onIntent(intent)
        if ("com.trigg.alarmclock.ACTION_VIEW_ALARM" == action) {
            AlarmListActivity.open(requireActivity(), intent.data)
            return true
        }
        if ("yo.activity.ACTION_NEW_LANDSCAPES" == action) {
            showNewLandscapesGuide()
            return true
        }
        if (NotificationIntents.isNotificationIntent(intent)) {
            notificationIntentController?.handleIntent(intent)
            return true
        }
        if ("com.trigg.alarmclock.ACTION_ALARM_TRIGGERED".equals(action, ignoreCase = true)) {
            alarmController?.handleAlarmIntent(intent)
            return true
        }
        if ("yo.activity.ACTION_WALLPAPER_LOCATION_PERMISSION" == action) {
            handleWallpaperLocationPermission()
            return true
        }
        if ("yo.activity.ACTION_ONGOING_NOTIFICATION_LOCATION_PERMISSION" == action) {
            handleOngoingNotificationLocationPermission()
            return true
        }
        if (Intent.ACTION_SEND == action) {
            val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM) ?: return false
            val controller = win.getEditLandscapeController()
            controller.startWizard(LandscapeWizard.Source.Photo(uri.toString()))
            return true
        }
        return if (Intent.ACTION_VIEW == action && intent.data != null) handleViewIntent(intent) else false
    }

    private fun runEditLandscapeSkyCallback() {
        editLandscapeSkyCallback()
    }

    /**
     * The splash view is only set to GONE once the hide animation finishes, so it stays visible
     * while the animation plays.
     */
    private fun hideSplash() {
        val view = requireView().findViewById<View>(R.id.splash_view)
        val animation = SplashHideAnimation(view)
        animation.onFinish.once { view.visibility = View.GONE }
        animation.start()
    }

    /**
     * Result data means the settings changed, so the location manager is invalidated and
     * re-applied before system UI is restored.
     */
    private fun onCurrentWeatherSettingsResult(result: ActivityResultController.Result) {
        if (result.data != null) {
            val manager = Host.getModel().getLocationManager()
            manager.invalidate()
            manager.apply()
        }
        updateSystemUiVisibility()
    }

    /**
     * A missing provider weather is reported but does not stop the thanks. The weather id must be
     * set, or checkNotNull throws. The first report always gets "Thank you!". After that, half the
     * time it stays "Thank you!", a quarter of the time it becomes "Send weather more often", and
     * a quarter of the time it becomes the description with "Confirmed!" or "Fixed!". "Confirmed!"
     * is used when the reported id matches the provider's weather.
     */
    private fun showWeatherReportThanks() {
        val providerWeather: MomentWeather? = win.getModel().getMomentModel().weatherController.providerWeather
        if (providerWeather == null) {
            CrashReporter.setBool("location.isHome", win.getModel().getMomentModel().location.isHome)
            CrashReporter.report(IllegalStateException("provierWeather is null"))
        }
        val weatherId = checkNotNull(WeatherManager.userWeather.weatherId)
        val description = UserWeather.getDescriptionForId(weatherId)
        val confirmationMessage = if (providerWeather != null && UserWeather.isIdMatchingWeather(weatherId, providerWeather)) {
            "$description. " + Translator.translate("Confirmed!")
        } else {
            "$description. " + Translator.translate("Fixed!")
        }
        var message = Translator.translate("Thank you!")
        if (UserWeatherOptions.reportCount != 0L) {
            if (Random.nextDouble() < 0.5) {
                message = if (Random.nextDouble() < 0.5) Translator.translate("Send weather more often") else confirmationMessage
            }
        }
        val text = message
        // The toast is built on the window's thread. A fragment disposed before the post runs
        // shows nothing.
        win.getThreadController().post {
            if (isDisposed()) {
                return@post
            }
            val screen = win.getRenderer().getMainScreen()
            screen.setToastText(text)
            val toast = screen.createToast()
            screen.addChild(toast)
            toast.start()
        }
    }

    private fun onLocationSelected(result: LocationSearchResult) {
        onLocationSearchResult(result)
    }

    /**
     * Wires every view-model signal to this fragment. onReopen removes the fragment without
     * animation and posts a fresh showLocationSearch, but only if the fragment is still started
     * when the post runs. The app-settings listener for request 20 is registered on each attach.
     */
    private fun attachLocationSearchFragment(fragment: LocationSearchFragment) {
        fragment.onReopen.add {
            hideLocationSearch(false)
            handler.post {
                if (isStarted) {
                    showLocationSearch(fragment.getViewModel().isInitialHomeSearch())
                }
            }
        }
        fragment.getViewModel().onHide.add { withAnimation: Boolean -> hideLocationSearch(withAnimation) }
        fragment.getViewModel().onLocationSelected.add { result: LocationSearchResult -> onLocationSelected(result) }
        fragment.getViewModel().onPermissionRequest.add { request: PermissionRequest -> onPermissionRequest(request) }
        fragment.getViewModel().onOpenActivityRequest.add { request: OpenActivityRequest -> onOpenActivityRequest(request) }
        fragment.getViewModel().onOpen.add { onSearchOpened() }
        fragment.getViewModel().onClose.add { onSearchClosed() }
        fragment.getViewModel().onToast.add(object : EventListener {
            override fun onEvent(value: Any?) {
                val event = value as ToastEvent
                Toast.makeText(activity, event.text, ToastUtil.toLength(event.duration)).show()
            }
        })
        activityResultController.register(20, appSettingsResultListener)
    }

    private fun onPermissionRequest(request: PermissionRequest) {
        requestLocationPermission(LocationPermissions.get(), object : PermissionCallback {
            override fun onResult(grantResults: IntArray) {
                request.onResult(grantResults)
            }
        })
    }

    /**
     * Finish listeners are removed before cancel, so a cancel that signals finish cannot run
     * validateOngoingNotificationCallback.
     */
    private fun cancelValidateOngoingNotificationTask() {
        val task = validateOngoingNotificationTask
        if (task != null) {
            if (OngoingNotificationService.debug) {
                AndroidLog.log("MainFragment.cancelValidateOngoingNotificationTask()")
            }
            task.onFinishSignal.removeAll()
            task.cancel()
            validateOngoingNotificationTask = null
        }
    }

    /**
     * Request params are turned into a Bundle when present. openActivity needs that bundle for
     * request code 9.
     */
    private fun onOpenActivityRequest(request: OpenActivityRequest) {
        val params = request.params
        openActivity(if (params != null) BundleUtil.toBundle(params.getValues()) else null, request.requestCode)
    }

    /**
     * Does nothing while a validation task is already pending. Otherwise it starts a WaitTask and
     * keeps it in the field until the callback or a cancel clears it.
     */
    private fun startValidateOngoingNotificationTask() {
        if (validateOngoingNotificationTask != null) {
            return
        }
        if (OngoingNotificationService.debug) {
            AndroidLog.log("MainFragment.startValidateOngoingNotificationTask()")
        }
        val task: Task = WaitTask(5000L)
        task.onFinishSignal.once(validateOngoingNotificationCallback)
        validateOngoingNotificationTask = task
        task.start()
    }

    /**
     * Called from onStart, and onStop writes the stop timestamp it reads. For example, a stop 5
     * minutes ago keeps the count, a stop 11 minutes ago adds one, and a stop timestamp of 0
     * always adds one.
     */
    private fun updateActivitySessionCount() {
        val now = TimeUtil.now()
        val stopTimestamp = GeneralSettings.activityStopTimestamp
        // a new session starts when the app was stopped for more than 10 minutes
        if (stopTimestamp == 0L || now - stopTimestamp > 600000L) {
            val count = GeneralSettings.activitySessionCount + 1L
            MpLog.log("New activity session, count=$count")
            GeneralSettings.activitySessionCount = count
        }
    }

    /**
     * Dismissal always clears the open flag. The thanks toast only follows when the dialog reports
     * that it sent a report.
     */
    private fun onReportWeatherDialogDismiss(dialog: ReportWeatherDialog) {
        if (isDisposed()) {
            return
        }
        isReportWeatherDialogOpen = false
        if (dialog.isSent) {
            showWeatherReportThanks()
        }
    }

    /**
     * When the url contains "landscape.yla", it is cut one character before that text. A numeric
     * last path segment keeps the url as the id, so a url ending in "/l/42" stays unchanged. A
     * non-numeric segment such as "abc" becomes "com.yowindow.abc". A url with no path segment
     * gives null, and the caller then opens nothing.
     */
    private fun landscapeUrlToId(url: String): String? {
        var result = url
        var index = result.indexOf("landscape.yla")
        if (index != -1) {
            index--
            result = result.substring(0, index)
        }
        val lastPathSegment = Uri.parse(result).lastPathSegment ?: return null
        return try {
            lastPathSegment.toInt()
            result
        } catch (e: NumberFormatException) {
            "com.yowindow.$lastPathSegment"
        }
    }

    /**
     * For free builds, subscriptions are checked on every resume except on RuStore, which requires
     * the controller from afterAppReady. Pending launch params are applied once.
     */
    private fun onApplicationResume() {
        if (YoModel.isFree) {
            checkNotNull(YoModel.billingController) { "BillingController is null" }
            if (YoModel.store != Store.RUSTORE) {
                val controller = checkNotNull(subscriptionController)
                controller.checkSubscriptions(false)
            }
        }
        if (launchParams != null) {
            applyLaunchParams()
        }
    }

    private fun afterAppReadyExtra() {}

    /**
     * The LoadTask is built lazily on the window's thread controller, so loadTask is only assigned
     * when the ThreadTask actually runs its builder.
     */
    private fun createLandscapeLoadTask(uri: Uri): Task {
        return ThreadTask(win.getThreadController()) {
            val task = LoadTask(uri)
            loadTask = task
            task
        }
    }

    /**
     * Search open and close map onto the native-window count. The open raises it through
     * onBeforeNativeWindowOpen, and the close lowers it at once through the popup path.
     */
    private fun onSearchClosed() {
        if (debug) {
            AndroidLog.log("MainFragment.onSearchClosed()")
        }
        onAfterNativePopupClosed()
    }

    private fun onSearchOpened() {
        if (debug) {
            AndroidLog.log("MainFragment.onSearchOpened()")
        }
        onBeforeNativeWindowOpen()
    }

    /**
     * Uses reflection so no compile-time reference to HttpResponseCache is needed. It flushes only
     * when a cache is installed, and any failure is reported instead of thrown. Called from
     * onPause.
     */
    private fun flushHttpCache() {
        try {
            val cache = Class.forName("android.net.http.HttpResponseCache").getMethod("getInstalled").invoke(null)
            if (cache != null) {
                Class.forName("android.net.http.HttpResponseCache").getMethod("flush").invoke(cache)
            }
        } catch (e: Exception) {
            CrashReporter.report(e)
        }
    }

    /**
     * Results arrive before the fragment is post-resumed, since onPause clears isPostResumed. In
     * that case the action waits for onPostResume, and only the latest waiting action is kept.
     */
    private fun onSettingsActivityResult(action: Int) {
        if (!isPostResumed) {
            pendingSettingsAction = action
            return
        }
        onSettingsAction(action)
    }

    private fun handleSkyEraserResult(resultCode: Int, data: Intent?) {
        if (data == null) {
            return
        }
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        GeneralOptions.wasPhotoLandscapeMade = true
        Analytics.setUserProperty("photo_landscape_made", "true")
        // The result must carry data and be RESULT_OK. The made-photo flag is set even when
        // no landscape was updated.
        val landscapeId = data.dataString
        // An updated landscape must carry its id as the data string. The organizer is told about
        // the update, the landscape reloads, and landscape storage is initialized if SAF is on and
        // storage is not yet initialized.
        if (data.getBooleanExtra("param_landscape_updated", false)) {
            checkNotNull(landscapeId)
            landscapeOrganizerController.onLandscapeUpdated()
            win.reloadLandscape(landscapeId, "location")
            if (StorageAccess.isSafEnabled() && !YoStorage.landscapeStorage.isInitialized) {
                win.initLandscapeStorage()
            }
        }
    }

    /**
     * Runs from onStart once the app is ready, or from afterAppReady if the fragment was already
     * started. Either way, it runs once for each started period.
     */
    private fun onStartAfterAppReady() {
        MpLog.log("MainFragment.onStartAfterAppReady()")
        playServicesController?.onStart()
        landscapeOrganizerController.onStart()
        if (isLocationSearchRestored) {
            val fragment = findLocationSearchFragment()
            if (fragment != null) {
                attachLocationSearchFragment(fragment)
                childFragmentManager.beginTransaction().show(fragment).commit()
            }
            isLocationSearchRestored = false
        }
    }

    private fun onStopAfterAppReady() {
        playServicesController?.onStop()
    }

    /**
     * Result code 1 opens the report-weather dialog instead of refreshing. Any other code
     * refreshes the window. Result data also forces the location manager to re-apply.
     */
    private fun onWeatherSettingsResult(result: ActivityResultController.Result) {
        if (result.data != null) {
            val manager = Host.getModel().getLocationManager()
            manager.invalidate()
            manager.apply()
        }
        if (result.resultCode == 1) {
            openReportWeatherDialog()
        } else {
            win.refresh()
        }
        updateSystemUiVisibility()
    }

    /**
     * The native-window count is raised before the request code is checked. Code 9 opens location
     * properties for request 21 and requires a bundle. Code 12 opens app settings for request 20.
     * Code 13 starts speech recognition. Any other code opens nothing.
     */
    private fun openActivity(bundle: Bundle?, requestCode: Int) {
        if (debug) {
            MpLog.log("openActivity()")
        }
        onBeforeNativeWindowOpen()
        if (requestCode != 9) {
            if (requestCode != 12) {
                if (requestCode == 13) {
                    val intent = SpeechRecognition.createIntent()
                    // The speech result only counts while the search fragment is still visible.
                    // Only then is the native window closed and the first recognized phrase set as
                    // the query. A failed result or an empty list leaves the query unchanged.
                    activityResultController.onResult.once { result: ActivityResultController.Result ->
                        val fragment = findLocationSearchFragment()
                        val isVisible = fragment?.isVisible
                        MpLog.log("After speech recognize, fragment=$fragment, fragment.isVisible=$isVisible")
                        if (fragment != null && fragment.isVisible) {
                            onAfterNativeActivityClosed()
                            if (!result.isOk) {
                                return@once
                            }
                            val data = checkNotNull(result.data)
                            val matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                            if (matches == null || matches.isEmpty()) {
                                return@once
                            }
                            fragment.getViewModel().setQuery(matches[0])
                        }
                    }
                    activityResultController.start(this, intent)
                }
            } else {
                val intent = RsAndroidUtil.createAppSettingsIntent(requireActivity())
                activityResultController.startForResult(20, this, intent)
            }
        } else {
            val intent = Intent(requireActivity(), LocationPropertiesActivity::class.java)
            intent.flags = intent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
            checkNotNull(bundle)
            intent.putExtras(bundle)
            activityResultController.startForResult(21, this, intent)
        }
    }

    private fun showLandscapeLoadError(error: RsError) {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(error.toString())
        builder.setTitle(Translator.translate("Landscape load error"))
        builder.create().show()
    }

    private fun findLocationSearchFragment(): LocationSearchFragment? {
        return childFragmentManager.findFragmentById(R.id.location_search_fragment) as LocationSearchFragment?
    }

    /**
     * Shown instead of the main UI when the host reports a startup error. Pressing OK finishes the
     * activity.
     */
    private fun showLaunchError(e: Exception) {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(
            """
            ${e.message}
            Probably your Android software was modified
            """.trimIndent()
        )
        builder.setTitle("YoWindow cannot be launched")
        builder.setPositiveButton("OK") { _: DialogInterface, _: Int -> requireActivity().finish() }
        builder.create().show()
    }

    /**
     * Needs appReady, because subscriptionController is only created in afterAppReady. Before
     * that, the call only logs and returns, without raising the native-window count.
     */
    private fun openSubscriptionActivity(requestCode: Int) {
        if (!appReady) {
            AndroidLog.severe("openSubscriptionActivity() was not called")
            return
        }
        onBeforeNativeWindowOpen()
        val controller = checkNotNull(subscriptionController)
        controller.openSubscription(requestCode, 23)
    }

    /**
     * Runs on the window's thread, posted from winReadyCallback. onDestroyView removes these
     * listeners only if this has run.
     */
    private fun attachGlListeners() {
        glListenersAttached = true
        win.getModel().getLocation().onChange.add(locationChangeListener)
        win.getRenderer().getMainScreen().getUi().getInput().onBack.add(backListener)
    }

    /**
     * Results are dropped and reported while the window's thread is not ready. Registered request
     * codes go to their listeners first, with isFromActivityResult as args[0]. Code 18 goes to the
     * app update controller, and code 25 runs the sky-editor callback.
     */
    private fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, isFromActivityResult: Boolean) {
        if (debug) {
            AndroidLog.log(String.format("handleActivityResult: requestCode=%d, resultCode=%d", requestCode, resultCode))
        }
        if (!win.isGlThreadReady()) {
            CrashReporter.report(IllegalStateException("gl thread is not ready, skipped"))
            return
        }
        if (activityResultController.handleResult(requestCode, resultCode, data, arrayOf<Any?>(isFromActivityResult))) {
            return
        }
        if (requestCode != 18) {
            if (requestCode == 25) {
                runEditLandscapeSkyCallback()
            }
        } else {
            appUpdateController?.onActivityResult(resultCode)
        }
    }

    /**
     * Tries three routes in turn and moves on only when no activity handles the previous intent.
     * The first opens the change-live-wallpaper screen preset to this app's wallpaper component.
     * The second opens the generic chooser, and the third an intent action for one device family.
     * If all three fail, an error dialog is shown.
     */
    private fun openLiveWallpaperChooser() {
        val context: Context = requireActivity()
        try {
            val component = ComponentName(context.packageName, "yo.wallpaper.Wallpaper")
            val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component)
            activityResultController.onResult.once { }
            activityResultController.start(this, intent)
        } catch (e: ActivityNotFoundException) {
            try {
                val intent = Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER)
                activityResultController.onResult.once { }
                activityResultController.start(this, intent)
            } catch (e2: ActivityNotFoundException) {
                try {
                    val intent = Intent()
                    intent.action = "com.bn.nook.CHANGE_WALLPAPER"
                    startActivity(intent)
                } catch (e3: ActivityNotFoundException) {
                    val builder = AlertDialog.Builder(context)
                    builder.setMessage("Live wallpaper error")
                    builder.setTitle(":(")
                    builder.create().show()
                }
            }
        }
    }

    /**
     * Reset launchParams first, so the same params are never applied twice. On the window's
     * thread, a non-zero local day takes priority, then a non-zero local time, then live mode;
     * with none of them the moment is applied unchanged. A location id is restored on the main
     * thread's back stack and selected in the window.
     */
    private fun applyLaunchParams() {
        val params = checkNotNull(launchParams)
        val localDay = params.localDay
        val localTime = params.localTime
        val locationId = params.locationId
        val isLive = params.isLive
        launchParams = null
        win.getThreadController().execute(object : RsRunnable() {
            override fun run() {
                if (isDisposed()) {
                    return
                }
                val moment = win.getModel().getMomentModel().moment
                if (localDay != 0L) {
                    moment.setLocalDay(localDay)
                } else if (localTime != 0L) {
                    moment.setLocalTime(localTime)
                } else if (isLive) {
                    moment.setLive()
                }
                moment.apply()
                if (locationId != null) {
                    AndroidPlatform.get().getMainThreadController().post { backStackController.restore(locationId) }
                    win.selectLocation(locationId, true)
                }
            }
        })
    }

    /**
     * Only the one event id checked here has an effect. Every other app url is only logged.
     */
    private fun handleAppUrl(url: String, params: Map<*, *>) {
        val eventId = params["event_id"] as String?
        MpLog.log("handleAppUrl(), url=$url event_id=$eventId")
        if (eventId == "user_photo_rustore_2023") {
            applyRustorePromo()
        }
    }

    /**
     * Gives the local yearly discount an expiration exactly 86400000 ms, one day, after the fixed
     * start. licenseManager.change() publishes the new state.
     */
    private fun applyRustorePromo() {
        val startGmt = TimeUtil.createGmt(2023, 6, 28)
        val localDiscount = YoModel.licenseManager.localDiscount
        localDiscount.yearDiscountId = "yearly_40_off"
        localDiscount.expirationGmt = TimeUtil.toGmt(startGmt + 86400000L)
        MpLog.log("expirationGmt=" + TimeUtil.formatGmt(localDiscount.expirationGmt))
        YoModel.licenseManager.change()
    }

    /**
     * A required mandatory update overrides everything else. Without an available in-app update,
     * or when the update fails, the store page opens. Outside internal builds, having both
     * editions installed shows the conflict dialog and stops. Only when the host activity is a mod
     * is the intent handled now or stored until the app is ready.
     */
    private fun handleIntent(intent: Intent) {
        if (debug) {
            AndroidLog.log("MainFragment.handleIntent() $intent")
        }
        if (YoModel.remoteConfig.isMandatoryUpdateRequired) {
            if (YoModel.isAppUpdateAvailable) {
                appUpdateController?.startUpdate(1) { error: RsError? ->
                    if (error != null) {
                        AppUpdateController.openStorePage(this@MainFragment)
                    }
                }
                return
            }
            AppUpdateController.openStorePage(this)
            return
        }
        val activity = requireActivity()
        if (!AppFlags.isInternalBuild) {
            if (YoModel.edition == Edition.UNLIMITED && RsAndroidUtil.isPackageInstalled(activity, "yo.app.free") ||
                YoModel.edition == Edition.FREE && RsAndroidUtil.isPackageInstalled(activity, "yo.app") &&
                GeneralOptions.toShowUnlimitedVsFreeAlert
            ) {
                EditionConflictDialog.create(requireActivity()).show()
                return
            }
        }
        if (activity is mod) {
            if ("com.trigg.alarmclock.ACTION_ALARM_TRIGGERED".equals(intent.action, ignoreCase = true)) {
                if (!activity.isAlarmMode()) {
                    activity.enterAlarmMode()
                }
            }
            if (appReady) {
                afterAppReadyHandleIntent(intent)
            } else {
                pendingIntent = intent
            }
        }
    }

    // Actions requested by the settings activity through its result code
    private fun onSettingsAction(action: Int) {
        // Code 9 starts the update flow, or opens the store page, and returns without refreshing.
        // The others fall through to the final step. Action 11 opens the report dialog and every
        // other action refreshes the window. For example, action 10 with the five-star trick off
        // calls requestReview and returns before the refresh, while with the trick on it opens the
        // five-star dialog and then refreshes.
        if (action == 9) {
            if (YoModel.isAppUpdateAvailable) {
                appUpdateController?.startUpdate(0) { _: RsError? ->
                    YoModelHelper.openStoreRatePage(requireActivity())
                }
            } else {
                AppUpdateController.openStorePage(this)
            }
            return
        }
        when (action) {
            1 -> openSubscription(0)
            5 -> {
                if (DeviceInfo.isDebugInfoEnabled()) {
                    var text = "DeviceProfile.isTv=" + DeviceProfile.isTv + "\n"
                    text = text + "RsAndroidUtil.isTv=" + RsAndroidUtil.isTv(requireContext()) + "\n"
                    val uiModeManager = requireContext().getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
                    text = text + "uiModeManager.currentModeType=" + uiModeManager.currentModeType
                    val dialog = androidx.appcompat.app.AlertDialog.Builder(requireActivity()).create()
                    dialog.setMessage(text)
                    dialog.show()
                }
                win.getWeatherController().reload()
            }
            10 -> {
                val params = HashMap<String, String>()
                params["name"] = "settings"
                Analytics.logEvent("action", params)
                GeneralOptions.rateClickedGmt = TimeUtil.now()
                if (!YoModel.remoteConfig.getBoolean("five_star_trick")) {
                    requestReview()
                    return
                }
                fiveStarDialogController.open()
            }
            7 -> openWallpaperPicker()
            8 -> {
                val consentController = YoModel.ad.consentController
                consentController?.showConsentForm(this)
            }
        }
        if (action == 11) {
            openReportWeatherDialog()
        } else {
            win.refresh()
        }
    }

    /**
     * Below Android R this only reports the call and returns. The notification-specific text is
     * used when a translation exists for it; otherwise the widgets text is used. The request flag
     * on Host is set before the guide shows.
     */
    private fun handleOngoingNotificationLocationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            CrashReporter.report(IllegalStateException("Ongoing notification background permission asked prior Android R"))
            return
        }
        val widgetsMessage = Translator.translate("YoWindow widgets are not able to display your current location.")
        val message = if (Translator.findTranslation("YoWindow Ongoing Notification is not able to display your current location.") != null) {
            Translator.translate("YoWindow Ongoing Notification is not able to display your current location.")
        } else {
            widgetsMessage
        }
        Host.isOngoingNotificationLocationRequested = true
        showBackgroundLocationGuide(message)
    }

    /**
     * Every path returns true, so a view intent with data always counts as handled. A .yla content
     * url loads first. Non-image data is then checked in order: an unknown content uri or one that
     * is neither landscape nor photo, an app url, a content photo, a comment link, a landscape
     * url, and finally a content or local landscape. Image data goes straight to the photo wizard.
     */
    private fun handleViewIntent(intent: Intent): Boolean {
        val type = intent.type
        val data = checkNotNull(intent.data)
        val params = RsAndroidUtil.parseQuery(data.query)
        val hostActivity = activity
        AndroidLog.logFormat("MainFragment", "handleViewIntent: %s", data)
        val url = data.toString()
        val lastPathSegment = data.lastPathSegment
        if (lastPathSegment != null && lastPathSegment.endsWith(".yla") && LandscapeInfo.isContentUrl(url)) {
            loadLandscapeFromUri(data)
            return true
        }
        if (!FileTypes.isImageMimeType(type) && !FileTypes.isImageUri(data)) {
            val scheme = data.scheme
            val contentLandscape: ContentLandscape?
            if (scheme != null && scheme.startsWith("content")) {
                contentLandscape = ContentLandscapeDetector.detect(data.toString())
                if (contentLandscape == null) {
                    Toast.makeText(hostActivity, Translator.translate("Landscape load error"), Toast.LENGTH_SHORT).show()
                    return true
                }
                if (!contentLandscape.isLandscape() && !contentLandscape.isPhoto()) {
                    Toast.makeText(hostActivity, Translator.translate("Landscape load error"), Toast.LENGTH_SHORT).show()
                    return true
                }
            } else {
                contentLandscape = null
            }
            if (YoServer.isAppUrl(url)) {
                handleAppUrl(url, params)
                return true
            }
            if (contentLandscape != null && contentLandscape.isPhoto()) {
                startPhotoWizard(data)
                return true
            }
            if (LandscapeServer.isLandscapeCommentoUrl(url)) {
                landscapeCardController.openFromUrl(url)
                return true
            }
            if (LandscapeServer.isLandscapeUrl(url)) {
                val landscapeId = landscapeUrlToId(url)
                if (landscapeId != null) {
                    landscapeCardController.openLandscapeCard(landscapeId)
                }
                return true
            }
            if (LandscapeInfo.isContentUrl(url) || LandscapeInfo.isLocal(url)) {
                loadLandscapeFromUri(data)
            }
            return true
        }
        startPhotoWizard(data)
        return true
    }

    private fun onOptionsChange() {
        updateSystemUiVisibility()
    }

    /**
     * With SAF on and the storage folder unavailable, the user picks a folder first. A stale
     * initialized folder is forgotten before that. Only an OK pick continues, and a required
     * storage migration runs behind the progress view before the load starts.
     */
    private fun loadLandscapeFromUri(uri: Uri) {
        val landscapeStorage: LandscapeStorage = YoStorage.landscapeStorage
        if (StorageAccess.isSafEnabled() && !landscapeStorage.isStorageDirAvailable) {
            if (StorageAccess.isSafEnabled() && landscapeStorage.isInitialized) {
                landscapeStorage.forgetCurrentStorageFolder()
            }
            val picker = StorageFolderPicker(this, activityResultController)
            picker.onResult.once { result: StorageFolderPicker.Result ->
                if (result != StorageFolderPicker.Result.OK) {
                    return@once
                }
                if (StorageMigrationTask.isRequired()) {
                    showProgress()
                    val task: Task = StorageMigrationTask()
                    task.onFinishSignal.once {
                        hideProgress()
                        startLandscapeLoad(createLandscapeLoadTask(uri), true)
                    }
                    task.start()
                    return@once
                }
                startLandscapeLoad(createLandscapeLoadTask(uri), true)
            }
            picker.start(StoragePurpose.SAVE_LANDSCAPE)
            return
        }
        startLandscapeLoad(createLandscapeLoadTask(uri), true)
    }

    /**
     * System bars join the padding mask only when the window is neither full screen nor immersive.
     * The window always gets the top and bottom insets. The main view gets a bottom padding only
     * for free licenses. For example, a 48 px bottom inset becomes main-view bottom padding 48 for
     * a free user and 0 for a paid one.
     */
    private fun applyWindowInsets() {
        val insets = windowInsets ?: return
        val baseMask = WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.captionBar()
        val padding = insets.getInsets(
            if (!isFullScreen() && !GeneralOptions.isImmersiveMode) baseMask or WindowInsetsCompat.Type.systemBars() else baseMask
        )
        win.setInsets(padding.top, padding.bottom)
        val mainView = requireView().findViewById<View>(R.id.main)
        val bottomPadding = if (YoModel.licenseManager.isFree) padding.bottom else 0
        mainView.setPadding(padding.left, mainView.paddingTop, padding.right, bottomPadding)
        val splashContentView = requireView().findViewById<View>(R.id.splash_view_content)
        splashContentView.setPadding(padding.left, splashContentView.paddingTop, padding.right, padding.bottom)
    }

    /**
     * Only file uris are checked for read permission. If the check fails, storage permission is
     * requested and the wizard starts only if the first result is granted. Other schemes start the
     * wizard directly.
     */
    private fun startPhotoWizard(uri: Uri) {
        val scheme = uri.scheme
        if (scheme != null) {
            if (scheme.startsWith("file")) {
                if (!FilePermissions.canRead(requireActivity(), uri)) {
                    requestStoragePermission(object : PermissionCallback {
                        override fun onResult(grantResults: IntArray) {
                            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                                return
                            }
                            val controller = win.getEditLandscapeController()
                            controller.startWizard(LandscapeWizard.Source.Photo(uri.toString()))
                        }
                    })
                    return
                }
            }
        }
        val controller = win.getEditLandscapeController()
        controller.startWizard(LandscapeWizard.Source.Photo(uri.toString()))
    }

    /**
     * Below Android Q this reports and returns without showing the guide.
     */
    private fun handleWallpaperLocationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            CrashReporter.report(IllegalStateException("Wallpaper permission asked prior Android Q"))
            return
        }
        showBackgroundLocationGuide(Translator.translate("YoWindow Wallpaper is not able to display your current location."))
    }

    private fun hideLocationSearch(withAnimation: Boolean) {
        val fragment = findLocationSearchFragment() ?: return
        val exitAnimation = if (withAnimation) SearchAnimations.slideOut else 0
        // commitAllowingStateLoss lets the removal go through even after state has been saved, for
        // example when reopening from a callback.
        childFragmentManager.beginTransaction().setCustomAnimations(0, exitAnimation).remove(fragment).commitAllowingStateLoss()
    }

    /**
     * Because && binds tighter than ||, RuStore counts on any device, while the Play Store counts
     * only on phones and tablets.
     */
    private fun isInAppReviewSupported(): Boolean {
        return (DeviceInfo.isPhone() || DeviceInfo.isTablet()) && YoModel.store == Store.PLAY_STORE ||
            YoModel.store == Store.RUSTORE
    }

    /**
     * Asserts that no search fragment exists yet. openLocationSearch checks this before calling.
     * Consent status is read once and passed to the new fragment.
     */
    private fun showLocationSearch(isInitialHomeSearch: Boolean) {
        AndroidLog.logFormat("MainFragment", "showLocationSearch: isInitialHomeSearch=%b ", isInitialHomeSearch)
        Assert.isTrue(childFragmentManager.findFragmentById(R.id.location_search_fragment) == null, "Already shown")
        val consentController = YoModel.ad.consentController
        val isConsentRequired = consentController != null && consentController.isConsentRequired()
        val fragment = LocationSearchFragment.newInstance(isInitialHomeSearch, isConsentRequired)
        attachLocationSearchFragment(fragment)
        childFragmentManager.beginTransaction().setCustomAnimations(SearchAnimations.slideIn, 0)
            .replace(R.id.location_search_fragment, fragment).commit()
    }

    /**
     * The load is handed to the renderer's landscape loader on the window's thread, because the
     * renderer is accessed there.
     */
    private fun startLandscapeLoad(task: Task, isFromIntent: Boolean) {
        win.getThreadController().execute(object : RsRunnable() {
            override fun run() {
                win.getRenderer().getLandscapeLoader().load(task, isFromIntent)
            }
        })
    }

    /**
     * The previous guide is disposed before a new one replaces it. The timestamp records when the
     * guide was last shown.
     */
    private fun showBackgroundLocationGuide(message: String) {
        backgroundLocationGuide?.dispose()
        val now = TimeUtil.now()
        GeneralOptions.backgroundLocationDisabledGuide.timestamp = now
        val guide = BackgroundLocationGuide(permissionUiController, 2)
        backgroundLocationGuide = guide
        guide.setMessage(message)
        guide.onClose.once(guideCloseCallback)
        guide.show()
    }

    /**
     * Does nothing while another guide is running. Otherwise the new-landscapes guide starts as
     * forced.
     */
    private fun showNewLandscapesGuide() {
        val controller = win.getGuideController() as AndroidGuideController
        if (controller.getGuide() != null) {
            return
        }
        val guide: Guide = NewLandscapesGuide(controller)
        guide.isForced = true
        controller.startGuide(guide)
    }

    /**
     * Only called from afterAppReady in debug builds. Most checks post their action to the
     * platform handler, several after 1000 ms. The open-comment and alarm checks run immediately.
     * Subscription testing opens the sale screen when isTestingSale is also set.
     */
    private fun runTests() {
        val locationManager = Host.getModel().getLocationManager()
        if (isTestingSubscriptions) {
            AppFlags.setTestSubscriptions(AppFlags.isDebugBuild)
            AndroidPlatform.get().getHandler().post {
                if (isTestingSale) {
                    SaleLauncher.open(requireActivity(), false)
                } else {
                    openSubscription(0)
                }
            }
        }
        if (isTestingWidgets) {
            AndroidPlatform.get().getHandler().post { requireActivity().finish() }
        }
        if (isTestLandscapeCard) {
            AndroidPlatform.get().getHandler().post { testController.testLandscapeCard() }
        }
        if (isTestingWeatherSettings) {
            AndroidPlatform.get().getHandler().post { openWeatherSettings() }
        }
        if (isTestingWithTestController) {
            AndroidPlatform.get().getHandler().postDelayed({ testController.toggle() }, 1000L)
        }
        if (isTestingOpenComment) {
            testController.testOpenComment()
        }
        if (isTestingAlarm) {
            overflowMenuController.openAlarmClock()
        }
        if (isTestingRadar) {
            AndroidPlatform.get().getHandler().postDelayed({ openRadarActivity() }, 1000L)
        }
        if (isTestingLocationSearch) {
            AndroidPlatform.get().getHandler().postDelayed({ openLocationSearch() }, 1000L)
        }
        if (isTestingLandscapeOrganizer) {
            AndroidPlatform.get().getHandler().postDelayed({ win.openLandscapeOrganizer() }, 1000L)
        }
        if (isTestingLandscapeOrganizerScroll) {
            AndroidPlatform.get().getHandler().postDelayed({ testController.testOrganizerScroll() }, 1000L)
        }
        if (isTestingEditLandscape) {
            AndroidPlatform.get().getHandler().postDelayed({
                val mainId = checkNotNull(win.getModel().getLocation().mainId)
                LandscapeOrganizerFragment.open(
                    this,
                    Uri.parse(LocationInfoCollection.get(locationManager.resolveCityId(mainId)).landscapeId),
                    22,
                    Bundle.EMPTY
                )
            }, 1000L)
        }
    }

    private fun onApplicationPause() {
        if (debug) {
            AndroidLog.log("onApplicationPause()")
        }
        win.pause()
    }

    /**
     * The new intent replaces the activity's intent. Params are stored even when reading them
     * fails with a toast, and both this fragment and the window then handle the intent.
     */
    override fun onNewIntent(intent: Intent) {
        val startTime = System.currentTimeMillis()
        if (debug) {
            MpLog.log("MainFragment.onNewIntent(), action=" + intent.action)
        }
        requireActivity().intent = intent
        val params = LaunchParams()
        try {
            params.readIntent(intent)
        } catch (e: YoActivityInputException) {
            Toast.makeText(activity, Translator.translate("Landscape load error"), Toast.LENGTH_SHORT).show()
        }
        launchParams = params
        handleIntent(intent)
        win.handleIntent(intent)
        val endTime = System.currentTimeMillis()
        if (debug) {
            MpLog.log("MainFragment.onCreateView(), ms=" + (endTime - startTime))
        }
    }

    /**
     * Runs a settings action that arrived before resume, then resets the sentinel so it runs only
     * once.
     */
    override fun onPostResume() {
        if (debug) {
            AndroidLog.log("MainFragment.onPostResume()")
        }
        isPostResumed = true
        val action = pendingSettingsAction
        if (action != -1) {
            onSettingsAction(action)
            pendingSettingsAction = -1
        }
    }

    /**
     * Counts windows even before the app is ready. afterAppReady then passes the count to the
     * window. After disposal nothing is counted.
     */
    fun onBeforeNativeWindowOpen() {
        MpLog.log("onBeforeNativeWindowOpen()")
        if (isDisposed()) {
            return
        }
        childWindowCount++
        if (!appReady) {
            return
        }
        win.onNativeWindowOpen()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (debug) {
            AndroidLog.log("onWindowFocusChanged(), hasFocus=$hasFocus")
        }
        hasWindowFocus = hasFocus
    }

    /**
     * Must run once, on the main thread; a second call fails the check. Its steps rely on each
     * other: subscriptionController is created before onApplicationResume, which needs it; the
     * stored intent decides whether the guide starts; and stored results and alarms are replayed
     * after the controllers exist.
     */
    fun afterAppReady() {
        AndroidLog.logTagged("MainFragment", "afterAppReady")
        if (isDisposed()) {
            return
        }
        check(!appReady) { "App already started" }
        appReady = true
        if (childWindowCount != 0) {
            win.setChildWindowCount(childWindowCount)
        }
        statisticsController.onAppReady()
        afterAppReadyExtra()
        YoAlarmInitReceiver.init(activity)
        val mainInfo = checkNotNull(win.getModel().getLocation().mainInfo)
        setLocationInfo(mainInfo)
        // The launch count is one more than the current session count, so it is not a separate
        // counter.
        val launchCount = GeneralSettings.activitySessionCount + 1L
        GeneralSettings.launchCount = launchCount
        Analytics.setUserProperty("launch_count", "" + launchCount)
        fpsViewController = FpsViewController(this)
        fpsViewController.start()
        hideSystemUiTimer.start()
        exitAdController.start()
        val renderer = win.getRenderer()
        renderer.getStageView().onTouch.add(stageTouchListener)
        if (RsAndroidUtil.hasDpad()) {
            renderer.getStageView().setOnKeyListener(keyListener)
        }
        if (YoModel.isFree) {
            val controller = SubscriptionController(this)
            subscriptionController = controller
            controller.start()
        }
        if (isStarted) {
            onStartAfterAppReady()
        }
        // A paused fragment only pauses the application when no native window is open. Otherwise
        // the resume path runs.
        if (isPaused()) {
            if (childWindowCount == 0) {
                onApplicationPause()
            }
        } else {
            onApplicationResume()
        }
        onOptionsChange()
        YoModel.options.onChange.add(optionsChangeListener)
        val intent = pendingIntent
        val isHandled: Boolean
        if (intent != null) {
            isHandled = afterAppReadyHandleIntent(intent)
            pendingIntent = null
        } else {
            isHandled = false
        }
        // The guide starts only when no intent was handled, no landscape is waiting to open, and
        // the app is in neither dream nor wallpaper mode.
        if (!isHandled && !win.getInitialState().hasLandscapeToOpen() && !AppFlags.isDreamMode && !AppFlags.isWallpaperMode) {
            win.getGuideController().start()
        }
        val result = pendingActivityResult
        if (result != null) {
            handleActivityResult(result.requestCode, result.resultCode, result.data, false)
        }
        landscapeOrganizerController.onAppReady()
        testController.onAppReady()
        if (AppFlags.isDebugBuild) {
            val task = FileTasks.getCurrentTask()
            task.onStartSignal.add(ioTaskStartCallback)
            task.onFinishSignal.add(ioTaskFinishListener)
        }
        val alarm = pendingAlarm
        if (alarm != null) {
            alarmController?.showAlarm(alarm)
            pendingAlarm = null
        }
        if (YoModel.store == Store.HUAWEI) {
            appUpdateController?.startUpdate(0) { }
        }
        if (AppFlags.isDebugBuild) {
            runTests()
        }
        fiveStarDialogController.setMinStars(YoModel.remoteConfig.getLongParameter("five_star_trick_min_stars").toInt())
    }

    /**
     * Needs an attached search fragment, or checkNotNull throws. A result with a location id is
     * pushed onto the back stack before the refresh.
     */
    fun onLocationSearchResult(result: LocationSearchResult) {
        val fragment = checkNotNull(findLocationSearchFragment())
        fragment.getViewModel().onSearchResult(result)
        val locationId = result.getLocationId()
        val isConfirmed = result.isConfirmed()
        if (locationId != null) {
            backStackController.push(locationId, isConfirmed)
        }
        win.refresh()
    }

    fun requestLocationPermission(permissions: Array<String>, callback: PermissionCallback) {
        permissionUiController.requestPermissions(2, permissions, callback)
    }

    /**
     * Stops silently if no picture uri or camera intent can be created. Otherwise it stores the
     * uri for the request 26 result listener.
     */
    fun takePicture() {
        val uri = CameraFiles.createPictureUri(requireContext()) ?: return
        val intent = CameraIntents.create(requireActivity(), uri) ?: return
        lastTakePictureUri = uri.toString()
        activityResultController.startForResult(26, this, intent)
    }

    /**
     * Sber devices only add the immersive flag to the decor view and skip the rest. Dream mode
     * hides the system bars with swipe-to-show and returns. Otherwise, 5380 and 5894 are raw
     * systemUiVisibility values: immersive mode replaces the full-screen value rather than adding
     * to it, and forced full-screen then adds SYSTEM_UI_FLAG_IMMERSIVE.
     */
    fun updateSystemUiVisibility() {
        val window: Window = requireActivity().window
        if (YoModel.isSberDevice) {
            val decorView = window.decorView
            decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE
            return
        }
        applyWindowInsets()
        AndroidPlatform.get().getMainThreadController().assertThread()
        if (AppFlags.isDreamMode) {
            val controller = WindowInsetsControllerCompat(window, mainContentLayout)
            controller.hide(WindowInsetsCompat.Type.systemBars())
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE)
            return
        }
        var flags = if (isFullScreen()) 5380 else 0
        if (GeneralOptions.isImmersiveMode) {
            flags = 5894
        }
        if (YoModel.toForceFullScreenActivities) {
            flags = flags or View.SYSTEM_UI_FLAG_IMMERSIVE
        }
        mainContentLayout.systemUiVisibility = flags
    }

    /**
     * The callback is stored before the editor starts. handleActivityResult runs it when request
     * 25 returns, whatever the result code.
     */
    fun openSkyEditor(landscapeId: String, callback: () -> Unit) {
        val intent = EditLandscapeIntents.create(
            requireContext(),
            Uri.parse(landscapeId),
            bundleOf("EXTRA_SCREEN" to EditorScreen.SKY_EDITOR.getId())
        )
        editLandscapeSkyCallback = callback
        activityResultController.startForResult(25, this, intent)
    }

    /**
     * Full screen means edge-to-edge with the HUD hidden.
     */
    fun isFullScreen(): Boolean {
        return isEdgeToEdge() && !UiOptions.hud.isVisible
    }

    fun openCurrentWeatherSettings() {
        MpLog.log("openCurrentWeatherSettings(), before native-window open")
        onBeforeNativeWindowOpen()
        val intent = Intent(activity, CurrentWeatherSettingsActivity::class.java)
        // This once-listener takes the next result delivered through onResult. The native window
        // is closed only for a live result.
        activityResultController.onResult.once { result: ActivityResultController.Result ->
            onCurrentWeatherSettingsResult(result)
            val isAfterNativeWindow = result.args[0] as Boolean
            MpLog.log("openCurrentWeatherSettings(), isAfterNativeWindow=$isAfterNativeWindow")
            if (isAfterNativeWindow) {
                onAfterNativeActivityClosed()
            }
        }
        activityResultController.start(this, intent)
    }

    fun isEdgeToEdge(): Boolean {
        return EdgeToEdge.isEnabled(requireContext())
    }

    fun openSubscription(requestCode: Int) {
        openSubscriptionActivity(requestCode)
    }

    fun openHelp() {
        helpController.getOnClose().add(object : EventListener {
            override fun onEvent(value: Any?) {
                helpController.getOnClose().remove(this)
                onAfterNativePopupClosed()
            }
        })
        MpLog.log("openHelp(), before native-window open")
        onBeforeNativeWindowOpen()
        helpController.open()
    }

    val locationInfo: LocationInfo
        get() {
            Threads.getMain().assertThread()
            return checkNotNull(currentLocationInfo)
        }

    /**
     * Does nothing if search is already open. Search starts as an initial home search when no
     * fixed home is set or when the caller asks for one.
     */
    fun openLocationSearch(isInitialHomeSearch: Boolean = false) {
        val fragment = findLocationSearchFragment()
        if (fragment != null) {
            AndroidLog.logTagged("MainFragment", "openLocationSearch: already openned")
            return
        }
        showLocationSearch(Host.getModel().getLocationManager().fixedHomeId == null || isInitialHomeSearch)
    }

    fun getLastTouchTime(): Long {
        return lastTouchTimeMs
    }

    fun openOptionsActivity() {
        if (debug) {
            AndroidLog.log("MainFragment.openOptionsActivity()")
        }
        onBeforeNativeWindowOpen()
        val intent = Intent(activity, SettingsActivity::class.java)
        intent.flags = intent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
        activityResultController.startForResult(19, this, intent)
    }

    /**
     * The main geo location supplies coordinates when it is active. Otherwise, or if that gives
     * NaN, they come from the current location's earth position, which requires locationInfo to be
     * set.
     */
    fun openRadarActivity() {
        MpLog.log("openRadarActivity(), before native-window open")
        onBeforeNativeWindowOpen()
        GeneralOptions.markFeatureSeen("radar")
        GeneralOptions.radarLastUseTimestamp = TimeUtil.now()
        val location: Location = win.getModel().getLocation()
        val locationManager: LocationManager = location.locationManager
        var latitude: Double
        var longitude: Double
        if (location.isMainGeoLocation) {
            val geoLocationInfo: GeoLocationInfo = locationManager.geoLocationInfo
            latitude = geoLocationInfo.latitude
            longitude = geoLocationInfo.longitude
        } else {
            latitude = Double.NaN
            longitude = Double.NaN
        }
        if (latitude.isNaN()) {
            val earthPosition = locationInfo.earthPosition
            latitude = earthPosition.getLatitude()
            longitude = earthPosition.getLongitude()
        }
        val intent = Intent(context, RadarActivity::class.java)
        intent.putExtras(RadarFragment.createArguments(latitude, longitude, location.mainResolvedId))
        intent.flags = intent.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
        activityResultController.onResult.once { result: ActivityResultController.Result ->
            val isAfterNativeWindow = result.args[0] as Boolean
            MpLog.log("onRadarClose, isAfterNativeWindow=$isAfterNativeWindow")
            if (isAfterNativeWindow) {
                onAfterNativeActivityClosed()
            }
        }
        activityResultController.start(this, intent)
    }

    fun openReportWeatherDialog() {
        if (isReportWeatherDialogOpen) {
            MpLog.warn("ReportWeatherDialog is already open")
            return
        }
        isReportWeatherDialogOpen = true
        val dialog = ReportWeatherDialog()
        dialog.onDismissListener = DialogInterface.OnDismissListener { onReportWeatherDialogDismiss(dialog) }
        dialog.show(parentFragmentManager, "send_weather_dialog")
    }

    fun openWallpaperPicker() {
        openLiveWallpaperChooser()
    }

    fun openWeatherAlert(locationId: String, alertReport: WeatherAlertReport) {
        onBeforeNativeWindowOpen()
        val intent: Intent
        // A single alert opens its detail screen with its id, and several open the list. Both get
        // the location id.
        if (alertReport.alerts.size == 1) {
            intent = Intent(activity, WeatherAlertActivity::class.java)
            intent.putExtra("alertId", alertReport.alerts[0].id)
        } else {
            intent = Intent(activity, WeatherAlertListActivity::class.java)
        }
        intent.putExtra("locationId", locationId)
        activityResultController.onResult.once { onAfterNativeActivityClosed() }
        activityResultController.start(this, intent)
    }

    fun openWeatherSettings() {
        MpLog.log("openWeatherSettings(), before native-window open")
        onBeforeNativeWindowOpen()
        val intent = Intent(activity, WeatherSettingsActivity::class.java)
        activityResultController.onResult.once { result: ActivityResultController.Result ->
            onWeatherSettingsResult(result)
            val isAfterNativeWindow = result.args[0] as Boolean
            MpLog.log("after weather settings, isAfterNativeWindow=$isAfterNativeWindow")
            if (isAfterNativeWindow) {
                onAfterNativeActivityClosed()
            }
        }
        activityResultController.start(this, intent)
    }

    fun openPhotoPicker() {
        val intent = PhotoPicker.createIntent()
        activityResultController.startForResult(24, this, intent)
    }

    /**
     * In-app review needs both the remote flag and a supported store and device, and it falls back
     * to the store's rate page through the launch callback. Without both, the rate page opens
     * directly.
     */
    fun requestReview() {
        if (YoModel.remoteConfig.getBoolean("in_app_reviews") && isInAppReviewSupported()) {
            val controller = checkNotNull(reviewController)
            controller.launch(requireActivity()) {
                YoModelHelper.openStoreRatePage(requireActivity())
            }
            return
        }
        YoModelHelper.openStoreRatePage(requireActivity())
    }

    /**
     * Results before appReady are kept for afterAppReady, and only the latest one is kept.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (debug) {
            AndroidLog.log("MainFragment.onActivityResult(), requestCode=$requestCode")
        }
        if (appReady) {
            handleActivityResult(requestCode, resultCode, data, true)
            return
        }
        if (pendingActivityResult != null) {
            AndroidLog.severe("MainFragment.onActivityResult(), myAppReadyActivityResult is not null, overwritten")
        }
        pendingActivityResult = ActivityResult(requestCode, resultCode, data)
    }

    /**
     * Width is captured before the change. The layout listener waits for the width to change, then
     * removes itself, so system UI and onOrientationChange are updated once the layout matches the
     * new orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        val newOrientation = newConfig.orientation
        super.onConfigurationChanged(newConfig)
        if (orientation != newOrientation) {
            orientation = newOrientation
            val viewTreeObserver = requireView().viewTreeObserver
            val width = requireView().width
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // wait until the layout has been redone for the new orientation
                    if (requireView().width != width) {
                        requireView().viewTreeObserver.removeOnGlobalLayoutListener(this)
                        updateSystemUiVisibility()
                        onOrientationChange.dispatch()
                    }
                }
            })
        }
    }

    /**
     * A saved picture uri is restored for a pending camera result. On a restore, any existing
     * search fragment is hidden until the app is ready. The review controller is created only once
     * per instance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            lastTakePictureUri = savedInstanceState.getString("param_last_take_picture_uri")
        }
        savedState = savedInstanceState
        isFreshStart = savedInstanceState == null
        val activity = requireActivity()
        if (activity is mod) {
            setPaused(activity.isActivityPaused())
        }
        if (!isFreshStart) {
            val fragment = findLocationSearchFragment()
            isLocationSearchRestored = fragment != null
            if (fragment != null) {
                childFragmentManager.beginTransaction().hide(fragment).commit()
            }
        }
        FragmentRegistry.register(this)
        if (reviewController == null) {
            reviewController = Host.reviewControllerFactory.create()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (debug) {
            AndroidLog.log("MainFragment.onCreate(), action=" + requireActivity().intent.action)
        }
        val intent = requireActivity().intent
        isTestingWidgets = intent.getBooleanExtra("testing_widgets", false)
        isTestingSubscriptions = intent.getBooleanExtra("testing_subscriptions", false)
        isTestingSale = intent.getBooleanExtra("testing_sale", false)
        isTestLandscapeCard = intent.getBooleanExtra("test_landscape_card", false)
        isTestingWeatherSettings = intent.getBooleanExtra("testing_weather_settings", false)
        isTestingWithTestController = intent.getBooleanExtra("testing_with_test_controller", false)
        isTestingOpenComment = intent.getBooleanExtra("testing_open_comment", false)
        isTestingAlarm = intent.getBooleanExtra("testing_alarm", false)
        isTestingRadar = intent.getBooleanExtra("testing_radar", false)
        isTestingLocationSearch = intent.getBooleanExtra("testing_location_search", false)
        isTestingLandscapeOrganizer = intent.getBooleanExtra("testing_landscape_organizer", false)
        isTestingLandscapeOrganizerScroll = intent.getBooleanExtra("testing_landscape_organizer_scroll", false)
        isTestingEditLandscape = intent.getBooleanExtra("testing_edit_landscape", false)
        val startTime = System.currentTimeMillis()
        val view = inflater.inflate(R.layout.mobile_root_fragment, container, false)
        DeviceProfile.setTvOverride(false)
        requireActivity().window.setBackgroundDrawable(null)
        val startupError = Host.getStartupError()
        // The startup, library and resource error paths return the bare view. win, the controllers
        // and the timers stay uninitialized, which is why onStart, onPause, onResume, onStop and
        // onDestroyView check win.isInitialized.
        if (startupError != null) {
            showLaunchError(startupError)
            return view
        }
        if (AndroidPlatform.isRsLibLoadFailed) {
            LoadErrorDialog.create(requireActivity(), "rslib").show()
            CrashReporter.report(RuntimeException("Rslib load error reported"))
            return view
        }
        val missingResource = AndroidPlatform.missingResourceName
        if (missingResource != null) {
            LoadErrorDialog.create(requireActivity(), missingResource).show()
            CrashReporter.report(RuntimeException("Resource NOT found dialog shown"))
            return view
        }
        // The steps below run only past the error checks. onDestroyView relies on these
        // controllers existing whenever win is initialized.
        val count = createViewCount + 1
        createViewCount = count
        if (count > 1) {
            AndroidLog.severe("MainFragment.onCreate() called more than 1 time, count=$count")
        }
        progressView = view.findViewById(R.id.progress_view)
        helpController = HelpController(this)
        val store = YoModel.store
        if (store != Store.HUAWEI) {
            notificationIntentController = NotificationIntentController(this)
        }
        overflowMenuController = OverflowMenuController(this)
        shareController = ShareController(this)
        fiveStarDialogController = FiveStarDialogController(this)
        if (YoModel.store != Store.HUAWEI) {
            playServicesController = PlayServicesController(this)
        }
        if (YoModel.isAlarmClockSupported) {
            alarmController = AlarmController(this)
        }
        statisticsController = StatisticsController(this)
        exitAdController = ExitAdController(this)
        testController = TestController(this)
        permissionUiController = PermissionUiController(this)
        activityResultController = ActivityResultController()
        // These codes pair with the startForResult callers: 19 settings, 21 location properties,
        // 22 sky eraser, 23 subscription, 24 photo pick and 26 camera. Code 20 is registered
        // later, when search is attached.
        activityResultController.register(19, settingsResultListener)
        activityResultController.register(21, locationPropertiesResultListener)
        activityResultController.register(22, skyEraserResultListener)
        activityResultController.register(23, subscriptionResultListener)
        activityResultController.register(24, pickPhotoResultListener)
        activityResultController.register(26, takePictureResultListener)
        if (YoModel.store == Store.HUAWEI || !AppFlags.isDebugBuild || YoModel.isRustore) {
            appUpdateController = AppUpdateController(this)
        }
        landscapeOrganizerController = LandscapeOrganizerController(this)
        landscapeCardController = LandscapeCardController(landscapeOrganizerController)
        // The constructor already receives the organizer controller, and setOrganizer sets the
        // same instance again.
        landscapeCardController.setOrganizer(landscapeOrganizerController)
        if (savedInstanceState != null) {
            landscapeOrganizerController.restoreState()
        }
        val layout = view.findViewById<RelativeLayout>(R.id.main_content)
        mainContentLayout = layout
        // Only a fresh start handles the launch intent. Because appReady is still false, a handled
        // intent is stored for afterAppReady.
        if (isFreshStart) {
            handleIntent(intent)
        }
        val params = LaunchParams()
        try {
            params.readIntent(intent)
        } catch (e: YoActivityInputException) {
            Toast.makeText(activity, Translator.translate("Landscape load error"), Toast.LENGTH_SHORT).show()
        }
        // The window gets its container, params and callbacks before init. Its load task is
        // started right after and must exist by then. Readiness later arrives through
        // winReadyCallback.
        win = MainWindow(this, view)
        win.setContainer(layout)
        win.launchParams = params
        win.onSplashHide.add(splashHideCallback)
        win.onReady.add(winReadyCallback)
        win.handleIntent(intent)
        win.init()
        val winLoadTask = checkNotNull(win.getLoadTask())
        winLoadTask.start()
        val activity: Activity = requireActivity()
        if (activity is mod) {
            activity.onWindowEvent.add(windowEventListener)
        }
        orientation = requireContext().resources.configuration.orientation
        activity.volumeControlStream = AudioManager.STREAM_MUSIC
        hideSystemUiTimer = Timer(5000L, 1)
        hideSystemUiTimer.onTick.add(hideSystemUiTickListener)
        backStackController = BackStackController(win)
        // A location id in the launch params seeds the back stack before anything else is
        // selected.
        params.locationId?.let { backStackController.restore(it) }
        if (EdgeToEdge.isEnabled(requireContext())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                requireActivity().window.isNavigationBarContrastEnforced = false
            }
            // The listener stores each insets value and applies it at once. It returns the insets
            // unchanged, so they still reach child views.
            ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
                windowInsets = insets
                applyWindowInsets()
                insets
            }
        }
        val endTime = Threads.currentTimeMs()
        if (debug) {
            AndroidLog.log("MainFragment.onCreateView(), ms=" + (endTime - startTime))
        }
        return view
    }

    /**
     * Leaves alarm mode and cancels any consent load before marking the fragment disposed.
     */
    override fun onDestroy() {
        val activity = requireActivity()
        if (activity is mod) {
            if (activity.isAlarmMode()) {
                activity.exitAlarmMode()
            }
        }
        val consentController = YoModel.ad.consentController
        val task = consentController?.getLoadTask()
        task?.cancel()
        setDisposed(true)
        if (debug) {
            AndroidLog.log("MainFragment.onDestroy()")
        }
        super.onDestroy()
    }

    /**
     * Marks the fragment disposed first, so posted callbacks that check isDisposed stop running.
     * Without win, only the superclass runs. Otherwise every listener added in onCreateView and
     * afterAppReady is removed, and the renderer parts are touched only while the window's thread
     * is ready.
     */
    override fun onDestroyView() {
        setDisposed(true)
        if (debug) {
            AndroidLog.log("MainFragment.onDestroyView()")
        }
        if (!this::win.isInitialized) {
            super.onDestroyView()
            return
        }
        win.onSplashHide.remove(splashHideCallback)
        win.onReady.remove(winReadyCallback)
        GeneralSettings.appDestroyTimestamp = TimeUtil.now()
        helpController.dispose()
        notificationIntentController?.dispose()
        notificationIntentController = null
        win.getGuideController().dispose()
        popupController?.dispose()
        popupController = null
        hideSystemUiTimer.onTick.remove(hideSystemUiTickListener)
        overflowMenuController.dispose()
        shareController.dispose()
        fiveStarDialogController.dispose()
        playServicesController?.dispose()
        playServicesController = null
        alarmController?.dispose()
        permissionUiController.dispose()
        activityResultController.dispose()
        statisticsController.dispose()
        if (appReady) {
            fpsViewController.dispose()
        }
        exitAdController.dispose()
        subscriptionController?.dispose()
        subscriptionController = null
        appUpdateController?.dispose()
        appUpdateController = null
        if (appReady) {
            YoModel.options.onChange.remove(optionsChangeListener)
        }
        if (AppFlags.isDebugBuild) {
            val task = FileTasks.getCurrentTask()
            task.onStartSignal.remove(ioTaskStartCallback)
            task.onFinishSignal.remove(ioTaskFinishListener)
        }
        val activity = requireActivity()
        if (activity is mod) {
            activity.onWindowEvent.remove(windowEventListener)
        }
        if (win.isGlThreadReady()) {
            val renderer = win.getRenderer()
            val stageView = renderer.getStageView()
            val mainContent: ViewGroup = requireView().findViewById<RelativeLayout>(R.id.main_content)
            stageView.onTouch.remove(stageTouchListener)
            stageView.setOnKeyListener(null)
            mainContent.removeView(stageView)
            // The location info is refreshed from the window model one last time before the
            // location listener is detached.
            if (glListenersAttached) {
                win.getThreadController().clear(true)
                val location = win.getModel().getLocation()
                val mainInfo = checkNotNull(location.mainInfo)
                setLocationInfo(mainInfo)
                location.onChange.remove(locationChangeListener)
                renderer.getMainScreen().getUi().getInput().onBack.remove(backListener)
            }
        }
        win.dispose()
        val task = loadTask
        if (task != null) {
            if (task.isRunning) {
                task.cancel()
            }
            loadTask = null
        }
        cancelValidateOngoingNotificationTask()
        backStackController.dispose()
        landscapeOrganizerController.dispose()
        super.onDestroyView()
    }

    /**
     * isPostResumed is cleared on every pause so later settings results wait for onPostResume.
     * Window-level pausing only happens after appReady and with no native window open. The HTTP
     * cache is flushed here.
     */
    override fun onPause() {
        super.onPause()
        if (debug) {
            AndroidLog.log("MainFragment.onPause()")
        }
        setPaused(true)
        isPostResumed = false
        if (!this::win.isInitialized) {
            return
        }
        win.onPause()
        if (!appReady) {
            return
        }
        alarmController?.onPause()
        if (childWindowCount == 0) {
            onApplicationPause()
        }
        flushHttpCache()
    }

    /**
     * Requests that permissionUiController did not issue are ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (!permissionUiController.isOwnRequest(requestCode)) {
            return
        }
        permissionUiController.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * win.resume() is checked before the closing flag lowers the count. Coming back from settings,
     * the count is still 1 during this resume, so the window is not resumed here. The count then
     * drops to 0.
     */
    override fun onResume() {
        if (debug) {
            AndroidLog.log("MainFragment.onResume(), childWindowCount=$childWindowCount, isChildWindowClosing=$isChildWindowClosing")
        }
        super.onResume()
        setPaused(false)
        if (!this::win.isInitialized) {
            return
        }
        if (childWindowCount == 0) {
            win.resume()
        }
        if (isChildWindowClosing) {
            isChildWindowClosing = false
            childWindowCount--
        }
        updateSystemUiVisibility()
        win.onResume()
        if (appReady) {
            onApplicationResume()
        }
        if (toShareOnResume) {
            toShareOnResume = false
            shareController.share()
        }
        appUpdateController?.onResume()
    }

    /**
     * Only the pending camera uri is written to the saved state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val uri = lastTakePictureUri
        if (uri != null) {
            outState.putString("param_last_take_picture_uri", uri)
        }
    }

    /**
     * The alarm monitor is active only between onStart and onStop. Radar caps load after Host has
     * loaded, and only if the fragment is still alive and the remote flag is set.
     */
    override fun onStart() {
        if (YoModel.isAlarmClockSupported) {
            val monitor = Host.getAlarmMonitor()
            monitor.onAlarmStart.add(alarmStartListener)
            monitor.isActive = true
        }
        val startTime = System.currentTimeMillis()
        super.onStart()
        isStarted = true
        updateActivitySessionCount()
        if (appReady) {
            onStartAfterAppReady()
        }
        if (this::win.isInitialized) {
            win.onStart()
        }
        RuConfigDownloadWorker.start()
        Host.runWhenLoaded(object : RsRunnable() {
            override fun run() {
                if (isDisposed()) {
                    return
                }
                if (YoModel.remoteConfig.getBoolean("radar_load_caps_on_main_window_open")) {
                    YoModel.radar.load()
                }
            }
        })
        val endTime = System.currentTimeMillis()
        if (debug) {
            AndroidLog.log("MainFragment.onStart(), ms=" + (endTime - startTime))
        }
    }

    /**
     * The stop timestamp written here is what updateActivitySessionCount compares against on the
     * next start.
     */
    override fun onStop() {
        GeneralSettings.activityStopTimestamp = TimeUtil.now()
        if (YoModel.isAlarmClockSupported) {
            val monitor = Host.getAlarmMonitor()
            monitor.isActive = false
            monitor.onAlarmStart.remove(alarmStartListener)
        }
        pendingAlarm = null
        if (debug) {
            AndroidLog.log("MainFragment.onStop()")
        }
        isStarted = false
        if (appReady) {
            onStopAfterAppReady()
        }
        if (this::win.isInitialized) {
            win.onStop()
        }
        alarmController?.onStop()
        super.onStop()
    }

    /**
     * The ongoing-notification validation wait starts once the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startValidateOngoingNotificationTask()
    }

    fun requestStoragePermission(callback: PermissionCallback) {
        permissionUiController.requestPermissions(3, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), callback)
    }

    /**
     * Asserts the main thread, since the locationInfo getter reads this field there.
     */
    fun setLocationInfo(value: LocationInfo) {
        Threads.getMain().assertThread()
        currentLocationInfo = value
    }

    /**
     * The recorded task is the one a later finished import cancels if it is still running.
     */
    private fun setImportedLandscape(task: LandscapeLoadTask) {
        importTask = task
    }

    private fun resolveLandscape(uri: Uri): Task = createLandscapeLoadTask(uri)

    private fun applyLandscape(task: Task, isFromIntent: Boolean) {
        startLandscapeLoad(task, isFromIntent)
    }

    private fun showSplashAction(error: RsError) {
        requireView().findViewById<View>(R.id.splash_view).visibility = View.VISIBLE
        showLandscapeLoadError(error)
    }

    private fun openNotificationSettings() {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
        startActivity(intent)
    }

    private fun onOpenActivityFromLocationSearch(state: WindowTransitionState) {
        onBeforeNativeWindowOpen()
    }

    private fun onLocationSearchPermissionRequested(state: PermissionDialogState) {
        val resultHandler = PermissionResultHandler(state)
        requestLocationPermission(LocationPermissions.get(), object : PermissionCallback {
            override fun onResult(grantResults: IntArray) {
                resultHandler.onRequestPermissionsResult(grantResults)
            }
        })
    }

    fun hideProgress() {
        progressView.visibility = View.GONE
    }

    fun share() {
        shareController.share()
    }

    fun isAppReady(): Boolean {
        return appReady
    }

    fun showProgress() {
        progressView.visibility = View.VISIBLE
        progressView.setText(Translator.translate("Please wait..."))
    }

    /**
     * Dream and wallpaper modes are left on the window's thread. True means a mode was exited, and
     * false means neither mode was active.
     */
    fun exitSpecialMode(): Boolean {
        if (AppFlags.isDreamMode) {
            win.getThreadController().execute(object : RsRunnable() {
                override fun run() {
                    win.getDreamController().exit()
                }
            })
            return true
        }
        if (AppFlags.isWallpaperMode) {
            win.getThreadController().execute(object : RsRunnable() {
                override fun run() {
                    win.getWallpaperController().exit()
                }
            })
            return true
        }
        return false
    }

    /**
     * Throws if the window's thread is not ready. The count is not lowered here; onResume does
     * that, so the window stays counted as covered until the activity has fully resumed.
     */
    fun onAfterNativeActivityClosed() {
        MpLog.log("onAfterNativeActivityClosed()")
        if (!win.isGlThreadReady()) {
            throw RuntimeException("gl thread is not ready")
        }
        isChildWindowClosing = true
        win.onNativeWindowClose()
    }

    /**
     * Popups lower the count immediately, since no activity resume follows them.
     */
    fun onAfterNativePopupClosed() {
        MpLog.log("onAfterNativePopupClosed()")
        if (!win.isGlThreadReady()) {
            throw RuntimeException("gl thread is not ready")
        }
        childWindowCount--
        win.onNativeWindowClose()
    }

    /**
     * Not handled before the app is ready. After that, handlers are tried in order: alarm, test
     * panel, landscape editor, search, organizer fragment, organizer controller, and finally the
     * window. Only when the window declines does the exit request run. True is returned even while
     * the window's answer is pending.
     */
    override fun onBackPressed(): Boolean {
        if (debug) {
            AndroidLog.log("MainFragment.onBackPressed()")
        }
        if (!appReady) {
            return false
        }
        if (alarmController?.onBackPressed() == true) {
            return true
        }
        val testFragment = childFragmentManager.findFragmentById(R.id.test_fragment_container)
        if (testFragment != null && testFragment.isVisible) {
            testController.toggle()
            return true
        }
        val editFragment = childFragmentManager.findFragmentById(R.id.landscape_edit_fragment) as? BackHandlingFragment
        if (editFragment != null && editFragment.onBackPressed()) {
            return true
        }
        val searchFragment = childFragmentManager.findFragmentById(R.id.location_search_fragment) as LocationSearchFragment?
        if (searchFragment != null && searchFragment.onBackPressed()) {
            return true
        }
        val fragmentManager = childFragmentManager
        val organizerFragment = fragmentManager.findFragmentById(R.id.landscape_organizer_container)
        if (organizerFragment != null && organizerFragment is OrganizerFragment) {
            fragmentManager.popBackStack()
            return true
        }
        if (landscapeOrganizerController.onBackPressed()) {
            return true
        }
        win.handleBackPress { isHandled: Boolean ->
            if (!isHandled) {
                onExitRequest()
            }
        }
        return true
    }

    class NoopEventListener : EventListener {
        override fun onEvent(value: Any?) {}
    }

    /**
     * Sets the given view to GONE, whatever value it is called with.
     */
    class ViewHider(private val view: View) : (Any?) -> Unit {
        override fun invoke(value: Any?) {
            view.hideView()
        }

        private fun View.hideView() {
            visibility = View.GONE
        }
    }

    /**
     * An error shows the splash with a load-error dialog. A plain failure opens the app's
     * notification settings.
     */
    private inner class ErrorAwareCallback : (Boolean, RsError?) -> Unit {
        override fun invoke(isSuccess: Boolean, error: RsError?) {
            if (error != null) {
                showSplashAction(error)
                return
            }

            if (!isSuccess) {
                openNotificationSettings()
            }
        }
    }

    /**
     * Refreshes the stored location info from the window model, unless the fragment is disposed.
     */
    private inner class MainInfoApplier : () -> Unit {
        override fun invoke() {
            if (isDisposed()) return
            val model = win.model
            val mainInfo = checkNotNull(model.location.mainInfo)
            setLocationInfo(mainInfo)
        }
    }

    /**
     * Logs only, and ignores any error it receives.
     */
    private object AppUpdateLogger : (RsError?) -> Unit {
        override fun invoke(error: RsError?) {
            Logger.info("testAppUpdate(), callback")
        }
    }

    /**
     * Sends the state's callback an all-granted flag, which is false for an empty array, and then
     * the raw results.
     */
    private class PermissionResultHandler(
        private val request: PermissionDialogState
    ) : permissions.PermissionCallback() {
        override fun onRequestPermissionsResult(grantResults: IntArray) {
            val dialog = request.callback as LocationPermissionCallback
            dialog.onPermissionResult(grantResults.isNotEmpty() && PermissionUtil.allGranted(grantResults))
            dialog.onRequestPermissionsResult(grantResults)
        }
    }

    private inner class LocationSearchFinishRef : (LocationSearchResult) -> Unit {
        override fun invoke(result: LocationSearchResult) {
            onLocationSearchResult(result)
        }
    }

    private inner class OpenActivityRef : (WindowTransitionState) -> Unit {
        override fun invoke(state: WindowTransitionState) {
            onOpenActivityFromLocationSearch(state)
        }
    }

    /**
     * An error shows the splash with a load-error dialog. A plain failure closes location search
     * with animation.
     */
    private inner class FinishSearchCallback : (Boolean, RsError?) -> Unit {
        override fun invoke(isSuccess: Boolean, error: RsError?) {
            if (error != null) {
                showSplashAction(error)
                return
            }

            if (!isSuccess) {
                hideLocationSearch(true)
            }
        }
    }

    private inner class PermissionRequestRef : (PermissionDialogState) -> Unit {
        override fun invoke(state: PermissionDialogState) {
            onLocationSearchPermissionRequested(state)
        }
    }

    private class PurgeFinishListener : EventListener {
        private fun logTaskFinish(event: TaskEvent) {
            Logger.info("FilePurgeManager.runningFileTasks.finish")
        }

        override fun onEvent(value: Any?) {
            logTaskFinish(value as TaskEvent)
        }
    }

    private object PurgeStartLogger : (TaskEvent) -> Unit {
        override fun invoke(event: TaskEvent) {
            DebugLog.debug("FilePurgeManager.runningFileTasks.start")
        }
    }

    private inner class LandscapeImportTaskBuilder(
        private val uri: Uri
    ) : TaskBuilder {
        /**
         * Each built import task gets its own finish listener, which knows its task.
         */
        override fun build(): Task {
            val task = LandscapeImportTask(uri.toString())
            task.onFinishSignal.add(LandscapeImportListener(task))
            return task
        }

        private inner class LandscapeImportListener(
            private val task: LandscapeImportTask
        ) : EventListener {
            override fun onEvent(value: Any?) {
                onImportFinished(value as TaskEvent)
            }

            /**
             * Stops on a missing landscape id, a cancelled task or a disposed fragment. Otherwise
             * a still-running earlier import is cancelled, and a new load task is recorded, queued
             * on the engine and followed by a landscape selection posted to the main thread.
             */
            private fun onImportFinished(event: TaskEvent) {
                val landscapeId = task.landscapeId
                if (landscapeId == null) {
                    Logger.error("landscape import error")
                    return
                }

                if (task.isCancelled()) return
                if (isDisposed()) return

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

                SystemContext.get()
                    .mainThread
                    .post(SelectLandscapeTask(landscapeId))
            }

            private inner class SelectLandscapeTask(
                private val landscapeId: String
            ) : () -> Unit {
                /**
                 * Runs on the main thread and checks disposal again, since the fragment may be
                 * gone by the time the post runs.
                 */
                override fun invoke() {
                    if (isDisposed()) return
                    val model = win.model
                    model.location.mainSelectLandscape(landscapeId)
                }
            }
        }
    }

    private inner class ResolvedIdUpdater(
        private val landscapeId: String?
    ) : () -> Unit {
        /**
         * Selects on the back stack only when the id differs from the main resolved id, so
         * reselecting the current landscape does nothing.
         */
        override fun invoke() {
            if (isDisposed()) return
            val model = win.model
            if (model.location.mainResolvedId == landscapeId) return
            backStackController.select(landscapeId)
        }
    }

    private inner class ReloadLandscapeAction(
        private val uri: Uri
    ) : (TaskEvent) -> Unit {
        /**
         * Progress is hidden even if the fragment was disposed meanwhile. The reload only runs
         * while the fragment is alive.
         */
        override fun invoke(event: TaskEvent) {
            hideProgress()
            if (isDisposed()) return
            val landscape = resolveLandscape(uri)
            applyLandscape(landscape, true)
        }
    }

    private inner class RefreshAction : () -> Unit {
        override fun invoke() {
            if (isDisposed()) return
            win.refresh()
        }
    }

    private object NoopStateConsumer : (StateController.State) -> Unit {
        override fun invoke(state: StateController.State) {}
    }

    private object NoopStateConsumerAlt : (StateController.State) -> Unit {
        override fun invoke(state: StateController.State) {}
    }

    /**
     * Snapshot of a result that arrived before appReady, replayed by afterAppReady.
     */
    inner class ActivityResult(
        val requestCode: Int,
        val resultCode: Int,
        val data: Intent?,
    )

    companion object {
        /**
         * Gates the lifecycle and request logging throughout the fragment.
         */
        @JvmField
        var debug = false
    }
}
