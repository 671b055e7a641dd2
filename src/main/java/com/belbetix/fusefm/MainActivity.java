/*
 * Hosts every screen of the app in one container and routes drawer taps and launch extras through
 * displayView. displayView picks a fragment from the "key", "login_required", "subMenuList" and
 * "url" values in the "Login" preferences. Screens that need a login have their stored access
 * token checked with the server first, and submenu entries open web, audio, CMS or downloaded PDF
 * viewers. When "beacon_status" is "on" it runs the beacon requirements wizard, starts and binds
 * the beacon and Bluetooth background services, and enqueues periodic work; otherwise it stops the
 * beacon service. A password dialog posts a shop code to the server to switch push notifications
 * on or off.
 */
package com.belbetix.fusefm;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belbetix.fusefm.Drawer.FragmentDrawer;
import com.belbetix.fusefm.Fragments.Aboutus_Fragment;
import com.belbetix.fusefm.Fragments.Chat_Fragment;
import com.belbetix.fusefm.Fragments.Feeds_main_Fragment;
import com.belbetix.fusefm.Fragments.HappyMeter_Fragment;
import com.belbetix.fusefm.Fragments.Info_Fragment;
import com.belbetix.fusefm.Fragments.Location_Fragment;
import com.belbetix.fusefm.Fragments.Notification_Fragment;
import com.belbetix.fusefm.Fragments.Social_Fragment;
import com.belbetix.fusefm.Fragments.SongRequestFragment;
import com.belbetix.fusefm.Fragments.SubMenu_Fragment;
import com.belbetix.fusefm.Fragments.Webview_Fragment;
import com.belbetix.fusefm.Modal.Food;
import com.belbetix.fusefm.SQLite.SessionManager;
import com.belbetix.fusefm.Utils.Methods;
import com.belbetix.fusefm.Utils.URLs;
import com.belbetix.fusefm.Volley.AppController;
import com.belbetix.fusefm.Volley.BeaconServices;
import com.belbetix.fusefm.blescanner.BackgroundBTService;
import com.belbetix.fusefm.blescanner.MyWorker;
import com.belbetix.fusefm.blescanner.ShareIBeaconInfo;
import com.belbetix.fusefm.blescanner.Utils;
import com.belbetix.fusefm.estimote.NotificationsManager;
import com.belbetix.fusefm.login.Log_in;
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement;
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.RequirementsWizardFactory;
import com.estimote.proximity_sdk.api.EstimoteCloudCredentials;
import com.estimote.proximity_sdk.api.ProximityObserver;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.urbanairship.UAirship;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements FragmentDrawerListener so drawer taps arrive in onDrawerItemSelected, which hands the
 * tapped row's visible title to displayView.
 */
public class MainActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {
    String shopId;
    /**
     * Set to the newest instance in onCreate and never cleared, so getInstance returns null before
     * the first onCreate and afterwards the latest activity, not necessarily the one calling it.
     */
    private static MainActivity sInstance;
    public Toolbar mToolbar;
    public Button setting_btn;

    private ProgressDialog pDialog;
    Integer login_req;
    private Context context;
    public MediaPlayer mediaPlayer;
    public SimpleExoPlayer player;
    public FragmentDrawer drawerFragment;
    private SessionManager session;
    SharedPreferences preferences;
    Integer self_req;
    /**
     * Title restored by onBackPressed while more than one back-stack entry remains; a null or
     * empty value makes it fall back to "Info".
     */
    public String header;
    public boolean isShowBtn = false;
    public  Button showevents;
    public ImageView img_back;
    private NotificationsManager notificationsManager;

    ToggleButton toggleButton1;
    public EstimoteCloudCredentials cloudCredentials;

    /**
     * beaconServices is filled by mConnections when the bound beacon service connects and set to
     * null again on disconnect.
     */
    private ProximityObserver.Handler observationHandler;
    BeaconServices beaconServices;
    /**
     * Filled and cleared by mConnectionsBluetooth as the Bluetooth service binds and disconnects.
     */
    public BackgroundBTService backgroundBTService;
    /**
     * Written only by enableBeaconNotifications after the requirements wizard succeeds; onCreate
     * reads the same preference values into locals that shadow these names.
     */
    String beaconAppId, beaconAppToken;
    /**
     * Only the case-insensitive value "on" turns the beacon features on; any other value,
     * including the empty default, leads to stopBeaconService.
     */
    String beaconStatus;
    String TAG = "MainActivity";
    private int REQUEST_CHECK_SETTINGS = 99;

    public static MainActivity getInstance() {
        return sInstance;
    }
    /**
     * Only stores the credentials and starts nothing; callRequirementsWizardFactory calls it once
     * the wizard reports all requirements fulfilled.
     */
    public void enableBeaconNotifications(String appId, String apptoken) {
        beaconAppId = appId;
        beaconAppToken = apptoken;
    }


