package roid.spikesroid.sonyy_wifi_remote;

/**
 * Holds the task so run() can reach its MainActivity, context and activity.
 */
class UiThreadRunnable implements Runnable{
    final UiThreadTask task;
    UiThreadRunnable(UiThreadTask task) {
        this.task=task;
    }
    public void run()
    {
        // Runs on the UI thread, posted from UiThreadTask.doInBackground()
        task.mainActivity.continueOnUiThread(task.context,task.activity);
    }
}
