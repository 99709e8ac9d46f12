/*
 * Wraps a native audio library in a lazily created singleton. Class initialization loads the two
 * shared libraries, and get creates the instance with a sample rate, buffer size and discovery
 * listener. startNativeAudio passes the stored rate and size to the library. Every wrapper catches
 * UnsatisfiedLinkError, logs it and returns a fallback (false, -1, null, the default buffer size
 * or MODE_STEREO) instead of throwing. Channel changes are debounced on a Handler, and discovery
 * results come back through the static nativeDiscoveryCallback, which records static flags and
 * forwards the string to the listener.
 */
package com.fendador.afaudiolib.bll.colleagues;

import android.os.Handler;
import android.support.annotation.Nullable;

import com.fendador.afaudiolib.bll.colleagues.base.ControllerBase;
import com.fendador.afaudiolib.bll.helpers.LG;

import java.util.concurrent.atomic.AtomicBoolean;

public class NativeController extends ControllerBase
{
    // LOGCAT
    public static final String TAG = NativeController.class.getSimpleName();

    /**
     * Receives the string given to nativeDiscoveryCallback unchanged, so the argument may be null
     * or empty when nothing was found.
     */
    public interface OnDiscoveryFinishedListener
    {
        void onDiscoveryFinished(@Nullable String apbHostJsonArray);
    }

    // Singleton
    protected static NativeController mInstance = null;

    // Discovery state
    protected static boolean mNativeLibImported = false;
    /**
     * Set only by nativeDiscoveryCallback and never reset here; the success flag also needs a
     * non-empty result string.
     */
    protected static boolean mNativeDiscoveryFinished = false;
    protected static boolean mNativeDiscoverySuccess = false;
    /**
     * Static, so it is shared by the single instance and replaced by each
     * setOnNativeDiscoveryFinishedListener call, including the one made by the first get.
     */
    protected static OnDiscoveryFinishedListener mListener = null;
    /**
     * Built with the no-argument constructor during class initialization, so it is bound to the
     * looper of the thread that first initializes the class, and debounced channel changes run on
     * that thread.
     */
    protected static Handler mUiHandler = new Handler();

    // Data
    protected static final int CHANNEL_CHANGE_DEBOUNC_MS = 350;
    /**
     * When non-null, the debounced channel change goes through the host-and-channel native call
     * instead of the channel-only one.
     */
    protected String mCurrentHost = null;
    protected long mCurrentChannel = 0;
    protected long mSampleRate = NATIVE_DEFAULT_SAMPLE_RATE;
    protected long mBufferSize = NATIVE_DEFAULT_BUFFER_SIZE;
    protected AtomicBoolean mShouldSwitchHosts = new AtomicBoolean(false);

    /**
     * Runs once, the first time the class is initialized, so a load failure surfaces there and not
     * inside the try blocks of the wrapper methods.
     */
    static
    {
        System.loadLibrary("stlport_shared");
        System.loadLibrary("native");
    }

    private native static void nativeInit(long sampleRate, long bufferSize);

    private native static void nativeDestroy();

    private native static void nativeAudioPause();

    private native static void nativeAudioResume();

    private native static int nativeGetState();

    private native static String nativeGetSerialNumber();

    private native static String nativeGetHost();

    private native static String nativeGetDiscoveredApbs();

    private native static boolean nativeIsDiscoveryFinished();

    private native static boolean nativeHasAudio();

    private native static void nativeSetBufferSize(int bufferSizeMS);

    private native static void nativeSetChannel(long channel);

    /**
     * Its boolean result is ignored by setChannel(String, int).
     */
    private native static boolean nativeSetHost(String host, int channel);

    private native static int nativeBuffered();

    private native static int nativeGetAudioMode();

    protected NativeController()
    {
    }

    /**
     * Only stores the values; the library receives them when startNativeAudio calls nativeInit.
     */
    protected NativeController(long samplerate, long buffersize)
    {
        this();
        mSampleRate = samplerate;
        mBufferSize = buffersize;
    }

