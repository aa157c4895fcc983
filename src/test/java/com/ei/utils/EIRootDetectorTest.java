package com.ei.utils;

import android.content.pm.PackageInfo;

import com.ei.roottools.RootTools;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Root detection on a device file system laid out under a temp dir: the detector's own paths are moved under it, and
 * RootTools' answer (it searches the host's PATH) is the device's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ei.roottools", shadows = EIRootDetectorTest.DeviceRootTools.class)
public class EIRootDetectorTest
{
	private static final String[] PATH_LISTS = {"SU_FILEPATH", "NOT_WRITABLE_FOLDER", "NOR_WRITABLE_NOR_READABLE_FOLDER"};

	@Rule
	public final TemporaryFolder temp = new TemporaryFolder();

	private final Map<String[], String[]> movedPaths = new HashMap<>();
	private File device;

	/** Moves the detector's paths under device/ (a missing folder until the test makes it). */
	private void moveDetectorPaths() throws Exception
	{
		for (String name : PATH_LISTS)
		{
			Field field = EIRootDetector.class.getDeclaredField(name);
			field.setAccessible(true);
			String[] paths = (String[]) field.get(null);
			movedPaths.put(paths, paths.clone());
			for (int i = 0; i < paths.length; i++)
			{
				paths[i] = device.getPath() + (paths[i].startsWith("/") ? "" : "/") + paths[i];
			}
		}
	}

	@After
	public void moveBack()
	{
		for (Map.Entry<String[], String[]> moved : movedPaths.entrySet())
		{
			System.arraycopy(moved.getValue(), 0, moved.getKey(), 0, moved.getKey().length);
		}
		DeviceRootTools.rootAvailable = false;
	}

	@Test
	public void cleanDeviceGivesNoEvidenceAndARootedOneItsFirstEvidence() throws Exception
	{
		device = new File(temp.getRoot(), "device");
		moveDetectorPaths();
		assertNull(EIRootDetector.detectRoot());

		// each evidence, from the last checked to the first
		new File(device, "system/xbin").mkdirs();
		assertEquals("folder " + device + "/ is writable", EIRootDetector.detectRoot());
		PackageInfo superSu = new PackageInfo();
		superSu.packageName = "eu.chainfire.supersu";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(superSu);
		assertEquals("found package: eu.chainfire.supersu", EIRootDetector.detectRoot());
		DeviceRootTools.rootAvailable = true;
		assertEquals("RootTools -> isRootAvailable", EIRootDetector.detectRoot());
		new File(device, "system/xbin/su").createNewFile();
		assertEquals("su found here: " + device + "/system/xbin/su", EIRootDetector.detectRoot());
	}

	/** RootTools as the device answers it. */
	@Implements(RootTools.class)
	public static class DeviceRootTools
	{
		static volatile boolean rootAvailable;

		@Implementation
		public static boolean isRootAvailable()
		{
			return rootAvailable;
		}
	}
}
