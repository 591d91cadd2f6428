package com.welvera.android.domovea.ui.common.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.support.iface.LoadAndRetryDialog;

/**
 * Shows either a spinner with an optional message (loading) or a message with a retry button
 * (retry), or nothing. It starts showing nothing. The "title" of the retry variants is the text of
 * the retry button ("Retry" when not given).
 */
public class LoadAndRetryLayout extends LinearLayout implements LoadAndRetryDialog {

	private View loadingLayout;
	private TextView loadingText;
	private View retryLayout;
	private TextView retryMessage;
	private Button retryButton;

	public LoadAndRetryLayout(Context context) {
		super(context);
		init(context);
	}

	public LoadAndRetryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.common_support_view_loadandretrylayout, this, true);
		loadingLayout = findViewById(R.id.loadingLayout);
		loadingText = (TextView) findViewById(R.id.loading_text);
		retryLayout = findViewById(R.id.retryLayout);
		retryMessage = (TextView) findViewById(R.id.retry_message);
		retryButton = (Button) findViewById(R.id.retry_button);
		loadingLayout.setVisibility(View.GONE);
		retryLayout.setVisibility(View.GONE);
	}

	/**
	 * Called when the retry button is tapped.
	 */
	public void setOnRetryClickListener(View.OnClickListener listener) {
		retryButton.setOnClickListener(listener);
	}

	@Override
	public void showLoading() {
		showLoading(null);
	}

	/**
	 * Shows the spinner with the message (none when null) and hides the retry part.
	 */
	@Override
	public void showLoading(Integer message) {
		retryLayout.setVisibility(View.GONE);
		if (message != null) {
			loadingText.setText(message.intValue());
			loadingText.setVisibility(View.VISIBLE);
		} else {
			loadingText.setText(null);
			loadingText.setVisibility(View.GONE);
		}
		loadingLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideLoading() {
		loadingLayout.setVisibility(View.GONE);
	}

	@Override
	public void showRetry(String message) {
		showRetry(message, getResources().getString(R.string.retry_key));
	}

	@Override
	public void showRetry(String message, int title) {
		showRetry(message, getResources().getString(title));
	}

	/**
	 * Shows the message and the retry button labelled title, and hides the spinner.
	 */
	@Override
	public void showRetry(String message, String title) {
		loadingLayout.setVisibility(View.GONE);
		retryMessage.setText(message);
		retryMessage.setVisibility(message != null && message.length() > 0 ? View.VISIBLE : View.GONE);
		retryButton.setText(title);
		retryLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void showRetry(int message) {
		showRetry(getResources().getString(message));
	}

	@Override
	public void showRetry(int message, int title) {
		showRetry(getResources().getString(message), getResources().getString(title));
	}
}
