/*
 * Starts the app from the package manager's launch intent, as the home screen would, and checks
 * that MainTabActivity is that entry and fills its list from the backend. setUp makes the backend
 * fresh, and tearDown only takes down a controller that was built.
 */
package com.example.zuizhongban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.example.zuizhongban.activity.MainTabActivity;
import com.example.zuizhongban.adapter.MainAdapter;
import com.example.zuizhongban.bean.MainBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as its manifest declares it and shows the backend's voice list. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private ActivityController<MainTabActivity> controller;

    @Before
    public void setUp() {
        // Only a fresh backend is needed here; its handle is not kept.
        Backend.fresh();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void launcherShowsTheVoiceListFromTheBackend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainTabActivity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainTabActivity.class, launch).setup();
        MainTabActivity activity = controller.get();

        RecyclerView rv = activity.findViewById(R.id.rv);
        MainAdapter adapter = (MainAdapter) rv.getAdapter();
        // The list loads asynchronously, so the test waits until the adapter holds any data.
        Backend.waitFor(() -> !adapter.getData().isEmpty());

        List<String> names = new ArrayList<>();
        for (MainBean bean : adapter.getData()) {
            names.add(bean.getName());
        }
        // The backend's list has nine entries, and 西西 comes first.
        assertEquals(9, names.size());
        assertEquals("西西", names.get(0));
        // The adapter's list is the very object held in the activity's mVoiceList, not a copy.
        assertSame(adapter.getData(), activity.mVoiceList);
    }
}
