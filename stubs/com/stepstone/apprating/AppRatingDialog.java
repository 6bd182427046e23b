// Stand-in for the unavailable stepstone app-rating library: a small rating dialog built in code
// (title, description, 5 stars, the note of the chosen rating, a comment field and three buttons
// that report to the activity, a RatingDialogListener).
package com.stepstone.apprating;

import android.content.res.ColorStateList;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.stepstone.apprating.listener.RatingDialogListener;

import java.util.List;

public class AppRatingDialog {

    private final AlertDialog dialog;

    private AppRatingDialog(FragmentActivity activity, final Builder b) {
        final RatingDialogListener listener = (RatingDialogListener) activity;
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, 0);

        TextView description = new TextView(activity);
        description.setText(b.description);
        layout.addView(description);

        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setIsIndicator(false);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        ratingBar.setRating(b.defaultRating);
        if (b.starColor != 0) {
            ratingBar.setProgressTintList(
                    ColorStateList.valueOf(ContextCompat.getColor(activity, b.starColor)));
        }
        layout.addView(ratingBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final TextView note = new TextView(activity);
        if (b.noteColor != 0) {
            note.setTextColor(ContextCompat.getColor(activity, b.noteColor));
        }
        note.setText(noteFor(b.notes, b.defaultRating));
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) ->
                note.setText(noteFor(b.notes, (int) rating)));
        layout.addView(note);

        final EditText comment = new EditText(activity);
        comment.setHint("Comment");
        layout.addView(comment);

        CharSequence title = b.title;
        if (title != null && b.titleColor != 0) {
            SpannableString span = new SpannableString(title);
            span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, b.titleColor)),
                    0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            title = span;
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(b.positiveText, (d, which) -> listener.onPositiveButtonClicked(
                        (int) ratingBar.getRating(), comment.getText().toString()))
                .setNegativeButton(b.negativeText, (d, which) -> listener.onNegativeButtonClicked())
                .setNeutralButton(b.neutralText, (d, which) -> listener.onNeutralButtonClicked())
                .create();
    }

    private static String noteFor(List<String> notes, int rating) {
        return notes != null && rating >= 1 && rating <= notes.size() ? notes.get(rating - 1) : "";
    }

    /**
     * The real library shows its dialog as a DialogFragment through the activity's fragment
     * manager, so it is rebuilt after a configuration change; this stub shows a plain AlertDialog,
     * which is dismissed and not restored, so the rating and comment typed so far are lost on
     * rotation.
     */
    public void show() {
        dialog.show();
    }

    public static class Builder {

        private String positiveText, negativeText, neutralText, title, description;
        private List<String> notes;
        private int defaultRating, starColor, noteColor, titleColor;

        public Builder setPositiveButtonText(String text) { positiveText = text; return this; }

        public Builder setNegativeButtonText(String text) { negativeText = text; return this; }

        public Builder setNeutralButtonText(String text) { neutralText = text; return this; }

        public Builder setNoteDescriptions(List<String> list) { notes = list; return this; }

        public Builder setDefaultRating(int rating) { defaultRating = rating; return this; }

        public Builder setTitle(String text) { title = text; return this; }

        public Builder setDescription(String text) { description = text; return this; }

        public Builder setStarColor(int colorRes) { starColor = colorRes; return this; }

        public Builder setNoteDescriptionTextColor(int colorRes) { noteColor = colorRes; return this; }

        public Builder setTitleTextColor(int colorRes) { titleColor = colorRes; return this; }

        public AppRatingDialog create(FragmentActivity activity) {
            return new AppRatingDialog(activity, this);
        }
    }
}
