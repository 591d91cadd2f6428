/*
 * Shows the remote login form, prefills it from the stored remote user, and on OK saves the
 * entered credentials and starts a server connection through a retryable async task. Views are
 * looked up in onActivityCreated, while prefilling and the click listener wait for onManagerReady,
 * because both need the bound manager and its ServerService. The success callback handed in by the
 * host activity is passed to the task at that point, and the task is cleaned when the fragment is
 * destroyed.
 */
package com.welvera.android.domovea.ui.smartphone.connection.remote;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.bo.User;
import com.welvera.android.domovea.services.server.ServerService;
import com.welvera.android.domovea.ui.common.connection.ConnectToServerAsyncTask;
import com.welvera.android.domovea.ui.common.support.fragment.BindedDomoveaFragment;

public class AddRemoteConnectionFragment extends BindedDomoveaFragment {

    private Button okButton;
    private EditText loginEdit;
    private EditText passwordEdit;
    private ToggleButton rememberToggle;

    private Runnable actionIfConnectionSucceed;

    /**
     * Created along with the fragment, but it only gets its context, manager and success action
     * when setBinding is called in onManagerReady.
     */
    private ConnectToServerAsyncTask.Retryable connectToServerAsyncTask = new ConnectToServerAsyncTask.Retryable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.smartphone_connection_remote_addremoteconnectionfragment, null);
    }

    /**
     * Must be called before onManagerReady, because that is when the Runnable is handed to the
     * task; replacing it later does not change what the task holds.
     */
    public void setConnectionAction(Runnable actionIfConnectionSucceed) {
        this.actionIfConnectionSucceed = actionIfConnectionSucceed;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        okButton = (Button) getView().findViewById(R.id.okButton);
        loginEdit = (EditText) getView().findViewById(R.id.loginEditText);
        passwordEdit = (EditText) getView().findViewById(R.id.passwordEditText);
        rememberToggle = (ToggleButton) getView().findViewById(R.id.rememberPasswordToggleButton);
    }

    @Override
    protected void onManagerReady() {
        connectToServerAsyncTask.setBinding(ctx, manager, actionIfConnectionSucceed);
        final ServerService serverService = manager.getBusinessService(ServerService.class);

        User remoteInfo = serverService.getRemoteUser();

        // With no stored remote user, the fields keep whatever the layout gives them.
        if (remoteInfo != null) {
            loginEdit.setText(remoteInfo.userName);
            passwordEdit.setText(remoteInfo.userPassword);
            rememberToggle.setChecked(remoteInfo.savePassword);
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // The credentials and the remember flag are saved before the connection attempt,
                // whether or not that attempt succeeds.
                serverService.saveRemoteConfiguration(loginEdit.getText().toString(), passwordEdit.getText().toString(), rememberToggle.isChecked());

                ConnectToServerAsyncTask.ConnectToServerParams params = new ConnectToServerAsyncTask.ConnectToServerParams();
                // A new default Server is sent together with the password typed in the field.
                params.server = new Server();
                params.password = passwordEdit.getText().toString();

                connectToServerAsyncTask.execute(params);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        connectToServerAsyncTask.clean();
    }
}
