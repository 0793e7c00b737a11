// Its drawing side (refresh, reloadLandscape, openLandscape, openLandscapeOrganizer, the lifecycle hooks) only records state: it stands in for what the GL renderer draws.
package app.main;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;

import core.Threads;
import guide.AndroidGuideController;
import guidemodel.GuideController;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.task.Task;
import rs.lib.mp.thread.ThreadController;
import yo.lib.mp.gl.DreamController;
import yo.lib.mp.gl.EditLandscapeController;
import yo.lib.mp.gl.Engine;
import yo.lib.mp.gl.InitialState;
import yo.lib.mp.gl.Moment;
import yo.lib.mp.gl.Renderer;
import yo.lib.mp.gl.WallpaperController;
import yo.lib.mp.gl.WeatherController;
import yo.lib.mp.model.LandscapeStoragesKt;
import yo.lib.mp.model.storage.YoStorage;

/**
 * The main window: it coordinates the GL engine and renderer that draw the landscape, on its own
 * thread controller (the GL thread). The load task started after init() makes the GL thread ready,
 * puts the stage view into the container, applies the launch params, then dispatches onSplashHide
 * and onReady.
 */
public class MainWindow {
    /**
     * Dispatched by onLoadFinish with a null argument, onSplashHide first, then onReady. Neither
     * is dispatched when the window was disposed before the load finished.
     */
    public final Signal onSplashHide = new Signal();
    public final Signal onReady = new Signal();

    private final MainFragment fragment;
    private final Context context;
    /**
     * Bound to the main looper. The load task and handleBackPress post their work through it, and
     * dispose clears its queue.
     */
    private final ThreadController threadController = new ThreadController(Looper.getMainLooper());
    private final AndroidGuideController guideController = new AndroidGuideController();
    private final EditLandscapeController editLandscapeController = new EditLandscapeController();
    private final WeatherController weatherController = new WeatherController();
    private final DreamController dreamController = new DreamController();
    private final WallpaperController wallpaperController = new WallpaperController();
    /**
     * model, renderer, engine and initialState are null until init() runs, and so are their
     * getters.
     */
    private WindowModel model;
    private Renderer renderer;
    private Engine engine;
    private InitialState initialState;
    private Task loadTask;
    /**
     * Must be set before the load finishes: onLoadFinish adds the stage view to it.
     */
    private RelativeLayout container;
    /**
     * Optional; when null, onLoadFinish applies no moment or location.
     */
    private LaunchParams launchParams;
    /**
     * Read by init() into InitialState, so handleIntent must come before init to affect it.
     */
    private Intent intent;
    private boolean isGlThreadReady;
    private boolean isPaused;
    private boolean isDisposed;
    /**
     * Moved by open and close calls with no bound, so extra closes make it negative.
     */
    private int childWindowCount;
    private int insetTop;
    private int insetBottom;
    private boolean isLandscapeOrganizerOpen;
    private String openLandscapeId;
    /**
     * Kept by closeLandscapeOrganizer, cleared by openLandscapeOrganizer.
     */
    private HashMap<String, Object> openLandscapeOptions;
    private String reloadedLandscapeId;
    private int refreshCount;

    /**
     * Only keeps the fragment and the view's context; the engine side is built in init().
     */
    public MainWindow(MainFragment fragment, View view) {
        this.fragment = fragment;
        this.context = view.getContext();
    }

    /**
     * Creates the model and GL objects and the load task, but does not start it: the caller starts
     * getLoadTask().
     */
    public void init() {
        model = new WindowModel();
        renderer = new Renderer(context);
        engine = new Engine(context);
        initialState = new InitialState(intent);
        loadTask = new Task() {
            @Override
            protected void doStart() {
                // The engine loads on the GL thread.
                threadController.post(() -> {
                    // done() comes before onLoadFinish, so the task is finished when onReady
                    // listeners run.
                    done();
                    onLoadFinish();
                    return Unit.INSTANCE;
                });
            }
        };
    }

    private void onLoadFinish() {
        // A load that ends after dispose must not touch the container or dispatch signals.
        if (isDisposed) {
            return;
        }
        // Set before the signals so their listeners see the GL thread ready.
        isGlThreadReady = true;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Index 0 puts the full-size stage view beneath the container's other children.
        container.addView(renderer.getStageView(), 0, params);
        // Applied before both signals, so their listeners find the moment and location already
        // set.
        applyLaunchParams();
        onSplashHide.dispatch(null);
        onReady.dispatch(null);
    }

    /**
     * A value of 0 is unset: localDay wins over localTime, which wins over isLive.
     */
    private void applyLaunchParams() {
        LaunchParams params = launchParams;
        if (params == null) {
            return;
        }
        Moment moment = model.getMomentModel().getMoment();
        // Checked in order: with localDay and localTime both non-zero, only localDay is used. With
        // both 0 and live true, the moment goes live.
        if (params.getLocalDay() != 0L) {
            moment.setLocalDay(params.getLocalDay());
        } else if (params.getLocalTime() != 0L) {
            moment.setLocalTime(params.getLocalTime());
        } else if (params.isLive()) {
            moment.setLive();
        }
        // Runs in every case, including when no field was set and the moment is unchanged.
        moment.apply();
        // The location is selected after the moment is applied, and only when the params name one.
        String locationId = params.getLocationId();
        if (locationId != null) {
            model.getLocation().select(locationId);
        }
    }

