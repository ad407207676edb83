/*
 * Builds an ffmpeg argument list for each editing job and runs the ffmpeg binary that JavaCPP's
 * Loader unpacks, blocking the calling thread until the process exits. Every public method passes
 * its inputs straight through to run, which puts the binary path and -y in front. The callers
 * supply ready-made filter strings for speed, rotation, crop and size.
 */
package com.evrifen.videoeditor.ffmpeg;

import android.util.Log;

import org.bytedeco.javacpp.Loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The editing jobs as ffmpeg runs. Each method returns when ffmpeg has ended; "-y" lets a run
 * replace a file of the same name.
 */
public class Command {

    private static final String TAG = "Command";

    public static void GetVideotoAddAudio(String video, String audio, String output) {
        // Takes the first video stream of the video and the first audio stream of the audio. The
        // video is copied without re-encoding, and -shortest stops at the end of the shorter
        // input.
        run("-i", video, "-i", audio, "-map", "0:v:0", "-map", "1:a:0", "-c:v", "copy", "-shortest", output);
    }

    public static void GetVideotoFastMotion(String video, String speed, String output) {
        // -an drops the audio, so the output holds only the re-timed video.
        run("-i", video, "-filter:v", speed, "-an", output);
    }

    public static void GetVideotoSlowMotion(String video, String speed, String output) {
        run("-i", video, "-filter:v", speed, "-an", output);
    }

    public static void GetVideotogif(String video, String output) {
        run("-i", video, "-vf", "fps=10,scale=320:-1", output);
    }

    /** One image every sec seconds; the %d in output numbers them from 1. */
    public static void GetVideotoImages(String video, String sec, String output) {
        // With sec "2", fps=1/2 takes one frame every two seconds; -q:v 2 asks for a high image
        // quality.
        run("-i", video, "-vf", "fps=1/" + sec, "-q:v", "2", output);
    }

    public static void GetMuteVideo(String video, String output) {
        // -c copy keeps the video stream unchanged and -an leaves out the audio.
        run("-i", video, "-c", "copy", "-an", output);
    }

    public static void GetVideotoRotate(String video, String rotate, String output) {
        run("-i", video, "-vf", rotate, output);
    }

    /** start and end are whole seconds from the start of the video. */
    public static void GetVideotoTrim(String video, String start, String end, String output) {
        // With -ss and -to after -i, ffmpeg decodes from the start and keeps the output between
        // the two times.
        run("-i", video, "-ss", start, "-to", end, output);
    }

    public static void GetVideotoAudio(String video, String output) {
        run("-i", video, "-vn", output);
    }

    public static void GetVideotoCrop(String video, String crop, String output) {
        run("-i", video, "-vf", crop, output);
    }

    public static void GetVideotoResize(String video, String size, String output) {
        run("-i", video, "-vf", size, output);
    }

    private static void run(String... args) {
        List<String> command = new ArrayList<>();
        // Loader.load returns the path of the ffmpeg executable extracted for this platform.
        command.add(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class));
        command.add("-y");
        command.addAll(Arrays.asList(args));
        Log.d(TAG, command.toString());
        try {
            // stderr is merged into stdout, so one loop drains all of ffmpeg's output. Reading to
            // end of stream keeps the process from stalling on a full pipe.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                Log.d(TAG, line);
            }
            // waitFor returns the exit code, which only reaches the log; run returns nothing
            // either way, and an I/O or interrupt error is logged too.
            Log.d(TAG, "ffmpeg ended with " + process.waitFor());
        } catch (IOException | InterruptedException e) {
            Log.e(TAG, "ffmpeg failed", e);
        }
    }
}
