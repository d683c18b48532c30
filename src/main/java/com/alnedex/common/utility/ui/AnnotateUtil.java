package com.alnedex.common.utility.ui;

import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills the {@link BindView} fields of an object (a row's view holder) from a view.
 */
public class AnnotateUtil {

    /**
     * Sets every field of the target's class (and its superclasses) marked with BindView to the
     * view with that id found under sourceView (null where there is none).
     */
    public static void initBindView(Object target, View sourceView) {
        for (Class<?> cls = target.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                BindView bindView = field.getAnnotation(BindView.class);
                if (bindView == null) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(target, sourceView.findViewById(bindView.id()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("cannot bind " + field, e);
                }
            }
        }
    }
}
