package com.welvirex.dearfutureself;

import android.os.Environment;

import com.welvirex.dearfutureself.app.DearFutureSelfApplication;

import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** The app as a fresh install: the singletons that the app keeps in static fields start anew for each test. */
public class TestApplication extends DearFutureSelfApplication {

    @Override
    public void onCreate() {
        for (Field field : DearFutureSelfApplication.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                try {
                    field.set(null, null);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // External storage is mounted as on a device, so the database and recordings go to this
        // test's own app folder rather than the fallback under the host's /data.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
