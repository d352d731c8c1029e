/*
 * Tests of PlanFilterParams paging against the local server. load requests one page, waits for its
 * promise to settle and returns its value, and ids reduces plans to their server ids. With page
 * size 2 over four published plans, pages join the loaded list in order only once there is no gap,
 * and a page already held is served without a request. With page size 3 the short last page is
 * served again with its plan.
 */
package com.gardaria.android.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.plan.PlanFilterParams;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.Promise;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pages of the plan list from the server (PagedList over RemoteTrainingPlanLoader). */
@RunWith(RobolectricTestRunner.class)
public class PagingTest {

    private static ArrayList<TrainingPlan> load(PlanFilterParams plans, int page) throws Exception {
        Promise<ArrayList<TrainingPlan>, Message, Double> promise = plans.getPage(page);
        // Polls until the promise is no longer pending; the assertion then separates a resolved
        // load from a rejected one.
        AppLauncher.waitFor(() -> !promise.isPending());
        assertTrue("page " + page + " loaded", promise.isResolved());
        List<ArrayList<TrainingPlan>> result = new ArrayList<>();
        // done on an already resolved promise runs the callback at once, so result holds the page
        // when it is read.
        promise.done(result::add);
        return result.get(0);
    }

    private static List<Integer> ids(List<TrainingPlan> plans) {
        List<Integer> ids = new ArrayList<>();
        for (TrainingPlan plan : plans) {
            ids.add(plan.getApiId());
        }
        return ids;
    }

    @Test
    public void pagesFillTheListInOrderAndAreLoadedOnce() throws Exception {
        AppLauncher.startServer();
        AppLauncher.launchFresh();
        PlanFilterParams plans = new PlanFilterParams();
        plans.setPageSize(2);

        // Page 1 at size 2 covers indexes 2 and 3, which are ids 103 and 104.
        assertEquals(List.of(103, 104), ids(load(plans, 1)));
        assertEquals(4, plans.getTotalCount()); // the server's maxResult: the published plans
        // The loaded items hold only the unbroken run from page 0, so the missing page 0 keeps the
        // list empty.
        assertTrue("a gap before page 1 shows nothing yet", plans.getLoadedItems().isEmpty());

        assertEquals(List.of(101, 102), ids(load(plans, 0)));
        // Once page 0 fills the gap, both pages show in order.
        assertEquals(List.of(101, 102, 103, 104), ids(plans.getLoadedItems()));

        Promise<ArrayList<TrainingPlan>, Message, Double> again = plans.getPage(1);
        // The promise is resolved at once because page 1 is already held.
        assertTrue("a loaded page comes without a request", again.isResolved());
    }

    @Test
    public void aLoadedPartLastPageComesAgainWithItsPlans() throws Exception {
        AppLauncher.startServer();
        AppLauncher.launchFresh();
        PlanFilterParams plans = new PlanFilterParams();
        plans.setPageSize(3);

        // At size 3, page 1 starts at index 3 and holds only id 104; the second load must give it
        // again, not an empty page.
        assertEquals(List.of(104), ids(load(plans, 1)));
        assertEquals(List.of(104), ids(load(plans, 1)));
    }
}
