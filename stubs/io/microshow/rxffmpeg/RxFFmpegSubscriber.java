// Stand-in for RxFFmpeg (io.microshow.rxffmpeg, not served): receiver of a command's progress and
// outcome (an rxjava DisposableSubscriber in the library).
package io.microshow.rxffmpeg;

/**
 * Subclassed by callers of {@link RxFFmpegFlowable#subscribe(RxFFmpegSubscriber)}. Every method is
 * called on the main thread.
 */
public abstract class RxFFmpegSubscriber {
    private volatile RxFFmpegInvoke.ProcessHolder holder;
    private volatile boolean disposed;

    void attach(RxFFmpegInvoke.ProcessHolder holder) {
        this.holder = holder;
    }

    /** The command exited with code 0. */
    public abstract void onFinish();

    /**
     * @param progress     percent of the output written (0-100), or -1 when the length is unknown
     * @param progressTime the point of the output reached, in milliseconds
     */
    public abstract void onProgress(int progress, long progressTime);

    /** The command was stopped through {@link #dispose()}. */
    public abstract void onCancel();

    /** The command failed; the message ends with what ffmpeg printed last. */
    public abstract void onError(String message);

    /**
     * Stops the running command; onCancel follows.
     */
    public void dispose() {
        disposed = true;
        RxFFmpegInvoke.ProcessHolder h = holder;
        if (h != null) {
            h.cancelled = true;
            Process p = h.process;
            if (p != null) {
                p.destroy();
            }
        }
    }

    public boolean isDisposed() {
        return disposed;
    }
}
