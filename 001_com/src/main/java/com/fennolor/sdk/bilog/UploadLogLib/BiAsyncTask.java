/*
 * Runs a subclass's send step on one background thread at a time, looping while each step succeeds
 * and work remains. Callers add work while holding the object from getThread() and then call
 * execute. An execute that arrives while the thread is running only sets a flag, and the loop then
 * makes one more pass.
 */
package com.fennolor.sdk.bilog.UploadLogLib;

/**
 * 后台发送任务: 同一时间只有一个线程在执行executeTask
 */
public abstract class BiAsyncTask {
    private final Object lock = new Object();
    private boolean running = false;// 后台线程是否在工作
    private boolean again = false;// 工作期间又被execute过

    /**
     * 执行一次任务
     * 
     * @return 成功为true, 失败时线程停止
     */
    protected abstract boolean executeTask();

    /**
     * @return 没有要执行的任务时为true
     */
    protected abstract boolean isTaskFinish();

    /**
     * 调用者添加任务时锁定的对象, 线程结束前的检查也锁定它
     */
    public Object getThread() {
        return lock;
    }

    /**
     * 确保有一个后台线程在工作: 至少执行一次executeTask, 成功且未完成时继续
     */
    public void execute() {
        synchronized (lock) {
            if (running) {
                again = true;
                return;
            }
            running = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean go = true;
                while (go) {
                    boolean ok = false;
                    try {
                        // If executeTask throws, the finally block still clears running, so a
                        // later execute can start a new thread; the exception then ends this one.
                        ok = executeTask();
                    } finally {
                        // 结束检查与running复位在同一锁内, 其间添加的任务不会丢失
                        synchronized (lock) {
                            // Example: a step succeeds and isTaskFinish is true, but execute was
                            // called meanwhile, so again keeps the loop going for one more pass. A
                            // failed step stops the loop even when tasks remain.
                            go = ok && (again || !isTaskFinish());
                            again = false;
                            running = go;
                        }
                    }
                }
            }
        }).start();
    }
}
