package com.jalladex.custom;

import android.app.Activity;

import com.jalladex.custom.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app against the API stand-in and shows a screen: the launcher activity, or the
 * screen named by -Dscreen=CLASS (one that needs no extras). It prints the window's texts and
 * writes target/screen-NAME.png. Run: mvn -q test -Dtest=Start [-Dscreen=...]
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // The cinema and the login go into the cache before the screen is built, so the screen
        // finds them on creation.
        Screens.chooseCinema(0);
        Screens.login();
        // The property needs a fully qualified class name. asSubclass throws if the class is not
        // an Activity.
        Class<? extends Activity> screen = Class.forName(System.getProperty("screen", MainActivity.class.getName()))
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // The pause gives the screen's own requests time to answer before its texts and picture
        // are taken.
        Screens.settle(4000);
        System.out.println("== " + screen.getSimpleName());
        for (String text : Screens.texts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
        File png = Screens.png(activity.getWindow().getDecorView(), "screen-" + screen.getSimpleName());
        System.out.println("== picture: " + png.getAbsolutePath());
    }
}
