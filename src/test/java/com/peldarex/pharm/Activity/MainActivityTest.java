/*
 * Drives MainActivity under Robolectric as a user would. Each test starts from the package's
 * launch intent, then types queries and taps rows, toolbar actions, popup entries and keys,
 * calling idle() after each so posted work and drawer motion settle. The checks read back the
 * title, the WebView's last loaded URL, list counts, checked rows, tabs and the drawer. Positions
 * and counts depend on the bundled list of eight drug names, with Amoxicillin at 0, Ibuprofen at 3
 * and Paracetamol at 7.
 */
package com.peldarex.pharm.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.ViewFlipper;

import com.peldarex.pharm.AppClass;
import com.peldarex.pharm.Bookmarks;
import com.peldarex.pharm.R;
import com.peldarex.pharm.WebClient;

import java.time.Duration;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.peldarex.pharm");
        // Confirms that the launcher entry is MainActivity, so each test starts where a user's tap
        // would.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // As on a phone that is used by touch.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        // Lets the drawer, which is open at launch, settle before any test looks at it.
        idle();
    }

    @After
    public void destroy() {
        // Destroying each activity keeps one test's activity from outliving that test.
        controller.destroy();
    }

    // Runs what was posted and lets drawer animations finish: nothing draws under Robolectric, and a
    // drawer settles only as it is drawn.
    private void idle() {
        // Twenty rounds of 50 ms advance the main looper by 1 s in all, and each round is followed
        // by a draw so that running drawer animations take a step.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(new Canvas());
        }
    }

    private void type(String query) {
        ((EditText) activity.findViewById(R.id.search)).setText(query);
        idle();
    }

    private void openDrug(int position) {
        // Runs the list's item click listener for that position, as a tap would.
        shadowOf((ListView) activity.findViewById(R.id.drugs)).performItemClick(position);
        idle();
    }

    private void selectOption(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private ListView list(int id) {
        return activity.findViewById(id);
    }

    private TabHost tabHost() {
        return activity.findViewById(R.id.tabhost);
    }

    private String title() {
        return activity.getTitle().toString();
    }

    // Types the query and asks for possible drugs; their search starts after a real 1 s timer, with
    // a progress dialog up until its result is shown.
    private ListView possibleDrugs(String query) throws InterruptedException {
        type(query);
        activity.findViewById(R.id.showPossible).performClick();
        // Waits at most 50 times 100 ms, 5 s of real time, and stops as soon as the latest dialog
        // is gone; idle() runs whatever the timer posted.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(100);
            idle();
        }
        return list(R.id.possibleDrugs);
    }

    private DrawerLayout drawer() {
        return activity.findViewById(R.id.drawer);
    }

    private String loadedUrl() {
        return shadowOf((WebView) activity.findViewById(R.id.webviewer)).getLastLoadedUrl();
    }

    @Test
    public void launchShowsDrawerTabsDrugsAndHello() {
        assertTrue(drawer().isDrawerOpen(Gravity.START));
        assertEquals(2, tabHost().getTabWidget().getTabCount());
        assertEquals(0, tabHost().getCurrentTab());
        // Eight is the whole bundled list, since no query has been typed.
        assertEquals(8, list(R.id.drugs).getAdapter().getCount());
        assertEquals("Amoxicillin", list(R.id.drugs).getAdapter().getItem(0));
        // With no drug picked, the web view shows the bundled greeting page.
        assertEquals("file:///android_asset/hello.html", loadedUrl());
        assertEquals(activity.getString(R.string.app_name), title());
        assertNotNull(activity.findViewById(R.id.toolbar));
        assertNotNull(activity.findViewById(R.id.search));
    }

    @Test
    public void tappingADrugOpensItsPage() throws Exception {
        openDrug(3);

        assertEquals("Ibuprofen", title());
        assertEquals("file:///android_asset/drugs/1/4.html", loadedUrl());
        // Opening the asset throws if no such file is packaged, so the asserted URL names a real
        // page.
        activity.getAssets().open("drugs/1/4.html").close();
        // The tapped row stays checked, and the drawer closes to show the page.
        assertEquals(3, list(R.id.drugs).getCheckedItemPosition());
        assertFalse(drawer().isDrawerOpen(Gravity.START));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Item 0 of the toolbar menu is the bookmark star, which is shown for drug pages.
        assertTrue(toolbar.getMenu().getItem(0).isVisible());
    }

    @Test
    public void searchFiltersBothListsAndFlipsToNotFound() {
        // Stores two bookmarks before typing, so the favorites list has rows to filter.
        Bookmarks bookmarks = new Bookmarks(activity);
        bookmarks.addBookmark("Ibuprofen", 3);
        bookmarks.addBookmark("Aspirin", 1);
        ViewFlipper container = activity.findViewById(R.id.DrugsContainer);

        // The lower-case query matches Ibuprofen in both lists, and the flipper stays on its first
        // child, the lists.
        type("ibu");
        assertEquals(1, list(R.id.drugs).getAdapter().getCount());
        assertEquals("Ibuprofen", list(R.id.drugs).getAdapter().getItem(0));
        assertEquals(1, list(R.id.favorite).getAdapter().getCount());
        assertEquals(0, container.getDisplayedChild());

        // No name contains ibux, so the flipper turns to its not-found child.
        type("ibux");
        assertEquals(1, container.getDisplayedChild());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notFound).getVisibility());

        // Clearing the query brings back all eight drugs and both bookmarks.
        type("");
        assertEquals(0, container.getDisplayedChild());
        assertEquals(8, list(R.id.drugs).getAdapter().getCount());
        assertEquals(2, list(R.id.favorite).getAdapter().getCount());
    }

    @Test
    public void possibleDrugsListNearNamesAndOpenOnTap() throws Exception {
        // Types the query once before asking, so that the button's laid-out height can be read.
        type("ibuprofan");
        int buttonHeight = activity.findViewById(R.id.showPossible).getHeight();
        // The misspelled query has one near name, and while suggestions are shown the not-found
        // view stays hidden.
        ListView possible = possibleDrugs("ibuprofan");
        assertEquals(1, possible.getAdapter().getCount());
        assertEquals("Ibuprofen", possible.getAdapter().getItem(0));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.notFound).getVisibility());

        // A tapped suggestion opens the same page as the drug list does, and its row stays
        // checked.
        shadowOf(possible).performItemClick(0);
        idle();
        assertEquals("Ibuprofen", title());
        assertEquals("file:///android_asset/drugs/1/4.html", loadedUrl());
        assertEquals(0, possible.getCheckedItemPosition());

        // A query near no name gives an empty list and shows the not-found view at a real height.
        possible = possibleDrugs("qwertyuiop");
        assertEquals(0, possible.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notFound).getVisibility());
        assertTrue(activity.findViewById(R.id.notFound).getHeight() > 0);
        // The button used by the last search comes back at its full height for the next query.
        type("qwertyuiopa");
        assertEquals(buttonHeight, activity.findViewById(R.id.showPossible).getHeight());
    }

    @Test
    public void starTogglesBookmarkAndTabsReshowTheirLastDrug() {
        openDrug(3);
        // The star adds a bookmark, giving a toast, a filled icon and one favorite row.
        selectOption(R.id.bookmarkItem);
        assertEquals(activity.getString(R.string.bookmark_added), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite_white_24dp, starIcon());
        assertEquals(1, list(R.id.favorite).getAdapter().getCount());

        // A second tap removes the bookmark again, bringing back the outlined icon and leaving no
        // rows.
        selectOption(R.id.bookmarkItem);
        assertEquals(activity.getString(R.string.bookmark_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite_border_white_24dp, starIcon());
        assertEquals(0, list(R.id.favorite).getAdapter().getCount());

        // Bookmarks Ibuprofen once more and then opens Paracetamol from the drug list, so that
        // each tab ends with its own drug.
        selectOption(R.id.bookmarkItem);
        openDrug(7);
        tabHost().setCurrentTab(1);
        idle();
        shadowOf(list(R.id.favorite)).performItemClick(0);
        idle();
        assertEquals("Ibuprofen", title());
        assertEquals(0, list(R.id.favorite).getCheckedItemPosition());

        // Each tab reshows the drug last opened from it when that tab is selected again.
        tabHost().setCurrentTab(0);
        idle();
        assertEquals("Paracetamol", title());
        tabHost().setCurrentTab(1);
        idle();
        assertEquals("Ibuprofen", title());
    }

    private int starIcon() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Compares the resource the icon was created from, not its pixels.
        return shadowOf(toolbar.getMenu().getItem(0).getIcon()).getCreatedFromResId();
    }

    @Test
    public void menuItemOpensPopupWithAboutAndBookmarks() {
        openDrug(3);
        selectOption(R.id.customMenuItem);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView items = (ListView) popup.getContentView();
        // The popup lists two entries: entry 1 opens the about page and entry 0 the bookmarks tab.
        assertEquals(2, items.getAdapter().getCount());
        // Calls the list's click listener for row 1 directly, with no row view.
        items.performItemClick(null, 1, 1);
        idle();
        // The popup hides itself before the chosen entry acts.
        assertFalse(popup.isShowing());
        assertEquals(activity.getString(R.string.about_title), title());
        assertEquals("file:///android_asset/about.html", loadedUrl());
        // The about page is no drug, so it offers no bookmark star.
        assertFalse(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().getItem(0).isVisible());

        selectOption(R.id.customMenuItem);
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView()).performItemClick(null, 0, 0);
        idle();
        assertEquals(1, tabHost().getCurrentTab());
    }

    private void pressKey(int keyCode) {
        // Sends a down event and then an up event, as a real key press does.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    @Test
    public void backClearsSearchThenOpensDrawerThenSendsTaskBackAndMenuTogglesDrawer() {
        type("asp");
        // Back first clears a typed query and restores the full list.
        pressKey(KeyEvent.KEYCODE_BACK);
        assertEquals("", ((EditText) activity.findViewById(R.id.search)).getText().toString());
        assertEquals(8, list(R.id.drugs).getAdapter().getCount());

        openDrug(1);
        // With a drug open and the drawer closed, back opens the drawer and the task stays in
        // front.
        pressKey(KeyEvent.KEYCODE_BACK);
        assertTrue(drawer().isDrawerOpen(Gravity.START));
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        // With the drawer open, back moves the task to the background.
        pressKey(KeyEvent.KEYCODE_BACK);
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        // The menu key closes the open drawer, and a second press opens it again.
        pressKey(KeyEvent.KEYCODE_MENU);
        assertFalse(drawer().isDrawerOpen(Gravity.START));
        pressKey(KeyEvent.KEYCODE_MENU);
        assertTrue(drawer().isDrawerOpen(Gravity.START));
    }

    @Test
    public void recreateBringsBackTabDrugCheckedRowsAndSuggestions() throws Exception {
        // Builds a state that must survive recreation: Paracetamol bookmarked and opened from the
        // favorites tab, with row 7 still checked in the drug list.
        openDrug(7);
        selectOption(R.id.bookmarkItem);
        tabHost().setCurrentTab(1);
        idle();
        shadowOf(list(R.id.favorite)).performItemClick(0);
        idle();
        // After recreation, the tab, the title and the checked rows of both lists are back.
        recreate();
        assertEquals(1, tabHost().getCurrentTab());
        assertEquals("Paracetamol", title());
        assertEquals(0, list(R.id.favorite).getCheckedItemPosition());
        assertEquals(7, list(R.id.drugs).getCheckedItemPosition());

        tabHost().setCurrentTab(0);
        idle();
        // Opens Ibuprofen from the suggestions for a misspelled query, so recreation must also
        // bring back the suggestion list and its checked row.
        shadowOf(possibleDrugs("ibuprofan")).performItemClick(0);
        idle();
        recreate();
        assertEquals(0, tabHost().getCurrentTab());
        assertEquals("Ibuprofen", title());
        assertEquals(1, list(R.id.possibleDrugs).getAdapter().getCount());
        assertEquals(0, list(R.id.possibleDrugs).getCheckedItemPosition());
    }

    private void recreate() {
        // recreate() builds a new activity instance, so the field has to be read again.
        controller.recreate();
        activity = controller.get();
        idle();
    }

    @Test
    public void networkCheckFollowsTheActiveNetwork() {
        // The check follows the active network: Robolectric gives one by default, and clearing it
        // makes the check fail.
        assertTrue(AppClass.isNetworkAvailable());
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(AppClass.isNetworkAvailable());
    }

    @Test
    public void spinnerShowsWhileAPageLoads() {
        // The flag is static, so the finally block clears it and later tests run without spinners.
        AppClass.spinnerEnabled = true;
        try {
            openDrug(0);
            WebView web = activity.findViewById(R.id.webviewer);
            WebViewClient client = shadowOf(web).getWebViewClient();
            assertTrue(client instanceof WebClient);
            // The test fires the page events itself and checks the dialog that each one leaves
            // behind.
            client.onPageStarted(web, loadedUrl(), null);
            Dialog spinner = ShadowDialog.getLatestDialog();
            assertTrue(spinner instanceof ProgressDialog && spinner.isShowing());
            client.onPageFinished(web, loadedUrl());
            assertFalse(spinner.isShowing());
        } finally {
            AppClass.spinnerEnabled = false;
        }
    }
}
