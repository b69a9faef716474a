package com.peltevio.utilities.utils;

/**
 * Named only as a field type in MainTabs: the audio of the tours is played from plain files.
 */
public class EncryptedAudioStreamProxy {
}
