/*
 * Builds a bottom sheet for live sound effects: a horizontal list of background sounds, a
 * horizontal list of voice-change presets, and two sliders for music and vocal volume. initView
 * looks up the views and caches the shared SoundEffectsManager singleton, then sets up each
 * section. Each section first restores its selection or slider value from the manager, then
 * installs a listener that sends new choices back to it. The manager therefore keeps the state
 * that survives reopening the dialog: the playing background position (-1 when none), the
 * voice-change position, and both volumes.
 */
package com.elvelia.live.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvelia.live.R;
import com.elvelia.live.effects.SoundEffectsManager;
import com.elvelia.live.effects.adapter.BackgroundSoundAdapter;
import com.elvelia.live.effects.adapter.VoiceChangeAdapter;
import com.elvelia.live.model.VoiceChangeInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SoundEffectsDialog extends BaseBottomSheetDialogFragment {

    private RecyclerView mRvBgSound;
    private SoundEffectsSeekBar mMusicSoundSeekbar;
    private SoundEffectsSeekBar mPeopleSoundSeekbar;
    private RecyclerView mRvVoiceChange;
    private BackgroundSoundAdapter backgroundSoundAdapter;
    private VoiceChangeAdapter voiceChangeAdapter;
    /**
     * Cached in initView; manager() falls back to the singleton if this is still null.
     */
    private SoundEffectsManager soundEffectsManager;

    private RecyclerView mRvReverbPreset;

    @Override
    public int getLayoutResId() {
        return R.layout.liveshow_dialog_sound_effects;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setShowHeight(true);
        mRvBgSound = rootView.findViewById(R.id.rv_bg_sound);
        mMusicSoundSeekbar = rootView.findViewById(R.id.music_sound_seekbar);
        mPeopleSoundSeekbar = rootView.findViewById(R.id.people_sound_seekbar);
        mRvVoiceChange = rootView.findViewById(R.id.rv_voice_change);
        mRvReverbPreset = rootView.findViewById(R.id.rv_reverbpreset);
        // Set before the section setup calls below, which all read their saved state through
        // manager().
        soundEffectsManager = SoundEffectsManager.getInstance();

        setBackgroundSound();
        setVoiceChange();
        setReverbPreset();
        setVolume();
        setCaptureVolume();
    }


    private void setBackgroundSound() {
        mRvBgSound.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        backgroundSoundAdapter = new BackgroundSoundAdapter(createBackgroundSoundList());
        mRvBgSound.setAdapter(backgroundSoundAdapter);
        // -1 means no background sound is playing, so no item is highlighted on open.
        if(manager().getBackgroundSoundPosition() != -1) {
            backgroundSoundAdapter.notifySelect(manager().getBackgroundSoundPosition(), true);
        }

        backgroundSoundAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The tapped list position is also the index into the manager's path list, so that
            // list must line up with the background_sound_list entries the adapter shows.
            String musicPath = SoundEffectsManager.getInstance().getmSongFilePaths().get(position);

            // On an empty path this restores the old highlight and loads the local effect list,
            // then takes the song's path from it.
            if (TextUtils.isEmpty(musicPath)) {
                backgroundSoundAdapter.notifySelect(manager().getBackgroundSoundPosition(), true);
                SoundEffectsManager.getInstance().initLocalAudioEffectlist(mContext);
                musicPath = SoundEffectsManager.getInstance().getmSongFilePaths().get(position);
            }
            // Example: with item 2 playing, tapping 2 stops it and stores -1; tapping 4 stops 2,
            // plays 4 and stores 4; with nothing playing, tapping 1 stores 1 and plays it.
            if(manager().getBackgroundSoundPosition() != -1) {
                // Tapping the playing item stops it; tapping another one switches playback
                if (manager().getBackgroundSoundPosition() == position) {
                    manager().audioEffectStop(position);
                    manager().setBackgroundSoundPosition(-1);
                } else {
                    manager().audioEffectStop(manager().getBackgroundSoundPosition());
                    manager().audioEffectPlayer(position, musicPath);
                    manager().setBackgroundSoundPosition(position);
                }
            } else {
                manager().setBackgroundSoundPosition(position);
                manager().audioEffectPlayer(position, musicPath);
            }
            // Runs in every branch, including the one that stops the tapped sound.
            backgroundSoundAdapter.notifySelect(position, true);
        });
    }

    private void setVoiceChange() {
        mRvVoiceChange.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        voiceChangeAdapter = new VoiceChangeAdapter(createVoiceChangeList());
        mRvVoiceChange.setAdapter(voiceChangeAdapter);
        // Unlike the background list, the saved position is applied without a -1 check, so the
        // stored value must be a valid index.
        voiceChangeAdapter.notifySelect(manager().getVoiceChangePosition(), false);

        voiceChangeAdapter.setOnItemClickListener((adapter, view, position) -> {
            voiceChangeAdapter.notifySelect(position, false);
            // The position indexes voicePreset, so that array needs at least as many entries as
            // voice_change_list.
            String[] voiceChangeName = getResources().getStringArray(R.array.voicePreset);
            manager().setVoiceChangerPreset(voiceChangeName[position]);
            manager().setVoiceChangePosition(position);
        });
    }

    private void setReverbPreset() {

    }


    private void setVolume() {
        // Both the thumb and the text label are set because SoundEffectsSeekBar.setProgress only
        // changes the label. The listener is attached afterwards, so restoring the value does not
        // call the manager.
        mMusicSoundSeekbar.getSeekBar().setProgress(manager().getMusicVolume());
        mMusicSoundSeekbar.setProgress(manager().getMusicVolume());
        mMusicSoundSeekbar.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mMusicSoundSeekbar.setProgress(progress);
                // fromUser is ignored, so programmatic progress changes also reach the manager.
                manager().setVolume(progress);
                // Stored here so getMusicVolume returns it the next time the dialog opens.
                manager().setMusicVolume(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Same pattern as setVolume for the vocal slider: setCaptureVolume applies the level and
     * setVocalVolume stores it for the next open.
     */
    private void setCaptureVolume() {
        mPeopleSoundSeekbar.getSeekBar().setProgress(manager().getVocalVolume());
        mPeopleSoundSeekbar.setProgress(manager().getVocalVolume());
        mPeopleSoundSeekbar.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mPeopleSoundSeekbar.setProgress(progress);
                manager().setCaptureVolume(progress);
                manager().setVocalVolume(progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private List<String> createBackgroundSoundList() {
        List<String> backgroundSounds = new ArrayList<>();
        // Copying into an ArrayList gives a resizable list, unlike the fixed-size list from
        // Arrays.asList.
        backgroundSounds.addAll(Arrays.asList(getResources().getStringArray(R.array.background_sound_list)));
        return backgroundSounds;
    }

    private List<VoiceChangeInfo> createVoiceChangeList() {
        List<VoiceChangeInfo> voiceChangeInfos = new ArrayList<>();
        String[] voiceName = getResources().getStringArray(R.array.voice_change_list);
        for (int i = 0; i < voiceName.length; i++) {
            String name = voiceName[i];
            // Both icon arrays are read at index i, so each needs at least as many entries as
            // voice_change_list, or this throws ArrayIndexOutOfBoundsException.
            int unselectIcon = VoiceChangeInfo.voiceChangeUnselect[i];
            int selectIcon = VoiceChangeInfo.voiceChangeSelect[i];
            voiceChangeInfos.add(new VoiceChangeInfo()
                    .setVoiceName(name)
                    .setVoiceIconUnSelect(unselectIcon)
                    .setVoiceIconSelect(selectIcon));
        }
        return voiceChangeInfos;
    }

    /**
     * Returns the cached manager, or the singleton when none is cached yet.
     */
    private SoundEffectsManager manager() {
        return soundEffectsManager != null ? soundEffectsManager : SoundEffectsManager.getInstance();
    }
}
