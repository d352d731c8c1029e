/*
 * Fetches dialog messages from the status API, keeps them in an ApiDialogMessageDao and shows at
 * most one UpdateDialog at a time. checkMessages throttles the work with two timestamps in
 * SettingsPrefs. loadMessagesIfDue then shows any stored message that is due, and it always asks
 * the server for a fresh list. The response handler merges that list with the stored one, replaces
 * the stored set and shows the next due message. Closing a dialog stamps the message and moves on,
 * so currentDialog and messages are rebuilt at each step.
 */
package com.gardaria.android.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gardaria.android.R;
import com.gardaria.android.analytics.PiwikTracker;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.model.ApiDialogMessage;
import com.gardaria.android.core.model.dao.ApiDialogMessageDao;
import com.gardaria.android.core.model.dao.ImageBusiness;
import com.gardaria.android.core.model.filter.UpdateType;
import com.gardaria.android.callback.Action;
import com.gardaria.android.settings2.SettingsPrefs;
import com.gardaria.android.network.request.FrequencyRequestParams;
import com.gardaria.android.network.request.StatusRequest;
import com.gardaria.android.api.json.ApiDialogMessageParser;
import com.gardaria.android.api.json.JsonUtils;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class DialogManager {
    private static final String TAG = "h";

	private static DialogManager instance;
	/**
	 * Only one dialog is kept. showNextMessage dismisses it before creating the next, and
	 * handleMessages closes it when the server sends no messages.
	 */
	private UpdateDialog currentDialog;
	private ApiDialogMessageDao messageStore = new ApiDialogMessageDao();
	private ArrayList<ApiDialogMessage> messages;

	private DialogManager() {
	}

	public synchronized static DialogManager getInstance() {
		if (instance == null) {
			instance = new DialogManager();
		}

		return instance;
	}

	/**
	 * Stops at the first stored message for which compareVersions of its app version against the
	 * installed version name is positive. It then copies all message images and clears the store.
	 * Null entries are skipped.
	 */
	private void checkUpdateRequired(Context context) {
		int i = 0;
		
		while (i < messages.size()) {
			if (messages.get(i) != null) {
				if (DeviceUtil.compareVersions(messages.get(i).getAppVersion(), DeviceUtil.getAppVersionName(context)) > 0) {
					this.cacheImages(messages);
					messageStore.clearMessages();
					break;
				}
			}
			i++;
		}
	}

	/**
	 * Reads the store again, drops the current dialog and shows only the first message that
	 * shouldShowMessage accepts. The others wait until a close or button action calls this again.
	 */
	private void showNextMessage(Context context) {

		messages = messageStore.getMessages();
		
		if (currentDialog != null) {
			currentDialog.dismiss();
		}

		for (ApiDialogMessage message : messages) {
			if (shouldShowMessage(message)) {
				currentDialog = new UpdateDialog(context);
				showMessage(context, message);
				messageStore.save(message);
				if (!currentDialog.isShowing()) {
					currentDialog.show();
				}
				return;
			}
		}
	}

	public void checkMessages(Context context) {
		String oncePerDayTimeStamp = SettingsPrefs.getString("message_request_once_a_day_time");
		boolean showOncePerDayMessages = isFrequencyDue(oncePerDayTimeStamp, DialogFrequency.ONCE);
		// If there is no daily stamp, or 24 h have passed since it, a tracked load runs and both
		// stamps are reset, so the 15 min check also restarts from now. Otherwise only the
		// periodic stamp is checked and reset.
		if (oncePerDayTimeStamp == null || oncePerDayTimeStamp.isEmpty() || showOncePerDayMessages) {
			loadMessagesIfDue(context, true);
			String currentTimeStamp = DateUtil.currentIsoTimestamp();
			SettingsPrefs.setString("message_request_once_a_day_time", currentTimeStamp);
			SettingsPrefs.setString("message_request_periodically_time", currentTimeStamp);
		} else {
			String periodicallyTimeStamp = SettingsPrefs.getString("message_request_periodically_time");
			boolean showPeriodicallyMessages = isFrequencyDue(periodicallyTimeStamp, DialogFrequency.PERIODICALLY);
			if (periodicallyTimeStamp == null || periodicallyTimeStamp.isEmpty() || showPeriodicallyMessages) {
				loadMessagesIfDue(context, false);
				SettingsPrefs.setString("message_request_periodically_time", DateUtil.currentIsoTimestamp());
			}
		}
	}

	/**
	 * Force updates always show, and soft updates show when isSoftUpdateDue allows. Block and info
	 * messages show only while their last-checked time is -1, which mergeMessages sets when the
	 * server changes them. Null or other types return false.
	 */
	private boolean shouldShowMessage(ApiDialogMessage message) {
		if (message != null) {
			if (UpdateType.UPDATE_FORCE.equals(message.getApiMessageType())) {
				return true;
			} else if (UpdateType.UPDATE_SOFT.equals(message.getApiMessageType()) && isSoftUpdateDue(message)) {
				return true;
			} else if (UpdateType.BLOCK.equals(message.getApiMessageType()) && message.getInfo_statusApiLastChecked() == -1L) {
				return true;
			} else if (UpdateType.INFO.equals(message.getApiMessageType()) && message.getInfo_statusApiLastChecked() == -1L) {
				return true;
			}
		}

		return false;
	}

	private void showMessage(final Context context, final ApiDialogMessage message){
		
        // Force updates get one action button that does not advance. Soft and info messages
        // advance when they have no link. Block messages get a refresh button plus an optional
        // action button. Other types get no button.
        switch (message.getApiMessageType()) {
            case UPDATE_FORCE:
                showActionButton(context, message, false);
                break;
            case UPDATE_SOFT:
            case INFO:
                showActionButton(context, message, true);
                break;
            case BLOCK:
                showMessageButtons(context, message);
                break;
        }

		currentDialog.applyUpdateType(message.getApiMessageType());
		currentDialog.showTitle(message.getTitle());
		currentDialog.showMessage(message.getBody());
		
		// Closing stamps the message with the current time and saves it. Info and block messages
		// then stay hidden until the server changes them, and a soft update returns after 24 h.
		Action action = new Action() {
			@Override
			public void perform() {
				dismissDialog();
				message.setInfo_statusApiLastChecked(DateUtil.currentMillis());
				messageStore.save(message);
				showNextMessage(context);
			}
		};
		
		currentDialog.setCloseAction(action);
	}

	/**
	 * Stored messages are shown before the network reply arrives. The request runs either way,
	 * even when the store returned null.
	 */
	private void loadMessagesIfDue(Context context, boolean trackLoad) {
		messages = messageStore.getMessages();

		if (messages != null) {
			checkUpdateRequired(context);
			showNextMessage(context);
		}

		requestMessages(context, trackLoad);

	}

	private enum DialogFrequency {
		ONCE, PERIODICALLY
	}

	/**
	 * A frequency is due when the whole seconds between the stamp and now reach it. A stamp 20 min
	 * old gives 1200 s, which is due for PERIODICALLY (900) but not for ONCE (86400). On a parse
	 * failure diffSeconds stays 0, so the check reports not due.
	 */
	private boolean isFrequencyDue(String timeStamp, DialogFrequency frequency) {
		long diffSeconds = 0;
		long requestFrequencySeconds = getFrequencySeconds(frequency);
		try {
			Date dateNow = DateUtil.parseIsoDate(DateUtil.currentIsoTimestamp());
			Date date = DateUtil.parseIsoDate(timeStamp);
			diffSeconds = new org.joda.time.Duration(date.getTime(),dateNow.getTime()).getStandardSeconds();
		} catch (ParseException e) {
			TrackingLogger.logMessage(Log.ERROR, TAG, e.getMessage());
		}
		return diffSeconds >= requestFrequencySeconds;
	}

	private void dismissDialog() {
		if (currentDialog != null) {
			currentDialog.hide();
			currentDialog.dismiss();
		}
	}

	private void requestMessages(final Context context, final boolean trackLoad) {
		FrequencyRequestParams requestParams = new FrequencyRequestParams(trackLoad);
		Handler messagesHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// Only what == 1 is handled; other results leave the stored messages as they
					// are. trackLoad adds only an analytics event.
					case 1:
						if (trackLoad){
							PiwikTracker.trackEvent("API Loaded Ressource", "StatusUpdateWithPing", "success");
						}

						ApiDialogMessage[] parsedMsgs = ApiDialogMessageParser.parseDialogMessages(JsonUtils.parseJson(msg.obj));
						handleMessages(context, parsedMsgs);
						break;
				}
			}
		};
		new StatusRequest(messagesHandler, requestParams).execute();
	}

	private long getFrequencySeconds(DialogFrequency frequency) {
		long requestFrequencySeconds = Long.MAX_VALUE;

		// Both enum values are mapped: 86400 s for ONCE and 900 s for PERIODICALLY.
		switch (frequency) {
			case ONCE:
				requestFrequencySeconds = 24 * 60 * 60;
				break;
			case PERIODICALLY:
				requestFrequencySeconds = 15 * 60;
				break;
		}
		return requestFrequencySeconds;
	}

	private void showActionButton(final Context context, final ApiDialogMessage message, final boolean nextMessageOnClick){
		Action action = new Action() {
			@Override
			public void perform() {
				String link = message.getLink();

				// A link longer than three characters opens an ACTION_VIEW intent and leaves the
				// dialog open. If no activity can handle it, the error is logged and reported.
				if (link != null && !link.equals("") && link.length() > 3) {
					Intent view = new Intent("android.intent.action.VIEW", Uri.parse(link));
					try {
						context.startActivity(view);
					} catch (ActivityNotFoundException ex) {
						TrackingLogger.logMessage(Log.ERROR, TAG, "Activity not found to handle Intent. Wrong link...");
						TrackingLogger.reportException(ex);
					}
				} else if (nextMessageOnClick) {
					dismissDialog();
					message.setInfo_statusApiLastChecked(DateUtil.currentMillis());
					messageStore.save(message);
					showNextMessage(context);
				}
			}
		};

		currentDialog.showButton(action, message.getButtonText());
	}

	private void showMessageButtons(final Context context, ApiDialogMessage message){
		// Refresh asks the server again without tracking. A non-empty reply rebuilds the stored
		// messages and the dialog through handleMessages.
		Action refreshAction = new Action() {
			@Override
			public void perform() {
				requestMessages(context, false);
			}
		};
		
		currentDialog.showButton(refreshAction, TranslationUtil.getString(R.string.dialog_button_refresh));

		if (message.getButtonText() != null && !message.getButtonText().equals("")){
			showActionButton(context, message, false);
		}
	}

	private boolean isSoftUpdateDue(ApiDialogMessage message) {
		// Example: a message last checked 25 h ago gives 90000000 ms, which is above 86400000 (24
		// h), so it is due. A value of -1 means the message was never closed, so it is always due.
		long diffMilliSeconds = DateUtil.diffMillis(message.getInfo_statusApiLastChecked(), DateUtil.currentMillis());

		return message.getApiMessageType().equals(UpdateType.UPDATE_SOFT) && (message.getInfo_statusApiLastChecked() == -1L || diffMilliSeconds > 86400000L);
	}

	// Unchanged messages keep their last-checked time, changed ones are reset to -1.
	private ArrayList<ApiDialogMessage> mergeMessages(ArrayList<ApiDialogMessage> oldMessages, ArrayList<ApiDialogMessage> newMessages) {
		// Messages are matched by messageId, and newMessages is changed in place. A new message
		// with no old match keeps the last-checked value it was parsed with.
		for (ApiDialogMessage newMessage : newMessages) {
			for (ApiDialogMessage oldMessage : oldMessages) {
				if (newMessage.getMessageId() == oldMessage.getMessageId()) {
					if (!isMessageChanged(newMessage, oldMessage)) {
						newMessage.setInfo_statusApiLastChecked(oldMessage.getInfo_statusApiLastChecked());
					} else{
						newMessage.setInfo_statusApiLastChecked(-1L);
					}
				}
			}
		}
		return newMessages;
	}

	private boolean isMessageChanged(ApiDialogMessage newMessage, ApiDialogMessage oldMessage){
		String newImageLink = (newMessage.getBackgroundImage() != null) ? newMessage.getBackgroundImage().getImageLink() : "";
		String oldImageLink = (oldMessage.getBackgroundImage() != null)	? oldMessage.getBackgroundImage().getImageLink() : "";

		return !newMessage.getType().equals(oldMessage.getType())
				|| !newMessage.getLink().equals(oldMessage.getLink()) 
				|| !newMessage.getTitle().equals(oldMessage.getTitle())
				|| !newMessage.getBody().equals(oldMessage.getBody())
				|| !newMessage.getButtonText().equals(oldMessage.getButtonText())
				|| !newImageLink.equals(oldImageLink);
	}

	/**
	 * A non-empty reply replaces the stored set after last-checked times are merged. An empty or
	 * null reply dismisses the dialog and deletes every stored message. In both cases the old
	 * messages' images are copied before their records are deleted.
	 */
	private void handleMessages(Context context, ApiDialogMessage[] parsedMsgs) {
		ArrayList<ApiDialogMessage> oldMessages = messageStore.getMessages();

		if (parsedMsgs != null && parsedMsgs.length > 0) {
			ArrayList<ApiDialogMessage> newMessages = new ArrayList<ApiDialogMessage>(Arrays.asList(parsedMsgs));

			if (oldMessages != null) {
				mergeMessages(oldMessages, newMessages);
			}

			cacheImages(oldMessages);
			messageStore.deleteMessages(oldMessages);
			messageStore.createMessages(newMessages);
			showNextMessage(context);
		} else {
			dismissDialog();
			cacheImages(oldMessages);
			messageStore.deleteMessages(oldMessages);
		}
	}

	@Deprecated
	private void cacheImages(ArrayList<ApiDialogMessage> oldMessages) {
		// A null list is ignored. Each message with a background image has it copied through one
		// ImageBusiness.
		if (oldMessages != null) {
			ImageBusiness imageBusiness = new ImageBusiness();
			for (int i = 0; i < oldMessages.size(); i++){
				if ((oldMessages.get(i).getBackgroundImage() != null)) {
					imageBusiness.copyImage(oldMessages.get(i).getBackgroundImage());
				}
			}
		}
	}
}
