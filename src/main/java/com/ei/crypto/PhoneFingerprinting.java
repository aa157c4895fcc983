package com.ei.crypto;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ei.roottools.RootTools;

public class PhoneFingerprinting
{

	/**
	 * Gets the MAC address of the wireless card, or returns null if it can't be found.
	 */
	public static String getWifiMacAddress(Context ctx)
	{
		String result = null;
		try
		{
			WifiManager wifiMan = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			result = wifiInf.getMacAddress();
		} catch (Exception e)
		{
		}
		return result;
	}

	/**
	 * Gets the MAC Address of the Bluetooth device, or returns null if it doesn't exist.
	 */
	public static String getBTMacAddress()
	{
		BluetoothAdapter bluetoothDefaultAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothDefaultAdapter == null)
		{
			// The device does not have Bluetooth capabilities.
			return null;
		}

		return BluetoothAdapter.getDefaultAdapter().getAddress();
	}

	/**
	 * Gets the device id of the phone (requires android.permission.READ_PHONE_STATE in the manifest file),
	 * or null if it can't be read.
	 */
	public static String getTelephonyId(Context ctx)
	{
		String result = null;
		try
		{
			TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			result = telephonyManager.getDeviceId();
		} catch (Exception e)
		{
		}
		return result;
	}
	/**
	 * Returns the Android id of the device.
	 */
	public static String getOsId(Context ctx)
	{
		String OSId = null;

		OSId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

		return OSId;

	}

	public static boolean isPhoneRoot()
	{
		return RootTools.isRootAvailable();
	}

	public static String getPhoneVersionVerbose() 
	{
		StringBuilder version = new StringBuilder(Build.VERSION.CODENAME);
		version.append(" ");
		version.append(Build.VERSION.SDK_INT);
		version.append(" ");
		version.append(Build.VERSION.RELEASE);
		return version.toString();
	}

	public static String getPhoneVersion() 
	{
		return Build.VERSION.RELEASE;
	}

	public static String getPhoneModelVerbose() 
	{
		StringBuilder model = new StringBuilder(Build.MANUFACTURER);
		model.append(" ");
		model.append(Build.MODEL);
		model.append(" ");
		model.append(Build.PRODUCT);
		model.append(" ");
		model.append(Build.BRAND);
		return model.toString();
	}

	public static String getPhoneModel() 
	{
		return Build.MODEL;
	}

}
