/*
 * Drives playback on a DLNA/UPnP renderer through a Cling control point, with every device action
 * posted to one background HandlerThread and every view update posted back to the handler created
 * at construction. init must run first: it starts that thread, subscribes to AVTransport events,
 * builds the position poller and hands the device to the nested RenderingControlPresenter, which
 * handles volume and mute on the same thread. Play, pause, stop, seek and set-URI each post one
 * action for instance 0. A PositionUpdater thread polls position info once a second. onDisposed
 * ends both subscriptions, posts a Stop and then quits the thread.
 */
package com.syrazo.router.ui.musicplayer.v2.player;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.syrazo.router.ui.musicplayer.bean.Music;
import com.syrazo.router.ui.musicplayer.constant.AppConstant;
import com.syrazo.router.ui.musicplayer.dlan.DlanUtils;
import com.syrazo.router.ui.musicplayer.dlan.UseDevice;
import com.syrazo.router.ui.musicplayer.dlan.renderer.AVTransportCallback;
import com.syrazo.router.ui.musicplayer.dlan.renderer.RenderingControlCallback;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.meta.StateVariableAllowedValueRange;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.avtransport.callback.GetMediaInfo;
import org.teleal.cling.support.avtransport.callback.GetPositionInfo;
import org.teleal.cling.support.avtransport.callback.GetTransportInfo;
import org.teleal.cling.support.avtransport.callback.Pause;
import org.teleal.cling.support.avtransport.callback.Play;
import org.teleal.cling.support.avtransport.callback.Seek;
import org.teleal.cling.support.avtransport.callback.SetAVTransportURI;
import org.teleal.cling.support.avtransport.callback.Stop;
import org.teleal.cling.support.model.MediaInfo;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.TransportInfo;
import org.teleal.cling.support.model.TransportState;
import org.teleal.cling.support.renderingcontrol.callback.GetVolume;
import org.teleal.cling.support.renderingcontrol.callback.SetMute;
import org.teleal.cling.support.renderingcontrol.callback.SetVolume;

/**
 * Cling投屏
 */
public class ClingDlanMusicPlayer implements IMusicPlayer {


    /**
     * The no-argument Handler binds to the looper of the thread that constructs the player, so
     * every view call posted through it runs on that thread; that is why the player is expected to
     * be built on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Single background thread that runs every control point call, in the order posted. init
     * creates it only while mRunning is false, and onDisposed quits it after its queued work and
     * clears the flag, so the next init starts a fresh one.
     */
    private HandlerThread mThread;
    private Handler mThreadHandler;
    private boolean mRunning = false;

    protected IPlayerView view;
    protected ControlPoint controlPoint;
    /**
     * AVTransport service of the device passed to the latest init; all transport actions except an
     * already-queued Stop read it when they run.
     */
    protected Service<?, ?> service;
    // Handling the GENA event for the duration of the session with the device
    protected AVTransportCallback eventCallback;

    /**
     * Latest reply from the one-second poll, kept for relative seeks; it stays null until the
     * first GetPositionInfo succeeds, and then a relative seek counts from 0.
     */
    private PositionInfo positionInfo;
    /**
     * Created in init, so startPositionUpdater and stopPositionUpdater rely on init having run;
     * each start replaces it with a new instance.
     */
    private PositionUpdater positionUpdater;

    /**
     * AVTransport and RenderingControl instance addressed by every action in this class.
     */
    private static final int DEFAULT_INSTANCE_ID = 0;

    /**
     * The presenter gets the same UI handler so volume updates reach the view on the same thread
     * as transport updates; its execute handler is supplied later, in init.
     */
    public ClingDlanMusicPlayer(Context context, IPlayerView view) {
        this.view = view;

        renderingControlPresenter = new RenderingControlPresenter(view, handler);
    }
    private RenderingControlPresenter renderingControlPresenter;

    /**
     * Volume and mute control for the RenderingControl service of the same device, kept apart from
     * transport control but sharing the caller's UI handler and background handler.
     */
    static class RenderingControlPresenter implements IMusicPlayerRendering {
        protected ControlPoint controlPoint;
        protected RenderingControlCallback eventCallback;
        protected Service<?, ?> service;
        Handler handler;

