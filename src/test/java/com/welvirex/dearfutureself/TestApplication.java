package com.welvirex.dearfutureself;

import com.nineoldandroids.animation.ValueAnimator;
import com.welvirex.dearfutureself.app.DearFutureSelfApplication;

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
        super.onCreate();
    }
}
