package io.branch.search;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.UserHandle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * An installed app shown as a search result; opening tries custom handlers, then an ad's first
 * link, then a direct app launch.
 */
public class BranchLocalAppResult extends BranchBaseAppResult<BranchLocalLinkResult> implements DisplayableResult {
    public static final Parcelable.Creator<BranchLocalAppResult> CREATOR = new Parcelable.Creator<BranchLocalAppResult>() {
        public BranchLocalAppResult createFromParcel(Parcel in) {
            return new BranchLocalAppResult(in);
        }

        public BranchLocalAppResult[] newArray(int size) {
            return new BranchLocalAppResult[size];
        }
    };

    @Nullable
    public String clickTrackingUrl;
    public List<ActionHandler> handlers;

    public BranchLocalAppResult(@NonNull Parcel source) {
        super(source, BranchLocalLinkResult.CREATOR);
    }

    /**
     * Creates a clone of the provided {@link BranchLocalAppResult}.
     *
     * @param response the result to clone
     */
    public BranchLocalAppResult(@NonNull final BranchLocalAppResult response) {
        super(response);
        this.clickTrackingUrl = response.clickTrackingUrl;
        this.handlers = response.handlers;
    }

    /**
     * Create a new response
     *
     * @param sessionId        the parent session ID
     * @param requestId        this request ID
     * @param index            index in the response
     * @param packageName      of the application
     * @param user             user handle
     * @param name             of the application
     * @param imageUrl         of the icon
     * @param clickTrackingUrl for events
     * @param links            associated to the application
     */
    @SuppressWarnings("ConstantConditions")
    public BranchLocalAppResult(
            @NonNull String sessionId,
            @NonNull String requestId,
            Integer index,
            @NonNull String packageName,
            @NonNull UserHandle user,
            @NonNull String name,
            String label,
            String imageUrl,
            @Nullable String launchUri,
            @Nullable String clickTrackingUrl,
            @NonNull List<BranchLocalLinkResult> links,
            @NonNull ResultType resultType,
            @Nullable String query,
            @Nullable String normalizedQuery,
            @Nullable String type) {
        super(sessionId, requestId, index, packageName, user, name, label, imageUrl, 0, links, resultType, query, normalizedQuery, type);
        this.clickTrackingUrl = clickTrackingUrl;
        this.handlers = HandlerParser.parse(launchUri);
    }

    @Nullable
    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Nullable
    @Override
    public String getName() {
        return getAppName();
    }

    @Nullable
    @Override
    public String getDescription() {
        // Local app results never carry a description.
        return null;
    }

    @Override
    public String getDestinationPackageName() {
        return getPackageName();
    }

    /**
     * Loads the icon bitmap associated to this app.
     *
     * @param callback called when icon is ready
     */
    public void loadIconDrawable(@NonNull BranchDrawableCallback<BranchLocalAppResult> callback) {
        loadDrawable(callback);
    }

    /**
     * Opens this search result.
     * Tries to resolve a link this refers to, or if it fails, it just launches the app.
     *
     * @param context a context.
     * @return null if ok, an error otherwise.
     */
    @Nullable
    public BranchSearchError open(@NonNull Context context) {
        SessionManager manager = SessionManager.getInstance();
        // Without a session manager a null handler is passed, and the two-argument overload
        // reports that the app could not be opened.
        return open(context, manager != null ? manager.getConfig().getIntentHandler() : null);
    }

    /**
     * Opens this search result.
     * Tries to resolve a link this refers to, or if it fails, it just launches the app.
     *
     * @param context a context.
     * @param customIntentHandler a view intent handler to override what is set on the manager
     * @return null if ok, an error otherwise.
     */
    @SuppressWarnings("ConstantConditions")
    @Nullable
    public BranchSearchError open(@NonNull Context context, IBranchIntentHandler customIntentHandler) {
        SessionManager manager = SessionManager.getInstance();
        if (manager == null) {
            return new BranchSearchError(BranchSearchError.ERR_CODE.ROUTING_ERR_UNABLE_TO_OPEN_APP);
        }
        // A non-null custom handler takes precedence over the one configured on the manager.
        IBranchIntentHandler intentHandler = customIntentHandler == null ? manager.getConfig().getIntentHandler() : customIntentHandler;

        // Click tracking fires before any open attempt, so it is recorded even when opening later
        // fails.
        if (!TextUtils.isEmpty(clickTrackingUrl)) {
            EventTracker.track(clickTrackingUrl, null, TrackingEventType.BRANCH_CLICK_TRACKING, manager, null);
        }

        // Custom handlers
        if (handlers != null && !handlers.isEmpty()) {
            // Handlers run in list order and the first one that reports handled wins. Later
            // handlers, the ad path and the app launch are then skipped.
            for (final ActionHandler handler : handlers) {
                ActionHandler.ActionResult result = handler.handle(context, this, intentHandler);
                if (result.handled) {
                    manager.trackOpen(this, ActionHandler.getName(handler), result.data);
                    return null;
                }
            }
        }

        // If this is an ad result, try to open its first link
        if (isAd()) {
            if (getLinks().size() > 0) {
                // For ads the first link's outcome, error included, is returned as is, with no
                // fallback to launching the app.
                return getLinks().get(0).open(context, intentHandler);
            } else {
                // no link to open; log it and fall back to launching the app
                Logger.log("BranchLocalAppResult.openAd", getPackageName());
            }
        }

        // Fall back to launching the app directly
        if (intentHandler.openApp(context, getPackageName(), launchUri)) {
            // A successful launch records both an open labelled "launch_intent" and a separate
            // AppLaunchEvent stamped with the current time.
            manager.trackOpen(this, "launch_intent");

            AppLaunchEvent event = new AppLaunchEvent(sessionId, requestId, System.currentTimeMillis(), getPackageName());
            manager.eventTracker.track(event);
            return null;
        }

        // Reached only when no handler, ad link or app launch opened anything.
        Logger.log("BranchLocalAppResult.open", getPackageName());
        return new BranchSearchError(BranchSearchError.ERR_CODE.ROUTING_ERR_UNABLE_TO_OPEN_APP);
    }
}
