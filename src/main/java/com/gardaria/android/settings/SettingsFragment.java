/*
 * Builds the settings menu as a vertical list of five tappable rows separated by dividers, and
 * sends each tap to the matching screen. onCreateView inflates the page into contentView, which
 * initFragment then uses to rebuild the rows, and onClick reads the integer tag of the tapped row
 * to pick a destination. The profile row alone does network work: openProfileSettings shows a
 * loading dialog, checks the stored user token, and either offers login or fetches the current
 * user before opening profile settings.
 */
package com.gardaria.android.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.R;
import com.gardaria.android.analytics.DialogEvents;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.backup.BackupFragment;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.callback.Action;
import com.gardaria.android.net.http.ApiError;
import com.gardaria.android.net.http.ResponseCallback;
import com.gardaria.android.dialog.ConfirmDialog;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.dialog.LoginRequiredDialog;
import com.gardaria.android.dialog.NoNetworkDialog;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.core.view.AbstractAreaFragment;
import com.gardaria.android.core.view.element.DividerView;
import com.gardaria.android.payment.PurchaseFragment;
import com.gardaria.android.userprofile.LoginOverviewFragment;
import com.gardaria.android.userprofile.ProfileSettingsFragment;
import com.gardaria.android.userprofile.api.SubscriptionUpdater;
import com.gardaria.android.util.TranslationUtil;

public class SettingsFragment extends AbstractAreaFragment<LinearLayout>
{
	public static SettingsFragment newInstance()
	{
		return new SettingsFragment();
	}

	@Override
	protected void initFragment()
	{
		LoadingDialogManager.hideLoading();

		// Title
		viewController.setTitle(TranslationUtil.getStringMaybeUpper(R.string.title_settings, true));

		// Hide top area
		contentView.findViewById(R.id.filling_page__toparea).setVisibility(View.GONE);

		// Emptying the container first means each call to initFragment rebuilds the rows instead
		// of appending a second copy.
		ViewGroup container = (ViewGroup) contentView.findViewById(R.id.filling_page__itemcontainer);
		container.removeAllViews();

		// First element: Purchase overview
		LinearLayout purchaseView = createAreaElement(contentView, R.layout.filling_page__item, LinearLayout.class, 4);
		// Rows are shown as purchases, backup, documentation, profile, other, but the numbers
		// passed to createAreaElement (4, 3, 1, 2, 5) are the codes onClick matches, so display
		// order and codes differ.
		bindAreaTextWithVisibility(purchaseView, R.id.filling_page__item__title, R.string.title_purchase_overview, R.id.filling_page__item__description,
			R.string.settings_purchases_subtext);
		container.addView(purchaseView);

		// Add divider
		DividerView divider = new DividerView(contentView);
		container.addView(divider.getView());

		// Backup view
		RelativeLayout backupView = createAreaElement(contentView, R.layout.settings_list_item_premium, RelativeLayout.class, 3);
		// The premium marker on the backup row is made visible only for non-premium users; for
		// premium users it keeps whatever visibility the layout gives it.
		if (!AppContextHolder.getActivity().isPremium())
		{
			backupView.findViewById(R.id.settings_backup__premium).setVisibility(View.VISIBLE);
		}
		bindAreaTextWithVisibility(backupView, R.id.filling_page__item__title, R.string.settings_backup, R.id.filling_page__item__description, R.string.settings_backup_subtext);

		container.addView(backupView);

		// Add divider
		divider = new DividerView(contentView);
		container.addView(divider.getView());

		// Third element: Documentation
		LinearLayout settingsView = createAreaElement(contentView, R.layout.filling_page__item, LinearLayout.class, 1);
		bindAreaTextWithVisibility(settingsView, R.id.filling_page__item__title, R.string.settings_docu, R.id.filling_page__item__description, R.string.settings_docu_subtext);

		container.addView(settingsView);

		// Add divider
		divider = new DividerView(contentView);
		container.addView(divider.getView());

		// Fourth element: User profile
		LinearLayout userprofileView = createAreaElement(contentView, R.layout.filling_page__item, LinearLayout.class, 2);
		bindAreaTextWithVisibility(userprofileView, R.id.filling_page__item__title, R.string.settings_profile, R.id.filling_page__item__description, R.string.settings_profile_subtext);

		container.addView(userprofileView);

		// Add divider
		divider = new DividerView(contentView);
		container.addView(divider.getView());

		// Fifth element: Other settings
		LinearLayout otherView = createAreaElement(contentView, R.layout.filling_page__item, LinearLayout.class, 5);
		bindAreaTextWithVisibility(otherView, R.id.filling_page__item__title, R.string.settings_other, R.id.filling_page__item__description, R.string.settings_other_subtext);

		container.addView(otherView);
	}

