/*
 * Edits one body measurement, either body weight or a girth category, together with its time of
 * day, and saves it through BodyAnalysisBusiness on confirm. initFragment loads either today's
 * data point for a category or an existing data point passed in, and snapshots its quantity and
 * date. It then builds a value field and a time field. Tapping a field overlays a numpad picker on
 * the activity's root view; the picker's OK handler writes into the data point and closes it. A
 * back handler registered on the activity closes an open picker before anything else. After a save
 * the category is recorded in the static lastCategory, which other fragments read to jump to that
 * category's chart.
 */
package com.gardaria.android.analysis.body.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gardaria.android.R;
import com.gardaria.android.analysis.body.model.BodyAnalysisBusiness;
import com.gardaria.android.analysis.body.model.BodyAnalysisDataPoint;
import com.gardaria.android.analytics.AnalysisEvents;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.numpad.contract.NumpadInput;
import com.gardaria.android.input.numpad.NumberInputView;
import com.gardaria.android.input.numpad.SimpleWeightInput;
import com.gardaria.android.input.numpad.TimeInputView;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.core.view.TitleBar;
import com.gardaria.android.analysis.model.AnalysisType;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.FormatUtil;
import com.gardaria.android.util.TranslationUtil;

import org.joda.time.DateTime;

public class MeasureInputFragment extends AbstractFragment<LinearLayout> {
    private static String ARG_CATEGORY_KEY = "arg_category";
    private static String ARG_DATAPOINT_KEY = "arg_datapoint";

    private BodyAnalysisBusiness business;

    private BodyAnalysisDataPoint dataPoint;

    private ViewGroup rootContainer;

    private NumpadInput pickerView;

    private DateTime dateTime;

    /**
     * The values as loaded in initFragment. The confirm handler compares them with the edited data
     * point to report whether quantity and date were changed.
     */
    private float originalQuantity;
    private long originalDate;

    /**
     * Shared across fragments. It is set here after a save, read by MeasureListFragment and
     * WidgetFragment to redirect to MeasureFragment, and reset to NONE by
     * MeasureFragment.initFragment.
     */
    public static AnalysisType lastCategory = AnalysisType.NONE;

    private AnalysisType category;

    private MainActivity.BackHandler backHandler;

