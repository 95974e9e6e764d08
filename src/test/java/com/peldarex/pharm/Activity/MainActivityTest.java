package com.peldarex.pharm.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;

import com.peldarex.pharm.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.peldarex.pharm");
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void destroy() {
        controller.destroy();
    }

    // Runs what was posted and lets drawer animations finish: nothing draws under Robolectric, and a
    // drawer settles only as it is drawn.
    private void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(new Canvas());
        }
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
        TabHost tabHost = activity.findViewById(R.id.tabhost);
        assertEquals(2, tabHost.getTabWidget().getTabCount());
        assertEquals(0, tabHost.getCurrentTab());
        ListView drugs = activity.findViewById(R.id.drugs);
        assertEquals(8, drugs.getAdapter().getCount());
        assertEquals("Amoxicillin", drugs.getAdapter().getItem(0));
        assertEquals("file:///android_asset/hello.html", loadedUrl());
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
        assertNotNull(activity.findViewById(R.id.toolbar));
        assertNotNull(activity.findViewById(R.id.search));
    }

    @Test
    public void tappingADrugOpensItsPage() throws Exception {
        ListView drugs = activity.findViewById(R.id.drugs);
        shadowOf(drugs).performItemClick(3);
        idle();

        assertEquals("Ibuprofen", activity.getTitle().toString());
        assertEquals("file:///android_asset/drugs/1/4.html", loadedUrl());
        activity.getAssets().open("drugs/1/4.html").close();
        assertEquals(3, drugs.getCheckedItemPosition());
        assertFalse(drawer().isDrawerOpen(Gravity.START));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().getItem(0).isVisible());
    }
}
