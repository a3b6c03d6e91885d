/*
 * finish runs three rounds. In each round it waits up to five seconds for the running and the
 * cancelling task of each fragment's loader 1, reading both fields by reflection. It then idles
 * the main looper for up to a second so the results are delivered. The extra rounds give a load
 * that starts during a delivery the chance to finish before finish returns.
 */
package testutil;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Waits for the background loads of the fragments' loader 1 and delivers their results.
 */
public class Loaders {
    public static void finish(Fragment... fragments) {
        for (int round = 0; round < 3; round++) {
            for (Fragment fragment : fragments) {
                Loader<?> loader = LoaderManager.getInstance(fragment).getLoader(1);
                for (String task : new String[]{"mCancellingTask", "mTask"}) {
                    // A fragment with no loader 1 yet, or a loader with no task in that field, is
                    // skipped.
                    Object running = loader == null ? null : ReflectionHelpers.getField(loader, task);
                    if (running != null) {
                        try {
                            ((FutureTask<?>) ReflectionHelpers.getField(running, "mFuture")).get(5, TimeUnit.SECONDS);
                        } catch (Exception e) {
                            // cancelled or failed: the loader reports it on the main looper
                        }
                    }
                }
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }
}
