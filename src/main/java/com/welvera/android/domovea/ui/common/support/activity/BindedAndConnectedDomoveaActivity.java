package com.welvera.android.domovea.ui.common.support.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.connection.ConnectionLostListener;
import com.welvera.android.domovea.services.connection.ConnectionService;
import com.welvera.android.domovea.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.ui.common.support.tools.task.SelfBindedAsyncTask;

/**
 * Activity that represents a Domovea Activity binded to the Manager, connected to the Domovea Server 
 * 
 *
 */
public abstract class BindedAndConnectedDomoveaActivity extends BindedDomoveaActivity {
	
	/**
	 * Logger TAG
	 */
    private static final String TAG = BindedAndConnectedDomoveaActivity.class.getSimpleName();
    
    /**
     * Listener to the connection status
     */
    private ConnectionLostListener connectionLostListener;
    /**
     * Task to reconnect (close, reset and resume the connection)
     */
    protected RetryableReconnectAsyncTask reconnectAsyncTask = new RetryableReconnectAsyncTask();
    /**
     * Task to resume connection
     */
    protected RetryableResumeConnectionAsyncTask resumeConnectionAsyncTask = new RetryableResumeConnectionAsyncTask();
    /**
     * Boolean to know if the listener is desactivated, to avoid launch alertDialog twice
     */
	private boolean isListenerDesactivated = false;
	/**
	 * Aknowledge if failed to show the reloadConfiguration dialog
	 */
	private boolean failedToShowReloadConfiguration = false;
	
	/**
	 * Boolean to aknowledge the need ot reconnection on next visibility 
	 */
	private boolean reconnectionNeeded = false;
	
	/**
	 * Boolean that knows if the activity is visible or not 
	 */
	private boolean isVisible = false;
    
