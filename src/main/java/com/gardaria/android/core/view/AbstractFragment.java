/*
 * Base fragment that keeps a per-instance arguments bundle alive across recreation and runs shared
 * lifecycle work. onCreate picks the saved bundle or the original arguments, onCreateView stores
 * the inflater and builds the TitleBar, onStart registers with EventBus and calls initFragment,
 * onResume calls refreshContent, and onStop and onDestroyView undo registration and release views.
 * Scroll helpers store positions in arguments under class-name keys, so onSaveInstanceState
 * carries them through recreation. contentView is never assigned here; subclasses must set it or
 * initFragment is skipped.
 */
package com.gardaria.android.core.view;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.gardaria.android.R;
import com.gardaria.android.analytics.ClickEvents;
import com.gardaria.android.analytics.DialogEvents;
import com.gardaria.android.analytics.PiwikTracker;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.dialog.ConfirmDialog;
import com.gardaria.android.dialog.DialogManager;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.dialog.NoNetworkDialog;
import com.gardaria.android.f.event.EventBus;
import com.gardaria.android.net.http.ResponseCallback;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.core.view.element.CustomFontTextView;
import com.gardaria.android.core.view.element.LinkSpan;
import com.gardaria.android.feed.model.loader.NewsfeedLoader;
import com.gardaria.android.payment.model.SubscriptionsAndChecksum;
import com.gardaria.android.payment.subscription.SubscriptionApiClient;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;

import java.lang.reflect.Field;

/**
 * Keeps arguments across state saving. EventBus registration is added in onStart() and removed in onStop().
 */
public abstract class AbstractFragment<T extends View> extends Fragment implements IFragment
{
  /**
   * Guards EventBus so registerEvents and unregisterEvents are idempotent; a second call of either
   * returns early.
   */
  private boolean receiversRegistered;
  protected Bundle arguments;
  protected LayoutInflater inflater;
  /**
   * Set by subclasses; onStart tests it before calling initFragment.
   */
  protected T contentView;
  protected ListView listView;
  /**
   * Built in onCreateView and used by onStart and onStop, so those fail if view creation never
   * ran.
   */
  protected TitleBar viewController;

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    arguments = null;
    contentView = null;
    listView = null;

