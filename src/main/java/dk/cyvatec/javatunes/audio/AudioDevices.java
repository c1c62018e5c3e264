/*
 * Finds the audio mixers that can supply a SourceDataLine, either as names for a device list or to
 * pick the mixer named in Settings. Both methods walk AudioSystem.getMixerInfo() in the same order
 * with the same line test, so any name listDevices returns is one findDevice can match.
 */
package dk.cyvatec.javatunes.audio;

import dk.cyvatec.javatunes.Settings;

import java.util.ArrayList;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public class AudioDevices {

	public static boolean mixerChanged = false;
	
	public static String[] listDevices()
	{
		ArrayList devices = new ArrayList();
		Line.Info lineinfo = new Line.Info(SourceDataLine.class);
		Mixer.Info[] minfoArray = AudioSystem.getMixerInfo();
		for (int i = 0; i < minfoArray.length; i++) {
			Mixer mixer = AudioSystem.getMixer(minfoArray[i]);
			if (mixer.isLineSupported(lineinfo)) {
				devices.add(minfoArray[i].getName());
			}
		}
		return (String[]) devices.toArray(new String[0]);
	}
	
	public static Mixer findDevice()
	{
		Mixer selectedMixer = null;
		// The stored setting is matched as a prefix of each mixer name, and the first supported
		// mixer in enumeration order whose name starts with it wins.
		String defaultMixer = Settings.getRawSetting(Settings.audioMixer);
		
		Line.Info lineinfo = new Line.Info(SourceDataLine.class);
		Mixer.Info[] minfoArray = AudioSystem.getMixerInfo();
		for (int i = 0; i < minfoArray.length; i++) {
			
			// check live devices
			Mixer mixer = AudioSystem.getMixer(minfoArray[i]);
			if (mixer.isLineSupported(lineinfo))
			{
				// select the preferred mixer
				if (minfoArray[i].getName().startsWith(defaultMixer))
				{
					selectedMixer = mixer;
					break;
				}
			}
		}
		// Null when no supported mixer matches, so callers must handle a missing device.
		return selectedMixer;
	}

}
