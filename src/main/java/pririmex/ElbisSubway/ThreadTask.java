/*
 * execute calls onPreExecute on the caller's thread, runs doInBackground on a new thread, then
 * hands mResult to onPostExecute through a Handler. The Handler binds to the Looper of the thread
 * that constructs the task, so onPostExecute runs there.
 */
package pririmex.ElbisSubway;

import android.os.Handler;
import android.os.Message;

public abstract class ThreadTask<T1, T2> implements Runnable {

    public final int WORK_NONE = 0;

    T1 mParameter;
    T2 mResult;

    @Override
    public void run() {
        mResult = doInBackground(mParameter);
        handler.sendEmptyMessage(WORK_NONE);
    }

    public final void execute(T1 parameter) {
        mParameter = parameter;
        onPreExecute();
        new Thread(this).start();
    }

    protected abstract void onPreExecute();
    protected abstract T2 doInBackground(T1 parameter);
    protected abstract void onPostExecute(T2 result);


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //작업스레드의 결과를 전달받는다
            onPostExecute(mResult);
        }
    };

}
