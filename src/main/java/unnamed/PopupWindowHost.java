package unnamed;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.android.eloto.MainActivity;

/** The page's chrome client: a popup gets a WebView whose client hands its URL to the activity. */
public final class PopupWindowHost extends WebChromeClient {
    public final MainActivity activity;

    public PopupWindowHost(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView popup = new WebView(activity);
        popup.setWebViewClient(new MainWebViewClient(this, (byte) 1));
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(popup);
        resultMsg.sendToTarget();
        return true;
    }
}
