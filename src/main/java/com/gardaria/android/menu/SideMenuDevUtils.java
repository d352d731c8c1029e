/*
 * Builds a developer panel whose buttons change global app state through static helpers. Each of
 * the four date buttons passes DateUtil.offsetTime, with first argument 7, -7, 1 or -1, to
 * DateUtil.setFixedTime, and the reset button clears that fixed time. Another button flips the
 * static coachmark debug flag, and the last one fills the current training plan with demo data.
 */
package com.gardaria.android.menu;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gardaria.android.R;
import com.gardaria.android.coachmarks.CoachmarkConfig;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.DemoDataFiller;

/** Contains different developer utilities like for manipulation date and time **/
public class SideMenuDevUtils extends BaseWidget<LinearLayout> {

    @SuppressLint("DoNotUse")
    public SideMenuDevUtils(ViewGroup container) {
        this.view = inflateView(R.layout.sidemenu_left_dev_utils, container);

        Button week = (Button) view.findViewById(R.id.button_datetime_inkrweek);
        week.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DateUtil.setFixedTime(DateUtil.offsetTime(7, 0, 0));
            }
        });

        // The local variable is reused for the second button; the first button keeps its listener,
        // so reassigning the variable does not remove it.
        week = (Button) view.findViewById(R.id.button_datetime_dekrweek);
        week.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DateUtil.setFixedTime(DateUtil.offsetTime(-7, 0, 0));
            }
        });

        Button day = (Button) view.findViewById(R.id.button_datetime_inkrday);
        day.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DateUtil.setFixedTime(DateUtil.offsetTime(1, 0, 0));
            }
        });

        day = (Button) view.findViewById(R.id.button_datetime_dekrday);
        day.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DateUtil.setFixedTime(DateUtil.offsetTime(-1, 0, 0));

            }
        });

        Button reset = (Button) view.findViewById(R.id.button_datetime_reset);
        reset.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DateUtil.clearFixedTime();
            }
        });

        Button coachmarkButton = (Button) view.findViewById(R.id.button_coachmarks_mode_toggle);
        coachmarkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CoachmarkConfig.debug = !CoachmarkConfig.debug;
                // The label is updated before the toast is built, so the toast shows the new mode
                // text read from the clicked button.
                refreshCoachmarkLabel();
                SideMenuManager.closeMenu();
                Toast.makeText(context, ((Button)v).getText(), Toast.LENGTH_SHORT).show();
            }
        });
        // Sets the starting label from the flag's current value, since the static flag can already
        // be on when the panel is built again.
        refreshCoachmarkLabel();


        Button populatePlan = (Button) view.findViewById(R.id.button_autofill_plan);
        populatePlan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current plan is read at click time, not at construction, so the plan that is
                // active when the button is tapped is the one filled.
                DemoDataFiller.populateRandomData(new TrainingPlanRepository().getCurrentPlan());
            }
        });
    }

    private void refreshCoachmarkLabel() {
        Button coachmarkButton = (Button) view.findViewById(R.id.button_coachmarks_mode_toggle);
        if (CoachmarkConfig.debug) {
            coachmarkButton.setText("Coachmarks: immer");
        }
        else {
            coachmarkButton.setText("Coachmarks: normal");
        }
    }

}
