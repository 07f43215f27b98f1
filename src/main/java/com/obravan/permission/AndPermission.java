/*
 * Builds permission requests fluently: with(activity) gives Options, whose runtime() and install()
 * start builders that take a rationale and granted and denied actions, and start() runs them. When
 * something is missing, the request goes to the system through a ResultFragment added to the
 * activity. That fragment runs a stored Runnable when the answer returns, and the Runnable
 * rechecks the state and picks the granted or denied action. Runtime and install requests share
 * one request code and one pending slot in that fragment.
 */
package com.obravan.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions, the app's settings page and the install-unknown-apps permission. The answers
 * of the system come back to a headless fragment of the activity.
 */
public class AndPermission {

    /**
     * Both permission requests and the install settings page use this code, so ResultFragment can
     * tell its own answers from others.
     */
    private static final int REQUEST_CODE = 0x7A11;

    public static Options with(Activity activity) {
        return new Options(activity);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            // Context.checkSelfPermission exists from Android M on; an empty list gives true.
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** A permission that is denied and whose rationale the system no longer shows ("don't ask again"). */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> permissions) {
        for (String permission : permissions) {
            // Before a permission has ever been requested the system also shows no rationale, so a
            // never-asked permission counts here too; call this after a denial.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    && !activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /** A content Uri of the app's FileProvider on N and above, else a file Uri. */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus .fileprovider, which must match a provider
            // the app declares for the Uri to resolve.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    public static class Options {
        private final Activity activity;

        Options(Activity activity) {
            this.activity = activity;
        }

        public Runtime runtime() {
            return new Runtime(activity);
        }

        public Install install() {
            return new Install(activity);
        }
    }

    /** The steps a request shares: rationale, granted and denied actions. */
    abstract static class Request<T, R extends Request<T, R>> {
        final Activity activity;
        Rationale<T> rationale;
        Action<T> granted;
        Action<T> denied;

        Request(Activity activity) {
            this.activity = activity;
        }

        /**
         * The cast to R keeps the subclass type through the chain, so
         * runtime().rationale(r).permission(p) still returns Runtime.
         */
        @SuppressWarnings("unchecked")
        public R rationale(Rationale<T> rationale) {
            this.rationale = rationale;
            return (R) this;
        }

        @SuppressWarnings("unchecked")
        public R onGranted(Action<T> granted) {
            this.granted = granted;
            return (R) this;
        }

        @SuppressWarnings("unchecked")
        public R onDenied(Action<T> denied) {
            this.denied = denied;
            return (R) this;
        }

        /**
         * A missing action is skipped, so a request may set only onGranted or only onDenied.
         */
        void callback(Action<T> action, T data) {
            if (action != null) {
                action.onAction(data);
            }
        }
    }

    public static class Runtime extends Request<List<String>, Runtime> {
        /**
         * Empty until permission() is called, and start() with none reports granted with an empty
         * list.
         */
        private String[] permissions = new String[0];

        Runtime(Activity activity) {
            super(activity);
        }

        public Runtime permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Setting setting() {
            return new Setting(activity);
        }

        public void start() {
            // Below Android M nothing is asked, and granted gets the full list.
            final List<String> denied = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? new ArrayList<String>() : deniedOf(permissions);
            if (denied.isEmpty()) {
                callback(granted, Arrays.asList(permissions));
                return;
            }
            RequestExecutor executor = new RequestExecutor() {
                @Override
                public void execute() {
                    ResultFragment.of(activity).requestPermissions(denied.toArray(new String[0]), new Runnable() {
                        @Override
                        public void run() {
                            // Rechecks every permission of the request rather than the grant
                            // results. Denied receives only those still missing: asking for camera
                            // and location with location refused gives denied a list holding
                            // location.
                            List<String> still = deniedOf(permissions);
                            if (still.isEmpty()) {
                                callback(granted, Arrays.asList(permissions));
                            } else {
                                callback(Runtime.this.denied, still);
                            }
                        }
                    });
                }
            };
            // The rationale runs when a Rationale is set and the system would show one for any
            // denied permission; otherwise the system dialog comes at once. The rationale must
            // call executor.execute() for the request to go on.
            boolean showRationale = false;
            for (String permission : denied) {
                showRationale |= activity.shouldShowRequestPermissionRationale(permission);
            }
            if (showRationale && rationale != null) {
                rationale.showRationale(activity, denied, executor);
            } else {
                executor.execute();
            }
        }

        private List<String> deniedOf(String[] permissions) {
            List<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                if (!hasPermissions(activity, permission)) {
                    denied.add(permission);
                }
            }
            return denied;
        }
    }

    public static class Setting {
        private final Activity activity;

        Setting(Activity activity) {
            this.activity = activity;
        }

        /** Opens the app's details page; its result comes to the activity with requestCode. */
        public void start(int requestCode) {
            // Started from the activity, not ResultFragment, so the result arrives in the
            // activity's own onActivityResult with the caller's requestCode.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static class Install extends Request<File, Install> {
        private File file;

        Install(Activity activity) {
            super(activity);
        }

        public Install file(File file) {
            this.file = file;
            return this;
        }

        public void start() {
            // Below Android O, or when the app may already install packages, the installer opens
            // straight away with no rationale.
            if (canInstall()) {
                install();
                return;
            }
            RequestExecutor executor = new RequestExecutor() {
                @Override
                public void execute() {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
                    ResultFragment.of(activity).startForResult(intent, new Runnable() {
                        @Override
                        public void run() {
                            // On return from the settings page the permission is checked again;
                            // the resultCode plays no part.
                            if (canInstall()) {
                                install();
                            } else {
                                callback(denied, file);
                            }
                        }
                    });
                }
            };
            // Unlike runtime requests, a set rationale is always shown before the settings page.
            if (rationale != null) {
                rationale.showRationale(activity, file, executor);
            } else {
                executor.execute();
            }
        }

        private boolean canInstall() {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || activity.getPackageManager().canRequestPackageInstalls();
        }

        /** Starts the package installer with the file, then reports it granted. */
        private void install() {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(getFileUri(activity, file), "application/vnd.android.package-archive");
            activity.startActivity(intent);
            // Granted is reported once the installer has been started, not when installation
            // finishes.
            callback(granted, file);
        }
    }

    /** Receives the system's answers for a request made from an activity that doesn't forward them. */
    public static class ResultFragment extends Fragment {
        private static final String TAG = "AndPermissionFragment";
        private Runnable onResult;

        /**
         * Reuses the fragment found by tag or adds one. executePendingTransactions attaches it
         * right away, so requestPermissions or startActivityForResult can be called on it in the
         * same step.
         */
        static ResultFragment of(Activity activity) {
            FragmentManager fm = activity.getFragmentManager();
            ResultFragment fragment = (ResultFragment) fm.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new ResultFragment();
                fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
            return fragment;
        }

        void requestPermissions(String[] permissions, Runnable onResult) {
            // There is a single slot, so a second request before the first is answered replaces
            // its Runnable and only the last one runs.
            this.onResult = onResult;
            requestPermissions(permissions, REQUEST_CODE);
        }

        void startForResult(Intent intent, Runnable onResult) {
            this.onResult = onResult;
            startActivityForResult(intent, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            finish(requestCode);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            finish(requestCode);
        }

        private void finish(int requestCode) {
            Runnable r = onResult;
            // Cleared before running and for any code, so one stored Runnable runs at most once.
            onResult = null;
            if (requestCode == REQUEST_CODE && r != null) {
                r.run();
            }
        }
    }
}
