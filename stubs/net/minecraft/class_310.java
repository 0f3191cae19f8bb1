// Stand-in for Minecraft's client, class_310 under its intermediary name: runs tasks on its game thread.
package net.minecraft;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class class_310 implements Executor {
    private static final class_310 INSTANCE = new class_310();
    private final Executor gameThread = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Render thread");
        thread.setDaemon(true);
        return thread;
    });

    public static class_310 method_1551() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable task) {
        // Always queued, even from the render thread, where Minecraft runs the task at once.
        gameThread.execute(task);
    }
}
