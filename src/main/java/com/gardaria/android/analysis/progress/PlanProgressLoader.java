/*
 * Builds a PlanProgress off the main thread and passes it to the Handler from onPostExecute.
 * Message what 1 carries the PlanProgress as obj; what 0 carries no object. doInBackground returns
 * true once construction finishes.
 */
package com.gardaria.android.analysis.progress;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.gardaria.android.core.model.TrainingPlan;

public class PlanProgressLoader extends AsyncTask<Void, Void, Boolean> {

  private PlanProgress progress;
  private Handler handler;
  private TrainingPlan plan;

  public PlanProgressLoader(Handler handler, TrainingPlan plan) {

    this.handler = handler;
    this.plan = plan;
  }

  @Override
  protected Boolean doInBackground(Void... param) {

    this.progress = new PlanProgress(this.plan);

    return true;
  }

  @Override
  protected void onPostExecute(Boolean success) {

    Message message = Message.obtain();

    if (success) {
      message.what = 1;
      message.obj = this.progress;
    } else {
      message.what = 0;
    }

    handler.sendMessage(message);
  }
}