	@Override
	public void refreshContent()
	{
		// Only logs the settings screen view; the rows themselves are built in initFragment, not
		// here.
		ScreenEvents.logSettings();
	}

	@Override
	public LinearLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// contentView must be set here because initFragment looks up the top area and item
		// container through it.
		contentView = inflateView(R.layout.filling_page, container);

		return contentView;
	}

	@Override
	public void onClick(View v)
	{
		// The tag is unboxed to int, so a row without a tag would throw NullPointerException;
		// values outside 1 to 5 fall through every branch and do nothing.
		int position = ((int) (v.getTag()));

		if ((position == 1))
		{
			AppContextHolder.getActivity().openFragment(DocumentationSettingsFragment.newInstance());
		}
		else if ((position == 2))
		{
			// Profile settings need a logged-in user and a freshly fetched profile, so this path
			// goes through openProfileSettings instead of opening the fragment directly.
			openProfileSettings();
		}
		else if ((position == 3))
		{
			AppContextHolder.getActivity().openFragment(BackupFragment.newInstance());
		}
		else if (position == 4)
		{
			AppContextHolder.getActivity().openFragment(PurchaseFragment.newInstance(false));
		}
		else if (position == 5)
		{
			AppContextHolder.getActivity().openFragment(OtherSettingsFragment.newInstance());
		}
	}

	/**
	 * Opens the profile settings screen after loading the user profile.
	 */
	private void openProfileSettings()
	{
		// The loading dialog shown here is hidden again on every exit: in the not-logged-in branch
		// and in each of the four callback methods below.
		LoadingDialogManager.showLoading(getActivity());

		User user = new UserRepository().getCurrentUser();

		// A null or empty token counts as not logged in; that user gets the login dialog and no
		// request is sent.
		if (user.getToken() == null || user.getToken().isEmpty())
		{
			// User not logged in, offer login.
			LoadingDialogManager.hideLoading();

			Action login = new Action()
			{
				@Override
				public void perform()
				{
					// Clears the back stack before opening the login overview, so login starts
					// from an empty stack.
					AppContextHolder.getActivity().clearBackStack();
					AppContextHolder.getActivity().openFragment(LoginOverviewFragment.newInstance());
				}
			};

			LoginRequiredDialog confirmDialog = new LoginRequiredDialog(getActivity(), login);
			confirmDialog.show();
		}
		else
		{
			SubscriptionUpdater updater = new SubscriptionUpdater(getContext());
			updater.fetchCurrentUser(new ResponseCallback<User>()
			{
				@Override
				public void onComplete()
				{
					LoadingDialogManager.hideLoading();

					NoNetworkDialog noNetworkDialog = new NoNetworkDialog(SettingsFragment.this.getActivity());
					noNetworkDialog.show();
				}

				@Override
				public void onError(String errorJson)
				{
					LoadingDialogManager.hideLoading();
				}

				@Override
				public void onErrorCode(String message, int errorCode)
				{
					LoadingDialogManager.hideLoading();

					ApiError error = ApiError.fromCode(errorCode);

					// An invalid auth token logs the user out and returns early, so the generic
					// profile error dialog below is not shown for this code.
					if (ApiError.AUTH_TOKEN_INVALID == error)
					{
						LooxApplication.logout(AppContextHolder.getActivity());
						return;
					}

					// Any other error code gets the same generic dialog and analytics entry,
					// whatever the code.
					ConfirmDialog confirmDialog = new ConfirmDialog(SettingsFragment.this.getActivity());
					confirmDialog.showTitle(SettingsFragment.this.getResources().getString(R.string.api_error_dialog_profile_settings_title));
					confirmDialog.showDefault();
					confirmDialog.showMessage(SettingsFragment.this.getResources().getString(R.string.api_error_dialog_profile_settings_description));
					confirmDialog.show();
					DialogEvents.dialogFailure("ProfileSettingsError");
				}

				@Override
				public void onSuccess(User entity)
				{
					LoadingDialogManager.hideLoading();
					// The returned User entity is not passed on; the profile screen is opened with
					// the flag true only after the fetch succeeds.
					AppContextHolder.getActivity().openFragment(ProfileSettingsFragment.newInstance(true));
				}
			});
		}
	}
}
