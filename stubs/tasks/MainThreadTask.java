// Stand-in for a library's main-thread task, with no work of its own here.
package tasks;

public final class MainThreadTask implements Runnable {
    @Override
    public final void run() {
    }
}
