package pl.draralia.leaflets;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import pl.draralia.leaflets.new_api.MainActivity;

/**
 * The start: what Android does and no more. Starts the stub server, launches the launcher
 * activity through its launcher intent, lets the app run to its first screen, prints which
 * activity and fragments show and saves a picture of the screen to target/start-screen.png.
 * Run: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        AppRunner app = new AppRunner();
        try {
            app.launch();
            app.runUntil("the drug list", 60000, () -> {
                Activity top = app.current();
                ListView list = top instanceof MainActivity ? top.findViewById(R.id.listViewGroups) : null;
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
            });
            app.runFor(1000);
            Activity activity = app.current();
            System.out.println("Activity: " + activity.getClass().getName());
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                System.out.println("Fragment: " + fragment.getClass().getName()
                        + (fragment.isVisible() ? " (visible)" : ""));
            }
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved: target/start-screen.png");
        } finally {
            app.stop();
        }
    }
}
