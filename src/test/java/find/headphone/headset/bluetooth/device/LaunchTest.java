/*
 * Walks the launch path: the splash from the launcher intent, home after its permissions are
 * answered, and the purchase screen home opens afterwards. Each screen is drawn and saved through
 * save. Native graphics mode and the fixed qualifiers make the drawings real pixels at a fixed
 * size and density. The steps are timed: TestSupport.idle is advanced between screens.
 */
package find.headphone.headset.bluetooth.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import find.headphone.headset.bluetooth.device.CreationAppsLLC.Purchase_Activity;
import find.headphone.headset.bluetooth.device.CreationAppsLLC.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The app as a user starts it: the launcher's splash, the home screen once its permissions are
 * granted, and the purchase screen home opens. Each screen is saved as a PNG under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class LaunchTest {
    private static void save(Activity activity, String name) throws IOException {
        // The decor view must already be laid out, since its width and height size the bitmap.
        // setup() has done that before each call.
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The mkdirs result is ignored. It is false when the folder already exists, and the write
        // still works.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void launcherOpensSplashThenHome() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Resolving the launcher intent through the package manager checks that the manifest names
        // the splash as the launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        save(splash, "1-splash");
        // The static Ad_Show flag must read true once the splash is set up.
        assertTrue(SplashActivity.Ad_Show);

        // After 2000 ms of idling, the splash must be finishing and must have started the next
        // screen, which home is then built from.
        TestSupport.idle(2000);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        // The user grants what home asks for.
        PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Cleared as the platform does before delivering an answer, so home handles this result.
        ReflectionHelpers.setField(main, "mHasCurrentPermissionsRequest", false);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Every requested permission is answered as granted, under the request code home used.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        TestSupport.idle(100);
        assertEquals("No device connected", main.txtStatus.getText().toString());
        assertEquals("How To Use", main.btnHowToUse.getText().toString());
        save(main, "2-home");

        // Another 500 ms lets home start the purchase screen on its own.
        TestSupport.idle(500);
        Intent purchase = shadowOf(main).getNextStartedActivity();
        assertEquals(Purchase_Activity.class.getName(), purchase.getComponent().getClassName());
        save(Robolectric.buildActivity(Purchase_Activity.class, purchase).setup().get(), "3-purchase");
    }
}
