/*
 * Drives an audio session through the Sapa SDK as a lazily created singleton tied to one Context.
 * startSapaAudio checks the manufacturer, a master resource flag and a stored preference, then
 * initSapaAudio starts a SapaService, registers and activates a SapaProcessor client and starts
 * SapaStopService. While the client exists, commands go out as short text strings through
 * sendSapaCommand, and replies come back through queryData as ASCII text or a single signed byte.
 * pauseSapaAudio, stopSapaAudio and the daemon's onKilled callback each drop the client and mark
 * audio stopped. After that, commands do nothing and queries return their fallback values.
 */
package com.fendador.afaudiolib.bll.colleagues;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AndroidRuntimeException;

import com.fendador.afaudiolib.R;
import com.fendador.afaudiolib.bll.app.SapaStopService;
import com.fendador.afaudiolib.bll.colleagues.base.ControllerBase;
import com.fendador.afaudiolib.bll.helpers.LG;
import com.fendador.afaudiolib.bll.helpers.PREFS;
import com.google.common.base.CharMatcher;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.professionalaudio.Sapa;
import com.samsung.android.sdk.professionalaudio.SapaProcessor;
import com.samsung.android.sdk.professionalaudio.SapaService;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Locale;

public class SapaController extends ControllerBase
{
    // LOGCAT
    public static final String TAG = SapaController.class.getSimpleName();

    // Singleton
    protected static SapaController mInstance = null;

    // SAPA
    protected SapaProcessor mSapaClient;
    protected SapaService mSapaService;
    protected Intent mSapaIntent;
    protected boolean mShouldStartSapaSession;
    /**
     * Set when a text query returns valid ASCII, or when the list query falls back to the IP
     * query; never cleared here.
     */
    protected volatile boolean mApbsDiscovered;
    protected volatile boolean mIsAudioRunning;
    /**
     * Set the first time an integer query returns a positive byte, and never reset here.
     */
    protected volatile boolean mIsSapaConnected;
    protected Context mContext;
    protected Context mMainActivity;

    /**
     * Once the daemon stops, both references are dropped, so later commands and queries become
     * no-ops, and audio counts as stopped, so the next startSapaAudio builds a new session.
     */
    private SapaProcessor.StatusListener mSapaStatusListener = new SapaProcessor.StatusListener()
    {
        /**
         * This callback is called when Sapa daemon notifies you that it will stop service.
         */
        @Override
        public void onKilled()
        {
            if (null != mSapaService)
            {
                mSapaService.stop(true);
            }
            mSapaService = null;
            mSapaClient = null;
            mIsAudioRunning = false;
        }
    };

    /**
     * A null context is only logged, so construction still succeeds; startSapaAudio then declines
     * to start because it checks mContext.
     */
    protected SapaController(Context context)
    {
        mContext = context;
        mMainActivity = context;

        if (null == mContext)
        {
            LG.Error(TAG, "Illegal state:", new IllegalStateException("Context cannot be null."));
        }
    }

    /**
     * The context is used only on the first call; later calls return the same instance even when
     * given a different context.
     */
    public static synchronized SapaController get(Context context)
    {
        if (null == mInstance) mInstance = new SapaController(context);
        return mInstance;
    }

    /**
     * Both must hold, so the preference cannot override a false master flag; the preference
     * defaults to a second resource flag.
     */
    public boolean isSapaEnabled()
    {
        boolean isMasterSapaEnabled = mContext.getResources().getBoolean(R.bool.sapa_enabled_master);
        boolean isUserSettingEnabled = PREFS.getBoolean(PREF_SAPA_ENABLED, mContext.getResources().getBoolean(R.bool.sapa_enabled_default));
        return isMasterSapaEnabled && isUserSettingEnabled;
    }

    /**
     * On other manufacturers false is stored even when true is requested, so isSapaEnabled stays
     * false there.
     */
    public void setShouldStartSapaSession(boolean startSapa)
    {
        PREFS.putBoolean(PREF_SAPA_ENABLED, startSapa && Build.MANUFACTURER.contains(SAPA_MANUF));
    }

    public void onDestroy()
    {
        stopSapaAudio();
    }

    /**
     * The client is deactivated and unregistered before the service stops. The stop call has its
     * own try, so its failure cannot skip clearing the references and the running flag.
     */
    public void stopSapaAudio()
    {
        try
        {
            if (null != mSapaClient)
            {
                mSapaClient.deactivate();
            }
            if (null != mSapaService)
            {
                mSapaService.unregister(mSapaClient);
            }
        }
        catch (Exception ex)
        {
            LG.Warn(TAG, "Exception:", ex);
        }
        finally
        {
            try
            {
                mSapaService.stop(false);
            }
            catch (Exception ex)
            {
                LG.Warn(TAG, "Exception:", ex);
            }
            mSapaClient = null;
            mSapaIntent = null;
            mSapaService = null;
            mIsAudioRunning = false;
        }
    }