    private void setupButtons() {
        this.viewController.showFilter(TitleBar.ButtonMode.BOTH);
        this.viewController.getFilterCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing runs the activity's pending fragment transactions without saving. Edits
                // already written into dataPoint stay only in memory.
                AppContextHolder.getActivity().executePendingFragments();
            }
        });
        this.viewController.getFilterConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a positive quantity is saved. With a quantity of zero, confirm behaves like
                // the close button.
                if (MeasureInputFragment.this.dataPoint != null && MeasureInputFragment.this.dataPoint.getQuantity() > 0f) {
                    boolean quantityChange  = MeasureInputFragment.this.originalQuantity != MeasureInputFragment.this.dataPoint.getQuantity();
                    boolean dateChange = MeasureInputFragment.this.originalDate != MeasureInputFragment.this.dataPoint.getDate();
                    // The change flags are computed before createOrUpdate, against the snapshot
                    // taken in initFragment.
                    AnalysisEvents.analysisValueEdit(category, quantityChange, dateChange);
                    MeasureInputFragment.this.business.createOrUpdate(MeasureInputFragment.this.dataPoint);
                    MeasureInputFragment.lastCategory = category;
                }
                AppContextHolder.getActivity().executePendingFragments();
            }
        });
    }

    private void setupWeightInput() {
        final ViewGroup valueContainer = (ViewGroup) this.contentView.findViewById(R.id.bodyanalysis_measure_input__measure_container);
        final InputFieldView inputElement = new InputFieldView(R.string.body_weight_with_unit, "0", valueContainer);
        valueContainer.removeAllViews();
        valueContainer.addView(inputElement.getView());

        // The weight is shown with three decimals. The picker below starts from this text.
        inputElement.setValue(FormatUtil.formatThreeDecimals(dataPoint.getQuantity()));

        valueContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SimpleWeightInput numberPicker = new SimpleWeightInput(rootContainer, inputElement.getValue(), R.string.body_weight_with_unit);
                showPicker(numberPicker);

                numberPicker.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String digits = numberPicker.getValue();

                        // The quantity is parsed from the picker's digits before the field is
                        // updated. A value of "0" stores 0 and resets the field, and a stored 0
                        // keeps the confirm button from saving.
                        MeasureInputFragment.this.dataPoint.setQuantity(Float.valueOf(digits));
                        
                        if(digits.equals("0")) {
                            inputElement.resetValue();
                        }else {
                            inputElement.setValue(digits);
                        }
                        numberPicker.setOkListener(null);
                        MeasureInputFragment.this.dismissPicker();
                    }
                });
            }
        });
    }

    /**
     * Removes the picker overlay if one is shown and forgets it. It then reinstalls this
     * fragment's back handler so later back presses still reach it.
     */
    private void dismissPicker() {
        if (this.pickerView != null) {
            this.rootContainer.removeView(this.pickerView.getView());
        }
        this.pickerView = null;
        AppContextHolder.getActivity().setBackHandler(this.backHandler);
    }

    private void registerBackHandler() {
        this.backHandler = new MainActivity.BackHandler() {
            @Override
            public boolean isBackBlocked() {
                // Back with an open picker closes only the picker and reports the press as
                // consumed. Otherwise the handler unregisters itself and returns false, so the
                // activity handles back normally.
                if (MeasureInputFragment.this.pickerView != null) {
                    MeasureInputFragment.this.dismissPicker();
                    return true;
                }
                AppContextHolder.getActivity().setBackHandler(null);
                return false;
            }
        };
        AppContextHolder.getActivity().setBackHandler(this.backHandler);
    }

    private void setupGirthInput() {
        final ViewGroup valueContainer = (ViewGroup) this.contentView.findViewById(R.id.bodyanalysis_measure_input__measure_container);
        final InputFieldView inputElement = new InputFieldView(R.string.body_measure_girth_with_unit, "0", valueContainer);
        valueContainer.removeAllViews();
        valueContainer.addView(inputElement.getView());

        // A zero quantity leaves the field at its default "0". A whole value such as 42.0 is shown
        // as "42".
        if (dataPoint.getQuantity() > 0) {
            inputElement.setValue(String.valueOf(dataPoint.getQuantity()).replace(".0", ""));
        }

        valueContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final NumberInputView numberPicker = new NumberInputView(rootContainer, inputElement.getValue(), R.string.body_measure_girth_with_unit);
                showPicker(numberPicker);
                numberPicker.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String digits = numberPicker.getValue();
                        // Parses the picker value again; it is the same string that was read into
                        // digits.
                        MeasureInputFragment.this.dataPoint.setQuantity(Float.valueOf(numberPicker.getValue()));
                        if(digits.equals("0")) {
                            inputElement.resetValue();
                        }else {
                            inputElement.setValue(digits);
                        }
                        numberPicker.setOkListener(null);
                        MeasureInputFragment.this.dismissPicker();
                    }
                });
            }
        });
    }

    private void setupTimeInput() {
        final ViewGroup timeContainer = (ViewGroup) this.contentView.findViewById(R.id.bodyanalysis_measure_input__time_container);
        final InputFieldView inputElement = new InputFieldView(R.string.time_with_unit, "00:00", timeContainer);
        timeContainer.removeAllViews();
        timeContainer.addView(inputElement.getView());
        // The field starts from the loaded time; for example 7:05 is shown as "07:05".
        inputElement.setValue(FormatUtil.padTwoDigits(this.dateTime.getHourOfDay()) + ":" + FormatUtil.padTwoDigits(this.dateTime.getMinuteOfHour()));

        timeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TimeInputView numberPicker = new TimeInputView(rootContainer, inputElement.getValue(), R.string.time_with_unit);
                showPicker(numberPicker);

                numberPicker.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String value = numberPicker.getValue();
                        // Trace: a picker value of "07:45" becomes "0745", and then "074500" is
                        // passed to parseCompactTime. The string returned by formatSeconds is
                        // split on ":", and its first two parts become hour and minute.
                        value = value.replace(":", "");
                        String stringValue = DateUtil.formatSeconds(DateUtil.parseCompactTime(value + "00"));
                        String[] parts = stringValue.split(":");
                        Integer hour = Integer.valueOf(parts[0]);
                        // Hour is capped at 23 and minute at 59, because Joda's withHourOfDay and
                        // withMinuteOfHour throw on out-of-range values such as 25 or 75.
                        if (hour.intValue() > 23) {
                            hour = 23;
                        }
                        Integer minute = Integer.valueOf(parts[1]);
                        if (minute.intValue() > 59) {
                            minute = 59;
                        }
                        // Only hour and minute change. The calendar day, seconds and millis of the
                        // loaded date are kept.
                        MeasureInputFragment.this.dateTime = MeasureInputFragment.this.dateTime.withHourOfDay(hour);
                        MeasureInputFragment.this.dateTime = MeasureInputFragment.this.dateTime.withMinuteOfHour(minute.intValue());
                        MeasureInputFragment.this.dataPoint.setDate(MeasureInputFragment.this.dateTime.getMillis());
                        if(value.equals("00:00")) {
                            inputElement.resetValue();
                        } else {
                            String hourText = FormatUtil.padTwoDigits(hour);
                            String minuteText = FormatUtil.padTwoDigits(minute);
                            inputElement.setValue(hourText +":" +minuteText);
                        }
                        numberPicker.setOkListener(null);
                        MeasureInputFragment.this.dismissPicker();
                    }
                });
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the activity's back handler so it stops calling into this fragment once its view
        // is gone.
        AppContextHolder.getActivity().setBackHandler(null);
    }

    @Override
    protected void initFragment() {
        this.business = new BodyAnalysisBusiness();

        // The category argument is checked first. Each newInstance overload sets exactly one of
        // the two keys.
        if (this.arguments.containsKey(ARG_CATEGORY_KEY)) {
            this.category = (AnalysisType) this.arguments.getSerializable(ARG_CATEGORY_KEY);

            this.dataPoint = this.business.getDataPointForToday(this.category);
        }else if (this.arguments.containsKey(ARG_DATAPOINT_KEY)) {
            this.dataPoint = (BodyAnalysisDataPoint) this.arguments.getSerializable(ARG_DATAPOINT_KEY);

            this.category = this.dataPoint.getCategoryAsEnum();
        }
        // The snapshot is taken before any input is built, so the comparison on confirm is against
        // the loaded values.
        this.originalQuantity = this.dataPoint.getQuantity();
        this.originalDate = dataPoint.getDate();
        this.dateTime = dataPoint.getDateAsDateTime();

        // Pickers are added to the root view of the activity's main layout rather than to this
        // fragment's own layout.
        this.rootContainer = (ViewGroup) AppContextHolder.getActivity().getMainLayout().getRootView();

        // Every category other than BODYWEIGHT gets the girth field. Its title joins "yours" with
        // MeasureLabelProvider's label for the category.
        if (this.category.equals(AnalysisType.BODYWEIGHT)) {
            this.setupWeightInput();
            this.viewController.setTitle(TranslationUtil.getStringMaybeUpper(R.string.title_analysis_body_weight, true));
        } else {
            this.setupGirthInput();
            String title = TranslationUtil.getStringMaybeUpper(R.string.yours, true) + " " + new MeasureLabelProvider().getLabel(this.category);
            this.viewController.setTitle(title);
        }
        this.setupTimeInput();
        this.setupButtons();

        // The back handler is registered last, after the fields and title bar buttons are set up.
        this.registerBackHandler();
    }

    @Override
    public void refreshContent() {
        ScreenEvents.logBodyMeasurementAnalysisEdit(category);
    }

    // for daily input
    public static MeasureInputFragment newInstance(AnalysisType category) {
        // initFragment loads today's data point for this category through BodyAnalysisBusiness.
        MeasureInputFragment fragment = new MeasureInputFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CATEGORY_KEY, category);
        fragment.setArguments(args);
        return fragment;
    }

    // for editing existing value
    public static MeasureInputFragment newInstance(BodyAnalysisDataPoint dataPoint) {
        // The category is not passed; initFragment derives it from the data point.
        MeasureInputFragment fragment = new MeasureInputFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DATAPOINT_KEY, dataPoint);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public LinearLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.contentView = this.inflateView(R.layout.bodyanalysis_measure_input, container);

        return this.contentView;
    }

    private void showPicker(NumpadInput numberPicker) {
        // The picker is remembered so that dismissPicker and the back handler can remove it from
        // the root container.
        this.rootContainer.addView(numberPicker.getView());
        this.pickerView = numberPicker;
    }
}
