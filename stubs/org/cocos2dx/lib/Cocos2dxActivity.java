/*
 * Imitates the Cocos2d-x activity, recording native engine calls as thread-tagged strings in a
 * static queue.
 */
package org.cocos2dx.lib;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the Cocos2d-x engine's activity: runOnGLThread runs its runnable on the engine's own
 * thread, and what reaches the engine's native side (stubs/cocos2dx_engine.c) through
 * jniCallEngine comes back to engineCalled, where the example prints it and tests read it.
 */
public class Cocos2dxActivity extends Activity {

    /** What reached the engine through jniCallEngine: "thread target json" each, in order. */
    public static final BlockingQueue<String> engineCalls = new LinkedBlockingQueue<>();

    private static boolean nativeLibraryLoaded;

    private final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "GLThread"));

    public void runOnGLThread(Runnable runnable) {
        // A plain executor thread, unlike Cocos2d-x, which queues this on its GLSurfaceView render
        // thread.
        glThread.execute(runnable);
    }

    /**
     * Loads the engine's native library from java.library.path. Robolectric gives test classes of
     * another configuration another class loader, and a library binds to one loader only, so each
     * loader loads a copy of its own.
     */
    public static synchronized void loadNativeLibrary() throws IOException {
        if (nativeLibraryLoaded) {
            return;
        }
        File library = new File(System.getProperty("java.library.path"), System.mapLibraryName("cocos2dx"));
        Path copy = Files.createTempFile("cocos2dx", ".so");
        copy.toFile().deleteOnExit();
        Files.copy(library.toPath(), copy, StandardCopyOption.REPLACE_EXISTING);
        System.load(copy.toString());
        nativeLibraryLoaded = true;
    }

    // Called by the native side for each jniCallEngine
    static void engineCalled(String target, String json) {
        engineCalls.add(Thread.currentThread().getName() + " " + target + " " + json);
    }
}
