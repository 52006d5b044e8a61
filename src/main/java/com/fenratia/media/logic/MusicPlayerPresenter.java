/*
 * Connects a view to PlaybackService through a bound-service connection. subscribe requests the
 * binding and pushes the saved play mode; the service itself arrives later, in onServiceConnected,
 * which hands it and its current song to the view. Until then, getPlayingSong returns null and
 * isPlaying returns false. setView attaches a replacement view and replays the current state to
 * it, and unsubscribe unbinds, stops the service and clears both references.
 */
package com.fenratia.media.logic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fenratia.gkid.network.fm.FmAllRsp;
import com.fenratia.media.player.PlayMode;
import com.fenratia.media.player.PlaybackService;
import com.fenratia.media.utils.PreferenceManager;

public class MusicPlayerPresenter implements MusicPlayerContract.Presenter {

    private Context mContext;
    private MusicPlayerContract.View mView;

    private boolean mIsServiceBound;
    private PlaybackService mPlaybackService;
    private Intent service;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is the service's LocalBinder, so the service instance is read from it
            // directly.
            mPlaybackService = ((PlaybackService.LocalBinder) service).getService();
            if (mView != null) {
                mView.onPlaybackServiceBound(mPlaybackService, true);
                mView.onSongUpdated(mPlaybackService.getPlayingSong());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // mIsServiceBound stays true here, so unbindPlaybackService still releases the
            // connection afterwards.
            mPlaybackService = null;
            if (mView != null) {
                mView.onPlaybackServiceUnbound();
            }
        }
    };

    public MusicPlayerPresenter(Context context, MusicPlayerContract.View view) {
        this.mContext = context;
        this.mView = view;
    }


    @Override
    public void setView(MusicPlayerContract.View view) {
        this.mView = view;
        if (view != null) {
            // The service may still be null if the connection has not completed; false tells the
            // view that this call comes from setView and not from the connection.
            mView.onPlaybackServiceBound(mPlaybackService, false);
            mView.onSongUpdated(getPlayingSong());
        }
    }

    @Override
    public void bindPlaybackService() {
        //绑定服务
         service = new Intent(mContext, PlaybackService.class);
        mContext.bindService(service, mConnection, Context.BIND_AUTO_CREATE);
        // The flag is set when binding is requested, not when it completes, so unbinding also
        // happens if the connection never arrived.
        mIsServiceBound = true;
    }

    @Override
    public void unbindPlaybackService() {
        if (mIsServiceBound) {
            mContext.unbindService(mConnection);
            mIsServiceBound = false;
            // Stopping as well as unbinding also ends a service that was started with
            // startService; the flag makes a repeated call do nothing.
            mContext.stopService(service);
        }
    }

    @Override
    public FmAllRsp.DataBean.Song getPlayingSong() {
        return mPlaybackService == null ? null : mPlaybackService.getPlayingSong();
    }

    @Override
    public boolean isPlaying() {
        return mPlaybackService != null && mPlaybackService.isPlaying();
    }

    @Override
    public void retrieveLastPlayMode() {
        if (mView != null) {
            // Play mode comes from stored preferences, not from the service, so it can be shown
            // before the binding completes.
            PlayMode lastPlayMode = PreferenceManager.lastPlayMode(mContext);
            mView.updatePlayMode(lastPlayMode);
        }
    }

    @Override
    public void subscribe() {
        bindPlaybackService();
        retrieveLastPlayMode();

        // Binding is asynchronous, so right after bindPlaybackService this branch only runs if a
        // service reference from an earlier connection is still held.
        if (mPlaybackService != null && mPlaybackService.isPlaying()) {
            if (mView != null) {
                mView.onSongUpdated(mPlaybackService.getPlayingSong());
            }
        }
    }

    @Override
    public void unsubscribe() {
        unbindPlaybackService();
        // Clearing the context and view drops the references this presenter holds to the screen.
        mContext = null;
        mView = null;
    }
}
