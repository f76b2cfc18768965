/*
 * Keeps the page's audio buttons and stops all of them except those whose group index matches the
 * one given.
 */
package com.telsazo.viewer.action_control;

import com.telsazo.viewer.action_media.ActionAudioButton;

import java.util.ArrayList;

public class AudioGroupController {
	ArrayList<ActionAudioButton> mAudioList = new ArrayList<ActionAudioButton>();
	
	public void addAudio(ActionAudioButton audio, int index) {
		// Inserting at an index larger than the current size throws IndexOutOfBoundsException.
		mAudioList.add(index, audio);
	}
	
	public void otherStopAudio(int index) {
		for (ActionAudioButton audio : mAudioList) {
			if (audio.mGroupIndex != index)
				audio.musicStop();
		}
	}
}
