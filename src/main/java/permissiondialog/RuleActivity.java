package permissiondialog;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page at extra "url", titled by extra "privateRule": true for the privacy policy,
 * false for the user agreement.
 */
public class RuleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean privateRule = getIntent().getBooleanExtra("privateRule", false);
		setTitle(privateRule ? "隐私政策" : "用户协议");
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
