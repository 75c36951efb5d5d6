// Stand-in for RxFFmpeg (io.microshow.rxffmpeg, not served): the deferred command that
// runCommandRxJava returns (an rxjava Flowable in the library).
package io.microshow.rxffmpeg;

import android.os.Handler;
import android.os.Looper;

/**
 * A command that starts when subscribed to.
 */
public class RxFFmpegFlowable {
    private final String[] command;

    RxFFmpegFlowable(String[] command) {
        this.command = command;
    }

    /**
     * Starts ffmpeg on a worker thread. The subscriber hears onProgress while it runs, then
     * onFinish (exit code 0), onError (the last lines ffmpeg printed) or onCancel (after
     * {@link RxFFmpegSubscriber#dispose()}), all on the main thread.
     */
    public void subscribe(final RxFFmpegSubscriber subscriber) {
        final Handler main = new Handler(Looper.getMainLooper());
        final RxFFmpegInvoke.ProcessHolder holder = new RxFFmpegInvoke.ProcessHolder();
        subscriber.attach(holder);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                final int code = RxFFmpegInvoke.getInstance().run(command, new RxFFmpegInvoke.ProgressSink() {
                    @Override
                    public void progress(final int percent, final long timeMs) {
                        if (holder.cancelled) return;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!subscriber.isDisposed()) {
                                    subscriber.onProgress(percent, timeMs);
                                }
                            }
                        });
                    }
                }, holder);
                final String tail = holder.tail.toString();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (holder.cancelled) {
                            subscriber.onCancel();
                        } else if (code == 0) {
                            subscriber.onFinish();
                        } else {
                            subscriber.onError("ffmpeg exit code " + code + (tail.isEmpty() ? "" : ": " + tail.trim()));
                        }
                    }
                });
            }
        }, "RxFFmpeg");
        worker.start();
    }
}
