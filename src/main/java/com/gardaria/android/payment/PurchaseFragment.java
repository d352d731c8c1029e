/*
 * Lists subscription products with a footer of legal and cancellation links, and restores earlier
 * purchases. initFragment builds the footer once per list, takes the hosting activity as the
 * PaymentProvider, wraps its billing object in a PurchaseManager, attaches an empty adapter,
 * optionally shows an upsell dialog, and then calls refreshView. refreshView clears and refills
 * the adapter from the provider's loading, premium and evaluation state; it runs again from the
 * two bus handlers and after each successful subscription fetch. restorePurchases validates stored
 * purchases with the server and then fetches subscriptions, with a loading dialog shown
 * throughout.
 */
package com.gardaria.android.payment;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.gardaria.android.R;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.core.view.element.LinkSpan;
import com.gardaria.android.dialog.ConfirmDialog;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.dialog.NoNetworkDialog;
import com.gardaria.android.dialog.PremiumUpsellDialog;
import com.gardaria.android.analytics.DialogEvents;
import com.gardaria.android.analytics.PiwikTracker;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.f.event.BaseEvent;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;
import com.gardaria.android.net.http.ResponseCallback;
import com.gardaria.android.payment.adapter.ProductListAdapter;
import com.gardaria.android.payment.billing.PaymentProvider;
import com.gardaria.android.payment.model.Product;
import com.gardaria.android.payment.model.SubscriptionsAndChecksum;
import com.gardaria.android.payment.subscription.PurchaseManager;
import com.gardaria.android.payment.subscription.SubscriptionApiClient;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class PurchaseFragment extends AbstractFragment<LinearLayout> implements AdapterView.OnItemClickListener {

	private final static String TAG = PurchaseFragment.class.getSimpleName();

	/**
	 * Null-checked in refreshView because it is found by id in the layout.
	 */
	private TextView headerView;

	private LinearLayout footerView;

	/**
	 * The hosting activity seen as a PaymentProvider; set in initFragment, so refreshView and
	 * restorePurchases must not run before it.
	 */
	private PaymentProvider subscriptionState;
	private PurchaseManager purchaseController;
	private ProductListAdapter productAdapter;

	private void refreshView() {
		if (headerView != null) {
			headerView.setText(purchaseController.getActiveDescription());
		}

		// Cleared first so that repeated refreshes rebuild the list rather than append duplicate
		// products.
		productAdapter.clear();

		// Add subscription product options
		if (!subscriptionState.isLoading()) {
			purchaseController.loadSubscriptionProducts(productAdapter);
			footerView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the footer's space in the layout while products load.
			footerView.setVisibility(View.INVISIBLE);
		}

		// Add eval product if necessary
		if (!subscriptionState.isPremium() && subscriptionState.canEvaluate()) {
			purchaseController.addEvaluationProduct(productAdapter);
		}

		LoadingDialogManager.hideLoading();
	}

	/**
	 * The flag is read in initFragment to decide whether to show the upsell dialog.
	 */
	public static PurchaseFragment newInstance(boolean showDialogIfNotPremium) {
		PurchaseFragment fragment = new PurchaseFragment();

		Bundle args = new Bundle();
		args.putBoolean("arg_show_dialog", showDialogIfNotPremium);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Each call creates a new client. On success, the fetched subscriptions are merged into the
	 * activity's billing object and refreshView rebuilds the list, which also hides the loading
	 * dialog. onErrorCode logs, tracks and shows a login error dialog. onError only hides loading.
	 * onComplete hides loading and shows the no-network dialog.
	 */
	private void updateSubscriptions() {

		SubscriptionApiClient client = new SubscriptionApiClient(AppContextHolder.getActivity());
		client.fetchSubscriptions(new ResponseCallback<SubscriptionsAndChecksum>() {

			@Override
			public void onErrorCode(String messageString, int errorCode) {
		    	TrackingLogger.logMessage(Log.ERROR, TAG, "Update subscriptions failed: " + messageString + "; " + errorCode);
			    LoadingDialogManager.hideLoading();

                PiwikTracker.trackEvent("Subscription", "LoginFailure", "@Reason: " + "UpdateSubscriptionFailure");

				ConfirmDialog dialog = new ConfirmDialog(AppContextHolder.getActivity());
				dialog.showTitle(AppContextHolder.getActivity().getResources().getString(R.string.api_error_dialog_login_title));
				dialog.showMessage(AppContextHolder.getActivity().getResources().getString(R.string.api_error_dialog_login_description));
				dialog.showDefault();
				dialog.show();

                DialogEvents.showDialog("SubscriptionError", "UpdateSubscriptionFailure");
			}

			@Override
			public void onSuccess(SubscriptionsAndChecksum result) {
				AppContextHolder.getActivity().getBilling().addSubscriptions(result);
				refreshView();
			}

			@Override
			public void onError(String messageString) {
				LoadingDialogManager.hideLoading();
			}

			@Override
			public void onComplete() {
				LoadingDialogManager.hideLoading();

				NoNetworkDialog dialog = new NoNetworkDialog(AppContextHolder.getActivity());
				dialog.show();

				DialogEvents.showNoConnection();
			}
		});
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (productAdapter != null) {
			Product item = productAdapter.getProduct(position);
            if (item != null) {
                purchaseController.handleProductClick(item);
			}
        }
	}

	/**
	 * Both handlers take the same BaseEvent type, so when the fragment is registered with the bus,
	 * each such event runs refreshView twice.
	 */
	@Subscribe
	public void onPurchasesUpdated(BaseEvent event) {
		refreshView();
	}

	@Subscribe
	public void onSubscriptionsUpdated(BaseEvent event) {
		refreshView();
	}

	@Override
	protected void initFragment() {

		// The title is upper-cased and then the "ACMEPLUS" token is turned back to mixed case.
		viewController.setTitle(TranslationUtil.getStringMaybeUpper(R.string.title_purchase_overview, true).replace("ACMEPLUS", "ACMEplus"));

		ListView listView = (ListView) contentView.findViewById(R.id.purchase_list_view);

		listView.setOnItemClickListener(this);

		headerView = (TextView) contentView.findViewById(R.id.purchase_list_header__abo_description);
		// The footer is built only when the list has none, so running initFragment again on the
		// same list adds no second footer.
		if (listView.getFooterViewsCount() == 0) {
			footerView = new LinearLayout(getContext());
			TextView textView = new TextView(getContext());
			StringBuilder text = new StringBuilder();

			long currentTime = System.currentTimeMillis();
			// January action period
			// 31st December 2018 - 23:00 o'clock UTC
			long start = 1546297200000L;
			// 31st January 2019 - 23:00 o'clock UTC
			long end = 1548975600000L;
			if(currentTime > start && currentTime < end){

				text.append(TranslationUtil.getFormattedString(R.string.purchase_subscriptions_january_action,
						new Object[]{TranslationUtil.getString(R.string.purchase_subscriptions_app_action)}));
			}

			// The order matters: the indexes 0 to 4 match the format placeholders and the span
			// lookups below.
			String[] args = new String[]{
                    TranslationUtil.getString(R.string.purchase_subscriptions_legal_terms),
                    TranslationUtil.getString(R.string.purchase_subscriptions_privacy),
                    TranslationUtil.getString(R.string.purchase_subscriptions_google_play_store),
                    TranslationUtil.getString(R.string.purchase_subscriptions_recreate_here),
                    TranslationUtil.getString(R.string.purchase_subscriptions_loox_plus),
            };
			text.append(TranslationUtil.getFormattedString(R.string.purchase_subscriptions_cancellation_policy, args));
			// Spans are placed on the rendered plain text, not the markup. bodyString therefore
			// gives offsets that match styledBody character for character.
			Spanned body = Html.fromHtml(text.toString());

			SpannableString styledBody = new SpannableString(body);
			String bodyString = body.toString();
			if(currentTime > start && currentTime < end){
				String appAction = TranslationUtil.getString(R.string.purchase_subscriptions_app_action);
				// Only the first occurrence of each link text is linked. Example: in "See Terms
				// here" with args[0] "Terms", indexOf gives 4 and the span covers 4 to 9. Each
				// text must occur in the rendered body.
				styledBody.setSpan(new LinkSpan(getContext(), 7, "OpenMarketing"),
						bodyString.indexOf(appAction), bodyString.indexOf(appAction) + appAction.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
            styledBody.setSpan(new LinkSpan(getContext(), 2, "OpenAgb"),
                    bodyString.indexOf(args[0]), bodyString.indexOf(args[0]) + args[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledBody.setSpan(new LinkSpan(getContext(), 8, "OpenPrivacy"),
					bodyString.indexOf(args[1]), bodyString.indexOf(args[1]) + args[1].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledBody.setSpan(new LinkSpan(getContext(), 4, "OpenPlayStore"),
					bodyString.indexOf(args[2]), bodyString.indexOf(args[2]) + args[2].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledBody.setSpan(new LinkSpan(getContext(), 5, "RecreateSubscriptions"),
					bodyString.indexOf(args[3]), bodyString.indexOf(args[3]) + args[3].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledBody.setSpan(new LinkSpan(getContext(), 6, "OpenAcmePlus"),
					bodyString.indexOf(args[4]), bodyString.indexOf(args[4]) + args[4].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			textView.setText(styledBody);
			textView.setPadding(DeviceUtil.dpToPixelsBoxed(10), DeviceUtil.dpToPixelsBoxed(10),
					DeviceUtil.dpToPixelsBoxed(10), DeviceUtil.dpToPixelsBoxed(10));
			// Without LinkMovementMethod the LinkSpans would show but not react to taps.
			textView.setMovementMethod(LinkMovementMethod.getInstance());

			footerView.addView(textView);

			listView.addFooterView(footerView);
		}

		// The activity is used both as the premium-state source and as the holder of the billing
		// object for PurchaseManager.
		subscriptionState = AppContextHolder.getActivity();
		purchaseController = new PurchaseManager(subscriptionState.getBilling());
		productAdapter = new ProductListAdapter(getContext(), new ArrayList<Product>());
		listView.setAdapter(productAdapter);

		if (arguments.getBoolean("arg_show_dialog")) {
			// The upsell dialog appears only if it was requested and the user is not premium;
			// otherwise a warning is logged.
			if (!subscriptionState.isPremium()) {
				new PremiumUpsellDialog(AppContextHolder.getActivity(), TranslationUtil.getString(R.string.dialog_title_become_loox_plus_now).toUpperCase().replace("ACMEPLUS", "ACMEplus"),
						TranslationUtil.getString(R.string.dialog_description_analysis_premium),
						TranslationUtil.getString(R.string.dialog_button_become_member)).show();
			} else {
				TrackingLogger.logMessage(Log.WARN, TAG, "Trying to show NotPremium Dialog but now user is premium?!?");
			}
		}

		refreshView();
	}

	@Override
	public void refreshContent() {
		// Only logs the screen view; the list itself is rebuilt by refreshView.
		ScreenEvents.logPurchase();
	}

    /**
     * With no stored purchases this goes straight to updateSubscriptions. Otherwise each purchase
     * is validated on its own, and each success starts its own fetch. For example, two purchases
     * mean two validations, up to two fetches and two list rebuilds.
     */
    public void restorePurchases() {

        List<Purchase> purchases = subscriptionState.getBilling().getPurchases();

        LoadingDialogManager.showLoadingOnMain();
        // The loading dialog shown above is hidden by refreshView or by one of the failure
        // callbacks.
        if (purchases.size() > 0) {

            for (Purchase purchase : purchases) {

                SubscriptionApiClient client = new SubscriptionApiClient(AppContextHolder.getActivity());

                client.validatePurchase(purchase, new ResponseCallback<Void>() {

                    @Override
                    public void onErrorCode(String messageString, int errorCode) {
                        TrackingLogger.logMessage(Log.ERROR, TAG, "Update subscriptions failed: " + messageString + "; " + errorCode);
                        LoadingDialogManager.hideLoading();

                        PiwikTracker.trackEvent("Subscription", "LoginFailure", "@Reason: " + "UpdateSubscriptionFailure");

                        ConfirmDialog dialog = new ConfirmDialog(AppContextHolder.getActivity());
                        dialog.showTitle(AppContextHolder.getActivity().getResources().getString(R.string.api_error_dialog_login_title));
                        dialog.showMessage(AppContextHolder.getActivity().getResources().getString(R.string.api_error_dialog_login_description));
                        dialog.showDefault();
                        dialog.show();

                        DialogEvents.showDialog("SubscriptionError", "UpdateSubscriptionFailure");
                    }

                    @Override
                    public void onSuccess(Void result) {
                        updateSubscriptions();
                    }

                    @Override
                    public void onError(String messageString) {
                        LoadingDialogManager.hideLoading();
                    }

                    @Override
                    public void onComplete() {
                        LoadingDialogManager.hideLoading();

                        NoNetworkDialog dialog = new NoNetworkDialog(getActivity());
                        dialog.show();

                        DialogEvents.showNoConnection();
                    }
                });
            }
        } else {
            updateSubscriptions();
        }
    }

	@Override
	public LinearLayout onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
		// The inflated layout must contain purchase_list_view and the header text view that
		// initFragment looks up.
		contentView = inflateView(R.layout.product_list, viewGroup);
		return contentView;
	}
}
