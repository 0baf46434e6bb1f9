package com.welvirex.dearfutureself;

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
        super.onCreate();
    }
}
