/*
 * Robolectric tests of the settings page. The page shows the device number and a registered or
 * unregistered state taken from saved preferences. It sends a typed code to the activation stub,
 * which always refuses, and opens help through a VIEW intent.
 */
package com.valrono.xingzhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valrono.xingzhan.stubs.ActivationServer;
import com.valrono.xingzhan.stubs.PhoneStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    private void openSettings(boolean server) throws Exception {
        activity = PhoneStart.launch(server);
        activity.findViewById(R.id.settingLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertRegistered(boolean registered) {
        // Exactly one of the two layouts shows: regLayout2 with 已注册 when registered, and
        // regLayout1 with the activation prompt when not.
        assertEquals(registered ? "已注册" : "未注册，请激活", text(R.id.statusTxt));
        assertEquals(registered ? View.GONE : View.VISIBLE, activity.findViewById(R.id.regLayout1).getVisibility());
        assertEquals(registered ? View.VISIBLE : View.GONE, activity.findViewById(R.id.regLayout2).getVisibility());
    }

    private void register(String code, String answer) throws Exception {
        ((EditText) activity.findViewById(R.id.keyEdt)).setText(code);
        activity.findViewById(R.id.registerBtn).performClick();
        // The answer comes back from the network, so the toast is awaited before it is asserted.
        PhoneStart.await(() -> ShadowToast.showedToast(answer));
        assertTrue(answer, ShadowToast.showedToast(answer));
    }

    @Test
    public void settingsShowTheDeviceAndItsState() throws Exception {
        PreferenceHelper.setActive(context, true);
        PreferenceHelper.setUsername(context, "abc123");
        // State and username come from the saved preferences alone.
        openSettings(true);
        assertEquals(PhoneStart.DEVICE_ID, text(R.id.IMEITxt));
        assertRegistered(true);
        assertEquals("abc123", text(R.id.keyTxt));

        PreferenceHelper.setActive(context, false);
        // Relaunching re-reads the saved flag, which is now false.
        openSettings(true);
        assertRegistered(false);
    }

    @Test
    public void registerSendsTheCodeAndShowsTheRefusal() throws Exception {
        openSettings(true);
        // An empty code is answered with a prompt to enter one.
        register("", "请输入激活码");
        register("abc123", "激活码无效");

        // The register query carries the device number and the code as typed.
        assertEquals("no=" + PhoneStart.DEVICE_ID + "&code=abc123", ActivationServer.lastQuery);
        assertFalse(MainActivity.isActive);
        assertRegistered(false);
    }

    @Test
    public void registerWithoutTheServerRefusesAWrongCode() throws Exception {
        openSettings(false);
        // Without the server, registering fails with 注册失败 and the page stays unregistered.
        register("abc123", "注册失败");
        assertFalse(MainActivity.isActive);
        assertRegistered(false);
    }

    @Test
    public void helpOpensTheHelpPage() throws Exception {
        openSettings(true);
        activity.findViewById(R.id.helpBtn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the scheme is checked, not the address.
        assertEquals("http", intent.getData().getScheme());
    }
}
