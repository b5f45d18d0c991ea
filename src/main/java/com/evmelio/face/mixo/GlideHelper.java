/*
 * Forwards each static call straight to Glide's own static API and keeps no state of its own. The
 * with overloads choose the scope that Glide ties a request manager to: an activity, a platform or
 * AndroidX fragment, a view or a plain context. Each with overload casts the returned manager to
 * GlideRequests, so a ClassCastException follows if Glide is set up to build some other type.
 */
package com.evmelio.face.mixo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

public final class GlideHelper {
    /**
     * The private constructor allows only static use.
     */
    private GlideHelper() {
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void tearDown() {
        // Releases Glide's global instance, so the next get or with builds a new one.
        Glide.tearDown();
    }

    @NonNull
    public static Glide get(@NonNull Context context) {
        return Glide.get(context);
    }

    @Nullable
    public static File getCacheDir(@NonNull Context context) {
        // Nullable as annotated, so callers must check the result before using the directory.
        return Glide.getPhotoCacheDir(context);
    }

    @Nullable
    public static File getNamedCacheDir(@NonNull Context context, @NonNull String name) {
        // Same as getCacheDir, but for the subdirectory with the given name.
        return Glide.getPhotoCacheDir(context, name);
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void init(@NonNull Context context, @NonNull GlideBuilder options) {
        // Builds and installs the global Glide instance from the given builder.
        Glide.init(context, options);
    }

    @Deprecated
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void setGlide(Glide glide) {
        // Installs the given instance as the global one.
        Glide.init(glide);
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void enableHardwareBitmaps() {
        Glide.enableHardwareBitmaps();
    }

    @NonNull
    public static GlideRequests with(@NonNull Activity activity) {
        // This cast is the one the class depends on and is repeated in each overload below.
        return (GlideRequests) Glide.with(activity);
    }

    /**
     * Takes the platform android.app.Fragment; another overload takes the AndroidX Fragment.
     */
    @Deprecated
    @NonNull
    public static GlideRequests with(@NonNull Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }

    @NonNull
    public static GlideRequests with(@NonNull View view) {
        return (GlideRequests) Glide.with(view);
    }

    @NonNull
    public static GlideRequests with(@NonNull androidx.fragment.app.Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    @NonNull
    public static GlideRequests with(@NonNull androidx.fragment.app.FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }
}
