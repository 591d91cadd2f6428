/*
 * Lets the user type a server name or address and add it as a local server. Submitting the text
 * field from the keyboard starts the add task and hides the keyboard. While the task runs, the
 * field is disabled and a loading dialog is shown. On failure, an error dialog reopens the
 * keyboard when dismissed so the user can correct the entry. The retry button goes through the
 * same retryable wrapper.
 */
package com.welvera.android.domovea.ui.common.connection.local;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.Manager;
import com.welvera.android.domovea.services.ServerAlreadyExistException;
import com.welvera.android.domovea.services.network.NoLocalConnectedException;
import com.welvera.android.domovea.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.ui.common.support.view.LoadAndRetryLayout;

public class ManualAddLocalConnectionFragment extends BindedDomoveaFragment {

	private EditText houseInfoEditText;
	private LoadAndRetryLayout loadAndRetryLayout;
	private RetryableAddLocalServerAsyncTask addLocalServerAsyncTask = new RetryableAddLocalServerAsyncTask();
	private Runnable actionIfSucceed;

	/*
	 * Internal class
	 */

	public class RetryableAddLocalServerAsyncTask extends RetryableAsyncTask<String, AddLocalServerAsyncTask> {
		@Override
		protected AddLocalServerAsyncTask instanciateTask(String... params) {
			return new AddLocalServerAsyncTask();
		}
	}

	/**
	 * Same shared add logic as the discovery screen, bound to this fragment's context, manager and
	 * success callback, with the text field locked while the request runs.
	 */
	private class AddLocalServerAsyncTask extends AbstractAddLocalServerAsyncTask {

		@Override
		protected Context getContext() {
			return ctx;
		}

		@Override
		protected Manager getManager() {
			return manager;
		}

		@Override
		protected Runnable getActionIfSucceed() {
			return actionIfSucceed;
		}

		@Override
		protected void onPreExecute() {
			// Disabled before the loading dialog so the text cannot change during the request;
			// doFinallyAfterInBackground re-enables it.
			houseInfoEditText.setEnabled(false);
			handleLoadingDialog(ctx, R.string.label_searchrunning_display_key, true, false);
			super.onPreExecute();
		}

		@Override
		protected void doFinallyAfterInBackground() {
			super.doFinallyAfterInBackground();
			houseInfoEditText.setEnabled(true);
		}

		@Override
		protected void doPostExecuteWithError(Throwable ex) {
			DialogInterface.OnClickListener forceKeyboardOpen = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				}
			};

			if (ex instanceof NoLocalConnectedException) {
				showErrorDialog(getContext(), R.string.connection_failed_key, forceKeyboardOpen);
			} else if (ex instanceof ServerNotFoundException) {
				showErrorDialog(getContext(), R.string.server_not_found_key, forceKeyboardOpen);
			} else if (ex instanceof ServerAlreadyExistException) {
				showErrorDialog(getContext(), R.string.server_already_exist_key, forceKeyboardOpen);
			} else {
				showErrorDialog(getContext(), forceKeyboardOpen);
			}
		}
	}

	/*
	 * Fragment
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_connection_local_manualaddlocalconnectionfragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		houseInfoEditText = (EditText) getView().findViewById(R.id.house_info_edit_text);
		loadAndRetryLayout = (LoadAndRetryLayout) getView().findViewById(R.id.load_and_retry_layout);
		loadAndRetryLayout.setOnRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addLocalServerAsyncTask.retry();
			}
		});
	}

	@Override
	protected void onManagerReady() {

		// The listener is attached only once the manager is ready, so submitting before then does
		// not start a request.
		houseInfoEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// Runs for any editor action id or key event, sending the field's text unchanged
				// to the add task.
				addLocalServerAsyncTask.execute(view.getText().toString());

				//Close keyboard 
				InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

				return true; // consume.
			}
		});
	}

	@Override
	public void onDestroy() {
		addLocalServerAsyncTask.clean();
		super.onDestroy();
	}

	/*
	 * Public 
	 */

	public void setActionIfSucceed(Runnable actionIfSucceed) {
		this.actionIfSucceed = actionIfSucceed;
	}

}
