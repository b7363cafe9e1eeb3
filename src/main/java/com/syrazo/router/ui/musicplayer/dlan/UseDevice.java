/*
 * Pairs a Cling device with the control point that reached it. It offers a display name, a
 * media-renderer check and lookups for the AVTransport and RenderingControl services. Equality and
 * hashing use only the device, so wrappers of the same device match in collections.
 */
package com.syrazo.router.ui.musicplayer.dlan;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.message.header.DeviceTypeHeader;
import org.teleal.cling.model.message.header.UDADeviceTypeHeader;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.ServiceType;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDAServiceType;

public class UseDevice {
	public static final DeviceType MEDIA_RENDERER_TYPE = new UDADeviceType(
			BrowserUpnpService.MediaRenderer, 1);
	public static final DeviceTypeHeader MEDIA_RENDERER_HEADER = new UDADeviceTypeHeader(
			MEDIA_RENDERER_TYPE);

	private ControlPoint controlPoint;
	private Device<?, ?, ?> device;

	public UseDevice(ControlPoint controlPoint, Device<?, ?, ?> device) {
		this.controlPoint = controlPoint;
		this.device = device;
	}

	public ControlPoint getControlPoint() {
		return controlPoint;
	}

	public Device<?, ?, ?> getDevice() {
		return device;
	}

	/**
	 * Uses the friendly name from the device details when present, and falls back to the device's
	 * display string otherwise.
	 */
	public String getDisplayName() {
		boolean hasDetails = device.getDetails() != null
				&& device.getDetails().getFriendlyName() != null;
		return hasDetails ? device.getDetails().getFriendlyName() : device
				.getDisplayString();
	}

	/**
	 * Compares only the type name, so any MediaRenderer version matches. The device must also be
	 * fully hydrated before it counts as a renderer.
	 */
	public boolean isMediaRenderer() {
		return MEDIA_RENDERER_TYPE.getType().equals(
				device.getType().getType())
				&& device.isFullyHydrated();
	}

	public Service<?, ?> getAVTransportService() {
		return getUseService(new UDAServiceType("AVTransport", 1));
	}

	/**
	 * @return The <code>RenderingControl</code> service or null.
	 */
	public Service<?, ?> getRenderingControlService() {
		return getUseService(new UDAServiceType("RenderingControl", 1));
	}

	/**
	 * Returns the first device service, in the device's own order, for which implementsVersion
	 * accepts any of the given types. Device order takes precedence over argument order. Returns
	 * null when the device has no services or none match.
	 */
	public Service<?, ?> getUseService(ServiceType... supportedServiceTypes) {
		if (device.hasServices()) {
			for (Service service : device.getServices()) {
				for (ServiceType supportedServiceType : supportedServiceTypes) {
					if (service.getServiceType().implementsVersion(
							supportedServiceType))
						return service;
				}
			}
		}
		return null;
	}

	/**
	 * 这只比较了设备的身份。
	 * 
	 * @param o
	 *            一个对象用来比较
	 * @return true的话如果 <code>o</code>和该对象代表相同的远程UPnP设备
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		UseDevice that = (UseDevice) o;
		return device.equals(that.device);
	}

	@Override
	public int hashCode() {
		return device.hashCode();
	}

	@Override
	public String toString() {
		String name = getDisplayName();
		// An asterisk marks a device that is not yet fully hydrated.
		if (!device.isFullyHydrated())
			name += " *";
		return name;
	}

}
