/*
 * Picks the camera manager implementation for the device: the Camera2-based one when the platform
 * is Lollipop or later and the chosen camera reports a high enough hardware level, otherwise the
 * legacy one. Both builders take the window manager and resources from the context, and the
 * Camera2 builder also takes the system camera service. The support check inspects the first
 * camera facing the side named by SolvilioCameraManager.USE_FRONT_CAMERA and compares its hardware
 * level with a list of acceptable levels.
 */
package com.solvilio.mobile.barcode.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;
import android.view.WindowManager;

import com.lormebex.cameramanager.Camera2SolvilioCameraManager;
import com.lormebex.cameramanager.SolvilioCameraManager;

import java.util.Arrays;

public class SolvilioCameraManagerFactory {

    public static SolvilioCameraManager getCameraManager(Context context) {
        // The version test comes first, so the && skips the support check on platforms without the
        // camera2 API.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isCamera2Supported(context)) {
            return getCamera2CameraManager(context);
        } else {
            return getLegacyCameraManager(context);
        }
    }

    private static com.lormebex.cameramanager.CameraManager getLegacyCameraManager(Context context) {
        // A null context yields a null manager instead of an exception; the Camera2 builder does
        // the same.
        if (context == null) {
            return null;
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Resources res = context.getResources();
        return new com.lormebex.cameramanager.CameraManager(windowManager, res);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Camera2SolvilioCameraManager getCamera2CameraManager(Context context) {
        if (context == null) {
            return null;
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Resources res = context.getResources();
        android.hardware.camera2.CameraManager cameraManager = (android.hardware.camera2.CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

        return new Camera2SolvilioCameraManager(windowManager, res, cameraManager);
    }

    private static boolean isCamera2Supported(Context context) {
        boolean isCamera2Supported;

        // The required levels are kept sorted, as they are searched with Arrays.binarySearch
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From N onward LEVEL_3 also counts as supported; before N, that constant is not among
            // the required levels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                isCamera2Supported = isHardwareLevelSupported(context,
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED,
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL,
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3);
            } else {
                isCamera2Supported = isHardwareLevelSupported(context,
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED,
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
            }
        } else {
            isCamera2Supported = false;
        }

        return isCamera2Supported;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean isHardwareLevelSupported(Context context, int... requiredLevelsArr) {
        android.hardware.camera2.CameraManager cameraManager = (android.hardware.camera2.CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager == null) {
            return false;
        }

        try {
            CameraCharacteristics characteristics = null;
            String[] cameraIdList = cameraManager.getCameraIdList();
            // Stops at the first camera whose facing matches the front-camera flag. If none
            // matches, characteristics is left as that of the last camera listed, and cameras with
            // no facing value are skipped but still overwrite it.
            for (String cameraId : cameraIdList) {
                characteristics = cameraManager.getCameraCharacteristics(cameraId);
                Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (lensFacing == null) {
                    continue;
                }
                if ((lensFacing == CameraCharacteristics.LENS_FACING_BACK && !SolvilioCameraManager.USE_FRONT_CAMERA) ||
                        (lensFacing == CameraCharacteristics.LENS_FACING_FRONT && SolvilioCameraManager.USE_FRONT_CAMERA)) {
                    break;
                }
            }

            // Only an empty camera list leaves this null.
            if (characteristics == null) {
                return false;
            }

            // Hardware levels ordered from the least to the most capable
            final int[] orderedLevels;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                orderedLevels = new int[]{
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY,
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED,
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL,
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3
                };
            } else {
                orderedLevels = new int[]{
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY,
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED,
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL
                };
            }

            int deviceLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);

            // A device level that is itself in the required list answers at once.
            if (Arrays.binarySearch(requiredLevelsArr, deviceLevel) >= 0) {
                return true;
            }

            // Otherwise walks up from the least capable level. Meeting a required level first
            // means the device sits above it, so the result is true; meeting the device's own
            // level first means every required level is higher, so the result is false. With
            // LIMITED and FULL required, a LEGACY device gets false at the first step, while a
            // device reporting a level missing from this list never stops the walk and gets true
            // at LIMITED.
            for (int requiredCameraLevel : orderedLevels) {
                if (Arrays.binarySearch(requiredLevelsArr, requiredCameraLevel) >= 0) {
                    return true;
                }

                if (requiredCameraLevel == deviceLevel) {
                    return false;
                }
            }
        } catch (CameraAccessException | IllegalArgumentException ex) {
            ex.printStackTrace();
        }

        return false;
    }
}
