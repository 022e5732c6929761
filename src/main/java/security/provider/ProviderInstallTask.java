/*
 * AsyncTask that carries a Context and an install callback: doInBackground casts its arguments to
 * Void[] and passes them to installProvider, whose Integer result reaches onPostExecute on the
 * main thread.
 */
package security.provider;

import android.content.Context;
import android.os.AsyncTask;

final class ProviderInstallTask extends AsyncTask {

    private final Context context;
    private final SecurityProvider.InstallCallback callback;

    ProviderInstallTask(Context context, SecurityProvider.InstallCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return installProvider((Void[])objects);
    }

    private final Integer installProvider(Void... voids) {
        return null;
    }

    @Override
    protected final void onPostExecute(Object obj) {
    }
}
