/*
 * Shows a feedback screen whose single button opens an email to the feedback address and logs the
 * tap. onCreateView inflates the layout into contentView, and initFragment reads contentView, so
 * it depends on that step having run first. initFragment also hides any loading dialog and sets
 * the screen title. refreshContent only logs the screen event.
 */
package com.gardaria.android.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.gardaria.android.R;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.core.view.IFragment;
import com.gardaria.android.core.view.element.CustomFontTextView;
import com.gardaria.android.util.EmailSender;
import com.gardaria.android.util.TranslationUtil;

public class FeedbackFragment extends AbstractFragment<ScrollView> implements IFragment {

  public static Fragment newInstance() {
    return new FeedbackFragment();
  }

  @Override
  protected void initFragment() {
    LoadingDialogManager.hideLoading();

    CustomFontTextView emailButton = (CustomFontTextView) contentView.findViewById(R.id.feedback_button);
    // The button shows the same address that is used as the recipient below.
    emailButton.setText("feedback@app.example");

    emailButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Passes null as the last argument; only the recipient and subject are given.
        EmailSender.sendEmail("feedback@app.example", getResources().getString(R.string.feedback_email_subject), null);
        TrackingLogger.logInfo("Feedback");
      }
    });

    // viewController is inherited from AbstractFragment, as is contentView.
    viewController.setTitle(
      TranslationUtil.getStringMaybeUpper(R.string.give_feedback, true)
    );
  }

  @Override
  public void refreshContent() {
    ScreenEvents.logFeedback();
  }

  @Override
  public ScrollView onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    contentView = inflateView(R.layout.feedback, container);
    return contentView;
  }
}
