/*
 * Wraps a caller-supplied AlertDialog.Builder in a DialogFragment, so the dialog is shown through
 * a FragmentManager with a transparent window background.
 */
package app.download;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class DialogHolder extends DialogFragment {

    public AlertDialog.Builder dialogBuilder;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A dialog recreated from saved state is dismissed right away.
            dismissAllowingStateLoss();
        }
        // dialogBuilder must be assigned before show() for the custom dialog to be built;
        // otherwise the fragment's default dialog is used.
        final Dialog dialog = (this.dialogBuilder == null)? super.onCreateDialog(savedInstanceState): this.dialogBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}