    /**
     * The arguments are used only on the first call. Later calls return the existing instance and
     * ignore the rate, size and listener, so a new listener must go through
     * setOnNativeDiscoveryFinishedListener.
     */
    public static synchronized NativeController get(long samplerate, long buffersize, OnDiscoveryFinishedListener listener)
    {
        if (null == mInstance)
        {
            setOnNativeDiscoveryFinishedListener(listener);
            mInstance = new NativeController(samplerate, buffersize);
        }
        return mInstance;
    }

    public static void setOnNativeDiscoveryFinishedListener(OnDiscoveryFinishedListener listener)
    {
        mListener = listener;
    }

    /**
     * Reflects only the outcome of the last startNativeAudio call; onDestroy does not clear it.
     */
    public boolean isNativeInitialized()
    {
        return mNativeLibImported;
    }

    /**
     * Returns true once nativeInit has been linked and returned, and stores that result for
     * isNativeInitialized.
     */
    public boolean startNativeAudio()
    {
        boolean success = false;
        try
        {
            nativeInit(mSampleRate, mBufferSize);
            success = true;
        }
        catch (UnsatisfiedLinkError ex)
        {
            LG.Error(TAG, "NATIVECONTROLLER:", ex);
        }
        mNativeLibImported = success;
        return success;
    }

    /**
     * Overwrites the stored rate and size first, so a later no-argument restart reuses these
     * values.
     */
    public boolean startNativeAudio(long samplerate, long buffersize)
    {
        mSampleRate = samplerate;
        mBufferSize = buffersize;
        return startNativeAudio();
    }

    public void onDestroy()
    {
        try
        {
            nativeDestroy();
        }
        catch (UnsatisfiedLinkError ex)
        {
            LG.Error(TAG, "NATIVECONTROLLER:", ex);
        }
    }

    public boolean pauseNativeAudio()
    {
        boolean paused = false;
        try
        {
            nativeAudioPause();
            paused = true;
        }
        catch (UnsatisfiedLinkError ex)
        {
            LG.Error(TAG, "NATIVECONTROLLER:", ex);
        }
        return paused;
    }

    public boolean resumeNativeAudio()
    {
        boolean resumed = false;
        try
        {
            nativeAudioResume();
            resumed = true;
        }
        catch (UnsatisfiedLinkError ex)
        {
            LG.Error(TAG, "NATIVECONTROLLER:", ex);
        }
        return resumed;
    }

    /**
     * -1 means the native call could not be linked; any other value comes straight from the
     * library.
     */
    public int getAudioStatus()
    {
        int state= -1;
        try
        {
            state = nativeGetState();
        }
        catch (UnsatisfiedLinkError ex)
        {
            LG.Error(TAG, "NATIVECONTROLLER:", ex);
        }
        return state;
    }

    public String getConnectedApbSerial()
    {
        String serialNum = null;
        try
        {
            serialNum = nativeGetSerialNumber();
        }
        catch (UnsatisfiedLinkError ex)
        {
            LG.Error(TAG, "NATIVECONTROLLER:", ex);
        }
        return serialNum;
    }

    /**
     * Also caches the returned host, even null, in mCurrentHost, which decides the path the next
     * debounced channel change takes.
     */
    public String getConnectedApbIp()
    {
        String result = null;
        try
        {
            result = nativeGetHost();
            mCurrentHost = result;
        }
        catch (UnsatisfiedLinkError ex)
        {
            LG.Error(TAG, "NATIVECONTROLLER:", ex);
        }
        return result;
    }

    public boolean hasNativeAudio()
    {
        boolean hasAudio = false;
        try
        {
            hasAudio = nativeHasAudio();
        }
        catch (UnsatisfiedLinkError ex)
        {
            LG.Error(TAG, "NATIVECONTROLLER:", ex);
        }
        return hasAudio;
    }

    /**
     * Returns this for chaining, whether or not the native call succeeded.
     */
    public NativeController setBufferSize(int bufferSizeMs)
    {
        try
        {
            nativeSetBufferSize(bufferSizeMs);
        }
        catch (UnsatisfiedLinkError ex)
        {
            LG.Error(TAG, "NATIVECONTROLLER:", ex);
        }
        return this;
    }

    /**
     * Reads nativeBuffered, not the value last passed to setBufferSize; on a link failure it
     * returns the default constant.
     */
    public int getBufferSize()
    {
        int size = NATIVE_DEFAULT_BUFFER_SIZE;
        try
        {
            size = nativeBuffered();
        }
        catch (UnsatisfiedLinkError ex)
        {
            LG.Error(TAG, "NATIVECONTROLLER:", ex);
        }
        return size;
    }

