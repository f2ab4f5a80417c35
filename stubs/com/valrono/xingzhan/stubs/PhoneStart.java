/*
 * Stand-in for the phone's part that Robolectric lacks, and the app's start. It gives the phone a device
 * number (IMEI), registers the contacts stand-in, starts the activation stand-in and launches MainActivity,
 * as the launcher would. `mvn test -Dtest=PhoneStart` prints the texts on the screen and writes a picture
 * of it to target/screen.png. Tests start the app through launch().
 */
package com.valrono.xingzhan.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrono.xingzhan.MainActivity;
import com.valrono.xingzhan.R;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {
    /**
     * A fixed device number, where a real phone reports its own IMEI.
     */
    public static final String DEVICE_ID = "867530012345678";

    /** Starts the app as the phone does; with server false the activation server can't be reached. */
    public static MainActivity launch(boolean server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE_ID);
        if (ShadowContentResolver.getProvider(ContactsContract.AUTHORITY_URI) == null) {
            Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        }
        if (server) {
            ActivationServer.start(app.getString(R.string.activate_url));
        } else {
            ActivationServer.stop();
        }
        // a new process: the app's statics start from their defaults
        MainActivity.isActive = false;
        MainActivity.fresh = false;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() throws Exception {
        ActivationServer.lastQuery = null;
        MainActivity activity = launch(true);
        await(() -> ActivationServer.lastQuery != null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        print(root);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("picture: target/screen.png");
        } catch (Throwable e) {
            System.out.println("no picture here: " + e);
        }
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            String name = view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                    : view.getResources().getResourceEntryName(view.getId());
            System.out.println(name + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
