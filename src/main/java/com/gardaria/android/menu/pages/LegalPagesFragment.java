/*
 * Shows one of four bundled HTML legal documents in a web view, chosen by the "page_type" argument
 * that newInstance stores. onCreateView inflates the layout into contentView. onViewCreated then
 * hides the licence row, calls loadPage to set the title and load the asset behind a stylesheet
 * link, and logs a screen event. Only the licence page makes the licence row visible, filled with
 * the app version, default id and package name. initFragment hides the menu unless requested and
 * dismisses the loading dialog.
 */
package com.gardaria.android.menu.pages;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.util.AssetUtil;
import com.gardaria.android.util.TranslationUtil;
import com.gardaria.android.util.AppUtil;

/**
 * NewApi lint is suppressed for the class because loadPage calls setLayerType behind its own SDK
 * check.
 */
@SuppressLint("NewApi")
public class LegalPagesFragment extends AbstractFragment<ScrollView> {

	/**
	 * Raw HTML of the last loaded asset; the stylesheet link is prepended only in the string
	 * passed to the web view, not stored here.
	 */
	private String pageHtml;

	private void showLicenseNumber() {

		final String shortId = AppUtil.getDefaultId();
		final String packageName = getActivity().getApplicationContext().getPackageName();
		final String version = AppUtil.getAppVersionName() + "(" + AppUtil.getAppVersionCode() + ")";

		// Example: version "2.1(40)", id "abc" and package "com.x" give "2.1(40)-L-abc1 - com.x";
		// a literal "1" always follows the id.
		final String licence_infonumber = version + "-L-" + shortId + "1 - " + packageName;

		// contentView must already be inflated by onCreateView, so this runs only from
		// onViewCreated.
		final LinearLayout licence_infonumber_view = (LinearLayout) contentView.findViewById(
				R.id.legal_licence_infonumber_view);
		final TextView licence_infonumber_textview = (TextView) contentView.findViewById(
				R.id.legal_licence_infonumber);

		licence_infonumber_textview.setText(licence_infonumber);
		licence_infonumber_view.setVisibility(LinearLayout.VISIBLE);

	}

	private void hideLicenseNumber() {
		final LinearLayout licence_infonumber_view = (LinearLayout) contentView.findViewById(
				R.id.legal_licence_infonumber_view);

		licence_infonumber_view.setVisibility(LinearLayout.GONE);
	}

	// Runs once the view exists: the page is loaded into it and the licence row is part of it.
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Hidden first so that only the licence branch below can make the row visible.
		hideLicenseNumber();

		// Read and set legal text
		String pageType  = arguments.getString("page_type");
		// A missing or unrecognised page_type loads nothing, leaves the title unchanged and logs
		// no event.
		if (pageType != null) {
            if (pageType.equals("privacy_page")) {
                loadPage("docs/privacy.html", R.string.title_privacy);
                ScreenEvents.logLegalInfoPrivacy();
            } else if (pageType.equals("imprint_page")) {
                loadPage("docs/imprint.html", R.string.title_imprint);
                ScreenEvents.logLegalInfoImprint();
            } else if (pageType.equals("agb_page")) {
                loadPage("docs/terms.html", R.string.title_terms_title);
                ScreenEvents.logLegalInfoAgb();
            } else if (pageType.equals("license_page")) {
                loadPage("docs/license.html", R.string.title_license);
                showLicenseNumber();
                ScreenEvents.logLegalInfoLicense();
            }
        }

	}

	@Override
	protected void initFragment() {
		// Bundle.getBoolean returns false for a missing key, so the menu is hidden unless
		// newInstance passed true.
		if (!arguments.getBoolean("show_menu_icon")) {
			viewController.hideMenu();
		}
		LoadingDialogManager.hideLoading();
	}

	@Override
	public void refreshContent() { }

	/**
	 * Method return a fragment instance for the given page
	 * 
	 * @param page
	 *            String. Determine page : "agb_page", "imprint_page",
	 *            "privacy_page", "license_page"
	 * @param showMenuIcon
	 *            Boolean, if false, the menu icon is hidden
	 * @return LegalPagesFragment
	 */
	public static LegalPagesFragment newInstance(final String page, boolean showMenuIcon) {
		final Bundle args = new Bundle();
		args.putString("page_type", page);
		args.putBoolean("show_menu_icon", showMenuIcon);

		final LegalPagesFragment fragment = new LegalPagesFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public ScrollView onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		contentView = inflateView(R.layout.legal_page, container);
		return contentView;
	}

	private void loadPage(String htmlPath, int titleRes) {

		// Uses getView(), so this must run after the view is created.
		viewController.setTitle(TranslationUtil.getStringMaybeUpper(titleRes, true));

		pageHtml = AssetUtil.readAssetText(htmlPath);

		WebView webView = (WebView) getView().findViewById(R.id.legal_text_web_view);
		// The base URL makes the relative "main.css" resolve inside the asset css folder, so every
		// page shares that stylesheet.
		webView.loadDataWithBaseURL("file:///android_asset/css/", "<link rel=\"stylesheet\" type=\"text/css\" href=\"main.css\" />" + pageHtml,
				"text/html", "UTF-8", null);

		webView.setBackgroundColor(0x00000000);
		// From API 11 on, the layer type is set to none and the background gets an alpha of 1 out
		// of 255 instead of fully transparent.
		if (Build.VERSION.SDK_INT >= 11) {
			webView.setLayerType(View.LAYER_TYPE_NONE, null);
			webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
		}

		// disable cache
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
	}

}
