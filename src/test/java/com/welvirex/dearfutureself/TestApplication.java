package com.welvirex.dearfutureself;

import android.os.Environment;

import com.nineoldandroids.animation.ValueAnimator;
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
        // Animations a previous test left running lost their frame messages with its looper queue;
        // nineoldandroids would wait on them and never advance a new one (the PIN pad's shake).
        ValueAnimator.clearAllAnimations();
        // External storage is mounted as on a device, so the database and recordings go to this
        // test's own app folder rather than the fallback under the host's /data.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
