/*
 * Shows the list of remote houses over the menu so the user can switch to another house, cancel,
 * or disconnect. The buttons are wired once the activity exists, while the list is built in
 * onManagerReady because it needs the server service. Tapping a house runs the inherited
 * connection task with forceDisconnect set.
 */
package com.welvera.android.domovea.ui.smartphone.menu;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.services.server.ServerService;
import com.welvera.android.domovea.ui.common.connection.AbstractConnectionFragment;
import com.welvera.android.domovea.ui.common.connection.ConnectToServerAsyncTask;
import com.welvera.android.domovea.ui.common.connection.tools.navigation.ServerAction;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

import java.util.List;

public class MenuHousesFragment extends AbstractConnectionFragment {

    public static MenuHousesFragment newInstance() {
        return new MenuHousesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent, so the layout's root layout parameters are not applied
        // against the container.
        return inflater.inflate(R.layout.smartphone_menu_housesfragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Button disconnectButton = (Button) getView().findViewById(R.id.disconnect_button);
        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the activity's back handling; in MenuActivity that leaves the menu
                // and starts the server disconnection.
                getActivity().onBackPressed();
            }
        });
        Button cancelButton = (Button) getView().findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes only this overlay, leaving the menu underneath, and re-enables the
                // action bar that MenuActivity disabled when it added the picker.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.remove(MenuHousesFragment.this);
                transaction.commit();
                ((DomoveaSmartphoneActionBarActivity) getActivity()).enableActionBar();
            }
        });
    }

    @Override
    protected void onManagerReady() {

        final ServerService serverService = manager.getBusinessService(ServerService.class);

        // The connection task is bound to the context, manager and success action before any house
        // can be tapped, so a tap always finds it bound.
        connectToServerAsyncTask.setBinding(ctx, manager, actionIfConnectionSucceed);
        List<Server> serverList = serverService.getRemoteHouses();
        // Server.orderServerList is applied before the list is handed to the adapter.
        Server.orderServerList(serverList);
        ListView serverListView = (ListView) getView().findViewById(R.id.remoteServerlistView);
        // The adapter is also registered as the list's item click listener, and it hands the
        // chosen Server to this ServerAction.
        RemoteServerAdapter serverAdapter = new RemoteServerAdapter(ctx, serverList, new ServerAction() {
            @Override
            public void run(Server item) {
                ConnectToServerAsyncTask.ConnectToServerParams params = new ConnectToServerAsyncTask.ConnectToServerParams();
                params.server = item;
                params.forceDisconnect = true;
                connectToServerAsyncTask.execute(params);
            }
        });
        serverListView.setAdapter(serverAdapter);
        serverListView.setOnItemClickListener(serverAdapter);
    }
}
