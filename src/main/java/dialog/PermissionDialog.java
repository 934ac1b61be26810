package dialog;

import android.app.Dialog;
import android.content.Context;

import com.bralerix.fontdownload.R;

/**
 * Asks for storage access; confirm hands the request on to the listener.
 */
public class PermissionDialog extends Dialog {

    public interface PermissionDialogListener {
        void onConfirm(Dialog dialog);
    }

    public PermissionDialog(Context context, PermissionDialogListener listener) {
        super(context);
        setContentView(R.layout.dialog_permission);
        // The listener runs before dismiss, so it gets the dialog while it is still showing; every
        // confirm closes it.
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            listener.onConfirm(this);
            dismiss();
        });
    }
}
