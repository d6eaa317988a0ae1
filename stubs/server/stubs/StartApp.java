/*
 * The start: the host's part of running the app on Robolectric, the phone here. It gives the device a
 * location, launches the manifest's launcher activity (Robolectric creates the application and the
 * activity as Android would), runs the main looper until the first screen has loaded, then writes a
 * picture of the screen to target/start.png and prints the texts on it. The backend replacement is
 * started by stubs.BackendListener. Run: mvn -q test -Dtest=StartApp
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.belrenia.mundojuridico.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /** Praça da Sé, São Paulo: the seed data's points lie around it. */
    public static final double LAT = -23.5503, LNG = -46.6339;

    /** Gives the device a GPS fix, as the phone's location service would. */
    public static void giveLocation(double lat, double lng) {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(location);
    }

    /**
     * Launches the activity the manifest names as launcher. Screen frames run only as idleUntil lets
     * the clock go on: a loading indicator's endless animation would otherwise never let the main
     * looper be idle.
     */
    public static Activity launch() throws ClassNotFoundException {
        return launch(new Bundle());
    }

    /** The same, with extras in the launch intent, as a link from another app would start it. */
    public static Activity launch(Bundle extras) throws ClassNotFoundException {
        ShadowChoreographer.setPaused(true);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.putExtras(extras);
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** Places the host's geocoding service knows, by name. */
    private static final Map<String, Address> PLACES = new HashMap<String, Address>();

    /** Gives the host's geocoding service a place, as the phone's geocoder would find it. */
    public static void givePlace(String name, double lat, double lng) {
        Address address = new Address(Locale.getDefault());
        address.setFeatureName(name);
        address.setLatitude(lat);
        address.setLongitude(lng);
        PLACES.put(name.toLowerCase(Locale.ROOT), address);
    }

    /**
     * The host's side of android.location.Geocoder (Robolectric's own shadow answers only the
     * asynchronous calls): a name lookup answers the place given by givePlace, or nothing. Tests
     * that geocode name it in @Config(shadows = StartApp.Geocoding.class).
     */
    @Implements(Geocoder.class)
    public static class Geocoding {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<Address>();
            Address address = PLACES.get(name.trim().toLowerCase(Locale.ROOT));
            if (address != null && maxResults > 0) {
                found.add(address);
            }
            return found;
        }
    }

    /** Runs the main looper (where Volley delivers) for up to the given time, or until ready. */
    public static void idleUntil(java.util.function.BooleanSupplier ready, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (ready.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Draws the activity's window as the screen would show it (Robolectric lays views out but
     * draws nothing by itself; views that act on their own drawing need it).
     */
    public static Bitmap picture(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void start() throws Exception {
        giveLocation(LAT, LNG);
        final Activity activity = launch();
        // The points screen's list (a PullToRefreshListView) is ready when it holds rows besides
        // its header and footers.
        idleUntil(() -> {
            PullToRefreshListView points = activity.findViewById(R.id.list_view);
            ListView list = points == null ? null : points.getRefreshableView();
            return list != null && list.getAdapter() != null
                    && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
        }, 20000);
        // The screen's own animations (the list sliding to its middle height) take 500 ms of the
        // looper's clock.
        final long settled = SystemClock.uptimeMillis() + 1000;
        idleUntil(() -> SystemClock.uptimeMillis() >= settled, 20000);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = picture(activity);
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen picture: " + png.getAbsolutePath());
        printTexts(root, true);
        System.out.println("Left menu (the home button opens it):");
        printTexts((View) activity.findViewById(R.id.tv_points).getParent(), false);
        // Dialogs (the first-run help) have windows of their own, over the picture's.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog:");
                printTexts(dialog.getWindow().getDecorView(), true);
            }
        }
    }

    /** Prints the texts of the shown views; onScreen leaves out those scrolled or clipped away. */
    private static void printTexts(View view, boolean onScreen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && (!onScreen || view.getGlobalVisibleRect(new Rect()))) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), onScreen);
            }
        }
    }
}