    /**
     * Starts the Bluetooth service first, then the beacon service. On Oreo and later it starts it
     * as a foreground service only when it is not already running. Below Oreo, the manufacturers
     * checked here get a plain start with the foreground action and no binding, and other devices
     * get a start plus a bind through mConnections. Other devices whose service is already running
     * are only bound again.
     */
    private void startBgService() {
        startBGServiceForBluetooth();
        // From Oreo a service launched for background work must be started with
        // startForegroundService; the running check keeps a live service from being started twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isMyBgServiceRunning()) {
                Log.e(TAG, "service is not running");
                Intent serviceintent = new Intent(this, BeaconServices.class);
                serviceintent.setAction("com.belbetix.drumcreechurch.START_FOREGROUND_SERVICE");
                startForegroundService(serviceintent);
            }else {
                Log.e(TAG, "service is running");
            }
        } else {
            Log.e(TAG, "less than oreo");
            String manufacturer = Build.MANUFACTURER;
            if (!isMyBgServiceRunning()) {
                // This branch starts without binding, so mConnections does not fire here and
                // beaconServices is not refreshed by this call.
                if(manufacturer.equalsIgnoreCase("xiaomi") || manufacturer.equalsIgnoreCase("oppo") || manufacturer.equalsIgnoreCase("vivo") || manufacturer.equalsIgnoreCase("Honor") || manufacturer.equalsIgnoreCase("huawei")) {
                    Intent serviceintent = new Intent(this, BeaconServices.class);
                    serviceintent.setAction("com.belbetix.drumcreechurch.START_FOREGROUND_SERVICE");
                    startService(serviceintent);
                } else {
                    // Starting and then binding keeps the service alive after the binding ends,
                    // while the binding lets mConnections publish the instance.
                    final Intent serviceintent = new Intent(getBaseContext(), BeaconServices.class);
                    startService(serviceintent);
                    bindService(serviceintent, mConnections, BIND_AUTO_CREATE);
                }
            }else {
                Log.e(TAG, "service is running 2");
                // Deliberately empty: on these manufacturers a running service is left alone and
                // not rebound.
                if(manufacturer.equalsIgnoreCase("xiaomi") || manufacturer.equalsIgnoreCase("oppo") || manufacturer.equalsIgnoreCase("vivo") || manufacturer.equalsIgnoreCase("Honor") || manufacturer.equalsIgnoreCase("huawei")) {
                } else{
                    // bind again..
                    bindService(new Intent(getBaseContext(), BeaconServices.class), mConnections, BIND_AUTO_CREATE);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        System.gc();
        context = MainActivity.this;
        sInstance = MainActivity.this;

        // "Login" is the preferences file read throughout this class.
        preferences = sInstance.getSharedPreferences("Login", MODE_PRIVATE);
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        beaconStatus = preferences.getString("beacon_status", "");
        // The stored credentials go straight to the wizard; the fields of the same names are only
        // set later, from the wizard's success callback.
        final String beaconAppId = preferences.getString("beacon_appid", "");
        final String beaconAppToken = preferences.getString("beacon_apptoken", "");
        if(beaconStatus.equalsIgnoreCase("on")) {
            callRequirementsWizardFactory(beaconAppId, beaconAppToken);
        }
        // Runtime permissions exist only from Marshmallow; the answer comes back in
        // onRequestPermissionsResult under request code 100.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!checkPermission()) {
                requestPermission();
            }
        }

        // Opens battery optimisation settings on the listed manufacturers every time the activity
        // is created with beacons on.
        if(beaconStatus.equalsIgnoreCase("on")) {
            appAutoRestart();
        }

        mToolbar = findViewById(R.id.toolbar);
        img_back = mToolbar.findViewById(R.id.img_back);
        setting_btn = findViewById(R.id.setting);
        // Opens the message-group picker with the previously checked groups preselected. When
        // getMessageGroup has loaded no groups, it shows a message and adds the all-users tag to
        // the push tags instead.
        setting_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty stored set leaves the preselection list empty.
                Set<String> set = preferences.getStringSet("checked_message_list", null);
                List<String> message_name_list = new ArrayList();
                if (set != null && set.size() > 0) {
                     message_name_list = new ArrayList<>(set);
                }
                if(Methods.message_array != null && Methods.message_array.length > 0) {
                    Methods.showUserListDialog(MainActivity.this,Methods.message_array,message_name_list);
                } else {
                     Toast.makeText(MainActivity.this,getString(R.string.no_message_group),Toast.LENGTH_LONG).show();
                    UAirship.shared().getPushManager().editTags().addTag(getString(R.string.alltag)).apply();
                }
            }
        });

        // session must exist before displayView runs at the end of onCreate, because its login
        // checks call session.isLoggedIn.
        session = new SessionManager(this);
        setSupportActionBar(mToolbar);

        // getSupportActionBar is non-null here only because setSupportActionBar ran just before;
        // the title setters below rely on the same order.
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        drawerFragment = (FragmentDrawer)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // The drawer is wired to this activity before any screen is shown, so taps from it reach
        // onDrawerItemSelected.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, findViewById(R.id.drawer_layout), mToolbar);
        drawerFragment.setDrawerListener(this);
        // display the Info_Fragment by default
        setInfo();


           if (getIntent().getExtras() != null) {
               // started with STARTUP: close the activity automatically after a delay
               if (getIntent().getExtras().getString("STARTUP") != null) {
                   // 12000 ms means the activity closes itself 12 seconds after a start carrying
                   // the STARTUP extra, whatever the user is doing.
                   Handler handler = new Handler();
                   handler.postDelayed(new Runnable() {
                       @Override
                       public void run() {
                           MainActivity.this.finish();
                       }
                   }, 12000);
               }
        // The "fragment" extra is treated as a title; when it is missing, null is passed, which
        // skips the Homepage match and falls through to key-based routing.
        displayView(getIntent().getExtras().getString("fragment"));
      }


        // Read again from preferences right before deciding whether to start or stop the services.
        beaconStatus = preferences.getString("beacon_status", "");
        Log.e(TAG,"beaconStatus :---1:- "+beaconStatus);

        // With beacons on, services start only if coarse location is already granted, and the
        // periodic worker is enqueued either way; with beacons off, a running beacon service is
        // stopped.
        if(beaconStatus.equalsIgnoreCase("on")) {
            Log.e(TAG, "----- start BeaconServices 1======= ");
            initPermission();
            doWorkManager();
        } else {
            Log.e(TAG, "----- stop BeaconServices 1======= ");
          stopBeaconService();
        }
    }

    /**
     * Does nothing when coarse location is not granted; it never requests the permission itself.
     */
    public void initPermission() {
        if (checkLocationPermissionGranted()) {
            startBgService();
        }
    }

    private boolean checkLocationPermissionGranted() {
        // Below Marshmallow permissions are granted at install time, so true is returned without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (checkSelfPermission(
                    android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }

    /**
     * Parses the server's "message_groups" array into Methods.message_array, which the settings
     * button reads later, and shows the picker right away unless the "openFirst" preference is
     * true. For example, ["  Youth ", "Staff"] is stored as {"Youth", "Staff"}.
     */
    public void getMessageGroup(JSONObject jsonObject) {
        SharedPreferences preferences = getSharedPreferences("Login", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        List<String> message_name_list  = new ArrayList();
        Set<String> set = preferences.getStringSet("checked_message_list", null);
        if (set != null && set.size() > 0) {
            message_name_list = new ArrayList<>(set);
        }
        // A missing, empty or malformed "message_groups" array adds the all-users tag. Group
        // names are trimmed before they are stored in Methods.message_array.
        if(jsonObject.has("message_groups")) {
            try {
                JSONArray jArray = jsonObject.getJSONArray("message_groups");
                List<String> list1 = new ArrayList();
                if (jArray != null && jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        String str = jArray.getString(i);
                        str = str.trim();
                        list1.add(str);
                    }
                    // Sizing the array to the list lets toArray fill it in place rather than
                    // allocate a new one.
                    Methods.message_array = new String[list1.size()];
                    Methods.message_array = list1.toArray(Methods.message_array);
                    // "openFirst" defaults to false, so without that flag the picker opens on
                    // every call.
                    if(!preferences.getBoolean("openFirst",false)) {
                        Methods.showUserListDialog(MainActivity.this, Methods.message_array, message_name_list);
                    }
                } else {
                    UAirship.shared().getPushManager().editTags().addTag(getString(R.string.alltag)).apply();
                }
            }catch (Exception e) {
                UAirship.shared().getPushManager().editTags().addTag(getString(R.string.alltag)).apply();
            }
        } else {
            UAirship.shared().getPushManager().editTags().addTag(getString(R.string.alltag)).apply();
        }
    }

    /**
     * Acts only on the manufacturers checked here. It opens the battery optimisation settings list
     * when the app is already exempt, otherwise the per-package exemption request with a
     * "package:" URI. If the autoStartUp preference, which defaults to "true", still reads "true",
     * it then fires the power saver intent from Utils as well.
     */
    private void appAutoRestart() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.equalsIgnoreCase("xiaomi") || manufacturer.equalsIgnoreCase("oppo") || manufacturer.equalsIgnoreCase("vivo") || manufacturer.equalsIgnoreCase("Honor") || manufacturer.equalsIgnoreCase("huawei")) {

            String autoStartUp = Utils.getStringFromPref(context, getString(R.string.autoStartUp), "true");
            Intent intent = new Intent();
            String packageName = context.getPackageName();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // isIgnoringBatteryOptimizations decides between the general settings list and the
            // request dialog for this package.
            if (pm.isIgnoringBatteryOptimizations(packageName))
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            else {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
            }

            context.startActivity(intent);
            if (autoStartUp.equalsIgnoreCase("true")) {

                Utils.startPowerSaverIntent(context);
            }


        }

    }
    /**
     * Writes autoStartUp as "false" before opening anything, so later appAutoRestart calls skip
     * the power saver intent. It then opens a vendor auto-start settings screen by explicit
     * component, and the last two manufacturers share one component. Any other manufacturer gets
     * only the preference write.
     */
    public void checkAutoStartUpApp() {
        Utils.setStringToPref(context, getString(R.string.autoStartUp), "false");
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.equalsIgnoreCase("xiaomi")) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            startActivity(intent);
        } else if (manufacturer.equalsIgnoreCase("oppo")) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            startActivity(intent);
        } else if (manufacturer.equalsIgnoreCase("vivo")) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            startActivity(intent);
        } else if (manufacturer.equalsIgnoreCase("Honor")) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            startActivity(intent);
        } else if (manufacturer.equalsIgnoreCase("huawei")) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            startActivity(intent);
        }
    }

    protected boolean checkPermission() {
        // Checks through getInstance(), the newest activity, rather than this; both are the same
        // while only one instance exists.
        int result = ContextCompat.checkSelfPermission(MainActivity.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Request code matched in onRequestPermissionsResult; only this code is handled there.
     */
    final int Request_Permission = 100;

    protected void requestPermission() {
        Log.e(TAG, "requestPermission");
        // After the user has declined once, a rationale toast is shown instead of a new request,
        // so the system dialog is not raised again from here.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Request_Permission);
        }
    }

    /**
     * A grant re-reads beacon_status and starts or stops services as onCreate does, but without
     * enqueuing the worker; a denial is only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.e(TAG, "onRequestPermissionsResult");
        switch (requestCode) {
            case Request_Permission:
                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    beaconStatus = preferences.getString("beacon_status", "");
                    Log.e(TAG,"beaconStatus :---2:-- "+beaconStatus);

                    if(beaconStatus.equalsIgnoreCase("on")) {
                        Log.e(TAG, "----- start BeaconServices 2======= ");
                        initPermission();
                    } else {
                        Log.e(TAG, "----- stop BeaconServices 2======= ");
                        stopBeaconService();
                    }
                }else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }

    /**
     * When neither GPS nor network location is enabled, shows a dialog whose Yes button opens the
     * system location settings; when either provider is on, nothing happens.
     */
    public void OnLocation() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isGpsProviderEnabled || isNetworkProviderEnabled) {


        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            alertDialog.setTitle("Location Permission");

            alertDialog.setMessage("The app needs location permissions. Please grant this permission to continue using the features of the app.");
            alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    // open the location settings
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);


                }

            });

            alertDialog.show();

        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void onDrawerItemSelected(View view, int position) {
        Log.i("Log", "onDrawerItemSelected : " + position);
        TextView textView = view.findViewById(R.id.title);
        String title = textView.getText().toString();
        displayView(title);
    }

    /**
     * The stored "key" preference, not the title, picks the branch, so whatever wrote "key" last
     * decides the screen. Order matters: "Homepage" wins, then the social and gallery keys, then
     * login_required equal to 1, and only then showFragment. A guarded screen for a logged-in user
     * goes through validateAccessToken, which calls showFragment on success.
     */
    private void displayView(String title) {
        int login_req = 0;
        String member = "",token = "";
        String key = "";
        SharedPreferences preferences = getSharedPreferences("Login", MODE_PRIVATE);
        Type listType = new TypeToken<List<Food>>() {
        }.getType();
        Gson gson = new Gson();
        key = preferences.getString("key", "");
        login_req = preferences.getInt("login_required", 0);
        String navigationList = preferences.getString("subMenuList", "");
        member = preferences.getString("member", "");
        token = preferences.getString("access_token", "");
        List<Food> subMenuList = gson.fromJson(navigationList, listType);
        String url = "";
        if(preferences.getString("url","") != null) {
            url = preferences.getString("url","");
        }
        if (title != null && title.equalsIgnoreCase("Homepage")) {
            Info_Fragment fragment = new Info_Fragment();
            setting_btn.setVisibility(View.GONE);
            img_back.setVisibility(View.GONE);
            replaceFragment(fragment,title);
        } else if (key.equalsIgnoreCase(getString(R.string.social))) {
            setting_btn.setVisibility(View.GONE);
            img_back.setVisibility(View.GONE);
            Fragment frag = new Social_Fragment();
            replaceFragment(frag,title);
        } else if (key.equalsIgnoreCase("gallery")) {
            setting_btn.setVisibility(View.GONE);
            img_back.setVisibility(View.GONE);
            if (session.isLoggedIn()) {
                validateAccessToken(token, key, getString(R.string.news_feed));
            } else {
                setting_btn.setVisibility(View.GONE);
                img_back.setVisibility(View.GONE);
                Fragment frag = openLogin(title, key, getString(R.string.login));
                replaceFragment(frag,getString(R.string.login));
            }
        }else if (login_req == 1) {
            setting_btn.setVisibility(View.GONE);
            img_back.setVisibility(View.GONE);
            if (session.isLoggedIn()) {
                // A stored member value of "0" blocks the guarded screen with a toast and returns
                // to the home screen without contacting the server.
                if (member.equalsIgnoreCase("0")) {
                    Toast.makeText(MainActivity.this, getString(R.string.invalid_member), Toast.LENGTH_SHORT).show();
                    setInfo();
                } else {
                    validateAccessToken(token, key, title);
                }


            } else {
                setting_btn.setVisibility(View.GONE);
                img_back.setVisibility(View.GONE);
                Fragment frag = openLogin(title, key, getString(R.string.login));
                replaceFragment(frag,getString(R.string.login));
            }
        } else {
            showFragment(title);
        }
    }


    /**
     * Maps the stored "key" to a fragment. Most product keys show SubMenu_Fragment when
     * "subMenuList" parses to a non-empty list, else a web view with the back image visible. An
     * empty "subMenuList" string makes Gson return null, which the size checks treat as no
     * submenu. An unmatched key leaves fragment null, and replaceFragment then changes neither the
     * screen nor the title.
     */
    public void showFragment(String title) {
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        String key = "";
        SharedPreferences preferences = getSharedPreferences("Login", MODE_PRIVATE);
        Type listType = new TypeToken<List<Food>>() {
        }.getType();
        Gson gson = new Gson();
        key = preferences.getString("key", "");
        String navigationList = preferences.getString("subMenuList", "");
        // Both are hidden before the key check; branches below show the back image or settings
        // button only where their screen needs it.
        setting_btn.setVisibility(View.GONE);
        img_back.setVisibility(View.GONE);
        final List<Food> subMenuList = gson.fromJson(navigationList, listType);
        String url = "";
        if(preferences.getString("url","") != null) {
            url = preferences.getString("url","");
        }
        if (key.equalsIgnoreCase(getString(R.string.product1_key))) {
            if(subMenuList != null  && subMenuList.size() > 0) {
                fragment = new SubMenu_Fragment();
                bundle.putString("submenu_header",title);
                fragment.setArguments(bundle);
            } else {
                img_back.setVisibility(View.VISIBLE);
                fragment = new Webview_Fragment();
            }
        }
        else if (key.equalsIgnoreCase(getString(R.string.product2_key))) {
            if(subMenuList != null  && subMenuList.size() > 0) {
                fragment = new SubMenu_Fragment();
                bundle.putString("submenu_header",title);
                fragment.setArguments(bundle);
            } else {
                img_back.setVisibility(View.VISIBLE);
                fragment = new Webview_Fragment();
            }
        }
        else if (key.equalsIgnoreCase(getString(R.string.product3_key))) {
            if(subMenuList != null  && subMenuList.size() > 0) {
                fragment = new SubMenu_Fragment();
                bundle.putString("submenu_header",title);
                fragment.setArguments(bundle);
            } else {
                img_back.setVisibility(View.VISIBLE);
                fragment = new Webview_Fragment();
            }
        }
        else if (key.equalsIgnoreCase(getString(R.string.product4_key))) {
            if(subMenuList != null  && subMenuList.size() > 0) {
                fragment = new SubMenu_Fragment();
                bundle.putString("submenu_header",title);
                fragment.setArguments(bundle);
            } else {
                img_back.setVisibility(View.VISIBLE);
                fragment = new Webview_Fragment();
            }
        }
        else if (key.equalsIgnoreCase(getString(R.string.product5_key))) {
            if(subMenuList != null  && subMenuList.size() > 0) {
                fragment = new SubMenu_Fragment();
                bundle.putString("submenu_header",title);
                fragment.setArguments(bundle);
            } else {
                img_back.setVisibility(View.VISIBLE);
                fragment = new Webview_Fragment();
            }
        }
        else if (key.equalsIgnoreCase(getString(R.string.product6_key))) {
            if(subMenuList != null  && subMenuList.size() > 0) {
                fragment = new SubMenu_Fragment();
                bundle.putString("submenu_header",title);
                fragment.setArguments(bundle);
            } else {
                img_back.setVisibility(View.VISIBLE);
                fragment = new Webview_Fragment();
            }
        }

        else if (key.equalsIgnoreCase("gallery")) {
            fragment = new Feeds_main_Fragment();
            title = getString(R.string.news_feed);
        }

        else if (key.equalsIgnoreCase(getString(R.string.product7_key))) {
            if(subMenuList != null  && subMenuList.size() > 0) {
                fragment = new SubMenu_Fragment();
                bundle.putString("submenu_header",title);
                fragment.setArguments(bundle);
            } else if(!url.equalsIgnoreCase("")) {
                img_back.setVisibility(View.VISIBLE);
                fragment = new Webview_Fragment();
            } else {
                fragment = new HappyMeter_Fragment();
            }
        }
        else if (key.equalsIgnoreCase(getString(R.string.product8_key))) {
            // Without a login this shows Log_in with page "Chat" and the title "Login", so the
            // chat opens only for a logged-in user.
            if (session.isLoggedIn()) {
                fragment = new Chat_Fragment();
            } else {
                fragment = new Log_in();
                Bundle bundle1 = new Bundle();
                bundle1.putString("page", "Chat");
                fragment.setArguments(bundle1);
                title = "Login";
            }

        }
        else if (key.equalsIgnoreCase(getString(R.string.product9_key))) {
                fragment = new Aboutus_Fragment();
        }else if (key.equalsIgnoreCase(getString(R.string.product10_key))) {
            if(subMenuList != null  && subMenuList.size() > 0) {
                fragment = new SubMenu_Fragment();
                bundle.putString("submenu_header",title);
                fragment.setArguments(bundle);
            }
            else if(!url.equalsIgnoreCase("")) {
                    img_back.setVisibility(View.VISIBLE);
                    fragment = new Webview_Fragment();
                }
                else
                {
                    fragment = new Location_Fragment();
                }
        }else if (key.equalsIgnoreCase(getString(R.string.notification))) {
            setting_btn.setVisibility(View.VISIBLE);
            if(!url.equalsIgnoreCase("")){
                img_back.setVisibility(View.VISIBLE);
                fragment = new Webview_Fragment();
            }else {
                fragment = new Notification_Fragment();
            }
        }

        else if (key.equalsIgnoreCase("livestreaming")) {
           fragment = new StreamingFragment();

        }
        else if (key.equalsIgnoreCase("songrequest")) {
            fragment = new SongRequestFragment();
            title = "Add Request";
        }
        replaceFragment(fragment, title);
    }

    /**
     * Builds a Log_in fragment carrying page, key_value and keyname as arguments, and leaves
     * showing it to the caller. displayView passes the screen title as page and the stored key as
     * key_value.
     */
    public Fragment openLogin(String keyvalue, String name, String login) {
        Fragment fragment = new Log_in();

        Bundle bundle = new Bundle();
        bundle.putString("page", keyvalue);
        bundle.putString("key_value", name);
        bundle.putString("keyname", login);

        fragment.setArguments(bundle);


        return fragment;
    }
    /**
     * Unlike replaceFragment, adds the login on top of the current fragment and records a
     * back-stack entry, so Back returns to the submenu underneath.
     */
    public void openLoginSubmenu(Food foodModel) {
        Fragment fragment = new Log_in();

        Bundle bundle = new Bundle();
        bundle.putSerializable("submenu_model", foodModel);

        fragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container_body, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
        getSupportActionBar().setTitle(getString(R.string.login));
    }

    /**
     * A null fragment leaves both the container and the title untouched. It uses commit, which
     * throws if called after the activity has saved its state, whereas setInfo uses
     * commitAllowingStateLoss.
     */
    public void replaceFragment(Fragment fragment, String title) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            transaction.replace(R.id.container_body, fragment);
            transaction.commit();
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Pops the top back-stack entry first, so moving from one submenu to another keeps at most one
     * submenu entry instead of stacking them. The title also reaches the fragment as
     * submenu_header, replacing any arguments it had.
     */
    public void replaceSubMenuFragment(Fragment fragment, String title) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (manager.getBackStackEntryCount() > 0) {
            // popBackStackImmediate finishes the pop before the new transaction is committed, so
            // the replace acts on the screen beneath.
            manager.popBackStackImmediate();

        }
        if (fragment != null) {
            Bundle bundle = new Bundle();
            bundle.putString("submenu_header",title);
            fragment.setArguments(bundle);
            transaction.replace(R.id.container_body, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
            getSupportActionBar().setTitle(title);
        }
    }
    /**
     * Acts on getInstance(), the newest activity, rather than on this.
     */
    public void setCustomActionBar(String title) {
        getInstance().getSupportActionBar().setTitle(title);

    }

    /**
     * Dispatches on the submenu type, compared without case; an unknown type does nothing, and
     * "xml" only shows a toast.
     */
    public void showSubmenu(Food submenuModel) {
        if(submenuModel.getSubmenu_type().equalsIgnoreCase("url")) {
            String url = encodeUrl(submenuModel.getUrls());
            showWebView(url,submenuModel.getSubmenu_title());
        }
       else if(submenuModel.getSubmenu_type().equalsIgnoreCase("pdf"))
       {
           String url = encodePdfUrl(submenuModel.getUrls());
           // The last path segment with "%20" removed names the local file:
           // ".../Annual%20Report.pdf" becomes "AnnualReport.pdf". DownloadPdf.onPostExecute
           // derives the same name from the same URL to open it.
           String[] parts = url.split("/");
           String file_name = parts[parts.length - 1];
           String temp_file_name = file_name.replace("%20","");
           createDir(url, temp_file_name);
       }
        else if(submenuModel.getSubmenu_type().equalsIgnoreCase("cms"))
        {
            showCmsData(submenuModel.getCmsdata(),submenuModel.getSubmenu_title());
        }
        else if(submenuModel.getSubmenu_type().equalsIgnoreCase("audio"))
        {
            showAudioView(submenuModel.getAudioUrl(),submenuModel.getSubmenu_title());
        }
        else if(submenuModel.getSubmenu_type().equalsIgnoreCase("xml"))
        {
            Toast.makeText(MainActivity.this,"Under development",Toast.LENGTH_LONG).show();
        }

    }

    private String encodeUrl(String url) {
       // "+" becomes "%20", "%2F" becomes "/" and "%3A" becomes ":". For example, "site.com%2Fa+b"
       // turns into "site.com/a%20b".
        return url.replace("+", "%20").replace("%2F", "/").replace("%3A", ":");
    }
    /**
     * Prefixes the base URL and a slash. Unlike encodeUrl it escapes ":" to "%3A", so
     * "docs%2Fa+b.pdf" becomes the base URL plus "/docs/a%20b.pdf".
     */
    private String encodePdfUrl(String url){
        String baseurl = (URLs.getBaseUrl() +"/");
        return baseurl + url.replace("+", "%20").replace("%2F", "/").replace(":", "%3A");
    }

    /**
     * Hands the CMS content and title to SubMenu_Cms_Activity as intent extras; nothing is stored.
     */
    private void showCmsData(String cmsdata, String submenu_title) {
        Intent in = new Intent(MainActivity.this,SubMenu_Cms_Activity.class);
        in.putExtra("cmsdata",cmsdata);
        in.putExtra("title",submenu_title);
        startActivity(in);
    }

    /**
     * Saves url and title to the "Login" preferences before starting the web view activity. The
     * same "url" key is the one showFragment reads when choosing between Webview_Fragment and its
     * fallbacks.
     */
    private void showWebView(String url,String title) {
        SharedPreferences preferences = getSharedPreferences("Login", MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putString("url",url);
        prefEditor.putString("title",title);
        prefEditor.apply();
        Intent intent = new Intent(MainActivity.this,SubMenu_Webview_Activity.class);
        intent.putExtra("url",url);
        intent.putExtra("title",title);
        startActivity(intent);
    }

    /**
     * Writes the same "url" and "title" preference keys as showWebView, so whichever ran last
     * leaves its values there.
     */
    private void showAudioView(String url,String title) {
        SharedPreferences preferences = getSharedPreferences("Login", MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putString("url",url);
        prefEditor.putString("title",title);
        prefEditor.apply();
        Intent intent = new Intent(MainActivity.this,SubMenu_Audio_Activity.class);
        intent.putExtra("url",url);
        intent.putExtra("title",title);
        startActivity(intent);
    }

    /**
     * Makes the "pdf" folder under external storage if missing and creates an empty file there
     * when absent, then always starts DownloadPdf. Creation failures are only printed; the
     * download is attempted anyway.
     */
    private void createDir(String url, String file_name) {
        String root = Environment.getExternalStorageDirectory().toString() + "/pdf";
        File myDir = new File(root, "");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        File destinationFile;
        destinationFile = new File(myDir + "/" + file_name);
        if (!destinationFile.exists()) {
         destinationFile = new File(myDir, file_name);
            try {
                if (!destinationFile.createNewFile()) {
                    destinationFile.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // execute runs doInBackground on a worker thread and onPreExecute and onPostExecute on the
        // main thread.
        new DownloadPdf(url, destinationFile).execute();
    }

    /**
     * Does nothing unless the system lists BeaconServices as running and ShareIBeaconInfo holds an
     * instance, which mConnections publishes on connect; then it calls stopForegroundService on
     * that instance.
     */
    public void stopBeaconService() {
            if (isMyBgServiceRunning()) {


                if (ShareIBeaconInfo.INSTANCE.getBeaconServices() != null) {
                    Log.e(TAG, "-------not null service 3----");
                    ShareIBeaconInfo.INSTANCE.getBeaconServices().stopForegroundService();
                }
            } else {
                Log.e(TAG, "----- BeaconServices not running 3======= ");
            }
    }

    /**
     * Opens the file from the "pdf" folder through the FileProvider authority made of the package
     * name plus ".fileprovider", granting the viewer read access. Any failure, such as no app able
     * to show a PDF, is printed and swallowed.
     */
    public void showPdf(String fileName) {
        try {
            Log.i("Log", "pdf: " + fileName);
            File file = new File(Environment.getExternalStorageDirectory() + "/pdf/" + fileName);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri path = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            intent.setDataAndType(path, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            MainActivity.this.startActivity(intent);

        } catch (Exception ex) {
            System.out.println("Exception: " + ex);

        }
    }

    /**
     * Streams the URL into the given file on a background thread behind a modal progress dialog;
     * the string "success" or "failed" steers onPostExecute.
     */
    private class DownloadPdf extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;
        String file_url;
        File file;

        public DownloadPdf(String file_url, File file) {
            this.file_url = file_url;
            this.file = file;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(MainActivity.this, null, "Please wait ...", true);
            dialog.setCanceledOnTouchOutside(false);//cancel dialog not by touching outside
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Opening the output stream truncates the file before the connection is made, so
                // an earlier copy is gone even if the download fails.
                FileOutputStream f = new FileOutputStream(file);
                URL u = new URL(file_url);
                HttpURLConnection c = (HttpURLConnection) u.openConnection();
                c.setRequestMethod("GET");
                c.connect();

                InputStream in = c.getInputStream();

                byte[] buffer = new byte[1024];
                int len1 = 0;

                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                while ((len1 = in.read(buffer)) > 0) {
                    f.write(buffer, 0, len1);
                }
                f.close();
                in.close();
                c.disconnect();
                return "success";
            } catch (Exception e) {
                e.printStackTrace();
                return "failed";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The viewer opens only while the progress dialog is still showing, and only after a
            // "success"; a "failed" download shows a message instead.
            if (dialog.isShowing()) {
                dialog.dismiss();
                // The file name is derived the same way as in showSubmenu, so showPdf looks in the
                // "pdf" folder for the file createDir made.
                String[] parts = file_url.split("/");
                String file_name = parts[parts.length - 1];
                String temp_file_name = file_name.replace("%20","");
                if (result.equals("success")) {
                    showPdf(temp_file_name);
                } else {
                    Toast.makeText(MainActivity.this, "The PDF could not be downloaded", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Shows Info_Fragment titled "Homepage". commitAllowingStateLoss does not throw when state is
     * already saved, so network callbacks can call this late; the change may then be lost if the
     * activity is restored.
     */
    public void setInfo() {
        Info_Fragment fragment = new Info_Fragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_body, fragment);
        transaction.commitAllowingStateLoss();
        getSupportActionBar().setTitle("Homepage");
    }

    /**
     * With back-stack entries it pops one asynchronously, so the count read next still includes
     * the entry being popped. With 2 entries the count reads 2 and header is shown; with 1 it
     * reads 1 and "Info" is shown. The drawer selection resets to row 0 either way.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            //secondary fragment
            FragmentManager manager = getSupportFragmentManager();
            manager.popBackStack();
            if (getSupportFragmentManager().getBackStackEntryCount() > 1 && header != null && !header.equalsIgnoreCase("")) {
                getSupportActionBar().setTitle(header);
            } else {
                getSupportActionBar().setTitle("Info");
            }
            drawerFragment.mAdapter.setSelectedItem(0);
            drawerFragment.mAdapter.notifyDataSetChanged();
        } else {
            // With an empty back stack, an open drawer is closed first, and only a second Back
            // press raises the quit dialog.
            if (drawerFragment.mDrawerLayout.isDrawerOpen(drawerFragment.containerView)) {
                drawerFragment.mDrawerLayout.closeDrawer(drawerFragment.containerView);
            } else {
                backButtonHandler();

            }
        }
    }

    /**
     * YES finishes the activity; NO only closes the dialog.
     */
    private void backButtonHandler() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                this);
        alertDialog.setTitle(R.string.app_name);
        alertDialog.setMessage("Are You Sure You Want To Quit?");
        alertDialog.setIcon(R.drawable.app_icon);

        alertDialog.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        alertDialog.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    /**
     * Stores isNotificationPopUpShow before showing a non-cancelable password dialog. An empty
     * field keeps it open with a centred toast, and a non-empty code closes it and goes to
     * newPostRequest with shopId. Cancel saves buttonHide as false and switches push notifications
     * off.
     */
    public void showNotificationPopUp(final String shopId){
        final SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putBoolean("isNotificationPopUpShow", true);
        prefEditor.apply();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Enter Notification Password.");
        // Null listeners here, with the real handlers set in onShow, because the buttons exist
        // only once the dialog is shown; a listener set directly on the button also stops the
        // default auto-dismiss.
        builder.setPositiveButton("ok", null);
        builder.setNegativeButton("Cancel", null);
        builder.setCancelable(false);
        final EditText input = new EditText(this);
        input.setLayoutParams(new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.MATCH_PARENT));
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.setView(input);
        final AlertDialog mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {

                Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String code = input.getText().toString();
                        if(!input.getText().toString().equalsIgnoreCase("")) {
                            mAlertDialog.dismiss();
                            newPostRequest(code,shopId);
                        } else {
                            Toast toast =Toast.makeText(MainActivity.this, "Please enter code", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                        }
                    }
                });

                mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {                    dialog.dismiss();
                        prefEditor.putBoolean("buttonHide", false);
                        UAirship.shared().getPushManager().setUserNotificationsEnabled(false);
                        prefEditor.apply();
                    }
                });
            }
        });
        mAlertDialog.show();
    }

    /**
     * POSTs shop_id and password as a form body to the validate-shop URL. A "success" of 1 enables
     * push, saves the enabled flags and restarts the activity by starting a new MainActivity and
     * finishing this one. Any other number disables push and saves the opposite flags. Unparseable
     * JSON, a missing "success" and network errors are only logged.
     */
    public void newPostRequest(final String code, final String shopId) {
        Log.i("Log", "newPostRequest: " + shopId);
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        String php_url = URLs.getBaseUrl() + URLs.VALIDATE_SHOP;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, php_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Log", "Respoce: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt also accepts a numeric string such as "1", and throws into the catch
                    // below when the value is absent or not a number.
                    int res = jsonObject.getInt("success");
                    if (res == 1) {
                        UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
                        SharedPreferences.Editor prefEditor = preferences.edit();
                        prefEditor.putBoolean("NotificationEnable", true);
                        prefEditor.putBoolean("buttonHide", true);
                        prefEditor.putBoolean("showNotificationButton", false);
                        prefEditor.putBoolean("showNotificationMenu", true);
                        prefEditor.apply();
                        MainActivity.getInstance().setInfo();
                        Toast toast =Toast.makeText(MainActivity.this, "Notification enabled successfully", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                        Intent intent = new Intent(MainActivity.this, MainActivity.class);
                        MainActivity.this.startActivity(intent);
                        MainActivity.this.finish();
                    } else {
                        UAirship.shared().getPushManager().setUserNotificationsEnabled(false);
                        SharedPreferences.Editor prefEditor = preferences.edit();
                        prefEditor.putBoolean("NotificationEnable", false);
                        prefEditor.putBoolean("buttonHide", false);
                        prefEditor.putBoolean("showNotificationButton", true);
                        prefEditor.putBoolean("showNotificationMenu", false);

                        MainActivity.getInstance().setInfo();
                        prefEditor.apply();
                        Toast toast =Toast.makeText(MainActivity.this, "Notification disabled ", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();

                    }
                } catch (Exception e) {
                    Log.i("Log", "Exception: " + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("Log", "error : " + error);
                error.printStackTrace();
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("shop_id", shopId);
                params.put("password", code);
                return params;
            }
        };
        queue.add(stringRequest);
    }

    /**
     * Sends the stored user_id with the given token. A "success" value reading "true" in any case,
     * whether a JSON boolean or string, shows the screen through showFragment(title). Any other
     * value shows an invalid-token toast and the Log_in fragment for that title and key. A network
     * error only shows a toast and leaves the current screen.
     */
    public void validateAccessToken(final String accesstoken, final String key, final String title) {
        String user_Id = preferences.getString("user_id", "");
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        String php_url = URLs.getBaseUrl() + URLs.VALIDATE_ACCESS_TOKEN;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, php_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Log", "Respoce: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                                  String res = jsonObject.getString("success");
                    if (res.equalsIgnoreCase("True")) {
                         showFragment(title);
                  } else {
                        Toast.makeText(MainActivity.this,R.string.invald_token,Toast.LENGTH_SHORT).show();
                        Fragment frag = openLogin(title, key, getString(R.string.login));
                        replaceFragment(frag,getString(R.string.login));

                    }
                    } catch (Exception e) {
                    Log.i("Log", "Exception: " + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("Log", "error : " + error);
                error.printStackTrace();
                Toast.makeText(MainActivity.this, "Could not reach the server", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", user_Id);
                params.put("accesstoken", accesstoken);
                return params;
            }
        };
        queue.add(stringRequest);
    }


    /**
     * Same token check as validateAccessToken, but success opens the submenu entry through
     * showSubmenu and failure opens the login screen with the entry's own key.
     */
    public void validateSubmenuAccessToken(final Food submenu_model, final String accesstoken) {
        String user_Id = preferences.getString("user_id", "");
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        String php_url = URLs.getBaseUrl() + URLs.VALIDATE_ACCESS_TOKEN;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, php_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Log", "Respoce: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String res = jsonObject.getString("success");
                    if (res.equalsIgnoreCase("True")) {
                        showSubmenu(submenu_model);
                    } else {
                        Toast.makeText(MainActivity.this,R.string.invald_token,Toast.LENGTH_SHORT).show();
                        Fragment frag = openLogin(getString(R.string.login), submenu_model.getKey(), getString(R.string.login));
                        replaceFragment(frag,getString(R.string.login));

                    }
                } catch (Exception e) {
                    Log.i("Log", "Exception: " + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("Log", "error : " + error);
                error.printStackTrace();
                Toast.makeText(MainActivity.this, "Could not reach the server", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", user_Id);
                params.put("accesstoken", accesstoken);
                return params;
            }
        };
        queue.add(stringRequest);
    }
    /**
     * unbindService throws IllegalArgumentException for a connection that was never bound, such as
     * the unbound manufacturer path of startBgService, so each unbind sits inside a try.
     * super.onDestroy runs after the outer catch whatever happens.
     */
    @Override
    protected void onDestroy() {
        try {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                        String manufacturer = Build.MANUFACTURER;
                        if (manufacturer.equalsIgnoreCase("xiaomi") || manufacturer.equalsIgnoreCase("oppo") || manufacturer.equalsIgnoreCase("vivo") || manufacturer.equalsIgnoreCase("Honor") || manufacturer.equalsIgnoreCase("huawei")) {
                    if (mConnections != null) {
                        unbindService(mConnections);
                    }
                } else {
                    try {
                        if (mConnections != null) {
                            unbindService(mConnections);
                        }

                        Log.e(TAG, "unbind service");
                    } catch (Exception ex) {
                        Log.e(TAG, "exe : " + ex.getMessage());
                    }
                }
            } else {
            try {
                if (mConnections != null) {
                    unbindService(mConnections);
                }
                Log.e(TAG, "unbind service");
            } catch (Exception ex) {
                Log.e(TAG, "exe : " + ex.getMessage());
            }
        }
            if(mConnectionsBluetooth != null) {
                unbindService(mConnectionsBluetooth);
            }
        } catch (Exception e) {
            Log.e(TAG, " OnDestroy ");
            e.printStackTrace();
        }
        super.onDestroy();
    }


    /**
     * On connect, the service is published through ShareIBeaconInfo, so stopBeaconService can reach
     * it later without holding this activity's binding.
     */
    public ServiceConnection mConnections = new ServiceConnection() {


        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            // The cast holds only for binders returned by BeaconServices, the one service bound
            // with this connection.
            BeaconServices.LocalBinder b = (BeaconServices.LocalBinder) binder;
            beaconServices = b.getService();
            if(beaconServices != null) {
                ShareIBeaconInfo.INSTANCE.setBeaconServices(beaconServices);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the local field is cleared; the instance published to ShareIBeaconInfo stays as
            // it was.
            beaconServices = null;
        }
    };
    /**
     * Bound only from startBGServiceForBluetooth, on Oreo and later; keeps backgroundBTService
     * pointing at the bound service until it disconnects.
     */
    public ServiceConnection mConnectionsBluetooth = new ServiceConnection() {


        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            Log.e("mConnectionsBluetooth()", "Service Connected");
            BackgroundBTService.LocalBinder b = (BackgroundBTService.LocalBinder) binder;
            backgroundBTService = b.getService();

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            backgroundBTService = null;
        }
    };


    /**
     * Runs the Estimote requirements wizard for this activity. Only the success callback saves
     * BeaconScanPermission as true in the "beacon" preferences and stores the credentials through
     * enableBeaconNotifications. Missing requirements and errors are only logged.
     */
    public void callRequirementsWizardFactory(final String appId, final String apptoken) {
        RequirementsWizardFactory
                .createEstimoteRequirementsWizard()
                .fulfillRequirements(this,
                        new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                // on requirements fulfilled
                                Log.d("app", "requirements fulfilled");
                                getSharedPreferences("beacon", MODE_PRIVATE).edit().putBoolean("BeaconScanPermission", true).apply();
                                enableBeaconNotifications(appId,apptoken);
                                return null;
                            }
                        },
                        new Function1<List<? extends Requirement>, Unit>() {
                            @Override
                            public Unit invoke(List<? extends Requirement> requirements) {
                                // on requirements missing
                                Log.e("app", "requirements missing: " + requirements);
                                return null;
                            }
                        },
                        new Function1<Throwable, Unit>() {
                            @Override
                            public Unit invoke(Throwable throwable) {
                                // on error
                                Log.e("app", "requirements error: " + throwable);
                                return null;
                            }
                        });
    }

    /**
     * A 1-minute interval is requested, but WorkManager raises any periodic interval below 15
     * minutes to 15, so MyWorker runs at most every 15 minutes.
     */
    private void doWorkManager() {
        Log.e(TAG," call doWorkManager");
        PeriodicWorkRequest
                request = new PeriodicWorkRequest.Builder(MyWorker.class, 1, TimeUnit.MINUTES)
                .build();
        // Unique, so each onCreate with beacons on keeps the work already enqueued.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("MyWorker", ExistingPeriodicWorkPolicy.KEEP, request);

    }

    /**
     * Finds BeaconServices by class name among running services; from Oreo, getRunningServices
     * lists only the caller's own services, which covers this one. Any exception counts as not
     * running.
     */
    public boolean isMyBgServiceRunning() {
        try {
            ActivityManager manager =
                    (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (BeaconServices.class.getName().equalsIgnoreCase(service.service.getClassName()) ) {
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Acts only on Oreo and later. It starts BackgroundBTService with startService when it is not
     * running, then binds in both branches so mConnectionsBluetooth fires. Below Oreo nothing is
     * started or bound.
     */
    public void startBGServiceForBluetooth() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isMyServiceRunningBluetooth()) {
                Log.e("startBGService()", "Go For create and binding service");
                final Intent serviceintent = new Intent(getBaseContext(), BackgroundBTService.class);
                startService(serviceintent);
                bindService(serviceintent, mConnectionsBluetooth, BIND_AUTO_CREATE);
            } else {
                bindService(new Intent(getBaseContext(), BackgroundBTService.class), mConnectionsBluetooth, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Same lookup as isMyBgServiceRunning, for BackgroundBTService; an exception counts as not
     * running.
     */
    public boolean isMyServiceRunningBluetooth() {
        try {
            ActivityManager manager =
                    (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (BackgroundBTService.class.getName().equalsIgnoreCase(service.service.getClassName()) ) {
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

}
