package com.gardaria.android.analytics;

import android.content.Context;
import android.util.Log;

import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.settings.model.AppSettingBusiness;
import com.gardaria.android.settings.model.AppSettingEnum;
import com.gardaria.android.settings.model.AppSettingOptionEnum;
import com.gardaria.android.util.FormatUtil;

/**
 * Single shared instance. trackingEnabled starts false, so every static log call skips the f.a
 * calls until init has run with the setting on.
 */
public class TrackingLogger {

	private Context context;
	private Boolean trackingEnabled = false;
	private static final Boolean loggingEnabled = false;
	private static TrackingLogger instance;


	public static synchronized TrackingLogger getInstance() {
		if (instance == null) {
			instance = new TrackingLogger();
		}

		return instance;
	}

	public static void logEvent(String event) {
		logMessage(4, "+Event", event);
	}

	/**
	 * The context must be stored before initTracking runs, because initTracking hands it to
	 * ProxiedHttpStack.
	 */
	public void init(Context context) {
		this.context = context;
		initTracking();
	}

	public void initTracking() {
		AppSettingBusiness settingBusiness = new AppSettingBusiness();
		AppSettingEnum settingType = AppSettingEnum.CrashReporting;
		AppSettingOptionEnum trackingOption = settingBusiness
				.getSetting(settingType, AppSettingOptionEnum.ON);

		// The CrashReporting setting, defaulting to ON, decides tracking. Calling initTracking
		// again re-reads it and can switch tracking off.
		trackingEnabled = trackingOption.equals(AppSettingOptionEnum.ON);
		if (trackingEnabled) {
			String account_id = FormatUtil.decodeXor("OTg4IRpfGFlQVmAtdj9TU1YLT2BVLjRFUFgrBFFcIGFWOGN9fwNpTA5dFg9TQ38iVyROXHoHB0lRXnhFZQENO3QQOnhBWlBcCBQxAQYCEhcZIwUeZTlYPBpc",
					"QLLQie7v5fQNBZjeanyRaMVs2kHfdjDS5ZTLL6Yu4jpn7qJAbBviK34pefNtPe4ZAsXLunem9TRsgqz9uLjfKZ7Q5h");
			f.a.b.a(account_id, new ProxiedHttpStack(context));
			if (new UserRepository().getCurrentUser() != null) {
				f.a.m.f_2 user = new f.a.m.f_2(new UserRepository().getCurrentUser().getId(), null, null, null);
				f.a.b.b().a(user);
			}
			ApiConfigurator.configureApi();
		}
		else {
			// Only reached when the setting is anything other than ON.
			f.a.b.a();
		}
	}

	public static void logUntagged(String message) {
		logMessage(4, "n/a", message);
	}

	public static void reportException(Throwable throwable) {
		if (loggingEnabled) {
			Log.e("n/a", throwable.getMessage(), throwable);
			throwable.printStackTrace();
		}

		TrackingLogger instance = getInstance();
		if (instance.trackingEnabled) {
			f.a.b.a(throwable);
		}
	}

	/**
	 * priority uses the android.util.Log levels (3 DEBUG, 4 INFO, 5 WARN, 6 ERROR, 7 ASSERT). With
	 * loggingEnabled false, DEBUG messages are dropped entirely; the rest still go on when
	 * tracking is on.
	 */
	public static void logMessage(int priority, String tag, String message) {
		if (loggingEnabled) {
			Log.println(priority, tag, message);
		}
		else if (priority == 3) {
			// debug messages are dropped when logging is disabled
			return;
		}

		TrackingLogger instance = getInstance();
		if (instance.trackingEnabled) {
			f.a.j.a logger = f.a.b.b();
			f.a.m.b entryBuilder = new f.a.m.b();
			entryBuilder.b(message);
			entryBuilder.a(tag);
			entryBuilder.a(toTrackingLevel(priority));
			logger.a(entryBuilder.a());
		}
	}

	public static void logWithTag(String tag, String message) {
		logMessage(4, tag, message);
	}

	/**
	 * Unlike reportException, this never forwards the throwable, so with loggingEnabled false it
	 * does nothing.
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
			f.a.m.d_2 message = new f.a.m.d_2();
			message.c(msg);
			message.a(f.a.b.b().a());
			message.a(f.a.m.c_2.a.INFO);
			f.a.b.a(message);
		}
	}

	/**
	 * Maps Log priorities 4 to 7 onto INFO through CRITICAL. Any other value, including 2 and 3,
	 * falls back to DEBUG.
	 */
	private static f.a.m.a.a_2 toTrackingLevel(int level) {
		switch (level) {
			case 4:
				return f.a.m.a.a_2.INFO;

			case 5:
				return f.a.m.a.a_2.WARNING;

			case 6:
				return f.a.m.a.a_2.ERROR;

			case 7:
				return f.a.m.a.a_2.CRITICAL;

			default:
				return f.a.m.a.a_2.DEBUG;

		}
	}
}
