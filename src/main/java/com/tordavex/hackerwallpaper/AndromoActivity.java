/*
 * Shared base activity for the app's screens: onCreate runs the platform setup and then the
 * subclass's setupContentView. Subclasses supply the title, the type, the home flag, the class
 * list and a config check. ConfigHelper tests a required feature name against the device's package
 * manager.
 */
package com.tordavex.hackerwallpaper;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens. onCreate sets the content view before the subclass looks its views
 * up.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so AppCompat has prepared the window before the subclass sets
        // its content view.
        setupContentView();
    }

    protected void setActivityTitle(int titleRes) {
        setTitle(titleRes);
    }

    public void refreshAds() {
    }

    protected abstract String getActivityType();

    protected abstract String getActivityTitle();

    protected abstract boolean isHomeActivity();

    public abstract String[] getActivityClasses();

    protected abstract boolean checkConfig();

    protected abstract void setupContentView();

    public static class ConfigHelper {

        /** "none" asks for nothing; any other name is a system feature the device must have. */
        public boolean matches(Context context, String required) {
            return "none".equals(required)
                    || context.getPackageManager().hasSystemFeature(required);
        }
    }
}
