/*
 * Android bound service that builds and owns one instance of each business service, keyed by its
 * interface class, and hands them to clients. A client binds, casts the returned binder to
 * LocalBinder, calls getService() to reach this Manager, then fetches services through
 * getBusinessService. onCreate fills the map in dependency order and registers the connection
 * service for connectivity broadcasts. onDestroy closes the connection, unregisters it and empties
 * the map, and isReady tells whether the map is populated.
 */
package com.welvera.android.domovea.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.welvera.android.domovea.services.command.CommandService;
import com.welvera.android.domovea.services.command.CommandServiceImpl;
import com.welvera.android.domovea.services.configuration.ConfigurationService;
import com.welvera.android.domovea.services.configuration.ConfigurationServiceImpl;
import com.welvera.android.domovea.services.connection.ConnectionService;
import com.welvera.android.domovea.services.connection.ConnectionServiceImpl;
import com.welvera.android.domovea.services.energy.EnergyService;
import com.welvera.android.domovea.services.energy.EnergyServiceImpl;
import com.welvera.android.domovea.services.favorites.FavoriteService;
import com.welvera.android.domovea.services.favorites.FavoritesServiceImpl;
import com.welvera.android.domovea.services.history.HistoryService;
import com.welvera.android.domovea.services.history.HistoryServiceImpl;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.services.items.ItemsServiceImpl;
import com.welvera.android.domovea.services.network.NetworkService;
import com.welvera.android.domovea.services.network.NetworkServiceImpl;
import com.welvera.android.domovea.services.notifications.NotificationService;
import com.welvera.android.domovea.services.notifications.NotificationServiceImpl;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.resource.ResourceServiceImpl;
import com.welvera.android.domovea.services.server.ServerService;
import com.welvera.android.domovea.services.server.ServerServiceImpl;
import com.welvera.android.domovea.services.settings.SettingsService;
import com.welvera.android.domovea.services.settings.SettingsServiceImpl;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.services.status.StatusServiceImpl;
import com.welvera.android.domovea.services.time.ServerTimeService;
import com.welvera.android.domovea.services.time.ServerTimeServiceImpl;
import com.welvera.android.domovea.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.services.timeprogram.TimeProgramServiceImpl;

import java.util.HashMap;
import java.util.Properties;

public class Manager extends Service {

	private static final String TAG = Manager.class.getSimpleName();
	/**
	 * The one binder returned from every onBind; casting it to LocalBinder only succeeds for
	 * clients running in the same process.
	 */
	private final IBinder binder = new LocalBinder();
	
	/**
	 * Set true as the last step of onCreate and false as the first step of onDestroy, so it is
	 * true only while the map is fully populated.
	 */
	private boolean isReady = false;
	/**
	 * Keyed by service interface class; each value must be an instance of its key, a rule
	 * getBusinessService checks on every lookup.
	 */
	private final HashMap<Class<?>, Object> businessServiceMap = new HashMap<Class<?>,Object>();

	/**
	 * Inner, non-static class, so getService can hand back the enclosing Manager itself.
	 */
	public class LocalBinder extends Binder {
		public Manager getService() {
			return Manager.this;
		}
	}

	/**
	 * Builds settings for the Ice runtime: client and server thread pools start at one thread and
	 * may grow to two, and both timeout overrides take the given values as decimal strings, e.g.
	 * 3000 becomes "3000".
	 */
	public static Properties getIceProperties(int connectTimeout, int readTimeout) {
		Properties properties = new Properties();
		properties.put("Ice.ThreadPool.Client.Size", "1");
		properties.put("Ice.ThreadPool.Client.SizeMax", "2");
		properties.put("Ice.ThreadPool.Server.Size", "1");
		properties.put("Ice.ThreadPool.Server.SizeMax", "2");
		properties.put("Ice.Override.ConnectTimeout", String.valueOf(connectTimeout));
		properties.put("Ice.Override.Timeout", String.valueOf(readTimeout));
		return properties;
	}
	