    public Task getLoadTask() {
        return loadTask;
    }

    public void setContainer(RelativeLayout container) {
        this.container = container;
    }

    public LaunchParams getLaunchParams() {
        return launchParams;
    }

    public void setLaunchParams(LaunchParams launchParams) {
        this.launchParams = launchParams;
    }

    public void handleIntent(Intent intent) {
        this.intent = intent;
    }

    public ThreadController getThreadController() {
        return threadController;
    }

    public WindowModel getModel() {
        return model;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public Engine getEngine() {
        return engine;
    }

    public InitialState getInitialState() {
        return initialState;
    }

    public GuideController getGuideController() {
        return guideController;
    }

    public EditLandscapeController getEditLandscapeController() {
        return editLandscapeController;
    }

    public WeatherController getWeatherController() {
        return weatherController;
    }

    public DreamController getDreamController() {
        return dreamController;
    }

    public WallpaperController getWallpaperController() {
        return wallpaperController;
    }

    public Context getActivityContext() {
        // requireActivity throws when the fragment is not attached to an activity.
        return fragment.requireActivity();
    }

    public boolean isGlThreadReady() {
        return isGlThreadReady;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Only flips the flag; the onResume and onPause hooks above do nothing.
     */
    public void resume() {
        isPaused = false;
    }

    public void pause() {
        isPaused = true;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void onActivityEvent() {
    }

    /**
     * Stops the GL thread: drops the work queued on it and cancels a load still in progress.
     */
    public void dispose() {
        // Set first, so a load callback that still runs returns early in onLoadFinish.
        isDisposed = true;
        isGlThreadReady = false;
        // Dropping queued work can drop the posted load step, which would leave the task running,
        // so it is cancelled next. loadTask is null when init never ran.
        threadController.clear(true);
        if (loadTask != null && loadTask.isRunning()) {
            loadTask.cancel();
        }
    }

    public void onNativeWindowOpen() {
        childWindowCount++;
    }

    public void onNativeWindowClose() {
        childWindowCount--;
    }

    public void setChildWindowCount(int count) {
        // Overwrites the count outright, whatever the open and close calls added up to.
        childWindowCount = count;
    }

    public int getChildWindowCount() {
        return childWindowCount;
    }

    public void setInsets(int top, int bottom) {
        insetTop = top;
        insetBottom = bottom;
    }

    public int getInsetTop() {
        return insetTop;
    }

    public int getInsetBottom() {
        return insetBottom;
    }

    public void openLandscapeOrganizer() {
        isLandscapeOrganizerOpen = true;
        // Cleared so getOpenLandscapeId does not report a landscape from an earlier openLandscape
        // call.
        openLandscapeId = null;
        openLandscapeOptions = null;
    }

    /**
     * Opens the organizer at the landscape [landscapeId], with its card options.
     */
    public void openLandscape(String landscapeId, HashMap<String, Object> options) {
        isLandscapeOrganizerOpen = true;
        openLandscapeId = landscapeId;
        openLandscapeOptions = options;
    }

    public void closeLandscapeOrganizer() {
        // The last landscape id and options stay readable after closing.
        isLandscapeOrganizerOpen = false;
    }

    public boolean isLandscapeOrganizerOpen() {
        return isLandscapeOrganizerOpen;
    }

    public String getOpenLandscapeId() {
        return openLandscapeId;
    }

    public HashMap<String, Object> getOpenLandscapeOptions() {
        return openLandscapeOptions;
    }

    /**
     * Reloads the landscape [landscapeId] wherever it is shown; [scope] says where, e.g. "location".
     */
    public void reloadLandscape(String landscapeId, String scope) {
        // Only the last id is kept.
        reloadedLandscapeId = landscapeId;
    }

    public String getReloadedLandscapeId() {
        return reloadedLandscapeId;
    }

    public void initLandscapeStorage() {
        // Initialises the landscape storage held by the YoStorage singleton.
        LandscapeStoragesKt.getLandscapeStorage(YoStorage.INSTANCE).init();
    }

    public void selectLocation(String locationId, boolean isConfirmed) {
        // The selection goes to the model's location, the same path applyLaunchParams uses.
        model.getLocation().select(locationId);
    }

    public void refresh() {
        refreshCount++;
    }

    public int getRefreshCount() {
        return refreshCount;
    }

    /**
     * Back goes to the GL input first; a listener that handles it consumes the event. Otherwise an
     * open organizer is closed. The answer comes back on the main thread.
     */
    public void handleBackPress(Function1<? super Boolean, Unit> callback) {
        // The back event is built and dispatched on the thread controller's queue, not in the
        // caller's stack.
        threadController.post(() -> {
            Event event = new Event();
            renderer.getMainScreen().getUi().getInput().getOnBack().dispatch(event);
            // A listener that handles back marks the event consumed.
            boolean isHandled = event.getConsumed();
            // The organizer is closed only when no listener consumed the event. Either way gives
            // true.
            if (!isHandled && isLandscapeOrganizerOpen) {
                closeLandscapeOrganizer();
                isHandled = true;
            }
            // Copied because isHandled is reassigned, and Java lambdas capture only effectively
            // final locals.
            boolean result = isHandled;
            // The callback is always invoked, once, through the main thread's queue.
            Threads.getMain().post(() -> {
                callback.invoke(result);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }
}
