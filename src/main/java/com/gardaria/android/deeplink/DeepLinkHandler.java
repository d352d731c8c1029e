/*
 * Turns an incoming VIEW intent into something the app can show. isDeepLink checks the intent's
 * scheme. handleDeepLink maps the link path onto an api url, fetches it asynchronously and reports
 * the result to a ContextLoader. The response JSON passes through parseAction and then
 * resolveContent, which yields an Expert, TrainingPlan, TrainingGoal, PlanFilter or the
 * DeepLinkAction itself, and createFragment turns that value into a screen. The static Bundle
 * helpers store, check, read and remove such a value under one shared argument key.
 */
package com.gardaria.android.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.gardaria.android.R;
import com.gardaria.android.analysis.body.view.WidgetFragment;
import com.gardaria.android.analytics.PiwikTracker;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.backup.error.BackupException;
import com.gardaria.android.browse.BrowseOverviewFragment;
import com.gardaria.android.browse.expert.ExpertDetailsFragment;
import com.gardaria.android.browse.expert.ExpertListFragment;
import com.gardaria.android.browse.plan.PlanDetailsFragment;
import com.gardaria.android.browse.plan.PlanListFragment;
import com.gardaria.android.net.http.ApiError;
import com.gardaria.android.net.http.BaseApiClient;
import com.gardaria.android.net.http.ContextLoader;
import com.gardaria.android.net.http.RefreshTokenCallback;
import com.gardaria.android.api.json.ExpertParser;
import com.gardaria.android.api.json.TrainingPlanParser;
import com.gardaria.android.plan.ExpertCollection;
import com.gardaria.android.plan.PlanFilterParams;
import com.gardaria.android.callback.Action;
import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.PlanFilter;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.TrainingGoalBusiness;
import com.gardaria.android.core.model.filter.TrainingGoal;
import com.gardaria.android.creation.fragment.PlanEditorFragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Response;
import okhttp3.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DeepLinkHandler extends BaseApiClient
{
    private static final String TAG = "h";

    public DeepLinkHandler(Context context)
    {
        super(context);
    }

    /**
     * Returns true unconditionally.
     */
    public static boolean isAvailable() {
        return true;
    }

    /**
              * Gets the deep link content which was put into the arguments of a fragment or activity.
     * @return the deeplinkable item or null in case no link item was stored
              */
             public static <T extends Parcelable> T getDeepLinkContent(Bundle args)
             {
                // The return type is generic and unchecked, so a stored value of another type
                // fails with a ClassCastException at the caller's assignment. Unlike
                // hasDeepLinkContent, args must not be null.
                return args.getParcelable("deepLinkContent");
            }

            public static void clearDeepLinkContent(Bundle args)
             {
                // Uses the same key as putDeepLinkContent; afterwards hasDeepLinkContent returns
                // false for this Bundle.
                args.remove("deepLinkContent");
             }

            public boolean isDeepLink(Intent intent)
             {
                boolean isDeepLink = false;
    
                 // Only ACTION_VIEW intents count; a null intent or any other action returns
                 // false.
                 if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()))
                {
                         // The expected scheme comes from a string resource, read through the
                         // context inherited from BaseApiClient.
                         String scheme = context.getString(R.string.deeplinking_source_url);
                         Uri data = intent.getData();
                        // An intent without data returns false; the scheme comparison is exact and
                        // case-sensitive.
                        if (data != null)
                                 isDeepLink = data.getScheme().equals(scheme);
                     }

                return isDeepLink;
            }

            public void handleDeepLink(Intent intent, final ContextLoader<Parcelable> loader)
             {
                 // When offline, no request is made and only onComplete is called.
                 if (!isOnline() )
                {
                    loader.onComplete();
                    return;
                }

                // The intent must carry data, as isDeepLink confirms, because buildApiUrl reads
                // its path segments.
                String url = buildApiUrl(intent.getData());
                Request req = get(url, "");

                // Passed to RefreshTokenCallback.create as the failure supplier. Its action
                // reports DEEP_LINK_DATA, the same error used below for a non-success HTTP status.
                RefreshTokenCallback.FailureSupplier failureAction = new RefreshTokenCallback.FailureSupplier() {
                     @Override
                     public Action provide() {
                        return () -> loader.onErrorCode(ApiError.DEEP_LINK_DATA.getMessage(context), ApiError.DEEP_LINK_DATA.code);
                     }
                 };

                 // Each branch returns an Action instead of calling the loader itself, so the
                 // loader is only called when that action is run.
                 RefreshTokenCallback.ResponseHandler responseHandler = new RefreshTokenCallback.ResponseHandler() {
                     @Override
                     public Action handle(Response response) {
                        // Any status outside 2xx ends here, before the body is read.
                        if(!response.isSuccessful()){
                            return () -> loader.onErrorCode(ApiError.DEEP_LINK_DATA.getMessage(context), ApiError.DEEP_LINK_DATA.code);
                         }

                         final Parcelable deepLinkContent;
                         final DeepLinkAction deepLinkAction;
                         try {
                             // Reads the whole body as a string and needs a JSON object at the top
                             // level; an OkHttp body can be consumed only once.
                             JsonObject detailsJson = new JsonParser().parse(response.body().string()).getAsJsonObject();
                             final JsonObject data = detailsJson;
                             // Both parseAction and resolveContent unwrap an optional "data"
                             // object, so the same payload is accepted with or without that
                             // wrapper.
                             deepLinkAction = parseAction(data);
                             // UNKNOWN is filtered out here, so resolveContent never receives it.
                             if ( deepLinkAction == DeepLinkAction.UNKNOWN)
                             {
                                 TrackingLogger.logMessage(Log.ERROR, TAG, "unknown deep link action");
                                 return () -> loader.onErrorCode(ApiError.DEEP_LINK_UNKNOWN.getMessage(context), ApiError.DEEP_LINK_UNKNOWN.code);

                             }
                             // A missing required key throws DeepLinkException, which the
                             // BackupException branch below turns into DEEP_LINK_PARSE.
                             deepLinkContent = resolveContent(deepLinkAction, data);

                             return () -> loader.onSuccess(deepLinkContent);
                         }
                         catch(BackupException ex)
                         {
                             TrackingLogger.reportException(ex);
                             // Parse failures are reported through loader.load with
                             // DEEP_LINK_PARSE, not through onErrorCode as the status errors are.
                             return () -> loader.load(ApiError.DEEP_LINK_PARSE, context);

                         }
                         catch (IOException ioEx) {
                             // An IOException while reading the body gets the same DEEP_LINK_PARSE
                             // result.
                             TrackingLogger.reportException(ioEx);
                             return () -> loader.load(ApiError.DEEP_LINK_PARSE, context);
                         }
                     }
                 };

                 RefreshTokenCallback callback = RefreshTokenCallback.create(responseHandler,failureAction);

                // enqueue runs the call asynchronously, so handleDeepLink returns before any
                // loader method is called.
                getHttpClient().newCall(req).enqueue(callback);
            }

            /**
              * Converts the deep link url to an api url. The path segments of the deep link,
              * without a leading "api" segment, are appended to the "dl" path of the api.
              *
              * @param uri the deep link uri
              * @return the api url
              */
            public String buildApiUrl(Uri uri)
             {
                // The fixed api base gets a "dl" segment first, and appendPath encodes each
                // segment. For example, a link path of /api/plans/7 becomes the base plus
                // /dl/plans/7, and /experts becomes the base plus /dl/experts.
                Uri.Builder url = Uri.parse("https://m-api.example/api").buildUpon().appendPath("dl");
        
                //skip api path
                List<String> segments = stripPrefix(uri.getPathSegments(), "api");
                for (String segment: segments)
                {
                    url.appendPath(segment);
                }
                return url.build().toString();
           }

            private List<String> stripPrefix(List<String> path, String prefix)
             {
                // Copies the list first, so the caller's list is not modified. It then drops only
                // the first segment, and only when that segment equals prefix; an empty path stays
                // empty and a later "api" segment is kept.
                path = new ArrayList<>(path);
                if (!path.isEmpty() && path.get(0).equals(prefix))
                         path.remove(0);
                 return path;
             }

            /**
              * Creates the fragment to display the item.
                     * {@link com.gardaria.android.core.model.Expert Experts}, {@link com.gardaria.android.core.model.TrainingPlan TrainingPlans},
     * {@link com.gardaria.android.core.model.PlanFilter PlanFilters},
     * {@link com.gardaria.android.core.model.filter.TrainingGoal TrainingGoals} and the start page, draft start page,
     * plan creation and body analysis actions can be handled.
     *
     * @param item a parcelable object representing the deeplink
              * @return a new instance or null if the deep link item cannot be handled
              */
     public static Fragment createFragment(Parcelable item)
     {
        // Stays null when item is null or matches no branch, for example ACTION_EXPERT passed in
        // as a bare DeepLinkAction.
        Fragment fragment = null;
         if(item instanceof Expert)
         {
        fragment = ExpertDetailsFragment.newInstance((Expert) item);
         }
         else if ( item instanceof TrainingPlan)
        {
        TrainingPlan currentPlan = (TrainingPlan) item;
             // The details screen gets a filter that describes a result set of exactly this one
             // plan: total count 1 and page size 1.
             final PlanFilterParams filter = new PlanFilterParams();
             filter.setSinglePlan(currentPlan);
             filter.setTotalCount(1);
             filter.setPageSize(1);
             fragment = PlanDetailsFragment.newInstance(filter, currentPlan);
         }
         else if ( item instanceof TrainingGoal)
        {
             TrainingGoal goal = (TrainingGoal) item;
             // Builds an expert list for the linked goal, sorted by the "publication_date" key.
             ExpertCollection expertCollection = new ExpertCollection();
             expertCollection.setGoals(goal);
             expertCollection.setSortBy("publication_date");
             fragment = ExpertListFragment.newInstance(expertCollection, goal);
         }
         else if ( item instanceof PlanFilter)
         {
            fragment = PlanListFragment.newInstance((PlanFilter) item);
         }
         else if ( item instanceof DeepLinkAction && item == DeepLinkAction.ACTION_STARTPAGE)
         {
            fragment = BrowseOverviewFragment.newInstance();
         }
         else if ( item instanceof DeepLinkAction && item == DeepLinkAction.ACTION_DRAFT_STARTPAGE)
         {
            fragment = BrowseOverviewFragment.newDraftInstance(true);
         }
         else if ( item instanceof DeepLinkAction && item == DeepLinkAction.ACTION_PLAN_CREATE)
         {
             fragment = PlanEditorFragment.newInstance();
         }
         else if ( item instanceof DeepLinkAction && item == DeepLinkAction.ACTION_BODY_ANALYSIS)
         {
             fragment = WidgetFragment.newInstance();
         }

         return fragment;
     }

    /**
     * Reads the name under "action", taken from inside "data" when that wrapper exists, and
     * matches it exactly to a constant name. For example, {"data":{"action":"ACTION_PLAN"}} yields
     * ACTION_PLAN. A missing key gives UNKNOWN, and so does a name with a different case such as
     * "action_plan", which is also reported.
     */
    protected DeepLinkAction parseAction(final JsonObject data)
    {
        DeepLinkAction deepLinkAction = DeepLinkAction.UNKNOWN;

        JsonObject d = data;
        if (d.has("data"))
        {
            d = d.getAsJsonObject("data");
        }

        if (d.has("action"))
        {
            try
            {
                deepLinkAction = DeepLinkAction.valueOf(d.get("action").getAsString());
            }
            catch (IllegalArgumentException ex)
            {
                TrackingLogger.reportException(ex);
            }
        }
        return deepLinkAction;
    }

    /**
     * Builds the content for the action from the unwrapped JSON. A missing required key throws
     * DeepLinkException before any parsing starts.
     */
    protected Parcelable resolveContent(final DeepLinkAction linkType, final JsonObject data) throws DeepLinkException
    {
        Parcelable deepLinkContent = null;

        JsonObject d = data;
        if (d.has("data"))
        {
            d = d.getAsJsonObject("data");
        }

        // Runs before the switch, so the actions that throw in default are tracked too.
        PiwikTracker.trackSimpleEvent("Deeplink", linkType.name());
        switch (linkType)
        {
            case ACTION_EXPERT:
            {
                requireKey(d, "expert");
                Expert expert = ExpertParser.parseExpert(d.get("expert"));
                PiwikTracker.trackEvent("Deeplink", "show Expert", "Expert: " + expert.getName());
                deepLinkContent = expert;
                break;
            }
            case ACTION_PLAN:
            {
                requireKey(d, "plan");
                TrainingPlan plan = TrainingPlanParser.parseTrainingPlan(d.get("plan"));
                PiwikTracker.trackEvent("Deeplink", "show Plan", "Plan: " + plan.getTitle());
                deepLinkContent = plan;
                break;
            }
            case ACTION_EXPERTS:
            {
                requireKey(d, "filters");
                JsonObject filtersJSON = d.getAsJsonObject("filters");
                // Expects filters.goals to be an array holding at least one name. Only the first
                // name is used, looked up through TrainingGoalBusiness.
                String goalName = filtersJSON.getAsJsonArray("goals").get(0).getAsString();
                PiwikTracker.trackSimpleEvent("Deeplink", "show ExpertList");
                TrainingGoal goal = new TrainingGoalBusiness().findByName(goalName);
                deepLinkContent = goal;
                break;
            }
            case ACTION_PLANS:
            {
                requireKey(d, "filters");
                PiwikTracker.trackSimpleEvent("Deeplink", "show PlanList");
                JsonObject filtersJSON = d.getAsJsonObject("filters");
                // PlanFilterParser treats every filter key as optional, unlike ACTION_EXPERTS
                // above, which needs goals.
                PlanFilter filter = PlanFilterParser.parse(filtersJSON);

                deepLinkContent = filter;
                break;
            }

            // for these areas only the action itself is returned
            
            case ACTION_BODY_ANALYSIS:
            {
                PiwikTracker.trackSimpleEvent("Deeplink", "show BodyAnalysis");

                // Returns the constant itself; createFragment maps it to WidgetFragment.
                deepLinkContent = linkType;
                break;
            }

            case ACTION_STARTPAGE:
            {
                DeepLinkAction action = linkType;
                
                // A "deeplink" value equal to the draft marker switches the result to
                // ACTION_DRAFT_STARTPAGE; any other value, or no such key, keeps ACTION_STARTPAGE.
                if (d.has("deeplink") && "entwurf-startseite".equals(d.get("deeplink").getAsString()))
                {
                    action = DeepLinkAction.ACTION_DRAFT_STARTPAGE;
                    PiwikTracker.trackSimpleEvent("Deeplink", "show draft startpage");
                }
                else
                {
                    PiwikTracker.trackSimpleEvent("Deeplink", "show Startpage");
                }
                
                deepLinkContent = action;
                break;
            }

            case ACTION_PLAN_CREATE:
            {
                // createFragment maps this constant to PlanEditorFragment.
                deepLinkContent = linkType;
                PiwikTracker.trackSimpleEvent("Deeplink", "show PlanCreate");
                break;
            }


            // Reached only for ACTION_DRAFT_STARTPAGE and UNKNOWN, since every other constant has
            // its own case; a draft start page comes only through the ACTION_STARTPAGE branch.
            default:
            {
                PiwikTracker.trackSimpleEvent("Deeplink", "UnknownArea");
                throw new IllegalArgumentException("link type must be not null");
            }
        }

        return deepLinkContent;
    }

    /**
     * Checks presence only, so a key mapped to JSON null still passes.
     */
    private void requireKey(JsonObject d, String key) throws DeepLinkException
    {
        if (!d.has(key))
        {
            throw new DeepLinkException(String.format("Missing required key: %s", key));
        }
    }
               
    public static void putDeepLinkContent(Bundle args, Parcelable content)
    {
        // Stores under the key that getDeepLinkContent, hasDeepLinkContent and
        // clearDeepLinkContent use; args must not be null.
        args.putParcelable("deepLinkContent", content);

    }

    /**
     * Whether the arguments contain deep link content.
     * @return hasDeepLinkContent
     */
    public static boolean hasDeepLinkContent(Bundle args)
    {
        // The only Bundle helper here that accepts null; it returns false in that case.
        return args != null && args.containsKey("deepLinkContent");
    }
}