    for (Field field : getClass().getDeclaredFields())
    {
    }
  }

  @Override
  public void onDestroyView()
  {
    // Releases drawables and bitmaps before detaching. Removal empties the whole parent container,
    // not just getView(); the fragment library may already have taken the view out of it.
    recycleView(getView());
    if (getView() != null && getView().getParent() != null)
    {
      ((ViewGroup) getView().getParent()).removeAllViews();
    }
    super.onDestroyView();
    contentView = null;
    // Pairs with setFragment in onStart, so the holder forgets this fragment once its view is
    // gone.
    AppContextHolder.clearFragment(this);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Runs on every resume, including each return from the background, not just the first display.
    refreshContent();
  }

  @Override
  public void onStart()
  {
    super.onStart();
    registerEvents();
    // Makes this the current fragment in AppContextHolder until onDestroyView clears it.
    AppContextHolder.setFragment(this);
    viewController.hideAll();
    DialogManager.getInstance().checkMessages(getActivity());

    // A null contentView can follow inflateView, which swallows inflation errors and returns null.
    if (contentView != null)
    {
      initFragment();
    }
    else
    {
      TrackingLogger.logUntagged("View in onStart is null, so no fragment initialization could be made. Cause might be an OOM in createView");
    }
  }

  @Override
  public void onStop()
  {
    super.onStop();
    // The back button is hidden each time the fragment stops.
    viewController.getBackButton().setVisibility(View.GONE);
    PiwikTracker.noop();
    unregisterEvents();
  }

  @Override
  public T onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    super.onCreateView(inflater, container, savedInstanceState);
    this.inflater = inflater;
    // onStart() and onStop() use viewController, so this must run before them.
    viewController = new TitleBar(AppContextHolder.getActivity().getWindow());
    return (T) super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onBackPressed()
  {
    // Only logs the click; consumesBack decides whether the back press is handled.
    ClickEvents.clickButton("AndroidButton", "Back");
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // The saved bundle wins over getArguments(), so values written into arguments, such as scroll positions,
    // survive recreation. After this, arguments is never null.
    if (savedInstanceState != null && savedInstanceState.containsKey("argumentsBundle"))
    {
      arguments = savedInstanceState.getBundle("argumentsBundle");
    }
    else
    {
      arguments = getArguments();
    }

    if (arguments == null)
    {
      arguments = new Bundle();
    }
  }

  /**
   * Uses the untagged key, the same one hasScrollPosition and restoreScrollPosition check.
   */
  protected void saveScrollPosition(View view)
  {
    saveScrollState(view, null);
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    // Same key onCreate() reads back.
    outState.putBundle("argumentsBundle", arguments);
    super.onSaveInstanceState(outState);
  }

  /**
   * Formats the agreement sentence around two link words and puts a LinkSpan, numbered 0 and 1,
   * over the first occurrence of each. If a word is missing from the formatted text, indexOf gives
   * -1 and setSpan receives a negative start.
   */
  protected SpannableString createAgreementText()
  {
    String suffix = "RegisterWithMail";

    String agb = getResources().getString(R.string.agb_agb);
    String privacy = getResources().getString(R.string.agb_privacy);

    String text = TranslationUtil.getFormattedString(R.string.agb_and_privacy, new String[] { agb, privacy });

    SpannableString spannableText = new SpannableString(text);

    spannableText.setSpan(new LinkSpan(getContext(), 0, suffix), text.indexOf(agb), text.indexOf(agb) + agb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannableText.setSpan(new LinkSpan(getContext(), 1, suffix), text.indexOf(privacy), text.indexOf(privacy) + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    return spannableText;
  }

  protected boolean hasScrollPosition()
  {
    // Key is the full runtime class name plus "_ScrollPosition", so each subclass has its own slot
    // in its arguments.
    String key = getClass().getName() + "_ScrollPosition";
    if (arguments != null)
    {
      return arguments.containsKey(key);
    }

    return false;
  }

  protected void registerEvents()
  {
    if (receiversRegistered)
    {
      return;
    }

    receiversRegistered = true;
    EventBus.register(this);
  }

  protected void clearScrollPosition()
  {
    clearScrollState(null);
  }

  /**
   * Needs contentView already set, else findViewById is called on null.
   */
  protected void findListView()
  {
    listView = (ListView) contentView.findViewById(R.id.list);
  }

  protected void showLoadingDialog()
  {
    new NoNetworkDialog(getActivity()).show();
    DialogEvents.showNoConnection();
  }

  /**
   * Called from every onStart that has a contentView, so it may run several times per instance.
   */
  protected abstract void initFragment();

  protected void unregisterEvents()
  {
    if (!receiversRegistered)
    {
      return;
    }

    receiversRegistered = false;
    EventBus.unregister(this);
  }

  /**
   * For a ListView it stores {first visible position, top offset of first child}, e.g. {12, -40}
   * when row 12 sits 40 pixels scrolled up; any other view stores its scrollY as one int. A tag
   * "top" gives key "<class name>_ScrollPosition_top".
   */
  protected void saveScrollState(View view, String tag)
  {
    if (arguments == null)
      return;

    String key = getClass().getName() + "_ScrollPosition";

    if (tag != null)
    {
      key = key + "_" + tag;
    }

    if (view != null && view instanceof ListView)
    {
      int i = ((ListView) view).getFirstVisiblePosition();
      int j;
      if (((ListView) view).getChildAt(0) != null)
      {
        j = ((ListView) view).getChildAt(0).getTop();
      }
      else
      {
        // An empty list has no child 0, so the offset falls back to 0.
        j = 0;
      }

      arguments.putIntArray(key, new int[] { i, j });
    }
    else
    {
      arguments.putInt(key, view.getScrollY());
    }
  }

  /**
   * Removes only the key for the given tag; the untagged and other tagged entries stay.
   */
  protected void clearScrollState(String tag)
  {
    String key = getClass().getName() + "_ScrollPosition";
    if (tag != null)
    {
      key = key + "_" + tag;
    }

    if (arguments != null && arguments.containsKey(key))
    {
      arguments.remove(key);
    }
  }

  /**
   * Walks the tree depth-first, dropping the background's callback to the view and clearing image
   * bitmaps. Groups get their children recycled first and are then emptied. The branches are
   * exclusive, so an ImageView or CustomFontTextView is never treated as a group.
   */
  public void recycleView(View view)
  {
    if (view == null)
    {
      return;
    }

    if (view.getBackground() != null)
    {
      view.getBackground().setCallback(null);
    }

    if (view instanceof ImageView)
    {
      ((ImageView) view).setImageBitmap(null);
    }
    else if (view instanceof CustomFontTextView)
    {
      ((CustomFontTextView) view).destroyDrawingCache();
    }
    else if (view instanceof ViewGroup)
    {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
      {
        recycleView(((ViewGroup) view).getChildAt(i));
      }
      // Any exception from removeAllViews is swallowed, so recycling carries on for the rest of
      // the tree.
      try
      {
        ((ViewGroup) view).removeAllViews();
      }
      catch (Exception e)
      {

      }
    }
  }

  /**
   * Reads the same key saveScrollState writes and does nothing when it is absent. A ListView is
   * restored at once with setSelectionFromTop. Other views scroll in a posted Runnable, which runs
   * on a later turn of the message loop, after the current layout work.
   */
  protected void restoreScrollState(final View view, String tag)
  {
    if (view == null)
    {
      return;
    }
    String key = getClass().getName() + "_ScrollPosition";

    if (tag != null)
    {
      key = key + "_" + tag;
    }

    if (view != null && arguments != null && arguments.containsKey(key))
    {
      if (view instanceof ListView)
      {
        ((ListView) view).setSelectionFromTop(getSavedScrollState(key)[0], getSavedScrollState(key)[1]);
      }
      else
      {
        final int scrollY = getSavedScrollY(key);
        view.post(new Runnable()
        {
          @Override
          public void run()
          {
            view.scrollTo(0, scrollY);
          }
        });
      }
    }
  }

  /**
   * Returns 0 when no value was saved.
   */
  protected int getSavedScrollY(String key)
  {
    if (arguments != null && arguments.containsKey(key))
    {
      return arguments.getInt(key);
    }

    return 0;
  }

  protected void restoreScrollPosition(View view)
  {
    restoreScrollState(view, null);
  }

  /**
   * Returns {0, 0} when no value was saved, which setSelectionFromTop reads as the top of the
   * list.
   */
  protected int[] getSavedScrollState(String key)
  {
    if (arguments != null && arguments.containsKey(key))
    {
      return arguments.getIntArray(key);
    }

    return new int[] { 0, 0 };
  }

  /**
   * Inflation errors are logged and reported, and null is returned instead. The cast to T is
   * unchecked, so a wrong type fails only where the caller uses it.
   */
  protected T inflateView(int id, ViewGroup container)
  {
    View view = null;
    try
    {
      view = inflater.inflate(id, container, false);
    }
    catch (Exception e)
    {
      TrackingLogger.logUntagged("Error while inflating");
      TrackingLogger.reportException(e);
    }

    @SuppressWarnings("unchecked")
    T k = (T) view;
    return k;
  }

  /**
   * Unlike inflateView, errors propagate, and clazz.cast throws ClassCastException on a type
   * mismatch.
   */
  public <V extends View> V inflateViewAs(int resourceId, ViewGroup container, Class<V> clazz)
  {
    View v = inflater.inflate(resourceId, container, false);
    return clazz.cast(v);
  }

  /**
   * Saves the user locally before fetching subscriptions, then every callback hides the loading
   * dialog and calls finishUpdate. The error-code path also tracks the failure and shows a login
   * error dialog. onSuccess hands the result to the billing manager, and onComplete also shows the
   * no-network dialog.
   */
  protected void updateSubscriptions(final String tag, User user)
  {
    new UserRepository().save(user);
    new SubscriptionApiClient(getActivity()).fetchSubscriptions(new ResponseCallback<SubscriptionsAndChecksum>()
    {
      @Override
      public void onErrorCode(String errorMessage, int errorCode)
      {
        TrackingLogger.logMessage(Log.ERROR, tag, "Update subscriptions failed: " + errorMessage + "; " + errorCode);
        LoadingDialogManager.hideLoading();

        PiwikTracker.trackEvent("Subscription", "LoginFailure", "@Reason: " + "UpdateSubscriptionFailure");
        ConfirmDialog d = new ConfirmDialog(AppContextHolder.getActivity());
        d.showTitle(AppContextHolder.getActivity().getResources().getString(R.string.api_error_dialog_login_title));
        d.showMessage(AppContextHolder.getActivity().getResources().getString(R.string.api_error_dialog_login_description));
        d.showDefault();
        d.show();
        DialogEvents.showDialog("SubscriptionError", "UpdateSubscriptionFailure");
        finishUpdate();
      };

      @Override
      public void onSuccess(SubscriptionsAndChecksum t)
      {
        DeviceUtil.hideKeyboard();
        AppContextHolder.getActivity().getBillingManager().setSubscriptions(t);
        LoadingDialogManager.hideLoading();
        finishUpdate();
      }

      @Override
      public void onError(String errorMessage)
      {
        LoadingDialogManager.hideLoading();
        finishUpdate();
      }

      @Override
      public void onComplete()
      {
        LoadingDialogManager.hideLoading();
        showLoadingDialog();
        finishUpdate();
      }

      private void finishUpdate()
      {
        // With no activity from getActivity(), only the newsfeed reload runs.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null)
        {
          // Clears the back stack before showing the browse overview, so back cannot return to the
          // screens that led here.
          activity.clearBackStack();
          activity.showBrowseOverview();
        }
        if (activity != null && !activity.isMember())
        {
          // Membership is set to true whichever callback reached here.
          activity.getBillingManager().setMembership(true);
        }
        // Runs even with no activity, so the newsfeed is reloaded on every outcome.
        new NewsfeedLoader().reloadAndPreload();
      }
    });
  }

  public abstract void refreshContent();

  @Override
  public boolean consumesBack()
  {
    // Always true here; subclasses that let back fall through must override it.
    return true;
  }
}