	@Override
	public IBinder onBind(final Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// START_NOT_STICKY: if the process is killed, Android does not recreate this service by
		// itself; clients reach it by binding.
		return Service.START_NOT_STICKY;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// Order matters: getBusinessService throws BusinessServiceNotFoundException for any key
		// not yet put, so each service must be inserted after every service its constructor takes,
		// e.g. SettingsService before NotificationService.
		businessServiceMap.put(ServerTimeService.class, new ServerTimeServiceImpl());
		businessServiceMap.put(HistoryService.class, new HistoryServiceImpl(getApplicationContext()));
		businessServiceMap.put(ConfigurationService.class, new ConfigurationServiceImpl(getApplicationContext()));
		
		businessServiceMap.put(ResourceService.class, new ResourceServiceImpl());
		businessServiceMap.put(SettingsService.class, new SettingsServiceImpl(getApplicationContext()));
		businessServiceMap.put(NotificationService.class, new NotificationServiceImpl(getBusinessService(SettingsService.class)));
		businessServiceMap.put(TimeProgramService.class, new TimeProgramServiceImpl(getApplicationContext()));
		businessServiceMap.put(NetworkService.class, new NetworkServiceImpl(getApplicationContext()));
		businessServiceMap.put(FavoriteService.class, new FavoritesServiceImpl(getApplicationContext(), getBusinessService(SettingsService.class)));
		businessServiceMap.put(CommandService.class, new CommandServiceImpl());
		businessServiceMap.put(ServerService.class, new ServerServiceImpl(getApplicationContext(), getBusinessService(ConfigurationService.class)));
		businessServiceMap.put(ItemsService.class, new ItemsServiceImpl(getApplicationContext(), getBusinessService(SettingsService.class)));
		businessServiceMap.put(ItemsService.class, new ItemsServiceImpl(getApplicationContext(), getBusinessService(SettingsService.class)));
		businessServiceMap.put(StatusService.class, new StatusServiceImpl(getApplicationContext(), getBusinessService(ItemsService.class), getBusinessService(SettingsService.class)));
        // ConnectionService takes nine other services, so it must come after all of them.
        businessServiceMap.put(ConnectionService.class, new ConnectionServiceImpl(getApplicationContext(), getBusinessService(ServerService.class), getBusinessService(StatusService.class), getBusinessService(NetworkService.class), getBusinessService(NotificationService.class), getBusinessService(TimeProgramService.class), getBusinessService(ResourceService.class), getBusinessService(HistoryService.class), getBusinessService(SettingsService.class), getBusinessService(ServerTimeService.class)));
        businessServiceMap.put(EnergyService.class, new EnergyServiceImpl(getApplicationContext(),getBusinessService(ItemsService.class), getBusinessService(SettingsService.class)));

        
		IntentFilter intentFilterConnectivity = new IntentFilter();
		intentFilterConnectivity.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The cast requires the ConnectionService implementation to be a BroadcastReceiver,
		// otherwise a ClassCastException aborts onCreate before isReady is set; since it is
		// registered on the application context, onDestroy must unregister it on that same
		// context.
		getApplicationContext().registerReceiver((BroadcastReceiver) businessServiceMap.get(ConnectionService.class), intentFilterConnectivity);
        
		isReady = true;
		Log.i(TAG, "Manager created");
	}

	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		isReady = false;

		// Runs while the map is still filled; after the clear below, every getBusinessService call
		// throws.
		getBusinessService(ConnectionService.class).closeConnection();

		getApplicationContext().unregisterReceiver((BroadcastReceiver) getBusinessService(ConnectionService.class));
	
		businessServiceMap.clear();
		
		Log.i(TAG, "Manager destroyed");
		super.onDestroy();
	}
	
	/**
	 * Looks up by exact key, so asking for an implementation class or any interface not used as a
	 * key throws, even if a matching instance is stored.
	 */
	public <T> T getBusinessService(Class<T> nameOfTheService)
	{
		Object service = businessServiceMap.get(nameOfTheService);
		
		if (service == null)
		{
			throw new BusinessServiceNotFoundException(nameOfTheService.getName());
		}
		// Catches a value stored under the wrong key, so the cast below cannot fail.
		if (nameOfTheService.isAssignableFrom(service.getClass()) == false)
		{
			throw new IllegalStateException("corrupted businessServiceMap - service type : "+service.getClass().getName()+" key : "+nameOfTheService.getName());
		}
		return nameOfTheService.cast(service);
	} 
	
	public boolean isReady() {
		return isReady;
	}

	
}
