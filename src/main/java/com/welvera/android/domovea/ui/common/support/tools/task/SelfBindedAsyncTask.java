/*
 * Loading-dialog task that binds itself to the Manager service before its background work,
 * blocking that thread until the connection supplies the Manager. It unbinds in
 * doFinallyAfterInBackground, which runs after execution or after a cancel not requested by clean.
 */
package com.welvera.android.domovea.ui.common.support.tools.task;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.welvera.android.domovea.services.Manager;

import java.util.concurrent.CountDownLatch;

public abstract class SelfBindedAsyncTask<Params, Progress, Result> extends ShowLoadingAsyncTask<Params, Progress, Result> implements ServiceConnection {
	
  protected Manager manager;
  protected final Context context;

  private boolean needUnbind = false;
  /**
   * Counted down once by onServiceConnected; later awaits return at once.
   */
  private final CountDownLatch signal = new CountDownLatch(1);

  public SelfBindedAsyncTask(Context context) {
    // Binding is made against the application context rather than the caller's context.
    this.context = context.getApplicationContext();
  }

  public void onServiceConnected(ComponentName name, IBinder service) {
    manager = ((Manager.LocalBinder) service).getService();
    signal.countDown();
  }

  public void onServiceDisconnected(ComponentName name) {
    manager = null;
  }

  void doBindManager() {
    Intent intent = new Intent(context, Manager.class);
    context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    // Set only after bindService, so doUnbindManager unbinds only after a bind and at most once
    // per bind.
    needUnbind = true;
  }

  void doUnbindManager() {
    if(needUnbind) {
      context.unbindService(this);
      needUnbind = false;
    }
  }

  @Override 
  protected void doBeforeInBackgroundManaged() { 
    super.doBeforeInBackgroundManaged();
    doBindManager();
    try {
      // Called from doInBackground on the worker thread; if the wait is interrupted, the work
      // still proceeds and manager may be null.
      signal.await();
    } catch (InterruptedException e) {
      // Could not acquire the service
    }
  }
  
  @Override
  protected void doFinallyAfterInBackground() {
    doUnbindManager();
    super.doFinallyAfterInBackground();
  }

}
