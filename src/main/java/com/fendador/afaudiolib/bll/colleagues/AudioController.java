/*
 * Drives one process-wide audio engine that is either a Sapa session or a native session, and
 * tracks which one is live. init() must store a Context before get() lazily builds the instance,
 * which sets up the Wi-Fi, native and Sapa controllers and a Handler. startAudio takes audio
 * focus, tries Sapa unless native is forced, falls back to native and starts a 50 ms poll that
 * turns engine state into AudioStateEvents on the bus. Discovery JSON arrives through
 * onDiscoveryFinished, which rebuilds the ChannelController that setChannel uses to map channels
 * onto APBs. Volume, channel and buffer calls go to whichever engine isSapaSession selects.
 */
package com.fendador.afaudiolib.bll.colleagues;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.fendador.afaudiolib.bll.app.ApplicationBase;
import com.fendador.afaudiolib.bll.colleagues.base.ControllerBase;
import com.fendador.afaudiolib.bll.event.AudioFocusEvent;
import com.fendador.afaudiolib.bll.event.AudioPreferenceChangeEvent;
import com.fendador.afaudiolib.bll.event.AudioStateEvent;
import com.fendador.afaudiolib.bll.event.AudioTypeEvent;
import com.fendador.afaudiolib.bll.event.ChannelSelectedEvent;
import com.fendador.afaudiolib.bll.event.EventBus;
import com.fendador.afaudiolib.bll.event.VolumeChangeEvent;
import com.fendador.afaudiolib.bll.event.WifiStatusEvent;
import com.fendador.afaudiolib.bll.helpers.LG;
import com.fendador.afaudiolib.bll.helpers.PREFS;
import com.fendador.afaudiolib.dal.Apb;
import com.squareup.otto.Bus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Focus, Wi-Fi and discovery callbacks all update the same shared flags, so this one object is the
 * listener for all three sources.
 */