    /**
     * Reads the fields when it runs, not when it was posted, so it applies whatever the latest
     * queue call stored. On the host path the channel is narrowed to int.
     */
    private Runnable mChannelChanger = new Runnable()
    {
        @Override
        public void run()
        {
            if (null != mCurrentHost)
            {
                setChannel(mCurrentHost, (int) mCurrentChannel);
            }
            else
            {
                setChannel(mCurrentChannel);
            }
        }
    };

    /**
     * Each call cancels the pending change and reposts it. Calls at 0 ms with channel 3 and at 200
     * ms with channel 5 leave one runnable, due at 550 ms, which sets channel 5.
     */
    public synchronized void queueChannelChange(String host, long channel)
    {
        mUiHandler.removeCallbacks(mChannelChanger);
        mCurrentChannel = channel;
        mCurrentHost = host;
        mUiHandler.postDelayed(mChannelChanger, CHANNEL_CHANGE_DEBOUNC_MS);
    }

    /**
     * Keeps the previously stored host, so if an earlier call or getConnectedApbIp set one, the
     * change still goes through the host path.
     */
    public synchronized void queueChannelChange(long channel)
    {
        mUiHandler.removeCallbacks(mChannelChanger);
        mCurrentChannel = channel;
        mUiHandler.postDelayed(mChannelChanger, CHANNEL_CHANGE_DEBOUNC_MS);
    }

    public int getAudioMode()
    {
        // Any value other than MODE_MONO from the library, and a link failure, is reported as
        // MODE_STEREO.
        int mode = MODE_STEREO;
        try
        {
            mode = nativeGetAudioMode();
            mode = (MODE_MONO == mode) ? MODE_MONO : MODE_STEREO;
        }
        catch (UnsatisfiedLinkError ex)
        {
            LG.Error(TAG, "NATIVECONTROLLER:", ex);
        }
        return mode;
    }

    /**
     * Null and empty results are both turned into null, so callers need to test only for null.
     */
    public String getDiscoveredApbs()
    {
        String result = null;
        try
        {
            result = nativeGetDiscoveredApbs();
        }
        catch (UnsatisfiedLinkError ex)
        {
            LG.Error(TAG, "NATIVECONTROLLER:", ex);
        }
        result = (null == result || result.isEmpty()) ? null : result;
        return result;
    }

    public boolean hasDiscoveryFinished()
    {
        boolean finished = false;
        try
        {
            finished = nativeIsDiscoveryFinished();
        }
        catch (UnsatisfiedLinkError ex)
        {
            LG.Error(TAG, "NATIVECONTROLLER:", ex);
        }
        return finished;
    }

    /**
     * The stored channel changes only when the native call was linked and returned.
     */
    protected void setChannel(long channel)
    {
        try
        {
            nativeSetChannel(channel);
            mCurrentChannel = channel;
        }
        catch (UnsatisfiedLinkError ex)
        {
            LG.Error(TAG, "NATIVECONTROLLER:", ex);
        }
    }

    /**
     * Host and channel are stored whenever nativeSetHost returns, whatever boolean it reports.
     */
    protected void setChannel(String host, int channel)
    {
        try
        {
            nativeSetHost(host, channel);
            mCurrentHost = host;
            mCurrentChannel = channel;
        }
        catch (UnsatisfiedLinkError ex)
        {
            LG.Error(TAG, "NATIVECONTROLLER:", ex);
        }
    }

    /**
     * Public and static so the library can reach it without an instance. A null or empty result
     * still sets the finished flag and is passed to the listener, but leaves the success flag
     * false.
     */
    public static void nativeDiscoveryCallback(String apbHostJsonArray)
    {
        if (null != apbHostJsonArray && !apbHostJsonArray.isEmpty())
        {
            LG.Info(TAG, "CALLBACK FROM NATIVE CODE: %s", apbHostJsonArray);
            mNativeDiscoverySuccess = true;
        }
        mNativeDiscoveryFinished = true;
        if (null != mListener)
        {
            mListener.onDiscoveryFinished(apbHostJsonArray);
        }
    }

}
