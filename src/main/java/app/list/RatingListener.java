/*
 * Updates a label and the fragment's rateCount as the user moves a rating bar. The rating is
 * truncated to a whole number, which picks one of the fixed phrases.
 */
package app.list;

import android.widget.RatingBar;

import js.node.media.save.okhttp.texttypeface.subType;

public class RatingListener implements RatingBar.OnRatingBarChangeListener {
    public final ItemListFragment owner;
    public final subType label;
    public RatingListener(ItemListFragment host, subType label){
        this.owner = host;
        this.label = label;
    }
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean b) {
        // The switch below always replaces this text, even in the default case.
        label.setText(String.valueOf(rating));

        // The cast truncates, so a half-star rating of 3.5 is stored as 3.
        owner.rateCount = (int)ratingBar.getRating();

        // A rating of 4.5 falls to case 4, "Liked It", and any whole value outside 0..5 takes the
        // default and clears the label.
        switch ((int) ratingBar.getRating()) {
            case 1:
                label.setText("Hated it \u2639\ufe0f");
                break;
            case 2:
                label.setText("Disliked it \ud83d\ude10");
                break;
            case 3:
                label.setText("It was ok \ud83d\ude42");
                break;
            case 4:
                label.setText("Liked It \ud83d\ude03");
                break;
            case 5:
                label.setText("Loved It \ud83d\ude0d");
                break;
            case 0:
                label.setText("slide to rate your experience!");
                break;
            default:
                label.setText("");
        }
    }
}