        protected IPlayerView view;
        /**
         * Allowed range of the device's Volume state variable, used to map a 0 to 100 UI value
         * onto device units; null when the service has no Volume variable or declares no range,
         * and then values are sent unchanged.
         */
        private StateVariableAllowedValueRange volumeRange;

        public RenderingControlPresenter(IPlayerView view, Handler handler) {
            this.view = view;
            this.handler = handler;
        }

        /**
         * Must be set before init, because init and every action post their work through it.
         */
        private Handler executeHandler;

        public void setExecuteHandler(Handler executeHandler) {
            this.executeHandler = executeHandler;
        }

        /**
         * Stores the control point and service, builds the GENA callback that disables volume
         * selection on disconnect and pushes device volume changes to the view, queues the
         * subscription, reads the volume range, and queues an initial GetVolume.
         */
        public void init(UseDevice display) {
            this.controlPoint = display.getControlPoint();
            this.service = display.getRenderingControlService();
            // Create new event callback
            eventCallback = new RenderingControlCallback(service) {
                @Override
                protected void onDisconnect(CancelReason reason) {
                    // Update UI
                    handler.post(new Runnable() {
                        public void run() {
                            view.setVolumeSelectionEnabled(false);
                        }
                    });
                }
                @Override
                protected void onMasterVolumeChanged(final int instanceId, final int newVolume) {
                    // Update UI
                    handler.post(new Runnable() {
                        public void run() {
                            view.setVolume(newVolume);
                        }
                    });
                }
            };
            // The subscription runs on the background thread, not the caller's; a
            // NullPointerException there is printed instead of ending that thread.
            executeHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Call the event callback and register it with the device
                    try {
                        controlPoint.execute(eventCallback);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Limits for service
            if (service.getStateVariable("Volume") != null)
                volumeRange = service.getStateVariable("Volume").getTypeDetails().getAllowedValueRange();
            // Getting initial volume
            updateVolume();
        }

        /**
         * 获取音量
         */
        private void updateVolume() {
            // Queues a GetVolume. On success the view gets the device value and volume selection
            // is turned on; on failure selection is turned off. Both results come back off the UI
            // thread and are posted to it.
            executeHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Getting initial volume
                    controlPoint.execute(new GetVolume(new UnsignedIntegerFourBytes(DEFAULT_INSTANCE_ID), service) {
                        @Override
                        public void received(ActionInvocation actionInvocation, final int currentVolume) {
                            // Update UI
                            handler.post(new Runnable() {
                                public void run() {
                                    view.setVolume(currentVolume);
                                    view.setVolumeSelectionEnabled(true);
                                }
                            });
                        }

                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                            DlanUtils.LOGGER.warning("Instance ID " + DEFAULT_INSTANCE_ID + " failed, can't retrieve initial volume: " + defaultMsg);
                            // Update UI
                            handler.post(new Runnable() {
                                public void run() {
                                    view.setVolumeSelectionEnabled(false);
                                }
                            });
                        }
                    });
                }
            });
        }

        @Override
        public void onDisposed() {
            // End the GENA event subscription of the device being disposed
            final RenderingControlCallback endingCallback = eventCallback;
            // Reads eventCallback into a local first, so a later init that replaces the field
            // cannot change which subscription is ended; end() runs on its own short thread, so
            // the caller does not wait on it.
            new Thread(new Runnable() {
                public void run() {
                    if (endingCallback != null)
                        endingCallback.end();
                }
            }).start();
        }

        @Override
        public void onMuteSelected(final boolean desiredMute) {
            // Queued on the background thread like every other action; the outcome is only logged,
            // and nothing in the view changes here.
            executeHandler.post(new Runnable() {
                @Override
                public void run() {
                    controlPoint.execute(new SetMute(new UnsignedIntegerFourBytes(DEFAULT_INSTANCE_ID), service, desiredMute) {
                        @Override
                        public void success(ActionInvocation invocation) {
                            DlanUtils.LOGGER.info("Service mute set to: " + (desiredMute ? "ON" : "OFF"));
                        }

                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                            DlanUtils.LOGGER.warning("Can't set mute: " + defaultMsg);
                        }
                    });
                }
            });
        }

        @Override
        public void onVolumeSelected(int newVolume) {
            // Denormalize for service
            if (volumeRange != null) {
                // Maps percent to device units: with range 10..60, volumeLen is 50, and 50 percent
                // becomes round(10 + 0.5 * 50) = 35; with range 0..100 it stays 50.
                int volumeLen = (int) (volumeRange.getMaximum() - volumeRange.getMinimum());
                newVolume = Math.round(volumeRange.getMinimum() + newVolume / (float) 100 * volumeLen);
            }

            // Copied into a final local because the posted Runnable and the SetVolume subclass
            // capture it.
            final int targetVolume = newVolume;
            executeHandler.post(new Runnable() {
                @Override
                public void run() {
                    controlPoint.execute(new SetVolume(new UnsignedIntegerFourBytes(DEFAULT_INSTANCE_ID), service, targetVolume) {
                        @Override
                        public void success(ActionInvocation invocation) {
                            DlanUtils.LOGGER.info("Service volume set to: " + targetVolume);
                        }

                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                            DlanUtils.LOGGER.warning("Can't set volume: " + defaultMsg);
                        }
                    });

                }
            });
        }
    }

    @Override
    public void init(final MusicPlayerSwitcher switcher, UseDevice display) {
        // Makes this player the switcher's current one before any device work is queued.
        switcher.setCurrentPlayer(this);

        // Starts the background thread only when none is live, so repeated init calls while
        // running reuse the same thread and queue.
        if (!mRunning){
            mThread = new HandlerThread(ClingDlanMusicPlayer.class.getSimpleName());
            mThread.start();
            mThreadHandler = new Handler(mThread.getLooper());
            mRunning = true;

            // The presenter gets the handler only when a new thread is created, which keeps both
            // objects posting to one live queue.
            renderingControlPresenter.setExecuteHandler(mThreadHandler);
        }

        // Replaces the control point and service from any earlier device; a Stop already queued
        // keeps its own copy of the old service.
        this.controlPoint = display.getControlPoint();
        this.service = display.getAVTransportService();
        // Watch for updated position info every second
        this.positionUpdater = new PositionUpdater();

        // Must come after the executeHandler is set, because the presenter's init posts its
        // subscription and GetVolume at once.
        renderingControlPresenter.init(display);

        // Create new event callback
        eventCallback = new AVTransportCallback(service) {
            // On losing the subscription, the view disables controls and onDisposed runs on the UI
            // thread, which ends both subscriptions, posts a Stop and quits the background thread.
            @Override
            protected void onDisconnect(CancelReason reason) {
                // Update UI
                handler.post(new Runnable() {
                    public void run() {
                        view.setSelectionEnabled(false);
                        onDisposed();
                    }
                });
            }
            // Called by the subscription on a Cling thread; setState is synchronized, so it cannot
            // overlap the call made from updateTransportInfo.
            @Override
            protected void onStateChange(int instanceId, TransportState newState) {
                DlanUtils.LOGGER.info("Called 'onStateChange()' " + newState);
                setState(newState);
            }
            @Override
            public void onCurrentTrackURIChange(int instanceId, final String currentTrackURI) {
            }
        };

        // Queued before the two info requests below, so on this thread the subscription is
        // executed first.
        mThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Call the event callback and register it with the device
                controlPoint.execute(eventCallback);
            }
        });

        // Getting initial media info to update UI nicely
        updateTransportInfo();
        // Both requests run after the subscription on the background thread; their replies are
        // posted back to the UI thread.
        updateMediaInfo();
    }

    private synchronized void setState(TransportState newState) {
        switch (newState) {
            default:
                break;
        }
    }

    /**
     * Queues GetTransportInfo; the reply arrives on a Cling thread, and setState is then called on
     * the UI thread. A failure is only logged.
     */
    private void updateTransportInfo() {
        mThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                controlPoint.execute(new GetTransportInfo(new UnsignedIntegerFourBytes(DEFAULT_INSTANCE_ID), service) {
                    @Override
                    public void received(ActionInvocation actionInvocation, final TransportInfo transportInfo) {
                        // Update UI
                        handler.post(new Runnable() {
                            public void run() {
                                DlanUtils.LOGGER.info("Setting TransportState: " + transportInfo.getCurrentTransportState());
                                setState(transportInfo.getCurrentTransportState());
                            }
                        });
                    }

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        DlanUtils.LOGGER.severe("Can't retrieve TransportInfo: " + defaultMsg);
                    }
                });
            }
        });
    }

    /**
     * Queues GetMediaInfo and hands the reply to the view on the UI thread; a failure only logs
     * and leaves the view unchanged.
     */
    private void updateMediaInfo() {
        mThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                controlPoint.execute(new GetMediaInfo(new UnsignedIntegerFourBytes(DEFAULT_INSTANCE_ID), service) {
                    @Override
                    public void received(ActionInvocation actionInvocation, final MediaInfo mediaInfo) {
                        // Update UI
                        handler.post(new Runnable() {
                            public void run() {
                                DlanUtils.LOGGER.info("Setting CurrentURI: " + mediaInfo.getCurrentURI());
                                view.setCurrentMediaInfo(mediaInfo);
                            }
                        });
                    }

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        DlanUtils.LOGGER.severe("Can't retrieve initial MediaInfo: " + defaultMsg);
                    }
                });
            }
        });
    }

    @Override
    public void onDisposed() {
        // End the GENA event subscription of the device being disposed
        final AVTransportCallback endingCallback = eventCallback;
        // Captures the current AVTransport subscription before ending it on a separate thread, as
        // the presenter does for its own.
        new Thread(new Runnable() {
            public void run() {
                if (endingCallback != null)
                    endingCallback.end();
            }
        }).start();

        // Stops the poller and queues a Stop for the current service before the thread quit is
        // queued, so the device still receives Stop.
        renderingControlPresenter.onDisposed();
        onStopSelected();
        // Without the mRunning check, a second dispose would post to a handler whose thread has
        // already quit.
        if (mThread != null && mRunning){
            // The handler thread quits once the Stop posted above has gone out.
            final HandlerThread thread = mThread;
            mThreadHandler.post(new Runnable() {
                public void run() {
                    thread.quit();
                }
            });
            // Cleared at once rather than when the thread ends, so an init right after dispose
            // builds a new thread.
            mRunning = false;
        }
    }

    @Override
    public void onSetAVTransportURISelected(Music currentItem) {
        // Resets the shared progress before delegating with progress 0, which writes 0 again.
        AppConstant.current_progress = 0;
        onSetAVTransportURISelected(currentItem, 0);
    }


    /**
     * 告诉设备准备播放下一首歌曲
     * @param currentItem 当前歌曲
     * @param progress 进度 秒
     */
    @Override
    public void onSetAVTransportURISelected(Music currentItem, int progress) {
        // Update UI
        view.setSelectionEnabled(false);
        // The shared progress is kept in milliseconds: a start at 90 seconds stores 90000.
        AppConstant.current_progress = progress * 1000;
        final String uri = currentItem.getMusicUrlDlan();
            mThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // On success this polls position from the new track and, when a start offset
                    // was given, queues a Seek to it, so the Seek always follows an accepted URI;
                    // a failure only logs, with no seek and no polling.
                    controlPoint.execute(new SetAVTransportURI(new UnsignedIntegerFourBytes(DEFAULT_INSTANCE_ID), service, uri) {
                        @Override
                        public void success(ActionInvocation invocation) {
                            DlanUtils.LOGGER.info("New transport URI set: " + uri);
                            startPositionUpdater();
                            // Only a positive offset seeks: with progress 90 the Seek target is
                            // "00:01:30", and with 0 the track plays from its start.
                            if (progress > 0){
                                onSeekSelected(progress);
                            }
                        }

                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                            DlanUtils.LOGGER.severe(defaultMsg);
                        }
                    });
                }
            });
    }

    /**
     * 播放
     */
    @Override
    public void onPlaySelected(Music currentItem, int progressSecond) {
        // SetAVTransportURI is queued before Play, so the background thread runs them in that
        // order; the offset Seek is queued later, from the URI success callback.
        onSetAVTransportURISelected(currentItem, progressSecond);
        onPlaySelected();
        startPositionUpdater();
    }

    @Override
    public void onPlaySelected() {
                // Call the service Play action
        mThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only logs the outcome; the view learns of the state change through the
                // subscription or polling.
                controlPoint.execute(new Play(new UnsignedIntegerFourBytes(DEFAULT_INSTANCE_ID), service) {
                    @Override
                    public void success(ActionInvocation invocation) {
                        DlanUtils.LOGGER.info("Called 'Play' action successfully");
                    }

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        DlanUtils.LOGGER.severe(defaultMsg);
                    }
                });
            }
        });
    }

    /**
     * 暂停播放
     */
    @Override
    public void onPauseSelected() {
        // Does not stop position polling, so the view keeps receiving position updates while
        // paused.
        mThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Call the service Pause action
                controlPoint.execute(new Pause(new UnsignedIntegerFourBytes(DEFAULT_INSTANCE_ID), service) {
                    @Override
                    public void success(ActionInvocation invocation) {
                        DlanUtils.LOGGER.info("Called 'Pause' action successfully");
                    }

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        DlanUtils.LOGGER.severe(defaultMsg);
                    }
                });
            }
        });
    }

    /**
     * 停止播放
     */
    @Override
    public void onStopSelected() {
        // Stops polling first, so no further GetPositionInfo is queued behind the Stop.
        stopPositionUpdater();
        // The device current now, also when init picks another before this Stop goes out
        final Service<?, ?> stopService = service;
        // On the handler thread, outside the user interface thread and in order with the
        // SetAVTransportURI and Play of a track that follows
        mThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Call the service Stop action
                controlPoint.execute(new Stop(new UnsignedIntegerFourBytes(DEFAULT_INSTANCE_ID), stopService) {
                    @Override
                    public void success(ActionInvocation invocation) {
                        DlanUtils.LOGGER.info("Called 'Stop' action successfully");
                    }

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        DlanUtils.LOGGER.severe(defaultMsg);
                    }
                });
            }
        });
    }

    /**
     * 播放进度条改变，
     */
    @Override
    public void onSeekSelected(int progressSecond) {

        // Converts seconds to the hh:mm:ss target the Seek action takes, for example 90 becomes
        // "00:01:30"; the conversion happens on the caller's thread before posting.
        final String targetTime = ModelUtil.toTimeString(progressSecond);
        mThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Call the service Seek action
                controlPoint.execute(new Seek(new UnsignedIntegerFourBytes(DEFAULT_INSTANCE_ID), service, targetTime) {
                    @Override
                    public void success(ActionInvocation invocation) {
                        DlanUtils.LOGGER.info("Called 'Seek' action successfully");
                    }

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        DlanUtils.LOGGER.severe(defaultMsg);
                    }
                });
            }
        });
    }

    /**
     * 前进、或者后退
     */
    @Override
    public void onSeekSelected(int deltaSeconds, boolean forwards) {
        // Relative seek from the last polled position: at 30 seconds, forwards 45 seeks to 75, and
        // backwards 45 gives max(0, -15) = 0.
        long currentSeconds = 0;

        if (positionInfo != null) {
            currentSeconds = positionInfo.getTrackElapsedSeconds();
        }

        long targetSeconds;

        if (forwards) {
            targetSeconds = currentSeconds + deltaSeconds;
        } else {
            // never go less 0
            targetSeconds = Math.max(0, currentSeconds - deltaSeconds);
        }
        // Only the lower bound is clamped; a forward target past the track end is sent to the
        // device as computed.
        onSeekSelected((int) targetSeconds);
    }

    // 每秒更新一次状态
    private void updatePositionInfo() {
        // Queues one GetPositionInfo per call; the poller does not wait for the reply before
        // sleeping, so a slow device can have several requests queued.
        mThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                controlPoint.execute(new GetPositionInfo(new UnsignedIntegerFourBytes(DEFAULT_INSTANCE_ID), service) {
                    @Override
                    public void received(ActionInvocation actionInvocation, final PositionInfo positionInfo) {
                        // Update UI
                        handler.post(new Runnable() {
                            public void run() {
                                // Keep the latest info around
                                ClingDlanMusicPlayer.this.positionInfo = positionInfo;
                                // Both times pass through formatTimeString, so a missing value
                                // shows as "00:00:00". The view receives a new PositionInfo with
                                // track 1 and the relative time in both time slots.
                                String durationSeconds = formatTimeString(positionInfo.getTrackDuration());
                                String positionSeconds = formatTimeString(positionInfo.getRelTime());
                                // Set information in view
                                view.setProgress(new PositionInfo(1, durationSeconds, positionInfo.getTrackURI(), positionSeconds, positionSeconds));
                            }
                        });
                    }

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        DlanUtils.LOGGER.severe("Can't retrieve PositionInfo: " + defaultMsg);
                    }
                });
            }
        });
    }

    @Override
    public void onMuteSelected(boolean desiredMute) {
        renderingControlPresenter.onMuteSelected(desiredMute);
    }

    @Override
    public void onVolumeSelected(int newVolume) {
        renderingControlPresenter.onVolumeSelected(newVolume);
    }

    /**
     * 不断的获取播放状态
     */
    private class PositionUpdater implements Runnable {

        /**
         * Volatile because breakLoop is called from other threads while the poller thread reads
         * it.
         */
        private volatile boolean stopped = false;

        /**
         * Also the wait timeout between polls, so the view updates about once a second.
         */
        public int getSleepIntervalMillis() {
            return 1000; // update UI every 1000 millis
        }

        /**
         * Only sets the flag; a sleeping loop wakes early only when the caller also calls
         * notifyAll under this instance's lock, as startPositionUpdater and stopPositionUpdater
         * do.
         */
        public void breakLoop() {
            DlanUtils.LOGGER.fine("Setting stopped status on thread");
            stopped = true;
        }

        @Override
        public void run() {
            // Each start runs a new instance, so breakLoop ends only its own loop, also when it
            // comes before the thread runs.
            DlanUtils.LOGGER.fine("Running position updater loop every milliseconds: " + getSleepIntervalMillis());
            // Each pass queues one request and then waits up to the interval; notifyAll ends the
            // wait early, and the flag is checked again before the next request.
            while (!stopped) {
                try {
                    updatePositionInfo();
                    synchronized (this) {
                        // wait needs this instance's monitor; waiting on the same object that the
                        // start and stop methods notify lets them cut the sleep short.
                        wait(getSleepIntervalMillis());
                    }

                } catch (Exception ex) {
                    // Any exception, including an interrupted wait, ends this poller for good;
                    // polling resumes only through another startPositionUpdater.
                    breakLoop();
                    DlanUtils.LOGGER.fine("Failed updating position info, polling stopped: " + ex);
                }
            }
        }
    }

    /**
     * Synchronized because it is called from the UI thread and from the SetAVTransportURI success
     * callback on a Cling thread, and two unsynchronized starts could both replace the field and
     * leave one loop running.
     */
    private synchronized void startPositionUpdater() {
        // Ends the previous loop and wakes it from its wait, so at most one poller keeps sending
        // requests after the swap.
        synchronized (positionUpdater) {
            positionUpdater.breakLoop();
            positionUpdater.notifyAll();
        }
        // A new instance each time, because a stopped instance's flag is never reset.
        positionUpdater = new PositionUpdater();
        new Thread(positionUpdater).start();
    }

    /**
     * Leaves the stopped instance in the field; startPositionUpdater replaces it later.
     */
    private synchronized void stopPositionUpdater() {
        // Stop the polling thread for position info
        if (positionUpdater != null) {
            synchronized (positionUpdater) {
                positionUpdater.breakLoop();
                positionUpdater.notifyAll();
            }
        }
    }

    /**
     * Normalizes a device time string by converting it to seconds and back with ModelUtil, so the
     * view gets one hh:mm:ss layout; a null input becomes "00:00:00".
     */
    public static String formatTimeString(String timeString) {
        if (timeString == null) {
            return "00:00:00";
        }
        return ModelUtil.toTimeString(ModelUtil.fromTimeString(timeString));
    }

}
