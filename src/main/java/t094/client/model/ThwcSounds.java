package t094.client.model;

import java.applet.Applet;
import java.applet.AudioClip;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class provides sounds for the notification of different events.
 */
public class ThwcSounds {

    /**
     * Static and set by the constructor, so at least one instance must be created before any play
     * method is called, or the URL starts with "null".
     */
    private static URL url;
    private static AudioClip clip;

    public ThwcSounds() {
        url = this.getClass().getResource("sounds/");
    }

    /**
     * Plays the intro sound.
     */
    public static void playIntro() {
        try {
            // The file name is appended directly, relying on the resource URL of the folder ending
            // with a slash.
            clip = Applet.newAudioClip(new URL(url + "20th_century_fox.au"));
            clip.play();

        } catch (MalformedURLException ex) {
            // Only a malformed URL is caught; a missing sound file is not detected here.
            ex.printStackTrace();
        }
    }

    /**
     * Plays the sound for a received message.
     */
    public static void messageReceived() {
        try {
            clip = Applet.newAudioClip(new URL(url + "whistlewhiz001.au"));
            clip.play();
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Plays the sound for a ContactRequest.
     */
    public static void contactRequest() {
        try {
            clip = Applet.newAudioClip(new URL(url + "CodeBrain002.au"));
            clip.play();
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Plays the sound for a user coming online.
     */
    public static void userOnline() {
        try {
            clip = Applet.newAudioClip(new URL(url + "doorbell001.au"));
            clip.play();
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
    }
}
