/*
 * Builds the app's RxJava schedulers once, in the static initializer, by passing a Callable for
 * each kind to AppUtils.initScheduler. Only the io and computation results are kept in public
 * fields. Each Callable returns the scheduler from its own holder class. Because Java initializes
 * a nested class on first access, each scheduler instance is created only when that Callable is
 * first called.
 */
package app.scheduler;

import app.util.AppUtils;

import io.reactivex.Scheduler;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;

import java.util.concurrent.Callable;

/**
 * Schedulerの生成処理
 *
 */
public final class AppSchedulers {
    /*
     Schedulerを保持するstatic finalプロパティ群
     各Scheduler用のCallableオブジェクトを使用して生成する
     */
    public static final Scheduler ioScheduler;
    public static final Scheduler computationScheduler;

    static {
        SingleCallable singleCallable = new SingleCallable();
        // ObjectHelper.requireNonNull throws NullPointerException with the given message when its
        // argument is null.
        ObjectHelper.requireNonNull(singleCallable, "Scheduler Callable can't be null");
        // initScheduler is also called for the single and new-thread kinds, but their results are
        // not stored.
        AppUtils.initScheduler(singleCallable);
        IoCallable ioCallable = new IoCallable();
        ObjectHelper.requireNonNull(ioCallable, "Scheduler Callable can't be null");
        ioScheduler = AppUtils.initScheduler(ioCallable);
        ComputationCallable computationCallable = new ComputationCallable();
        ObjectHelper.requireNonNull(computationCallable, "Scheduler Callable can't be null");
        computationScheduler = AppUtils.initScheduler(computationCallable);
        // 共有インスタンスを初期化させる
        TrampolineScheduler sharedScheduler = TrampolineScheduler.instance();
        NewThreadCallable newThreadCallable = new NewThreadCallable();
        ObjectHelper.requireNonNull(newThreadCallable, "Scheduler Callable can't be null");
        AppUtils.initScheduler(newThreadCallable);
    }

    /**
     * Schedulerを生成するためのCallable
     */
    public static final class IoCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            // Reading IoHolder.scheduler triggers IoHolder's class initialization on the first
            // call, which creates the IoScheduler; later calls return the same instance.
            return IoHolder.scheduler;
        }
    }

    public static final class SingleCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return SingleHolder.scheduler;
        }
    }

    public static final class NewThreadCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return NewThreadHolder.scheduler;
        }
    }

    public static final class ComputationCallable implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return ComputationHolder.scheduler;
        }
    }

    /**
     * 各Schedulerを生成する
     */
    public static final class NewThreadHolder {
        /**
         * Static final holder fields are set once under the JVM class-initialization lock, so
         * concurrent first calls still see a single scheduler.
         */
        public static final Scheduler scheduler = new NewThreadScheduler();
    }

    public static final class ComputationHolder {
        public static final Scheduler scheduler = new ComputationScheduler();
    }

    public static final class IoHolder {
        public static final Scheduler scheduler = new IoScheduler();
    }

    public static final class SingleHolder {
        public static final Scheduler scheduler = new SingleScheduler();
    }
}
