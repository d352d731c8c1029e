/*
 * Loads the current training plan from the repository on a background thread and hands it to the
 * caller's Handler as the obj of a Message. The timer trace opened in doInBackground is closed in
 * onPostExecute, so one trace spans the whole load, including the hop back to the main thread.
 */
package com.gardaria.android.plan.load;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.util.BenchmarkTimer;
import com.gardaria.android.util.BenchmarkTimer.TraceType;

public class ActivePlanLoader extends AsyncTask<Void, Void, TrainingPlan> {

	private Handler replyHandler;

	public ActivePlanLoader(Handler replyHandler) {
		this.replyHandler = replyHandler;
	}

	@Override
	protected TrainingPlan doInBackground(Void... params) {
		BenchmarkTimer.getInstance().trace("Load active plan from DB", this, TraceType.TRACE_IN);
		TrainingPlanRepository currentPlanHelper = new TrainingPlanRepository();
		return currentPlanHelper.getCurrentPlan();
	}

	@Override
	protected void onPostExecute(TrainingPlan plan) {
		// Runs on the main thread once doInBackground returns; the handler receives whatever
		// getCurrentPlan returned.
		Message message = Message.obtain();
		message.obj = plan;
		BenchmarkTimer.getInstance().trace("Load active plan from DB", this, TraceType.TRACE_OUT);
		replyHandler.sendMessage(message);
	}

}
