package com.alnedex.py.interfaces;

/**
 * Told when a VoiceView is tapped while its own playing is switched off.
 */
public interface VoiceViewClickListener {
    void onVoiceViewClick();
}
