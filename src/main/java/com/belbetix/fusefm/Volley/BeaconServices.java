/*
 * Runs as a long-lived Android service that keeps beacon scanning going. onCreate registers itself
 * in ShareIBeaconInfo, may go foreground with a notification, arms a one-minute wake-up alarm,
 * starts a handler thread and a 10-second repeating timer, and starts scanning if Bluetooth is on.
 * Each timer tick calls startBeaconProcess. When the proximity scanning service is not running and
 * the app is not in the foreground, that method restarts proximity monitoring through
 * AppController with credentials saved in the Login preferences, or launches MainActivity if no
 * AppController exists. Scanning uses the shared NotificationsManager when
 * ShareNotificationManager has one and otherwise a private one. The service is sticky and also
 * reschedules itself when its task is removed.
 */
package com.belbetix.fusefm.Volley;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.belbetix.fusefm.MainActivity;
import com.belbetix.fusefm.blescanner.AlarmReceiver;
import com.belbetix.fusefm.blescanner.ShareNotificationManager;
import com.belbetix.fusefm.blescanner.ShareIBeaconInfo;
import com.belbetix.fusefm.estimote.NotificationsManager;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BeaconServices extends Service
{
    /**
     * Handed to binding clients by onBind. getService gives them the running service object
     * itself, so they call its public methods directly in the same process.
     */
    public  class LocalBinder extends Binder {
        public BeaconServices getService() {
            // Return this instance of LocalService so clients can call public methods
            return BeaconServices.this;
        }
    }

    BluetoothManager bluetoothManager;
    BluetoothAdapter btAdapter;
    /**
     * sharedNotificationsManager takes the shared instance, while notificationsManager holds the
     * one created here and is the only one stopped in onDestroy and stopForegroundService.
     */
    private NotificationsManager sharedNotificationsManager;
    /**
     * Set by startBeaconProcess from AppController.getInstance on each qualifying tick, and
     * exposed through getInstancia and setInstancia.
     */
    AppController instancia;
    NotificationsManager notificationsManager;
    BeaconServices beaconServices;
    public static final String ACTION_START_FOREGROUND_SERVICE = "com.belbetix.drumcreechurch.START_FOREGROUND_SERVICE";

    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;



    /**
     * The handler is built in onLooperPrepared, so the no-argument Handler binds to this thread's
     * looper. The field stays null until the started thread has prepared that looper.
     */
    private class MyHandlerThread extends HandlerThread
    {
        Handler handler;

        public MyHandlerThread(String name) {
            super(name);
        }

        @Override
        protected void onLooperPrepared() {
            handler = new Handler();
        }
    }


    private static final String TAG = BeaconServices.class.getSimpleName();

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Tick counter for the timer log. startTimer resets it to its argument, and each tick logs the
     * current value and then increments it.
     */
    private int counter = 0;
    /**
     * Milliseconds used both as the timer's initial delay and period and as the length of the wait
     * in sleepProcess.
     */
    private int TIME = 10000;

    boolean isBound = false;

    /**
     * Constructor for this class
     */
    public BeaconServices() {
        super();
    }

    private Context ctx;


    /**
     * Android creates services through the no-argument constructor, so this one only applies to
     * instances built directly. onCreate replaces ctx with the service itself in any case.
     */
    public BeaconServices(Context applicationContext)
    {
        super();
        ctx = applicationContext;
        Log.i(TAG, "BeaconServices class");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ctx = this;

        Log.e(TAG, " Beacon Service oncreate ");
        // Keeps the first registered instance: a later-created service does not overwrite an entry
        // that is already non-null.
        if(ShareIBeaconInfo.INSTANCE.getBeaconServices()==null)
        ShareIBeaconInfo.INSTANCE.setBeaconServices(this);

        bluetoothManager = ( BluetoothManager ) ctx.getSystemService( Context.BLUETOOTH_SERVICE );
        // getAdapter is null on devices without Bluetooth; the service then runs without scanning.
        btAdapter = bluetoothManager.getAdapter();

        String manufacturer = Build.MANUFACTURER;

        // Goes foreground on Android 8 and later. On older versions it does so only when the maker
        // is one of the five listed; otherwise it stays a background service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.e(TAG, "foreground service");
            startForegroundService();

    }else if(manufacturer.equalsIgnoreCase("xiaomi") || manufacturer.equalsIgnoreCase("oppo")
           || manufacturer.equalsIgnoreCase("vivo") || manufacturer.equalsIgnoreCase("Honor")
            || manufacturer.equalsIgnoreCase("huawei"))
        {
            startForegroundService();

        }
        // Alarm first, then the thread, then the timer. The timer's first tick after TIME ms can
        // reach sendMessage, which posts through the thread's handler.
        setAlarmForService();
        // The keep-alive timer and the thread whose handler sendMessage posts to.
        thread = new MyHandlerThread(TAG);
        thread.start();
        startTimer(0);
        if (btAdapter != null && btAdapter.isEnabled()) {
            startScanning();

        }
    }


    /**
     * Prefers the shared NotificationsManager from ShareNotificationManager and asks it to start
     * scanning. With none shared, each call replaces notificationsManager with a new instance
     * built on ctx and calls nothing further on it here.
     */
    public void startScanning(){
        /* Initialize our Estimote support */
        Log.e(TAG, "sharedNotificationsManager ==" + sharedNotificationsManager);
        if(ShareNotificationManager.INSTANCE.getNotificationManager()!=null){

            sharedNotificationsManager = ShareNotificationManager.INSTANCE.getNotificationManager();
        }

        if ( this.sharedNotificationsManager == null )
            notificationsManager = new NotificationsManager(ctx);
        else
            sharedNotificationsManager.startScanning();
    }

    /**
     * Returns only the privately created manager. It is null if scanning has only used the shared
     * one or has not started.
     */
    public NotificationsManager  getNotificationsManager(){
        return notificationsManager;
    }


    /**
     * Start the service in the foreground
     */
    public void startForegroundService() {

        //intent to open MainActivity when user click on the notification
        Intent intent = new Intent(ctx.getApplicationContext(), MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder ;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           // The later setSmallIcon call wins, so the system info icon is shown rather than the
           // app icon. The content intent set here is replaced below by the back-stack one.
           notificationBuilder = new NotificationCompat.Builder(ctx, "content_channel")
                    .setOnlyAlertOnce(false)
                    .setAutoCancel(true)
                    .setSmallIcon(getApplicationInfo().icon)
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle("Checking For Beacons ...")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent);
        }else {
            notificationBuilder = new NotificationCompat.Builder(ctx, "content_channel")
                    .setOnlyAlertOnce(false)
                    .setAutoCancel(true)
                    .setSmallIcon(getApplicationInfo().icon)
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle("Checking For Beacons ...").setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent);

        }

        //used to add notification channel if  android version >= android 8 and create design
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "content_channel";
            String channelName = "Channel Name";
            // The IMPORTANCE_HIGH channel is registered before startForeground, since on Android
            // 8+ a foreground notification must name an existing channel.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    channelName, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        // The stack builder object will contain an artificial back stack for the
        // started Activity.
        // This ensures that navigating backward from the Activity leads out of
        // your app to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);

        stackBuilder.addNextIntent(intent);

        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT

                );
        notificationBuilder.setContentIntent(resultPendingIntent);
        int notificationId = 567934;
        // Once promoted, the notification stays while the service is in the foreground;
        // stopForegroundService removes it with stopForeground(true).
        startForeground(notificationId, notificationBuilder.build());


    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A new binder for each bind, but every binder returns the same service object, so no
        // state lives on the binder.
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        ctx = this;

        setScanStartOnStartCommand();

        // START_STICKY asks the system to re-create the service after it is killed and call
        // onStartCommand again, possibly with a null intent, which this method never reads.
        return START_STICKY;
    }


    public void setScanStartOnStartCommand(){

        // Applies only up to API 24 and only for makers outside the five listed, the ones left in
        // the background by onCreate. There the scan is started again on every start command while
        // Bluetooth is on.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {

            String manufacturer = Build.MANUFACTURER;
            if (!(manufacturer.equalsIgnoreCase("xiaomi")
                    || manufacturer.equalsIgnoreCase("oppo")
                    || manufacturer.equalsIgnoreCase("vivo")
                    || manufacturer.equalsIgnoreCase("Honor")
                    || manufacturer.equalsIgnoreCase("huawei"))) {

                Log.e(TAG, "background service");
                if (btAdapter != null && btAdapter.isEnabled()) {
                    startScanning();

                }
            }

        }
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.e(TAG, " On Destroy " );
        if(notificationsManager!=null) {
            notificationsManager.unsubscribe();
            notificationsManager.stopScanning();
        }

        // Broadcasts the RestartSensor action after stopping the private manager, then cancels the
        // timer so no further tick is scheduled.
        sendBroadcast(new Intent("com.belbetix.drumcreechurch.RestartSensor"));

        stopTimerTask();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent){

        Intent myService = new Intent(getApplicationContext(),BeaconServices.class);
        // ELAPSED_REALTIME_WAKEUP counts from boot, so the restart fires 5000 ms later even if the
        // wall clock changes, waking the device if needed. The one-shot intent can be used once.
        PendingIntent restartServicePending = PendingIntent.getService(this, 1, myService, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5000, restartServicePending);

        super.onTaskRemoved(rootIntent);
    }

    /*
        Called periodically by the timer. Check for beacon in our area.
     */
    public void startBeaconProcess() {

        // There are three outcomes: the scanning service is present, the app is in the foreground,
        // or neither. Only the last reads credentials, and on Android 8+ every branch ends in
        // sendMessage.
        if(!isMyServiceRunning()) {
            if (!isAppOnForeground(this)) {
                String LOGIN_PREF_NAME = "Login";
                SharedPreferences loginPref = getSharedPreferences(LOGIN_PREF_NAME, Context.MODE_PRIVATE);
                String apiKey = loginPref.getString("beacon_appid", "");
                String token = loginPref.getString("beacon_apptoken", "");

                String beaconStatus = loginPref.getString("beacon_status", "");


                // Requires status "on" in any case, with both id and token non-empty. For example,
                // status "ON" with an empty token starts nothing, yet sendMessage still runs below
                // on Android 8+.
                if (beaconStatus.equalsIgnoreCase("on") && !apiKey.equals("") && !token.equals("")) {
                    instancia = AppController.getInstance();
                    if (instancia != null) {
                        instancia.startedProximityService(apiKey, token);
                        Log.i("service", "Beacon Services is trying to open the application");
                    } else {

                        // With no AppController yet, MainActivity is launched as a new task with
                        // STARTUP set to "true", since a service has no task of its own to launch
                        // into.
                        Intent dialogIntent = new Intent(this, MainActivity.class);
                        dialogIntent.putExtra("STARTUP", "true");
                        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(dialogIntent);
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    sendMessage();

                }
            } else {
                Log.i("service", "Application is on Foreground");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    sendMessage();

                }
            }
        }else
        {
            Log.i("service", "Beacon Scanning is running ");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sendMessage();

            }
        }
    }



    public AppController getInstancia() {
        return instancia;
    }
    public void setInstancia(AppController instancia) {
        this.instancia = instancia;
    }

    /**
     * In the background this blocks the calling thread for TIME ms first. It then posts to
     * thread.handler, which onCreate starts.
     */
    private void sendMessage()
    {
        // Runs on the Timer thread, and a Timer runs all its tasks on that one thread. The
        // background wait in sleepProcess therefore holds it for TIME ms and delays the next tick.
        try{
            if (isAppIsInBackground(this)){
                sleepProcess();
            }

            Message msg = thread.handler.obtainMessage();
            msg.arg1 = 0;
            thread.handler.sendMessage(msg);

        } catch (Exception e) {
            Log.e("service", "Beacon Services error: " + e.getMessage());
            sleepProcess();
            Message msg = thread.handler.obtainMessage();
            msg.arg1 = 0;
            thread.handler.sendMessage(msg);
        }

    }

    public void sleepProcess() {

        // Example: with TIME 10000 started at t, a wake-up at t+3000 loops and waits the remaining
        // 7000 ms; the loop ends only once the clock reaches t+10000.
        long futureTime =  TIME + System.currentTimeMillis();
        long curTime = System.currentTimeMillis();
        while (curTime < futureTime)
        {
            // wait needs this monitor held. Any exception, including an interrupt, is swallowed,
            // and the loop simply waits again.
            synchronized (this)
            {
                try {
                    wait(futureTime - System.currentTimeMillis());
                } catch (Exception e)
                {

                }
            }
            try {
                curTime = System.currentTimeMillis();
            } catch(Exception e)
            {

            }
        }
    }

    /**
     * Starts from true and clears it only on positive proof, so a null process list counts as
     * background.
     */
    private boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Above API 20, a foreground process whose package list holds this package means
        // foreground. Otherwise the top activity of the newest task is compared.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
        {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            if(runningProcesses != null)
            {
                for(ActivityManager.RunningAppProcessInfo processInfo : runningProcesses)
                {
                    if(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                    {
                        for(String activeProcess : processInfo.pkgList)
                        {
                            if(activeProcess.equals(context.getPackageName()))
                            {
                                isInBackground = false;
                            }
                        }
                    }
                }
            }
        }
        else
        {
            // getRunningTasks(1) returns at most one task, the most recent, and its top activity
            // decides the answer.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if(componentInfo.getPackageName().equals(context.getPackageName()))
            {
                isInBackground = false;

            }
        }

        return isInBackground;
    }

    public  void startTimer(int counter) {
        // Fixed rate means a tick delayed by sleepProcess is followed by prompt catch-up runs,
        // keeping the schedule anchored to the start time.
        this.counter = counter;
        //set a new Timer
        timer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask();

        //schedule the timer, after the first 10000ms the TimerTask will run every 10000ms
        timer.scheduleAtFixedRate(timerTask, TIME,TIME);
    }

    public void initializeTimerTask() {

        // The task keeps no state of its own. It logs the shared counter and calls
        // startBeaconProcess on the timer thread.
        timerTask = new TimerTask() {
            public void run() {

                Log.i("in timer", "in timer ++++ "+ (counter++));

                // Start checking for beacon on every timer tick.
                startBeaconProcess();

            }
        };
    }


    public void stopTimerTask() {
        // Nulled after cancel, so a repeated stop is a no-op; a tick already running is allowed to
        // finish.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }



    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }

        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Matches processName against the package name, so only the app's main process counts,
            // unlike isAppIsInBackground, which checks each process's package list.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same exact-name check as AppController.isMyServiceRunning, used to tell whether the
     * proximity scanning plugin's service is already running.
     */
    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.estimote.scanning_plugin.packet_provider.service.PacketProviderWrapperService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i(TAG, "onLowMemory()");
    }

    public void stopForegroundService() {
        Log.e(TAG,"Stop foreground service.");

        // Failures from the private manager are only logged, so the notification removal and alarm
        // cancel below still happen.
        try {
        if ( this.notificationsManager != null ){
            this.notificationsManager.unsubscribe();
            this.notificationsManager.stopScanning();
        } else
            Log.e(TAG, " scan device null ");
    }catch(Exception ex){
    Log.e(TAG, "exe : " + ex.getMessage());

}

        // Stop foreground service and remove the notification.
        stopForeground(true);
        // Both are set by setAlarmForService in onCreate; the check guards a stop that comes
        // before that has run.
        if ( alarmMgr != null && alarmIntent != null ) {
            Log.e(TAG, "--- Cancel alarms -------");
            alarmMgr.cancel(alarmIntent);
        }

        // Stop the foreground service.
        stopSelf();
    }


    private MyHandlerThread thread;

    private void setAlarmForService()
    {

        // Set the alarm here.
        alarmMgr = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ctx, AlarmReceiver.class);
        // Request code 0 and no flags; cancelling with this same PendingIntent in
        // stopForegroundService matches it.
        alarmIntent = PendingIntent.getBroadcast(ctx, 0, intent, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // An RTC alarm one minute ahead of the wall clock: set at 12:00:30, it fires at 12:01:30.
        calendar.add( Calendar.MINUTE,1);
        long alarmTime =  calendar.getTimeInMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e(TAG, "- - - setAlarmForService -- >=23 " );
            // Wakeup device to fire alarm even in Doze mode
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, alarmIntent);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.e(TAG, "- - - setAlarmForService -- >=19 " );

            // Since API 19, set is inexact, so setExact keeps the one-minute time on API 19 to 22.
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, alarmTime, alarmIntent);
        } else {
            Log.e(TAG, "- - - setAlarmForService -- < 19 " );

            alarmMgr.set(AlarmManager.RTC_WAKEUP, alarmTime, alarmIntent);
        }
    }
}
