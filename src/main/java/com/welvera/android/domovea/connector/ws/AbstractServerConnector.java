/*
 * Implements every ServerConnector operation over one request/response primitive, so that the Ice
 * and web connectors differ only in the transport hooks. Each operation builds a JSON request,
 * sends it through call(), which turns transport failures and {"error"} answers into a
 * ServerCallException with a ResultEnum, and maps the answer with BusinessObjectWebMapper. A
 * background thread started by connect() polls getEvents under eventLock; changing operations poll
 * at once through afterChange(). Incoming statuses go to statusCache and the status listener. The
 * listened items (listenCounts) choose what the scan path reads. A new house clears the status and
 * archive caches.
 */
package com.welvera.android.domovea.connector.ws;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Archive;
import com.welvera.android.domovea.bo.DailyMeasureEnergyHistory;
import com.welvera.android.domovea.bo.GatheringEnergy;
import com.welvera.android.domovea.bo.GatheringType;
import com.welvera.android.domovea.bo.MeasureConfiguration;
import com.welvera.android.domovea.bo.MeasureHistory;
import com.welvera.android.domovea.bo.Profile;
import com.welvera.android.domovea.bo.SubscriptionHistory;
import com.welvera.android.domovea.connector.BadParametersException;
import com.welvera.android.domovea.connector.ConnectionListener;
import com.welvera.android.domovea.connector.HostSettings;
import com.welvera.android.domovea.connector.ProfileListener;
import com.welvera.android.domovea.connector.ServerConnector;
import com.welvera.android.domovea.connector.StatusListener;
import com.welvera.android.domovea.connector.common.ISO8601Util;
import com.welvera.android.domovea.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.connector.common.Result;
import com.welvera.android.domovea.connector.common.ResultEnum;
import com.welvera.android.domovea.connector.data.BaseIdentifier;
import com.welvera.android.domovea.connector.data.CommandsData;
import com.welvera.android.domovea.connector.data.HouseConfigurationData;
import com.welvera.android.domovea.connector.data.HouseDataList;
import com.welvera.android.domovea.connector.data.HouseInfoData;
import com.welvera.android.domovea.connector.data.RequestStatusesData;
import com.welvera.android.domovea.services.command.Command;
import com.welvera.android.domovea.services.command.CommandParam;
import com.welvera.android.domovea.services.command.CommandParameterType;
import com.welvera.android.domovea.services.command.response.CommandResponse;
import com.welvera.android.domovea.services.history.HistoryListener;
import com.welvera.android.domovea.services.notifications.Notification;
import com.welvera.android.domovea.services.notifications.NotificationButtonEnum;
import com.welvera.android.domovea.services.notifications.NotificationService;
import com.welvera.android.domovea.services.resource.ArchiveAction;
import com.welvera.android.domovea.services.resource.ArchiveListener;
import com.welvera.android.domovea.services.status.AbstractPropertyObject;
import com.welvera.android.domovea.services.status.StatusObjectFactory;
import com.welvera.android.domovea.services.status.automation.SequenceOccurence;
import com.welvera.android.domovea.services.time.ServerTimeListener;
import com.welvera.android.domovea.services.timeprogram.TimeProgramListener;
import com.welvera.android.domovea.ui.common.multienergy.data.dto.MultiEnergySynthesis;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.DeviceProperty;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Subscription;

/**
 * The connector operations (the ServerConnector calls below), shared by both kinds of server: every
 * operation is one JSON object sent and one received through {@link #transport}, mapped with
 * BusinessObjectWebMapper. Server events are polled ({@code getEvents}) from connect to disconnect
 * and right after each call that changes something, and pushed to the listeners. Subclasses give
 * the transport, the server type and the status path.
 */
public abstract class AbstractServerConnector implements ServerConnector {

	/**
	 * Log tag shared by every message of the connector, including those logged for the subclasses'
	 * calls.
	 */
	private static final String TAG = AbstractServerConnector.class.getSimpleName();

	protected final Context context;
	/**
	 * One mapper for all conversions; it is package-private, so other classes of this package may
	 * reach it.
	 */
	final BusinessObjectWebMapper mapper = new BusinessObjectWebMapper();
	/**
	 * Delay between the end of one background event poll and the start of the next, read once from
	 * the resources when the connector is built.
	 */
	private final int eventPollPeriodMs;

	/** Token given by the login, null while not logged in. */
	private volatile String token;
	/**
	 * Set only after a successful login and cleared first in disconnect(), so a poll already
	 * running or a scan still in flight stops at its next check.
	 */
	private volatile boolean connected;
	/**
	 * Makes reportFailure() tell the connection listener at most once per connection; connect()
	 * resets it.
	 */
	private volatile boolean connectionLost;

	/**
	 * Each listener is volatile and copied to a local before use, because the poll thread reads it
	 * while the UI may replace it or set it to null.
	 */
	private volatile ConnectionListener connectionListener;
	private volatile NotificationService notificationListener;
	private volatile TimeProgramListener timeProgramListener;
	private volatile ArchiveListener archiveListener;
	private volatile StatusListener statusListener;
	private volatile HistoryListener historyListener;
	private volatile ProfileListener profileListener;
	private volatile ServerTimeListener serverTimeListener;

	/** House the house-less calls (statuses, commands, events) name; null: the local server's house. */
	private volatile String houseGuid;
	/**
	 * Taken from the EnergySynthesisCompatible flag of the last house info read; it stays false
	 * until getHouseInfo succeeds.
	 */
	private volatile boolean energySynthesisCompatible;

	/** Last status received of each item. */
	private final Map<BaseIdentifier, BusinessObjectWebMapper.StatusData> statusCache = new ConcurrentHashMap<BaseIdentifier, BusinessObjectWebMapper.StatusData>();
	/** Listened items, with the number of subscriptions of each. */
	private final Map<BaseIdentifier, Integer> listenCounts = new HashMap<BaseIdentifier, Integer>();
	/** Sequence of each occurrence read by getNextSequenceOccurence, by occurrence identifier. */
	private final Map<String, BaseIdentifier> occurenceSequences = new ConcurrentHashMap<String, BaseIdentifier>();
	/** Archives of each camera (by camera identifier), newest first, once read. */
	private final Map<String, List<Archive>> archiveCache = new ConcurrentHashMap<String, List<Archive>>();

	/** Guards the event position and the event polls. */
	private final Object eventLock = new Object();
	/** True when the house of the events is known (a local server, or a house was opened). */
	private boolean eventHouseKnown;
	/**
	 * False until startEvents() has read the house's current event position; while false, every
	 * poll only tries to start the events.
	 */
	private boolean eventsStarted;
	/**
	 * Number of the last event handled; each poll asks for the events after it.
	 */
	private long lastEventSeq;
	/**
	 * Single daemon thread of the background polls; it exists from connect to disconnect and is
	 * replaced at each connect.
	 */
	private ScheduledExecutorService eventExecutor;

	protected AbstractServerConnector(Context context) {
		this.context = context;
		// Reading the resource here means the context given must already have its resources
		// available.
		this.eventPollPeriodMs = context.getResources().getInteger(R.integer.event_poll_period_ms);
	}

	// Transport, given by the subclasses

	/** Prepares the transport to the server of these settings; sends nothing. */
	protected abstract void openTransport(HostSettings hostSettings) throws IOException;

	/** Sends one operation with its request JSON and returns the response JSON text. */
	protected abstract String transport(String operation, String request) throws IOException;

	/** Releases the transport. */
	protected abstract void closeTransport();

	/**
	 * True when status changes come from the polled events; false when the connector scans the
	 * statuses of the listened items itself.
	 */
	protected abstract boolean statusesFromEvents();

	/** Called after items were added to the listened ones. */
	protected void listenedItemsAdded() {
	}

	/** Called at disconnect, to stop what the status path runs. */
	protected void stopStatusPath() {
	}

	/** Value of the authorization header / context entry, null before the login. */
	protected String getAuthorization() {
		// The token is copied once, so a disconnect that sets it to null between the test and the
		// concatenation can't produce "Bearer null"; a token "abc" gives "Bearer abc".
		String currentToken = token;
		return currentToken != null ? "Bearer " + currentToken : null;
	}

	/** True between a successful connect and disconnect. */
	protected boolean isConnected() {
		return connected;
	}

	/** Failure of a call: the result code the server gave or the transport failure. */
	private static final class ServerCallException extends Exception {
		private static final long serialVersionUID = 1L;
		/**
		 * Always an error code: call() maps transport failures to teResult_ERR_CONNEXION and turns
		 * any non-error code the server names into teResult_ERR_UNKNOWN.
		 */
		final ResultEnum resultEnum;

		ServerCallException(ResultEnum resultEnum, String message, Throwable cause) {
			super(message, cause);
			this.resultEnum = resultEnum;
		}
	}

