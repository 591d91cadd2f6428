/*
 * Gives subclasses bitmap loaders backed by shared image caches. onCreate builds the in-app bitmap
 * worker on a single-thread executor with a memory-only cache sized from the device memory class.
 * Once the manager is ready, beforeOnManagerReady builds camera, resource, archive and preset
 * workers on a new four-thread pool, all sharing that memory cache except the resource worker,
 * which gets its own disk-backed cache. These four workers are set to exit tasks early on stop and
 * reset on restart; onDestroy sets every worker to exit early and shuts both executors down.
 */
package com.welvera.android.domovea.ui.common.support.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.welvera.android.domovea.bo.Server;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.connection.ConnectionService;
import com.welvera.android.domovea.services.resource.ResourceService;
import com.welvera.android.domovea.services.status.StatusService;
import com.welvera.android.domovea.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.ui.common.support.tools.image.ArchivesWorker;
import com.welvera.android.domovea.ui.common.support.tools.image.ArchivesWorkerImpl;
import com.welvera.android.domovea.ui.common.support.tools.image.CameraWorker;
import com.welvera.android.domovea.ui.common.support.tools.image.CameraWorkerImpl;
import com.welvera.android.domovea.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.ui.common.support.tools.image.DomoveaResourceWorkerImpl;
import com.welvera.android.domovea.ui.common.support.tools.image.ImageCache;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.ui.common.support.tools.image.InAppBitmapWorkerImpl;
import com.welvera.android.domovea.ui.common.support.tools.image.PresetWorker;
import com.welvera.android.domovea.ui.common.support.tools.image.PresetWorkerImpl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ImageWorkerDomoveaFragment extends
		BindedDomoveaFragment {

	protected ResourceIdByNameResolver resourceIdByNameResolver;
	protected InAppBitmapWorker imageWorker;
	protected ImageCache inMemoryCache;
	protected CameraWorker cameraWorker;


	protected DomoveaResourceWorker resourceWorker;
	protected ArchivesWorker archivesWorker;
	protected PresetWorker presetWorker;

	private ExecutorService inAppExecutor;
	private ExecutorService fixedPool;
	
	
	private static final String IN_MEMORY_CACHE_NAME = "IN_MEMORY_BITMAP";
	private static final String DOMOVEA_RESOURCE_CACHE_NAME = "RESOURCE_BITMAP";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ctx is already set here because DomoveaFragment sets it in onAttach, which runs before
		// onCreate.
		resourceIdByNameResolver = new ResourceIdByNameResolver(ctx);
		inAppExecutor = Executors.newSingleThreadExecutor();
		imageWorker = new InAppBitmapWorkerImpl(ctx,
				inAppExecutor);

		ActivityManager am = ((ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE));

		int memClass = am.getMemoryClass();
		ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(
				IN_MEMORY_CACHE_NAME);
		// Evaluated left to right in int arithmetic: a memory class of 64 gives 2*1024*1024*64/8 =
		// 16777216, a quarter of the memory class counted in bytes.
		params.memCacheSize = 2 * 1024 * 1024 * memClass / 8;
		params.memoryCacheEnabled = true;
		params.diskCacheEnabled = false;
		inMemoryCache = ImageCache.findOrCreateCache(getActivity(), params);
		imageWorker.setImageCache(inMemoryCache);
	}


	@Override
	protected void beforeOnManagerReady() {
		// Runs before onManagerReady on every manager-ready pass, including each back-stack
		// return, so subclasses find freshly built workers each time.
		ResourceService resourceService = manager
				.getBusinessService(ResourceService.class);
		ConnectionService connectionService = manager
				.getBusinessService(ConnectionService.class);
		StatusService statusService = manager
				.getBusinessService(StatusService.class);
		// Stays empty when not connected or when no current server is set; the workers are still
		// built with the empty value.
		String serverUrn = "";
		try {
			Server server = connectionService.getCurrentServer();
			if (server != null) {
				serverUrn = server.serverUrn;
			}
		} catch (NotConnectedException e) {
			Log.e(ImageWorkerDomoveaFragment.class.getSimpleName(),
					"Not Connected");
		}

		
		// A previous pass's pool is shut down before being replaced, so it accepts no new tasks
		// while already submitted ones may finish; the workers using it are replaced below.
		if (fixedPool != null) {
			fixedPool.shutdown();
		}
		fixedPool = Executors.newFixedThreadPool(4);
		
		
		cameraWorker = new CameraWorkerImpl(ctx, fixedPool,
				resourceService, getResources(), statusService);

		cameraWorker.setImageCache(inMemoryCache);

		resourceWorker = new DomoveaResourceWorkerImpl(ctx, fixedPool,
				resourceService, serverUrn);

		// Unlike the other workers, resource bitmaps get a separate named cache that is also
		// written to disk as PNG.
		ImageCache.ImageCacheParams resourcesCacheParams = new ImageCache.ImageCacheParams(
				DOMOVEA_RESOURCE_CACHE_NAME);
		resourcesCacheParams.memoryCacheEnabled = true;
		resourcesCacheParams.diskCacheEnabled = true;
		resourcesCacheParams.clearDiskCacheOnStart = false; // keep on disk
		resourcesCacheParams.compressFormat = Bitmap.CompressFormat.PNG;
		resourceWorker.setImageCache(ImageCache.findOrCreateCache(getActivity(),
				resourcesCacheParams));

		archivesWorker = new ArchivesWorkerImpl(ctx, fixedPool,
				resourceService, serverUrn);
		archivesWorker.setImageCache(inMemoryCache);


		presetWorker = new PresetWorkerImpl(ctx, fixedPool,
				resourceService, serverUrn);
		presetWorker.setImageCache(inMemoryCache);

	}

	@Override
	protected void beforeOnRestartAndManagerReady() {
		super.beforeOnRestartAndManagerReady();
		
		// Undoes the exit-early flag set in onStop; each worker may still be null if the manager
		// never became ready.
		if (resourceWorker != null) {
			resourceWorker.setExitTasksEarly(false);
		}
		if (cameraWorker != null) {
			cameraWorker.setExitTasksEarly(false);
		}
		if (archivesWorker != null) {
			archivesWorker.setExitTasksEarly(false);
		}
		if (presetWorker != null) {
			presetWorker.setExitTasksEarly(false);
		}
	}


	@Override
	public void onStop() {
		// Only the four server-dependent workers are set to exit early on stop; the in-app worker
		// is set only in onDestroy.
		if (resourceWorker != null) {
			resourceWorker.setExitTasksEarly(true);
		}
		if (cameraWorker != null) {
			cameraWorker.setExitTasksEarly(true);
		}
		if (archivesWorker != null) {
			archivesWorker.setExitTasksEarly(true);
		}
		if (presetWorker != null) {
			presetWorker.setExitTasksEarly(true);
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (resourceWorker != null) {
			resourceWorker.setExitTasksEarly(true);
		}
		if (cameraWorker != null) {
			cameraWorker.setExitTasksEarly(true);
		}
		if (archivesWorker != null) {
			archivesWorker.setExitTasksEarly(true);
		}
		if (presetWorker != null) {
			presetWorker.setExitTasksEarly(true);
		}
		// imageWorker and inAppExecutor exist from onCreate, so they need no null check; fixedPool
		// exists only if the manager became ready.
		imageWorker.setExitTasksEarly(true);
		inAppExecutor.shutdown();
		if (fixedPool != null) {
			fixedPool.shutdown();
		}
		super.onDestroy();
	}
}
