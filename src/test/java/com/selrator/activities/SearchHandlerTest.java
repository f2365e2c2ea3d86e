/*
 * Drives the sections screen's search through the app host and the content server it talks to.
 * openSearch signs in a verified reader, launches the sections screen, waits for its custom action
 * bar and taps the search icon. Each test then types into the search field and polls with
 * host.waitFor until the status text, the result list and the on-screen headlines all match. rows
 * and list find the collapsed article list by id, so a missing list means no results are on
 * screen. The reload test empties one entry of the server's section map to make a results page
 * fail, and puts it back in a finally block.
 */
package com.selrator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selrator.AppHost;
import com.selrator.AppRunner;
import com.selrator.R;
import com.selrator.api.models.User;
import com.selrator.utils.PreferencesManager;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 8: the action-bar search shows the server's result count and list, and opens a result. */
@RunWith(AppRunner.class)
public class SearchHandlerTest {
    @Rule
    public final AppHost host = new AppHost();

    /** A verified reader on the sections screen taps the action bar's search icon. */
    private Activity openSearch() {
        // The user must be stored before launch, so the screen starts as a verified reader.
        PreferencesManager.setUser(new User(User.Status.VERIFIED));
        Activity sections = host.launch(new Intent(RuntimeEnvironment.getApplication(), SectionsActivity.class));
        // The custom view is not there right after launch; clicking before it appears would fail
        // on a null view.
        assertTrue(host.waitFor(() -> sections.getActionBar().getCustomView() != null, 20000));
        sections.getActionBar().getCustomView().findViewById(R.id.action_bar_search).performClick();
        // Gives the search bar time to open before the tests type into it.
        host.settle(500);
        return sections;
    }

    @Test
    public void searchShowsCountAndListAndOpensAResult() {
        Activity sections = openSearch();
        TextView text = sections.findViewById(R.id.search_edit_text);
        TextView status = sections.findViewById(R.id.search_result_status);

        text.setText("flood");
        // All four conditions must hold in the same poll: status shown, the exact text "2
        // results", two rows once the footer is left out, and a headline from the results.
        assertTrue(host.waitFor(() -> status.isShown() && "2 results".equals(status.getText().toString()) && rows(sections) == 2
                && host.texts().contains("Watch: volunteers rebuild a flooded library"), 20000));
        // While results are shown, the sections pager is hidden.
        assertEquals(View.GONE, sections.findViewById(R.id.view_pager).getVisibility());

        ListView list = list(sections);
        // Clicks row 0 with its own child view; the opened result is recognised by the expanded
        // pager and a headline it shows.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(host.waitFor(() -> sections.findViewById(R.id.expanded_articles_pager) != null
                && host.texts().contains("Spring flood waters recede across the valley"), 20000));

        // Back leaves the opened result for the list, then closes the search.
        sections.onBackPressed();
        // After the first back the list is present again and the expanded pager is gone.
        assertTrue(host.waitFor(() -> list(sections) != null && sections.findViewById(R.id.expanded_articles_pager) == null, 5000));
        sections.onBackPressed();
        assertTrue(host.waitFor(() -> sections.findViewById(R.id.search_bar).getVisibility() == View.GONE
                && sections.findViewById(R.id.view_pager).getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void shortTermsClearAndUnknownTermsShowNoResults() {
        Activity sections = openSearch();
        TextView text = sections.findViewById(R.id.search_edit_text);
        TextView status = sections.findViewById(R.id.search_result_status);

        text.setText("transit");
        assertTrue(host.waitFor(() -> rows(sections) == 2, 20000));
        // A two-letter term removes the list and hides the status instead of searching.
        text.setText("tr");
        assertTrue(host.waitFor(() -> list(sections) == null && !status.isShown(), 5000));

        text.setText("zebra");
        // An unknown term still shows a status, "0 results", but no list.
        assertTrue(host.waitFor(() -> status.isShown() && "0 results".equals(status.getText().toString()), 20000));
        assertTrue(list(sections) == null);

        // The clear button empties the field, which clears the results and hides the button.
        text.setText("transit");
        assertTrue(host.waitFor(() -> rows(sections) == 2, 20000));
        sections.findViewById(R.id.search_clear_button).performClick();
        assertTrue(host.waitFor(() -> list(sections) == null && !status.isShown()
                && !sections.findViewById(R.id.search_clear_button).isShown(), 5000));
    }

    /** The results page fails to load (the server cannot build the Technology articles); Reload loads it. */
    @Test
    public void reloadAfterAFailedResultsPage() throws Exception {
        Activity sections = openSearch();
        Map<Object, Object> served = serverSections();
        // put returns the previous value, which is kept so it can be put back; the null entry is
        // what makes the server fail.
        Object technology = served.put("technology", null);
        try {
            ((TextView) sections.findViewById(R.id.search_edit_text)).setText("broadband");
            assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 20000));
        } finally {
            // Restored before Reload is pressed, so the retried page can load.
            served.put("technology", technology);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Reload fetches the page again and the two results appear.
        assertTrue(host.waitFor(() -> rows(sections) == 2, 20000));
    }

    @SuppressWarnings("unchecked")
    private static Map<Object, Object> serverSections() throws ReflectiveOperationException {
        // The cast is unchecked, which is why the method carries SuppressWarnings.
        return (Map<Object, Object>) AppHost.field(AppHost.server("content"), "sections");
    }

    /** Result rows shown (the list without its paging footer), or -1 without a list. */
    private static int rows(Activity activity) {
        ListView list = list(activity);
        // Example: a count of 3 with 1 footer gives 2 rows; -1 keeps "no list" apart from an empty
        // list.
        return list == null ? -1 : list.getCount() - list.getFooterViewsCount();
    }

    private static ListView list(Activity activity) {
        // findViewById yields null when the list is not in the hierarchy, which callers read as no
        // results on screen.
        return activity.findViewById(R.id.collapsed_articles_list);
    }
}
