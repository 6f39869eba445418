/*
 * Robolectric tests that drive the app from its launcher entry through the main screen, the logout
 * dialog, Phoenix's restart, the cached logo, the button backgrounds and Endpoint's helpers. Each
 * test starts from the app's own manifest and resources, so the tests check real wiring rather
 * than isolated classes. The launch helper is shared with PanelTest, which imports it statically.
 * Activities never really start: each test reads the intents that the shadow application recorded
 * and builds the next activity from them itself.
 */
package com.renrivik.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.andyhax.MainActivity;
import com.fenvozo.livestore.activities.TabelaJogos;
import com.fenvozo.livestore.activities.Tabelainforme;
import com.fenvozo.livestore.activities.WebViewActivity;
import com.renrivik.fluaibo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowGradientDrawable;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Package-visible and static so PanelTest can reuse the same application instance through a
     * static import.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app as the launcher does and returns the activity that Gate opens. */
    static MainActivity launch() {
        // The intent comes from the package manager, so this checks the manifest's launcher entry
        // and not a hard-coded class.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(Gate.class.getName(), launch.getComponent().getClassName());
        Gate gate = Robolectric.buildActivity(Gate.class, launch).setup().get();
        // Gate must finish right after setup; it only routes and never stays on screen.
        assertTrue(gate.isFinishing());
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Without NEW_TASK the hand-off from Gate would not be checked as a fresh task start.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void launcherReachesMainScreen() {
        MainActivity main = launch();
        assertNotNull(main.findViewById(R.id.sair));
        System.out.println("Tela aberta pelo launcher: " + main.getClass().getName());
    }

    @Test
    public void buttonsOpenScreensThatShowTheirLayout() {
        MainActivity main = launch();
        // The two arrays are parallel: the button at index i must open the screen at index i.
        int[] ids = {R.id.tabela_jogos, R.id.tabela_informe, R.id.web_view};
        Class<?>[] screens = {TabelaJogos.class, Tabelainforme.class, WebViewActivity.class};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            Intent it = shadowOf(app()).getNextStartedActivity();
            assertEquals(screens[i].getName(), it.getComponent().getClassName());
            android.app.Activity screen =
                    Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), it).setup().get();
            // Each of the three screens inflates a layout that has a WebView with id webView and a
            // progressBar.
            assertTrue(screen.findViewById(R.id.webView) instanceof WebView);
            assertNotNull(screen.findViewById(R.id.progressBar));
        }
    }

    @Test
    public void cancelledLogoutKeepsPreferences() {
        // commit() rather than apply(), so the values are written before the activity reads them.
        app().getSharedPreferences(Gate.PREF, Context.MODE_PRIVATE).edit()
                .putString("user_name", "ana").putString("token", "t").commit();
        MainActivity main = launch();
        main.findViewById(R.id.sair).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        // The negative button must be labelled "Cancelar"; the test clicks it by role, so this
        // pins the label to that role.
        assertEquals("Cancelar", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs any work the click posted before the preferences and the
        // dialog are checked.
        shadowOf(Looper.getMainLooper()).idle();
        HashMap<String, Object> expected = new HashMap<>();
        expected.put("user_name", "ana");
        expected.put("token", "t");
        // Cancelling must leave exactly the two seeded entries and add nothing.
        assertEquals(expected, main.getSharedPreferences(Gate.PREF, Context.MODE_PRIVATE).getAll());
        assertFalse(d.isShowing());
    }

    @Test
    public void phoenixRestartsAtLauncher() {
        Phoenix p = Robolectric.buildActivity(Phoenix.class).setup().get();
        Intent it = shadowOf(app()).getNextStartedActivity();
        // The launch intent resolves to Gate, so Phoenix restarts through the same routing as a
        // cold start, with CLEAR_TASK dropping the old stack.
        assertEquals(Gate.class.getName(), it.getComponent().getClassName());
        assertTrue((it.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(p.isFinishing());
    }

    @Test
    public void logoShowsCachedFileOrNothing() throws Exception {
        // With no logo.png in the cache dir, the logo WebView gets an empty body rather than a
        // broken image.
        WebView empty = launch().findViewById(R.id.logo);
        assertTrue(shadowOf(empty).getLastLoadDataWithBaseURL().data.contains("<body></body>"));
        File f = new File(app().getCacheDir(), "logo.png");
        // createNewFile returning true proves the file did not exist; even an empty file is enough
        // to switch to the img tag.
        assertTrue(f.createNewFile());
        WebView logo = launch().findViewById(R.id.logo);
        // The src carries a "?t=" query after the file path, so each load uses a different URL.
        assertTrue(shadowOf(logo).getLastLoadDataWithBaseURL().data
                .contains("<img src=\"file://" + f.getAbsolutePath() + "?t="));
    }

    @Test
    public void buttonBackgroundFollowsState() {
        MainActivity main = launch();
        View b = main.findViewById(R.id.tabela_jogos);
        StateListDrawable bg = (StateListDrawable) b.getBackground();
        // Focused, selected and pressed each show the same fixed fill, 0xFF1565C0, with a white
        // stroke.
        int[] states = {android.R.attr.state_focused, android.R.attr.state_selected, android.R.attr.state_pressed};
        for (int s : states) {
            bg.setState(new int[]{s});
            ShadowGradientDrawable d = shadowOf((GradientDrawable) bg.getCurrent());
            assertEquals(0xFF1565C0, d.getLastSetColor());
            assertEquals(Color.WHITE, d.getStrokeColor());
        }
        // An empty state set selects the default item, whose fill comes from the button_color
        // string.
        bg.setState(new int[0]);
        assertEquals(Color.parseColor(main.getString(R.string.button_color)),
                shadowOf((GradientDrawable) bg.getCurrent()).getLastSetColor());
        // An unparseable colour name must neither throw nor replace the existing
        // StateListDrawable.
        ThemeApplier.tintBackground(b, "verde");
        assertSame(bg, b.getBackground());
    }

    @Test
    public void endpointDecodesAndTraces() {
        assertEquals("olá", Endpoint.decode("b2zDoQ=="));
        try {
            // Five Base64 characters are not a valid length, so decode must throw
            // IllegalArgumentException rather than return partial text.
            Endpoint.decode("b2zDo");
            throw new AssertionError("bad Base64 decoded");
        } catch (IllegalArgumentException expected) {
        }
        Endpoint.trace("rastro");
        // trace writes the message unchanged under the log tag NEXUS_LOCAL.
        assertEquals("rastro", ShadowLog.getLogsForTag("NEXUS_LOCAL").get(0).msg);
    }
}
