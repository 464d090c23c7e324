/*
 * Loads the owner's item list and then refreshes it by posting two runnables to the UI thread.
 * FileListLoader is queued during doInBackground and ReloadRunnable is queued afterwards in
 * onPostExecute. That order makes the reload run after the list has been filled.
 */
package app.list;

import android.os.AsyncTask;

public class ListLoadTask extends AsyncTask<Void, Void, Void> {

    public final ItemListFragment owner;

    public ListLoadTask(ItemListFragment host){
        this.owner = host;
    }
    @Override
    public Void doInBackground(Void... params) {

        try {
            // The file scan is posted to the UI thread, so doInBackground returns right after
            // queuing it.
            owner.activity.runOnUiThread(new FileListLoader(this));
        } catch (Exception e) {
            e.printStackTrace();
        }



        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);

        try {
            // onPostExecute already runs on the UI thread, so runOnUiThread runs ReloadRunnable at
            // once.
            owner.activity.runOnUiThread(new ReloadRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
        }



    }
}
