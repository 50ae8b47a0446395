package cn.fenbedex.corelib.core;

/** Work for the main thread; its body is execute(). */
public abstract class UiTask implements Runnable {
    public abstract void execute();

    @Override
    public final void run() {
        execute();
    }
}