    /**
     * Indicate that this activity will perform it's manager stuff and return a status
     * @return <code>true</code> if all the work will be performed after in order to be done on manager ready; @see {@link #performOnManagerReady()},<code>false</code> otherwise 
     */
    @Override
    protected boolean beforeOnManagerReady() {
    	// Create the listener
    	connectionLostListener = new ConnectionLostListener() {
			
			@Override
			public void connectionLost() {
				// Only the first loss or configuration change is acted on until the flag is
				// cleared, so repeated callbacks do not stack dialogs or reconnects.
				if (!isListenerDesactivated) {
					isListenerDesactivated = true;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A hidden activity does not show the dialog. The loss is remembered
							// and beforeOnRestartAndManagerReady reconnects on the next restart.
							if(isVisible) {
								noConnection();
							} else {
								reconnectionNeeded = true;
							}
						}
					});
				}
			}
			
			@Override
			public void configurationChanged() {
				// Shares the flag with connectionLost, so after either event neither handler
				// reacts again. Only the deferred reconnect path clears it.
				if (!isListenerDesactivated) {
					 isListenerDesactivated = true;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							reloadConfiguration();
						}
					});
				}
			}

			@Override
			public void disponibilityChanged() {
				// Only reads the flag. Availability changes keep reaching subclasses until a loss
				// or configuration change has been handled.
				if (!isListenerDesactivated) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onDisponilibityChanged();
						}
					});
				}
			}

			@Override
			public void serverClosing() {
				goBackToConnectionActivity();
			}
		};
		// The listener must exist before this check because isConnected receives it. When false is
		// returned, performOnManagerReady is left to the resume task's success.
		return checkConnection(true);
    }

	/**
	 * Check the connection ot the server
	 * @param beforeOnManagerReady <code>true</code> if all the work will be performed after in order to be done on manager ready;
	 * </br> @see {@link #performOnManagerReady()},<code>false</code> otherwise
	 * @return true if connected
	 */
	private boolean checkConnection(boolean beforeOnManagerReady) {
		boolean connected = false;
		// Retrieve the service
		ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
		// The listener is handed to the service here, and onDestroy unregisters it.
		if (!connectionService.isConnected(connectionLostListener)) {
			// Both branches resume in the background. They differ only in which perform method
			// runs on success: the first readiness one or the restart one.
			if (beforeOnManagerReady) {
				// resume connection in background to not block the UI
				resumeConnectionAsyncTask.execute(new Runnable() {
					@Override
					public void run() {
						performOnManagerReady();
					}
				});
			} else {
				resumeConnectionAsyncTask.execute(new Runnable() {
					@Override
					public void run() {
						performOnRestartAndManagerReady();
					}
				});
			}
		} else	{
			connected = true;
		}
		return connected;
	}
    
	/**
	 * Indicate that this activity will perform it's restart manager stuff and return a status
	 * @return <code>true</code> if all the work will be performed after in order to be done on manager restart ready; @see {@link #performOnRestartAndManagerReady()},<code>false</code> otherwise 
	 */
    @Override
    protected boolean beforeOnRestartAndManagerReady() {
    	boolean connected = false;
		// A configuration dialog that failed to show takes precedence over a pending reconnect,
		// which takes precedence over a plain check. The first two return false, so the base
		// onStart does not run the restart work itself.
		if (failedToShowReloadConfiguration) {
			reloadConfiguration();
		} else if (reconnectionNeeded){
			reconnectionNeeded = false;
			resumeConnectionAsyncTask.execute(new Runnable() {
				@Override
				public void run() {
					// Cleared only once the resume succeeded, so losses reported while
					// reconnecting are still ignored.
					isListenerDesactivated = false;
					performOnRestartAndManagerReady();
				}
			});
		} else {
			connected = checkConnection(false);
		}
    	return connected;
    }
    
    @Override
    protected void onResume() {
    	// Visibility starts at onResume, not onStart, so a loss arriving in between is deferred
    	// instead of shown.
    	super.onResume();
    	isVisible = true;
    }
    
    @Override
    protected void onStop() {
    	isVisible = false;
    	// If closing the very last activity, close the connection
    	if (isManagerReady() && application.getVisibleActivityCount() == 1) {
            final ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
            // Closed on a plain thread so the UI thread does not wait. No result or error is
            // observed.
            new Thread(new Runnable() {
				@Override
				public void run() {
					connectionService.closeConnection();
				}
			}).start();
    	}
    	super.onStop();
    }

	@Override
	public void onDestroy() {
    	reconnectAsyncTask.clean();
    	resumeConnectionAsyncTask.clean();
    	// Remove listener to avoid leak
    	if (connectionLostListener != null) {
            final ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
			connectionService.unregisterConnectionLostListener(connectionLostListener);
			connectionLostListener = null;
    	}
    	super.onDestroy();
	}

	/**
	 * Method called when no connecion could be done with the server
	 */
    private void noConnection() {
    	try	{
    		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);  
    		dlgAlert.setMessage(R.string.connection_failed_key);  
    		dlgAlert.setPositiveButton(R.string.ok_key, new DialogInterface.OnClickListener() {  
    			public void onClick(DialogInterface dialog, int which) {
    				goBackToConnectionActivity();
    			}  
    		});  
    		// Not cancelable: the only exit is OK, which goes back to the connection screen.
    		dlgAlert.setCancelable(false);  
    		dlgAlert.create().show(); 
    		
    	} catch (Exception e) {
    		// Will be re-checked on next onStart()
    		Log.w(TAG, "failed to show no connection : will rechecked on next onStart()", e);
    	}
	}

    /**
     * Method called when the configuratin is changed
     */
	private void reloadConfiguration() {
		try	{
    		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);  
    		dlgAlert.setTitle(R.string.config_has_changed_key);
    		dlgAlert.setMessage(R.string.config_will_be_reloaded_key);  
    		dlgAlert.setPositiveButton(R.string.ok_key, new DialogInterface.OnClickListener() {  
    			public void onClick(DialogInterface dialog, int which) {
    				Intent intent = DomoveaActivity.getGotoHomeIntent(BindedAndConnectedDomoveaActivity.this, isTablet());
        			// CLEAR_TOP removes activities above the home activity if it is already in the
        			// task.
        			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        			intent.putExtra("reloadConfiguration", true);
        			BindedAndConnectedDomoveaActivity.this.startActivity(intent);    			
    			}  
    		});  
    		dlgAlert.setCancelable(false);  
    		dlgAlert.create().show();
    		// Reset only after show() returned. A throw leaves it true so the next restart retries
    		// the dialog.
    		failedToShowReloadConfiguration = false;
    		
    	} catch (Exception e) {
    		// Will be re-checked on next onStart()
    		Log.w(TAG, "failed to show reloadConfiguration : delayed", e);
    		failedToShowReloadConfiguration = true;
    	}
		
	}
    
    /**
     * Method called when the availability of the connection to the server change, called on the UI Thread
     */
    protected void onDisponilibityChanged() {
    	// pass
		
	}

	/**
     * Indicate if the activity is restarting and the manager business services are ready
     * @return <code>true</code> if manager business services ready and reconnect with server is done, <code>false</code> otherwise
     */
    protected boolean isRestartedAndConnected() {
    	boolean connected = false;
        if (isRestartedAndManagerReady()) {
            ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
            connected = connectionService.isConnected();
        }
        return connected;
    }
    
    /**
     * Go back to the connection activity, preventing auto-connection
     */
    private void goBackToConnectionActivity() {
    	final Intent intent = new Intent();
		// Depending on the tablet or not,
		if (getResources().getBoolean(R.bool.isTablet)) {
			// load tablet classes
			intent.setClass(BindedAndConnectedDomoveaActivity.this, com.welvera.android.domovea.ui.tablet.connection.ConnectionActivity.class);
			
		} 
		// or load smartphone classes
		else {
			intent.setClass(BindedAndConnectedDomoveaActivity.this, com.welvera.android.domovea.ui.smartphone.connection.ConnectionActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("preventAutoconnect", true);
		BindedAndConnectedDomoveaActivity.this.startActivity(intent);
    }
    
    /**
     * Asynctask that closes, resets and resumes the connection
     *
     */
    private class ReconnectAsyncTask extends SelfBindedAsyncTask<Runnable, Void, Void> {
    	
    	private Runnable onSuccessRunnable;

		public ReconnectAsyncTask(Context context) {
    		super(context);
    	}
    	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
	        handleLoadingDialog(BindedAndConnectedDomoveaActivity.this, R.string.label_connexionInProgress_display_key, true, false);
		}
    	
		@Override
		protected Void doInBackgroundManaged(Runnable... params) throws Throwable {
			// Retrieve the Runnable
    		if (params.length > 0) {
    			// Only the first parameter is kept. With none, nothing runs on success.
    			onSuccessRunnable = params[0];
    		}
    		// Retrieve the service
    		ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
            // Just in case the connection is on-going ... close it
    		connectionService.closeConnection();
    		// Blocks the task thread for 500 ms between closing and resetting.
    		Thread.sleep(500);
    		connectionService.reset();
    		connectionService.resumeConnection();
    		return null;
		}

		@Override
		protected void doPostExecuteWithResult(Void result) {
			super.doPostExecuteWithResult(result);
			// Then process the Runnable on the UI Thread, after the connection is done
    		if (onSuccessRunnable != null) {
    			onSuccessRunnable.run();
    		}
		}

		@Override
		protected void doPostExecuteWithError(Throwable ex) {
			super.doPostExecuteWithError(ex);
			noConnection();
		}
    }
    
    /**
     * Asynctask that Resume connection / reopen connection if it was closed
     *
     */
    private class ResumeConnectionAsyncTask extends SelfBindedAsyncTask<Runnable, Void, Boolean> {
    	
    	private Runnable onSuccessRunnable;

		public ResumeConnectionAsyncTask(Context context) {
    		super(context);
    	}
    	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
	        handleLoadingDialog(BindedAndConnectedDomoveaActivity.this, R.string.label_connexionInProgress_display_key, true, false);
		}
    	
		@Override
		protected Boolean doInBackgroundManaged(Runnable... params) throws Throwable {
			// Retrieve the Runnable
    		if (params.length > 0) {
    			onSuccessRunnable = params[0];
    		}
    		// Retrieve the service
    		ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
            boolean configurationUpdated = connectionService.resumeConnection();
    		return configurationUpdated;
		}

		@Override
		protected void doPostExecuteWithResult(Boolean result) {
			super.doPostExecuteWithResult(result);
			// Then process the Runnable on the UI Thread, after the connection is resumed
    		if (onSuccessRunnable != null) {
    			onSuccessRunnable.run();
    		}
    		// The success runnable runs before the home navigation, so ready or restart work
    		// completes even when the activity is about to be left. The result is never null
    		// because resumeConnection's value is held in a primitive boolean.
    		if (result) {
    			gotoHomeActivity();
    		}
		}

		@Override
		protected void doPostExecuteWithError(Throwable ex) {
			super.doPostExecuteWithError(ex);
			noConnection();
		}
    }
    
    /**
     * Retryable implementation of asynctask that closes, resets and resumes the connection
     *
     */
    protected class RetryableReconnectAsyncTask extends RetryableAsyncTask<Runnable, ReconnectAsyncTask>{
		@Override
		protected ReconnectAsyncTask instanciateTask(Runnable... params) {
			// A fresh task for every execution, since an AsyncTask instance can only be executed
			// once.
			return new ReconnectAsyncTask(BindedAndConnectedDomoveaActivity.this);
		}
    } 
    
    /**
     * Retryable implementation of asynctask that resumes the connection
     *
     */
    protected class RetryableResumeConnectionAsyncTask extends RetryableAsyncTask<Runnable, ResumeConnectionAsyncTask>{
		@Override
		protected ResumeConnectionAsyncTask instanciateTask(Runnable... params) {
			return new ResumeConnectionAsyncTask(BindedAndConnectedDomoveaActivity.this);
		}
    } 
}
