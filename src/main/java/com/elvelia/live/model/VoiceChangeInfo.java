/*
 * Describes one voice-changer option: a display name plus the drawable resource ids of its
 * selected and unselected icons. Each setter returns this, so an option can be built in one
 * chained expression, such as new
 * VoiceChangeInfo().setVoiceName(n).setVoiceIconSelect(a).setVoiceIconUnSelect(b).
 */
package com.elvelia.live.model;

public class VoiceChangeInfo {

    /**
     * Five entries that all use the same platform drawable, and the select array below has the
     * same length, so one index can read both arrays. The arrays are public and not final, so any
     * caller can replace or edit them.
     */
    public static int[] voiceChangeUnselect = {
            android.R.drawable.presence_audio_away, android.R.drawable.presence_audio_away,
            android.R.drawable.presence_audio_away, android.R.drawable.presence_audio_away,
            android.R.drawable.presence_audio_away};
    public static int[] voiceChangeSelect = {
            android.R.drawable.presence_audio_online, android.R.drawable.presence_audio_online,
            android.R.drawable.presence_audio_online, android.R.drawable.presence_audio_online,
            android.R.drawable.presence_audio_online};

    private String voiceName;
    private int voiceIconSelect;
    private int voiceIconUnSelect;

    public String getVoiceName() {
        return voiceName;
    }

    public VoiceChangeInfo setVoiceName(String voiceName) {
        this.voiceName = voiceName;
        return this;
    }

    public int getVoiceIconSelect() {
        return voiceIconSelect;
    }

    public VoiceChangeInfo setVoiceIconSelect(int voiceIconSelect) {
        this.voiceIconSelect = voiceIconSelect;
        return this;
    }

    public int getVoiceIconUnSelect() {
        return voiceIconUnSelect;
    }

    public VoiceChangeInfo setVoiceIconUnSelect(int voiceIconUnSelect) {
        this.voiceIconUnSelect = voiceIconUnSelect;
        return this;
    }
}
