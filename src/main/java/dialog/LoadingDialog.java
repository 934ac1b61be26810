/*
 * Inflates dialog_loading and forwards taps on its collect, download and open views to a single
 * listener.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;

import com.bralerix.fontdownload.R;

/**
 * The actions of one font: collect it, download it, or open it.
 */
public class LoadingDialog extends Dialog {
    /**
     * Must be set before the dialog is tapped, because each click lambda calls it without a null
     * check.
     */
    private LoadingDialogListener listener;

    public interface LoadingDialogListener {
        void onCollectClick();

        void onDownloadClick();

        void onOpenClick();
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_loading);
        findViewById(R.id.tv_collect).setOnClickListener(v -> listener.onCollectClick());
        findViewById(R.id.tv_download).setOnClickListener(v -> listener.onDownloadClick());
        findViewById(R.id.tv_open).setOnClickListener(v -> listener.onOpenClick());
    }

    public void setListener(LoadingDialogListener listener) {
        this.listener = listener;
    }
}
