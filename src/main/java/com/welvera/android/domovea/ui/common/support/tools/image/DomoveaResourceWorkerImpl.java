package com.welvera.android.domovea.ui.common.support.tools.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.welvera.android.domovea.services.resource.ResourceService;

import java.util.concurrent.ExecutorService;

/**
 * Fetches custom icons through the resource service. Icons are cached per server, since two
 * houses may give the same path different icons.
 */
public class DomoveaResourceWorkerImpl extends ImageWorker implements DomoveaResourceWorker {

	private final ResourceService resourceService;
	private final String serverUrn;

	public DomoveaResourceWorkerImpl(Context context, ExecutorService executor, ResourceService resourceService, String serverUrn) {
		super(context, executor, false);
		this.resourceService = resourceService;
		this.serverUrn = serverUrn;
	}

	@Override
	public void loadResource(String iconPath, ImageView imageView, Bitmap loadingBitmap) {
		loadImage(iconPath, imageView, loadingBitmap, null);
	}

	@Override
	protected String getCacheKeyFromData(Object data) {
		// For example, server "srv" and icon "pool" give "srv_icon_pool".
		return serverUrn + "_icon_" + data;
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		return resourceService.getIcon((String) data);
	}
}