	/**
	 * Sends an operation; an {"error"} answer, a transport failure or an answer that is no JSON
	 * object throws.
	 */
	private JSONObject call(String operation, JSONObject request) throws ServerCallException {
		String responseText;
		try {
			// Every failure of the transport, whatever its cause, is reported as a connection
			// error, which is what makes reportFailure() end the connection.
			responseText = transport(operation, request.toString());
		} catch (IOException e) {
			throw new ServerCallException(ResultEnum.teResult_ERR_CONNEXION, operation + " failed: " + e.getMessage(), e);
		}
		JSONObject response;
		try {
			// A null answer from the transport surfaces here as a NullPointerException from the
			// JSONObject constructor, caught just below and turned into a connection error like a
			// malformed answer.
			response = new JSONObject(responseText);
		} catch (JSONException e) {
			throw new ServerCallException(ResultEnum.teResult_ERR_CONNEXION, operation + ": bad answer", e);
		} catch (NullPointerException e) {
			throw new ServerCallException(ResultEnum.teResult_ERR_CONNEXION, operation + ": no answer", e);
		}
		// isNull is true both when "error" is missing and when it is JSON null, so only an answer
		// carrying an actual error value is refused.
		if (!response.isNull("error")) {
			ResultEnum resultEnum;
			try {
				// The error text must be the exact enum constant name; for example
				// {"error":"teResult_SEC_CANT_AUTHENT"} gives teResult_SEC_CANT_AUTHENT, and any
				// other text falls to teResult_ERR_UNKNOWN.
				resultEnum = ResultEnum.valueOf(response.optString("error"));
			} catch (IllegalArgumentException e) {
				resultEnum = ResultEnum.teResult_ERR_UNKNOWN;
			}
			// A server that names a success code in "error", e.g. "teResult_NOERROR", still
			// refuses the call, so the code becomes teResult_ERR_UNKNOWN and callers can rely on
			// the exception holding an error.
			if (!resultEnum.error) {
				resultEnum = ResultEnum.teResult_ERR_UNKNOWN;
			}
			throw new ServerCallException(resultEnum, operation + " refused: " + response.optString("error"), null);
		}
		return response;
	}

	/** A request naming the house. */
	private static JSONObject houseRequest(String guid) throws JSONException {
		JSONObject request = new JSONObject();
		// JSONObject.NULL keeps the key in the request with a JSON null value, whereas putting a
		// Java null would leave the key out.
		request.put("houseGuid", guid != null ? guid : JSONObject.NULL);
		return request;
	}

