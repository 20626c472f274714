/*
 * The Application object, kept in a static field once created. It holds the logged-in user in
 * memory, wraps string reads and writes to private SharedPreferences, and stores Serializable
 * objects as files in the cache directory under a key.
 */
package com.solvolia.welcome.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.solvolia.welcome.bean.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The application: the logged-in user, the preferences helpers and the file cache.
 */
public class AppContext extends Application {
    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static AppContext instance;
    /**
     * Lives only in memory, so it is null again after the process restarts until setUser is
     * called.
     */
    private User user;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this);
    }

    public boolean isNetworkConnected() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // False both when there is no active network and when one exists but is not connected.
        return info != null && info.isConnected();
    }

    public static String getStringPreference(Context context, String file, String key) {
        // Returns null when the key has never been saved.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void saveStringPreference(Context context, String file, String key, String value) {
        // apply writes in the background, so the value is readable at once but reaches disk later.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getCurrentUser() {
        return user;
    }

    public void saveObject(Serializable object, String key) {
        // The key becomes the file name in the cache directory, and a second save under the same
        // key overwrites the file. Failures are only printed.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(getCacheDir(), key)))) {
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Serializable readObject(String key) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(getCacheDir(), key)))) {
            // Any failure, such as a missing file, a corrupt file or a class that no longer
            // matches, returns null rather than throwing.
            return (Serializable) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
