package unnamed;

import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Base of the app's plain fragments: messages sent from any thread are handled by handleMessage on
 * the main thread.
 */
public class BaseFragment extends Fragment {

    protected final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return BaseFragment.this.handleMessage(msg);
        }
    });

    /**
     * Handles a message sent through sendMessage and its kin; returns whether it was handled.
     */
    protected boolean handleMessage(Message msg) {
        return false;
    }

    public void sendMessage(int what, Object obj) {
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    public void sendEmptyMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    public void sendEmptyMessageDelayed(int what, long delayMillis) {
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