	private static String day(Calendar calendar) {
		// Calendar months start at 0, hence the + 1: 2 March 2015 gives "2015-03-02".
		return String.format(Locale.US, "%04d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	private static byte[] decodeImage(JSONObject response) throws JSONException {
		// A missing or null "image" gives null; a text that isn't valid Base64 makes Base64.decode
		// throw IllegalArgumentException, which the image readers catch.
		String image = BusinessObjectWebMapper.getString(response, "image");
		return image != null ? Base64.decode(image, Base64.DEFAULT) : null;
	}

	// Connection

	@Override
	public Result connect(HostSettings hostSettings) {
		try {
			// Nothing is sent yet; a bad address or transport setup fails here and ends the
			// attempt with a connection error.
			openTransport(hostSettings);
		} catch (IOException e) {
			Log.e(TAG, "Can't reach the server", e);
			// Every failed connect releases the transport before returning, so a failed attempt
			// leaves nothing open.
			closeTransport();
			return new Result(ResultEnum.teResult_ERR_CONNEXION);
		}
		LoginData loginData = new LoginData();
		try {
			JSONObject request = new JSONObject();
			request.put("userName", hostSettings.userName != null ? hostSettings.userName : "");
			request.put("password", hostSettings.userPassword != null ? hostSettings.userPassword : "");
			JSONObject response = call("login", request);
			// getString throws when the answer has no token, which ends in the JSONException
			// branch and an teResult_ERR_UNKNOWN result.
			loginData.token = response.getString("token");
			loginData.userEmail = BusinessObjectWebMapper.getString(response, "userEmail");
			loginData.userName = BusinessObjectWebMapper.getString(response, "userName");
		} catch (ServerCallException e) {
			Log.e(TAG, "Login failed: " + e.getMessage());
			closeTransport();
			return new Result(e.resultEnum);
		} catch (JSONException e) {
			Log.e(TAG, "Bad login answer", e);
			closeTransport();
			return new Result(ResultEnum.teResult_ERR_UNKNOWN);
		}
		// The token, house and flags are set only after the login succeeded, so no later call
		// carries the authorization of a failed attempt.
		token = loginData.token;
		houseGuid = hostSettings.serverGUID;
		connected = true;
		connectionLost = false;
		synchronized (eventLock) {
			// A local server or a known house GUID lets events start now; a web connection without
			// a house waits until useHouse() names one.
			eventHouseKnown = hostSettings.localServer || hostSettings.serverGUID != null;
			eventsStarted = false;
			if (eventHouseKnown) {
				// Called under eventLock so no poll can read lastEventSeq before it is set; if
				// this first start fails, the first background poll tries again.
				startEvents();
			}
			// A new executor per connection, on a daemon thread so it never keeps the process
			// alive on its own.
			eventExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable runnable) {
					Thread thread = new Thread(runnable, "connector-events");
					thread.setDaemon(true);
					return thread;
				}
			});
			// With a fixed delay the next poll is timed from the end of the previous one, so slow
			// answers never pile polls up; the first poll waits one full period.
			eventExecutor.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					// The background flag lets a failed poll end the connection through
					// reportFailure().
					pollEvents(true);
				}
			}, eventPollPeriodMs, eventPollPeriodMs, TimeUnit.MILLISECONDS);
		}
		return loginData;
	}

	@Override
	public void disconnect() {
		// Cleared before anything else, so a poll that gets the lock next, or a scan, returns
		// without calling the server.
		connected = false;
		synchronized (eventLock) {
			if (eventExecutor != null) {
				// shutdownNow interrupts a poll under way; holding eventLock here means no poll is
				// between its check of connected and its call when the executor goes.
				eventExecutor.shutdownNow();
				eventExecutor = null;
			}
			eventsStarted = false;
		}
		// Lets a subclass stop its own status scanning before the transport closes.
		stopStatusPath();
		if (token != null) {
			// Logout is only sent when a login succeeded; its failure is only logged, since the
			// connection is being closed anyway.
			try {
				call("logout", new JSONObject());
			} catch (ServerCallException e) {
				Log.w(TAG, "Logout failed: " + e.getMessage());
			}
		}
		token = null;
		// The caches and listened items below all belong to this connection, so none of them
		// survives a reconnect.
		closeTransport();
		statusCache.clear();
		synchronized (listenCounts) {
			listenCounts.clear();
		}
		occurenceSequences.clear();
		archiveCache.clear();
	}

	/**
	 * Makes the house the current one of the connector: a new house (other than the one the
	 * events follow) starts the events again from its current position.
	 */
	private void useHouse(String guid) {
		// A null GUID keeps the current house and leaves the event position unchanged.
		if (guid == null) {
			return;
		}
		synchronized (eventLock) {
			String previous = houseGuid;
			houseGuid = guid;
			// Reopening the house the events already follow keeps the event position and the
			// caches.
			if (guid.equals(previous) && eventsStarted) {
				return;
			}
			// A local server's events started on its house before its GUID was known.
			boolean sameHouse = previous == null && eventsStarted;
			eventHouseKnown = true;
			if (!sameHouse) {
				if (previous != null) {
					// Switching from house "A" to house "B" drops A's statuses and archives, so no
					// item of one house is answered from the other's cache.
					statusCache.clear();
					archiveCache.clear();
				}
				eventsStarted = false;
				// When not connected the events are left unstarted; connect() starts them later.
				if (connected) {
					startEvents();
				}
			}
		}
	}

	/** Reads the current event position of the house; later polls give the events after it. */
	private void startEvents() {
		try {
			JSONObject request = houseRequest(houseGuid);
			// An "after" of -1 asks only for the current position, so events raised before the
			// start are never delivered; a missing "last" counts as 0.
			request.put("after", -1);
			JSONObject response = call("getEvents", request);
			lastEventSeq = response.optLong("last", 0);
			// Set only once the answer came back; on failure it stays false and the next poll
			// retries through pollEvents().
			eventsStarted = true;
			fireServerTime(response);
		} catch (ServerCallException e) {
			Log.w(TAG, "Events not started: " + e.getMessage());
		} catch (JSONException e) {
			Log.w(TAG, "Events not started", e);
		}
	}

	/**
	 * Reads the events after the last one handled and pushes them to the listeners.
	 *
	 * @param background true on the poll thread, where a lost connection is reported
	 */
	private void pollEvents(boolean background) {
		// Holding eventLock keeps the background poll and the polls run by afterChange() from
		// reading or moving lastEventSeq at the same time, so an event is never handled twice.
		synchronized (eventLock) {
			if (!connected) {
				return;
			}
			if (!eventsStarted) {
				if (eventHouseKnown) {
					startEvents();
				}
				// The poll that starts the events delivers none; the events after the new position
				// come with the next poll.
				return;
			}
			try {
				JSONObject request = houseRequest(houseGuid);
				request.put("after", lastEventSeq);
				JSONObject response = call("getEvents", request);
				fireServerTime(response);
				// A missing "last" keeps the current position, so the checks below leave
				// lastEventSeq where it was.
				long last = response.optLong("last", lastEventSeq);
				JSONArray events = BusinessObjectWebMapper.getArray(response, "events");
				// Example: lastEventSeq 120 and an answer with last 5: lastEventSeq becomes 5, and
				// the loop then skips every event numbered 5 or less.
				if (last < lastEventSeq) {
					// The server started again: its numbers restart.
					lastEventSeq = last;
				}
				for (int i = 0; i < events.length(); i++) {
					JSONObject event = events.getJSONObject(i);
					long seq = event.optLong("seq", 0);
					// Events at or below the position were handled already, which drops the
					// duplicates a server may send again.
					if (seq <= lastEventSeq) {
						continue;
					}
					// The position moves before the event is handled, so an event that fails below
					// is logged and never asked for again.
					lastEventSeq = seq;
					// Each event is handled on its own, so one bad event doesn't stop the ones
					// after it.
					try {
						handleEvent(event);
					} catch (JSONException e) {
						Log.e(TAG, "Bad event " + event, e);
					} catch (RuntimeException e) {
						Log.e(TAG, "Event " + event.optString("kind") + " not handled", e);
					}
				}
				// The position jumps to "last" even when the list ended earlier; e.g. events 121
				// to 123 with last 130 leave lastEventSeq at 130.
				if (last > lastEventSeq) {
					lastEventSeq = last;
				}
			} catch (ServerCallException e) {
				Log.w(TAG, "Event poll failed: " + e.getMessage());
				// Only the background poll ends the connection; polls run after a change only log,
				// since the change itself already succeeded.
				if (background) {
					reportFailure(e.resultEnum);
				}
			} catch (JSONException e) {
				Log.e(TAG, "Bad events answer", e);
			}
		}
	}

	/** Polls the events now, so that what a change made reaches the listeners before the call returns. */
	private void afterChange() {
		// Runs while the caller waits, so listeners receive the change's events before the
		// changing method returns.
		pollEvents(false);
	}

	/** A background request failed: a broken connection or a refused token ends the connection. */
	private void reportFailure(ResultEnum resultEnum) {
		// Other codes, such as teResult_ERR_UNKNOWN, leave the connection up; connectionLost makes
		// the listener hear of a lost connection once.
		if ((resultEnum == ResultEnum.teResult_ERR_CONNEXION || resultEnum == ResultEnum.teResult_SEC_CANT_AUTHENT)
				&& connected && !connectionLost) {
			connectionLost = true;
			ConnectionListener listener = connectionListener;
			if (listener != null) {
				listener.fireConnectionLose();
			}
		}
	}

	private void fireServerTime(JSONObject response) throws JSONException {
		// Every event answer may carry the server clock; when present it is passed on so the time
		// listener can adjust the displayed dates.
		Calendar serverTime = BusinessObjectWebMapper.getCalendar(response, "serverTime");
		ServerTimeListener listener = serverTimeListener;
		if (serverTime != null && listener != null) {
			listener.dateAdjustementReceived(serverTime);
		}
	}

	private void handleEvent(JSONObject event) throws JSONException {
		// optString gives an empty text for a missing kind, which matches no branch below and is
		// logged as unknown.
		String kind = event.optString("kind");
		JSONArray items = BusinessObjectWebMapper.getArray(event, "items");
		// The listeners are copied once per event, so one event is handled entirely with the same
		// listeners even if they are replaced meanwhile.
		TimeProgramListener programListener = timeProgramListener;
		HistoryListener history = historyListener;
		ConnectionListener connection = connectionListener;
		if ("status".equals(kind)) {
			// Connectors that scan statuses themselves ignore status events, so an item's status
			// reaches the listener only through the scan.
			if (statusesFromEvents()) {
				try {
					// A null listened flag makes dispatchStatus() look the item up in
					// listenCounts; a status of an unknown item type is only logged.
					dispatchStatus(mapper.convertToStatusData(event.getJSONObject("status")), null);
				} catch (UnknownTypeException e) {
					Log.w(TAG, e.getMessage());
				}
			}
		} else if ("sequenceOccurencesChanged".equals(kind)) {
			StatusListener listener = statusListener;
			if (listener != null) {
				listener.nextSequenceOccurenceChanged();
			}
		} else if ("notificationRaised".equals(kind)) {
			NotificationService listener = notificationListener;
			if (listener != null) {
				listener.fireNotificationRaised(mapper.convertToNotifications(BusinessObjectWebMapper.getArray(event, "notifications")));
			}
		} else if ("notificationDone".equals(kind)) {
			NotificationService listener = notificationListener;
			if (listener != null) {
				listener.fireNotificationDone(event.getString("notificationId"));
			}
		} else if (kind.startsWith("weekModels") || kind.startsWith("timePrograms") || kind.startsWith("houseStatusPrograms")
				|| kind.startsWith("steps") || kind.startsWith("programExceptions") || kind.startsWith("programCalendars")) {
			if (programListener != null) {
				handleTimeProgramEvent(programListener, kind, items);
			}
		} else if ("configurationChanged".equals(kind)) {
			if (connection != null) {
				connection.fireConfigurationChanged(BusinessObjectWebMapper.getString(event, "version"));
			}
		} else if ("profileChanged".equals(kind)) {
			if (connection != null) {
				connection.fireProfileChanged(BusinessObjectWebMapper.getIntList(event, "ids"));
			}
		} else if ("houseOnline".equals(kind)) {
			if (connection != null) {
				connection.fireServerDisponibility(event.getBoolean("online"));
			}
		} else if ("serverClosing".equals(kind)) {
			if (connection != null) {
				connection.fireServerClosing();
			}
		} else if ("archiveAdded".equals(kind)) {
			// Archive events change the cache even when no archive listener is set.
			archiveAdded(mapper.convertToArchive(event.getJSONObject("archive")));
		} else if ("archiveRemoved".equals(kind)) {
			archiveRemoved(mapper.convertToArchive(event.getJSONObject("archive")));
		} else if ("measureHistoryChanged".equals(kind)) {
			if (history != null) {
				history.onMeasureHistoryChange();
			}
		} else if ("tariffChanged".equals(kind)) {
			if (history != null) {
				history.onTariffChange(mapper.convertToContractTariff(event.getJSONObject("tariff")));
			}
		} else if ("tariffCreated".equals(kind)) {
			if (history != null) {
				history.onTarifCreated(mapper.convertToContractTariff(event.getJSONObject("tariff")));
			}
		} else if ("tariffDeleted".equals(kind)) {
			if (history != null) {
				history.onTarifDeleted(mapper.convertToContractTariff(event.getJSONObject("tariff")));
			}
		} else if ("subscriptionModified".equals(kind)) {
			if (history != null) {
				history.onSubscriptionModified(mapper.convertToSubscription(event.getJSONObject("subscription")));
			}
		} else {
			// Unknown kinds are logged and skipped; the position has already moved past them.
			Log.w(TAG, "Unknown event kind: " + kind);
		}
	}

	private void handleTimeProgramEvent(TimeProgramListener listener, String kind, JSONArray items) throws JSONException {
		// Each event kind gives the converted item list to the listener method of the same name.
		if ("weekModelsAdded".equals(kind)) {
			listener.onWeekModelsAdded(mapper.convertToWeekModels(items));
		} else if ("weekModelsRemoved".equals(kind)) {
			listener.onWeekModelsRemoved(mapper.convertToWeekModels(items));
		} else if ("weekModelsUpdated".equals(kind)) {
			listener.onWeekModelsUpdated(mapper.convertToWeekModels(items));
		} else if ("timeProgramsAdded".equals(kind)) {
			listener.onTimeProgramsAdded(mapper.convertToTimePrograms(items));
		} else if ("timeProgramsRemoved".equals(kind)) {
			listener.onTimeProgramsRemoved(mapper.convertToTimePrograms(items));
		} else if ("timeProgramsUpdated".equals(kind)) {
			listener.onTimeProgramsUpdated(mapper.convertToTimePrograms(items));
		} else if ("houseStatusProgramsAdded".equals(kind)) {
			listener.onHouseStatusProgramsAdded(mapper.convertToHouseStatusPrograms(items));
		} else if ("houseStatusProgramsRemoved".equals(kind)) {
			listener.onHouseStatusProgramsRemoved(mapper.convertToHouseStatusPrograms(items));
		} else if ("houseStatusProgramsUpdated".equals(kind)) {
			listener.onHouseStatusProgramsUpdated(mapper.convertToHouseStatusPrograms(items));
		} else if ("stepsAdded".equals(kind)) {
			listener.onStepsAdded(mapper.convertToSteps(items));
		} else if ("stepsRemoved".equals(kind)) {
			listener.onStepsRemoved(mapper.convertToSteps(items));
		} else if ("stepsUpdated".equals(kind)) {
			listener.onStepsUpdated(mapper.convertToSteps(items));
		} else if ("programExceptionsAdded".equals(kind)) {
			listener.onProgramExceptionsAdded(mapper.convertToProgramExceptions(items));
		} else if ("programExceptionsRemoved".equals(kind)) {
			listener.onProgramExceptionsRemoved(mapper.convertToProgramExceptions(items));
		} else if ("programCalendarsUpdated".equals(kind)) {
			listener.onProgramCalendarsUpdated(mapper.convertToProgramCalendars(items));
		} else {
			// A known prefix with an unknown ending, e.g. "stepsMoved", lands here.
			Log.w(TAG, "Unknown event kind: " + kind);
		}
	}

	// Event listeners

	@Override
	public void setConnectionListener(ConnectionListener listener) {
		// Any listener may be set or cleared at any time; the poll thread sees the change through
		// the volatile field.
		this.connectionListener = listener;
	}

	@Override
	public void setNotificationListener(NotificationService listener) {
		this.notificationListener = listener;
	}

	@Override
	public void setTimeProgramListener(TimeProgramListener listener) {
		this.timeProgramListener = listener;
	}

	@Override
	public void setArchiveListener(ArchiveListener listener) {
		this.archiveListener = listener;
	}

	@Override
	public void setStatusListener(StatusListener listener) {
		this.statusListener = listener;
	}

	@Override
	public void setHistoryListener(HistoryListener listener) {
		this.historyListener = listener;
	}

	@Override
	public void setProfileListener(ProfileListener listener) {
		this.profileListener = listener;
	}

	@Override
	public void setServerTimeListener(ServerTimeListener listener) {
		this.serverTimeListener = listener;
	}

	// Configuration

	@Override
	public HouseConfigurationData getHouseConfiguration(String houseGuid) {
		// Opening a house's configuration also makes it the house that events, statuses and
		// commands name.
		useHouse(houseGuid);
		try {
			return mapper.convertToHouseConfigurationData(call("getHouseConfiguration", houseRequest(houseGuid)));
		} catch (ServerCallException e) {
			Log.e(TAG, "Configuration not read: " + e.getMessage());
		} catch (JSONException e) {
			Log.e(TAG, "Bad configuration", e);
		}
		// Every failure gives null; callers can't tell a refused request from a connection error.
		return null;
	}

	@Override
	public HouseDataList getHouseList() {
		try {
			return mapper.convertToHouseDataList(call("getHouseList", new JSONObject()));
		} catch (ServerCallException e) {
			Log.e(TAG, "House list not read: " + e.getMessage());
			// A connection error gives null, while a refused request gives an empty list carrying
			// the server's code.
			return e.resultEnum == ResultEnum.teResult_ERR_CONNEXION ? null : errorHouseDataList(e.resultEnum);
		} catch (JSONException e) {
			Log.e(TAG, "Bad house list", e);
			return null;
		}
	}

	private static HouseDataList errorHouseDataList(ResultEnum resultEnum) {
		// An empty list holding only the error code, so callers can report why the server refused.
		HouseDataList houseDataList = new HouseDataList();
		houseDataList.resultEnum = resultEnum;
		return houseDataList;
	}

	@Override
	public HouseInfoData getHouseInfo(String houseGuid) {
		// Reading a house's info also makes it the current house of the connector.
		useHouse(houseGuid);
		try {
			JSONObject response = call("getHouseInfo", houseRequest(houseGuid));
			List<HouseInfoData> infos = mapper.convertToHouseInfoData(response);
			// A valid answer with no entry is reported as teResult_ERR_UNKNOWN rather than null.
			if (infos.isEmpty()) {
				HouseInfoData error = new HouseInfoData();
				error.resultEnum = ResultEnum.teResult_ERR_UNKNOWN;
				return error;
			}
			// The raw first "Infos" entry is read again, for the details the mapper fills
			// separately and for the energy synthesis flag.
			JSONObject infoJson = response.getJSONArray("Infos").getJSONObject(0);
			HouseInfoData houseInfoData = infos.get(0);
			mapper.fillHouseInfoDetails(infoJson, houseInfoData);
			energySynthesisCompatible = infoJson.optBoolean("EnergySynthesisCompatible", false);
			return houseInfoData;
		} catch (ServerCallException e) {
			Log.e(TAG, "House info not read: " + e.getMessage());
			// As for the house list: a connection error gives null, any other refusal an info
			// object carrying the code.
			if (e.resultEnum == ResultEnum.teResult_ERR_CONNEXION) {
				return null;
			}
			HouseInfoData error = new HouseInfoData();
			error.resultEnum = e.resultEnum;
			return error;
		} catch (JSONException e) {
			Log.e(TAG, "Bad house info", e);
			return null;
		}
	}

	@Override
	public List<Profile> getProfiles(String houseGuid) {
		try {
			// Unlike the configuration reads, this call leaves the connector's current house as it
			// is.
			return mapper.convertToProfiles(call("getProfiles", houseRequest(houseGuid)));
		} catch (ServerCallException e) {
			Log.e(TAG, "Profiles not read: " + e.getMessage());
		} catch (JSONException e) {
			Log.e(TAG, "Bad profiles", e);
		}
		return null;
	}

	@Override
	public boolean isEnergySynthesisCompatible() {
		return energySynthesisCompatible;
	}

	@Override
	public HashMap<GatheringType, HashMap<MultiEnergySynthesis.EnergyTypeEnum, List<GatheringEnergy>>> getGatheringsHistoryDevicesByEnergyTypes() {
		try {
			// Uses the connector's current house, not a parameter.
			JSONArray gatherings = BusinessObjectWebMapper.getArray(call("getGatherings", houseRequest(houseGuid)), "gatherings");
			// Groups the gatherings by gathering type, then by energy type, each list in the
			// server's order; gatherings missing either type are left out.
			HashMap<GatheringType, HashMap<MultiEnergySynthesis.EnergyTypeEnum, List<GatheringEnergy>>> result = new HashMap<GatheringType, HashMap<MultiEnergySynthesis.EnergyTypeEnum, List<GatheringEnergy>>>();
			for (int i = 0; i < gatherings.length(); i++) {
				GatheringEnergy gathering = mapper.convertToGatheringEnergy(gatherings.getJSONObject(i));
				if (gathering.type == null || gathering.energyType == null) {
					continue;
				}
				HashMap<MultiEnergySynthesis.EnergyTypeEnum, List<GatheringEnergy>> byEnergyType = result.get(gathering.type);
				if (byEnergyType == null) {
					byEnergyType = new HashMap<MultiEnergySynthesis.EnergyTypeEnum, List<GatheringEnergy>>();
					result.put(gathering.type, byEnergyType);
				}
				List<GatheringEnergy> list = byEnergyType.get(gathering.energyType);
				if (list == null) {
					list = new ArrayList<GatheringEnergy>();
					byEnergyType.put(gathering.energyType, list);
				}
				list.add(gathering);
			}
			return result;
		} catch (ServerCallException e) {
			Log.e(TAG, "Gatherings not read: " + e.getMessage());
		} catch (JSONException e) {
			Log.e(TAG, "Bad gatherings", e);
		}
		return null;
	}

	// Statuses

	/** Statuses read by one getStatuses call, with the server clock to send back in the next scan. */
	private static final class StatusBatch {
		/**
		 * The statuses of this batch, in the server's order; items of unknown type are already
		 * dropped.
		 */
		final List<BusinessObjectWebMapper.StatusData> statuses = new ArrayList<BusinessObjectWebMapper.StatusData>();
		/**
		 * Server clock of this answer; it equals the timestamp sent when the server gave none or
		 * no call was made.
		 */
		long timestamp;
	}

	/** Asks the server for the statuses of the items changed after timestamp (0: all of them). */
	private StatusBatch loadStatuses(Collection<BaseIdentifier> identifiers, long timestamp) throws ServerCallException, JSONException {
		// Groups the items by their server type name, as the request expects; items with no type
		// are skipped, and an item listed twice is sent once.
		RequestStatusesData requestStatusesData = new RequestStatusesData();
		requestStatusesData.timestamp = timestamp;
		for (BaseIdentifier identifier : identifiers) {
			if (identifier == null || identifier.teItemType == null) {
				continue;
			}
			List<BaseIdentifier> list = requestStatusesData.identifiersByType.get(identifier.teItemType.name);
			if (list == null) {
				list = new ArrayList<BaseIdentifier>();
				requestStatusesData.identifiersByType.put(identifier.teItemType.name, list);
			}
			if (!list.contains(identifier)) {
				list.add(identifier);
			}
		}
		StatusBatch batch = new StatusBatch();
		// With no valid item the server is not called at all, and the timestamp passed in is kept.
		if (requestStatusesData.identifiersByType.isEmpty()) {
			batch.timestamp = timestamp;
			return batch;
		}
		JSONObject request = mapper.convertFromRequestStatusesData(requestStatusesData);
		// Uses the current house, so the items asked for must belong to it.
		request.put("houseGuid", houseGuid != null ? houseGuid : JSONObject.NULL);
		JSONObject response = call("getStatuses", request);
		batch.timestamp = response.optLong("timestamp", timestamp);
		JSONArray statuses = BusinessObjectWebMapper.getArray(response, "statuses");
		for (int i = 0; i < statuses.length(); i++) {
			try {
				// One status of an unknown type is logged and dropped without losing the rest of
				// the batch.
				batch.statuses.add(mapper.convertToStatusData(statuses.getJSONObject(i)));
			} catch (UnknownTypeException e) {
				Log.w(TAG, e.getMessage());
			}
		}
		return batch;
	}

	/** Reads the current statuses of the items and sends them to the status listener. */
	private void loadAndDispatch(Collection<BaseIdentifier> identifiers, Boolean listened) {
		// A null or empty collection sends no request.
		if (identifiers == null || identifiers.isEmpty()) {
			return;
		}
		try {
			// A timestamp of 0 asks for every item's current status, not only the changed ones.
			for (BusinessObjectWebMapper.StatusData statusData : loadStatuses(identifiers, 0).statuses) {
				// Failures are only logged, so callers get no sign that statuses are missing.
				dispatchStatus(statusData, listened);
			}
		} catch (ServerCallException e) {
			Log.e(TAG, "Statuses not read: " + e.getMessage());
		} catch (JSONException e) {
			Log.e(TAG, "Bad statuses", e);
		}
	}

	/**
	 * Keeps the status and sends it to the status listener.
	 *
	 * @param listened the statusListened flag to send, null: whether the item is listened
	 */
	private void dispatchStatus(BusinessObjectWebMapper.StatusData statusData, Boolean listened) {
		// The status is cached before the listener check, so the cache stays current even when no
		// listener is set.
		statusCache.put(statusData.identifier, statusData);
		StatusListener listener = statusListener;
		if (listener != null) {
			// Example: an item counted twice in listenCounts gives true when listened is null; an
			// explicit TRUE or FALSE is passed as it is.
			boolean statusListened = listened != null ? listened : isListened(statusData.identifier);
			listener.statusChanged(statusData.identifier, statusData.datas, getServerType(), statusListened,
					statusData.metadatas);
		}
	}

	private boolean isListened(BaseIdentifier identifier) {
		// Every read and write of listenCounts goes through its own lock, because it is a plain
		// HashMap shared with the poll and scan threads.
		synchronized (listenCounts) {
			return listenCounts.containsKey(identifier);
		}
	}

	/** The listened items of these types (all listened items for null). */
	protected List<BaseIdentifier> getListenedItems(Collection<ItemTypeEnum> types) {
		// Returns a copy made under the lock, so callers may iterate while items are added or
		// removed.
		synchronized (listenCounts) {
			List<BaseIdentifier> result = new ArrayList<BaseIdentifier>();
			for (BaseIdentifier identifier : listenCounts.keySet()) {
				// A null collection of types selects every listened item.
				if (types == null || types.contains(identifier.teItemType)) {
					result.add(identifier);
				}
			}
			return result;
		}
	}

	@Override
	public void addDeviceToListen(List<BaseIdentifier> identifiers) {
		if (identifiers == null || identifiers.isEmpty()) {
			return;
		}
		// A LinkedHashSet sends each item once, in the caller's order, even when listed twice.
		Set<BaseIdentifier> added = new LinkedHashSet<BaseIdentifier>();
		synchronized (listenCounts) {
			for (BaseIdentifier identifier : identifiers) {
				if (identifier == null || identifier.teItemType == null) {
					continue;
				}
				Integer count = listenCounts.get(identifier);
				// Each subscription raises the count: listening twice to one item counts 2, and it
				// stays listened until removeDeviceToListen has run twice.
				listenCounts.put(identifier, count == null ? 1 : count + 1);
				added.add(identifier);
			}
		}
		// The statuses are read right away, so new subscribers get a current value without waiting
		// for an event or a scan.
		loadAndDispatch(added, Boolean.TRUE);
		// Lets a subclass scanning statuses take the new items into account.
		listenedItemsAdded();
	}

	@Override
	public void removeDeviceToListen(List<BaseIdentifier> identifiers) {
		if (identifiers == null) {
			return;
		}
		synchronized (listenCounts) {
			for (BaseIdentifier identifier : identifiers) {
				Integer count = listenCounts.get(identifier);
				if (count != null) {
					// A count of 2 drops to 1; reaching 0 removes the item, and items never added
					// are ignored.
					if (count > 1) {
						listenCounts.put(identifier, count - 1);
					} else {
						listenCounts.remove(identifier);
					}
				}
			}
		}
	}

	@Override
	public void resendAutomationItemsStatus(List<BaseIdentifier> identifiers) {
		if (identifiers == null) {
			return;
		}
		List<BaseIdentifier> missing = new ArrayList<BaseIdentifier>();
		for (BaseIdentifier identifier : identifiers) {
			// Items with a cached status are resent from the cache; only the others cost a server
			// request.
			BusinessObjectWebMapper.StatusData statusData = identifier != null ? statusCache.get(identifier) : null;
			if (statusData != null) {
				dispatchStatus(statusData, Boolean.TRUE);
			} else if (identifier != null) {
				missing.add(identifier);
			}
		}
		// The missing items are read in one request after all the cached statuses were sent.
		loadAndDispatch(missing, Boolean.TRUE);
	}

	@Override
	public List<AbstractPropertyObject> getAutomationItemsStatusFromCache(List<BaseIdentifier> identifiers) {
		List<AbstractPropertyObject> result = new ArrayList<AbstractPropertyObject>();
		if (identifiers != null) {
			for (BaseIdentifier identifier : identifiers) {
				BusinessObjectWebMapper.StatusData statusData = identifier != null ? statusCache.get(identifier) : null;
				if (statusData != null) {
					// Metadata is not passed here, so objects built from the cache lack what the
					// server sent with the status.
					AbstractPropertyObject status = StatusObjectFactory.build(identifier, statusData.datas, getServerType(), null);
					if (status != null) {
						result.add(status);
					}
				}
			}
		}
		return result;
	}

	@Override
	public void loadAutomationItemsStatus(List<BaseIdentifier> identifiers) {
		// The listener is told for each item whether it is currently listened.
		loadAndDispatch(identifiers, null);
	}

	@Override
	public void preloadStatuses(List<BaseIdentifier> priorityIdentifiers, List<BaseIdentifier> allIdentifiers) {
		Set<BaseIdentifier> priority = new LinkedHashSet<BaseIdentifier>();
		if (priorityIdentifiers != null) {
			priority.addAll(priorityIdentifiers);
		}
		// The priority items come back in their own request, before the others are asked for.
		loadAndDispatch(priority, null);
		Set<BaseIdentifier> others = new LinkedHashSet<BaseIdentifier>();
		if (allIdentifiers != null) {
			others.addAll(allIdentifiers);
		}
		// Items already read with the priority list are not read again.
		others.removeAll(priority);
		loadAndDispatch(others, null);
	}

	/** Server clock of the last status scan, sent back with the next one. */
	private volatile long scanTimestamp;

	@Override
	public void asyncScanStatuses(List<ItemTypeEnum> types, WebStatusScanner scanner) {
		// Nothing is read and the scanner is not restarted while not connected.
		if (!connected) {
			return;
		}
		try {
			List<BaseIdentifier> identifiers = getListenedItems(types);
			if (!identifiers.isEmpty()) {
				// Only items changed since the last scan come back; the first scan sends 0 and
				// reads them all.
				StatusBatch batch = loadStatuses(identifiers, scanTimestamp);
				// One timestamp is kept for every scan, whatever types it asks for.
				scanTimestamp = batch.timestamp;
				for (BusinessObjectWebMapper.StatusData statusData : batch.statuses) {
					dispatchStatus(statusData, null);
				}
			}
		} catch (ServerCallException e) {
			Log.w(TAG, "Status scan failed: " + e.getMessage());
			// A broken connection or a refused token here ends the connection.
			reportFailure(e.resultEnum);
		} catch (JSONException e) {
			Log.e(TAG, "Bad statuses", e);
		} finally {
			// An interrupted scan was stopped (or restarted) by its scanner.
			if (connected && !connectionLost && scanner != null && !Thread.currentThread().isInterrupted()) {
				scanner.restart();
			}
		}
	}

	// Sequences

	@Override
	public List<SequenceOccurence> getNextSequenceOccurence(int number, List<BaseIdentifier> sequenceIdentifiers) {
		List<SequenceOccurence> result = new ArrayList<SequenceOccurence>();
		try {
			JSONObject request = houseRequest(houseGuid);
			request.put("number", number);
			// A null identifier list is sent as JSON null rather than omitted.
			request.put("ids", sequenceIdentifiers != null ? mapper.convertFromBaseIdentifiers(sequenceIdentifiers) : JSONObject.NULL);
			JSONArray occurences = BusinessObjectWebMapper.getArray(call("getNextSequenceOccurences", request), "occurences");
			for (int i = 0; i < occurences.length(); i++) {
				JSONObject json = occurences.getJSONObject(i);
				SequenceOccurence occurence = mapper.convertToSequenceOccurence(json);
				String sequenceId = BusinessObjectWebMapper.getString(json, "sequenceId");
				if (sequenceId != null) {
					// Keeps which sequence each occurrence belongs to, for
					// getSequenceIdForOccurence(); entries are only added, until disconnect clears
					// them.
					occurenceSequences.put(occurence.identifier, new BaseIdentifier(sequenceId, ItemTypeEnum.SEQUENCE));
				}
				result.add(occurence);
			}
		} catch (ServerCallException e) {
			Log.e(TAG, "Sequence occurrences not read: " + e.getMessage());
		} catch (JSONException e) {
			Log.e(TAG, "Bad sequence occurrences", e);
		}
		// On failure the occurrences converted before it are still returned, and an empty list
		// when none were.
		return result;
	}

	@Override
	public BaseIdentifier getSequenceIdForOccurence(SequenceOccurence sequenceOccurence) {
		// Only occurrences read by getNextSequenceOccurence since the last connect are known; the
		// others give null.
		return sequenceOccurence != null && sequenceOccurence.identifier != null
				? occurenceSequences.get(sequenceOccurence.identifier) : null;
	}

	// Commands

	@Override
	public CommandResponse sendCommand(Command command) {
		// A command lacking its item or command type is refused locally, with no request.
		if (command == null || command.baseIdentifier == null || command.teCommand == null) {
			return new CommandResponse(false);
		}
		CommandResponse response;
		try {
			// Null parameter values are replaced first, so the web command data keeps every value
			// at its position.
			CommandsData commandsData = WebCommands.createCommandsData(withEmptyNullParameters(command));
			JSONObject request = mapper.convertFromCommandsData(commandsData, command);
			// Commands always go to the connector's current house.
			request.put("houseGuid", houseGuid != null ? houseGuid : JSONObject.NULL);
			response = mapper.convertToCommandResponse(call("sendCommand", request), command);
		} catch (ServerCallException e) {
			Log.e(TAG, "Command " + command.teCommand + " not sent: " + e.getMessage());
			return new CommandResponse(false);
		} catch (JSONException e) {
			Log.e(TAG, "Command " + command.teCommand + " not sent", e);
			return new CommandResponse(false);
		}
		// Polled at once so the events the command raised reach the listeners before this method
		// returns.
		afterChange();
		// Only on connectors that scan statuses; with status events the new status arrives through
		// the poll above.
		if (!statusesFromEvents() && response.isExecuted) {
			// The scanned status of the commanded item is read at once.
			List<BaseIdentifier> commanded = new ArrayList<BaseIdentifier>();
			commanded.add(command.baseIdentifier);
			loadAndDispatch(commanded, null);
		}
		return response;
	}

	/**
	 * The command itself, or, when a parameter has no value (e.g. an alarm group left as it is), a
	 * copy where such parameters are empty strings, so that the value list keeps its positions.
	 */
	private static Command withEmptyNullParameters(Command command) {
		// Only a parameter with a type but no value counts; one with no type is copied unchanged
		// below.
		boolean hasNull = false;
		for (CommandParam param : command.params) {
			if (param.teCommandParameterType != null && param.commandParameterValue == null) {
				hasNull = true;
			}
		}
		if (!hasNull) {
			return command;
		}
		// A copy leaves the caller's command unchanged.
		Command copy = Command.commandOfType(command.teCommand, command.baseIdentifier);
		for (CommandParam param : command.params) {
			if (param.teCommandParameterType != null && param.commandParameterValue == null) {
				// Example: parameters 1, (no value), 3 become 1, "", 3, the empty value typed as a
				// string.
				copy.addParamaterValue(CommandParameterType.teCommandParameterType_STRING, "");
			} else {
				copy.addParamaterValue(param.teCommandParameterType, param.commandParameterValue);
			}
		}
		return copy;
	}

	// Resources

	@Override
	public Bitmap getIcon(String iconId) {
		try {
			JSONObject request = houseRequest(houseGuid);
			request.put("iconId", iconId);
			// A wrong Base64 text is caught with the JSON errors below; an answer without image
			// gives null.
			byte[] image = decodeImage(call("getIcon", request));
			// decodeByteArray gives null when the bytes are not an image format it can read.
			return image != null ? BitmapFactory.decodeByteArray(image, 0, image.length) : null;
		} catch (ServerCallException e) {
			Log.e(TAG, "Icon " + iconId + " not read: " + e.getMessage());
		} catch (JSONException | IllegalArgumentException e) {
			Log.e(TAG, "Bad icon " + iconId, e);
		}
		return null;
	}

	@Override
	public byte[] getSnapshot(BaseIdentifier cameraIdentifier) {
		try {
			JSONObject request = houseRequest(houseGuid);
			// The camera is sent as a full identifier, where the archive reads send its object
			// identifier.
			request.put("camera", mapper.convertFromBaseIdentifier(cameraIdentifier));
			return decodeImage(call("getSnapshot", request));
		} catch (ServerCallException e) {
			Log.e(TAG, "Snapshot not read: " + e.getMessage());
		} catch (JSONException | IllegalArgumentException e) {
			Log.e(TAG, "Bad snapshot", e);
		}
		return null;
	}

	@Override
	public byte[] getArchiveImage(String houseGuid, String archiveId) {
		try {
			JSONObject request = houseRequest(houseGuid);
			request.put("archiveId", archiveId);
			return decodeImage(call("getArchiveImage", request));
		} catch (ServerCallException e) {
			Log.e(TAG, "Archive image not read: " + e.getMessage());
		} catch (JSONException | IllegalArgumentException e) {
			Log.e(TAG, "Bad archive image", e);
		}
		return null;
	}

	@Override
	public byte[] getPresetImage(String houseGuid, Integer presetId) {
		// A null preset gives null without calling the server.
		if (presetId == null) {
			return null;
		}
		try {
			JSONObject request = houseRequest(houseGuid);
			request.put("presetId", presetId.intValue());
			return decodeImage(call("getPresetImage", request));
		} catch (ServerCallException e) {
			Log.e(TAG, "Preset image not read: " + e.getMessage());
		} catch (JSONException | IllegalArgumentException e) {
			Log.e(TAG, "Bad preset image", e);
		}
		return null;
	}

	// Camera archives

	@Override
	public void removeArchive(String houseGuid, Archive archive) {
		// An archive with no id is ignored without a request.
		if (archive == null || archive.archiveId == null) {
			return;
		}
		try {
			JSONObject request = houseRequest(houseGuid);
			request.put("archiveId", archive.archiveId);
			call("removeArchive", request);
		} catch (ServerCallException e) {
			Log.e(TAG, "Archive " + archive.archiveId + " not removed: " + e.getMessage());
			return;
		} catch (JSONException e) {
			Log.e(TAG, "Archive " + archive.archiveId + " not removed", e);
			return;
		}
		// The cache and listener are updated before the events are polled; the same removal coming
		// back as an event then finds the archive gone and isn't announced a second time.
		archiveRemoved(archive);
		afterChange();
	}

	/** Takes a removed archive out of the cache and tells the archive listener, once. */
	private void archiveRemoved(Archive archive) {
		// Archives with no camera can't be matched to a cached list, so they are ignored.
		if (archive.cameraURN == null) {
			return;
		}
		List<Archive> archives = archiveCache.get(archive.cameraURN);
		boolean removed;
		if (archives != null) {
			// Each cached list is locked on itself, since events, removals and readers on other
			// threads change or copy it.
			synchronized (archives) {
				removed = archives.remove(archive);
			}
		} else {
			// With no cached list for the camera there is nothing to remove, but the listener is
			// told all the same.
			removed = true;
		}
		ArchiveListener listener = archiveListener;
		if (removed && listener != null) {
			listener.fireArchiveCacheUpdated(new ArchiveAction(ArchiveAction.Type.ATOMIC_REMOVE, archive));
		}
	}

	/** Puts a new archive in the cache and tells the archive listener, once. */
	private void archiveAdded(Archive archive) {
		if (archive.cameraURN == null) {
			return;
		}
		List<Archive> archives = archiveCache.get(archive.cameraURN);
		boolean added = true;
		if (archives != null) {
			synchronized (archives) {
				// A duplicate add, e.g. the event that follows an add already applied, changes
				// nothing and is not announced.
				if (archives.contains(archive)) {
					added = false;
				} else {
					// Index 0 keeps the list newest first.
					archives.add(0, archive);
				}
			}
		}
		ArchiveListener listener = archiveListener;
		if (added && listener != null) {
			listener.fireArchiveCacheUpdated(new ArchiveAction(ArchiveAction.Type.ATOMIC_ADD, archive));
		}
	}

	/** Archives of the camera between the two dates (null: unbounded), null on failure. */
	private List<Archive> readArchives(String houseGuid, String cameraId, Calendar beginTime, Calendar endTime) {
		try {
			JSONObject request = houseRequest(houseGuid);
			request.put("cameraId", cameraId);
			// Both bounds are sent as ISO 8601 texts with their zone, or JSON null for no bound.
			request.put("begin", beginTime != null ? ISO8601Util.getDateISO8601(beginTime) : JSONObject.NULL);
			request.put("end", endTime != null ? ISO8601Util.getDateISO8601(endTime) : JSONObject.NULL);
			JSONArray array = BusinessObjectWebMapper.getArray(call("getArchives", request), "archives");
			List<Archive> archives = new ArrayList<Archive>();
			for (int i = 0; i < array.length(); i++) {
				Archive archive = mapper.convertToArchive(array.getJSONObject(i));
				if (archive.cameraURN == null) {
					// The camera asked for is filled in where the server left it out, so the
					// archive can be found in the cache by camera.
					archive.cameraURN = cameraId;
				}
				archives.add(archive);
			}
			return archives;
		} catch (ServerCallException e) {
			Log.e(TAG, "Archives not read: " + e.getMessage());
		} catch (JSONException e) {
			Log.e(TAG, "Bad archives", e);
		}
		return null;
	}

	@Override
	public List<Archive> getArchives(String houseGuid, BaseIdentifier cameraIdentifier, Calendar beginTime, Calendar endTime)
			throws BadParametersException {
		if (cameraIdentifier == null) {
			throw new BadParametersException("No camera");
		}
		// Equal bounds are accepted; only an end strictly before the start is refused.
		if (beginTime != null && endTime != null && endTime.before(beginTime)) {
			throw new BadParametersException("The end of the search precedes its start");
		}
		// Reads the server every time, and the result is not cached.
		return readArchives(houseGuid, cameraIdentifier.objectIdentifier, beginTime, endTime);
	}

	@Override
	public boolean cameraHasArchive(String houseGuid, BaseIdentifier cameraIdentifier) {
		// Goes through the cache, so the first question for a camera reads all its archives from
		// the server.
		List<Archive> archives = cameraIdentifier != null ? getArchiveListFromCache(houseGuid, cameraIdentifier.objectIdentifier) : null;
		return archives != null && !archives.isEmpty();
	}

	@Override
	public List<Archive> getArchiveListFromCache(String houseGuid, String cameraIdentifier) {
		if (cameraIdentifier == null) {
			return null;
		}
		List<Archive> archives = archiveCache.get(cameraIdentifier);
		if (archives == null) {
			// The first read of a camera fills its cache with all its archives; a failed read
			// caches nothing and gives null, so the next call tries again.
			List<Archive> read = readArchives(houseGuid, cameraIdentifier, null, null);
			if (read == null) {
				return null;
			}
			archives = new ArrayList<Archive>(read);
			// putIfAbsent makes concurrent first reads share one list: the list that got in first
			// wins, and the other read is dropped.
			List<Archive> previous = archiveCache.putIfAbsent(cameraIdentifier, archives);
			if (previous != null) {
				archives = previous;
			}
		}
		synchronized (archives) {
			// A copy made under the list's lock, so callers never see the list change under them.
			return new ArrayList<Archive>(archives);
		}
	}

	@Override
	public Archive getArchive(String houseGuid, BaseIdentifier cameraIdentifier, String notificationURN) {
		if (cameraIdentifier == null || notificationURN == null) {
			return null;
		}
		try {
			JSONObject request = houseRequest(houseGuid);
			request.put("cameraId", cameraIdentifier.objectIdentifier);
			request.put("notificationId", notificationURN);
			// An answer without "archive" gives null, as does any failure below.
			JSONObject archive = call("getArchiveByNotification", request).optJSONObject("archive");
			return archive != null ? mapper.convertToArchive(archive) : null;
		} catch (ServerCallException e) {
			Log.e(TAG, "Archive of notification not read: " + e.getMessage());
		} catch (JSONException e) {
			Log.e(TAG, "Bad archive", e);
		}
		return null;
	}

	// Notifications

	@Override
	public List<Notification> getNotifications(String houseGuid) {
		try {
			return mapper.convertToNotifications(BusinessObjectWebMapper.getArray(call("getNotifications", houseRequest(houseGuid)), "notifications"));
		} catch (ServerCallException e) {
			Log.e(TAG, "Notifications not read: " + e.getMessage());
		} catch (JSONException e) {
			Log.e(TAG, "Bad notifications", e);
		}
		return null;
	}

	@Override
	public boolean acknowledgeNotification(String houseGuid, String notificationId) {
		try {
			JSONObject request = houseRequest(houseGuid);
			request.put("notificationId", notificationId);
			// Success also polls the events at once, so the listeners learn the result before this
			// returns.
			return change("acknowledgeNotification", request);
		} catch (JSONException e) {
			Log.e(TAG, "Notification not acknowledged", e);
			return false;
		}
	}

	@Override
	public boolean sendNotificationResponse(String houseGuid, String notificationId, NotificationButtonEnum button) {
		if (button == null) {
			// A null button is refused without a request.
			return false;
		}
		try {
			JSONObject request = houseRequest(houseGuid);
			request.put("notificationId", notificationId);
			// The button is sent by its numeric id.
			request.put("button", button.id);
			return change("sendNotificationResponse", request);
		} catch (JSONException e) {
			Log.e(TAG, "Notification response not sent", e);
			return false;
		}
	}

	/** Sends a changing operation; on success the events it raised are read at once. */
	private boolean change(String operation, JSONObject request) {
		try {
			// The answer body is not read; success means only that the server raised no error.
			call(operation, request);
		} catch (ServerCallException e) {
			Log.e(TAG, operation + ": " + e.getMessage());
			return false;
		}
		// Not run on failure, so a refused change leaves the event position to the background
		// poll.
		afterChange();
		return true;
	}

	// Time programs

	@Override
	public boolean loadTimePrograms(String houseGuid) {
		try {
			JSONObject response = call("getTimePrograms", houseRequest(houseGuid));
			TimeProgramListener listener = timeProgramListener;
			if (listener != null) {
				// The whole program set is replayed to the listener as "added" events, in this
				// order: week models, time programs, steps, house status programs, exceptions,
				// calendars.
				listener.onWeekModelsAdded(mapper.convertToWeekModels(response.optJSONArray("weekModels")));
				listener.onTimeProgramsAdded(mapper.convertToTimePrograms(response.optJSONArray("timePrograms")));
				listener.onStepsAdded(mapper.convertToSteps(response.optJSONArray("steps")));
				listener.onHouseStatusProgramsAdded(mapper.convertToHouseStatusPrograms(response.optJSONArray("houseStatusPrograms")));
				listener.onProgramExceptionsAdded(mapper.convertToProgramExceptions(response.optJSONArray("programExceptions")));
				listener.onProgramCalendarsUpdated(mapper.convertToProgramCalendars(response.optJSONArray("programCalendars")));
			}
			// True once the answer is read, whether or not a listener was set to receive it.
			return true;
		} catch (ServerCallException e) {
			Log.e(TAG, "Time programs not read: " + e.getMessage());
		} catch (JSONException e) {
			Log.e(TAG, "Bad time programs", e);
		}
		return false;
	}

	@Override
	public boolean setWeekModelRules(String houseGuid, int weekModelId, Calendar from, Calendar to) {
		// Both bounds are required; a missing one refuses the request without calling the server.
		if (from == null || to == null) {
			return false;
		}
		try {
			JSONObject request = houseRequest(houseGuid);
			request.put("weekModelId", weekModelId);
			// Dates go as full ISO 8601 texts with time and zone, unlike the day requests of the
			// histories.
			request.put("from", ISO8601Util.getDateISO8601(from));
			request.put("to", ISO8601Util.getDateISO8601(to));
			return change("setWeekModelRules", request);
		} catch (JSONException e) {
			Log.e(TAG, "Week model rules not set", e);
			return false;
		}
	}

	@Override
	public boolean setStepRules(String houseGuid, Calendar date, List<Integer> stepIds, boolean active) {
		if (date == null || stepIds == null) {
			return false;
		}
		try {
			JSONObject request = houseRequest(houseGuid);
			request.put("date", ISO8601Util.getDateISO8601(date));
			JSONArray ids = new JSONArray();
			for (Integer stepId : stepIds) {
				// Each id is sent as a plain number in the JSON array.
				ids.put(stepId.intValue());
			}
			request.put("stepIds", ids);
			request.put("active", active);
			return change("setStepRules", request);
		} catch (JSONException e) {
			Log.e(TAG, "Step rules not set", e);
			return false;
		}
	}

	@Override
	public boolean setStepActionRules(String houseGuid, Calendar date, int stepActionId, boolean active) {
		if (date == null) {
			return false;
		}
		try {
			JSONObject request = houseRequest(houseGuid);
			request.put("date", ISO8601Util.getDateISO8601(date));
			request.put("stepActionId", stepActionId);
			request.put("active", active);
			return change("setStepActionRules", request);
		} catch (JSONException e) {
			Log.e(TAG, "Step action rules not set", e);
			return false;
		}
	}

	// Measure and energy histories

	@Override
	public List<DeviceProperty> getMeasureProperties(String houseGuid) {
		try {
			// Each property in the "properties" array is converted in turn; the first bad one
			// makes the whole read fail and return null.
			JSONArray array = BusinessObjectWebMapper.getArray(call("getMeasureProperties", houseRequest(houseGuid)), "properties");
			List<DeviceProperty> properties = new ArrayList<DeviceProperty>();
			for (int i = 0; i < array.length(); i++) {
				properties.add(mapper.convertToDeviceProperty(array.getJSONObject(i)));
			}
			return properties;
		} catch (ServerCallException e) {
			Log.e(TAG, "Measure properties not read: " + e.getMessage());
		} catch (JSONException e) {
			Log.e(TAG, "Bad measure properties", e);
		}
		return null;
	}

	@Override
	public List<Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory> getMeasureHistories(String houseGuid, int devicePropertyId) {
		try {
			JSONObject request = houseRequest(houseGuid);
			request.put("propertyId", devicePropertyId);
			JSONArray array = BusinessObjectWebMapper.getArray(call("getMeasureHistories", request), "histories");
			List<Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory> histories = new ArrayList<Welvera.Open.Common.CommunicationLayer.ContractsV2.MeasureHistory>();
			for (int i = 0; i < array.length(); i++) {
				// Only the header of each history is converted here; the values come from the day
				// requests.
				histories.add(mapper.convertToMeasureHistoryHeader(array.getJSONObject(i)));
			}
			return histories;
		} catch (ServerCallException e) {
			Log.e(TAG, "Measure histories not read: " + e.getMessage());
		} catch (JSONException e) {
			Log.e(TAG, "Bad measure histories", e);
		}
		return null;
	}

	/** Days request of a property: {"houseGuid", "propertyId", "from", "to"} (yyyy-MM-dd). */
	private JSONArray readDays(String operation, String houseGuid, int devicePropertyId, Calendar fromDay, Calendar toDay)
			throws ServerCallException, JSONException {
		JSONObject request = houseRequest(houseGuid);
		request.put("propertyId", devicePropertyId);
		// Both days are sent as yyyy-MM-dd in each calendar's own fields; the time of day is
		// dropped.
		request.put("from", day(fromDay));
		request.put("to", day(toDay));
		return BusinessObjectWebMapper.getArray(call(operation, request), "days");
	}

	@Override
	public List<MeasureHistory> getMeasureHistoryDays(String houseGuid, int devicePropertyId, Calendar fromDay, Calendar toDay) {
		// Both days are required; a missing one gives null without a request.
		if (fromDay == null || toDay == null) {
			return null;
		}
		try {
			JSONArray days = readDays("getMeasureHistoryDays", houseGuid, devicePropertyId, fromDay, toDay);
			List<MeasureHistory> result = new ArrayList<MeasureHistory>();
			for (int i = 0; i < days.length(); i++) {
				// The property id is passed to the mapper so each day is tied to its property.
				result.add(mapper.convertToMeasureHistoryDay(days.getJSONObject(i), devicePropertyId));
			}
			return result;
		} catch (ServerCallException e) {
			Log.e(TAG, "Measure days not read: " + e.getMessage());
		} catch (JSONException e) {
			Log.e(TAG, "Bad measure days", e);
		}
		return null;
	}

	@Override
	public List<DailyMeasureEnergyHistory> getEnergyHistoryDays(String houseGuid, int devicePropertyId, Calendar fromDay, Calendar toDay) {
		if (fromDay == null || toDay == null) {
			return null;
		}
		try {
			JSONArray days = readDays("getEnergyHistoryDays", houseGuid, devicePropertyId, fromDay, toDay);
			List<DailyMeasureEnergyHistory> result = new ArrayList<DailyMeasureEnergyHistory>();
			for (int i = 0; i < days.length(); i++) {
				result.add(mapper.convertToEnergyHistoryDay(days.getJSONObject(i), devicePropertyId));
			}
			return result;
		} catch (ServerCallException e) {
			Log.e(TAG, "Energy days not read: " + e.getMessage());
		} catch (JSONException | NumberFormatException e) {
			Log.e(TAG, "Bad energy days", e);
		}
		return null;
	}

	@Override
	public List<Subscription> getSubscriptions(String houseGuid) {
		try {
			JSONArray array = BusinessObjectWebMapper.getArray(call("getSubscriptions", houseRequest(houseGuid)), "subscriptions");
			List<Subscription> subscriptions = new ArrayList<Subscription>();
			for (int i = 0; i < array.length(); i++) {
				subscriptions.add(mapper.convertToSubscription(array.getJSONObject(i)));
			}
			return subscriptions;
		} catch (ServerCallException e) {
			Log.e(TAG, "Subscriptions not read: " + e.getMessage());
		} catch (JSONException e) {
			Log.e(TAG, "Bad subscriptions", e);
		}
		return null;
	}

	@Override
	public List<SubscriptionHistory> getSubscriptionHistories(String houseGuid, int subscriptionId) {
		try {
			JSONObject request = houseRequest(houseGuid);
			request.put("subscriptionId", subscriptionId);
			JSONArray array = BusinessObjectWebMapper.getArray(call("getSubscriptionHistories", request), "histories");
			List<SubscriptionHistory> histories = new ArrayList<SubscriptionHistory>();
			for (int i = 0; i < array.length(); i++) {
				// The subscription id is given to each history, which the mapper ties to its
				// subscription.
				histories.add(mapper.convertToSubscriptionHistory(array.getJSONObject(i), subscriptionId));
			}
			return histories;
		} catch (ServerCallException e) {
			Log.e(TAG, "Subscription histories not read: " + e.getMessage());
		} catch (JSONException e) {
			Log.e(TAG, "Bad subscription histories", e);
		}
		return null;
	}

	@Override
	public MeasureConfiguration getMeasureConfiguration(String houseGuid, int devicePropertyId) {
		try {
			JSONObject request = houseRequest(houseGuid);
			request.put("propertyId", devicePropertyId);
			JSONObject configuration = call("getMeasureConfiguration", request).optJSONObject("configuration");
			// An answer without "configuration" gives null, as does any failure.
			return configuration != null ? mapper.convertToMeasureConfiguration(configuration) : null;
		} catch (ServerCallException e) {
			Log.e(TAG, "Measure configuration not read: " + e.getMessage());
		} catch (JSONException e) {
			Log.e(TAG, "Bad measure configuration", e);
		}
		return null;
	}

	@Override
	public boolean setMeasureConfiguration(String houseGuid, MeasureConfiguration configuration) {
		if (configuration == null) {
			return false;
		}
		try {
			JSONObject request = houseRequest(houseGuid);
			// The configuration goes nested under "configuration", in the mapper's JSON form.
			request.put("configuration", mapper.convertFromMeasureConfiguration(configuration));
			return change("setMeasureConfiguration", request);
		} catch (JSONException e) {
			Log.e(TAG, "Measure configuration not set", e);
			return false;
		}
	}

	@Override
	public boolean updateTariffCost(String houseGuid, int tariffId, double cost, Calendar from) {
		if (from == null) {
			return false;
		}
		try {
			JSONObject request = houseRequest(houseGuid);
			request.put("tariffId", tariffId);
			request.put("cost", cost);
			// The cost applies from this date, sent as a full ISO 8601 text with time and zone.
			request.put("from", ISO8601Util.getDateISO8601(from));
			return change("updateTariffCost", request);
		} catch (JSONException e) {
			Log.e(TAG, "Tariff cost not set", e);
			return false;
		}
	}
}
