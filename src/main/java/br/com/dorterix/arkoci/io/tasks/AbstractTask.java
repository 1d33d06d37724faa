/*
 * Base for the app's network AsyncTasks. Intrusive tasks show a progress dialog that cannot be
 * dismissed by touching outside it, from pre-execute until post-execute or cancel, and cancelling
 * that dialog cancels the task. Unintrusive tasks show nothing. executeTask runs every subclass on
 * the shared thread pool so several tasks can run at the same time.
 */
package br.com.dorterix.arkoci.io.tasks;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.dorterix.arkoci.utils.UiUtils;

/**
 *
 * Classe abstrata de AsyncTask
 * é responsavel por exibir um dialog box
 * para indicar que um procedimento esta
 * em execução durante a chamada de uma task
 *
 */
public abstract class AbstractTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> implements DialogInterface.OnCancelListener {

    /**
     * TASK_INTRUSIVE shows the progress dialog; TASK_UNINTRUSIVE runs with no UI at all.
     */
    static final byte TASK_INTRUSIVE = 0;
    static final byte TASK_UNINTRUSIVE = 1;
    /**
     * Used for the dialog and by subclasses to build Retrofit clients and read preferences; an
     * intrusive task needs a context that can host a dialog.
     */
    @SuppressLint("StaticFieldLeak") final Context context;
    private final byte taskType;
    private ProgressDialog progress;

    AbstractTask(Context context, byte taskType) {
        this.context = context;
        this.taskType = taskType;
    }

    @Override
    protected void onPreExecute() {
        if (taskType == TASK_INTRUSIVE) {
            progress = new ProgressDialog(context);
            progress.setMessage("Processando...");
            progress.setCanceledOnTouchOutside(false);
            // The back button still cancels the dialog, which reaches onCancel below and cancels
            // the task.
            progress.setOnCancelListener(this);
            progress.show();
        }
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        if (taskType == TASK_INTRUSIVE && progress != null) {
            progress.dismiss();
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Result result) {
        if (taskType == TASK_INTRUSIVE && progress != null) {
            // Dismissing can throw when the hosting window is already gone; the error is only
            // logged, so super.onPostExecute and any subclass logic still run.
            try {
                progress.dismiss();
            } catch (Exception ex) {
                UiUtils.printStackTrace(ex);
            }
        }
        super.onPostExecute(result);
    }

    @SafeVarargs
    @SuppressLint("NewApi")
    public final void executeTask(Params... params) {
        // THREAD_POOL_EXECUTOR runs tasks in parallel instead of on the default serial executor,
        // so one slow request does not hold up the others.
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // cancel(true) also interrupts the worker thread, and AsyncTask then calls onCancelled
        // instead of onPostExecute.
        cancel(true);
    }
}