public class AudioController extends ControllerBase implements AudioManager.OnAudioFocusChangeListener,
                                                               WifiController.OnWifiStatusChangeListener,
                                                               NativeController.OnDiscoveryFinishedListener
{
    public static final String TAG = AudioController.class.getSimpleName();
    /**
     * Built on first get() and reused afterwards.
     */
    protected static AudioController mInstance;
    /**
     * Assigned in the constructor; every event this class raises goes through this bus.
     */
    protected static Bus mEventBus;
    /**
     * Holds whatever Context init() received; setVolumeControlStream only acts on it when it is an
     * Activity.
     */
    protected static Context mMainActivity;
    /**
     * Counts startAudio calls; the value is written to the verbose log.
     */
    protected static AtomicInteger mAudioStartCount     = new AtomicInteger(0);
    /**
     * Incremented on each pause attempt, including native pauses that then throw.
     */
    protected static AtomicInteger mAudioPauseCount     = new AtomicInteger(0);
    protected static AtomicInteger mAudioResumeCount    = new AtomicInteger(0);
    /**
     * Largest APB count seen so far; a channel-received event is posted only when a discovery
     * reports more APBs than this.
     */
    protected static AtomicInteger mDiscoveredApbCount  = new AtomicInteger(0);
    /**
     * Shared volume memory: seeded from the stream at init, stepped by volume keys, replaced by
     * getLastUserVolume and saved by muteAudio so unmuteAudio can restore it.
     */
    protected static int mLastVolume;
    /**
     * Last channel accepted by setChannel; restartAudio re-posts it in a ChannelSelectedEvent.
     */
    protected int mCurrentChannel = 0;
    /**
     * Lets onWifiStatusChange restart audio only on a change from disconnected to connected, and
     * gates marking the APB as connected.
     */
    protected boolean mWiFiConnected;
    protected volatile boolean mIsDiscovering;
    /**
     * Set the first time the discovering state is seen while not connected, so the discovering
     * event is posted once rather than on every poll.
     */
    protected volatile boolean mDiscoEventTriggered;
    protected volatile boolean mIsConnectedToApb;
    protected volatile boolean mIsAudioRunning;
    /**
     * Chooses the engine that routing methods such as getAudioMode, setChannel and setBufferedMs
     * talk to.
     */
    protected boolean mIsSapaSession;
    /**
     * Set by forceNativeAudio; makes startAudio and startSapaAudio skip the Sapa attempt.
     */
    protected volatile boolean mForceNative;
    protected AudioManager           mAudioManager;
    protected WifiController         mWifiController;
    protected SapaController         mSapaController;
    protected ChannelController      mChannelController;
    protected boolean                mIsExpressDevice;
    /**
     * Created without a Looper argument, so it runs posted work on the looper of the thread that
     * built this controller; the poll and most event posts run there.
     */
    protected Handler                mUiHandler;
    protected int                    mMaxVolume;
    protected SeekBar                mVolumeSlider;
    protected Context                mContext;
    /**
     * Reset to the starting retry count on each fresh startAudio.
     */
    protected int                    mSerialRetries = DISCOVERY_SERIAL_RETRIES;
    protected NativeController       mNativeController;
    /**
     * Once true, later discovery callbacks no longer post the timeout event.
     */
    protected volatile boolean       mChannelReceivedEventTriggered;
    /**
     * True once discovery JSON has produced channels; stops the poll from feeding Sapa's
     * discovered list in again.
     */
    protected volatile boolean mApbsProcessed;

    /**
     * Private so that get() is the only way to construct; the whole audio subsystem is brought up
     * here.
     */
    private AudioController(Context context)
    {
        mMainActivity = context;
        mEventBus = EventBus.get();
        initAudioSubsystem();
    }

    /**
     * Only stores the context and builds nothing; it must run before the first get().
     */
    public static synchronized void init(Context cntx)
    {
        mMainActivity = cntx;
    }

    /**
     * Synchronized so two threads calling get() at once cannot build two controllers.
     */
    public static synchronized AudioController get() throws IllegalStateException
    {
        if(mMainActivity == null)
        {
            throw new IllegalStateException("Must call AudioController.init() before calling get().");
        }

        if(mInstance == null)
        {
            mInstance = new AudioController(mMainActivity);
        }

        return mInstance;
    }

    /**
     * Wi-Fi disabled pauses audio; enabled but not connected only clears the flag without pausing.
     * A connected event restarts audio only if the previous state was disconnected, so repeated
     * connected events do not restart it.
     */
    @Override
    public void onWifiStatusChange(WifiStatusEvent event)
    {
        if(event.enabled)
        {
            if(event.connected)
            {
                if(!mWiFiConnected)
                {
                    restartAudio();
                }
                mWiFiConnected = true;
            }
            else
            {
                mWiFiConnected = false;
            }
        }
        else
        {
            mWiFiConnected = false;
            pauseAudio();
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange)
    {
        // Every focus change is forwarded to the bus.
        mEventBus.post(new AudioFocusEvent(focusChange));
    }

    /**
     * Shows the discovered APB list once channels exist, otherwise the default object text.
     */
    @Override public String toString()
    {
        if(mChannelController != null && mChannelController.hasChannels())
        {
            return Arrays.toString(mChannelController.getApbs());
        }
        else
        {
            return super.toString();
        }
    }

    /**
     * Accepts only non-empty JSON containing the substring "UTC". Example: the first call with 2
     * APBs finds count 0 < 2, stores 2, marks audio as playing and posts the channel-received
     * event; a later call with the same 2 APBs posts nothing. Until one call succeeds, every call
     * posts STATE_TIMEOUT so listeners can react to finding no devices.
     */
    @Override
    public void onDiscoveryFinished(String apbJsonArray)
    {
        if(apbJsonArray != null && !apbJsonArray.isEmpty()
                                && apbJsonArray.contains("UTC"))
        {
            final boolean jsonParsed = processApbJson(apbJsonArray);

            mApbsProcessed = jsonParsed
                             && (mChannelController != null
                             && mChannelController.hasChannels());

            if(mApbsProcessed)
            {
                //check if new apb is discovered
                final int currentCount = mDiscoveredApbCount.get();
                final int apbCount = mChannelController.getApbCount();
                if(currentCount < apbCount)
                {
                    mDiscoveredApbCount.set(apbCount);

                    setIsAudioPlaying(true);

                    // The bus post is handed to the handler so it runs on the handler's thread,
                    // not on the thread that delivered discovery.
                    mUiHandler.post(new Runnable()
                    {
                        @Override public void run()
                        {
                            mEventBus.post(mChannelController.getChannelReceivedEvent(getApbAudioMode()));
                        }
                    });
                    mChannelReceivedEventTriggered = true;
                }
            }
        }
        //No devices found...
        // - trigger event so fragments can act properly
        if(!mChannelReceivedEventTriggered)
        {
            mUiHandler.post(new Runnable()
            {
                @Override public void run()
                {
                    mEventBus.post(new AudioStateEvent(STATE_TIMEOUT));
                }
            });
        }
    }
    /**
     * Re-posts itself every 50 ms, so the state poll keeps running until onDestroy or
     * forceNativeAudio removes it.
     */
    private Runnable mWaioStateCheck = new Runnable()
    {
        @Override public void run()
        {
            updateConnectedState();
            mUiHandler.postDelayed(this, 50);
        }
    };

    /**
     * Falls back to the application context when init() stored none.
     */
    protected void initAudioSubsystem()
    {
        initAudioSubsystem(mMainActivity != null ? mMainActivity
                : ApplicationBase.getAppContext());
    }
    protected void initAudioSubsystem(Context context)
    {
        // mContext must be set before getAudioManager is used, because the manager is fetched
        // lazily from it; the sample rate and buffer size handed to NativeController also come
        // from that manager.
        mContext = context;
        mUiHandler = new Handler();
        // Seeding mWiFiConnected from the current state means a first connected event while
        // already connected does not trigger a restart.
        mWifiController = WifiController.get().setStatusChangedListener(this);
        mWiFiConnected = mWifiController.isWifiConnected();
        mWifiController.obtainWifiLock();
        if(getAudioManager() != null)
        {
            setVolumeLevels();
        }
        else
        {
            LG.Error(TAG, "FAILURE TO GET AUDIO MANAGER!");
        }
        // The native engine gets the device's output rate and frames per buffer, and this object
        // as its discovery listener.
        mNativeController = NativeController.get(getSampleRate(), getBufferSize(), this);
        mSapaController = SapaController.get(mMainActivity);

        if(mMainActivity != null)
        {
            setVolumeControlStream(mMainActivity);
        }

            //setup prefs
        if(mContext != null)
        {
            // The listener is a field initialized before the constructor body runs, so it is
            // non-null here. Keeping it in a field of this long-lived object keeps it reachable,
            // since SharedPreferences holds listeners weakly.
            PreferenceManager.getDefaultSharedPreferences(mContext)
                    .registerOnSharedPreferenceChangeListener(mSharedPrefChangedListener);
        }
    }
    /**
     * Reacts only to the buffer-size key, whose value is stored as a string. Example: "120" calls
     * setBufferedMs(120) and posts AudioPreferenceChangeEvent; "0" or a negative value changes
     * nothing; "abc" is caught and only printed.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mSharedPrefChangedListener = new SharedPreferences.OnSharedPreferenceChangeListener()
    {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key)
        {
            if(key.equals(PREF_BUFFER_SIZE_MS))
            {
                int currentBuffer = getBufferedMs();
                String newValue = sharedPreferences.getString(key, String.valueOf(PREF_BUFFER_SIZE_MS_DEFAULT));
                try
                {
                    int newBufferValue = Integer.valueOf(newValue);
                    LG.Info(TAG, "Setting buffer to: %d, previous: %d", newBufferValue, currentBuffer);
                    if(newBufferValue > 0)
                    {
                        setBufferedMs(newBufferValue);
                        mUiHandler.post(new Runnable()
                        {
                            @Override public void run()
                            {
                                mEventBus.post(new AudioPreferenceChangeEvent(key));
                            }
                        });
                    }
                }
                catch(NumberFormatException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    };

    /**
     * The maximum bounds setVolume and the volume keys; mMaxVolume stays 0 when no AudioManager is
     * available.
     */
    protected void setVolumeLevels()
    {
        if(getAudioManager() != null)
        {
            mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            mLastVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * The property comes back as a string; if it is null or not numeric, parseInt throws, the
     * exception is caught, and NATIVE_DEFAULT_SAMPLE_RATE is returned. Example: "48000" yields
     * 48000. Below API 17 the default round-trips through a string unchanged.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1) protected int getDefaultSampleRate()
    {
        int rt = NATIVE_DEFAULT_SAMPLE_RATE;
        String rate = null;
        if(getAudioManager() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            rate = mAudioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        }
        else
        {
            rate = String.valueOf(rt);
        }
        try
        {
            rt = Integer.parseInt(rate);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return rt;
    }
    /**
     * Same pattern for frames per buffer: a missing or unparsable property leaves
     * NATIVE_DEFAULT_BUFFER_SIZE.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1) protected int getDefaultBufferSize()
    {
        int sz = NATIVE_DEFAULT_BUFFER_SIZE;
        String size = null;
        if(getAudioManager() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            size = mAudioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        }
        else
        {
            size = String.valueOf(sz);
        }
        try
        {
            sz = Integer.parseInt(size);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return sz;
    }


    /**
     * Stops the poll, pauses if audio is running, then destroys only the engine of the current
     * session and clears the session flag. abandonAudioFocus drops the cached AudioManager; later
     * calls fetch it again through getAudioManager.
     */
    public void onDestroy()
    {
        abandonAudioFocus();
        mUiHandler.removeCallbacks(mWaioStateCheck);
        if(mIsAudioRunning)
        {
            pauseAudio();
        }
        if(mWifiController != null)
        {
            mWifiController.onDestroy();
        }
        if(!mIsSapaSession)
        {
            mNativeController.onDestroy();
        }
        else
        {
            mSapaController.onDestroy();
        }
        mIsSapaSession = false;
    }

    /**
     * Steps the remembered volume by one and clamps it to [0, mMaxVolume]. Example: max 15 at 15
     * stays 15 on up; 0 stays 0 on down. The result is written into currentVolume for the caller
     * even for other keys, but only the two volume keys return true.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event, AtomicInteger currentVolume)
    {
        boolean handled = false;
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            mLastVolume = mLastVolume + 1 <= mMaxVolume
                    ? mLastVolume + 1 : mMaxVolume;
            setVolume(mLastVolume);
            handled = true;
        }
        else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            mLastVolume = mLastVolume - 1 > 0
                    ? mLastVolume - 1 : 0;
            setVolume(mLastVolume);
            handled = true;
        }

        if(currentVolume != null)
        {
            currentVolume.set(mLastVolume);
        }
        return handled;
    }

    /**
     * Posts the "native" type event but does not set the running flag; that is set later when
     * onDiscoveryFinished gets APBs. A failure is logged and swallowed, leaving the session
     * unchanged.
     */
    public synchronized void startNativeAudioSession()
    {
        try
        {
            long rate = getSampleRate();
            long bufsize = getBufferSize();

            mNativeController.startNativeAudio(rate, bufsize);
            mIsSapaSession = false;
            mEventBus.post(new AudioTypeEvent("native"));
        }
        catch(Exception ex)
        {
            if(ex != null)
            {
                ex.printStackTrace();
            }
            LG.Error(TAG, "FAILED TO START NATIVE AUDIO!!!!", ex);
        }
    }

    /**
     * Only negates the session flag; unlike isSapaSession it does not check whether Sapa is
     * enabled.
     */
    public boolean isNativeAudioSession()
    {
        return !mIsSapaSession;
    }

    /**
     * Order matters: the poll stops and Sapa is destroyed first, then the running flag is cleared
     * so startAudio's not-running check passes, and mForceNative makes that start skip Sapa.
     */
    public void forceNativeAudio()
    {
        mIsSapaSession = false;
        mForceNative = true;

        mUiHandler.removeCallbacks(mWaioStateCheck);
        if(mSapaController != null)
        {
            mSapaController.onDestroy();
        }
        setIsAudioPlaying(false);
        startAudio();
    }

    public boolean isSapaEnabled()
    {
        return mSapaController != null
                ? mSapaController.isSapaEnabled()
                : false;
    }
    /**
     * Both conditions are needed, so a Sapa flag left set while Sapa is disabled still routes
     * calls to native.
     */
    public boolean isSapaSession()
    {
        return isSapaEnabled() && mIsSapaSession;
    }

    /**
     * Clears the running flag first, so a forced-native call returns false with audio marked
     * stopped. On success the session becomes Sapa and a "sapa" type event is posted; on failure
     * mIsSapaSession is left as it was.
     */
    protected synchronized boolean startSapaAudio()
    {
        setIsAudioPlaying(false);
        if(!mForceNative)
        {
            setIsAudioPlaying(mSapaController.startSapaAudio());
        }
        if(mIsAudioRunning)
        {
            mIsSapaSession = true;
            mEventBus.post(new AudioTypeEvent("sapa"));
        }
        return mIsAudioRunning;
    }

    /**
     * Sends the stream maximum along with the level; setVolume calls this whatever the session
     * type.
     */
    protected void setSapaVolume(int vol)
    {
        mSapaController.setSapaVolume(vol, mMaxVolume);
    }

    public boolean isExpressDevice()
    {
        return mIsExpressDevice;
    }

    public void setIsExpressDevice(boolean isExpressDevice)
    {
        mIsExpressDevice = isExpressDevice;
    }


    /**
     * Reads the discovered list from the engine selected by isSapaSession.
     */
    public String getDiscoveredApbs()
    {
        String apbIps = null;
        if(!isSapaSession())
        {
            apbIps = mNativeController.getDiscoveredApbs();
        }
        else
        {
            apbIps = mSapaController.getDiscoveredApbs();
        }
        return apbIps;
    }

    /**
     * Null unless a Sapa session is active.
     */
    public String getSapaDiscoveredIps()
    {
        String ipAddrs = null;
        if(isSapaSession() && mSapaController != null)
        {
            ipAddrs = mSapaController.getDiscoveredIps();
        }
        return ipAddrs;
    }

    public int getAudioMode()
    {
        int mode = 0;
        if(isSapaSession())
        {
            mode = mSapaController.getAudioMode();
        }
        else
        {
            mode = mNativeController.getAudioMode();
        }
        return mode;
    }

    public String getSerialNumber()
    {
        String serial = "Unknown";
        if(isSapaSession())
        {
            serial = mSapaController.getConnectedApbSerial();
        }
        else
        {
            serial = mNativeController.getConnectedApbSerial();
        }
        return serial;
    }

    public String getDeviceIp()
    {
        String ip = "Unknown";
        if(isSapaSession())
        {
            ip = mSapaController.getConnectedApbIp();
        }
        else
        {
            ip = mNativeController.getConnectedApbIp();
        }
        return ip;
    }

    /**
     * Negative engine status values are clamped to 0, and 0 is also returned when neither
     * controller exists.
     */
    private int getWAIOState()
    {
        int state = 0;
        if(isSapaSession() && mSapaController != null)
        {
            state = mSapaController.getAudioStatus();
        }
        else if(mNativeController != null)
        {
            state = mNativeController.getAudioStatus();
        }

        if(state < 0)
        {
            state = 0;
        }
        return state;
    }

    /**
     * Run on each 50 ms tick. Discovering posts its event once; any other state is posted every
     * tick, and a playing state with Wi-Fi up marks the APB as connected. Returns -1 only when
     * reading the state throws AndroidRuntimeException.
     */
    private int updateConnectedState()
    {
        int state = -1;
        try
        {
            state = getWAIOState();
            if(state == STATE_DISCOVERING)
            {
                mIsDiscovering = true;
                if(!mIsConnectedToApb && !mDiscoEventTriggered)
                {
                    mDiscoEventTriggered = true;
                    mEventBus.post(new AudioStateEvent(STATE_DISCOVERING));
                }
            }
            else
            {
                if(mWiFiConnected && STATE_PLAYING == state)
                {
                    mIsConnectedToApb = true;
                    mIsDiscovering = false;
                }
                // A playing Sapa session hands its discovered list on, as the native engine's
                // callback does.
                if(STATE_PLAYING == state && isSapaSession() && !mApbsProcessed)
                {
                    onDiscoveryFinished(mSapaController.getDiscoveredApbs());
                }

                mEventBus.post(new AudioStateEvent(state));
            }
        }
        catch(AndroidRuntimeException e)
        {
            //Catch runtime exceptions instead of crashing
            LG.Error(TAG, "ARE exception: ", e);
        }
        return state;
    }

    /**
     * Lazily fetched and cached; null when there is no context, and cleared again by
     * abandonAudioFocus.
     */
    public AudioManager getAudioManager()
    {
        if(mAudioManager == null && mContext != null)
        {
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }
        return mAudioManager;
    }

    /**
     * Does nothing but count if audio is already running or focus is refused. Otherwise Sapa is
     * tried unless native is forced, native is used when Sapa did not start, and the poll begins.
     * After a native start the running flag is still false, so the saved volume is applied only
     * after a Sapa start or on a later call.
     */
    public synchronized AudioController startAudio()
    {
        int startCount = mAudioStartCount.incrementAndGet();
        LG.Verbose(TAG, "START COUNT: %d", startCount);
        if(!mIsAudioRunning && requestAudioFocus())
        {
            mSerialRetries = DISCOVERY_SERIAL_RETRIES;
            if(!mForceNative)
            {
                startSapaAudio();
            }
            if(!mIsAudioRunning)
            {
                startNativeAudioSession();
            }

            mUiHandler.postDelayed(mWaioStateCheck, 50);
        }

        //only restore the volume once audio is running
        if (mIsAudioRunning) setVolume(mLastVolume);
        return this;
    }

    /**
     * startSapaAudio returns false when native is forced, which sends control to the native resume
     * path. Both paths re-post the current channel so listeners can show it again.
     */
    public synchronized AudioController restartAudio()
    {
        if(requestAudioFocus())
        {
            if(!startSapaAudio())
            {
                try
                {
                    mNativeController.resumeNativeAudio();
                    mAudioResumeCount.incrementAndGet();
                    setIsAudioPlaying(true);
                    mEventBus.post(new ChannelSelectedEvent(mCurrentChannel));
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    setIsAudioPlaying(false);
                    LG.Error(TAG, "FAILED TO RESTART NATIVE AUDIO: ", e);
                }
            }
            else
            {
                mAudioResumeCount.incrementAndGet();
                mEventBus.post(new ChannelSelectedEvent(mCurrentChannel));
                mIsSapaSession = true;
            }
        }
        return this;
    }

    /**
     * Pauses the engine of the current session, then marks audio stopped and releases focus even
     * when the native pause throws.
     */
    public synchronized AudioController pauseAudio()
    {
        if(isSapaSession())
        {
            mSapaController.pauseSapaAudio();
            mAudioPauseCount.incrementAndGet();
        }
        else if(mNativeController != null)
        {
            try
            {
                mAudioPauseCount.incrementAndGet();
                Log.d(TAG, "at nativeAudioPause()");
                mNativeController.pauseNativeAudio();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                Log.e(TAG, "at nativeAudioPause failed:\n=====+++++++++++++++++++++", ex);
            }
        }
        setIsAudioPlaying(false);
        abandonAudioFocus();
        return this;
    }

    /**
     * Slider range is the stream maximum and its start position is the saved preference, which
     * also overwrites mLastVolume. Only user-made changes call setVolume; setVolume's own
     * setProgress arrives with fromUser false, which keeps the two from looping.
     */
    public AudioController setVolumeControl(SeekBar volumeSlider)
    {
        if(volumeSlider != null)
        {
            if(mVolumeSlider != null)
            {
                mVolumeSlider = null;
            }
            mVolumeSlider = volumeSlider;
            mVolumeSlider.setMax(mMaxVolume);
            mVolumeSlider.setProgress(getLastUserVolume());
            mVolumeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    if (fromUser)
                    {
                        AudioController.this.setVolume(progress);

                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Reports the volume the system actually has after the change.
                                mEventBus.post(new VolumeChangeEvent(getSystemVolume()));
                            }
                        });
                    }
                }
            });
        }
        return this;
    }

    public boolean hasAudioStream()
    {
        return mIsAudioRunning;
    }

    public boolean isMuted() {
        // getSystemVolume returns -1 without an AudioManager, so that case does not count as
        // muted.
        return (getSystemVolume() == 0);
    }

    /**
     * mLastVolume keeps the pre-mute level, but setVolume(0) saves 0 to the preference. A
     * getLastUserVolume call before unmuteAudio would reload 0 and lose that level.
     */
    public AudioController muteAudio() {
        mLastVolume = getSystemVolume();
        setVolume(0);
        return this;
    }

    public AudioController unmuteAudio() {
        setVolume(mLastVolume);
        return this;
    }

    public boolean isAudioSourceConnected()
    {
        return mIsConnectedToApb;
    }

    public boolean isAudioPlaying()
    {
        return mIsAudioRunning;
    }

    /**
     * Synchronized setter for the volatile running flag, shared with the poll and discovery
     * callbacks.
     */
    protected synchronized void setIsAudioPlaying(boolean value)
    {
        mIsAudioRunning = value;
    }

    /**
     * Any result other than AUDIOFOCUS_REQUEST_GRANTED counts as refused.
     */
    public boolean requestAudioFocus()
    {
        boolean result = false;
        if(getAudioManager() != null)
        {
            // Passes this object as the listener, so later focus changes reach onAudioFocusChange.
            result = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
        return result;
    }

    /**
     * Drops the cached manager after releasing focus; the next call fetches a fresh one.
     */
    public boolean abandonAudioFocus()
    {
        boolean result = false;
        if(getAudioManager() != null)
        {
            result = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(this);
            mAudioManager = null;
        }
        return result;
    }

    /**
     * Accepts only 0..mMaxVolume inclusive. Example: with max 15, 20 is logged and rejected with
     * nothing saved. An accepted value sets the music stream with no flags, persists it, forwards
     * it to Sapa and moves the slider.
     */
    public boolean setVolume(int vol)
    {
        boolean set = false;
        if(getAudioManager() != null && vol <= mMaxVolume && vol >= 0)
        {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    vol, 0);

            // remember the user's volume
            PREFS.putInt(PREF_LAST_VOLUME, vol);
            setSapaVolume(vol);

            if(mVolumeSlider != null)
            {
                mVolumeSlider.setProgress(vol);
            }
            set = true;
        }
        else
        {
            LG.Warn(TAG, "FAILED TO SET VOLUME: %d", vol);
        }
        return set;
    }

    /**
     * Returns 50 when no volume has been saved; a slider given a larger value is clamped to its
     * maximum.
     */
    public int getLastUserVolume()
    {
        mLastVolume =  PREFS.getInt(PREF_LAST_VOLUME, 50);
        return mLastVolume;
    }

    /**
     * The cast truncates toward zero, so 7.9 becomes 7.
     */
    public boolean setVolume(float volume)
    {
        return setVolume((int) volume);
    }


    /**
     * -1 signals that no AudioManager is available.
     */
    public int getSystemVolume()
    {
        int currVolume = -1;
        if(getAudioManager() != null)
        {
            currVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        return currVolume;
    }

    /**
     * The channel is stored even when no ChannelController exists yet. The APB-local channel comes
     * from channel minus waioBaseChannel. Example: active APB base 16, channel 18 gives index 2,
     * and waioChannels[2].apbChannel is sent. If that index is past the array, the original number
     * is sent unchanged.
     */
    public AudioController setChannel(final int channel)
    {
        //Def: Apb channel is the absolute channel ID: 0-15, APB's all start on 0
        //Def: Waio channel is the absolute channel ID: 0-64

        if(channel >= 0 && channel <= MAX_CHANNELS)
        {
            mCurrentChannel = channel;

            if(mChannelController != null)
            {
                if(mChannelController.hasChannel(channel))
                {
                    boolean bSwitchApb = false;
                    int actualApbChannel = channel;
                    boolean bContainsChannel = false;
                    Apb activeApb = mChannelController.getActiveApb();
                    if(activeApb != null)
                    {
                        bContainsChannel = activeApb.containsChannel(mCurrentChannel);
                        if(bContainsChannel)
                        {
                            int localChannelIndex = channel - activeApb.waioBaseChannel;
                            if(activeApb.waioChannels != null && localChannelIndex < activeApb.waioChannels.length)
                            {
                                actualApbChannel = activeApb.waioChannels[localChannelIndex].apbChannel;
                            }
                        }
                    }

                    if(!bContainsChannel)
                    {
                        // Acts as an out parameter for apbForChannel, with -1 meaning no APB was
                        // found.
                        final AtomicInteger apbIndexHolder = new AtomicInteger(-1);
                        activeApb = mChannelController.apbForChannel(mCurrentChannel,
                                apbIndexHolder);
                        if(activeApb != null && apbIndexHolder.intValue() >= 0)
                        {
                            final int ACTIVE_INDEX = mChannelController.getActiveApbIndex();
                            final int APB_INDEX = apbIndexHolder.intValue();
                            final int CNL_INDEX = channel - activeApb.waioBaseChannel;
                            if(activeApb.waioChannels != null && CNL_INDEX < activeApb.waioChannels.length)
                            {
                                actualApbChannel = activeApb.waioChannels[CNL_INDEX].apbChannel;

                                // A switch is needed only when the owning APB is not the active
                                // one; the active index is moved first so later lookups use it.
                                bSwitchApb = APB_INDEX != ACTIVE_INDEX;
                                if(bSwitchApb)
                                {
                                    mChannelController.setActiveApbIndex(APB_INDEX);
                                }
                            }
                        }
                        else
                        {
                            LG.Error(TAG, "Failed to find an apb to handle channel: %d",
                                    mCurrentChannel);
                        }
                    }

                    // Without a switch only the channel is sent; with a switch the target APB's
                    // address is included so the engine changes device as well.
                    if(!bSwitchApb)
                    {
                        if(isSapaSession())
                        {
                            mSapaController.setChannel(actualApbChannel);
                        }
                        else
                        {
                            mNativeController.queueChannelChange(actualApbChannel);
                        }
                    }
                    else
                    {
                        if(isSapaSession())
                        {
                            mSapaController.setChannel(activeApb.ipaddress, actualApbChannel);
                        }
                        else
                        {
                            mNativeController.queueChannelChange(activeApb.ipaddress, actualApbChannel);
                        }
                    }
                }
            }
        }
        return this;
    }

    /**
     * Below API 17 the output properties cannot be read, so the constant default is used.
     */
    public int getSampleRate()
    {
        int rate = NATIVE_DEFAULT_SAMPLE_RATE;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            rate = getDefaultSampleRate();
        }
        return rate;
    }

    public int getBufferSize()
    {
        int bufferSize = NATIVE_DEFAULT_BUFFER_SIZE;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            bufferSize = getDefaultBufferSize();
        }
        return bufferSize;
    }

    /**
     * Returns 0 when the engine throws AndroidRuntimeException.
     */
    public int getBufferedMs()
    {
        int buffered = 0;
        try
        {
            if(isSapaSession())
            {
                buffered = mSapaController.getBufferSize();
            }
            else
            {
                buffered = mNativeController.getBufferSize();
            }
        }
        catch(AndroidRuntimeException ex)
        {
            ex.printStackTrace();
        }
        return buffered;
    }

    /**
     * Goes to the engine of the current session; an AndroidRuntimeException is printed and the
     * value dropped.
     */
    public AudioController setBufferedMs(int buffered)
    {
        try
        {
            if(isSapaSession())
            {
                mSapaController.setBufferSize(buffered);
            }
            else
            {
                mNativeController.setBufferSize(buffered);
            }
        }
        catch(AndroidRuntimeException ex)
        {
            ex.printStackTrace();
        }
        return this;
    }


    /**
     * Makes the Activity's hardware volume keys adjust the music stream this class controls.
     */
    public AudioController setVolumeControlStream(Context context)
    {
        if(context != null && context instanceof Activity)
        {
            ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
        return this;
    }

    /**
     * Both getters return ints widened to float.
     */
    public float getMaxVolume()
    {
        return mMaxVolume;
    }

    public float getStreamVolume()
    {
        return mLastVolume;
    }

    public boolean isDiscovering()
    {
        return mIsDiscovering;
    }

    /**
     * Each successful parse replaces the ChannelController and express flag, and saves the connect
     * time and the raw JSON as the last good APB list. A null input or an empty or null array
     * returns false and keeps the old controller.
     */
    protected boolean processApbJson(final String apbJsonResult)
    {
        boolean success = false;
        if (apbJsonResult != null)
        {
            Apb[] apbArray = Apb.getApbsFromJson(apbJsonResult);

            if(apbArray != null && apbArray.length > 0)
            {
                mChannelController = new ChannelController(apbArray);
                setIsExpressDevice(mChannelController.isExpressDevice());
                setLastConnectTime();
                setLastGoodApbList(apbJsonResult);
                success = true;
                LG.Verbose(TAG, "CHANNEL MANAGER IS: %s", mChannelController);
            }
        }
        return success;
    }

    public int getApbAudioMode()
    {
        // Stereo is reported until discovery has produced a ChannelController.
        int audioMode = MODE_STEREO;
        if(mChannelController != null)
        {
            audioMode = mChannelController.getAudioMode();
        }
        return audioMode;
    }

    /**
     * Hands back the controller's own map object, so callers see later changes to it; null before
     * discovery.
     */
    public HashMap<String, List<Integer>> getChannelListMap()
    {
        HashMap<String, List<Integer>> hostChannelMap = null;
        if(mChannelController != null && mChannelController.mHostChannelMap != null)
        {
            hostChannelMap = mChannelController.mHostChannelMap;
        }
        return hostChannelMap;
    }

    /**
     * Logs an error for a null or empty list but still returns it.
     */
    public List<Integer> getChannelList()
    {
        List<Integer> chList = null;
        if(mChannelController != null)
        {
            chList = mChannelController.getChannelList();
        }

        if(chList == null || chList.isEmpty())
        {
            LG.Error(TAG, "CHANNEL MANAGER IS NOT INITIALIZED!");
        }
        return chList;
    }

    public static boolean isPotentialSapaDevice()
    {
        // Substring match on the manufacturer name only.
        return Build.MANUFACTURER.contains(SAPA_MANUF);
    }

    public static String getLastGoodApbList()
    {
        // Null when no list has been saved.
        return PREFS.getString(PREF_LAST_GOOD_APBS, null);
    }

    public static void setLastGoodApbList(String json)
    {
        PREFS.putString(PREF_LAST_GOOD_APBS, json);
    }

    public static long getLastConnectTime()
    {
        // 0 means no connect time was ever saved.
        return PREFS.getLong(PREF_LAST_CONNECT_TIME, 0);
    }

    public static void setLastConnectTime(long unixTime)
    {
        PREFS.putLong(PREF_LAST_CONNECT_TIME, unixTime);
    }
    /**
     * Stores milliseconds since the epoch from System.currentTimeMillis.
     */
    public static void setLastConnectTime()
    {
        setLastConnectTime(System.currentTimeMillis());
    }
}
