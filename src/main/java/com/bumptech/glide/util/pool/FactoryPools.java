/*
 * Builds Pools.Pool wrappers that create an object through a Factory when the backing pool is
 * empty, and run a Resetter on each object before it goes back. For Poolable objects the wrapper
 * also keeps the StateVerifier's recycled flag in step: it is cleared on acquire and set on
 * release. simple and threadSafe differ only in the backing pool, SimplePool or SynchronizedPool.
 * threadSafeList pools ArrayLists and empties each one on release.
 */
package com.bumptech.glide.util.pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {
    private static final String TAG = "FactoryPools";
    private static final int DEFAULT_POOL_SIZE = 20;

    /**
     * One shared instance serves every type: it ignores its argument, so the unchecked cast in
     * emptyResetter cannot fail.
     */
    private static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(@NonNull Object object) {
            //do nothing
        }
    };

    private FactoryPools(){

    }

    /**
     * Lets acquire and release flag an object as recycled or live through its verifier.
     */
    public interface Poolable{
        @NonNull StateVerifier getVerifier();
    }
    /** Creates a new pool that uses a {@link Pools.SimplePool}. */
    @NonNull
    public static <T extends Poolable> Pools.Pool<T> simple(
            int size, @NonNull Factory<T> factory) {
        return wrap(new Pools.SimplePool(size), factory);
    }

    /** Creates a new pool that uses a {@link Pools.SynchronizedPool}. */
    @NonNull
    public static <T extends Poolable> Pools.Pool<T> threadSafe(int size, @NonNull Factory<T> factory) {
        return wrap(new Pools.SynchronizedPool(size), factory);
    }

    /** Creates a new {@link List} pool that uses a synchronized pool with the given size. */
    @NonNull
    public static <T> Pools.Pool<List<T>> threadSafeList(int size) {
        Factory<List<T>> factory =
                new Factory<List<T>>() {
                    @NonNull
                    @Override
                    public List<T> create() {
                        return new ArrayList<>();
                    }
                };
        Resetter<List<T>> resetter =
                new Resetter<List<T>>() {
                    @Override
                    public void reset(@NonNull List<T> object) {
                        // Clearing on release means the next acquire gets an empty list that keeps
                        // its old capacity.
                        object.clear();
                    }
                };
        return wrap(
                new Pools.SynchronizedPool(size), factory, resetter);
    }

    /** Creates a new {@link List} pool that uses a synchronized pool with a default size. */
    @NonNull
    public static <T> Pools.Pool<List<T>> threadSafeList() {
        return threadSafeList(DEFAULT_POOL_SIZE);
    }

    @NonNull
    private static <T extends Poolable> Pools.Pool<T> wrap(
            @NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory) {
        // Poolable objects get no reset step here; flipping the verifier flag is the only change
        // made to them on release.
        return wrap(pool, factory, FactoryPools.<T>emptyResetter());
    }

    @NonNull
    private static <T> Pools.Pool<T> wrap(
            @NonNull Pools.Pool<T> pool,
            @NonNull Factory<T> factory,
            @NonNull Resetter<T> resetter) {
        return new FactoryPool<T>(pool, factory, resetter);
    }

    /** Returns a no op {@link Resetter}. */
    @NonNull
    @SuppressWarnings("unchecked")
    private static <T> Resetter<T> emptyResetter() {
        return (Resetter<T>) NO_OP_RESETTER;
    }

    private static final class FactoryPool<T> implements Pools.Pool<T> {
        private final Pools.Pool<T> pool;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        FactoryPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory,
                    @NonNull Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // A null from the backing pool means it holds no spare object, so the Factory makes a
            // fresh one.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }
            }
            // Done for pooled and fresh objects alike, so every handed-out Poolable reads as not
            // recycled.
            if (result instanceof Poolable) {
                ((Poolable) result).getVerifier().setRecycled(false);
            }
            return result;
        }

        @Override
        public boolean release(@NonNull T instance) {
            // The flag is set before reset and the return to the pool, so it stays set even when
            // the pool is full and drops the object.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getVerifier().setRecycled(true);
            }
            resetter.reset(instance);
            // An androidx Pools pool returns false when it is already full, and the instance is
            // then not kept.
            return pool.release(instance);
        }
    }

    public interface Factory<T>{
        T create();
    }
    public interface Resetter<T>{
        void reset(@NonNull T o);
    }
}