    /**
     * Re-evaluated on every call. On other manufacturers it also writes false to the preference,
     * so a stored true does not survive there.
     */
    public boolean shouldStartSapaSession()
    {
        mShouldStartSapaSession = false;
        if(isSapaManufacturer())
        {
            mShouldStartSapaSession = (isSapaEnabled());
        }
        else
        {
            setShouldStartSapaSession(false);
        }
        return mShouldStartSapaSession;
    }

    public static boolean isSapaManufacturer()
    {
        return Build.MANUFACTURER.contains(SAPA_MANUF);
    }

    /**
     * Synchronized so two callers cannot both see audio stopped and build two sessions. Returns
     * true without reinitializing when audio is already running.
     */
    public synchronized boolean startSapaAudio()
    {
        boolean shouldStart = shouldStartSapaSession() && (null != mContext) && !mIsAudioRunning;
        if (shouldStart)
        {
            mSapaClient = null;
            mIsAudioRunning = initSapaAudio();
        }
        return mIsAudioRunning;
    }

    /**
     * The pause command is sent before deactivation, because sendSapaCommand does nothing once the
     * client is null. Unlike stopSapaAudio, this leaves the service reference and mSapaIntent in
     * place.
     */
    public void pauseSapaAudio()
    {
        try
        {
            if(null != mSapaClient)
            {
                sendSapaCommand("p");
                mSapaClient.deactivate();
                if(null != mSapaService)
                {
                    mSapaService.unregister(mSapaClient);
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            mSapaClient = null;
            mIsAudioRunning = false;
        }
    }

    /**
     * Scales to tenths and truncates: volume 7 of 15 gives 0.466, so "v4", and full volume gives
     * "v10". A nonzero volume below a tenth of the maximum also sends "v0".
     */
    public void setSapaVolume(int volume, int maxVolume)
    {
        if (0 == volume)
        {
            sendSapaCommand("v0");
        }
        else
        {
            int percentInt;
            float percent = (float) volume / maxVolume;
            percentInt = (int) (10 * percent);
            sendSapaCommand("v" + percentInt);

        }
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device locale; channel 3 sends "c3".
     */
    public void setChannel(int channel)
    {
        sendSapaCommand(String.format(Locale.US, "c%d", channel));
    }

    /**
     * Host and channel go out as one query-style string; host h1 with channel 2 sends "h=h1&c=2".
     */
    public void setChannel(String host, int channel)
    {
        sendSapaCommand(String.format(Locale.US, "h=%s&c=%d", host, channel));
    }

    public void setBufferSize(int bufferedMs)
    {
        sendSapaCommand(String.format(Locale.US, "b%d", bufferedMs));
    }

    /**
     * The reply is one signed byte, so values above 127 read back negative, and -1 also stands for
     * no client or no data.
     */
    public int getBufferSize()
    {
        return querySapaClientInt(SAPA_CLIENT_QUERY_BUFFER);
    }

    /**
     * Passes the byte through as is, without mapping it to MODE_MONO or MODE_STEREO as
     * NativeController does, and returns -1 when there is no reply.
     */
    public int getAudioMode()
    {
        return querySapaClientInt(SAPA_CLIENT_QUERY_MODE);
    }

    public String getConnectedApbIp()
    {
        return querySapaClient(SAPA_CLIENT_QUERY_IP);
    }

    public String getConnectedApbSerial()
    {
        return querySapaClient(SAPA_CLIENT_QUERY_SERIAL);
    }

    public String getDiscoveredApbs()
    {
        return querySapaClient(SAPA_CLIENT_QUERY_JSON);
    }

    public String getDiscoveredIps()
    {
        return querySapaClient(SAPA_CLIENT_QUERY_IPADDRS);
    }

    /**
     * Turns the -1 failure value, and any negative byte, into 0.
     */
    public int getAudioStatus()
    {
        int state = querySapaClientInt(SAPA_CLIENT_QUERY_STATE);
        return (state < 0) ? 0 : state;
    }

    /**
     * Reads the preference with default false, unlike isSapaEnabled, so nothing starts here unless
     * a true value was stored. Also requires API level 16 or higher.
     */
    protected boolean initSapaAudio()
    {
        boolean success = false;
        boolean sapaEnabled = PREFS.getBoolean(PREF_SAPA_ENABLED, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && sapaEnabled)
        {
            try
            {
                Sapa sapa = new Sapa();
                sapa.initialize(mContext);

                mSapaService = new SapaService();
                mSapaService.stop(true);

                // The start flags depend on which of the SDK features 1 and 2 are enabled, checked
                // in that order, so feature 1 wins when both are.
                int flags = 32;
                if (sapa.isFeatureEnabled(1))
                {
                    flags = 33;
                }
                else if (sapa.isFeatureEnabled(2))
                {
                    flags = 34;
                }
                mSapaService.start(flags);

                // The status listener passed here is the one whose onKilled clears the references
                // when the daemon stops.
                mSapaClient = new SapaProcessor(mContext, null, mSapaStatusListener);
                mSapaService.register(mSapaClient);

                try
                {
                    // SapaStopService is started before activation, so it keeps running even when
                    // activation then fails.
                    mContext.startService(new Intent(mContext, SapaStopService.class));
                    success = mSapaClient.activate();
                    if (!success)
                    {
                        throw new IllegalStateException("Activation refused.");
                    }
                }
                catch (Exception ex)
                {
                    // On activation failure, thrown or refused, the client is unregistered and the
                    // service stopped, leaving both fields null as after stopSapaAudio.
                    LG.Error(TAG, "SAPA SERVICE ACTIVATE FAILURE: ", ex);
                    mSapaService.unregister(mSapaClient);
                    mSapaService.stop(false);
                    mSapaService = null;
                    mSapaClient = null;
                    success = false;
                }
            }
            catch (SsdkUnsupportedException e)
            {
                // These handlers catch failures thrown before the activation block. Each clears
                // both references and leaves success false.
                LG.Error(TAG, e.toString(), e);
                mSapaService = null;
                mSapaClient = null;
            }
            catch (InstantiationException e)
            {
                LG.Error(TAG, e.toString(), e);
                mSapaService = null;
                mSapaClient = null;
            }
            catch (AndroidRuntimeException e)
            {
                LG.Error(TAG, e.toString(), e);
                mSapaService = null;
                mSapaClient = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                LG.Error(TAG, e.toString(), e);
                mSapaService = null;
                mSapaClient = null;
            }
        }
        return success;
    }

    /**
     * Drops the command without notice when no client exists, as after pause, stop or onKilled.
     */
    protected void sendSapaCommand(String command)
    {
        if (null != mSapaClient) mSapaClient.sendCommand(command);
    }

    /**
     * Returns null when there is no client, an empty buffer, a zero first byte, non-ASCII text
     * outside the list query, or a thrown exception.
     */
    protected String querySapaClient(int queryId)
    {
        String queriedValue = null;
        try
        {
            if (null != mSapaClient)
            {
                ByteBuffer buf = mSapaClient.queryData("", queryId);

                boolean hasBuffer = (buf != null && buf.hasRemaining());
                // get(0) is an absolute read from index 0 whatever the buffer position, and a zero
                // there means the text is empty.
                hasBuffer = hasBuffer && 0 != buf.get(0);

                if (hasBuffer)
                {
                    // Copies up to the limit, or up to the first zero that ends the text, with
                    // absolute reads, so the buffer position is untouched.
                    byte[] out = new byte[buf.limit()];
                    int length = 0;
                    for (; length < out.length && 0 != buf.get(length); ++length)
                    {
                        out[length] = buf.get(length);
                    }
                    String asciiFromBytes = new String(out, 0, length, Charset.forName("US-ASCII"));
                    if (null != asciiFromBytes && !asciiFromBytes.isEmpty())
                    {
                        // The US-ASCII decoder replaces any byte above 127 with a replacement
                        // character that is not ASCII, so such text fails this check.
                        boolean isValid = CharMatcher.ascii().matchesAllOf(asciiFromBytes);
                        if (isValid)
                        {
                            queriedValue = asciiFromBytes;
                            mApbsDiscovered = true;
                        }
                        else if (SAPA_CLIENT_QUERY_JSON == queryId)
                        {
                            // Fall back to querying the discovered IPs
                            LG.Warn(TAG, "STRING CONTAINS INVALID CHARS TRY TO: %s", asciiFromBytes);
                            // The IP query is not the list query, so this falls back at most
                            // once. mApbsDiscovered is set even if the fallback returns null.
                            queriedValue = querySapaClient(SAPA_CLIENT_QUERY_IPADDRS);
                            mApbsDiscovered = true;
                        }
                    }
                }
            }
        }
        catch(Exception ex)
        {
            LG.Warn(TAG, "Failed to query sapa: ", ex);
        }
        return queriedValue;
    }

    /**
     * Only the first byte is read and sign-extended: 0x05 gives 5, while 0xFF gives -1, which
     * cannot be told apart from the no-data value.
     */
    protected int querySapaClientInt(int queryId)
    {
        int queriedValue = -1;
        try
        {
            if (null != mSapaClient)
            {
                ByteBuffer buf = mSapaClient.queryData("", queryId);
                boolean hasBuffer = (buf != null && buf.hasRemaining());
                if (hasBuffer)
                {
                    byte data = buf.get(0);
                    queriedValue = data;
                }
            }
        }
        catch (IndexOutOfBoundsException ex)
        {
            ex.printStackTrace();
        }
        catch (AndroidRuntimeException ex)
        {
            ex.printStackTrace();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Zero and negative replies do not count as connected, and this flag is only ever set
        // here, never cleared.
        if(queriedValue > 0 && !mIsSapaConnected)
        {
            mIsSapaConnected = true;
            LG.Info(TAG, "SAPA IS CONNECTED");
        }
        return queriedValue;
    }


}
