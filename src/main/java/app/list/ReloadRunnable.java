/*
 * Refreshes the grid adapter of the fragment owned by the given ListLoadTask.
 */
package app.list;

public class ReloadRunnable implements Runnable {
   public final ListLoadTask owner;

   public ReloadRunnable(ListLoadTask owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      // notifyDataSetChanged touches RecyclerView state, so this must run on the UI thread.
      this.owner.owner.adapter.notifyDataSetChanged();
   }
}
