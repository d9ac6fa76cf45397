/*
 * Base for background requests whose result comes back on the UI thread. onPreExecute can show a
 * modal loading dialog, onPostExecute cancels it, and subclasses supply doInBackground.
 * executeIfNetOk first checks the network and shows a toast when offline. When the network is
 * available it runs the task on the shared pool, falling back to plain execute() on older platform
 * levels.
 */
package com.lormebex.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.ResUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class AsyncRequestTask<Result> extends AsyncTask<Void, Void, Result>{
    Context context;

    /**
     * Set only in onPreExecute when showProgress is true, so it stays null for tasks built with
     * showProgress false.
     */
    ProgressDialog dialog = null;
    // 是否需要显示“加载中"、"正在发送"等进度提示
    private boolean showProgress = true;

    public AsyncRequestTask(Context c)
    {
        this(c, true);
    }

    public AsyncRequestTask(Context c, boolean showProgress)
    {
        this.context = c;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPostExecute(Result result) {
        if (dialog != null && dialog.isShowing())
            dialog.cancel();
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        if ( showProgress )
        {
            dialog = ProgressDialog.show(context, "", ResUtils.getString(context, "loading"));
        }

        super.onPreExecute();
    }

    private boolean checkNet()
    {
        boolean available = DeviceUtils.isNetworkAvailable(context);
        if ( !available )
        {
            Toast.makeText(context, ResUtils.getString(context, "net_error"), Toast.LENGTH_SHORT).show();
        }
        return available;
    }

    /**
     * Must be called on the UI thread, since it may show a toast and onPreExecute may show a
     * dialog.
     */
    public void executeIfNetOk()
    {
        if (checkNet()) {
            executeOnExecutor(threadPool);
        }
    }

    /**
     * Shared by every instance, so at most ten of these tasks run at once and further ones wait in
     * the pool's queue.
     */
    public static ThreadPoolExecutor threadPool = (ThreadPoolExecutor)Executors.newFixedThreadPool(10);

    public void executeOnExecutor(Executor exec)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            super.executeOnExecutor(exec);
        }
        else
        {
            execute();
        }
    }
}
