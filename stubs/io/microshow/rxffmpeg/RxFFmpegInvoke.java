// Stand-in for RxFFmpeg (io.microshow.rxffmpeg, not served; its bundled native ffmpeg cannot load on
// the JVM): hands the same argument list to the system's ffmpeg program.
package io.microshow.rxffmpeg;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs ffmpeg commands. A command is the argument list of an ffmpeg call; its first element is
 * the program name "ffmpeg", which is replaced by the path of the installed program
 * (system property {@code ffmpeg.path}, else /usr/bin/ffmpeg, else "ffmpeg" from PATH).
 */
public class RxFFmpegInvoke {
    public static final String TAG = "RxFFmpegInvoke";
    private static volatile RxFFmpegInvoke instance;
    private volatile boolean debug;

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=\\s*(-?\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");

    private RxFFmpegInvoke() {
    }

    public static RxFFmpegInvoke getInstance() {
        if (instance == null) {
            synchronized (RxFFmpegInvoke.class) {
                if (instance == null) {
                    instance = new RxFFmpegInvoke();
                }
            }
        }
        return instance;
    }

    /**
     * When on, every line ffmpeg prints is logged.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Runs the command and blocks until ffmpeg exits.
     *
     * @return ffmpeg's exit code (0 = success); 1 when the program could not be started
     */
    public int runFFmpegCmd(String[] command) {
        return run(command, null, null);
    }

    /**
     * Prepares the command; {@link RxFFmpegFlowable#subscribe(RxFFmpegSubscriber)} starts it on a
     * worker thread and reports to the subscriber on the main thread.
     */
    public RxFFmpegFlowable runCommandRxJava(String[] command) {
        return new RxFFmpegFlowable(command);
    }

    static String program() {
        String configured = System.getProperty("ffmpeg.path");
        if (configured != null && configured.length() > 0) {
            return configured;
        }
        if (new File("/usr/bin/ffmpeg").canExecute()) {
            return "/usr/bin/ffmpeg";
        }
        return "ffmpeg";
    }

    static List<String> toArguments(String[] command) {
        List<String> args = new ArrayList<>();
        if (command == null || command.length == 0) {
            args.add(program());
            return args;
        }
        int start = "ffmpeg".equals(command[0]) ? 1 : 0;
        args.add(program());
        args.addAll(Arrays.asList(command).subList(start, command.length));
        return args;
    }

    /**
     * Progress sink of a running command: percent of the output written and that point in ms.
     */
    interface ProgressSink {
        void progress(int percent, long timeMs);
    }

    /**
     * Holder a caller can use to stop the running process.
     */
    static final class ProcessHolder {
        volatile Process process;
        volatile boolean cancelled;
        final StringBuilder tail = new StringBuilder();
    }

    int run(String[] command, ProgressSink sink, ProcessHolder holder) {
        List<String> args = toArguments(command);
        if (debug) {
            Log.d(TAG, "run: " + args);
        }
        Process process;
        try {
            ProcessBuilder builder = new ProcessBuilder(args);
            builder.redirectErrorStream(true);
            process = builder.start();
        } catch (IOException e) {
            Log.e(TAG, "cannot start ffmpeg: " + e.getMessage());
            if (holder != null) {
                holder.tail.append(e.getMessage());
            }
            return 1;
        }
        if (holder != null) {
            holder.process = process;
            if (holder.cancelled) {
                process.destroy();
            }
        }
        try {
            // No input is offered: a question such as "Overwrite? [y/N]" reads end of input.
            process.getOutputStream().close();
        } catch (IOException ignored) {
        }
        long totalMs = durationArgumentMs(command);
        try (InputStream in = process.getInputStream()) {
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = in.read()) != -1) {
                // ffmpeg ends its progress lines with '\r' and other lines with '\n'.
                if (c == '\r' || c == '\n') {
                    if (line.length() > 0) {
                        totalMs = handleLine(line.toString(), totalMs, sink, holder);
                        line.setLength(0);
                    }
                } else {
                    line.append((char) c);
                }
            }
            if (line.length() > 0) {
                handleLine(line.toString(), totalMs, sink, holder);
            }
        } catch (IOException e) {
            Log.e(TAG, "reading ffmpeg output: " + e.getMessage());
        }
        try {
            int code = process.waitFor();
            if (debug) {
                Log.d(TAG, "exit " + code);
            }
            return code;
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            return 1;
        }
    }

    private long handleLine(String line, long totalMs, ProgressSink sink, ProcessHolder holder) {
        if (debug) {
            Log.d(TAG, line);
        }
        if (holder != null) {
            holder.tail.append(line).append('\n');
            if (holder.tail.length() > 2000) {
                holder.tail.delete(0, holder.tail.length() - 2000);
            }
        }
        if (totalMs <= 0) {
            Matcher d = DURATION.matcher(line);
            if (d.find()) {
                totalMs = toMs(d.group(1), d.group(2), d.group(3));
            }
        }
        Matcher t = TIME.matcher(line);
        if (t.find() && sink != null) {
            long timeMs = toMs(t.group(1), t.group(2), t.group(3));
            int percent = totalMs > 0 ? (int) Math.min(100, Math.max(0, timeMs * 100 / totalMs)) : -1;
            sink.progress(percent, timeMs);
        }
        return totalMs;
    }

    /**
     * The length given with -t (seconds or [HH:]MM:SS), which bounds the output; 0 when absent.
     */
    private static long durationArgumentMs(String[] command) {
        if (command == null) return 0;
        for (int i = 0; i < command.length - 1; i++) {
            if ("-t".equals(command[i])) {
                String value = command[i + 1];
                try {
                    String[] parts = value.split(":");
                    double seconds = 0;
                    for (String part : parts) {
                        seconds = seconds * 60 + Double.parseDouble(part);
                    }
                    return (long) (seconds * 1000);
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    private static long toMs(String h, String m, String s) {
        return (long) ((Long.parseLong(h) * 3600 + Long.parseLong(m) * 60 + Double.parseDouble(s)) * 1000);
    }
}
