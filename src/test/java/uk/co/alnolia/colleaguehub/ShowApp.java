/*
 * Runs the app once under Robolectric outside the test suite and leaves a printed view tree and a
 * PNG of the login screen. main runs only the show method through JUnitCore and prints the trace
 * of any failure. It then stops the Backend server started in host and exits with 0 on success or
 * 1 otherwise. The NATIVE graphics mode and the device qualifiers give the decor view real pixel
 * sizes, and the bitmap takes its size from them.
 */
package uk.co.alnolia.colleaguehub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.startup.InitializationProvider;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import standin.AndroidKeyStore;
import standin.Backend;
import uk.co.alnolia.colleaguehub.authorisation.LoginActivity;

/**
 * The start: does the host's part (the keystore and backend stand-ins, the backend address setting,
 * androidx.startup's provider), lets Robolectric create HubApplication from the manifest, launches the
 * manifest's launcher activity, prints the view tree and writes target/screenshots/app.png.
 * Not named *Test, so surefire leaves it alone. Run: mvn -q test-compile exec:exec@show
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ShowApp {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(Request.method(ShowApp.class, "show"));
        // Failures are only printed here, since nothing else reports them outside a test runner.
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // The server is stopped before System.exit ends the JVM.
        Backend.stop();
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void host() throws Exception {
        AndroidKeyStore.install();
        // Set before the application is created, so the app reads this base address.
        System.setProperty("colleaguehub.backend", Backend.start());
    }

    @Test
    public void show() throws Exception {
        Robolectric.setupContentProvider(InitializationProvider.class);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Host.validatedNetwork();
        // validatedNetwork already idles, and this extra pass runs whatever its callbacks posted
        // before the tree is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        dump(root, "");
        // The bitmap matches the decor view's laid-out size. A zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/app.png");
        // mkdirs creates target/screenshots when it is missing, and its result is not checked.
        out.getParentFile().mkdirs();
        try (OutputStream o = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("screenshot " + out.getAbsolutePath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    static void dump(View v, String indent) {
        // Invisible and gone views are skipped along with all their children.
        if (v.getVisibility() != View.VISIBLE) return;
        // Only TextViews and their subclasses, such as buttons, have their text printed in quotes.
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + text + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
