/*
 * Routes log lines, exceptions and info messages to Android Log and to Sentry. Log output is gated
 * by the constant loggingEnabled, and Sentry use is gated by the instance flag trackingEnabled,
 * which initTracking sets from the CrashReporting app setting. All static methods read the single
 * instance from getInstance, so init(context) must run before anything reaches Sentry. Messages
 * become Sentry breadcrumbs, while reportException and logInfo capture events.
 */
package com.gardaria.android.analytics;

import android.content.Context;
import android.util.Log;

import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.settings.model.AppSettingBusiness;
import com.gardaria.android.settings.model.AppSettingEnum;
import com.gardaria.android.settings.model.AppSettingOptionEnum;
import com.gardaria.android.util.FormatUtil;

import io.sentry.Sentry;
import io.sentry.event.Breadcrumb;
import io.sentry.event.BreadcrumbBuilder;
import io.sentry.event.Event;
import io.sentry.event.EventBuilder;
import io.sentry.event.User;

/**
 * Single shared instance. trackingEnabled starts false, so every static log call skips the Sentry
 * calls until init has run with the setting on.
 */
public class TrackingLogger {

	/**
	 * Passed to the ProxiedHttpStack for Sentry.init; it stays null until init runs.
	 */
	private Context context;
	private Boolean trackingEnabled = false;
	private static final Boolean loggingEnabled = false;
	private static TrackingLogger instance;


	/**
	 * Creates the instance lazily; because the method is synchronized, concurrent first calls get
	 * the same instance.
	 */
	public static synchronized TrackingLogger getInstance() {
		if (instance == null) {
			instance = new TrackingLogger();
		}

		return instance;
	}

	public static void logEvent(String event) {
		logMessage(Log.INFO, "+Event", event);
	}

	public void init(Context context) {
		this.context = context;
		initTracking();
	}

	public void initTracking() {
		AppSettingBusiness settingBusiness = new AppSettingBusiness();
		AppSettingEnum settingType = AppSettingEnum.CrashReporting;
		AppSettingOptionEnum trackingOption = settingBusiness
				.getSetting(settingType, AppSettingOptionEnum.ON);

		// Only ON enables tracking; any other option closes Sentry below.
		trackingEnabled = trackingOption.equals(AppSettingOptionEnum.ON);
		if (trackingEnabled) {
			String dsn = FormatUtil.decodeXor("OTg4IRpfGFlQVmAtdj9TU1YLT2BVLjRFUFgrBFFcIGFWOGN9fwNpTA5dFg9TQ38iVyROXHoHB0lRXnhFZQENO3QQOnhBWlBcCBQxAQYCEhcZIwUeZTlYPBpc",
					"QLLQie7v5fQNBZjeanyRaMVs2kHfdjDS5ZTLL6Yu4jpn7qJAbBviK34pefNtPe4ZAsXLunem9TRsgqz9uLjfKZ7Q5h");
			// Sentry sends through a ProxiedHttpStack built from the stored context, so
			// init(context) must have set it before initTracking runs.
			Sentry.init(dsn, new ProxiedHttpStack(context));
			// When a user exists, the current user's id is attached to Sentry reports; otherwise
			// reports carry no user.
			if (new UserRepository().getCurrentUser() != null) {
				User user = new User(String.valueOf(new UserRepository().getCurrentUser().getId()), null, null, null);
				Sentry.getContext().setUser(user);
			}
			ApiConfigurator.configureApi();
		}
		else {
			// After Sentry is closed, the static methods also stop calling it, because
			// trackingEnabled is now false.
			Sentry.close();
		}
	}

	public static void logUntagged(String message) {
		logMessage(Log.INFO, "n/a", message);
	}

	public static void reportException(Throwable throwable) {
		if (loggingEnabled) {
			Log.e("n/a", throwable.getMessage(), throwable);
			throwable.printStackTrace();
		}

		TrackingLogger instance = getInstance();
		if (instance.trackingEnabled) {
			// The throwable is captured as its own Sentry event, unlike logMessage, which only
			// records a breadcrumb.
			Sentry.capture(throwable);
		}
	}

	public static void logMessage(int priority, String tag, String message) {
		if (loggingEnabled) {
			Log.println(priority, tag, message);
		}
		else if (priority == Log.DEBUG) {
			// debug messages are dropped when logging is disabled
			return;
		}

		TrackingLogger instance = getInstance();
		if (instance.trackingEnabled) {
			// The breadcrumb is kept in the Sentry context and travels with the next captured
			// event; the tag becomes its category.
			io.sentry.context.Context logger = Sentry.getContext();
			BreadcrumbBuilder entryBuilder = new BreadcrumbBuilder();
			entryBuilder.setMessage(message);
			entryBuilder.setCategory(tag);
			entryBuilder.setLevel(toTrackingLevel(priority));
			logger.recordBreadcrumb(entryBuilder.build());
		}
	}

	public static void logWithTag(String tag, String message) {
		logMessage(Log.INFO, tag, message);
	}

	/**
	 * Writes only to Android Log; nothing is sent to Sentry, unlike reportException.
	 */
	public static void logException(Throwable throwable) {
		if (loggingEnabled) {
			Log.e("n/a", throwable.getMessage(), throwable);
			throwable.printStackTrace();
		}
	}

	public static void logInfo(String msg) {
		if (loggingEnabled) {
			Log.i("n/a", msg);
		}

		if (getInstance().trackingEnabled) {
			EventBuilder message = new EventBuilder();
			message.withMessage(msg);
			message.withLevel(Event.Level.INFO);
			Sentry.capture(message);
		}
	}

	/**
	 * VERBOSE, DEBUG and any unknown priority map to DEBUG.
	 */
	private static Breadcrumb.Level toTrackingLevel(int level) {
		switch (level) {
			case Log.INFO:
				return Breadcrumb.Level.INFO;

			case Log.WARN:
				return Breadcrumb.Level.WARNING;

			case Log.ERROR:
				return Breadcrumb.Level.ERROR;

			case Log.ASSERT:
				return Breadcrumb.Level.CRITICAL;

			default:
				return Breadcrumb.Level.DEBUG;

		}
	}
}
