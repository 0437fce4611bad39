/*
 * Requests Android runtime permissions without the calling Activity handling the result.
 * requestPermissions filters out permissions already granted, then attaches a headless
 * PermissionFragment under a fixed tag and asks through it. The fragment holds the listener and
 * reports granted only when every result is granted. The same fragment is reused across calls, so
 * a later request replaces the listener of an earlier one still pending.
 */
package com.bralera.ai.yonggongbao.support;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请：通过一个不可见的 Fragment 接收申请结果，调用方的 Activity 无需处理 onRequestPermissionsResult
 */
public class AppPermissionUtil {
    private static final String FRAGMENT_TAG = "AppPermissionUtil";
    private static final int REQUEST_CODE = 1024;

    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    public static void requestPermissions(Activity activity, String[] permissions, OnPermissionListener listener) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // With nothing missing the listener fires synchronously, before this method returns, and
        // no fragment is added.
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        FragmentManager fragmentManager = activity.getFragmentManager();
        PermissionFragment fragment = (PermissionFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            // Forces the add to complete now so the fragment is attached before requestPermissions
            // is called on it.
            fragmentManager.executePendingTransactions();
        }
        fragment.mListener = listener;
        fragment.requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
    }

    public static class PermissionFragment extends Fragment {
        private OnPermissionListener mListener;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || mListener == null) {
                return;
            }
            // A single denial reports denied once and stops; an empty grantResults array falls
            // through to the branch below and also counts as denied.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    mListener.onPermissionDenied();
                    return;
                }
            }
            if (grantResults.length > 0) {
                mListener.onPermissionGranted();
            } else {
                mListener.onPermissionDenied();
            }
        }
    }
}
