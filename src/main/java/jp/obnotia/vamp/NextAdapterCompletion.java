package jp.obnotia.vamp;

import android.app.Activity;

/**
 * Moves the initializer to the next adapter configuration and starts it, so each adapter's
 * completion triggers the next until initializeNextAdapter finds none left.
 */
class NextAdapterCompletion implements VAMPInitializer.CompletionListener {

    final VAMPInitializer initializer;
    final Activity activity;

    NextAdapterCompletion(VAMPInitializer initializer, Activity activity) {
        this.initializer = initializer;
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        ++initializer.configIndex;
        VAMPInitializer.initializeNextAdapter(initializer, activity);
    }
}
