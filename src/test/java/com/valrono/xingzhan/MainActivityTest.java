/*
 * Robolectric tests of the main activity. They cover the home tab at start with its counts and tab
 * colours, and tab switching in which each page is made once and kept. They also cover the
 * activation query sent at start, the network-failure toast when the server is down, and the first
 * back press.
 */
package com.valrono.xingzhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrono.xingzhan.stubs.ActivationServer;
import com.valrono.xingzhan.stubs.PhoneStart;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Checks a tab by the drawable id its icon came from and by its label colour: #5ab0eb when
     * selected, #b6b6b6 when not.
     */
    private static void assertTab(MainActivity activity, int icon, int text, int drawable, boolean selected) {
        assertEquals(drawable, shadowOf(((ImageView) activity.findViewById(icon)).getDrawable()).getCreatedFromResId());
        assertEquals(Color.parseColor(selected ? "#5ab0eb" : "#b6b6b6"), ((TextView) activity.findViewById(text)).getCurrentTextColor());
    }

    @Test
    public void startShowsHomeWithItsCounts() throws Exception {
        File library = new File(FileUtil.PHONE_TXT);
        library.getParentFile().mkdirs();
        // Three numbers over two lines, so a total of 3 shows numbers are counted, not lines.
        Files.write(library.toPath(), "13800000001 13800000002\n13800000003\n".getBytes());
        PreferenceHelper.setHistoryNum(RuntimeEnvironment.getApplication(), 2);
        MainActivity activity = PhoneStart.launch(true);
        TextView total = activity.findViewById(R.id.totleNumTxt);
        PhoneStart.await(() -> total.getText().toString().equals("3"));

        assertEquals("3", total.getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.historyNumTxt)).getText().toString());
        // isShown, unlike a null check, is false for views of a hidden page.
        assertTrue(activity.findViewById(R.id.importBtn).isShown());
        assertTab(activity, R.id.homeIV, R.id.homeTxt, R.drawable.home_touch, true);
        assertTab(activity, R.id.generateIV, R.id.generateTxt, R.drawable.generate, false);
        assertTab(activity, R.id.settingIV, R.id.settingTxt, R.drawable.setting, false);
    }

    @Test
    public void tabsShowTheirPagesEachMadeOnce() throws Exception {
        MainActivity activity = PhoneStart.launch(true);
        activity.findViewById(R.id.generateLayout).performClick();
        // The generate page is made on the first click, and its button appears only once the main
        // looper has run.
        PhoneStart.await(() -> activity.findViewById(R.id.generateBtn) != null);
        assertTrue(activity.findViewById(R.id.generateBtn).isShown());
        assertFalse(activity.findViewById(R.id.importBtn).isShown());
        assertTab(activity, R.id.generateIV, R.id.generateTxt, R.drawable.generate_touch, true);
        assertTab(activity, R.id.homeIV, R.id.homeTxt, R.drawable.home, false);

        activity.findViewById(R.id.settingLayout).performClick();
        PhoneStart.await(() -> activity.findViewById(R.id.registerBtn) != null);
        assertTrue(activity.findViewById(R.id.registerBtn).isShown());
        // The generate button is still found but hidden, so switching hides pages rather than
        // removing them.
        assertFalse(activity.findViewById(R.id.generateBtn).isShown());
        assertTab(activity, R.id.settingIV, R.id.settingTxt, R.drawable.setting_touch, true);
        assertTab(activity, R.id.generateIV, R.id.generateTxt, R.drawable.generate, false);

        activity.findViewById(R.id.homeLayout).performClick();
        activity.findViewById(R.id.generateLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.generateBtn).isShown());
        // There are still three fragments after returning to generate, so each page is made once
        // and then reused.
        assertEquals(3, activity.getFragmentManager().getFragments().size());
    }

    @Test
    public void startAsksTheActivationServerAndIsRefused() throws Exception {
        // Cleared so the wait below sees only this launch's request.
        ActivationServer.lastQuery = null;
        PhoneStart.launch(true);
        PhoneStart.await(() -> ActivationServer.lastQuery != null);
        // The pause and idle let the server's answer arrive and be handled before the checks.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        // The start query carries only the device number, with no code.
        assertEquals("no=" + PhoneStart.DEVICE_ID, ActivationServer.lastQuery);
        assertFalse(MainActivity.isActive);
        // A refusal is still an answer, so there is no network-failure toast.
        assertFalse(ShadowToast.showedToast("联网失败!"));
    }

    @Test
    public void startWithoutTheActivationServerSaysSo() throws Exception {
        // With the stub stopped the request fails, which toasts 联网失败! and leaves the app inactive.
        PhoneStart.launch(false);
        PhoneStart.await(() -> ShadowToast.showedToast("联网失败!"));
        assertTrue(ShadowToast.showedToast("联网失败!"));
        assertFalse(MainActivity.isActive);
    }

    @Test
    public void firstBackPressAsksForASecond() throws Exception {
        MainActivity activity = PhoneStart.launch(true);
        // True means the first back press is consumed: a toast asks for another, and the activity
        // stays open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
