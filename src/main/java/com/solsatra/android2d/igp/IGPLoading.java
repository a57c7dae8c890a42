/*
 * Loads the IGP resources in numbered steps on a background thread, then opens the next screen.
 * There are two paths, and they share static state. On the first, onCreate shows a progress
 * layout, picks a data file matching the screen size and starts run(). run() halts while paused,
 * posts progress to the UI after each step and finally starts IGPNew. On the second,
 * onInitIGPLoading makes the same choice from another activity and runs updateLoadingForGetFeed,
 * which ends in finishLoadingForGetFeed. Both paths step the same static loadStep from 0 to 13.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.igp.ui.ProgressUpdater;
import app.igp.ui.UserAgentInitializer;

import com.solsatra.android.GloftLBPH.GLUtils.LowProfileListener;
import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android.GloftLBPH.UtilsWrapper;
import com.solsatra.android2d.demounlocker.SMS;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class IGPLoading extends Activity implements Runnable
{
    // Screen and image information
    public static int screenHeight;
    public static int screenWidth;

    public ProgressBar progressBar = null;
    /**
     * Static so that onInitIGPLoading, onCreate and onDestroy all see the same loader; onCreate
     * starts a new run() thread only while this is null.
     */
    public static Thread loadingThread = null;

    // loading step
    public static int loadStep = 0;
    
    public static Activity currentActivity = null;
    /**
     * Set by onPause and cleared by onResume; run() does not advance while it is true.
     */
    public static boolean isPaused =false;

    /**
     * The activity that called onInitIGPLoading. On that path it supplies the assets, the
     * Initialize context and the startActivity call.
     */
    public static Activity initActivity = null;
    public Thread feedThread = null;
    /**
     * Set true by finishLoadingForGetFeed and reset to false by onInitIGPLoading.
     */
    public static boolean loadingFinished = false;

    // load data in a thread
    @Override
    public void run()
    {
        // Loops until step 13. While paused, the loop keeps spinning without running a step or
        // changing loadStep.
        while (loadStep != 13)
        {
            if (!IGPLoading.isPaused)
            {
                switch (loadStep)
                {
                case 0:
                    IGP.unloadResources();
                    IGP.Initialize(this, screenWidth, screenHeight);
                    break;
                case 1:
                    IGP.loadResources(-1);
                    break;
                case 2:
                    IGP.loadResources(0);
                    break;
                case 3:
                    IGP.loadResources(1);
                    break;
                case 4:
                    IGP.loadResources(2);
                    break;
                case 5:
                    IGP.loadResources(3);
                    break;
                case 6:
                    IGP.loadResources(4);
                    break;
                case 7:
                    IGP.loadResources(5);
                    break;
                case 8:
                    IGP.loadResources(6);
                    break;

                // Decrementing here cancels the increment below, so the loop repeats step 9 until
                // SMS.isParsingProfile() returns false.
                case 9: // waiting for SMS parsing
                	if(SMS.isParsingProfile())
                	{
                		loadStep--;
                	}
                    break;

                case 10:
                    IGP.loadResources(7);
                    break;

                case 11:
                    // The offline feed is loaded only when the default mix is in use; otherwise
                    // this step does nothing but still posts progress.
                    if (IGP.useDefaultMix)
                    {
                    	IGPDownloadOnlineMix.loadOfflineFeed();
                    }
                    break;
                    
                case 12:
                    IGP.loadResources(8);
                    break;
                }

                // Progress is posted to the UI thread after every pass, including each repeat of
                // step 9.
                runOnUiThread(new ProgressUpdater(this));
                loadStep++;
            }
        } // end while

        // Always true once the loop exits. The install-related extras of the launching intent are
        // forwarded to IGPNew, and this screen then closes.
        if (loadStep == 13)
        {
        	IGPLoading.isPaused = false;
            Intent intent = new Intent(IGPLoading.this, IGPNew.class);
            // These flags bring an IGPNew instance that is already in the task to the front
            // instead of stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
 
            intent.putExtra("isNeedInstallGame", getIntent().getExtras().getBoolean("isNeedInstallGame", false));
            intent.putExtra("newAPKPath", getIntent().getExtras().getString("newAPKPath", ""));
            intent.putExtra("apkName", getIntent().getExtras().getString("apkName", ""));
            
            startActivity(intent);
            finish();
        }
    }

    static public void finishLoadingForGetFeed()
    {
    	Intent intent = new Intent();
        // The target class is named by string under the package of UtilsWrapper.getActivity(),
        // while initActivity performs the launch, so onInitIGPLoading must have set initActivity
        // first.
        intent.setClassName(com.solsatra.android.GloftLBPH.UtilsWrapper.getActivity().getPackageName(), "com.solsatra.android2d.igp.IGP");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        initActivity.startActivity(intent);
        // Clearing loadingThread lets a later onCreate start its own run() thread.
        loadingThread = null;
        loadingFinished = true;
    }

    /**
     * Static entry used from another activity. It records the caller, the screen size and the IGP
     * settings, picks the data file, then loads on a new thread without showing this activity.
     */
    public static void onInitIGPLoading(Activity currActivity, int lang, boolean isPortrait, boolean hasWelcomePage)
    {
        initActivity = currActivity;

        loadingFinished = false;
        final DisplayMetrics metrics = currActivity.getResources().getDisplayMetrics();

        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        IGP.languageIndex = lang;
        IGP.isPortrait = isPortrait;
        IGP.welcomeMode = hasWelcomePage;
        if (IGP.isPortrait)
        {
        	// Resolutions are listed largest first. The matching loop below relies on that order,
        	// treating the previous entry as the bigger neighbour and the next entry as the
        	// smaller one.
        	IGP.resolutionList = new int[][]
            { { 480, 800 }, { 320, 480 }, { 240, 320 } };
        }
        else
        {
        	IGP.resolutionList  = new int[][]
            { { 800, 480 }, { 480, 320 }, { 320, 240 } };
        }

        // Test whether each data file exists. The resolution list must be sorted
        boolean fileExist = false;
        InputStream inputStream = null;
        AssetManager assetManager = initActivity.getAssets();

        IGP.resolutionAvailable = new boolean[IGP.resolutionList.length];

        for (int i = 0; i < IGP.resolutionList.length; i++)
        {
            // Availability is probed by opening the asset named dataIGP_<width>x<height>; any
            // exception marks it missing.
            String fileName = new StringBuilder("dataIGP_").append(IGP.resolutionList[i][0]).append("x").append(IGP.resolutionList[i][1]).toString();

            inputStream = null;
            try
            {
                inputStream = assetManager.open(fileName);
            }
            catch (Exception e)
            {
                inputStream = null;
            }

            if (inputStream != null)
            {
                fileExist = true;
            }
            else
            {
                fileExist = false;
            }

            IGP.resolutionAvailable[i] = fileExist;
        }

        boolean bigResolution = true;
        boolean smallResolution = true;

        int biggerDiffWidth = 0;
        int smallerDiffWidth = 0;
        int biggerDiffHeight = 0;
        int smallerDiffHeight = 0;

        for (int i = 0; i < IGP.resolutionList.length; i++)
        {
            if (IGP.resolutionAvailable[i])
            {
                // Each available resolution accepts screens within half the gap to its neighbours;
                // the largest entry has no upper limit and the smallest no lower limit. The diff
                // variables are reassigned whenever their flag is false, so values from earlier
                // iterations are never used. Landscape example: for 480x320, the gap to 800x480
                // gives +160/+80 and the gap to 320x240 gives -80/-40. A 540x360 screen therefore
                // falls inside 400..640 by 280..400 and is chosen.
                int bigWith = IGP.resolutionList[i][0];
                int bigHeight = IGP.resolutionList[i][1];

                // margin towards the next bigger resolution
                if (i - 1 < 0)
                {
                    bigResolution = true;
                }
                else
                {
                    bigResolution = false;
                    biggerDiffWidth = Math.abs((IGP.resolutionList[i - 1][0] - bigWith) / 2);
                    biggerDiffHeight = Math.abs((IGP.resolutionList[i - 1][1] - bigHeight) / 2);
                }

                // margin towards the next smaller resolution
                if (i + 1 >= IGP.resolutionList.length)
                {
                    smallResolution = true;
                }
                else
                {
                    smallResolution = false;
                    smallerDiffWidth = Math.abs((bigWith - IGP.resolutionList[i + 1][0]) / 2);
                    smallerDiffHeight = Math.abs((bigHeight - IGP.resolutionList[i + 1][1]) / 2);
                }

                // find suitable resolution by compare
                if (((screenWidth <= (bigWith + biggerDiffWidth)) || bigResolution) && ((screenWidth >= (bigWith - smallerDiffWidth)) || smallResolution)
                        && ((screenHeight <= (bigHeight + biggerDiffHeight)) || bigResolution)
                        && ((screenHeight >= (bigHeight - smallerDiffHeight)) || smallResolution))
                {
                    // The first available match wins. An 854x480 landscape screen matches 800x480,
                    // since the largest entry has no width cap and 854 >= 640 and 480 >= 400.
                    IGP.dataFileName = new StringBuilder("dataIGP_").append(IGP.resolutionList[i][0]).append("x").append(IGP.resolutionList[i][1]).toString();
                    break;
                }
            }
        }

        // When dataFileName equals the bare name dataIGP after the match loop, the first asset in
        // the asset root whose name starts with dataIGP is used instead. A listing error leaves
        // the name unchanged.
        if (IGP.dataFileName.equals("dataIGP"))
        {
            try
            {
                String[] assets = assetManager.list("");
                List<String> assetsFiles = null;
                assetsFiles = Arrays.asList(assets);

                if (assetsFiles != null)
                {
                    for (int i = 0; i < assetsFiles.size(); i++)
                    {
                        String string = assetsFiles.get(i);
                        if (string.startsWith("dataIGP"))
                        {
                            // found default data file
                            IGP.dataFileName = assetsFiles.get(i);
                            break;
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }

        loadStep = 0;
        // This thread runs updateLoadingForGetFeed, the static loader that needs no instance of
        // this activity.
        loadingThread = new Thread(new Runnable()
        {
            public void run()
            {
                updateLoadingForGetFeed();
            }
        });

        loadingThread.start();
    }

    /**
     * Runs the same steps as run() with three differences: it ignores isPaused, posts no progress,
     * and has no case for steps 10 and 11, so those steps only advance the counter. Step 9 still
     * waits for SMS parsing to finish.
     */
    public static void updateLoadingForGetFeed()
    {
        while (loadStep != 13)
        {
            switch (loadStep)
            {
            case 0:
            {
                IGP.unloadResources();
                IGP.Initialize(initActivity, screenWidth, screenHeight);
                
            }
                break;
            case 1:
                IGP.loadResources(-1);
                break;
            case 2:
                IGP.loadResources(0);
                break;
            case 3:
                IGP.loadResources(1);
                break;
            case 4:
                IGP.loadResources(2);
                break;
            case 5:
                IGP.loadResources(3);
                break;
            case 6:
                IGP.loadResources(4);
                break;
            case 7:
                IGP.loadResources(5);
                break;
            case 8:
                IGP.loadResources(6);
                break;

            case 9: // waiting for SMS parsing
            	if(SMS.isParsingProfile())
            	{
            		loadStep--;
            	}
                break;

            case 12:
                IGP.loadResources(8);
                break;
            }
            loadStep++;
        }

        if (loadStep == 13)
        {
            // Reached whenever the loop exits, since the loop ends only at step 13.
            finishLoadingForGetFeed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE blocks screenshots and keeps the window off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        isPaused = false;

        // When IGPUtils.IsForceStop() returns true, the activity closes before any layout or
        // loading starts.
        if (IGPUtils.IsForceStop())
        {
            finish();
            return;
        }

        setContentView(R.layout.wdigp_newloading);
        
        currentActivity = this;
        
        final DisplayMetrics metrics = getResources().getDisplayMetrics();

        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        progressBar = (ProgressBar) this.findViewById(R.id.wigp_process_mainloading);
        final TextView text_LoadingPercent = (TextView) this.findViewById(R.id.wigp_tv_loading);

        // In a bundle that is present, missing keys read as 0 and false, the Bundle defaults.
        if (this.getIntent().getExtras() != null)
        {
            IGP.languageIndex = getIntent().getExtras().getInt("language");
        }

        if (this.getIntent().getExtras() != null)
        {
            IGP.isPortrait = getIntent().getExtras().getBoolean("isPortrait");
        }

        if (this.getIntent().getExtras() != null)
        {
            IGP.welcomeMode = getIntent().getExtras().getBoolean("hasWelcomePage");
        }

        if (IGP.isPortrait)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else
        {
            // Either landscape direction is allowed here; onResume may narrow this further.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }

        if (IGP.isPortrait)
        {
        	// Same choice as in onInitIGPLoading, except that a match also records
        	// defaultResolution and there is no scan of the asset root when nothing matches.
        	IGP.resolutionList = new int[][]
            { { 480, 800 }, { 320, 480 }, { 240, 320 } };
        }
        else
        {
        	IGP.resolutionList  = new int[][]
            { { 800, 480 }, { 480, 320 }, { 320, 240 } };
        }

        // Test whether each data file exists. The resolution list must be sorted
        boolean fileExist = false;
        InputStream inputStream = null;
        AssetManager assetManager = getAssets();

        IGP.resolutionAvailable = new boolean[IGP.resolutionList.length];

        for (int i = 0; i < IGP.resolutionList.length; i++)
        {
            String fileName = new StringBuilder("dataIGP_").append(IGP.resolutionList[i][0]).append("x").append(IGP.resolutionList[i][1]).toString();            

            inputStream = null;
            try
            {
                inputStream = assetManager.open(fileName);
            }
            catch (Exception e)
            {
                inputStream = null;
            }

            if (inputStream != null)
            {
                fileExist = true;
            }
            else
            {
                fileExist = false;
            }

            IGP.resolutionAvailable[i] = fileExist;
        }

        boolean bigResolution = true;
        boolean smallResolution = true;

        int biggerDiffWidth = 0;
        int smallerDiffWidth = 0;
        int biggerDiffHeight = 0;
        int smallerDiffHeight = 0;

        for (int i = 0; i < IGP.resolutionList.length; i++)
        {
            if (IGP.resolutionAvailable[i])
            {
                int bigWith = IGP.resolutionList[i][0];
                int bigHeight = IGP.resolutionList[i][1];

                // margin towards the next bigger resolution
                if (i - 1 < 0)
                {
                    bigResolution = true;
                }
                else
                {
                    bigResolution = false;
                    biggerDiffWidth = Math.abs((IGP.resolutionList[i - 1][0] - bigWith) / 2);
                    biggerDiffHeight = Math.abs((IGP.resolutionList[i - 1][1] - bigHeight) / 2);
                }

                // margin towards the next smaller resolution
                if (i + 1 >= IGP.resolutionList.length)
                {
                    smallResolution = true;
                }
                else
                {
                    smallResolution = false;
                    smallerDiffWidth = Math.abs((bigWith - IGP.resolutionList[i + 1][0]) / 2);
                    smallerDiffHeight = Math.abs((bigHeight - IGP.resolutionList[i + 1][1]) / 2);
                }

                // find suitable resolution by compare
                if (((screenWidth <= (bigWith + biggerDiffWidth)) || bigResolution) && ((screenWidth >= (bigWith - smallerDiffWidth)) || smallResolution)
                        && ((screenHeight <= (bigHeight + biggerDiffHeight)) || bigResolution) && ((screenHeight >= (bigHeight - smallerDiffHeight)) || smallResolution))
                {
                    IGP.defaultResolution = IGP.resolutionList[i][0] + "x" + IGP.resolutionList[i][1];
                    IGP.dataFileName = new StringBuilder("dataIGP_").append(IGP.defaultResolution).toString();
                    break;
                }
            }
        }

        loadStep = 0;
        // If a loader from onInitIGPLoading or an earlier instance still holds loadingThread, no
        // second run() thread starts, although loadStep has just been reset to 0.
        if (loadingThread == null)
        {
            loadingThread = new Thread(this);
            loadingThread.start();
        }

        startWorkerThread();
    }// onCreate

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Interrupting only signals the threads. Clearing the static loadingThread lets the next
        // onCreate start a fresh loader.
        if (feedThread != null)
        {
            feedThread.interrupt();
        }
        if (loadingThread != null)
        {
            loadingThread.interrupt();
        }

        feedThread = null;
        loadingThread = null;
        // Clearing currentActivity stops the static field from keeping this destroyed activity.
        currentActivity = null;
    }

    // handle back key event
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
        // The back key release is consumed, so it does not reach Activity's own handling during
        // loading.
        case KeyEvent.KEYCODE_BACK:
        {
            return true; // consume
        }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Keeps run() from moving to the next step until onResume clears the flag.
        IGPLoading.isPaused = true;
    }

    @Override
    public void onResume()
    {
        // lock screen orientation
        if (!(IGP.isPortrait))
        {
            // Landscape only. With auto-rotate off, the orientation is fixed: reverse landscape
            // when UtilsWrapper.GetOrientation() returns 3, normal landscape otherwise. With
            // auto-rotate on, either landscape direction is allowed.
            if (Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0)
            {
                getWindowManager().getDefaultDisplay().getRotation();
                if(UtilsWrapper.GetOrientation() == 3)
                	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                else
                	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            else
            {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
            }
        }

        super.onResume();
        // Cleared after super.onResume, so run() continues from the step where it halted.
        IGPLoading.isPaused = false;
        
        LowProfileListener.ActivateImmersiveMode(this);
    }

    public void startWorkerThread()
    {
        // The Thread serves only as a Runnable. runOnUiThread runs its run method, and so the
        // UserAgentInitializer, on the UI thread without starting a new thread.
        feedThread = new Thread(new UserAgentInitializer(this));
        runOnUiThread(feedThread);
    }
}
